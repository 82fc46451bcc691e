/*
 * Sends commands that switch a movie's subtitle or audio track and reports the outcome in toasts,
 * showing its dialog as soon as it is constructed. Each tap is routed by
 * AppConfig.IS_GETUI_4G_MODE. In that mode it goes through GetuiHolder as a MOVIE_CONTROL message
 * whose success callback posts to mHandler. Otherwise it goes over a new UniversalSocketThread
 * built from SocketOperateHolder, and operateMusicControlHandler parses the reply and toasts the
 * new subtitle or track name or a failure.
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

/**
 * 观影 换音轨/字幕Dialog
 */

public class DialogGuanyingHolder {
    private BaseAlertDialog guanyingAlertDialog;
    private Context mContext;
    private SocketOperateHolder socketOperateHolder;
    private LinearLayout layout_change_subtitle;
    private LinearLayout layout_change_track;
    private UniversalSocketThread mSocketClient;

    /**
     * SocketOperateHolder is created before the dialog so the click listeners can build socket
     * commands from it.
     */
    public DialogGuanyingHolder(Context context){
        this.mContext = context;
        socketOperateHolder = new SocketOperateHolder();
        showguanyingdiaglog();
    };

    private void showguanyingdiaglog(){
        if (null == guanyingAlertDialog) {
            guanyingAlertDialog = new BaseAlertDialog(mContext);
        }
        guanyingAlertDialog.show();
        // The layout is set after show(), and the two option rows are found in it.
        guanyingAlertDialog.setContentView(R.layout.music_control_for_guanying);
        layout_change_subtitle = (LinearLayout) guanyingAlertDialog.findViewById(R.id.layout_change_subtitle);
        layout_change_subtitle.setOnClickListener(new guanyingonclick());
        layout_change_track = (LinearLayout)guanyingAlertDialog.findViewById(R.id.layout_change_track);
        layout_change_track.setOnClickListener(new guanyingonclick());
    }


    private class guanyingonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_change_subtitle:
                    //换字幕
                    if (AppConfig.IS_GETUI_4G_MODE){
                        //个推：发送观影控制消息
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "MOVIE_CONTROL", "SUBTITLES"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                // Posting a message instead of toasting here puts the toast on the
                                // thread that owns mHandler.
                                mHandler.sendMessage(msg);
                            }
                        });
                    }else {
                        //通过socket发送换字幕的消息
                        sendMessages(KTVOperateCode.CHANGE_SUBTITLE,socketOperateHolder.changeSubtitle());
                    }
                    break;
                case R.id.layout_change_track:
                    //换音轨
                    if (AppConfig.IS_GETUI_4G_MODE){
                        //个推：发送观影控制消息
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "MOVIE_CONTROL", "SOUNDTRACKS"), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }else {
                        //通过socket发送换音轨的消息
                        sendMessages(KTVOperateCode.CHANGE_TRACK,socketOperateHolder.changeTrack());
                    }
                    break;
            }
        }
    }

    //服务器返回结果
    private Handler operateMusicControlHandler = new Handler(){
        public void handleMessage(Message msg) {
            int what = msg.what;
            // String.valueOf turns a null obj into "null", which lacks the expected prefix and so
            // takes the failure branch.
            String msgInfo = String.valueOf(msg.obj);
            String[] splits;
            switch (what) {
                case -KTVOperateCode.CHANGE_SUBTITLE://换字幕
                    if (msgInfo.contains("EXC_SUBTITLES#")){
                        // Cuts at the last underscore, then splits on "#".
                        // "EXC_SUBTITLES#English_1" becomes "EXC_SUBTITLES#English", which splits
                        // into two parts, so English is shown. Without a later underscore, as in
                        // "EXC_SUBTITLES#English", the cut falls inside the prefix, leaving one
                        // part and no toast.
                        splits = msgInfo.substring(0, msgInfo.lastIndexOf("_")).split("#");
                        if (splits.length == 2) {
                            String mTrack = splits[1];
                            String toastValue = String.format(mContext.getResources().getString(R.string.toast_switch_to), mTrack);
                            ToastUtil.showToastAndCancel(mContext,toastValue);
                        }
                    }else {
                        //失败的问题:
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_subtitle_switch_failed));
                    }
                    break;
                case -KTVOperateCode.CHANGE_TRACK://换音轨
                    if (msgInfo.contains("EXC_SOUNDTRACKS#")){
                        // Parsed the same way as the subtitle reply. "EXC_SOUNDTRACKS#Stereo_2"
                        // gives two parts and toasts Stereo, while a second "#" before the cut
                        // gives three parts and no toast.
                        splits = msgInfo.substring(0, msgInfo.lastIndexOf("_")).split("#");
                        if (splits.length == 2) {
                            String mTrack = splits[1];
                            String toastValue = String.format(mContext.getResources().getString(R.string.toast_switch_to), mTrack);
                            ToastUtil.showToastAndCancel(mContext,toastValue);
                        }
                    }else {
                        //失败的问题:
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_subtitle_switch_failed));
                    }
                    break;
            }
        }
    };

    /**
     * Starts a new UniversalSocketThread for each command and keeps only the latest one in
     * mSocketClient. Replies to these commands are handled above under the negated mType.
     */
    private void sendMessages(int mType, String mOperate) {
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, mType, mOperate, "", true, false);
        mSocketClient.start();
    }

    /**
     * Shows the success toast only for GETUI_HANDLE_OK, the message both Getui callbacks post.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GetuiHandleWhatConfig.GETUI_HANDLE_OK){
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
            }
        }
    };

}
