/*
 * Shows one category's songs in a pull-to-zoom list and loads them page by page from an HTTP
 * service. InitDate reads the intent's pagerType and entity. These pick the title, the header
 * image, and the endpoint with its query key. getListData sends the request for page mPage and
 * then advances it. Either response handler appends the parsed songs to dataList and posts message
 * 2, whose handler on the main thread refreshes the adapter and hides the footer, and removes the
 * footer once an empty page has set isLastData. Scrolling to the bottom and stopping asks for the
 * next page after a half-second delay on a worker thread.
 */
package com.lorrimex.android.kone.activity.music;

import android.annotation.SuppressLint;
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
import com.lorrimex.android.kone.model.music.LanguageClassEntity;
import com.lorrimex.android.kone.model.music.SongClassEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.PullToZoomListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifyMusicListActivity extends Activity {

	private Context mContext; // 上下文对象
	/**
	 * Set to this activity in onCreate; initView looks up every view through it.
	 */
	private Activity mView;
	/**
	 * Page name reported to MobclickAgent in both onResume and onPause, so the start and end calls
	 * match.
	 */
	private final String mPageName = "ClassifyMusicListActivity";
	
	private LinearLayout backLL; // 返回

	private PullToZoomListView musicListView; // 歌曲数据列表
	private SongListAdapter songListAdapter;
	/**
	 * The same list is handed to the adapter and appended to by the response handlers; nothing
	 * here removes entries, so it only grows page by page.
	 */
	private List<SongEntity> dataList = new ArrayList<SongEntity>(); // 加载的数据集合

	private ImageLoaderHolder _imgLoader;
	/**
	 * Shown as the title, and for pagerType 8198 also sent as the singer parameter; stays "-" when
	 * pagerType matches no branch.
	 */
	private String _classifyName = "-";                    //分类名称
	private SongClassEntity _songClassEntity;                //分类实体类
	/**
	 * Next page to request, starting at 0; getListData increments it after each call and
	 * pageFailed decrements it.
	 */
	private int mPage = 0;                    //页码
	private View loadMoreView;
	private View loadView;
	/**
	 * Set by onScroll from the visible range and compared with dataList.size() to decide when to
	 * load the next page.
	 */
	private int lastItem;                    //最下面可可见Item的Position
	private ImageView titleImageView;


	private GifView itemFootGifView;                    //列表底部的Gif显示
	private TextView titleTV;                    //页面头部文字显示框
	private GifView emptyGifView;
	private ImageView emptyImageView;
	private TextView classifyMusicEmptyView;

	/**
	 * Sent as the key parameter for pagerType 8200 only, read from the intent extra mKey with
	 * default 0.
	 */
	private int mKey = 0;
	/**
	 * Id of the language entity; depending on pagerType it is sent as cid or lid or becomes part
	 * of the header image file name.
	 */
	private int languageId = 0;

	/**
	 * Set once a page comes back empty; after that, each message 2 shows the no-more-data toast
	 * and removes the footer.
	 */
	private boolean isLastData = false;

	/**
	 * Read from the intent; 8198 to 8201 each select a branch in InitDate, initView and
	 * getListData, while any other value sends no request and leaves the default title.
	 */
	private int pagerType = 0;
	private LanguageClassEntity languageClassEntity;

	/**
	 * Filled from the class entity only for pagerType 8198.
	 */
	private int _classId;

	private TextView tv_music_yidian;
	private RelativeLayout layout_music_yidian;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.classify_musiclist_activity_layout);

		mContext = this;
		mView   = this; 
		_imgLoader = ImageLoaderHolder.create();

		// InitDate must run before initView, because initView reads pagerType, languageId and
		// _classifyName that InitDate fills in; InitDate also sends the first page request.
		InitDate();
		initView();

		new ToControlHolder(mContext, ClassifyMusicListActivity.this);

		// Hands the saved bundle, null on a fresh start, to SaveInfoHolder, paired with
		// putSaveInfo in onSaveInstanceState.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	/*
	* 保存数据
	*/
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	@SuppressLint("InflateParams")
	private void initView(){
		backLL = (LinearLayout)mView.findViewById(R.id.classify_musiclist_title_back_ll);
		backLL.setOnClickListener(new myonclick());

		//一点唱歌
		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(new myonclick());
		layout_music_yidian.setOnClickListener(new myonclick());

		titleTV = (TextView)mView.findViewById(R.id.classify_musiclist_title_tv);
		musicListView = (PullToZoomListView)mView.findViewById(R.id.classify_musiclist_data_lv);
		titleImageView = (ImageView) mView.findViewById(R.id.rank_details_headimage_bg_iv);

		//List Foot
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView)loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);

		//List EmptyView
		loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
		((ViewGroup)musicListView.getParent()).addView(loadView);
		// The empty view is added to the list's parent and centred there; the list shows it
		// instead of rows while there are no songs.
		RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadView.setLayoutParams(emptyParams);
		emptyGifView = (GifView)loadView.findViewById(R.id.container_empty_load_gv);
		emptyGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		emptyGifView.setGifImage(R.drawable.list_foot_downloading);
		emptyImageView = (ImageView)loadView.findViewById(R.id.container_empty_iv);
		emptyImageView.setVisibility(View.GONE);
		classifyMusicEmptyView = (TextView)loadView.findViewById(R.id.container_empty_tv);

		// 8198 and 8200 use a fixed drawable; 8199 and 8201 load a remote image named after
		// languageId, e.g. languageId 3 with 8199 gives songTypeHead_3.png.
		if(8198 == pagerType){
			titleImageView.setImageResource(R.drawable.img_music_fenlei_title);
		}else if(8199 == pagerType){
			StringBuilder mLogoUrl = new StringBuilder();
			mLogoUrl.append("http://app.example/kone/songhead/songTypeHead_").append(languageId).append(".png");
			_imgLoader.displayImageForBigClassify(mLogoUrl.toString(), titleImageView);
		}else if(8200 == pagerType){
			titleImageView.setImageResource(R.drawable.img_music_fenlei_title);
		}else if(8201 == pagerType){
			StringBuilder mLogoUrl = new StringBuilder();
			mLogoUrl.append("http://app.example/kone/songhead/languageTypeHead_").append(languageId).append(".png");
			_imgLoader.displayImageForBigLanguage(mLogoUrl.toString(), titleImageView);
		}

		titleTV.setText(_classifyName);

		songListAdapter = new SongListAdapter(mContext, dataList, 8199, 
				true, true);

		// The empty view, footer and scroll listener are attached before any page arrives, so the
		// first response can update them.
		musicListView.setEmptyView(loadView);
		musicListView.addFooterView(loadMoreView);
		musicListView.setAdapter(songListAdapter);
		musicListView.setOnScrollListener(new MyOnScrollListener());
	}

	private void InitDate(){
		pagerType = getIntent().getIntExtra("pagerType", 0);
		// For each known type the dataEntity extra must be present, since its name and id are read
		// at once.
		if(8198 == pagerType){
			_songClassEntity = (SongClassEntity) getIntent().getSerializableExtra("dataEntity");
			_classifyName = _songClassEntity.getName();
			_classId = (int) _songClassEntity.getId();

		}else if(8199 == pagerType){

			languageClassEntity = (LanguageClassEntity) getIntent().getSerializableExtra("dataEntity");
			_classifyName = languageClassEntity.getName();
			languageId = (int)languageClassEntity.getId();

		}else if(8200 == pagerType){

			languageClassEntity = (LanguageClassEntity) getIntent().getSerializableExtra("dataEntity");
			// Only 8200 reads mKey; its language entity still supplies the title and languageId.
			mKey = getIntent().getIntExtra("mKey", 0);

			_classifyName = languageClassEntity.getName();
			languageId = (int) languageClassEntity.getId();

		}else if(8201 == pagerType){

			languageClassEntity = (LanguageClassEntity) getIntent().getSerializableExtra("dataEntity");
			_classifyName = languageClassEntity.getName();
			languageId = (int)languageClassEntity.getId();
		}

		getListData();
	}



	/**
	 * 没有数据的提醒
	 * @param list
	 */
	private void emptyDataRemind(List<SongEntity> list){
		// With no songs, the empty view switches from its loading gif and text to the image alone;
		// with songs nothing changes here.
		if(list.size() <= 0){
			classifyMusicEmptyView.setVisibility(View.GONE);
			emptyGifView.setVisibility(View.GONE);
			emptyImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取分类歌曲列表
	 */
	private synchronized void getListData(){

		// Each type calls its own endpoint with page plus one id: the singer name for 8198, cid
		// for 8199, key for 8200 and lid for 8201. Only 8201 uses topJsonHttpResponseHandler,
		// which treats responses the same way.
		if(pagerType == 8198){
			RequestParams classSongRp = new RequestParams();
			classSongRp.put("singer", _classifyName);
			classSongRp.put("page", mPage);

			HttpGetPostUtil.get("http://app.example/TP/Frontend/kone/Variety", classSongRp, ClassSongJsonHttpResponseHandler);
		}else if(pagerType == 8199){
			RequestParams classSongRp = new RequestParams();
			classSongRp.put("cid", languageId);
			classSongRp.put("page", mPage);

			HttpGetPostUtil.get("http://app.example/TP/Frontend/Kone/Sort", classSongRp, ClassSongJsonHttpResponseHandler);
		}else if(pagerType == 8200){
			RequestParams mRankRp = new RequestParams();
			mRankRp.put("key", mKey);
			mRankRp.put("page", mPage);

			HttpGetPostUtil.get("http://app.example/TP/Frontend/kone/theme", mRankRp, ClassSongJsonHttpResponseHandler);
		}else if(pagerType == 8201){
			RequestParams mRankRp = new RequestParams();
			mRankRp.put("lid", languageId);
			mRankRp.put("page", mPage);

			HttpGetPostUtil.get("http://app.example/TP/Frontend/Kone/mandarin", mRankRp, topJsonHttpResponseHandler);
		}
		// mPage advances after every call, even when no request was sent. So the pages go 0, 1, 2,
		// and pageFailed steps it back when a request fails so that page is asked for again.
		mPage++;
	}

	/**
	 * Steps the page back so the next getListData asks for the same page. For example, sending
	 * page 3 leaves mPage at 4, and a failure returns it to 3. Message 2 then hides the footer and
	 * redraws the list.
	 */
	private synchronized void pageFailed(){
		mPage--;
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Shared by pagerType 8198, 8199 and 8200.
	 */
	private JsonHttpResponseHandler ClassSongJsonHttpResponseHandler =  new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// A false status adds nothing but still posts message 2 so the footer hides; a
				// missing key or unparsable data throws, is printed, and posts nothing.
				if(response.getBoolean("status")) {
					JSONArray data = response.getJSONArray("data");

					Gson gson = new Gson();
					List<SongEntity> _list = new ArrayList<SongEntity>();
					// Gson turns the data array into SongEntity objects; the empty list created
					// above is replaced, not filled.
					_list = gson.fromJson(data.toString(), new TypeToken<ArrayList<SongEntity>>(){}.getType());
					dataList.addAll(_list);
					// An empty page marks the end of the data; songs already in dataList are kept.
					if(_list.isEmpty()){
						isLastData = true;
					}
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// On failure the page counter is stepped back and message 2 is posted to refresh the list and footer.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			pageFailed();

		}
	};

	/**
	 * Used only for pagerType 8201, with the same steps as ClassSongJsonHttpResponseHandler.
	 */
	private JsonHttpResponseHandler topJsonHttpResponseHandler =  new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			try {

				if(response.getBoolean("status")) {
					JSONArray data = response.getJSONArray("data");

					Gson gson = new Gson();
					List<SongEntity> _list = new ArrayList<SongEntity>();
					_list = gson.fromJson(data.toString(), new TypeToken<ArrayList<SongEntity>>(){}.getType());
					dataList.addAll(_list);
					if(_list.isEmpty()){
						isLastData = true;
					}
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			pageFailed();
		}
	};

	//message处理器
	private Handler mHandler = new Handler(new HandlerCallback());
	/**
	 * Handles only message 2; returning true marks every message as handled.
	 */
	private class HandlerCallback implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			if(2 == msg.what){
				emptyDataRemind(dataList);
				songListAdapter.updateListView(dataList);
				loadMoreView.setVisibility(View.GONE);

				if(isLastData){
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.no_more_data_remind));
					// Removing the footer keeps the loading row from showing again after the last
					// page.
					musicListView.removeFooterView(loadMoreView);
				}
			}
			return true;
		}
	}

	/*
	 * 添加监听器
	 */
	class myonclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The back bar closes the activity; both yidian views only construct a
			// YidianMusicHodler, which is not stored.
			switch (v.getId()) {
				case R.id.classify_musiclist_title_back_ll : ClassifyMusicListActivity.this.finish();    break;
				case R.id.layout_music_yidian:
				case R.id.tv_music_yidian:
					YidianMusicHodler yidianMusicHodler = new YidianMusicHodler(mContext);
					break;
			}
		}
	}

	/**
	 * PullToZoomListView滚动到底部监听器
	 * 显示下端小LoadingBar
	 *
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops with lastItem equal to the song count. For
			// example, with 20 songs, a first visible position of 15 and 7 visible rows give
			// lastItem 20, which triggers the next page.
			if(lastItem == dataList.size() && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)){

				loadMoreView.setVisibility(View.VISIBLE);
				// The request goes out from a new thread after a 500 ms pause; getListData is
				// synchronized, so overlapping triggers update mPage one at a time.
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
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// Counts visible positions and subtracts 2, e.g. first 15 plus 7 visible gives 20.
			lastItem = firstVisibleItem + visibleItemCount - 2;
		}
	}

	public void onResume(){
		super.onResume();
		// PageView统计代码
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	public void onPause(){
		super.onPause();
		// PageView统计代码
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
