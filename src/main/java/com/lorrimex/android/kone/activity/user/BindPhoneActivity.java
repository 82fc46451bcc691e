/*
 * Screen that links a phone number to the stored user. The user asks for an SMS code through
 * DiaglogGetCodeHolder, which hands the code to MysetGetCodeListener. On submit, the number and
 * code are checked locally against that code before UserHttpUtil.setBindPhone is called. A
 * background thread counts down and drives the resend button through codeTimeHandler on the main
 * thread, and onDestroy stops both. mVerificationCode and mCodeMobile are set together in onOK and
 * read by bindPhoneSubmit, while isBind, set by mBindphoneHandle, decides whether the back key may
 * leave.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.dialog.DiaglogGetCodeHolder;
import com.lorrimex.android.kone.httputil.UserHttpUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.phoneUtil;

public class BindPhoneActivity extends Activity  {

	private Context mContext;
	
	private LinearLayout layout_bind_phone_back;
	
	private EditText et_bind_phone, et_input_phone_code;
	
	private Button btn_get_phone_code_again;
	private TextView tv_bind_phone_submit;
	
	private String mMobile;
	/**
	 * Number the last code was sent to. It is set in onOK together with mVerificationCode, so it
	 * is non-null whenever that code is.
	 */
	private String mCodeMobile;
	/**
	 * Code returned by the dialog on success. It stays null until the first successful request,
	 * which bindPhoneSubmit treats as no code sent yet.
	 */
	private String mVerificationCode;
	
	private DiaglogGetCodeHolder mDiaglogGetCodeHolder;
	
	private Handler codeTimeHandler = new Handler(new CodeTimeHandler());
	private Thread mCodeTimeThread;
	/**
	 * Becomes true only after the bind request succeeds; until then onKeyDown swallows the back
	 * key.
	 */
	private Boolean isBind = false;
	
	/**
	 * Receives the result of UserHttpUtil.setBindPhone. On the bind-success message it marks the
	 * screen as bound and closes it; other what values are ignored.
	 */
	private Handler	mBindphoneHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 1501: phone bound successfully
				if(msg.what == HandleWhatConfig.HANDLE_BIND_PHONE){
					layout_bind_phone_back.setVisibility(View.VISIBLE);
					isBind = true;
					finish();
				}
			}
	};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		mContext = this;
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting breaks the countdown's sleep so its run method returns instead of posting
		// more ticks, and clearing queued messages stops ticks already sent from touching views
		// after destruction.
		if (mCodeTimeThread != null) {
			mCodeTimeThread.interrupt();
		}
		codeTimeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initView(){
		layout_bind_phone_back = (LinearLayout)findViewById(R.id.layout_bind_phone_back);
		et_bind_phone = (EditText)findViewById(R.id.et_bind_phone);
		et_input_phone_code = (EditText)findViewById(R.id.et_input_phone_code);
		btn_get_phone_code_again = (Button)findViewById(R.id.btn_get_phone_code_again);
		tv_bind_phone_submit = (TextView)findViewById(R.id.tv_bind_phone_submit);
		
		MyOnclick mMyOnclick = new MyOnclick();
		layout_bind_phone_back.setOnClickListener(mMyOnclick); 
		et_input_phone_code.setOnClickListener(mMyOnclick);
		tv_bind_phone_submit.setOnClickListener(mMyOnclick);
		btn_get_phone_code_again.setOnClickListener(mMyOnclick);
	}
	
	/**
	 * Disables the resend button and posts one tick per second. Each message carries the count
	 * before it is decremented, so starting at 120 the ticks carry 120, 119, down to 0. That is
	 * 121 messages, and the last one (0) re-enables the button in CodeTimeHandler.
	 */
	private void startNewThread() {
		btn_get_phone_code_again.setEnabled(false);
		mCodeTimeThread = new Thread("sendVerificationCode") {
			int times = 120;
			public void run() {
				do {
					final Message msg = Message.obtain();
					msg.obj = times;
					msg.what = 1;
					try {
						Thread.sleep(1000);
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
	
	/**
	 * Checks in order that a code was obtained, that the typed number is a valid mobile, that it
	 * equals the number the code was sent to, and that the typed code matches. Only then is the
	 * bind request sent for the stored user. A changed number gets the same send-a-code reminder
	 * as having no code at all.
	 */
	private void bindPhoneSubmit(){
		if(mVerificationCode != null){
			String mobilephone = et_bind_phone.getText().toString().trim();
			if(phoneUtil.checkMobile(mContext, mobilephone)){
					if(!mobilephone.equals(mCodeMobile.trim())){
						ToastUtil.showToastAndCancel(this, getString(R.string.register_remind_send_code));
					}else if(checkVerification()){
						UserEntity mUserEntity = AboutPreferences.getUser(mContext);
						String platform_id = "1";
						UserHttpUtil.setBindPhone(mBindphoneHandle,mUserEntity.getUserId(),platform_id,mobilephone);
						
					}
			}	
		}else{
			ToastUtil.showToastAndCancel(this, getString(R.string.register_remind_send_code));
		}
	}
	/**
	 * 校验验证码是否正确
	 */
	private boolean checkVerification()
	{
		String code = et_input_phone_code.getText().toString().trim();

		if ("".equals(code))
		{
			
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_code_null));

		} else
		{

			// The comparison is against the code the dialog returned locally; no server check
			// happens in this method.
			if (mVerificationCode.equals(code))
			{
				return true;
			} else
			{
				ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_error));

			}
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isBind) {
				finish();
				return false;
			} else {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_bind_phone));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class MyOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_bind_phone_back:
				finish();
				break;
			case R.id.tv_bind_phone_submit:
				bindPhoneSubmit();
				break;
			case R.id.btn_get_phone_code_again:
				// A code is requested only for a valid number. The dialog is created fresh each
				// time and gets a new listener that remembers this number.
				mMobile = et_bind_phone.getText().toString();
				if(phoneUtil.checkMobile(mContext, mMobile) ){
					mDiaglogGetCodeHolder = new DiaglogGetCodeHolder(mContext, mMobile);
					mDiaglogGetCodeHolder.setGetCodeListener(new MysetGetCodeListener());
				}	
				
				break;

			default:
				break;
			}
			
		}
		
	}
	private class MysetGetCodeListener implements DiaglogGetCodeHolder.GetCodeListener{
		/**
		 * Captured when the listener is built, so editing the phone field after the request does
		 * not change which number the code is tied to.
		 */
		private final String mobile = mMobile;

		@Override
		public void onOK(String verificationCode) {
			// The countdown starts only once a code has actually been delivered.
			startNewThread();
			mVerificationCode = verificationCode;
			mCodeMobile = mobile;
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_success));
		}

		@Override
		public void onError(String ErrorMsg) {
			// Only these three exact error messages produce a toast; any other message shows
			// nothing.
			if ("短信发送失败".equals(ErrorMsg)) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.text_get_code_fail));
			} else if ("图片验证码错误".equals(ErrorMsg)) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.text_get_code_error));
	
			} else if ("请间隔2分钟再发送短信".equals(ErrorMsg)) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.text_get_code_pending));
			}
		}
	}
	private class CodeTimeHandler implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			// times is the second count from the countdown thread. Zero ends the countdown,
			// restoring the button text and enabling the button again.
			int times = (Integer) msg.obj;

			if (times > 0) {
				if (msg.what == 1) {
					btn_get_phone_code_again.setText(times + getResources().getString(R.string.sent_code_second));
					btn_get_phone_code_again.setTextColor(getResources().getColor(R.color.white));
				}
			} else {
				btn_get_phone_code_again.setTextColor(getResources().getColor(R.color.white));
				btn_get_phone_code_again.setEnabled(true);
			    btn_get_phone_code_again.setText(getResources().getString(R.string.forget_send_code_again));
				
			}
			return true;
		}
		
	}
	
	}
