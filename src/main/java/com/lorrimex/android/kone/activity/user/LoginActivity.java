/*
 * Shows the login screen, where a user signs in with a phone number and password or through one of
 * five third-party logins run by LoginHolder. Phone login checks the number, shows a progress
 * dialog and calls ServerUtil.signIn, whose reply arrives as a Message in _PhoneloginHandler;
 * third-party results come back through MyLoginListener. Both paths share the progressDialog field
 * and end in afterLoginSuccess, which uploads location, clears the image cache, starts
 * UpdateService and then leaves according to loginType. A third-party result of false first opens
 * BindPhoneActivity, and whatever that screen returns also leads to afterLoginSuccess.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.activity.music.MyLoveActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.InitentConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.LoginHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.httputil.UserHttpUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.phoneUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户登录页
 * <ul>
 * <li>1.手机登录</li>
 * <li>2.QQ登录</li>
 * <li>3.新浪微博登录</li>
 * <li>4.微信登录</li>
 * <li>5.FaceBook登录</li>
 * <li>6.Line登录</li>
 * </ul>
 * */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/** 进度条 **/
	private Dialog progressDialog;
	public static final String TAG = "login";
	private EditText login_user_edit;
	private EditText login_psw_edit;
	/** 忘记密码 **/
	private Button login_forget_bt;
	/**  登陆 **/
	private Button login_bt;
	/** 返回 **/
	private LinearLayout brackLL;
	private Context mContext;
	private ImageView imgbtn_switch_password_is_show;

	/**
	 * Runs the third-party logins; it is built in onCreate with this activity as its context and
	 * reports back only through MyLoginListener.
	 */
	private LoginHolder mLoginHolder;
	private LinearLayout login_qq;
	private LinearLayout login_weibo;
	// 微信登录
	private LinearLayout login_third_weixin_ll;
	private LinearLayout login_third_facebook_ll;
	private LinearLayout login_third_Line_ll;
	private final String mPageName = "LoginActivity";
	private Button register_bt;
	/**
	 * True while the password is shown as plain text; each tap on the eye icon flips it, and it
	 * starts hidden.
	 */
	boolean mFlag = false;
	
	/** 启动来源类型，8208 登录成功后进入MyLoveActivity，其余情况关闭本页 **/
	
	private int loginType=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext=this;
		// The listener is set before initView wires the buttons, so no third-party login can start
		// without a listener to report to.
		mLoginHolder = new LoginHolder(mContext);
		mLoginHolder.setLoginListener(new MyLoginListener());
		initView();
	}

	private void initView() {
		// Read once here and used later by afterLoginSuccess and setBackpage; without the extra it
		// is 8211, which both of them handle by finishing this page.
		loginType =getIntent().getIntExtra("loginType", 8211);
	
		brackLL = (LinearLayout) findViewById(R.id.login_title_back_ll);
		brackLL.setOnClickListener(this);
		
		login_qq = (LinearLayout) findViewById(R.id.login_third_qq_ll);
		login_qq.setOnClickListener(this);
		
		login_weibo = (LinearLayout) findViewById(R.id.login_third_weibo_ll);
		login_weibo.setOnClickListener(this);
		
		login_third_weixin_ll = (LinearLayout) findViewById(R.id.login_third_weixin_ll);
		login_third_weixin_ll.setOnClickListener(this);
		
		login_third_facebook_ll = (LinearLayout) findViewById(R.id.login_third_facebook_ll);
		login_third_facebook_ll.setOnClickListener(this);
		
		login_third_Line_ll = (LinearLayout) findViewById(R.id.login_third_Line_ll);
		login_third_Line_ll.setOnClickListener(this);
		register_bt = (Button) findViewById(R.id.login_register_bt);
		register_bt.setOnClickListener(this);
		
		login_bt = (Button) findViewById(R.id.login_login_bt);
		login_bt.setOnClickListener(this);
		login_forget_bt = (Button) findViewById(R.id.login_forget_bt);
		login_forget_bt.setOnClickListener(this);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_psw_edit = (EditText) findViewById(R.id.login_psw_edit);
		imgbtn_switch_password_is_show = (ImageView) findViewById(R.id.imgbtn_switch_password_is_show);
		imgbtn_switch_password_is_show.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 第三方登录
		case R.id.login_third_qq_ll:
			mLoginHolder.QQLogin();
			break;
		case R.id.login_third_weibo_ll:
			mLoginHolder.WEIBOLogin();
			break;
		case R.id.login_third_weixin_ll:
			mLoginHolder.WeiXinLogin();
			break;
		case R.id.login_third_facebook_ll:
			mLoginHolder.FaceBookLogin();
			break;
		case R.id.login_third_Line_ll:
			mLoginHolder.LineLogin();
			break;
		// 自有登录
		case R.id.login_title_back_ll:
			setBackpage();
			break;
		case R.id.login_register_bt:
			loginRegister();
			break;
		case R.id.login_login_bt:
			// loginBt reads these fields rather than the EditTexts, so they must be filled just
			// before it runs; spaces at either end are trimmed from both values.
			username = login_user_edit.getText().toString().trim();
			password = login_psw_edit.getText().toString().trim();
			loginBt();
			break;
		case R.id.login_forget_bt:
			loginForget();
			break;
		case R.id.imgbtn_switch_password_is_show:
			// Changing the input type keeps the text but moves the cursor, so the cursor is put
			// back at the end below.
			if (!mFlag) {
				login_psw_edit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				imgbtn_switch_password_is_show
						.setBackgroundResource(R.drawable.img_password_passed_bg);
			} else {
				login_psw_edit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				imgbtn_switch_password_is_show
						.setBackgroundResource(R.drawable.img_password_default_bg);
			}
			mFlag = !mFlag;
			// An EditText returns an Editable, which is Spannable, so the cursor normally lands
			// after the last character.
			CharSequence text = login_psw_edit.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	}

	/** 进入注册界面 **/
	private void loginRegister() {
		// finish removes this page from the back stack, so leaving registration does not return to
		// login.
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Null until the login button is pressed; onClick fills both just before calling loginBt.
	 */
	private String username = null;
	private String password = null;
	/** 进行登录操作 **/
	private void loginBt() {
		// The dialog is shown and the request sent only when checkMobile accepts the username; the
		// password is sent as entered, with no check here.
		if (phoneUtil.checkMobile(mContext, username)) {
			progressDialog = getNewProgressDialog(getString(R.string.login_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Passing the handler routes the server reply to mPhoneLoginHandlerCallback, which
			// dismisses the dialog shown above.
			ServerUtil serverUtil = new ServerUtil(this, _PhoneloginHandler);
			serverUtil.signIn(username, password,
					AppConfig.getDeviceId(this));
		}

	}

	private class MyLoginListener implements LoginHolder.LoginListener {

		@Override
		public void showProgressDialog() {
			// This writes the same progressDialog field the phone handler dismisses, so only the
			// most recent dialog is tracked.
			progressDialog = getNewProgressDialog(mContext.getString(R.string.login_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		public void dismissProgressDialog() {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

		}

		@Override
		public void isLoginSuccess(Boolean message) {

			// True runs the normal post-login steps; false opens the phone binding screen, and
			// onActivityResult then runs afterLoginSuccess.
			if (message) {
				afterLoginSuccess();
			} else {
				Intent intent = new Intent(mContext,
						BindPhoneActivity.class);
				startActivityForResult(intent, InitentConfig.REQUEST_CODE_BIND_PHONE);
			}
		}

		@Override
		public void WxUnionid(String unionid) {
		}

	}

	/** 进行忘记密码操作 **/
	private void loginForget() {
		Intent intent = new Intent(LoginActivity.this,
				ForgetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 登陆成功后： 1 上传经纬度
	 * 2 清除图片缓存
	 * 3 启动同步服务 4 按来源类型跳转或关闭本页
	 */
	private void afterLoginSuccess() {
		// Location is uploaded only when a saved user exists; the cache, service and navigation
		// steps run either way.
		UserEntity entity = AboutPreferences.getUser(mContext);
		if (entity != null) {
			UserHttpUtil.UpLatAndLng(entity.getUserId());
		}
		// 成功登陆以后，图片缓存清空
		ImageLoaderHolder helper = ImageLoaderHolder.create();
		helper.clearAllCache();
		// 启动同步服务
		Intent intentFa = new Intent(this, UpdateService.class);
		intentFa.putExtra("update", 4100);
		intentFa.putExtra("syncType", 3);
		startService(intentFa);
		// 判断，从哪里过来的
		if (loginType == 8211) {
			finish();
		} else if (loginType == 8212) {
			finish();
		} else if (loginType == 8215) {
			finish();
		} else if (loginType == 8208) {
			Intent intent = new Intent(LoginActivity.this, MyLoveActivity.class);
			startActivity(intent);
		}else{
			finish();
		}

	}

	/**
	 * Built during field initialisation on the UI thread, so its messages are handled on the main
	 * looper and may touch views.
	 */
	public Handler _PhoneloginHandler = new Handler(
			new mPhoneLoginHandlerCallback());

	private class mPhoneLoginHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			int status = msg.what;
			// The dialog is dismissed for every status, including unknown codes, which get no
			// further feedback.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (status == 1008) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.login_up_error));
			} else if (status == 1000) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.public_system_error));
			} else if (status == 1022) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.login_no_account));
			} else if (status == 2) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.login_error));
			} else if (status == 1) {
				// Status 1 is the only success path; finish only schedules closing, so the bind
				// type write below still runs after afterLoginSuccess.
				afterLoginSuccess();
				//将状态保存
				SharedPreferences prefs = mContext.getSharedPreferences("com_share_access_data",Context.MODE_APPEND);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("bind_type", "phone");
				editor.commit();
			} else if (status == 999) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.auth_cancel));
			}
			// Returning true marks every message as handled, so the Handler never falls through to
			// its own handleMessage.
			return true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title bar back button and is consumed, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBackpage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		// 设置返回
		private void setBackpage() {
				if (loginType == 8211) {
					finish();
				}
			finish();	
		}
	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking are paired with onPause, which ends them using the same page
		// name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the bind screen, whatever its resultCode or data, continues with
		// afterLoginSuccess.
		if (requestCode == InitentConfig.REQUEST_CODE_BIND_PHONE) {
			afterLoginSuccess();
		} 
	}

}
