package com.lorrimex.android.kone.holder.H3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.socket.H3.H3SocketThread;
import com.lorrimex.android.kone.util.ToastUtil;

/**
 * H3盒子播放控制（Wi-Fi模式）
 * 指令经UDP发往盒子(H3SocketThread)，为 "H3_" 加上与个推透传相同的类型名，
 * 如 "H3_PLAY_PAUSE"、"H3_VOL+"；回复含 "OK" 为成功
 */
public class H3ControlHolder {

    private Context mContext;

    /**
     * 与H3ControlActivity相同的操作码，回复在创建本类的线程处理
     */
    Handler mH3ControlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!String.valueOf(msg.obj).contains("OK")) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_h3_failed));
                return;
            }
            switch (msg.what) {
                case 31111:     //静音、重唱
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    break;
                case 30001:    //播放/暂停
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_play_pause_success));
                    break;
                case 30002:     //切歌
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));
                    break;
                case 30003:         //伴唱/原唱
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_accompany_original_success));
                    break;
                case 30004:     //音量-
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicminus_success));
                    break;
                case 30005:      //音量+
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_success));
                    break;
            }
        }
    };

    public H3ControlHolder(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * 播放/暂停
     */
    public void setH3PlayPause() {
        sendH3Messages(30001, "H3_PLAY_PAUSE");
    }

    /**
     * 切歌
     */
    public void setH3Qiege() {
        sendH3Messages(30002, "H3_NEXT_SONG");
    }

    /**
     * 原唱/伴唱
     */
    public void setH3SwitchTrack() {
        sendH3Messages(30003, "H3_YC_BC");
    }

    /**
     * 静音
     */
    public void setH3Jingyin() {
        sendH3Messages(31111, "H3_MUTE");
    }

    /**
     * 重唱
     */
    public void setH3RePlay() {
        sendH3Messages(31111, "H3_REPLAY");
    }

    /**
     * 音量-
     */
    public void setH3VolDown() {
        sendH3Messages(30004, "H3_VOL-");
    }

    /**
     * 音量+
     */
    public void setH3VolUp() {
        sendH3Messages(30005, "H3_VOL+");
    }

    private void sendH3Messages(int H3CommandWhat, String H3Commands) {
        new H3SocketThread(mH3ControlHandler, H3CommandWhat, H3Commands).start();
    }
}
