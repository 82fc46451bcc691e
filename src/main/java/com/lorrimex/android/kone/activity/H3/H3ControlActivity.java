/*
 * Offers seven remote-control buttons for an H3 device: play/pause, next song, accompaniment
 * toggle, mute, replay, volume down and volume up. Each tap checks AppConfig.IS_GETUI_4G_MODE at
 * that moment. When the flag is set, a named command string is wrapped by
 * GetuiOperateHolder.ToGeTuiJsonString and sent through GetuiHolder.showTransmission, and the
 * SendOk callback posts a Message to mHandler, which shows a success toast. Otherwise the matching
 * H3ControlHolder method is called directly and this screen shows no toast. onCreate builds
 * mH3ControlHolder before InitView attaches the listeners that use it.
 */
package com.lorrimex.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.H3.H3ControlHolder;
import com.lorrimex.android.kone.util.ToastUtil;

public class H3ControlActivity extends Activity {
    private Context mContext;

    private ImageView img_contorl_play;
    private ImageView img_contorl_cutsong;
    private ImageView img_contorl_yc;
    private ImageView img_contorl_mute;
    private ImageView img_contorl_repeat;
    private RelativeLayout rl_voice_down;
    private RelativeLayout rl_voice_up;
    /**
     * Built once in onCreate and used only on the non-4G path of each button.
     */
    private H3ControlHolder mH3ControlHolder;

    /**
     * Created with the no-argument constructor while the activity is being built, so it binds to
     * that thread's looper and every toast runs there, whatever thread calls SendOk. Unknown what
     * codes fall through the switch and show nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetuiHandleWhatConfig.GETUI_HANDLE_OK:     //获取反馈
                    // GETUI_HANDLE_OK is the generic result; the mute and replay commands post it
                    // because they have no dedicated code, so they show the server-success text
                    // rather than a control-specific one.
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_PLAY_PAUSE:    //播放/暂停
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_play_pause_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG:     //切歌
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_YC_BC:         //伴唱/原唱
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_accompany_original_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_VOL_REDUCE:     //音量-
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicminus_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_VOL_ADD:      //音量+
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_success));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_control);
        mContext = this;
        mH3ControlHolder = new H3ControlHolder(mContext);
        InitView();
    }

    /**
     * Looks up the seven controls and gives each its own MyOnClick; since MyOnClick dispatches on
     * view id, one shared instance would behave the same.
     */
    private void InitView() {
        img_contorl_play = (ImageView) findViewById(R.id.img_contorl_play);
        img_contorl_cutsong = (ImageView) findViewById(R.id.img_contorl_cutsong);
        img_contorl_yc = (ImageView) findViewById(R.id.img_contorl_yc);
        img_contorl_mute = (ImageView) findViewById(R.id.img_contorl_mute);
        img_contorl_repeat = (ImageView) findViewById(R.id.img_contorl_repeat);
        rl_voice_down = (RelativeLayout) findViewById(R.id.rl_voice_down);
        rl_voice_up = (RelativeLayout) findViewById(R.id.rl_voice_up);

        img_contorl_play.setOnClickListener(new MyOnClick());
        img_contorl_cutsong.setOnClickListener(new MyOnClick());
        img_contorl_yc.setOnClickListener(new MyOnClick());
        img_contorl_mute.setOnClickListener(new MyOnClick());
        img_contorl_repeat.setOnClickListener(new MyOnClick());
        rl_voice_down.setOnClickListener(new MyOnClick());
        rl_voice_up.setOnClickListener(new MyOnClick());
    }

    private class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The view id picks the control, and every case follows the same pattern, differing
            // only in the command string, the handler code posted on success and the direct holder
            // method.
            switch (view.getId()) {
                case R.id.img_contorl_play://播放暂停
                    // Read on every tap, so changing the flag while this screen is open switches
                    // the path for the next press.
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // These commands carry no argument, so an empty string goes in the second
                        // slot, unlike the dialog screen, which passes a music id there.
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "PLAY_PAUSE", ""), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                // Posting a message rather than toasting inside SendOk keeps the
                                // UI work on mHandler's thread.
                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_PLAY_PAUSE;
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        mH3ControlHolder.setH3PlayPause();
                    }
                    break;
                case R.id.img_contorl_cutsong://切歌
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "NEXT_SONG", ""), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG;
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        // Off the 4G path no message is posted, so no toast appears from this
                        // screen.
                        mH3ControlHolder.setH3Qiege();
                    }
                    break;
                case R.id.img_contorl_yc://原唱/伴唱
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "YC_BC", ""), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_YC_BC;
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        mH3ControlHolder.setH3SwitchTrack();
                    }
                    break;
                case R.id.img_contorl_mute://静音
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "MUTE", ""), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        mH3ControlHolder.setH3Jingyin();
                    }
                    break;
                case R.id.img_contorl_repeat://重唱
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "REPLAY", ""), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message message = new Message();
                                // Replay, like mute, posts GETUI_HANDLE_OK, so its toast cannot be
                                // told apart from mute's.
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        mH3ControlHolder.setH3RePlay();
                    }
                    break;
                case R.id.rl_voice_down://话音-
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // The command names "VOL-" and "VOL+" are passed exactly as written into
                        // the JSON builder; their success toasts come from GETUI_HANDLE_VOL_REDUCE
                        // and GETUI_HANDLE_VOL_ADD respectively.
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "VOL-", ""), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_VOL_REDUCE;
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        mH3ControlHolder.setH3VolDown();
                    }
                    break;
                case R.id.rl_voice_up://话音+
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "VOL+", ""), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_VOL_ADD;
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        mH3ControlHolder.setH3VolUp();
                    }
                    break;
            }
        }

    }
}
