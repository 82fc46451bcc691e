/*
 * Shows a song list filled in two steps: a list of song IDs is requested either as a push
 * transmission or over a socket thread, then all IDs go in one HTTP query whose JSON result fills
 * the list view. In socket mode the reply reaches mGeituiHandler and passes through showOrderList.
 * In push mode, IDs arrive through the broadcast receiver registered in onCreate. The adapter is
 * given mhandler, which forwards prioritise and add messages carrying a SongEntity by the same two
 * routes; results end as toasts. yichangListEntities and ids are shared by these paths, and
 * ShowLoader and setEmptyText swap the loader views with the empty image.
 */
package com.lorrimex.android.kone.fragment.musc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.YidianListviewAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.KTVOperateCode;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.socket.YidianSocketThread;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *异常歌曲列表
 *
 */
public class YichangListFragment extends Fragment {

	/**
	 * Page name for the analytics agent, started in onResume and ended in onPause so the two calls
	 * stay paired.
	 */
	private final String mPageName = "VodListFragment";

	private ImageView emptyImage;// 空界面
	private GifView gifLoading;// 加载中
	private TextView tvLoading;

	private Context mContext;
	private Handler mXLHandler;//xList
	/**点歌列表的容器*/
	private XListView lv_yidian_yichang_list;
	/**点歌列表适配器*/
	private YidianListviewAdapter mYichangListviewAdapter;
	/**歌曲列表**/
	private ArrayList<SongEntity> yichangListEntities = new ArrayList<SongEntity>();

	private SocketOperateHolder socketOperateHolder;
	/**
	 * Replaced by a new thread on every sendMessages call.
	 */
	private YidianSocketThread mSocketClient;

	private SongEntity mProEntity;
	private SongEntity mAddEntity;

	/**服务器返回已点歌曲IDs
	 */
	private String [] ids = null;


	private View view;


