/*
 * Lets the stored user bind an email address. On submit, the trimmed address is set on the user
 * entity loaded at start, a progress dialog is shown, and ServerUtil sends the request with this
 * screen's handler. The handler callback closes the dialog for every reply code. Code 1000 shows a
 * system error, 1 shows success and closes the screen, and 2 shows a failure. The title back row
 * and the back key both finish the screen, and onResume/onPause report page start and end to the
 * analytics agent.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {
	private Button btnBindEmailSendCode;
	private Button btnBindEmailSubmit;
	private Context mContext;
	private Dialog progressDialog;
	private String email;
	private String verificationCode;
	private EditText etBindEmail;
	private EditText etBindEmailCode;
	private UserEntity userEntity;
	private AlertDialog.Builder alertDialog;
	private LinearLayout llSubmit;
	private LinearLayout llTitleBack;
	private LinearLayout llInputEmail;
	private LinearLayout llInputCode;
	/**
	 * Same name passed to onPageStart and onPageEnd so each visit is paired.
	 */
	private final String mPageName = "BindEmailActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_email_activity_layout);
		this.mContext = this;
		initview();
		
		
	}
	private void initview()
	{
		// Loaded once; bindEmail sets the email on this same object before sending it.
		userEntity = AboutPreferences.getUser(BindEmailActivity.this);
		
		
		//----------------title back-----------------------------------
		llTitleBack = (LinearLayout)findViewById(R.id.bind_email_title_back_ll);
		llTitleBack.setOnClickListener(this);
		
		etBindEmail = (EditText)findViewById(R.id.et_bind_email_input_email);
		etBindEmailCode = (EditText)findViewById(R.id.et_bind_email_input_code);
		btnBindEmailSendCode = (Button)findViewById(R.id.btn_get_bind_email_code);
		btnBindEmailSendCode.setOnClickListener(this);
		btnBindEmailSubmit = (Button)findViewById(R.id.btn_bind_email_submit);
		btnBindEmailSubmit.setOnClickListener(this);
		
		
		llSubmit = (LinearLayout)findViewById(R.id.ll_bind_email_submit);
		llInputEmail = (LinearLayout)findViewById(R.id.ll_bind_email_input_email);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.bind_email_title_back_ll:
			finish();
			break;
		case R.id.btn_bind_email_submit:
			bindEmail();
			break;
			default:
				break;
		}
		
	}
	private void bindEmail()
	{
		// Trimmed, so surrounding spaces are not sent.
		email = etBindEmail.getText().toString().trim();
		userEntity.setEmail(email);
		// The handler is passed so ServerUtil's reply code reaches BindEmailHandlerCallback.
		ServerUtil su = new ServerUtil(BindEmailActivity.this, handler);
		// Shown before the request so the callback has a dialog to close when the reply arrives.
		progressDialog = getNewProgressDialog(getString(R.string.code_is_sending));
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		try {
			su.bindEmail(userEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Handler handler = new Handler(new BindEmailHandlerCallback());
	
	private class BindEmailHandlerCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			// The dialog is dismissed first, for every message code, so no reply leaves it open.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(what == 1000)
			{
				ToastUtil.showToastAndCancel(BindEmailActivity.this, BindEmailActivity.this.getString(R.string.public_system_error));
			}
			else if(what == 1)
			{
				ToastUtil.showToastAndCancel(BindEmailActivity.this, BindEmailActivity.this.getString(R.string.bind_email_success));
				BindEmailActivity.this.finish();
			}
			else if(what == 2)
			{
				ToastUtil.showToastAndCancel(BindEmailActivity.this,BindEmailActivity.this.getString(R.string.bind_email_failed));
			}
			else
			{
				// Unknown codes are consumed with no toast and the screen stays open.
				return true;
			}
			return true;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly and returns true, so the default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause below so each visit is counted.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
