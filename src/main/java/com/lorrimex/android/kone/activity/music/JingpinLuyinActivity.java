/*
 * Shows a list of recordings and lets the user switch to two other recording screens.
 * AppConfig.IS_GETUI_4G_MODE decides how the list is requested: either as a push transmission
 * answered by the broadcast.getui_rec_list broadcast, or through a YidianSocketThread that answers
 * to mHandler. Both paths parse name, singer and songId into SongEntity objects, append them to
 * mSongList and refresh the adapter, which also receives mHandler. A HANDLE_WHAT_SEND_LUYIN
 * message shows an upload dialog that closes after 8 seconds or on broadcast.getui_end_luyin. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.slideview.MiniKLuyinActivity;
import com.lorrimex.android.kone.activity.user.LocalLuyinActivity;
import com.lorrimex.android.kone.adapter.music.LuyinAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.KTVOperateCode;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.socket.YidianSocketThread;
import com.lorrimex.android.kone.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品录音
 */

public class JingpinLuyinActivity extends Activity {

	private LinearLayout layout_luying_break; // 返回按钮
	private ListView lv_luyin_listview; // 录制歌曲列表
	private LuyinAdapter mLuyinAdapter;
	/**
	 * Filled by both the socket reply and the broadcast; entries are appended and never cleared,
	 * so each further reply adds to the list.
	 */
	private List<SongEntity> mSongList = new ArrayList<SongEntity>();

	/**
	 * Cursor width and the x offsets that centre it under the left or right half of the title bar,
	 * all set in initCursor.
	 */
	private int mWidth;
	private int first;
	private int Second;
	private ImageView img_luyin_title_cursor;

	private TextView tv_switch_ktv_luyin;
	private TextView tv_switch_my_luyin;

	private SocketOperateHolder socketOperateHolder;
	/**
	 * Replaced on each sendMessages call; each new thread gets mHandler for its reply.
	 */
	private YidianSocketThread mSocketClient;

