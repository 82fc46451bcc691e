/*
 * Constructing this holder at once shows a full-width dialog with eight tappable panels, and each
 * tap sends one expression command. The transport is chosen at tap time by
 * AppConfig.IS_GETUI_4G_MODE. When it is true, the command goes out through GetuiHolder as a JSON
 * string tagged "FACE_CONTROL" plus a short code. When it is false, a socket thread sends it on
 * port 20000. Replies come back through two Handlers, which turn them into toasts on the looper of
 * the thread that built this object. The context passed in must be an Activity.
 */
package com.lorrimex.android.kone.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;

public class DiaglogBiaoqingHolder {
	private BaseAlertDialog mBiaoqingAlertDialog;
	private Context mContext;
	private Activity mActivity;
	private LinearLayout layout_guzhang;
	private LinearLayout layout_huanhu;
	private LinearLayout layout_daocai;
	private LinearLayout layout_koushao;
	private LinearLayout layout_dianzan;
	private LinearLayout layout_leiren;
	private LinearLayout layout_shengri;
	private LinearLayout layout_yue;
	private SocketOperateHolder socketOperateHolder;
	private UniversalSocketThread mSocketClient;

	public DiaglogBiaoqingHolder(Context mContext) {
		super();
		this.mContext = mContext;
		// The cast throws ClassCastException if the context is not an Activity; the Activity is
		// needed below to reach the WindowManager.
		mActivity = (Activity) mContext;
		// Created before the dialog so that the click handlers can build socket payloads from it
		// as soon as the panels become tappable.
		socketOperateHolder = new SocketOperateHolder();
		showBiaoqingdiaglog();
	}

	private void showBiaoqingdiaglog() {
		if (mBiaoqingAlertDialog == null)
			mBiaoqingAlertDialog = new BaseAlertDialog(mContext);
		// The dialog is shown before its window attributes and content are set. The findViewById
		// lookups below depend on setContentView running first; otherwise they return null and
		// setOnClickListener throws.
		mBiaoqingAlertDialog.show();
		// 取得本机屏幕的分辨率
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = mBiaoqingAlertDialog.getWindow().getAttributes();
			// Only the width changes, to the full display width in pixels. For example, a display
			// 1080 pixels wide gives a dialog 1080 wide, while the height keeps whatever the
			// window attributes already held.
			params.width = display.getWidth();
		mBiaoqingAlertDialog.getWindow().setAttributes(params);
		mBiaoqingAlertDialog.getWindow().setContentView(R.layout.dialog_biaoqing_holder);

		layout_guzhang = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_guzhang);
		layout_huanhu = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_huanhu);
		layout_daocai = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_daocai);
		layout_koushao = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_koushao);
		layout_dianzan = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_dianzan);
		layout_leiren = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_leiren);
		layout_shengri = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_shengri);
		layout_yue = (LinearLayout) mBiaoqingAlertDialog.findViewById(R.id.layout_yue);

		// Every panel shares the same Myonclick logic, which dispatches on the clicked view's id,
		// so each id here must match a case below.
		layout_guzhang.setOnClickListener(new Myonclick());
		layout_huanhu.setOnClickListener(new Myonclick());
		layout_daocai.setOnClickListener(new Myonclick());
		layout_koushao.setOnClickListener(new Myonclick());
		layout_dianzan.setOnClickListener(new Myonclick());
		layout_leiren.setOnClickListener(new Myonclick());
		layout_shengri.setOnClickListener(new Myonclick());
		layout_yue.setOnClickListener(new Myonclick());
	}

	/**
	 * Serves the push path only and reacts only to GETUI_HANDLE_OK. A push send that never calls
	 * SendOk therefore shows no toast at all.
	 */
	Handler mGeTuiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetuiHandleWhatConfig.GETUI_HANDLE_OK:
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every case follows the same shape: a push send with a code string, or a socket send with the
	 * matching SocketOperateHolder payload. Adding a panel means adding both branches here and a
	 * findViewById plus listener above.
	 */
	private class Myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_guzhang:
				// The flag is read on every tap, so changing it between taps switches the
				// transport for the next command.
				if (AppConfig.IS_GETUI_4G_MODE) {
				
					// SendOk does not show the toast itself. It posts a Message to mGeTuiHandler,
					// so the toast runs on that Handler's looper whatever thread invokes the
					// listener.
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "GZ"), new OnGeituiListener() {
								
								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Guzhang());
				// Without this break, a tap would fall through and also send the next panel's
				// command.
				break;
			case R.id.layout_huanhu:// 欢呼
				if (AppConfig.IS_GETUI_4G_MODE) {
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "HH"), new OnGeituiListener() {

								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Huanhu());
				break;
			case R.id.layout_daocai:// 倒彩
				if (AppConfig.IS_GETUI_4G_MODE) {
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "DC"), new OnGeituiListener() {

								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Daocai());
				break;
			case R.id.layout_koushao:
				if (AppConfig.IS_GETUI_4G_MODE) {
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "KS"), new OnGeituiListener() {

								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Koushao());
				break;
			case R.id.layout_dianzan:// 点赞
				if (AppConfig.IS_GETUI_4G_MODE) {
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "DZ"), new OnGeituiListener() {
								
								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Dianzan());
				break;
			// This panel pairs push code "TLRL" with the socket payload Taileirenliao; the two
			// must be kept in step if either changes.
			case R.id.layout_leiren:
				if (AppConfig.IS_GETUI_4G_MODE) {
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "TLRL"), new OnGeituiListener() {

								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Taileirenliao());
				break;
			case R.id.layout_shengri:// 生日
				if (AppConfig.IS_GETUI_4G_MODE) {
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "SRKL"), new OnGeituiListener() {

								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Shengrikuaile());
				break;
			case R.id.layout_yue:
				if (AppConfig.IS_GETUI_4G_MODE) {
					GetuiHolder.showTransmission(mContext,
							GetuiOperateHolder.ToGeTuiJsonString(mContext, "FACE_CONTROL", "YYY"), new OnGeituiListener() {

								@Override
								public void SendOk() {
									android.os.Message message = new android.os.Message();
									message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
									mGeTuiHandler.sendMessage(message);
								}
							});
				} else
					sendMessages(20000, socketOperateHolder.Yoyoyo());
				break;
			// Clicks from any other view id are ignored.
			default:
				break;
			}

		}
		
	}

	/**
	 * Each call starts a new UniversalSocketThread and overwrites mSocketClient. Earlier threads
	 * keep running on their own, and all of them report to mHandler.
	 */
	private void sendMessages(int port, String datas) {
		mSocketClient = new UniversalSocketThread(mHandler,port, datas, "", true, false);
		mSocketClient.start();
	}

	/**
	 * Handles socket replies. It acts only on what value -20000; every other value is dropped
	 * without a toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply with no object is ignored, so the user sees no feedback for it.
			if (msg.obj == null) {
				return;
			}
			String result = msg.obj.toString();
			switch (msg.what) {
			case -20000:
				// A substring match: any reply text containing "OK", such as "OK" or "STATUS_OK",
				// counts as success, and anything else shows the failure toast.
				if (result.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
				} else
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
				break;

			default:
				break;
			}
		}
	};
	
}
