/*
 * Shows a paged list of singers for the category passed in the launching Intent, and opens a
 * singer's page on tap. Data comes by one of two routes, chosen by AppConfig.IS_GETUI_4G_MODE. In
 * 4G mode a request carrying the H3 singer URL goes out through GetuiHolder.showTransmission. The
 * reply arrives as the "broadcast.getui_h3_singer_clasify" broadcast, whose ids are then fetched
 * over HTTP by GetSingerHandler. Otherwise the H3 singer API is called over HTTP and
 * GetH3SingerHandler maps its "data" array. Both routes append to mH3SingerList, which the adapter
 * shows, and loadingFrag keeps the scroll listener from starting a second page load before a
 * reply.
 */
package com.lorrimex.android.kone.activity.H3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.H3.H3SingerListAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.model.H3.H3SingerClassEntity;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手列表页
 */
public class H3SingerListActivity extends Activity {
    private Context mContext;
    private LinearLayout singer_H3_title_back_ll;
    private ListView lst_h3_singer_list;

    /**
     * Must be present, because every GetSingerData() call reads its getAction() value into the
     * request URL.
     */
    private H3SingerClassEntity mH3SingerClassEntity;
    /**
     * The adapter wraps this same instance, and both handlers append to it. Item clicks index it
     * by list position.
     */
    private List<SingerEntity> mH3SingerList = new ArrayList<SingerEntity>();
    private H3SingerListAdapter mH3SingerListAdapter;

    /**
     * HTTP-mode offset. It grows by mPageSize only in GetH3SingerHandler.onSuccess, so pages go 0,
     * 10, 20, and a failed page is asked for again at the same offset.
     */
    private int mIndex = 0; //数据偏移
    private int mPageSize = 10; //每页显示数据条数
    /**
     * One past the last visible position, set in onScroll and compared with the list size to
     * detect the bottom.
     */
    private int lastItem = 0;
    private boolean loadingFrag = false;

