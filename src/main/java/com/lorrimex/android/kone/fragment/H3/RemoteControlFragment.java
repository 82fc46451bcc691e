/*
 * Shows a remote-control pad for the H3 box and turns each button press into a key command for it.
 * When AppConfig.IS_GETUI_4G_MODE is false, onCreate opens a WebSocket to port 8090 on
 * H3Config.H3_BOX_IP, and each key goes over it as two strings, the key name with #0 and then with
 * #1, but only while isConnected is true. In the other mode the key goes to
 * GetuiHolder.showTransmission as a string built by GetuiOperateHolder.ToGeTuiJsonString, and no
 * socket is ever opened. Three listener classes pick the key by view id, and mHandler receives
 * socket and delivery messages, either clearing isConnected or showing a toast.
 */
package com.lorrimex.android.kone.fragment.H3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.H3.MyWebSocketClient;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.util.ToastUtil;

import java.net.URI;

public class RemoteControlFragment extends Fragment {
	/**
	 * Set from getActivity() in onCreate, before any view or listener exists. The dialog, every
	 * GetuiOperateHolder call and the toast in mHandler read it.
	 */
	private Context mContext;
	private static final String URI_PREFIX = "ws://";
	/**
	 * Static, so every instance of the fragment shares it, and each connectWebSocket call
	 * overwrites it. In new URI(...) below, the name is read as the java.net.URI type, not as this
	 * field.
	 */
	private static URI URI;
	/**
	 * Stays null in IS_GETUI_4G_MODE, or when building the URI throws, so each send path and
	 * onDestroy test it for null first.
	 */
	private MyWebSocketClient webSocketClient;
	/**
	 * Starts false, so keys pressed before the handshake finishes are dropped without notice. It
	 * is written on the connect thread and read by the listeners and mHandler; volatile makes that
	 * write visible to them.
	 */
	private volatile boolean isConnected;
	private ImageView imgbtn_h3_mute,imgbtn_volume_reduce,imgbtn_volume_plus,imgbtn_direction_determine,imgbtn_direction_up,imgbtn_direction_down,imgbtn_direction_left,imgbtn_direction_right;
	private RelativeLayout layout_h3_shout_down,layout_h3_control_return,layout_h3_control_menu,layout_h3_control_server,layout_h3_control_mainpage;
	private View mView;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The mode is read once per fragment. If the flag changes later, this fragment keeps the
		// path it chose here, and with the flag set no socket exists for its lifetime.
		if(!AppConfig.IS_GETUI_4G_MODE){
			connectWebSocket();
		}
	}

	private void connectWebSocket(){
		try {
			URI = new URI(URI_PREFIX + H3Config.H3_BOX_IP + ":"+ 8090);
			webSocketClient = new MyWebSocketClient(mContext,mHandler,URI);
			// connectBlocking waits for the handshake on the calling thread, so it runs on a thread
			// of its own and onCreate does not wait for the box. isConnected is assigned here and
			// cleared in mHandler when the box closes the socket; nothing reconnects.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// connectBlocking returns false when the handshake fails, which leaves
						// isConnected false. An interrupt also leaves it false, because the
						// assignment never happens.
						isConnected = webSocketClient.connectBlocking();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			// Reached if the address does not form a valid URI or the client constructor throws.
			// In that case webSocketClient stays null, no connect thread starts, and every socket
			// key is dropped.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The socket is opened once in onCreate and lives as long as the fragment, so it is
		// closed here.
		if (webSocketClient != null) {
			webSocketClient.close();
		}
		super.onDestroy();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_remote_control, container, false);
		// InitView looks every control up through mView, so it must run after the inflate above.
		InitView();
		return mView;
	}

	private void InitView(){
		imgbtn_h3_mute = (ImageView) mView.findViewById(R.id.imgbtn_h3_mute);
		imgbtn_volume_reduce = (ImageView) mView.findViewById(R.id.imgbtn_volume_reduce);
		imgbtn_volume_plus = (ImageView) mView.findViewById(R.id.imgbtn_volume_plus);
		imgbtn_direction_determine = (ImageView) mView.findViewById(R.id.imgbtn_direction_determine);
		imgbtn_direction_up = (ImageView) mView.findViewById(R.id.imgbtn_direction_up);
		imgbtn_direction_down = (ImageView) mView.findViewById(R.id.imgbtn_direction_down);
		imgbtn_direction_left = (ImageView) mView.findViewById(R.id.imgbtn_direction_left);
		imgbtn_direction_right = (ImageView) mView.findViewById(R.id.imgbtn_direction_right);
		// Mute and OK react to a completed click. Volume and direction keys use MyControlTouch
		// instead, which sends at ACTION_DOWN, before the finger is lifted.
		imgbtn_h3_mute.setOnClickListener(new MyControlOnClick());
		imgbtn_direction_determine.setOnClickListener(new MyControlOnClick());
		// Each touch key gets its own MyControlTouch instance, and MyControlTouch returns false
		// for every event. Making the view long-clickable keeps it responding to the events that
		// follow ACTION_DOWN.
		imgbtn_volume_reduce.setOnTouchListener(new MyControlTouch());
		imgbtn_volume_reduce.setLongClickable(true);
		imgbtn_volume_plus.setOnTouchListener(new MyControlTouch());
		 imgbtn_volume_plus.setLongClickable(true);
		imgbtn_direction_up.setOnTouchListener(new MyControlTouch());
		imgbtn_direction_up.setLongClickable(true);
		imgbtn_direction_down.setOnTouchListener(new MyControlTouch());
		imgbtn_direction_down.setLongClickable(true);
		imgbtn_direction_left.setOnTouchListener(new MyControlTouch());
		imgbtn_direction_left.setLongClickable(true);
		imgbtn_direction_right.setOnTouchListener(new MyControlTouch());
		imgbtn_direction_right.setLongClickable(true);

		layout_h3_shout_down = (RelativeLayout) mView.findViewById(R.id.layout_h3_shout_down);
		layout_h3_control_return = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_return);
		layout_h3_control_menu = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_menu);
		layout_h3_control_server = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_server);
		layout_h3_control_mainpage = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_mainpage);
		// One Myoperation instance per layout. All of them switch on the view id, so a layout id
		// missing from that switch would do nothing when tapped.
		layout_h3_shout_down.setOnClickListener(new Myoperation());
		layout_h3_control_return.setOnClickListener(new Myoperation());
		layout_h3_control_menu.setOnClickListener(new Myoperation());
		layout_h3_control_server.setOnClickListener(new Myoperation());
		layout_h3_control_mainpage.setOnClickListener(new Myoperation());
	}

	/**
	 * 关闭盒子电源
	 */
	private void CloseH3Dialog() {
		// The box is turned off only if the user confirms with the positive button. The negative
		// button just dismisses the dialog, so nothing is sent.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(R.string.setting_poweroff);
		builder.setMessage(R.string.setting_poweroff_remind);
		builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Follows the same mode split as the other keys. In 4G mode REMOTE/OFF is passed
				// on; otherwise KEY_POWER_OFF goes out as a #0/#1 pair.
				if(AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext,GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "OFF"), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message message = new Message();
							message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
							mHandler.sendMessage(message);
						}
					});
				}else{
					if (webSocketClient != null) {
						if (isConnected) {
							// The #0 string always goes before the #1 string. If the socket is not
							// connected, neither is sent and the user is not told.
							webSocketClient.send("KEY_POWER_OFF#0");
							webSocketClient.send("KEY_POWER_OFF#1");
						}
					}
				}
			}
		});
		builder.setNegativeButton(R.string.delete_work_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	/**
	 * 遥控器功能键的点击监听
	 */
	private class Myoperation implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Mapping by id: return sends BACK, menu sends MENU, server sends SERVICE and mainpage
			// sends HOME. Over the socket these become KEY_BACK, KEY_MENU, KEY_SERVICE and
			// KEY_HOME.
			switch (v.getId()) {
				case R.id.layout_h3_shout_down://关机
					// Shutdown is the only key that does not send at once; CloseH3Dialog asks for
					// confirmation first.
					CloseH3Dialog();
					break;
				case R.id.layout_h3_control_return://返回按钮
					if(AppConfig.IS_GETUI_4G_MODE){
						// SendOk posts GETUI_HANDLE_OK to mHandler rather than showing a toast
						// itself. That keeps the toast on the handler's thread, whichever thread
						// the callback runs on.
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "BACK"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else{
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_BACK#0");
								webSocketClient.send("KEY_BACK#1");
							}
						}
					}
					break;
				case R.id.layout_h3_control_menu://菜单
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "MENU"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else{
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_MENU#0");
								webSocketClient.send("KEY_MENU#1");
							}
						}
					}
					break;
			case R.id.layout_h3_control_server://服务
				if(AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "SERVICE"), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message message = new Message();
							message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
							mHandler.sendMessage(message);
						}
					});
				}else{
					if (webSocketClient != null) {
						if (isConnected) {
							webSocketClient.send("KEY_SERVICE#0");
							webSocketClient.send("KEY_SERVICE#1");
						}
					}
				}
				break;
				case R.id.layout_h3_control_mainpage://主页
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "HOME"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else{
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_HOME#0");
								webSocketClient.send("KEY_HOME#1");
							}
						}
					}
					break;

			}
		}
	}
	/**
	 * 遥控器静音键以及OK键的点击监听
	 */
	private class MyControlOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the mute and OK images get this listener. Any other id falls through the switch
			// without sending.
			switch (v.getId()) {
				case R.id.imgbtn_h3_mute://静音图标
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "MUTE"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_MUTE#0");
								webSocketClient.send("KEY_MUTE#1");
							}
						}
					}
					break;
				case R.id.imgbtn_direction_determine://OK图标
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "OK"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_OK#0");
								webSocketClient.send("KEY_OK#1");
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * 遥控器音量键以及方向键的触摸监听，按下时发送一次按键
	 */
	private class MyControlTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Logs the numeric action code of every touch event, including the ones filtered out
			// by the check below.
			Log.e("RRRRRRRRRRRRRRR",event.getAction()+"");
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				return false;
			}
			switch (view.getId()){
				case R.id.imgbtn_volume_plus://增加音量
					if(AppConfig.IS_GETUI_4G_MODE){
						// The volume keys pass VOL+ or VOL- as the first argument with an empty
						// second argument. The direction keys pass REMOTE plus a key name instead.
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"VOL+", ""), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_VOL_UP#0");
								webSocketClient.send("KEY_VOL_UP#1");
							}
						}
					}
					break;
				case R.id.imgbtn_volume_reduce://减少音量
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"VOL-", ""), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_VOL_DOWN#0");
								webSocketClient.send("KEY_VOL_DOWN#1");
							}
						}
					}
					break;
				case R.id.imgbtn_direction_up://上
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "UP"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								// On the socket path, the direction keys send KEY_UP, KEY_DOWN,
								// KEY_LEFT and KEY_RIGHT, each as its own #0/#1 pair.
								webSocketClient.send("KEY_UP#0");
								webSocketClient.send("KEY_UP#1");
							}
						}
					}
						break;
				case R.id.imgbtn_direction_down://下
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "DOWN"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_DOWN#0");
								webSocketClient.send("KEY_DOWN#1");
							}
						}
					}
					break;
				case R.id.imgbtn_direction_left://左
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "LEFT"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_LEFT#0");
								webSocketClient.send("KEY_LEFT#1");
							}
						}
					}
					break;
				case R.id.imgbtn_direction_right://右
					if(AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,"REMOTE", "RIGHT"), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message message = new Message();
								message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mHandler.sendMessage(message);
							}
						});
					}else {
						if (webSocketClient != null) {
							if (isConnected) {
								webSocketClient.send("KEY_RIGHT#0");
								webSocketClient.send("KEY_RIGHT#1");
							}
						}
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the long-click flag set in InitView
			// still applies. Only ACTION_DOWN reaches the switch, so a tap sends the key once:
			// over the socket one #0/#1 pair, as the click keys send.
			return false;
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so it belongs to the Looper of the thread
	 * that constructs the fragment, and handleMessage runs there. It is handed to
	 * MyWebSocketClient, and every SendOk callback posts to it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Socket info messages are accepted here but change nothing.
				case HandleWhatConfig.HANDLE_WEB_SOCKET_INFO:
					break;
				// The box closed the socket: sending on it would throw, so later keys are dropped.
				case HandleWhatConfig.SERVER_CLOSE_CONNECT:
					isConnected = false;
					break;
				case GetuiHandleWhatConfig.GETUI_HANDLE_OK:
					// Shown each time a transmission reports SendOk, so several quick key presses
					// produce several toasts.
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.get_server_success));
					break;
			}
		}
	};
}