	private Context mContext;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_jingpin_luyin);

		mContext=this;

		socketOperateHolder = new SocketOperateHolder();

		InitView();
		initCursor();
		getLuyinList();
		// The receiver stays registered until onDestroy.
		initBroadcastReceiver();
		new ToControlHolder(mContext, this);

		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	/*
	* 保存数据
	*/
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {
		layout_luying_break = (LinearLayout) findViewById(R.id.layout_luying_break);
		layout_luying_break.setOnClickListener(new Myonclick());

		//录制歌曲
		lv_luyin_listview = (ListView) findViewById(R.id.lv_luyin_listview);
		mLuyinAdapter = new LuyinAdapter(mContext, mHandler, mSongList);
		lv_luyin_listview.setAdapter(mLuyinAdapter);

		//滚动条
		img_luyin_title_cursor = (ImageView) findViewById(R.id.img_luyin_title_cursor);

		tv_switch_ktv_luyin = (TextView) findViewById(R.id.tv_switch_ktv_luyin);
		tv_switch_my_luyin = (TextView) findViewById(R.id.tv_switch_my_luyin);

		tv_switch_ktv_luyin.setOnClickListener(new Myonclick());
		tv_switch_my_luyin.setOnClickListener(new Myonclick());
	}

	/**
	 * 初始化滚动条
	 */
	private void initCursor(){
		// E.g. widthPixels 1080 gives mWidth 270, first 135 and Second 675, so the cursor is a
		// quarter of the screen wide and centred a quarter or three quarters across.
		mWidth = AppConfig.widthPixels/4;
		first = (int) ((AppConfig.widthPixels*0.25) - mWidth/2);
		Second = (int) ((AppConfig.widthPixels*0.75)- mWidth/2);

		RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(mWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mRelativeParams.setMargins(0, 0, 0, 2); // 左、上、右、下。
		img_luyin_title_cursor.setLayoutParams(mRelativeParams);

		// A zero-length animation with fillAfter moves the cursor to offset first at once and
		// keeps it there.
		TranslateAnimation animation = new TranslateAnimation(0, first, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		img_luyin_title_cursor.startAnimation(animation);
	}

	/**
	 * 获取錄音列表
	 */
	private void getLuyinList(){
		// In 4G mode the request goes out as a REC_LIST transmission and the answer comes back
		// through MyBroadcastReciver; otherwise a socket thread sends the request text from
		// socketOperateHolder.
		if(AppConfig.IS_GETUI_4G_MODE){
			GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(
				mContext, "REC_LIST", ""), null);
		}else{
			String msg = socketOperateHolder.getLuyinSong();
			sendMessages(KTVOperateCode.GET_LUYIN_DATE, msg);
		}
	}

	public void sendMessages(int type, String msg) {
		// Each call starts a new socket thread that reports back through mHandler.
		mSocketClient = new YidianSocketThread(mHandler, type, msg, true, false);
		mSocketClient.start();
	}

	/**
	 * Created without a looper while the activity is constructed, so its messages run on the main
	 * thread, where the views may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 录音列表的回复
				case -KTVOperateCode.GET_LUYIN_DATE:
					String str = "";
					if (((String)msg.obj).contains("REC_LIST#")) {
						// Takes the JSON between the first '#' and the last '_'; e.g.
						// REC_LIST#[{...}]_0 yields [{...}].
						int end = ((String)msg.obj).lastIndexOf("_");
						str = ((String)msg.obj).substring(((String)msg.obj).indexOf("#") + 1, end);
						try {
							JSONArray array = new JSONArray(str);
							// Each entry needs name, singer and songId; a missing field throws,
							// the entries before it stay in the list, and the adapter is not
							// refreshed.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								SongEntity bean = new SongEntity();
								bean.setTitle(jsonObject.getString("name"));
								bean.setSinger(jsonObject.getString("singer"));
								bean.setSong_id(jsonObject.getString("songId"));
								mSongList.add(bean);
							}
							mLuyinAdapter.updateListView(mSongList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case HandleWhatConfig.HANDLE_WHAT_SEND_LUYIN:
					// The dialog is built once and reused; each message shows it again and
					// schedules mRunnlength to close it 8 seconds later.
					if (mDialog == null) {
						mDialog = DialogUtil
								.obtianWaitingProgressDialog(
										mContext,
										mContext.getString(R.string.dialog_show_upload_now));
					}
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();
					mHandler.postDelayed(mRunnlength, 8000);
					break;
			}
		}
	};
	/**
	 * Posted only after mDialog has been created, so it is non-null here; closes the dialog if the
	 * end broadcast has not already done so.
	 */
	Runnable mRunnlength = new Runnable() {
		@Override
		public void run() {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	};

	private Dialog mDialog;

	/**
	 * 初始化广播
	 */
	private void initBroadcastReceiver(){
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast.getui_rec_list");
		intentFilter.addAction("broadcast.getui_end_luyin");
		mContext.registerReceiver(MyBroadcastReciver, intentFilter);//注册监听
	}

	private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			/**获取被推的消息队列*/
			if (intent.getAction().equals("broadcast.getui_rec_list")) {
				// The broadcast carries a JSON object whose info array holds the same name, singer
				// and songId fields as the socket reply.
				String getuiLuyinStr = intent.getStringExtra("broadcast_rec_list_value");
				try {
					JSONObject jsonObject = new JSONObject(getuiLuyinStr);
					JSONArray array = jsonObject.getJSONArray("info");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						SongEntity bean = new SongEntity();
						bean.setTitle(object.getString("name"));
						bean.setSinger(object.getString("singer"));
						bean.setSong_id(object.getString("songId"));
						mSongList.add(bean);
					}
					mLuyinAdapter.updateListView(mSongList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(intent.getAction().equals("broadcast.getui_end_luyin")){
				// mDialog exists only once an earlier 2005 message has created it.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initBroadcastReceiver.
		unregisterReceiver(MyBroadcastReciver);
	}

	private class Myonclick implements View.OnClickListener{
		public void onClick(View v) {
			// The back bar closes this screen; each tab opens its own activity and leaves this one
			// on the back stack.
			switch (v.getId()) {
			//返回
				case R.id.layout_luying_break:
					JingpinLuyinActivity.this.finish();
					break;
				case R.id.tv_switch_ktv_luyin:
					startActivity(new Intent(mContext, LocalLuyinActivity.class));
					break;
				case R.id.tv_switch_my_luyin:
					Intent intent = new Intent(mContext, MiniKLuyinActivity.class);
					startActivity(intent);
					break;
			}
		}
	}
}