	/**
	 * Receives prioritise and add requests whose obj is the SongEntity, and picks the push route
	 * or the socket route from AppConfig.IS_GETUI_4G_MODE.
	 */
	Handler mhandler = new Handler(){

		public void handleMessage(Message msg) {

			switch (msg.what) {
		
			case HandleWhatConfig.HANDLE_WHAT_YIDIAN_PRIOR:

				mProEntity = (SongEntity) msg.obj;

				//通知单片机执行这首歌曲
				if (AppConfig.IS_GETUI_4G_MODE){
					// SendOk reads the mProEntity field when it runs, wraps it in a
					// GETUI_HANDLE_PRIORTY message and hands it to mGeituiHandler, which only
					// shows the success toast.
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString
							(mContext, "PRIORTY", mProEntity.getSong_id()), new OnGeituiListener(){
						@Override
						public void SendOk() {
							Message mResultMsg = new Message();
							mResultMsg.what = GetuiHandleWhatConfig.GETUI_HANDLE_PRIORTY;
							mResultMsg.obj = mProEntity;
							mGeituiHandler.sendMessage(mResultMsg);
						}
					});
				}else {
					// Socket route; mGeituiHandler has a case for -10303, the negated code used by
					// prioritySongAtOrderList.
					prioritySongAtOrderList(mProEntity);
				}

				
				break;
			case HandleWhatConfig.HANDLE_WHAT_YIDIAN_ADD:
				
				mAddEntity = (SongEntity) msg.obj;

				//通知单片机执行这首歌曲
				if (AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString
							(mContext, "ADD", mAddEntity.getSong_id()), new OnGeituiListener(){
						@Override
						public void SendOk() {
							Message mResultMsg = new Message();
							mResultMsg.what = GetuiHandleWhatConfig.GETUI_HANDLE_ADD;
							mResultMsg.obj = mAddEntity;
							mGeituiHandler.sendMessage(mResultMsg);
						}
					});
				}else {
					AddSongPlayToOrderList(mAddEntity);
				}

				break;
			}
		}
	};


	/**个推消息返回入口
	 */
	Handler mGeituiHandler = new Handler(){

		// Collects every result: push acknowledgements, the socket order-list reply, and the
		// socket replies to prioritise and add.
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch(msg.what){

			case GetuiHandleWhatConfig.GETUI_HANDLE_PRIORTY:
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_priority_song_success));
				break;

			// Negated form of the code passed to sendMessages in getBeenSingingList; obj holds the
			// raw reply text.
			case -KTVOperateCode.NEW_YICHANG_ORDER_LIST:
				showOrderList(msg.obj.toString());
				break;

			case GetuiHandleWhatConfig.GETUI_HANDLE_ADD:
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_order_song_success));
				break;
			case -10303:
				// Any reply containing OK counts as success; a null obj becomes the text "null"
				// and so reports failure.
				if (!String.valueOf(msg.obj).contains("OK")){
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_priority_song_failed));
				}else{
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_priority_song_success));
				}
				break;
			case -200004:
				if (!String.valueOf(msg.obj).contains("OK")){
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_order_song_failed));
				}else{
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_order_song_success));
				}
				break;
			}
		}
	};

	/**
	 * Turns a '#'-separated reply into a quoted ID list. For example, "P#Q#101#102_" loses its
	 * last character, splits into [P, Q, 101, 102], and sends "'101','102'" to GetSongDate.
	 */
	private void showOrderList(String responseString) {
		if (responseString == null || "".equals(responseString) ||
				"#PLAYEDLIST_".equals(responseString) ||
				"KONE_UDP_OBTAIN_DATA_OP_NO_".equals(responseString)){
			setEmptyText(mContext.getString(R.string.already_music_get_failed));
			return;
		}
		// Drops exactly one trailing character before the '#' check and the split.
		responseString = responseString.substring(0,responseString.length() -1);
		if (!responseString.contains("#")) {
			setEmptyText(mContext.getString(R.string.already_music_get_failed));
			return;
		}
		/**得到ids集合
		 */
		ids = responseString.split("#");

		// With exactly two tokens the loop below never runs, and GetSongDate is called with an
		// empty string.
		if (ids.length < 2) { setEmptyText(mContext.getString(R.string.already_music_get_failed)); return; }

		String postString = "";
		// The first two tokens are skipped when building the query, but they stay in ids and are
		// still matched in GetSongHandler.
		for (int i=2;i<ids.length;i++) {

			if (i==2){
				postString = "'" + ids[2] +"'";
			}else{
				postString += "," +"'" + ids[i] +"'";
			}
		}
		GetSongDate(postString);
	}

	public static YichangListFragment newInstance(){

		YichangListFragment fragment = new YichangListFragment();
		return fragment;
	}


	private class GetSongHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			try {
				JSONArray songListArray = response.getJSONArray("data");

				ArrayList<SongEntity> bempList = new ArrayList<SongEntity>();
				Gson gson = new Gson();
				java.lang.reflect.Type array = new TypeToken<ArrayList<SongEntity>>(){}.getType();
				bempList = gson.fromJson(songListArray.toString(), array);
				// Output follows the order of ids, not the server's order. Each id takes only the
				// first matching song, and a repeated id adds a second copy. ids is null only if
				// showOrderList never reached its split.
				if (ids != null) {
					for (String id: ids) {
						for (SongEntity entity : bempList){
							if (id.equals(entity.getSong_id())){
								// Builds a new entity holding only the copied fields, so any other
								// field of the parsed entity is left at its default.
								SongEntity songEntity = new SongEntity();
								songEntity.setId(entity.getId());
								songEntity.setSong_id(entity.getSong_id());
								songEntity.setTitle(entity.getTitle());
								songEntity.setHd(entity.getHd());
								songEntity.setVolume(entity.getVolume());
								songEntity.setLanguage(entity.getLanguage());
								songEntity.setCategory(entity.getCategory());
								songEntity.setNumber(entity.getNumber());
								songEntity.setSinger(entity.getSinger());
								songEntity.setSpell(entity.getSpell());
								songEntity.setClick(entity.getClick());
								songEntity.setType(entity.getType());

								yichangListEntities.add(songEntity);
								break;
							}
						}
					}
				}else{
					yichangListEntities.addAll(bempList);
				}
				mYichangListviewAdapter.updateListView(yichangListEntities);
				// The text argument is ignored; the empty image appears only when no song matched.
				setEmptyText(mContext.getString(R.string.already_music_is_no_one));
			} catch (JSONException e) {
				e.printStackTrace();
				setEmptyText(mContext.getString(R.string.already_music_get_failed));
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, JSONObject errorResponse) {
			// Both failure overloads only toast, leaving the loader views as ShowLoader set them.
			ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
		}
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initBroadcastReceiver, which registers the receiver on it;
		// onDestroy unregisters it there.
		this.mContext = getActivity();
		mXLHandler = new Handler();
		socketOperateHolder = new SocketOperateHolder();
		initBroadcastReceiver();
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_play_list, container, false);
		initview();
		// initview must run first, because getBeenSingingList uses the adapter and the loader
		// views it creates.
		getBeenSingingList();

		return view;
	}

	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.getui_yc_song_list");
		mContext.registerReceiver(MyBroadcastReciver, filter);
	}

	private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reads the "info" string of the JSON extra and quotes each comma-separated ID. For
			// example, "101,102" becomes "101','102" and then "'101','102'".
			if (intent.getAction().equals("broadcast.getui_yc_song_list")) {
				String data = intent.getStringExtra("broadcast_yc_song_list_value");

				try {
					JSONObject object = new JSONObject(data);
					String dataJson = object.getString("info");
					dataJson = dataJson.replaceAll(",", "','");

					dataJson = "'" + dataJson + "'";

					GetSongDate(dataJson);
				}catch (JSONException e){
					e.printStackTrace();
					// A missing extra or bad JSON hides the loader and shows the empty state
					// according to the current list.
					setEmptyText(mContext.getString(R.string.already_music_get_failed));
				}

			}
		}
	};

	/**
	 * Sends the quoted ID list as the song_id query parameter; the parsed reply goes to a new
	 * GetSongHandler.
	 */
	private void GetSongDate(String idSongs){

		RequestParams paramsGetSong = new RequestParams();

		paramsGetSong.put("song_id", idSongs);

		HttpGetPostUtil.get("http://api.songserver.example/TP/Frontend/Kone/Point", paramsGetSong, new GetSongHandler());

	}

	private void initview() {


		gifLoading = (GifView) view.findViewById(R.id.container_empty_load_gv);
		gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		gifLoading.setGifImage(R.drawable.list_foot_downloading);
		gifLoading.setVisibility(View.VISIBLE);
		
		emptyImage = (ImageView) view.findViewById(R.id.container_empty_iv);
		emptyImage.setVisibility(View.GONE);

		tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);
		tvLoading.setVisibility(View.VISIBLE);
		
		// 点歌列表的容器
		lv_yidian_yichang_list = (XListView) view.findViewById(R.id.lv_yidian_yichang_list);

		// The adapter is built on the current list object and given mhandler for the prioritise
		// and add messages.
		mYichangListviewAdapter = new YidianListviewAdapter(mContext, yichangListEntities, mhandler, true);
		lv_yidian_yichang_list.setAdapter(mYichangListviewAdapter);
		lv_yidian_yichang_list.setPullLoadEnable(false);
		lv_yidian_yichang_list.setPullRefreshEnable(false);
		
	}

	public void RefreshData(){
		// getBeenSingingList replaces the list again right away, so the adapter ends on a fresh
		// empty list either way.
		yichangListEntities = new ArrayList<SongEntity>();
		getBeenSingingList();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.e("YichangListFragment", "onActivityCreated");
	}

	/**
	 * 结束加载,列表为空时显示空界面
	 * 
	 * @param string
	 *            提示内容(未使用)
	 */
	public void setEmptyText(CharSequence string) {
		// Ends the loading state whatever the outcome.
		tvLoading.setVisibility(View.GONE);
		gifLoading.setVisibility(View.GONE);
		if (yichangListEntities.size() > 0) {
			emptyImage.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 继续显示检索标志
	 */
	private void ShowLoader() {
		tvLoading.setVisibility(View.VISIBLE);
		gifLoading.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.GONE);
	}

	public void getBeenSingingList() {

		/**
		 * 获取后台已点歌曲列表,清除当前已点列表
		 */
			yichangListEntities = new ArrayList<SongEntity>();
			// Binds the adapter to the new empty list before any result arrives, so entries added
			// by GetSongHandler land in the list the adapter holds.
			mYichangListviewAdapter.updateListView(yichangListEntities);
			mYichangListviewAdapter.notifyDataSetChanged();
			ShowLoader();

			if (AppConfig.IS_GETUI_4G_MODE) {

				// No listener is passed, so nothing here reacts to this send; in this mode only
				// the broadcast receiver leads on to GetSongDate.
				GetuiHolder.showTransmission(mContext, GetuiOperateHolder.
						ToGeTuiJsonString(mContext,"YC_SONG_LIST", "") , null);

			}else{
				sendMessages(KTVOperateCode.NEW_YICHANG_ORDER_LIST,
						socketOperateHolder.getBeenSinging());
			}
		}

	/**
	 * @param MessageWhat 消息码
	 * @param socketMess 发送消息
     */
	public void sendMessages(int MessageWhat,String socketMess){
		// Each call starts a separate thread that reports to mGeituiHandler with the given code.
		// The order list, prioritise and add calls all go through here.
		mSocketClient = new YidianSocketThread(mGeituiHandler,
				MessageWhat, socketMess,true,false);
		mSocketClient.start();
	}

	private void prioritySongAtOrderList(SongEntity songEntity){
		// The matching reply case in mGeituiHandler is -10303.
		sendMessages(10303,
				socketOperateHolder.PriortySongToOrderList(songEntity));
	}

	private void AddSongPlayToOrderList(SongEntity songEntity){
		// The matching reply case in mGeituiHandler is -200004.
		sendMessages(200004,
				socketOperateHolder.AddSongToOrderList(songEntity));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the receiver registered in onCreate on the same context.
		mContext.unregisterReceiver(MyBroadcastReciver);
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
