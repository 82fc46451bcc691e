/*
 * Lists the signed-in user's favourite songs and can push all of them to the bound room's ordered
 * list. Loading takes two steps: ServerUtil fetches the collection with the session key and
 * reports through mHandler. The handler then joins each entry's "data" value into a quoted id
 * string, and GetSongDate requests full song details for those ids from the song service. The
 * results fill mSongList, and listMap maps each song value to its collection id for the adapter. A
 * broadcast carrying the local favourite count switches the empty view from loading to "nothing
 * collected". The sync button sends every song either through the Getui transmission path (4G
 * mode) or through per-song socket threads whose replies reach sodHandler.
 */
package com.lorrimex.android.kone.activity.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.adapter.music.LoveListAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.KTVOperateCode;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我喜欢的音乐
 */
public class MyLoveActivity extends BaseActivity implements View.OnClickListener {
	
	private final String mPageName = "MyLoveActivity";
	private Context mContext;
	private LinearLayout llTitleBack;
	private ListView loveListView;
	private GifView itemFootGifView;
	private View loadView;
	private ImageView myloveEmptyImageView;
	private TextView myloveEmptyView,mylove_synchor_tv;
	/**
	 * Backing list handed to LoveListAdapter; GetSongHandler only appends to it.
	 */
	private List<SongEntity> mSongList = new ArrayList<SongEntity>();
	private LoveListAdapter mMyLoveListviewAdapter;
	private int localCount, totalCount;
	private SharedPreferences spf;
	private UserEntity userEntity;
	private TextView title_name;
	private UniversalSocketThread mSocketClient;
	private SocketOperateHolder socketOperateHolder;
	private static final int requestCodeBindRoom = 1;

	
	/**
	 * Maps each collection entry's "data" value to its "id", filled while parsing the collection
	 * and passed to the adapter after the song details arrive.
	 */
	Map<String, String> listMap = new HashMap<String, String>();
	/**
	 * Created while the activity is constructed, so it runs on the main thread; it receives both
	 * the ServerUtil result and the Getui completion message.
	 */
	private Handler mHandler = new Handler(new HandlerCallback());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylove);
		
		mContext = this;
		
		socketOperateHolder=new SocketOperateHolder();
		initview();
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@SuppressLint("InflateParams") 
	private void initview(){
		spf = getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		
		title_name=(TextView)findViewById(R.id.title_name);
        title_name.setText(getString(R.string.user_info_like));
		
		userEntity=AboutPreferences.getUser(MyLoveActivity.this);
		
		mylove_synchor_tv=(TextView)findViewById(R.id.mylove_synchor_tv);
		mylove_synchor_tv.setOnClickListener(this);
		
		llTitleBack=(LinearLayout)findViewById(R.id.activity_updata_area_title_back_ll);
		llTitleBack.setOnClickListener(this);

		loveListView = (ListView) findViewById(R.id.recordlist_lv);	
		// The empty view is attached to the list's own parent so it can sit over the list area; it
		// holds the loading GIF, the message text and the empty image.
		loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout,null);		
		((ViewGroup) loveListView.getParent()).addView(loadView);
		// CENTER_IN_PARENT only takes effect when the list's parent is a RelativeLayout.
		RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		emptyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadView.setLayoutParams(emptyLayoutParams);
		itemFootGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		myloveEmptyImageView=(ImageView)loadView.findViewById(R.id.container_empty_iv);
		myloveEmptyImageView.setVisibility(View.GONE);
		myloveEmptyView=(TextView)loadView.findViewById(R.id.container_empty_tv);
		// While mSongList is empty, the ListView shows loadView in place of rows, so the GIF acts
		// as the loading indicator until songs arrive.
		loveListView.setEmptyView(loadView);
		mMyLoveListviewAdapter = new LoveListAdapter(this, mSongList);
		loveListView.setAdapter(mMyLoveListviewAdapter);
		loveListView.setOnScrollListener(new MyListOnScrollListener());
		
		// The receiver is registered here and unregistered in onDestroy, so the pair spans the
		// activity's whole lifetime.
		initRegisterBroadcast();
		getDataFromServer();
	}
	
	private void getDataFromServer(){
		// Without a stored user there is no session key, so nothing is fetched and the loading
		// view remains.
		if(userEntity==null){
			return;
		}
		
		new ServerUtil(this,mHandler).getCollectList(userEntity.getSessionKey());
	}
	
	private class MyListOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		}
	
	}
	
	private void initRegisterBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ycsoft.kone.db_operate_favorite_song_count_update");
		registerReceiver(UpdateBroadcastReceiver, filter);
	}

	private BroadcastReceiver UpdateBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if("com.ycsoft.kone.db_operate_favorite_song_count_update".equals(action))
			{
				// Both counts default to 0 when the extra or the preference is absent.
				localCount = intent.getIntExtra("favoriteCount", 0);
				totalCount = spf.getInt("pre_main_favorite_count", 0);
				
				// A zero local count means nothing is collected, so the loading GIF is replaced by
				// the "not collected" message.
				if(localCount == 0) 
				{
					//不显示加载动画
					myloveEmptyView.setText(getString(R.string.mylove_user_not_collect_music));
					itemFootGifView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	private class HandlerCallback implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case HandleWhatConfig.HANDLE_WHAT_GET_LOVE_DATA:
					
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						String songString = "";
						
						// Example: entries with data "12" and "34" produce songString "'12','34'".
						// An empty array leaves songString as "" and still calls GetSongDate.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tempObj=jsonArray.getJSONObject(i);
							
							if (i == 0) {
								songString = "'" + jsonArray.getJSONObject(0).getString("data") + "'";
							}
							else {
								songString = songString + ",'" + tempObj.getString("data") + "'";
							}
							
							// A repeated "data" value keeps only the last id seen.
							listMap.put(tempObj.getString("data"),tempObj.getString("id"));
						}
						// Reached only when every entry parsed; a missing key jumps to the catch
						// and no detail request is sent.
						GetSongDate(songString);
					} catch (JSONException e) {
			
						e.printStackTrace();
					}
					
					break;

					
				case GetuiHandleWhatConfig.GETUI_HANDLE_ADD:
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_sync_ordered_success));
					break;
			}
			
			return true;
		}
	}
	
	private void GetSongDate(String songIds) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("song_id", songIds);
        HttpGetPostUtil.get("http://app.songbox.example/TP/Frontend/Kone/Point", requestParams, new GetSongHandler());
    }

    private class GetSongHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Gson gson = new Gson();
                ArrayList<SongEntity> onLineList = new ArrayList<SongEntity>();
                onLineList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SongEntity>>() {
                }.getType());
                // Appends rather than replaces, so a second load adds the songs again.
                mSongList.addAll(onLineList);
                // The adapter updates and empty-state check are skipped when the adapter does not
                // exist yet.
                if (mMyLoveListviewAdapter != null) {
                	mMyLoveListviewAdapter.updateListView(mSongList);
                	mMyLoveListviewAdapter.updatMap(listMap);
                    // An empty result hides both the text and the GIF and shows the empty image
                    // instead.
                    judgeRemindInfo(mSongList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    		ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
        }
        
        @Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
    		ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
    	}
    }
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// Taps that count as fast double clicks are ignored before any action runs.
		if(ToolUtil.isFastDoubleClick()){
			return;
		}
		
		switch (id) {
			case R.id.activity_updata_area_title_back_ll:
				finish();				
				break;
				
			case R.id.mylove_synchor_tv:
				synToAlreadyPointSong();
			default:
				break;
		}
	}

	private void synToAlreadyPointSong() 
	{
		// An unbound device gets the bind dialog instead of a sync.
		if(!AppConfig.IS_BIND)
		{
			BindIntoHodler mBindHolder=new BindIntoHodler(mContext);
			mBindHolder.showDialog();
			return;
		}
		// Nothing is sent when there are no songs, which also keeps the size()-1 indexing below
		// from going negative.
		if(mSongList.size()<=0){
			return;
		}
		// Disabled and re-enabled within this call, since both send paths only start asynchronous
		// work and return.
		mylove_synchor_tv.setEnabled(false);
		if(AppConfig.IS_GETUI_4G_MODE){
			GeiTui4G();
		}else{
			SocketWifi();
		}
		mylove_synchor_tv.setEnabled(true);
	}
	private void GeiTui4G(){
		// Every song except the last is sent without a listener, so only the final send posts
		// GETUI_HANDLE_ADD and shows one success toast.
		for (int i = 0; i < mSongList.size()-1; i++) {	
			GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD",mSongList.get(i).getSong_id()),null);
		}
		
		GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD",mSongList.get(mSongList.size()-1).getSong_id()),new OnGeituiListener(){
			@Override
			public void SendOk() {
				Message mMessage=new Message();
				mMessage.what=GetuiHandleWhatConfig.GETUI_HANDLE_ADD;
				mHandler.sendMessage(mMessage);
			}
		});
	}

	private void SocketWifi(){
		// Each song gets its own socket thread. Every song but the last is tagged 999999; only the
		// final one carries ORDER_FAVORIT_ALL_ORDER, the code whose negated value sodHandler turns
		// into a toast.
		for (int i = 0; i < mSongList.size()-1; i++) {	
			sendMessages(999999,socketOperateHolder.AddSongToOrderList(mSongList.get(i)), "all");
		}
		sendMessages(KTVOperateCode.ORDER_FAVORIT_ALL_ORDER,socketOperateHolder.AddSongToOrderList(mSongList.get(mSongList.size()-1)), "all");
	}
	//socket 数据接收的回调
	Handler sodHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// msg.obj is cast to String before the switch, and the reply counts as success only if
			// it contains "OK".
			int worke_id=msg.what;
			String tempString= (String) msg.obj;
			
			switch (worke_id) {
			case -KTVOperateCode.ORDER_FAVORIT_ALL_ORDER:
				if(!tempString.contains("OK")){
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_sync_ordered_failed));
				}else{
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_sync_ordered_success));
				}		
				break;
			default:
				break;
			}
		}
		
	};

	private void sendMessages(int work_id, String messageString, String msgtype) {

		// A new thread replaces the reference on each call; earlier threads keep running on their
		// own.
		mSocketClient=new UniversalSocketThread(sodHandler, work_id, messageString, msgtype, true,false);
		mSocketClient.start();
	}
	
	private void judgeRemindInfo(List<SongEntity> mSlideSongList) {
		// Only the empty case changes the view; a non-empty list is shown by the adapter and the
		// ListView hides the empty view.
		if(mSlideSongList.size()<=0){
			myloveEmptyView.setVisibility(View.GONE);
			itemFootGifView.setVisibility(View.GONE);
			myloveEmptyImageView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		
		unregisterReceiver(UpdateBroadcastReceiver);
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		
    	super.onResume();
    	// The page start/end and resume/pause calls come in pairs, so each visit is tracked under
    	// mPageName.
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
