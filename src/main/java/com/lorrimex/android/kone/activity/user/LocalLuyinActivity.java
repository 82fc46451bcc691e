/*
 * Shows the signed-in user's locally stored recordings in a list and keeps upload progress on it
 * current. InitView sets a loading state, binds MyRecordListAdapter and starts LoadDataThread,
 * which reads the records from RecordMusicDao off the main thread and signals loadHandler;
 * updateRecordData then hands the list to the adapter and swaps the loading views for the list or
 * the empty image. Progress broadcasts reach the adapter through mLoadReceiver, which, together
 * with the adapter's own receiver, is unregistered in onDestroy.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.dynamic.MyRecordListAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.dao.kfriend.RecordMusicDao;
import com.lorrimex.android.kone.holder.LoadStatusHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LocalLuyinActivity extends Activity {
    private ListView listView;
    private MyRecordListAdapter mMyRecordListAdapter;
    private UserEntity mUserEntity;
    /**
     * Starts empty and is replaced wholesale by the thread's query result, which is then passed to
     * the adapter through updateListView.
     */
    private ArrayList<RecordEntity> recrodDatas = new ArrayList<>();
    private RecordMusicDao mRecordMusicDao;
    private Gson mGson;
    private ImageView emptyImage;
    private TextView tvLoading;
    private static final int LIMIT = Integer.MAX_VALUE;
    private Context mContext;
    private LinearLayout layout_local_luyin_title_back;
    private GifView gifLoading;

    private String mPageName = "LocalLuyinActivity";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_luyin);
        // Set before InitView because the adapter, DAO and user lookup there all take mContext.
        mContext = this;
        InitView(this);
    }


    private void InitView(Activity activity) {
        layout_local_luyin_title_back = ((LinearLayout)activity.findViewById(R.id.layout_local_luyin_title_back));
        layout_local_luyin_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalLuyinActivity.this.finish();
            }
        });
        listView = (ListView) activity.findViewById(R.id.local_record_lv);
        emptyImage = (ImageView) activity.findViewById(R.id.container_empty_iv);
        // Begin in the loading state: text and animation visible, empty image hidden until a
        // result arrives.
        emptyImage.setVisibility(View.GONE);
        tvLoading = (TextView) activity.findViewById(R.id.container_empty_tv);
        tvLoading.setVisibility(View.VISIBLE);
        gifLoading = (GifView) activity.findViewById(R.id.container_empty_load_gv);
        gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        gifLoading.setGifImage(R.drawable.list_foot_downloading);
        gifLoading.setVisibility(View.VISIBLE);
        mMyRecordListAdapter = new MyRecordListAdapter(mContext, recrodDatas);
        mMyRecordListAdapter.setListView(listView);
        listView.setAdapter(mMyRecordListAdapter);
        mRecordMusicDao = new RecordMusicDao(mContext);
        mUserEntity = AboutPreferences.getUser(mContext);
        mGson = new Gson();
        // The query runs on its own thread so database access stays off the main thread; the
        // result comes back through loadHandler.
        new LoadDataThread().start();
        initRegisterBroadCast();
    }

    private void initRegisterBroadCast() {
        IntentFilter loadIntentFilter = new IntentFilter();
        loadIntentFilter.addAction("broadcast_action_upload_record_progress");
        mContext.registerReceiver(mLoadReceiver, loadIntentFilter);
    }

    public void updateRecordData(ArrayList<RecordEntity> arrayList) {
        this.recrodDatas = arrayList;
        // Loading views are cleared only when the adapter exists; an empty result shows the empty
        // image.
        if (mMyRecordListAdapter != null) {
            mMyRecordListAdapter.updateListView(recrodDatas);
            tvLoading.setVisibility(View.GONE);
            gifLoading.setVisibility(View.GONE);
            if(recrodDatas.size() > 0){
                emptyImage.setVisibility(View.GONE);
            }else{
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter's receiver and mLoadReceiver are both unregistered before the activity goes
        // away.
        mMyRecordListAdapter.unregisterReceiver();
        mContext.unregisterReceiver(mLoadReceiver);
        super.onDestroy();
    }


    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(mContext);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);

    }

    public static final int WHAT_LOAD_DATA = 1;
    class LoadDataThread extends Thread {
        @Override
        public void run() {
            RequestParams params = new RequestParams();
            params.put("limit", LIMIT + "");
            params.put("page", "1");
            if (mUserEntity == null) {
                params.put("key", "");
            } else {
                params.put("key", mUserEntity.getSessionKey());
            }
            // 未登录时不查询本地录音，列表保持为空
            if (mUserEntity != null) {
                // Written from this thread and read on the main thread only after the message
                // below is handled.
                recrodDatas = mRecordMusicDao.getRecordFromWhereNew(mUserEntity.getUserId());
            }
            // Sent whether or not a query ran, so the loading views are cleared even for a
            // signed-out user, who then sees the empty image.
            loadHandler.sendEmptyMessage(WHAT_LOAD_DATA);
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler loadHandler = new Handler() {
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOAD_DATA:
                    updateRecordData(recrodDatas);
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadStatusHolder loadStatusHolder = (LoadStatusHolder) intent.getSerializableExtra("key_loadstatus");
            // Broadcasts without a load status are ignored; any other is passed to the adapter's
            // chageView.
            if (loadStatusHolder != null) {
                mMyRecordListAdapter.chageView(loadStatusHolder);
            }
        }
    };
}
