/*
 * Opens a light-control panel as soon as the object is built and turns each of its six buttons
 * into a remote light command. A click either sends a push transmission built from "LIGHT_CONTROL"
 * and a short code, when AppConfig.IS_GETUI_4G_MODE is set, or starts a UniversalSocketThread
 * carrying a command string from SocketOperateHolder and an operation id. Socket replies return to
 * operateMusicControlHandler, which matches them on the negated id and shows a success or failure
 * toast. Push sends only report success, through mGeTuiHandler, when the transmission listener
 * calls SendOk.
 */
package com.lorrimex.android.kone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.KTVOperateCode;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;

public class DialogLightHolder {

    /**
     * Used to build the dialog, resolve toast strings and pass to the push helpers, so it must be
     * a context that can host a dialog.
     */
    private Context mContext;

    // 中控灯光控制Dialog
    private LinearLayout lamp_soft_ll, lamp_light_ll, lamp_action_ll, lamp_emotion_ll, layout_light_all_close, layout_light_all_open;


    private SocketOperateHolder socketOperateHolder;
    private BaseAlertDialog lightAlertDialog;
    /**
     * Holds only the most recently started socket thread; each click replaces it, and earlier
     * threads still deliver their replies to the same handler.
     */
    private UniversalSocketThread mSocketClient;

    /**
     * Building the holder is what opens the panel: the constructor shows the dialog straight away,
     * so callers need no second call.
     */
    public DialogLightHolder(Context context) {

        mContext = context;
        socketOperateHolder = new SocketOperateHolder();
        showlightdiaglog();


    }

    /**
     * 灯光控制Dialog
     */
    private void showlightdiaglog() {
        // The dialog is created once per holder, and the constructor is the only caller, so each
        // new holder brings its own dialog.
        if (lightAlertDialog == null) {
            lightAlertDialog = new BaseAlertDialog(mContext);
        }

        // show() comes before setContentView, and the lookups below run on the dialog after its
        // content is set; the lamp_control layout must contain all six ids, or the matching
        // setOnClickListener call gets null.
        lightAlertDialog.show();
        lightAlertDialog.setContentView(R.layout.lamp_control);

        lamp_soft_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_soft_ll);
        lamp_light_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_light_ll);
        lamp_action_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_action_ll);
        lamp_emotion_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_emotion_ll);
        layout_light_all_close = (LinearLayout) lightAlertDialog.findViewById(R.id.layout_light_all_close);
        layout_light_all_open = (LinearLayout) lightAlertDialog.findViewById(R.id.layout_light_all_open);

        // The listener keeps no state of its own; all dispatch depends on the id of the clicked
        // view.
        lamp_soft_ll.setOnClickListener(new ligthonclick());
        lamp_light_ll.setOnClickListener(new ligthonclick());
        lamp_action_ll.setOnClickListener(new ligthonclick());
        lamp_emotion_ll.setOnClickListener(new ligthonclick());
        layout_light_all_close.setOnClickListener(new ligthonclick());
        layout_light_all_open.setOnClickListener(new ligthonclick());
    }

    /**
     * strId travels with the command so the reply can be told apart; operateMusicControlHandler
     * expects replies whose what is the negated strId, for example 10414 comes back as -10414.
     */
    private void sendMessages(int strId, String msg) {
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, strId, msg, "", true, false);
        mSocketClient.start();
    }

    class ligthonclick implements View.OnClickListener {

        ligthonclick() {
        }

        public void onClick(View v) {
            // Each case has the same two branches, and only the push code or the socket command
            // and id differ.
            switch (v.getId()) {
                case R.id.lamp_soft_ll:

                    // The mode flag is read on every click, so changing it takes effect on the
                    // next press without reopening the panel.
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // The listener does not show the toast itself. SendOk posts
                        // GETUI_HANDLE_OK to mGeTuiHandler, so the toast runs on the looper that
                        // handler was built on. No failure callback is given, so a failed push
                        // shows nothing here.
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "LIGHT_CONTROL", "RH"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    }
                    else{
                        // Reply comes back as -LIGHT_SOFT.
                        sendMessages(KTVOperateCode.LIGHT_SOFT, socketOperateHolder.lightSoft());
                    }

                    break;

                case R.id.lamp_light_ll:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "LIGHT_CONTROL", "ML"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        // Reply comes back as -LIGHT_BRIGHT.
                        sendMessages(KTVOperateCode.LIGHT_BRIGHT, socketOperateHolder.lightBright());
                    }

                    break;

                case R.id.lamp_action_ll:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "LIGHT_CONTROL", "DG"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        // Reply comes back as -LIGHT_HIGH.
                        sendMessages(KTVOperateCode.LIGHT_HIGH, socketOperateHolder.lightHigh());
                    }

                    break;

                case R.id.lamp_emotion_ll:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "LIGHT_CONTROL", "RQ"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        // Uses the literal id 10414, the same id as all-off and all-on, so replies
                        // to these three buttons fall into one shared case and cannot be told
                        // apart.
                        sendMessages(10414, socketOperateHolder.lightMotion());
                    }

                    break;

                case R.id.layout_light_all_close:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "LIGHT_CONTROL", "OFF"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        // Shares id 10414 with the emotion and all-on buttons.
                        sendMessages(10414, socketOperateHolder.lightAllOFF());
                    }
                    break;

                case R.id.layout_light_all_open:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "LIGHT_CONTROL", "ON"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        // Shares id 10414 with the emotion and all-off buttons.
                        sendMessages(10414, socketOperateHolder.lightAllOn());
                    }

                    break;


            }
        }
    }

    // 个推成功与否的提示
    Handler mGeTuiHandler = new Handler() {
        // Built with the no-argument Handler constructor while the holder is being built, so it
        // runs on that thread's looper; messages other than GETUI_HANDLE_OK are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == GetuiHandleWhatConfig.GETUI_HANDLE_OK) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
            }
        }
    };

    /**
     * 灯光控制监听
     */
    private Handler operateMusicControlHandler = new Handler() {
        // Replies are told apart only by msg.what; for each of the four known ids the toast
        // depends on whether the reply text contains "OK".
        public void handleMessage(Message msg) {
            int type = msg.what;
            // String.valueOf turns a null obj into "null", so a missing reply falls to the failure
            // toast instead of throwing.
            String result = String.valueOf(msg.obj);

            switch (type) {
                case -KTVOperateCode.LIGHT_SOFT:
                    // The test is a case-sensitive substring match: "OK" and "RESULT:OK" count as
                    // success, while "ok" or an empty reply count as failure.
                    if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_success));
                    }
                    break;

                case -KTVOperateCode.LIGHT_BRIGHT:
                    if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_success));
                    }
                    break;

                case -KTVOperateCode.LIGHT_HIGH:
                    if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_success));
                    }
                    break;

                case -10414:
                    if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_success));
                    }
                    break;

                // Any other what value, positive ones included, gets no toast.
                default:
                    break;
            }
        }
    };
}
