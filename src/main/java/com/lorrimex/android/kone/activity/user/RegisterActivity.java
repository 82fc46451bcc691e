/*
 * Registers a new account with a mobile number, an SMS code and a password. The code dialog
 * reports success with the code itself; the listener stores that code along with the number it was
 * sent to and starts a 120-second countdown thread whose ticks, handled by codeTimeHandler, update
 * the resend button and enable it again at the end. registerBt checks the input in a fixed order:
 * a code was requested, the number is valid and is the same one the code was sent to, the password
 * is at least six characters, and the entered code matches. Only then does it call
 * ServerUtil.addUser, whose result codes reach RegisterHandlerCallback through handler. On success
 * the screen opens ModifyUserInfoActivity and closes itself.
 */
package com.lorrimex.android.kone.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.dialog.DiaglogGetCodeHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.phoneUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity {

	private EditText register_again_psw_edit,register_psw_edit,register_mobile_edit;
	private Context mContext;
	private String mMobile;
	/**
	 * The number the last code was sent to; on submit it must equal the number in the field.
	 */
	private String mCodeMobile;
	/**
	 * The code from the last successful request; it stays null until then, and submitting is
	 * refused while it is null.
	 */
	private String mVerificationCode;
	private Button register_get_mobile_code_again;
	private LinearLayout register_title_back_ll;
	private TextView tv_register_submit;
	private DiaglogGetCodeHolder mDiaglogGetCodeHolder;
	private final String mPageName = "RegisterActivity";

	/**
	 * Created on the main thread, so countdown ticks sent from the worker thread update the button
	 * on the UI thread.
	 */
	private Handler codeTimeHandler = new Handler(new CodeTimeHandler());
	private Thread mCodeTimeThread;
	private Handler handler = new Handler(new RegisterHandlerCallback());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		initview();
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes the countdown thread return while it sleeps, and removing queued
		// messages stops ticks that were already sent from reaching the destroyed views.
		if (mCodeTimeThread != null) {
			mCodeTimeThread.interrupt();
		}
		codeTimeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private void initview(){
		register_title_back_ll =(LinearLayout)findViewById(R.id.register_title_back_ll);
		register_title_back_ll .setOnClickListener(new myonclick());

		register_mobile_edit=(EditText)findViewById(R.id.register_mobile_edit);
		register_again_psw_edit=(EditText)findViewById(R.id.register_again_psw_edit);
		register_psw_edit=(EditText)findViewById(R.id.register_psw_edit);

		register_get_mobile_code_again =(Button)findViewById(R.id.register_get_mobile_code_again);
		register_get_mobile_code_again.setOnClickListener(new myonclick());
		tv_register_submit=(TextView)findViewById(R.id.tv_register_submit);
		tv_register_submit.setOnClickListener(new myonclick());
	}
	class myonclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.register_title_back_ll:
					finish();
					break;
				case R.id.register_get_mobile_code_again:
					mMobile = register_mobile_edit.getText().toString();
					// The code dialog is only created for a number that passes checkMobile.
					if (phoneUtil.checkMobile(mContext, mMobile)) {
						mDiaglogGetCodeHolder = new DiaglogGetCodeHolder(
								mContext, mMobile);
						mDiaglogGetCodeHolder
								.setGetCodeListener(new MysetGetCodeListener());
					}
					break;
				case R.id.tv_register_submit:
					registerBt();
					break;
			}
		}

	}

	private class MysetGetCodeListener implements DiaglogGetCodeHolder.GetCodeListener {
		/**
		 * Saved when the listener is created, so a later edit to the field does not change which
		 * number the code belongs to.
		 */
		private final String mobile = mMobile;

		@Override
		public void onOK(String msg) {
			startNewThread();
			mVerificationCode = msg;
			mCodeMobile = mobile;
			ToastUtil.showToastAndCancel(mContext, mContext
					.getString(R.string.text_get_code_success));
		}

		@Override
		public void onError(String msg) {
			// Only these three server messages lead to a toast; any other error text shows
			// nothing.
			if ("短信发送失败".equals(msg)) {
				ToastUtil.showToastAndCancel(mContext, mContext
						.getString(R.string.text_get_code_fail));
			} else if ("图片验证码错误".equals(msg)) {
				ToastUtil.showToastAndCancel(mContext, mContext
						.getString(R.string.text_get_code_error));
			} else if ("请间隔2分钟再发送短信".equals(msg)) {
				ToastUtil.showToastAndCancel(mContext, mContext
						.getString(R.string.text_get_code_pending));
			}
		}

	}

	private void startNewThread() {
		// The button stays disabled until the countdown delivers 0.
		register_get_mobile_code_again.setEnabled(false);
		mCodeTimeThread = new Thread("sendVerificationCode") {
			int times = 120;

			public void run() {
				// The value is put in the message before the one-second sleep and the count goes
				// down after it, so messages carry 120 down to 0, one each second, and the loop
				// ends when times reaches -1.
				do {
					Message msg = Message.obtain();
					msg.obj = times;
					msg.what = 1;

					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					times--;
					codeTimeHandler.sendMessage(msg);
				} while (times >= 0);
			}
		};
		mCodeTimeThread.start();
	}

	private class CodeTimeHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			int tempTime = (int) msg.obj;
			// Positive values show the remaining seconds on the button; 0 enables the button again
			// and shows the resend text.
			if (tempTime > 0) {
				if (msg.what == 1) {
					register_get_mobile_code_again.setText(tempTime+getResources().getString(R.string.sent_code_second));
					register_get_mobile_code_again.setTextColor(getResources().getColor(R.color.white));
				}
			} else {
				register_get_mobile_code_again.setTextColor(getResources().getColor(R.color.white));
				// 按钮恢复获取验证码
				register_get_mobile_code_again.setEnabled(true);
				register_get_mobile_code_again.setText(getResources().getString(R.string.forget_send_code_again));
			}
			return true;
		}

	}
	private void registerBt(){
		if (mVerificationCode != null) {
			final String password = register_psw_edit.getText().toString().trim();
			mMobile = register_mobile_edit.getText().toString().trim();
			if (phoneUtil.checkMobile(mContext, mMobile)) {
				// mCodeMobile is set together with mVerificationCode in onOK, so it is not null
				// here.
				if (!mMobile.equals(mCodeMobile.trim())) {
					ToastUtil.showToastAndCancel(this,
							getString(R.string.register_remind_send_code));
				} else if (checkPassword(password)) {
					// The outcome of addUser comes back as a message to handler, handled by
					// RegisterHandlerCallback.
					ServerUtil serverUtil = new ServerUtil(this, handler);
					if (checkVerification()) {
						try {
							serverUtil.addUser(mMobile, "mobile", password,
									AppConfig.getDeviceId(mContext));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.register_remind_send_code));
		}
	}
	/**
	 * 判断密码
	 *
	 * @param password
	 * @return
	 */
	private boolean checkPassword(String password) {
		boolean isPd = false;
		// The password is already trimmed here; five characters such as "abc12" are rejected and
		// six are accepted.
		if ("".equals(password)) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.register_password_null));
		} else if (password.length() < 6) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.register_password_length));
		} else {
			isPd = true;
		}
		return isPd;
	}

	private class RegisterHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// 1001 means the account already exists, 1000 is a system error, and 0 or
			// REGISTER_FAILED mean registration failed.
			switch (msg.what) {
				case 1001:
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.register_exists_error));
					break;
				case 1000:
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.public_system_error));
					break;
				case 0:
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.register_error));
					break;
				case Constant.REGISTER_SUCCESS:

					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.register_success));
					/**
					 * 用户信息修改
					 */
					Intent intent = new Intent(RegisterActivity.this,
							ModifyUserInfoActivity.class);
					// Tells ModifyUserInfoActivity that the new user still has to fill in their
					// profile.
					intent.putExtra("isneededit",true);
					startActivity(intent);
					finish();

					break;
				case Constant.REGISTER_FAILED:
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.register_error));
					break;
				default:
					break;
			}
			return true;
		}
	}
	private boolean checkVerification() {

		boolean isVerificationCode = false;
		// The code is read from register_again_psw_edit, trimmed, and compared to the stored code
		// exactly, with case counting.
		String verification = register_again_psw_edit.getText().toString().trim();
		if ("".equals(verification)) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_code_null));
		} else if (!mVerificationCode.equals(verification)) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_code_error));
		} else {
			isVerificationCode = true;
		}
		return isVerificationCode;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking and session timing are started here and stopped in onPause, so each pair
		// matches one visible period of the screen.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
