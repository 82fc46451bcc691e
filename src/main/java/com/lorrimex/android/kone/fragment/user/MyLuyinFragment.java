/*
 * Shows the signed-in user's locally stored recordings in a list. onActivityCreated builds the
 * views and adapter and reads the stored user. It then starts LoadDataThread, which queries
 * RecordMusicDao off the UI thread and posts WHAT_LOAD_DATA to loadHandler. The handler hands the
 * list to the adapter and replaces the loading text and GIF with either the list or an empty
 * image. Upload-progress broadcasts reach the adapter through mLoadReceiver, which is registered
 * after the load starts and unregistered in onDestroy, while onResume and onPause report page
 * start and end to MobclickAgent under mPageName.
 */
package com.lorrimex.android.kone.fragment.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class MyLuyinFragment extends Fragment {
	private View mView;
	private Context mContext;
	private String mPageName = "MyWorksActivity";// 友盟需要页面的名字
	
	private ListView listView;
	private MyRecordListAdapter mMyRecordListAdapter;
	private UserEntity mUserEntity;

	private RecordMusicDao mRecordMusicDao;
	private ImageView emptyImage;
	private TextView tvLoading;
	private GifView gifLoading;
	public static final int WHAT_LOAD_DATA = 1;
	/**
	 * Read and replaced by both the loader thread and the main-thread handler. It starts empty so
	 * the adapter created in initView has a list before any data arrives.
	 */
	private ArrayList<RecordEntity> recrodDatas = new ArrayList<RecordEntity>();
	private Gson mGson;
	// 加载本地数据
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_DATA:
				updateRecordData(recrodDatas);
				break;
			}
		}
	};
	
	/**
	 * Relies on onActivityCreated having already set mUserEntity and, through initView,
	 * mRecordMusicDao. With no stored user the query is skipped and recrodDatas keeps its current
	 * contents, which are empty on the first load. The message is still sent, so the loading state
	 * ends and the empty image shows.
	 */
	class LoadDataThread extends Thread {
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.put("limit", LIMIT + "");
			params.put("page", 1 + "");
			if (mUserEntity == null) {
				params.put("key", "");
			} else {
				params.put("key", mUserEntity.getSessionKey());
			}
			if (mUserEntity != null) {
				recrodDatas = mRecordMusicDao.getRecordFromWhereNew(mUserEntity.getUserId());
			}
			loadHandler.sendEmptyMessage(WHAT_LOAD_DATA);
		}
	}
	private static final int	LIMIT	= Integer.MAX_VALUE;

	/**
	 * Each broadcast is expected to carry a LoadStatusHolder under "key_loadstatus". Intents
	 * without one are ignored, and the rest are passed to the adapter's chageView.
	 */
	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoadStatusHolder mStatusHolder = (LoadStatusHolder) intent.getSerializableExtra("key_loadstatus");
			if (mStatusHolder != null)
				mMyRecordListAdapter.chageView(mStatusHolder);
		}
	};

	/**
	 * Registers on the activity context; onDestroy unregisters the same receiver from that
	 * context.
	 */
	private void initRegisterBroadCast() {
		IntentFilter filter= new IntentFilter();
		filter.addAction("broadcast_action_upload_record_progress");
		mContext.registerReceiver(mLoadReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_work, container, false);
		mContext = getActivity();
		return mView;
	}

	/**
	 * The order matters. initView must run first because it creates the adapter and
	 * mRecordMusicDao that the thread and handler use. The user is read before the thread starts
	 * so the query can see it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		mUserEntity = AboutPreferences.getUser(mContext);
		mGson = new Gson();
		LoadDataThread loadThread = new LoadDataThread();
		loadThread.start();
		initRegisterBroadCast(); 
	}

	/**
	 * Starts in the loading state: the empty image is hidden and the loading text and animated GIF
	 * are shown until updateRecordData hides them.
	 */
	private void initView() {
		listView = (ListView) mView.findViewById(R.id.local_record_lv);
		emptyImage = (ImageView) mView.findViewById(R.id.container_empty_iv);
		emptyImage.setVisibility(View.GONE);
		tvLoading = (TextView) mView.findViewById(R.id.container_empty_tv);
		tvLoading.setVisibility(View.VISIBLE);
		gifLoading = (GifView) mView.findViewById(R.id.container_empty_load_gv);
		gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		gifLoading.setGifImage(R.drawable.list_foot_downloading);
		gifLoading.setVisibility(View.VISIBLE);

		mMyRecordListAdapter = new MyRecordListAdapter(mContext, recrodDatas);
		mMyRecordListAdapter.setListView(listView);
		listView.setAdapter(mMyRecordListAdapter);
		mRecordMusicDao = new RecordMusicDao(mContext);
	}


	/**
	 * Expects a non-null list, since size() is called on it. When the adapter exists, the loading
	 * indicators are hidden and the empty image shows only for a size of 0. For example, a user
	 * with no recordings sees the image, while three recordings hide it.
	 */
	public void updateRecordData(ArrayList<RecordEntity> recrodData) {
		recrodDatas = recrodData;
		if (mMyRecordListAdapter != null) {
			mMyRecordListAdapter.updateListView(recrodDatas);
			tvLoading.setVisibility(View.GONE);
			gifLoading.setVisibility(View.GONE);
			if (recrodDatas.size() > 0) {
				emptyImage.setVisibility(View.GONE);
			} else {
				emptyImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unregisters both the adapter's own receiver and mLoadReceiver before the superclass
	 * teardown.
	 */
	@Override
	public void onDestroy() {
		mMyRecordListAdapter.unregisterReceiver();
		mContext.unregisterReceiver(mLoadReceiver);
		super.onDestroy();
	}
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

}
