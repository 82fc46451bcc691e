/*
 * Powers off the TV from the phone in one of two ways, chosen by the model string saved in shared
 * preferences. For "H5" it shows a password dialog, and confirming sends the trimmed text. For
 * "A55" it shows a yes/no dialog, and a yes reaches dialogHandler and sends the command without a
 * password. Each send goes either as an "STB_OFF" push transmission, when
 * AppConfig.IS_GETUI_4G_MODE is set, or as a socket command whose reply operateMusicControlHandler
 * turns into a success or failure toast.
 */
package com.lorrimex.android.kone.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.KTVOperateCode;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.util.DialogUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;

public class DialogPowerOffHolder {

    private Context mContext;
    private SocketOperateHolder socketOperateHolder;
    /**
     * Opened with mode 0x0000, which equals Context.MODE_PRIVATE.
     */
    private SharedPreferences mPrefs;

    /**
     * Holds only the latest socket thread; each send replaces it.
     */
    private UniversalSocketThread mSocketClient;

    //电视关机
    private BaseAlertDialog baseAlertDialog;
    private EditText etSendTextToTv;
    private Button btn_commit_powerok, btn_commit_powerno;

    /**
     * Passed to DialogUtil with dialogHandler; dialogHandler acts only on messages whose what
     * equals this value.
     */
    private static final int requestCodePowerOff = 0x04;

    public DialogPowerOffHolder(Context context) {
        mContext = context;
        socketOperateHolder = new SocketOperateHolder();
        mPrefs = mContext.getSharedPreferences("kone_config", 0x0000);

        // The default "" matches neither model, so with no saved model the constructor shows
        // nothing and sends nothing.
        String model = mPrefs.getString("kone_ycsoft_model", "");

        if ("H5".equals(model)) {
            //弹出密码输入框，提交后电视关机
            showPoweroffDialog();

        } else if ("A55".equals(model)) {

            //确认后直接电视关机，无需密码
            DialogUtil.showDefaultThemeDialog(mContext, R.drawable.setting_power_off, mContext.getString(R.string.setting_poweroff),
                    mContext.getString(R.string.setting_poweroff_remind),
                    mContext.getString(R.string.setting_bind_dialog_yes),
                    mContext.getString(R.string.setting_bind_dialog_no), dialogHandler, requestCodePowerOff);
        }
    }

    /**
     * 关机确认对话框的回调
     */
    private Handler dialogHandler = new Handler() {
        // The confirmation dialog reports back by message: what must equal requestCodePowerOff and
        // arg1 must be 1 before anything is sent. Any other arg1 is ignored.
        public void handleMessage(Message msg) {
            int type1 = msg.what;
            int type2 = msg.arg1;

            if (type1 == requestCodePowerOff) {
                if (type2 == 1) {

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // No listener is passed, so the push path shows no toast. The empty second
                        // argument goes in place of a password.
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "STB_OFF", ""), null);

                    } else {
                        NoPWDpowerOff();
                    }
                }

            }
        }
    };

    /**
     * 带密码关机
     **/
    public void HavePWDpowerOff(String pwd) {
        // The password is passed through as given; the click handler trims it first.
        sendMessages(KTVOperateCode.SETTING_POWER_OFF, socketOperateHolder.powerOffHavePWD(pwd));
    }

    //A55 直接关机无需弹出密码
    public void NoPWDpowerOff() {
        sendMessages(KTVOperateCode.SETTING_POWER_OFF, socketOperateHolder.powerOffNoPWD());
    }

    /**
     * 电视关机Dialog
     */
    private void showPoweroffDialog() {
        if (baseAlertDialog == null) {
            baseAlertDialog = new BaseAlertDialog(mContext);
        }

        // The placeholder EditText is set before show(), but setContentView then replaces the
        // content, so the field actually read is et_message_to_tv from poweroff_tv.
        baseAlertDialog.setView(new EditText(mContext));
        baseAlertDialog.show();
        baseAlertDialog.setContentView(R.layout.poweroff_tv);
        etSendTextToTv = (EditText) baseAlertDialog.findViewById(R.id.et_message_to_tv);

        btn_commit_powerok = (Button) baseAlertDialog.findViewById(R.id.btn_commit_powerok);
        btn_commit_powerok.setOnClickListener(new myOnClickListener());

        btn_commit_powerno = (Button) baseAlertDialog.findViewById(R.id.btn_commit_powerno);
        btn_commit_powerno.setOnClickListener(new myOnClickListener());

        //点击对话框外部关闭对话框
        baseAlertDialog.setCanceledOnTouchOutside(true);

        // Focus is forced onto the password field so that showSoftInput below has a focused target
        // and the keyboard opens without a tap.
        etSendTextToTv.setFocusable(true);
        etSendTextToTv.setFocusableInTouchMode(true);
        etSendTextToTv.requestFocus();
        etSendTextToTv.requestFocusFromTouch();

        //显示键盘
        InputMethodManager inputManager = (InputMethodManager) etSendTextToTv
                .getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etSendTextToTv, 0);
    }

    private class myOnClickListener implements View.OnClickListener {

        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_commit_powerok:
                    // Surrounding spaces are trimmed, for example "  1234 " becomes "1234". An
                    // empty string is not rejected and is sent as is.
                    String etSendTextToTvString = etSendTextToTv.getText().toString().trim();

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "STB_OFF", etSendTextToTvString), null);

                    } else {
                        HavePWDpowerOff(etSendTextToTvString);
                    }

                    // The dialog closes right after sending, before any reply; the result shows up
                    // later as a toast from operateMusicControlHandler.
                    if (baseAlertDialog != null && baseAlertDialog.isShowing()) {
                        baseAlertDialog.dismiss();
                    }

                    break;


                case R.id.btn_commit_powerno:
                    if (baseAlertDialog != null && baseAlertDialog.isShowing()) {
                        baseAlertDialog.dismiss();
                    }
                    break;
            }
        }
    }

    private void sendMessages(int strId, String msg) {
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, strId, msg, "", true, false);
        mSocketClient.start();
    }

    /**
     * Only replies tagged -SETTING_POWER_OFF are handled; both the password and no-password sends
     * use that id, so their replies share one case.
     */
    private Handler operateMusicControlHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.what;
            String result = String.valueOf(msg.obj);

            switch (type) {
                case -KTVOperateCode.SETTING_POWER_OFF:
                    // Success means the reply contains "OK", case-sensitive; a null reply becomes
                    // "null" and counts as failure.
                    if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.setting_power_off_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.setting_power_off_success));

                    }
                    break;

                default:
                    break;
            }
        }
    };
}
