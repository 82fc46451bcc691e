/*
 * Lets a user change their password. onClick reads the three password fields and the stored
 * UserEntity, and checkAndUpdatePassword checks them locally in a fixed order. If every check
 * passes, it shows a progress dialog and passes the parameters to ServerUtil together with this
 * activity's handler. The reply comes back as a Message, and ModifyPasswordCallback dismisses the
 * shared progressDialog and turns the message's what code into a toast. onResume and onPause
 * report page start and end to Umeng analytics under mPageName.
 */
package com.lorrimex.android.kone.activity.user;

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
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.BaseProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout title_back_ll;
    private EditText old_password_et;
    private EditText new_password_et;
    private EditText et_modifypsw_re_new_psw_edit;
    private Button update_bt;
    private Context mContext;
    /**
     * Set by checkAndUpdatePassword and dismissed by the callback, so it links the request to its
     * reply; it stays null until the first submit gets past validation.
     */
    private Dialog progressDialog;
    private final String mPageName = "ModifyPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword);
        mContext = this;
        init();
    }

    private void init() {
        this.title_back_ll = ((LinearLayout) findViewById(R.id.modifypsw_title_back_ll));
        this.title_back_ll.setOnClickListener(this);
        this.old_password_et = ((EditText) findViewById(R.id.modifypsw_psw_edit));
        this.new_password_et = ((EditText) findViewById(R.id.modifypsw_new_psw_edit));
        this.et_modifypsw_re_new_psw_edit = ((EditText) findViewById(R.id.et_modifypsw_re_new_psw_edit));
        this.update_bt = ((Button) findViewById(R.id.modifypsw_submit_bt));
        this.update_bt.setOnClickListener(this);
    }

    @Override
    public Dialog getNewProgressDialog(String message) {
        Dialog progressDialog = new BaseProgressDialog(this, message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Created in a field initializer while the activity is built, so it binds to that thread's
     * looper and the callback runs there.
     */
    private Handler handler = new Handler(new ModifyPasswordCallback());

    public void onClick(View v) {
        int vId = v.getId();
        // The debounce check comes before the switch, so a fast repeat tap is ignored for both
        // back and submit.
        if (ToolUtil.isFastDoubleClick()) {
            return;
        }
        switch (vId) {
            case R.id.modifypsw_title_back_ll:
                finish();
                break;
            case R.id.modifypsw_submit_bt:
                String newPassword = this.new_password_et.getText().toString().trim();
                String reNewPassword = this.et_modifypsw_re_new_psw_edit.getText().toString().trim();
                String oldPassword = this.old_password_et.getText().toString().trim();
                UserEntity u = AboutPreferences.getUser(this);
                checkAndUpdatePassword(newPassword, reNewPassword, oldPassword, u);
                break;
            default:
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; returning true consumes the event after finishing.
        if (keyCode == 4) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkAndUpdatePassword(String newPassword, String reNewPassword,
                                        String oldPassword, UserEntity u) {
        // The inputs were trimmed in onClick, so a field of only spaces counts as empty here.
        if ("".equals(oldPassword)){
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_oldpwd_null));
            return;
        }

        // The first failing check shows its own toast and returns, so each tap produces at most
        // one message; the old password must match the copy stored through AboutPreferences.
        if (!oldPassword.equals(u.getPassword())){
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_oldpwd_error));
            return;
        }

        if ("".equals(newPassword)) {
            ToastUtil.showToastAndCancel(this,
                    getString(R.string.lr_forgetpwd_newpwd_null));
            return;
        }


        // Length is measured after trimming: "abc12" (5) is rejected and "abc123" (6) passes.
        if(newPassword.length() < 6){
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_password_length));
            return;
        }

        // The exact, case-sensitive comparison runs only after the length check, so a short
        // password reports length rather than mismatch.
        if (!newPassword.equals(reNewPassword)){
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_twice_password));
            return;
        }

        progressDialog = getNewProgressDialog(getString(R.string.updatepwd_loading));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);

        // The session key and both passwords are sent as string pairs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", u.getSessionKey());
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        // The in-memory entity gets the new password before the request, so the UserEntity handed
        // to updatePassword already carries it.
        u.setPassword(newPassword);
        new ServerUtil(this, handler).updatePassword(params, u);

    }

    private class ModifyPasswordCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            int result = msg.what;
            // Guarded because the dialog may be null or already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 1000 shows the system-error text, 0 the failure text and 1 the success path; any
            // other code only dismisses the dialog, and returning true marks every message
            // handled.
            if (result == 1000) {
                ToastUtil.showToastAndCancel(ModifyPasswordActivity.this, getString(R.string.public_system_error));
            } else if (result == 0) {
                ToastUtil.showToastAndCancel(ModifyPasswordActivity.this, getString(R.string.updatepwd_failed));
            } else if (result == 1) {
                // The old and new fields are cleared before onBackPressed leaves the screen, and
                // the success toast is shown after that.
                ModifyPasswordActivity.this.new_password_et.setText("");
                ModifyPasswordActivity.this.old_password_et.setText("");
                ModifyPasswordActivity.this.onBackPressed();
                ToastUtil.showToastAndCancel(ModifyPasswordActivity.this, getString(R.string.updatepwd_success));
            }
            return true;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // mContext was set in onCreate, so it is the activity itself here.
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
