/*
 * Opens a four-button service panel as soon as the object is built and sends a service request for
 * each button tapped. A click sends either a push transmission built from "SERVER_CONTROL" and a
 * short code, when AppConfig.IS_GETUI_4G_MODE is set, or a socket command from SocketOperateHolder
 * tagged with the id 20000. Socket replies reach operateMusicControlHandler and show a success or
 * failure toast. Push sends show a success toast only when the transmission listener calls SendOk,
 * through mGeTuiHandler.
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
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.BaseAlertDialog;

public class DialogServiceHolder {

    private Context mContext;

    private LinearLayout layout_music_control_clean,
            layout_music_control_checkout, layout_music_control_tuner,
            layout_music_control_other;

    private SocketOperateHolder socketOperateHolder;
    private BaseAlertDialog serverAlertDialog;
    /**
     * Holds only the most recently started thread; each click replaces it, while older threads
     * still report to the same handler.
     */
    private UniversalSocketThread mSocketClient;


    /**
     * The constructor opens the panel directly, so creating the holder is the call that shows it.
     */
    public DialogServiceHolder(Context context) {

        mContext = context;
        socketOperateHolder = new SocketOperateHolder();

        showserverdiaglog();

    }

    /**
     * 服务控制Dialog
     */
    private void showserverdiaglog() {
        // Created once per holder, and the constructor is the only caller, so every holder has its
        // own dialog.
        if (serverAlertDialog == null) {
            serverAlertDialog = new BaseAlertDialog(mContext);
        }
        // Content is set after show(), and the lookups run on the dialog; music_server_control
        // must contain all four ids, or the listener setup below gets null.
        serverAlertDialog.show();
        serverAlertDialog.setContentView(R.layout.music_server_control);

        layout_music_control_clean = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_clean);
        layout_music_control_checkout = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_checkout);
        layout_music_control_tuner = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_tuner);
        layout_music_control_other = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_other);

        layout_music_control_clean.setOnClickListener(new serverhonclick());
        layout_music_control_checkout.setOnClickListener(new serverhonclick());
        layout_music_control_tuner.setOnClickListener(new serverhonclick());
        layout_music_control_other.setOnClickListener(new serverhonclick());
    }

    /**
     * The reply is expected back with what equal to -strId; every caller here passes 20000, so
     * replies come back as -20000.
     */
    private void sendMessages(int strId, String msg) {
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, strId, msg, "", true, false);
        mSocketClient.start();
    }

    private class serverhonclick implements View.OnClickListener {

        serverhonclick() {
        }

        public void onClick(View v) {
            // Each case chooses between the push path and the socket path from the mode flag at
            // click time.
            switch (v.getId()) {
                case R.id.layout_music_control_clean:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // SendOk posts GETUI_HANDLE_OK rather than toasting directly, so the toast
                        // runs on mGeTuiHandler's looper. No failure callback exists, so a failed
                        // push shows nothing.
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "SERVER_CONTROL", "CLEAN"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        // All four service commands share the id 20000, so the reply handler
                        // cannot tell which button produced a reply; the toast is the same for
                        // each.
                        sendMessages(20000, socketOperateHolder.setControlClean());
                    }

                    break;
                case R.id.layout_music_control_checkout:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "SERVER_CONTROL", "PAY"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        sendMessages(20000, socketOperateHolder.setControlCheckout());
                    }

                    break;
                case R.id.layout_music_control_tuner:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "SERVER_CONTROL", "TY"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        sendMessages(20000, socketOperateHolder.setControlTuner());
                    }

                    break;
                case R.id.layout_music_control_other:

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "SERVER_CONTROL", "OTHER"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {

                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mGeTuiHandler.sendMessage(message);

                            }
                        });

                    } else {
                        sendMessages(20000, socketOperateHolder.setControlOther());
                    }

                    break;
            }
        }
    }

    // 个推成功与否的提示
    Handler mGeTuiHandler = new Handler() {
        // Bound to the looper of the thread that built the holder; only GETUI_HANDLE_OK produces a
        // toast.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == GetuiHandleWhatConfig.GETUI_HANDLE_OK) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
            }
        }
    };

    /**
     * 服务控制监听
     */
    private Handler operateMusicControlHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.what;
            // A null obj becomes the text "null", which fails the "OK" test below and shows the
            // failure toast.
            String result = String.valueOf(msg.obj);

            switch (type) {
                case -20000:
                    // Success is a case-sensitive substring match, so "OK" and "CLEAN OK" pass and
                    // "ok" fails.
                    if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.get_server_success));
                    }
                    break;
                // Replies with any other what value are dropped without a toast.
                default:
                    break;
            }
        }
    };
}
