/*
 * Shows one singer's round head image, a blurred copy of it as background, and a song list loaded
 * page by page. The extra key_Intent_is_find_singer picks the entry route. When it is false, a
 * SingerEntity supplies the singer id that names the image. When it is true, a SongEntity supplies
 * only a name, and a Singer_info request fetches the id before the image loads. On both routes the
 * display name is cut at the first "/" and sent with a page counter to Singer_all, and each page
 * is appended to dataList. Network callbacks and a background blur thread report back through
 * mHandler: code 2 refreshes the list, and update_view_new_what shows the blurred background.
 * Stopping a scroll at the bottom requests the next page.
 */
package com.lorrimex.android.kone.activity.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.adapter.music.SongListAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.Yidian2Holder;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.FileUtil;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ImageUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.PullToZoomListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerPersonalActivity extends BaseActivity {
	private final String mPageName = "SingerPersonalActivity";

	private Context mContext;
	/**
	 * Accumulates songs across pages, because each successful response is appended. It is the same
	 * list the SongListAdapter displays, and its size is compared with lastItem to detect the
	 * bottom.
	 */
	private List<SongEntity> dataList = new ArrayList<SongEntity>();
	private PullToZoomListView musicListView;
	private TextView tv_music_yidian;
	private RelativeLayout layout_music_yidian;
	private ImageView headImageIV;
	private ImageView headImageBGIV;
	
	private KoneApplication _KoneApplication;
	/**
	 * List footer that is made visible when a new page is requested and hidden whenever message 2
	 * is handled.
	 */
	private View loadMoreView; // 加载更多的条目View
	/**
	 * Set in onScroll and compared with dataList.size() in onScrollStateChanged.
	 */
	private int lastItem;
	private GifView itemFootGifView;
	
	private SongListAdapter songListAdapter;
	
	private TextView titleNameTV;
	private TextView singerNameTV;
	private LinearLayout backLL;
	private String mName;
	
	/**
	 * Starts as the default avatar decoded in initView, and is replaced by a rounded version as
	 * the image loader reports progress.
	 */
	private Bitmap headBitmap;
	/**
	 * Suffix appended to imageName to name the cached blurred file.
	 */
	private String tagBlur = "_blur";
	private ImageLoaderHolder imageLoaderHolder =  ImageLoaderHolder.create();
	
	private SingerEntity dataEntity;
	
	private SongEntity mSongEntity;

	/**
	 * Message code for showing the blurred background. Code 2 is used for list refreshes.
	 */
	private final int update_view_new_what = 0x10;
	private String mDisplayname;
	
	private boolean isfindsinger = false;
	/**
	 * Used as the image and blur-cache name until a real singer id replaces it, either from the
	 * SingerEntity or from the Singer_info response.
	 */
	private String imageName = "test_singer";
	/**
	 * Page index sent with the next Singer_all request, so the first request asks for page 0.
	 */
	private int mPage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_personal_activity_layout);
		mContext = this;
		_KoneApplication = (KoneApplication) getApplication();
		// InitData must run first, because initView reads mDisplayname and isfindsinger, which it
		// sets.
		InitData();
		initView();
		//控制框
		new ToControlHolder(mContext, this);
		//恢复保存的状态信息
        SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	
    @Override   
    protected void onSaveInstanceState(Bundle outState)   
    {   
           super.onSaveInstanceState(outState);
           
         //保存状态信息
           SaveInfoHolder.putSaveInfo(outState);
           
    } 
	

	/**
	 * Created on the UI thread, so messages sent from worker threads and callbacks are handled on
	 * that thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			int resultCode = msg.what;
			// Message 2 follows each song-page response, and also the Singer_info success path. It
			// hides the loading footer, pushes the current dataList to the adapter, and toggles
			// the footer animation.
			if (resultCode == 2) {
				loadMoreView.setVisibility(View.GONE);
				songListAdapter.updateListView(dataList);
				emptyDataRemind(dataList);
			}
			//可改变歌手背景显示
			if (resultCode == update_view_new_what) {
				// Reads imageName at handling time, so the blur file for the latest known singer
				// id is shown.
				updateView(imageName);
			}
		}

	};

	/**
	 * 得到从歌手返回过来的list信息
	 */
	private void InitData() {

		Intent intent = getIntent();
			
		// Defaults to false, so an intent without the flag takes the SingerEntity route.
		isfindsinger = intent.getBooleanExtra("key_Intent_is_find_singer", false);
		if (!isfindsinger) {
			//说明是从歌手列表跳入的
			
			dataEntity = (SingerEntity) intent.getSerializableExtra("dataEntity");
			// The singer id names both the remote jpg and the cached blurred file.
			imageName = dataEntity.getSinger_id();
			mName =  dataEntity.getName();
			mDisplayname = dataEntity.getName();						
			
			//有些时候返回的名字里面会有斜杠，只取第一个歌手名
			if (mDisplayname.contains("/")) {
				// For example, "A/B" splits into ["A", "B"] and the display name becomes "A". A
				// name without "/" is left unchanged.
				String [] splitstrs = mDisplayname.split("/");
				mDisplayname = splitstrs[0];
			} 			
			_KoneApplication.setCurrentSinger(mDisplayname);
		} else {
			//说明是在歌曲详情进入的这个页面的
			if (isfindsinger) {
				 mSongEntity = (SongEntity) intent.getSerializableExtra("songEntity");
				 mName = mSongEntity.getSinger();
				 // The raw singer name is passed through ToolUtil.atConvertDiagonal before the
				 // same slash trim.
				 mDisplayname = ToolUtil.atConvertDiagonal(mName);
				 
				//有些时候返回的名字里面会有斜杠，只取第一个歌手名
				if (mDisplayname.contains("/")) {
					String [] splitstrs = mDisplayname.split("/");
					mDisplayname = splitstrs[0];
				}
				 _KoneApplication.setCurrentSinger(mDisplayname);
				//如果是从搜索歌曲详细传入的， 那么需要的数据是现在获取
				 RequestParams params = new RequestParams();
				 params.put("singer", mDisplayname);	
				 // This route has no singer id yet. The response handler supplies it and starts
				 // the background image load, which initView skips for this route.
				 HttpGetPostUtil.get("http://app.music-api.example/TP/Frontend/Kone/Singer_info",params,SingerInfoJsonHttpResponseHandler);								
			}
		
		} 
			
		//获取歌手 全部 信息
		getListData();
	}
	
	
	/**
	 * Sends the trimmed display name and the current page. It is called from InitData and from the
	 * scroll listener's worker thread.
	 */
	private void getListData() {
		RequestParams params = new RequestParams();
		params.put("singer", mDisplayname);
		// For example, the first call sends page 0 and leaves the counter at 1.
		params.put("page", mPage);
		HttpGetPostUtil.get("http://app.music-api.example/TP/Frontend/Kone/Singer_all",params,SingerAllSongJsonHttpResponseHandler);		
		// The counter advances when a request is sent; a failed request steps it back, so the next
		// call asks for the same page again.
		mPage += 1;
	}


	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.singer_persional_back_ll);
		backLL.setOnClickListener(myonClickListener);
		//歌曲底层的一点小工具
		layout_music_yidian = (RelativeLayout) findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);
		layout_music_yidian.setOnClickListener(myonClickListener);
				
		singerNameTV = (TextView) findViewById(R.id.singer_personal_headname_tv);
		titleNameTV = (TextView) findViewById(R.id.singer_persional_title_text_tv);
		singerNameTV.setText(mDisplayname);
		headImageIV = (ImageView) findViewById(R.id.singer_personal_headimage_iv);
		headImageBGIV = (ImageView) findViewById(R.id.singer_personal_headimage_bg_iv);
				
		// 初始化列表
		musicListView = (PullToZoomListView) findViewById(R.id.singer_persional_data_lv);
		// The footer is inflated without a parent and added before setAdapter, which older
		// ListView versions require for footers.
		loadMoreView = getLayoutInflater().inflate(
				R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView
				.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		musicListView.addFooterView(loadMoreView);
		// Value 2 is View.OVER_SCROLL_NEVER.
		musicListView.setOverScrollMode(2);
		musicListView.setOnHeadViewStatusListener(onHeadViewStatusListener);
		
		//给listview添加滚动监听事件  滚动到底部时加载更多
		musicListView.setOnScrollListener(new MyListOnScrollListener());
		
		songListAdapter = new SongListAdapter(SingerPersonalActivity.this, dataList, 8197, false, true);
		musicListView.setAdapter(songListAdapter);
		
		
		// The default avatar stays as the head image until a loaded image replaces it. The start
		// and failure callbacks round this bitmap.
		headBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.d_avatar); 
		
		//加载背景图片
		
		if (!isfindsinger) {
			//指定路径，图片名称
			String uri = "http://app.music-api.example/kone/singer/"+imageName+".jpg" ;
			//是从歌手列表进来的
			imageLoaderHolder.loadImageForSingerPersionTitleBG(uri, myImageLoadingListener);
		}

	}
	
	//根据返回加载数据来确定是否显示 加载更多中..的logo标志
	private void  emptyDataRemind(List<SongEntity> list){
		// With no songs, the loading animation inside the footer is hidden. Any non-empty list
		// shows it again, ready for the next load.
		if (list.size() <= 0) {
			itemFootGifView.setVisibility(View.GONE);
		} else {
			itemFootGifView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * view头部变化监听
	 */
	private PullToZoomListView.OnHeadViewStatusListener onHeadViewStatusListener = new PullToZoomListView.OnHeadViewStatusListener() {

		@Override
		public void onHeaderViewVisibility() {
			// While the zoom header is visible, the title bar shows the generic "singer" label,
			// and it switches to the singer's name once the header scrolls away.
			titleNameTV.setText(getResources().getString(R.string.singer_title_singer));//歌手
		}

		@Override
		public void onHeaderViewInvisibility() {
			titleNameTV.setText(mDisplayname);
		}
	};
	  
	/**
	 * A true status appends the parsed page to dataList, and message 2 then refreshes the adapter
	 * with the whole accumulated list.
	 */
	private JsonHttpResponseHandler SingerAllSongJsonHttpResponseHandler = new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			
			try {  
                  
                Boolean status_success = response.getBoolean("status");
                if(status_success){
                	//说明返回的数据是对的
                	JSONArray array = response.getJSONArray("data");
                	Gson gson = new Gson ();
                	List<SongEntity> list = new ArrayList<SongEntity>();
                	 // Gson builds a new ArrayList from the JSON text, replacing the empty list
                	 // created on the line above.
                	 list = gson.fromJson(array.toString(), new TypeToken<ArrayList<SongEntity>>() {}.getType());  
                	//更新信息
                	dataList.addAll(list);
                	
                }	
                Message message2 = new Message();
                message2.what = 2;
                mHandler.sendMessage(message2);
               
            } catch (JSONException e) {  
                e.printStackTrace();  
            } catch (Exception e) {
    			e.printStackTrace();
    		}
			
		}
		
		@Override
	    public void onFailure(int statusCode, Header[] headers,
	    		Throwable throwable, JSONObject errorResponse) {
	    	super.onFailure(statusCode, headers, throwable, errorResponse);
	    	// The page was not loaded: step the counter back so it is asked for again.
	    	mPage -= 1;
	    	// Sends message 2 on failure as well, so the loading footer is hidden even when no
	    	// page arrived.
	    	mHandler.sendEmptyMessage(2);
	    }   

		@Override
	    public void onFailure(int statusCode, Header[] headers,
	    		String responseString, Throwable throwable) {
	    	// Routes failures with a plain-text body to the JSON overload, so they also step the
	    	// page back and hide the footer.
	    	onFailure(statusCode, headers, throwable, (JSONObject) null);
	    }
	};
	
	/**
	 * Only used on the find-singer route. It turns the singer name into a singer_id for the
	 * background image.
	 */
	private JsonHttpResponseHandler SingerInfoJsonHttpResponseHandler = new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			
			try {  
                  
                Boolean status_success = response.getBoolean("status");
                if(status_success){
                	//说明返回的数据是对的
                	JSONArray array = response.getJSONArray("data");
                	//歌手id
                	String singerimageNameUri =array.getJSONObject(0).getString("singer_id");
                	// Stored before the load starts, so the blur thread and updateView use this id
                	// as the cache name.
                	imageName = singerimageNameUri;
                	String uri = "http://app.music-api.example/kone/singer/" + singerimageNameUri+".jpg" ;
                	imageLoaderHolder.loadImageForSingerPersionTitleBG(uri, myImageLoadingListener);
                	
                }	
                // Message 2 here also refreshes the list adapter with whatever dataList currently
                // holds.
                Message message2 = new Message();
                message2.what = 2;
                mHandler.sendMessage(message2);
               
            } catch (JSONException e) {  
                e.printStackTrace();  
            } catch (Exception e) {
    			e.printStackTrace();
    		}
			
		}
			
		
		@Override
	    public void onFailure(int statusCode, Header[] headers,
	    		Throwable throwable, JSONObject errorResponse) {
	    	super.onFailure(statusCode, headers, throwable, errorResponse);
	    }   
		
	};
	

	private View.OnClickListener myonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.singer_persional_back_ll:
				finish();
				break;
			case R.id.layout_music_yidian:
			case R.id.tv_music_yidian:
				// Constructing the holder is the whole action, and the instance is not kept.
				Yidian2Holder  yidian2holder = new Yidian2Holder(mContext);
				break;

			default:
				break;
			}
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



	/**
	 * 歌手背景图片loading加载监听
	 */
	private ImageLoadingListener myImageLoadingListener = new ImageLoadingListener(){

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			   try {
				// Rounds the loaded image with a radius of 360. If rounding throws, headBitmap
				// keeps its previous bitmap.
				headBitmap = ImageUtil.toRoundCorner(loadedImage, 360);
			} catch (Exception e) {
				e.printStackTrace();
			}
			   headImageIV.setImageBitmap(headBitmap);
			  
			   // The blur is made from the original loaded bitmap, not the rounded copy.
			   judgeMakeBlurImageOrDisplay(loadedImage);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			  try {
				  // On failure, the current headBitmap, which starts as the default avatar, is
				  // rounded and shown.
				  headBitmap = ImageUtil.toRoundCorner(headBitmap, 360);
			  } catch (Exception e) {
				e.printStackTrace();
			  }
			  headImageIV.setImageBitmap(headBitmap);
			 
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			try {
				  // The placeholder is rounded and shown while loading begins, so the head view is
				  // never empty.
				  headBitmap = ImageUtil.toRoundCorner(headBitmap, 360);
			  } catch (Exception e) {
				e.printStackTrace();
			  }
			   headImageIV.setImageBitmap(headBitmap);
			
		}
		
	};

	/**
	 * 判断图片是否已经模糊化
	 */
	private void judgeMakeBlurImageOrDisplay (final Bitmap bitmap) {
		// Blurring and file I/O run on a new thread off the UI thread. The result is shown only
		// through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cache path is PERSIONAL_AVATAR_PATH + imageName + "_blur", so an existing
				// file skips blurring and is shown directly.
				File blurredImageFile = new File(AppConfig.PERSIONAL_AVATAR_PATH + imageName + tagBlur);
				if(!blurredImageFile.exists()){// 模糊头像不存在
					Logger.d("blurredImage not exist");
					if(bitmap != null){
						// Blurs with radius 7. A null bitmap means nothing is stored and no
						// message is sent.
						Bitmap blurredImageBitmap = ImageUtil.fastblur(mContext, bitmap, 7);
						//图片名+模糊标识
						File blurredImageFile1 = new File(AppConfig.PERSIONAL_AVATAR_PATH + imageName + tagBlur);
						// Creates the cache directory first, so storeImage has a directory to
						// write into.
						FileUtil.MakeDir(AppConfig.PERSIONAL_AVATAR_PATH);
						FileUtil.storeImage(blurredImageBitmap, blurredImageFile1);
						mHandler.sendEmptyMessage(update_view_new_what);
						
					}
				} else {
					Logger.d("blurredImage is exist");
					mHandler.sendEmptyMessage(update_view_new_what);
				}
			}
		}).start();
	}
	private void updateView (String bankId) {
		// Decodes the cached file. A missing or unreadable file gives null, and the background is
		// then left unchanged.
		Bitmap blurredImageBitmap = BitmapFactory.decodeFile(AppConfig.PERSIONAL_AVATAR_PATH + bankId+tagBlur);
		if(blurredImageBitmap != null){
			// Scales to the same width and height without filtering, so the displayed bitmap keeps
			// the decoded size.
			Bitmap newBitmap = Bitmap.createScaledBitmap(blurredImageBitmap, blurredImageBitmap.getWidth(),blurredImageBitmap.getHeight(), false);
			headImageBGIV.setImageBitmap(newBitmap);
			
		}
	}
	
	class MyListOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
    		// Loads only when the scroll has stopped and lastItem equals the number of loaded
    		// songs. For example, with 20 songs, lastItem must be 20.
    		if (lastItem == dataList.size() && scrollState == SCROLL_STATE_IDLE) {
    			//滚动到底部，加载下一页
    			loadMoreView.setVisibility(View.VISIBLE);
    			new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					try {
    						// A 500 ms pause runs before the request on this worker thread, while
    						// the footer already shows loading.
    						Thread.sleep(500);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					
    					// Each call advances mPage, so repeated bottom stops ask for successive
    					// pages.
    					getListData();
    				}
    			}).start();
    		}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, a first visible row of 10 and 12 visible rows give 10 + 12 - 2 = 20,
			// the value compared with dataList.size().
			lastItem = firstVisibleItem + visibleItemCount - 2;
		}
		
		
	}
	
	
	
}
