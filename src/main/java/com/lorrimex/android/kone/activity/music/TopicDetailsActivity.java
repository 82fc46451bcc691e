/*
 * Shows one topic's title and header image above a paged song list and loads more pages as the
 * user scrolls to the end. onCreate reads the topic and its list position from the Intent, builds
 * the views and requests page 0. Each getListData call sends the current page and then advances
 * it. A parsed response appends songs to dataList, then a message to mHandler hides the footer,
 * refreshes the adapter and clears isLoading on the main thread. The scroll listener checks
 * lastItem and isLoading so that scrolling starts at most one request at a time.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class TopicDetailsActivity extends Activity {

	// DEBUG
	private final String mPageName="TopicDetailsActivity";	
	
	// VIEW
	private Activity mView;

	private LinearLayout backLL;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	private ImageView titleImageView;
	private TextView titleNameTV;
	private PullToZoomListView mListView;
	private SongListAdapter mAdapter;

	// DATA
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

	private String songIds = "";

	private List<SongEntity> dataList = new ArrayList<SongEntity>();	
	/**
	 * Next page to request; it starts at 0 and advances as soon as each request is sent, whether
	 * or not that request later succeeds.
	 */
	private int page = 0;

	private int mPosition;
	private TopicEntity mTopicEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_details_activity_layout);
		mView = this;
		mContext = this;
		// Defaults to 0 when the extra is absent; the value is sent as "key" with every page
		// request.
		mPosition = getIntent().getIntExtra("key_Intent_topic_position", 0);
		// Must be present, because initView reads its title and image right away and a missing
		// extra fails there.
		mTopicEntity = (TopicEntity) getIntent().getSerializableExtra("key_Intent_topic_entity");
		initView();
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
		backLL = (LinearLayout) mView
				.findViewById(R.id.rank_details_back_ll);
		backLL.setOnClickListener(myonClickListener);

		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);
		layout_music_yidian.setOnClickListener(myonClickListener);

		
		titleNameTV = (TextView) mView
				.findViewById(R.id.rank_details_title_text_tv);
		titleNameTV.setText(mTopicEntity.getTitle());

		titleImageView = (ImageView) mView.findViewById(R.id.rank_details_headimage_bg_iv);

		mListView = (PullToZoomListView) mView
				.findViewById(R.id.rank_details_data_lv);
		// Footer with an animated GIF that is shown while a page loads; it is inflated without a
		// parent because addFooterView attaches it.
		loadMoreView = getLayoutInflater().inflate(
				R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView
				.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mAdapter = new SongListAdapter(mContext, dataList,8209,true,true);
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set.
		mListView.addFooterView(loadMoreView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new MyListOnScrollListener());

		// The topic's image field is treated as a path appended to the API host.
		String pic = "http://app.karaoke-api.example" +mTopicEntity.getImage();
		imageLoaderHolder.displayImageForTopicImage(pic, titleImageView);

		haveshow = true;
	}

	View.OnClickListener myonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rank_details_back_ll:
				finish();
				break;
			 case R.id.layout_music_yidian:
                 new YidianMusicHodler(mContext);
                 break;
		  case R.id.tv_music_yidian:
              new YidianMusicHodler(mContext);
       break;

			default:
				break;
			}

		}
	};

	class MyListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Example: with 10 songs loaded, a scroll to firstVisibleItem 3 with 9 items visible
			// gives lastItem 10, which equals dataList.size(). When the scroll comes to rest, the
			// next page is requested.
			if (lastItem == dataList.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {

				// The flag is set before the thread is spawned, so further idle events during the
				// 500 ms pause cannot start a second request.
				isLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				// An idle stop with the footer in view starts one more request after a 500 ms
				// pause unless one is still loading, and each request advances page.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(500L);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// getListData runs on this background thread, so page is read and advanced
						// off the main thread.
						getListData();
					}
				}).start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 2; // 因为加了个head错位，所以减2
		}
	}

	private View loadMoreView;
	private GifView itemFootGifView;
	private boolean haveshow = false;
	private int lastItem;
	// True while a page request is outstanding; onCreate starts the first one.
	private volatile boolean isLoading = true;

	private void getListData() {
		String url = "http://app.karaoke-api.example/TP/Frontend/Kone/Carousel_Click";
		RequestParams params = new RequestParams();
		// The topic's position in the previous list, not an id, selects the topic on the server.
		params.put("key", mPosition);
		params.put("page", page);
		HttpGetPostUtil.get(url, params, topJsonHttpResponseHandler);
		// After onCreate's call page is 1, so the first scroll-triggered load asks for page 1.
		page++;
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can safely touch the footer and the adapter.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what == 2 is used. It is sent after every response that parses without
			// throwing, including status false, so the footer hides and loading ends even when
			// nothing was appended.
			case 2:

				loadMoreView.setVisibility(View.GONE);
				mAdapter.updateListView(dataList);
				isLoading = false;
				break;
			}
		}
	};
	private JsonHttpResponseHandler topJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				boolean isSuccess = response.getBoolean("status");
				if (isSuccess) {
					// Unlike the topic list, the song array sits directly under "data".
					JSONArray dataArray = response.getJSONArray("data");

					Gson gson = new Gson();
					List<SongEntity> dataArrayList = new ArrayList<SongEntity>();

					dataArrayList = gson.fromJson(dataArray.toString(),new TypeToken<ArrayList<SongEntity>>() {}.getType());

					// New songs are appended in place to the list the adapter was built over; the
					// refresh itself waits for the handler message.
					dataList.addAll(dataArrayList);
				}
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				// The flag is cleared directly because no message is sent on this path, so the
				// footer is not hidden here.
				isLoading = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Clearing the flag lets the next idle stop at the end try again, by then with page
			// already advanced.
			isLoading = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Routes failures with a non-JSON body to the JSON overload, so isLoading is cleared
			// on both failure paths.
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}
	};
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