    //4G模式分页
    private int mOffset = 0;
    /**
     * 4G-mode paging. Unlike mIndex, mOffset is advanced as soon as the request is sent, not when
     * a reply arrives.
     */
    private int mLimit = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_singer_list);
        mContext = this;
        // Cast of the serialized category. The category class must be what the caller put under
        // this key, or the cast throws.
        mH3SingerClassEntity = (H3SingerClassEntity) getIntent().getSerializableExtra("key_Intent_h3_class_singer");
        InitView();
        GetSingerData();
        initRegisterBroadCast();
    }

    private void InitView() {
        singer_H3_title_back_ll = (LinearLayout) findViewById(R.id.singer_H3_title_back_ll);
        lst_h3_singer_list = (ListView) findViewById(R.id.lst_h3_singer_list);
        singer_H3_title_back_ll.setOnClickListener(new MyOnClick());

        // The adapter is created before GetSingerData() runs, so the null checks in the handlers
        // find it set.
        mH3SingerListAdapter = new H3SingerListAdapter(mContext, mH3SingerList);
        lst_h3_singer_list.setAdapter(mH3SingerListAdapter);
        lst_h3_singer_list.setOnScrollListener(new MyScrollListener());
        lst_h3_singer_list.setOnItemClickListener(new MyH3SingerOnItem());
    }

    private void GetSingerData() {
        // Blocks scroll-triggered loads until a reply clears this flag. In 4G mode the broadcast
        // receiver clears it, and over HTTP GetH3SingerHandler's onSuccess or onFailure does.
        loadingFrag = true;
        //如果为4G模式,走4G歌手接口,否则走H3歌手接口
        if (AppConfig.IS_GETUI_4G_MODE) {
            // Example: with offset 0 and limit 10 the URL ends in "&offset=0&limit=10". After this
            // call mOffset becomes 10 for the next page.
            String mSingerUrl = H3Config.H3_BASE_URL + "api/singer?action=" + mH3SingerClassEntity.getAction() + "&offset=" + mOffset + "&limit=" + mLimit;
            GetuiHolder.showTransmission(mContext, GetuiOperateHolder.H3GeTuiJsonString(mContext, "H3_SONG_DATA", mSingerUrl, "SINGER_CLASSIFY"), null);
            mOffset += mLimit;
        } else {
            RequestParams params = new RequestParams();
            // Offset and limit go as query parameters here, while the action stays in the path
            // string.
            params.put("offset", mIndex);
            params.put("limit", mPageSize);
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/singer?action=" + mH3SingerClassEntity.getAction(), params, new GetH3SingerHandler());
        }
    }

    //注册广播
    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast.getui_h3_singer_clasify");
        // Registered on this activity; onDestroy unregisters it.
        mContext.registerReceiver(mLoadReceiver, filter);
    }

    /**
     * Overload that takes ids already quoted and comma-joined, built by mLoadReceiver.
     */
    private void GetSingerData(String singer_id) {
        RequestParams params = new RequestParams();
        params.put("singer_id", singer_id);
        // The quoted id list is sent as a single singer_id parameter, and GetSingerHandler appends
        // the returned singers.
        HttpGetPostUtil.get("http://app.karaoke.example/TP/Frontend/Kone/Singer", params, new GetSingerHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with initRegisterBroadCast; without it the receiver would stay registered after
        // the activity ends.
        unregisterReceiver(mLoadReceiver);
    }

    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.getui_h3_singer_clasify")) {
                // Cleared before parsing, so a malformed reply still lets the next scroll to the
                // bottom request another page.
                loadingFrag = false;
                String H3singerResult = intent.getStringExtra("broadcast_h3_singer_clasify_value");
                try {
                    JSONObject singerObject = new JSONObject(H3singerResult);
                    String singerIds = singerObject.getString("info");
                    //将逗号分隔的ID逐个加上单引号
                    singerIds = "'" + singerIds.replaceAll(",", "','") + "'";
                    GetSingerData(singerIds);
                } catch (JSONException e) {
                    // A reply that is not JSON or has no "info" key is only logged, and the list
                    // is left unchanged.
                    e.printStackTrace();
                }
            }
        }
    };

    private class GetH3SingerHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();
            try {
                loadingFrag = false;
                // Advanced before "data" is read. If that key is missing, the page is still
                // counted, and the next load asks for the following offset.
                mIndex = mIndex + mPageSize;
                JSONArray arr = response.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    SingerEntity mSingerEntity = new SingerEntity();
                    // Only singer_id (from "singerNumber") and name are filled; other SingerEntity
                    // fields stay unset.
                    mSingerEntity.setSinger_id(obj.getString("singerNumber"));
                    mSingerEntity.setName(obj.getString("name"));
                    mH3SingerList.add(mSingerEntity);
                }
                // Passes the same list instance back, so the adapter redraws with every singer
                // loaded so far.
                if (mH3SingerListAdapter != null)
                    mH3SingerListAdapter.updateListView(mH3SingerList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Clears the flag without moving mIndex, so the same page is retried on the next idle
            // scroll at the bottom.
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The string-body failure case behaves exactly like the JSON one.
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class GetSingerHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray jsonArr = response.getJSONArray("data");
                Gson gson = new Gson();
                List<SingerEntity> mSingerList = new ArrayList<SingerEntity>();
                // Gson fills SingerEntity by matching JSON keys to its field names, unlike the
                // manual key mapping in GetH3SingerHandler.
                mSingerList = gson.fromJson(jsonArr.toString(), new TypeToken<ArrayList<SingerEntity>>() {
                }.getType());
                // Appended, so each 4G page adds to the singers already shown.
                mH3SingerList.addAll(mSingerList);
                if (mH3SingerListAdapter != null)
                    mH3SingerListAdapter.updateListView(mH3SingerList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // loadingFrag is not touched here, because mLoadReceiver already cleared it before
            // this request was made.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.singer_H3_title_back_ll:
                    H3SingerListActivity.this.finish();
                    break;
            }
        }
    }

    private class MyH3SingerOnItem implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent mIntent = new Intent(mContext, H3SingerHomePageActivity.class);
            // Position i maps straight into mH3SingerList because no header views are added.
            // SingerEntity must be Serializable for this cast to succeed.
            mIntent.putExtra("key_Intent_h3_singer", (Serializable) mH3SingerList.get(i));
            H3SingerListActivity.this.startActivity(mIntent);
        }
    }

    private class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 4 with 6 visible gives 10, which equals a 10-item list, so
            // the bottom is reached.
            lastItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Compares with mH3SingerList.size() rather than totalItemCount. A load starts only
            // once scrolling has stopped at the end.
            if (lastItem == mH3SingerList.size() && scrollState == SCROLL_STATE_IDLE) {
                // Skips the request while a previous page is still pending, which avoids duplicate
                // pages.
                if (!loadingFrag) {
                    GetSingerData();
                }
            }
        }
    }
}
