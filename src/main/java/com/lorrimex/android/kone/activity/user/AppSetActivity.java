/*
 * Settings screen whose rows open sub-screens, clear the cache, toggle 4G playback and bind a
 * second account. onCreate reads the stored bind_type to choose which binding to offer (mType 1 or
 * 2). If a user is stored, it asks the server whether that binding exists. The reply sets the
 * status text and disables the bind row once bound. Editing the profile or password is refused
 * unless AppConfig.IS_LOGIN is set and the account is not a third-party login. The static Change4G
 * confirms the toggle in a dialog, flips the stored flag, resets bind state and broadcasts the
 * change. LoginHolder callbacks drive the progress dialog, submit the WeChat unionid and, on login
 * success, clear the image cache, start UpdateService and close the screen.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.activity.main.FeedbackActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.LoginHolder;
import com.lorrimex.android.kone.httputil.UserHttpUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.DataCleanManager;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetActivity extends BaseActivity {
	private Context mContext;
	private LinearLayout layout_app_set_title_back_ll;
	private int mType;
	private TextView tv_bangding_zhuangtai;
	private TextView tv_bind_mode;
	private RelativeLayout layout_bangding_shouji;
	private RelativeLayout layout_qingli_huancun;
	private RelativeLayout layout_xiugaiziliao;
	private RelativeLayout layout_xiugai_psw;
	private RelativeLayout layout_leimingdan_shezhi;
	private RelativeLayout layout_yijian_fankui;
	private RelativeLayout layout_about_kone;
	/**
	 * Static so the static Change4G can repaint the switch; it holds the view of the latest
	 * created instance until onDestroy releases it.
	 */
	private static ImageView imgbtn_swithc_4g;

	/**
	 * Holds the stored "bind_type" value; "phone" means the user signed in by phone.
	 */
	private String mloginmode;
	private LoginHolder mLoginHolder;
	private SharedPreferences mLoginPref;
	private SharedPreferences mPrefs;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_set);
		mContext = this;
		// Two preference files are used: kone_config holds the third-party login flag,
		// com_share_access_data holds bind_type.
		mPrefs = mContext.getSharedPreferences("kone_config", MODE_PRIVATE);
		mLoginPref = mContext.getSharedPreferences("com_share_access_data", mContext.MODE_PRIVATE);
		mLoginHolder = new LoginHolder(mContext);
		// The listener must be attached before the bind row can call WeiXinLogin, because the
		// unionid and login result come back through it.
		mLoginHolder.setLoginListener(new MyLoginListener());
		layout_app_set_title_back_ll = (LinearLayout) findViewById(R.id.layout_app_set_title_back_ll);
		layout_bangding_shouji = (RelativeLayout) findViewById(R.id.layout_bangding_shouji);
		layout_qingli_huancun = (RelativeLayout) findViewById(R.id.layout_qingli_huancun);
		layout_xiugaiziliao = (RelativeLayout) findViewById(R.id.layout_xiugaiziliao);
		layout_xiugai_psw = (RelativeLayout) findViewById(R.id.layout_xiugai_psw);
		layout_leimingdan_shezhi = (RelativeLayout) findViewById(R.id.layout_leimingdan_shezhi);
		layout_yijian_fankui = (RelativeLayout) findViewById(R.id.layout_yijian_fankui);
		layout_about_kone = (RelativeLayout) findViewById(R.id.layout_about_kone);
		imgbtn_swithc_4g = (ImageView) findViewById(R.id.imgbtn_swithc_4g);
		tv_bind_mode = (TextView) findViewById(R.id.tv_bind_mode);
		tv_bangding_zhuangtai = (TextView) findViewById(R.id.tv_bangding_zhuangtai);
		layout_app_set_title_back_ll.setOnClickListener(new Myonclick());
		layout_bangding_shouji.setOnClickListener(new Myonclick());
		layout_qingli_huancun.setOnClickListener(new Myonclick());
		layout_xiugaiziliao.setOnClickListener(new Myonclick());
		layout_xiugai_psw.setOnClickListener(new Myonclick());
		layout_leimingdan_shezhi.setOnClickListener(new Myonclick());
		layout_yijian_fankui.setOnClickListener(new Myonclick());
		layout_about_kone.setOnClickListener(new Myonclick());
		imgbtn_swithc_4g.setOnClickListener(new Myonclick());

		// Defaults to an empty string when nothing is stored, which falls into the else branch
		// below.
		mloginmode = mLoginPref.getString("bind_type", "");

		// Phone login offers WeChat binding with type 2. Any other value, including empty, offers
		// phone binding with type 1. mType is sent as "type" in the bind-status request.
		if("phone".equals(mloginmode))//手机登录
		{
			tv_bind_mode.setText(mContext.getString(R.string.user_info_bingdweixin));
			mType = 2;
		}
		else
		{
			tv_bind_mode.setText(mContext.getString(R.string.user_info_bingdphone));
			mType = 1;
		}

		// 4G播放开关状态
		if (!AboutPreferences.getBoolean4GOpenPreference("is_set_4g")) {
			imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_off);
		} else {
			imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_on);
		}

		final UserEntity user = AboutPreferences.getUser(mContext);
		// No request is made without a stored user, so the bind status text keeps its layout
		// default.
		if(user != null) {
			RequestParams params = new RequestParams();
			params.put("user_id", user.getUserId());
			params.put("type", mType);
			HttpGetPostUtil.get("http://app.karaoke-server.example/web.php?r=new/Type", params, LatelyJsonHttpResponseHandler);
		}
	}

	/**
	 * 控件事件监听
	 */
	private class Myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_app_set_title_back_ll:// 返回按钮
					AppSetActivity.this.finish();
					break;
				case R.id.layout_bangding_shouji:// 绑定手机微信
					// Only phone-login users start WeChat login here; for others this tap does
					// nothing.
					if("phone".equals(mloginmode))//手机登录
					{
						mLoginHolder.WeiXinLogin();
					}
					break;
				case R.id.layout_qingli_huancun:// 清理缓存
					DataCleanManager.cleanInternalCache(mContext);
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_info_qingli_success));
					break;
				case R.id.layout_xiugaiziliao:// 修改资料
					// Not logged in shows a toast. Logged in with a normal account opens the
					// editor. Logged in with a third-party account shows the no-modification
					// toast.
					if (AppConfig.IS_LOGIN == false) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
					}else{
						if (!(mPrefs.getBoolean("kone_is_thrid_login", false))) {
							Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
							intent.putExtra("isneededit", false);
							startActivity(intent);
						}else{
							if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
								ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.third_logon_not_modification));
							}
						}
					}
					break;
				case R.id.layout_xiugai_psw:// 修改密码
					if (AppConfig.IS_LOGIN == false) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
					}else{
						if (!(mPrefs.getBoolean("kone_is_thrid_login", false))) {
							Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
							startActivity(intent);
						}else{
							if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
								ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.third_logon_not_modification));
							}
						}
					}
					break;
				case R.id.layout_leimingdan_shezhi:// 黑名单设置
					if (AppConfig.IS_LOGIN == false) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
					}else{
						Intent intent = new Intent(mContext, BlacklistActivity.class);
						mContext.startActivity(intent);
					}
					break;
				case R.id.layout_yijian_fankui:// 意见反馈
					// Feedback and About open without any login check.
					Intent intentTousu = new Intent(mContext, FeedbackActivity.class);
					mContext.startActivity(intentTousu);
					break;
				case R.id.layout_about_kone:// 关于kone
					mContext.startActivity(new Intent(mContext, AboutKoneActivity.class));
					break;

				case R.id.imgbtn_swithc_4g:
					Change4G(mContext);
					break;

				default:
					break;
			}
		}

	}
	/**
	 * Usable from any context because it is static. Cancel only dismisses. Confirm flips
	 * "is_set_4g" (false to true with the on icon, true to false with the off icon). The icon is
	 * updated only while the static view is still set.
	 */
	public static void Change4G(final Context mContext) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(R.string.text_close_h3_title);
		alertDialog.setMessage(R.string.text_switch_4g_info);
		alertDialog.setNegativeButton(R.string.text_switch_4g_no, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setPositiveButton(R.string.power_off_ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!AboutPreferences.getBoolean4GOpenPreference("is_set_4g")) {
					if (imgbtn_swithc_4g != null) imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_on);
					AboutPreferences.saveBooleanPreference("is_set_4g", true);
				} else {
					if (imgbtn_swithc_4g != null) imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_off);
					AboutPreferences.saveBooleanPreference("is_set_4g", false);
				}
				// After either direction of the toggle, IS_BIND and kone_model_nowmodel are
				// cleared. Receivers of "com.broadcast.about_bind_status" are then notified so
				// they can refresh binding state.
				AppConfig.IS_BIND = false;
				AboutPreferences.saveBooleanPreference("kone_model_nowmodel", false);
				Intent intent = new Intent("com.broadcast.about_bind_status");
				mContext.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		Dialog alertdialog = alertDialog.create();
		alertdialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static view only if it belongs to this instance. A newer settings screen may
		// already have stored its own view, and nulling that would stop Change4G from repainting
		// it.
		if (imgbtn_swithc_4g != null && imgbtn_swithc_4g.getContext() == this) {
			imgbtn_swithc_4g = null;
		}
	}

	/**
	 * Receives the reply to the binding request sent in WxUnionid.
	 */
	private Handler mBindphoneHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int code = msg.what;
		}
	};

	/**
	 * 登录成功之后，清空图片缓存，启动数据更新服务，回到前一个页面
	 */
	private void afterLoginSuccess(){
		// Runs when LoginHolder reports a completed login, before the update service starts and
		// the screen closes.
		ImageLoaderHolder.create().clearAllCache();//清空图片内存

		// 登陆成功后启动数据更新服务
		Intent loginIntent = new Intent(mContext, UpdateService.class);
		// The "update" and "syncType" extras are read by UpdateService to decide what to sync.
		loginIntent.putExtra("update", 4100);
		loginIntent.putExtra("syncType", 3);
		startService(loginIntent);
		finish();
	}

	private class MyLoginListener implements LoginHolder.LoginListener {
		@Override
		public void showProgressDialog() {
			// Kept in a field so dismissProgressDialog can close the same dialog later.
			progressDialog = AppSetActivity.this.getNewProgressDialog(AppSetActivity.this.mContext.getString(R.string.login_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		public void dismissProgressDialog() {
			// Guarded so a dismiss before any show, or after the dialog is gone, does nothing.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}

		@Override
		public void isLoginSuccess(Boolean isLogin) {
			// Runs afterLoginSuccess without reading the isLogin value.
			afterLoginSuccess();
		}

		@Override
		public void WxUnionid(String unionid) { // 提交微信unionid进行绑定
			UserEntity user = AboutPreferences.getUser(mContext);
			// Sends the stored user id, bind type "2" and the WeChat unionid; the reply goes to
			// mBindphoneHandle.
			UserHttpUtil.setBindPhone(mBindphoneHandle, user.getUserId(), "2", unionid);
		}
	}

	/**
	 * A result of true shows the bound text and removes the bind row's listener, so further taps
	 * do nothing. False shows the unbound text. A missing "result" key is printed and the text is
	 * left unchanged.
	 */
	private JsonHttpResponseHandler LatelyJsonHttpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				boolean result = response.getBoolean("result");
				if (result) {
					tv_bangding_zhuangtai.setText(mContext.getString(R.string.yi_bangding));
					layout_bangding_shouji.setOnClickListener(null);
				}else{
					tv_bangding_zhuangtai.setText(mContext.getString(R.string.wei_bangding));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Falls back to the library's default failure handling, leaving the status text as it
			// was.
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	};
}
