/*
 * Runs a three-step password reset on one screen by showing one of three panels at a time: phone
 * number, SMS code, then new password. The code dialog built in clickCommitBt reports back through
 * MysetGetCodeListener, which stores the code, starts the per-second countdown in mRunn60s and
 * shows the code panel. clickValidateBt checks the typed code against the stored one before
 * showing the password panel, and clickResetBt sends mMobile and the new password to the server.
 * The server's reply reaches ModifyPasswordHandlerCallback as a Message code that becomes a toast,
 * and only success closes the screen.
 */
package com.lorrimex.android.kone.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.dialog.DiaglogGetCodeHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.util.phoneUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 忘记密码 activity
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private final String mPageName = "ForgetPasswordActivity";

    private LinearLayout backIV;

    private EditText mobileET;

    private Context mContext;

    private Button commitBT;

    /**
     * Phone number captured when a code is requested; clickResetBt later sends it as the account
     * name, so it is whatever was typed at the last code request.
     */
    private String mMobile;

    private DiaglogGetCodeHolder mDiaglogGetCodeHolder;

    private LinearLayout validate_pw_edit_ll, Re_validate_pw_edit_ll;

    private RelativeLayout layout_get_verification_code;

    private EditText validate_pw_et, reset_pw_et, reset_pw_comfirm_et;

    private TextView get_reset_code, tv_shangyibu, validate_pw_next_step_bt;

    private Button validate_pw_submit_bt;

    /**
     * mVerificationCode holds the code handed over by the dialog's onOK; the two passwords are
     * read fresh from their fields on each submit.
     */
    private String mVerificationCode, newPassword, reNewPassword;

    /**
     * Receives the reset result that ServerUtil posts back as a Message.
     */
    private Handler handlerModifyPassword = new Handler(new ModifyPasswordHandlerCallback());

    /**
     * Drives the countdown by reposting mRunn60s; its callbacks are removed on previous-step and
     * in onDestroy so no tick is left pending.
     */
    private Handler mHandler60s = new Handler();

    private int timeNum = 60;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgetpassword);

        mContext = this;

        initView();
       
    }

    /**
     * 功能描述:initView
     */
    private void initView() {
        backIV = (LinearLayout) findViewById(R.id.forget_pw_title_back_ll);
        backIV.setOnClickListener(this);
        mobileET = (EditText) findViewById(R.id.forget_pw_mobile_et);
        commitBT = (Button) findViewById(R.id.forget_pw_login_bt);
        commitBT.setOnClickListener(this);
        layout_get_verification_code = (RelativeLayout) findViewById(R.id.layout_get_verification_code);//获取验证码

        validate_pw_edit_ll = (LinearLayout) findViewById(R.id.validate_pw_edit_ll);//验证验证码

        tv_shangyibu = (TextView) findViewById(R.id.tv_shangyibu);//上一步
        tv_shangyibu.setOnClickListener(this);
        get_reset_code = (TextView) findViewById(R.id.get_reset_code);//倒计时显示
        validate_pw_et = (EditText) findViewById(R.id.validate_pw_et);
        validate_pw_next_step_bt = (TextView) findViewById(R.id.validate_pw_next_step_bt);//下一步
        validate_pw_next_step_bt.setOnClickListener(this);

        Re_validate_pw_edit_ll = (LinearLayout) findViewById(R.id.Re_validate_pw_edit_ll);//重置密码界面
        reset_pw_et = (EditText) findViewById(R.id.reset_pw_et);
        reset_pw_comfirm_et = (EditText) findViewById(R.id.reset_pw_comfirm_et);
        validate_pw_submit_bt = (Button) findViewById(R.id.validate_pw_submit_bt);//确认
        validate_pw_submit_bt.setOnClickListener(this);
        layout_get_verification_code.setVisibility(View.VISIBLE);
        validate_pw_edit_ll.setVisibility(View.GONE);
        Re_validate_pw_edit_ll.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        int id = v.getId();
        // Every button goes through this guard, so a second tap in quick succession is dropped
        // before any branch runs.
        if (ToolUtil.isFastDoubleClick()) {
            return;
        }
        switch (id) {
            case R.id.forget_pw_login_bt:// 获取验证码
                clickCommitBt();
                break;
            case R.id.forget_pw_title_back_ll://返回
                finish();
                break;
            case R.id.tv_shangyibu://上一步
                layout_get_verification_code.setVisibility(View.VISIBLE);
                validate_pw_edit_ll.setVisibility(View.GONE);
                Re_validate_pw_edit_ll.setVisibility(View.GONE);
                // Stop the pending tick first, otherwise the countdown would keep running while
                // the user re-enters the phone number.
                mHandler60s.removeCallbacks(mRunn60s);
                // Restored to 60 so the next code request counts down from the full value.
                timeNum = 60;//重置倒计时
                //手机号，验证码，重置密码，确认密码清空
                mobileET.setText("");
                validate_pw_et.setText("");
                reset_pw_et.setText("");
                reset_pw_comfirm_et.setText("");
                break;
            case R.id.validate_pw_next_step_bt://下一步
                clickValidateBt();
                break;
            case R.id.validate_pw_submit_bt://提交

                clickResetBt();
                break;

            default:
                break;
        }
    }

    private void clickResetBt() {
        // Both fields are trimmed, so leading or trailing spaces never reach checkPassword or the
        // server.
        newPassword = reset_pw_et.getText().toString().trim();
        reNewPassword = reset_pw_comfirm_et.getText().toString().trim();
        if (!checkPassword()) return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", AppConfig.getDeviceId(this));
        params.put("device_type", "Android");
        params.put("name", mMobile);
        params.put("password", newPassword);

        // ServerUtil reports the outcome by sending a Message to handlerModifyPassword, where the
        // result code is turned into a toast.
        ServerUtil server = new ServerUtil(this, handlerModifyPassword);
        server.resetPassword(params);
    }

    private void clickValidateBt() {
        String code = validate_pw_et.getText().toString().trim();
        // Empty input is caught first, so the wrong-code toast only appears for a non-empty code.
        if ("".equals(code)) {
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_null));
        } else if (!mVerificationCode.equals(code)) {
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_error));
        } else {
            layout_get_verification_code.setVisibility(View.GONE);
            validate_pw_edit_ll.setVisibility(View.GONE);
            Re_validate_pw_edit_ll.setVisibility(View.VISIBLE);
            validate_pw_et.setText("");
            ToastUtil.showToastAndCancel(this, getString(R.string.forgetpsssword_code_correct_toast));
        }

    }

    /**
     * 功能描述: 检查密码
     * @return
     */
    private boolean checkPassword() {

        // Checks run in a fixed order and only the first failing one shows a toast; for example
        // "abc12" typed twice passes the empty and match checks and is rejected by the length
        // check because 5 is less than 6.
        if ("".equals(newPassword)) {

            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_newpwd_null));

        } else if ("".equals(reNewPassword)) {

            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_rnewpwd_null));

        } else if (!newPassword.equals(reNewPassword)) {

            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_twice_password));

        } else if (newPassword.length() < 6 || reNewPassword.length() < 6) {

            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_password_length));

        } else {
            return true;
        }

        return false;
    }

    private void clickCommitBt() {

        mMobile = mobileET.getText().toString().trim();

        // checkMobile validates the number; only then is the code dialog built, with the listener
        // that moves the screen to the next step.
        if (phoneUtil.checkMobile(mContext, mMobile)) {

            mDiaglogGetCodeHolder = new DiaglogGetCodeHolder(mContext, mMobile);

            mDiaglogGetCodeHolder.setGetCodeListener(new MysetGetCodeListener());

        }
    }

    private class ModifyPasswordHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // what carries the server's result code: 1 means success, 0 and any unlisted code show
            // the generic failure toast, and the four listed error codes each map to their own
            // message.
            switch (msg.what) {

                case 1000:

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.public_system_error));
                    break;

                case 1009:

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updatepwd_forget_mobile_freezed));
                    break;

                case 1022:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updatepwd_forget_mobile_not_exists));
                    break;
                case 1023:

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.lr_forgetpwd_code_invalid));

                    break;

                case 0:// 更改失败

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updatepwd_forget_failed));

                    break;

                case 1:// 更改成功

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updatepwd_forget_success));

                    // Success is the only case that closes the screen.
                    finish();

                    break;

                default:

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updatepwd_forget_failed));

                    break;
            }

            return true;
        }

    }

    /**
     * 功能描述: myGetCodeListener  获取验证码的监听器
     */
    private class MysetGetCodeListener implements DiaglogGetCodeHolder.GetCodeListener {

        @Override
        public void onOK(String code) {
            // Kept for the local comparison in clickValidateBt.
            mVerificationCode = code;
            // First tick fires after one second; with timeNum at 60 the ticks show 59 down to 0,
            // and the tick after 0 stops reposting.
            mHandler60s.postDelayed(mRunn60s, 1000);
            layout_get_verification_code.setVisibility(View.GONE);
            validate_pw_edit_ll.setVisibility(View.VISIBLE);

            Re_validate_pw_edit_ll.setVisibility(View.GONE);
        }


        @Override
        public void onError(String errorMsg) {

            // The error text is matched against three fixed messages, each mapped to its own
            // toast; any other text shows nothing.
            if ("短信发送失败".equals(errorMsg)) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_fail));
            } else if ("图片验证码错误".equals(errorMsg)) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_error));
            } else if ("请间隔2分钟再发送短信".equals(errorMsg)) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_pending));
            }
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // Back closes the activity whatever step is showing, and returning true consumes the
            // key.
            case KeyEvent.KEYCODE_BACK:

                finish();

                return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(mPageName); //统计页面

        MobclickAgent.onResume(mContext);
    }

    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(mPageName);

        MobclickAgent.onPause(mContext);

    }

    protected void onDestroy() {

        super.onDestroy();
        // Removing pending ticks stops mRunn60s from updating a view after the activity is gone.
        mHandler60s.removeCallbacks(mRunn60s);//停止倒计时
    }

    Runnable mRunn60s = new Runnable() {
        @Override
        public void run() {
            // Post-decrement: the test sees the old value, so with timeNum at 1 the text shows 0,
            // and the next tick, seeing 0, stops and leaves timeNum at -1.
            if (timeNum-- == 0) {
                mHandler60s.removeCallbacks(mRunn60s);
            } else {
                get_reset_code.setText(timeNum + getResources().getString(R.string.forgetpassword_daojishi));
                mHandler60s.postDelayed(mRunn60s, 1000);
            }
        }
    };

}
