/*
 * Shows the songs of one chart that the chart grid passed in, and loads them from the server page
 * by page. onCreate reads the chosen TopicEntity and its grid position, builds the list with an
 * empty view and a loading footer, and sends the first request. getListData picks an endpoint from
 * the entity id, and a shared response handler appends the parsed songs to dataList. It then posts
 * What_update_list to mHandler, which refreshes the adapter and clears mLoading. A scroll listener
 * starts the next page when the list stops at its end and no request is running, except for the
 * hot list, which loads only once.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.SongListAdapter;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.Song.TopicEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.PullToZoomListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RankDetailsActivity extends Activity {

	private Context mContext;
	private Activity mView;

	/**
	 * Grid position from the chart page, used only to derive the "key" parameter for server-ranked
	 * lists.
	 */
	private int mPosition;
	private ImageLoaderHolder _imgLoader;

	private LinearLayout top_details_back_ll;// back返回
	private TextView top_details_title_text_tv;// 标题
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	private PullToZoomListView mListView;// 主要数据界面
	private View loadMoreView, loadView;
	private ImageView titleImageView;// head背景
	private ImageView emptyImage;
	private GifView itemFootGifView;

	private TextView mListEmptyView;// 当内容为空时候的提示
	private SongListAdapter mSongListAdapter;

	private final String mPageName = "RankDetailsActivity";

	private TopicEntity mTopicEntity; // 接收到的榜单实体数据

	private List<SongEntity> dataList = new ArrayList<SongEntity>();

	/**
	 * Zero-based page number sent with paged requests; getListData advances it on every call.
	 */
	private int mPage = 0;

	// True while a page request is outstanding; onCreate starts the first one.
	private boolean mLoading = true;

	private final int What_update_list = 10;

	/**
	 * Network callbacks do not touch views directly; they post What_update_list here, and the
	 * refresh runs on the thread whose looper this Handler was created with while the activity was
	 * being built.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Reached after each finished request, on success or failure, unless parsing threw
			// first; clearing mLoading here is what lets the scroll listener ask for another page.
			if (msg.what == What_update_list) {
				// 列表为空时提示背景
				emptyDataRemind(dataList);
				// 隐藏加载更多
				loadMoreView.setVisibility(View.GONE);
				mLoading = false;

				// The adapter gets the same dataList that the callbacks append to, so it shows
				// every page loaded so far.
				mSongListAdapter.updateListView(dataList);

			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_details_activity_layout);

		mContext = this;
		mView = this;

		// Both extras are set by RankPageActivity; the entity must be present, because initView
		// and getListData read its title and id.
		mTopicEntity = (TopicEntity) getIntent().getSerializableExtra("key_Intent_rank_entity");
		mPosition = getIntent().getIntExtra("key_Intent_rank_position", 0);
		_imgLoader = ImageLoaderHolder.create();
		initView();

		// mLoading already starts true, so scrolling cannot start a second request before this one
		// answers.
		getListData();

		new ToControlHolder(mContext, this);

		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		top_details_back_ll = (LinearLayout) mView.findViewById(R.id.top_details_back_ll);
		top_details_back_ll.setOnClickListener(myonClickListener);

		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);

		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);

		layout_music_yidian.setOnClickListener(myonClickListener);

		top_details_title_text_tv = (TextView) mView.findViewById(R.id.top_details_title_text_tv);

		top_details_title_text_tv.setText(mTopicEntity.getTitle());

		mListView = (PullToZoomListView) mView.findViewById(R.id.top_details_data_lv);

		titleImageView = (ImageView) mView.findViewById(R.id.rank_details_headimage_bg_iv);
		titleImageView.setImageResource(R.drawable.img_bangdan_title);
		// Ids "-1" and "-2" are the fixed entries that RankPageActivity adds, and they use bundled
		// drawables; other entries carry an image path that is appended to the host.
		if ("-2".equals(mTopicEntity.getId())) {
			titleImageView.setImageResource(R.drawable.img_hot_bangdan_title);
		} else if ("-1".equals(mTopicEntity.getId())) {
			titleImageView.setImageResource(R.drawable.img_new_bangdan_title);
		} else {
			_imgLoader.displayImageForBigtopBand("http://app.music-rank.example" + mTopicEntity.getImage(), titleImageView);
		}

		// Footer spinner shown while a further page loads; the handler hides it again.
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);

		// 这里是没有数据的时候显示
		loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
		// loadView acts as the list's empty view, centred in the list's parent, and shows a
		// spinner until the first response arrives.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadView.setLayoutParams(rl);

		((ViewGroup) mListView.getParent()).addView(loadView);
		// From here on, itemFootGifView refers to the empty view's spinner, which is what
		// emptyDataRemind hides.
		itemFootGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		mListEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);
		emptyImage = (ImageView) loadView.findViewById(R.id.container_empty_iv);
		emptyImage.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(loadView);
		mListView.addFooterView(loadMoreView);

		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnScrollListener(new MyOnScrollListener());
		mSongListAdapter = new SongListAdapter(mContext, dataList, 8219, true, true);
		mListView.setAdapter(mSongListAdapter);
	}

	/**
	 * ListView数据为空时的提示
	 */
	private void emptyDataRemind(List<SongEntity> list) {

		// With no songs after a response, the spinner and text give way to the empty image;
		// otherwise the empty view is hidden.
		if (list.size() < 1) {
			mListEmptyView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			itemFootGifView.setVisibility(View.GONE);
		} else {
			loadView.setVisibility(View.GONE);
			mListView.removeFooterView(loadView);
		}
	}

	/**
	 * 请求歌曲数据列表
	 */
	private void getListData() {
		// "-1" fetches new songs by page, "-2" fetches the hot list in one request with no page,
		// and any other id fetches a server chart by key and page.
		if ("-1".equals((mTopicEntity.getId()))) {
			RequestParams params = new RequestParams();
			params.put("page", mPage);
			HttpGetPostUtil.get("http://app.music-rank.example/TP/Frontend/Kone/New_song", params, NewSongJsonHttpResponseHandler);
		} else if ("-2".equals((mTopicEntity.getId()))) {
			HttpGetPostUtil.get("http://app.music-rank.example/TP/Frontend/Kone/Home", HotSongJsonHttpResponseHandler);
		} else {
			RequestParams params = new RequestParams();
			// The chart page puts two fixed entries ahead of the server charts, so grid position 3
			// gives key 1; the first call for it sends page 0.
			params.put("key", (mPosition - 2));
			params.put("page", mPage);
			HttpGetPostUtil.get("http://app.music-rank.example/TP/Frontend/Kone/ncloud", params, SomeRankSongJsonHttpResponseHandler);
		}
		// The page advances as soon as the request is sent, not on success. A failed request steps
		// it back, so the next load asks for the same page again.
		mPage++;
	}

	/**
	 * 最新歌曲新增
	 */
	private JsonHttpResponseHandler NewSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// 防止接口异常
			try {
				// When status is false, nothing is appended, but the message is still sent, so
				// loading ends and an empty list shows its empty image.
				if (response.getBoolean("status")) {
					JSONArray arry = response.getJSONArray("data");
					Gson gson = new Gson();
					List<SongEntity> paserjstreehot = new ArrayList<SongEntity>();
					paserjstreehot = gson.fromJson(arry.toString(), new TypeToken<ArrayList<SongEntity>>() {
					}.getType());
					// Pages are appended in the order their responses arrive.
					dataList.addAll(paserjstreehot);
				}

				Message msg = mHandler.obtainMessage();
				msg.what = What_update_list;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				// A missing key or bad JSON lands here before the message is sent, so mLoading
				// stays true and the footer stays as it was.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Undoes the increment that getListData made, so the next scroll asks for the same
			// page again.
			mPage--;
			// Failure still posts the update, so loading clears and the spinners hide.
			mHandler.sendEmptyMessage(What_update_list);
		}

	};

	/**
	 * 热门歌曲新增
	 */
	private JsonHttpResponseHandler HotSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// 防止接口异常
			try {
				if (response.getBoolean("status")) {
					JSONArray arry = response.getJSONArray("data");
					Gson gson = new Gson();
					List<SongEntity> paserjstreehot = new ArrayList<SongEntity>();
					paserjstreehot = gson.fromJson(arry.toString(), new TypeToken<ArrayList<SongEntity>>() {
					}.getType());
					dataList.addAll(paserjstreehot);
				}

				Message msg = mHandler.obtainMessage();
				msg.what = What_update_list;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// No page step here, since this request sends no page and scroll paging is disabled
			// for the "-2" list.
			mHandler.sendEmptyMessage(What_update_list);
		}

	};

	/**
	 * 获取音乐内部各个排行榜单
	 */
	private JsonHttpResponseHandler SomeRankSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// 防止接口异常
			try {
				if (response.getBoolean("status")) {
					JSONArray arry = response.getJSONArray("data");
					Gson gson = new Gson();
					List<SongEntity> paserjstreehot = new ArrayList<SongEntity>();
					paserjstreehot = gson.fromJson(arry.toString(), new TypeToken<ArrayList<SongEntity>>() {
					}.getType());
					dataList.addAll(paserjstreehot);
				}

				Message msg = mHandler.obtainMessage();
				msg.what = What_update_list;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			mPage--;
			mHandler.sendEmptyMessage(What_update_list);
		}

	};

	/**
	 * Starts loading the next page when scrolling comes to rest at the end of the loaded songs.
	 */
	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// scrollState 0 is SCROLL_STATE_IDLE; a load needs lastItem to equal the number of
			// loaded songs, a list other than hot, and no request in flight.
			if (lastItem == dataList.size() && scrollState == 0 && !"-2".equals(mTopicEntity.getId()) && !mLoading) {

				// Set before the thread starts, so another idle event during the 500 ms pause
				// cannot start a second request.
				mLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				// Runs after a 500 ms pause on a new thread. An idle stop at the bottom starts
				// another request and advances mPage unless one is still loading.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getListData();
					}
				}).start();

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// For example, firstVisibleItem 15 with 7 visible rows gives 20, which matches a
			// dataList of 20 songs and so allows a load.
			lastItem = firstVisibleItem + visibleItemCount - 2;

		}

	}

	private View.OnClickListener myonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_details_back_ll:
				finish();
				break;
			case R.id.tv_music_yidian:
			case R.id.layout_music_yidian:
				YidianMusicHodler intent = new YidianMusicHodler(mContext);
				break;
			}
		}
	};

	/**
	 * Written by onScroll and read by onScrollStateChanged; its starting value of 0 equals the
	 * size of an empty list.
	 */
	private int lastItem;

	@Override
	public void onResume() {
		super.onResume();
		// Page and session analytics, paired with the matching calls in onPause.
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
