/*
 * Shows a sound-mode dialog as soon as it is constructed and turns each of its six mode buttons
 * into a remote command. A tap is routed by view id in Soundonclick. When
 * AppConfig.IS_GETUI_4G_MODE is set, a mode code is wrapped by GetuiOperateHolder and pushed
 * through GetuiHolder. Otherwise SocketOperateHolder builds a command string that sendMessages
 * hands to a new UniversalSocketThread. Both paths report back through a Handler, mGeTuiHandler
 * for push confirmations and operateMusicControlHandler for socket replies, and each turns the
 * result into a toast.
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

public class DiaglogSoundHolder {
    private BaseAlertDialog soundAlertDialog;
    /**
     * Replaced on each wifi send, so only the most recently started socket thread is referenced.
     */
    private UniversalSocketThread mSocketClient;
    /**
     * Built once in the constructor and reused to produce the wifi command string for every mode
     * button.
     */
    private SocketOperateHolder socketOperateHolder;
    private LinearLayout layout_music_control_major, layout_music_control_popular, layout_music_control_lyric, layout_music_control_rock,
            layout_music_control_sir, layout_music_control_meeting;
    /**
     * Used for the dialog, for string lookups and toasts, and passed to the push helpers.
     */
    private Context mContext;

    /**
     * Construction shows the dialog at once, so it must run where a dialog can be displayed,
     * normally the UI thread with an Activity context.
     */
    public DiaglogSoundHolder(Context context) {
        mContext = context;
        socketOperateHolder = new SocketOperateHolder();
        showSounddiaglog();
    }

    // 显示声音dialog
    private void showSounddiaglog() {
        // showSounddiaglog is called only from the constructor, so this is null on that call and
        // each holder creates its own dialog.
        if (soundAlertDialog == null) {
            soundAlertDialog = new BaseAlertDialog(mContext);
        }
        soundAlertDialog.show();
        // The content view is set after show(), and all six lookups below read this layout. If an
        // id is not in it, findViewById returns null and the setOnClickListener call below throws.
        soundAlertDialog.setContentView(R.layout.music_sound_control);
        layout_music_control_major = (LinearLayout) soundAlertDialog.findViewById(R.id.layout_music_control_major);
        layout_music_control_popular = (LinearLayout) soundAlertDialog.findViewById(R.id.layout_music_control_popular);
        layout_music_control_lyric = (LinearLayout) soundAlertDialog.findViewById(R.id.layout_music_control_lyric);
        layout_music_control_rock = (LinearLayout) soundAlertDialog.findViewById(R.id.layout_music_control_rock);
        layout_music_control_sir = (LinearLayout) soundAlertDialog.findViewById(R.id.layout_music_control_sir);
        layout_music_control_meeting = (LinearLayout) soundAlertDialog.findViewById(R.id.layout_music_control_meeting);

        // Each button gets its own listener instance, but they all act the same way because
        // onClick dispatches on the clicked view's id.
        layout_music_control_major.setOnClickListener(new Soundonclick());
        layout_music_control_popular.setOnClickListener(new Soundonclick());
        layout_music_control_lyric.setOnClickListener(new Soundonclick());
        layout_music_control_rock.setOnClickListener(new Soundonclick());
        layout_music_control_sir.setOnClickListener(new Soundonclick());
        layout_music_control_meeting.setOnClickListener(new Soundonclick());
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the holder. Messages sent from SendOk callbacks are handled there, whatever
     * thread calls SendOk.
     */
    Handler mGeTuiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the success code shows a toast; any other what value is dropped.
                case GetuiHandleWhatConfig.GETUI_HANDLE_OK:

                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    break;
                default:
                    break;
            }
        }
    };

    // 点击事件
    class Soundonclick implements View.OnClickListener {
        public Soundonclick() {
        }

        @Override
        public void onClick(View v) {
            // Every case follows the same two-way pattern and differs only in the push mode code
            // and the SocketOperateHolder method. Adding a mode needs a new layout id, a new case
            // here and a listener registered in showSounddiaglog.
            switch (v.getId()) {
                case R.id.layout_music_control_lyric:
                    // The flag is read on each tap rather than cached, so the transport follows
                    // AppConfig at click time.
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
                                        "YX_CONTROL", "SOFT"),
                                new OnGeituiListener() {
                                    @Override
                                    public void SendOk() {
                                        // SendOk only posts a message, and the toast itself is
                                        // shown by mGeTuiHandler on its own thread.
                                        Message message = new Message();
                                        message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                        mGeTuiHandler.sendMessage(message);
                                    }
                                });
                    } else {
                        // wifi模式

                        sendMessages(20000, socketOperateHolder.setControlLyric());
                    }

                    break;
                case R.id.layout_music_control_major:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
                                        "YX_CONTROL", "PRO"),
                                new OnGeituiListener() {
                                    @Override
                                    public void SendOk() {
                                        Message message = new Message();
                                        message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                        mGeTuiHandler.sendMessage(message);
                                    }
                                });
                    } else {
                        // wifi模式

                        sendMessages(20000, socketOperateHolder.setControlMajor());
                    }

                    break;
                case R.id.layout_music_control_meeting:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
                                        "YX_CONTROL", "MEET"),
                                new OnGeituiListener() {
                                    @Override
                                    public void SendOk() {
                                        Message message = new Message();
                                        message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                        mGeTuiHandler.sendMessage(message);
                                    }
                                });
                    } else {
                        // wifi模式

                        sendMessages(20000, socketOperateHolder.setControlMeeting());
                    }

                    break;
                case R.id.layout_music_control_popular:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
                                        "YX_CONTROL", "POP"),
                                new OnGeituiListener() {
                                    @Override
                                    public void SendOk() {
                                        Message message = new Message();
                                        message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                        mGeTuiHandler.sendMessage(message);
                                    }
                                });
                    } else {
                        // wifi模式

                        sendMessages(20000, socketOperateHolder.setControlPopular());
                    }

                    break;
                case R.id.layout_music_control_rock:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
                                        "YX_CONTROL", "ROCK"),
                                new OnGeituiListener() {
                                    @Override
                                    public void SendOk() {
                                        Message message = new Message();
                                        message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                        mGeTuiHandler.sendMessage(message);
                                    }
                                });
                    } else {
                        // wifi模式

                        sendMessages(20000, socketOperateHolder.setControlRock());
                    }

                    break;
                case R.id.layout_music_control_sir:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // 4g 推送模式
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
                                        "YX_CONTROL", "JZ"),
                                new OnGeituiListener() {
                                    @Override
                                    public void SendOk() {
                                        Message message = new Message();
                                        message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                        mGeTuiHandler.sendMessage(message);
                                    }
                                });
                    } else {
                        // wifi模式

                        sendMessages(20000, socketOperateHolder.setControlSir());
                    }

                    break;
                default:
                    break;
            }
        }
    }

    // 发送命令
    private void sendMessages(int order, String string) {
        // Each call starts a fresh thread with order code 20000, the command string, an empty
        // fourth argument and two flags. The reply comes back through operateMusicControlHandler.
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, order, string, "", true, false);
        mSocketClient.start();
    }

    /**
     * Only a message whose what is -20000, the negation of the order passed in sendMessages, is
     * treated as a reply. Any other order in sendMessages would need the matching negative value
     * here.
     */
    private Handler operateMusicControlHandler = new Handler() {// 操作返回处理函数

        public void handleMessage(Message msg) {
            int msgorder = msg.what;
            // String.valueOf turns a null obj into the text "null", so a missing body falls
            // through to the failure toast instead of throwing.
            String msgbody = String.valueOf(msg.obj);
            if (msgorder == -20000) {

                // Success is a substring test, so any body containing "OK", such as "RESULT_OK",
                // counts as success and everything else shows the failure string.
                if (msgbody.contains("OK")) {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                } else {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                }

            }
        }
    };

}
