/*
 * Sends commands for a KTV box, which SocketOperateHolder builds, and turns the box's replies into
 * toasts or saved state. Each request starts a new UniversalSocketThread. Song requests (order,
 * insert and priority) use the three-argument sendMessages, which binds sodHandler and passes the
 * song number along. Setup queries (kone code and server version) use the four-argument form,
 * which binds operateMusicControlHandler. Replies arrive as Messages whose obj is the reply text.
 * A kone code request chains a second request: its reply handler hashes the code and sends
 * SETTING_GET_KTV_INFO with the result.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;

/**
 * 一些连续操作的收集处理
 *
 */
public class KTVControlHolder {

    /**
     * Used by the reply handlers for string resources and toasts.
     */
    private Context mContext;

    private SocketOperateHolder mSocketOperateHolder;

    /**
     * Holds only the most recently started socket thread; each sendMessages call replaces it.
     */
    private UniversalSocketThread mSocketClient;

    /**
     * The first 8 characters of the hashed kone code. It is set only when the
     * SETTING_GET_KONE_CODE reply arrives, so it stays null until then.
     */
    private String koneCode;

    /**
     * 点歌、插歌、优先
     * 服务器的回复以取负的操作码返回
     */
    Handler sodHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int handleCode = msg.what;
            String result = (String) msg.obj;
            switch (handleCode) {
                case -KTVOperateCode.ORDER_SONG:
                    // OVER_100 is tested before OK, so a reply containing both shows the limit
                    // message. Any other reply without OK counts as a failure.
                    if (result.contains("OVER_100")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.order_over_100));
                    } else if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_order_song_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_order_song_success));
                    }
                    break;
                // Insert requests are also sent under PRIORITY_SONG, so their replies land here
                // and show the priority-song messages.
                case -KTVOperateCode.PRIORITY_SONG:
                    if (result.contains("OVER_100")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.order_over_100));
                    } else if (!result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_priority_song_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_priority_song_success));
                    }
                    break;
            }
        }
    };

    /**
     * Handles replies to setup queries. Replies to SETTING_GET_KTV_INFO, and any other code, fall
     * through the switch and are ignored.
     */
    Handler operateMusicControlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int handleCode = msg.what;
            String back = String.valueOf(msg.obj);
            switch (handleCode) {
                case -KTVOperateCode.SETTING_GET_KONE_CODE:
                    String mcode = (String) msg.obj;
                    // Drops everything from the last underscore onward, appends a fixed suffix,
                    // then takes the MD5 and trims it. For example, a reply "ABC_1" hashes "ABC"
                    // plus the suffix. A reply with no underscore makes lastIndexOf return -1, and
                    // substring then throws.
                    String koneCodeStr = ToolUtil.MD5(mcode.substring(0, mcode.lastIndexOf("_"))
                            + "SALT_PLACEHOLDER").trim();
                    koneCode = koneCodeStr.substring(0, 8);
                    // Chains the KTV info request using the new code. Its reply returns to this
                    // same handler.
                    sendMessages(KTVOperateCode.SETTING_GET_KTV_INFO,
                            mSocketOperateHolder.getKtvInfo(koneCode), false, false);
                    Logger.d("kone code:" + koneCode);
                    break;
                case -KTVOperateCode.SERVER_VERSION:
                    String version = msg.obj.toString();
                    Logger.i("version=" + version);
                    // VER3 is tested first, so a reply containing both sets VER3. A reply
                    // containing neither leaves Constant.SERVER_VERSION unchanged.
                    if (version.contains("VER3")) {
                        Constant.SERVER_VERSION = "VER3";
                    } else if (version.contains("VER5")) {
                        Constant.SERVER_VERSION = "VER5";
                    }
                    break;
            }
        }
    };


    /**
     * Both Handlers are created during field initialisation with no Looper argument, so this
     * constructor must run on a thread that has a Looper. Their callbacks then run on that thread.
     */
    public KTVControlHolder(Context mContext) {
        super();
        this.mContext = mContext;
        mSocketOperateHolder = new SocketOperateHolder();
    }

    /**
     * Starts the two-step kone code lookup. koneCode is filled in later, from the reply handler.
     */
    public void getKoneCode() {
        String code = mSocketOperateHolder.getKoneCode();
        sendMessages(KTVOperateCode.SETTING_GET_KONE_CODE, code, false, false);
    }

    public void getServerVersion() {
        String getServerVersion = mSocketOperateHolder.getServerVersion();
        // This is the only request that passes true as the last flag.
        sendMessages(KTVOperateCode.SERVER_VERSION, getServerVersion, false, true);
    }

    /**
     * 优先播放
     */
    public void PriortySongToOrderList(SongEntity recommendSongEntity) {
        String sendCmd = mSocketOperateHolder.PriortySongToOrderList(recommendSongEntity);
        sendMessages(KTVOperateCode.PRIORITY_SONG, recommendSongEntity.getNumber(), sendCmd);
    }

    /**
     * 插歌
     */
    public void InsertSongToOrderList(SongEntity recommendSongEntity) {
        String InsertCmd = mSocketOperateHolder.InsertSongToOrderList(recommendSongEntity);
        // A null command means nothing was built to send, so no thread starts and no toast
        // appears.
        if (InsertCmd == null) {
            return;
        }
        sendMessages(KTVOperateCode.PRIORITY_SONG, recommendSongEntity.getNumber(), InsertCmd);
    }

    /**
     * 点歌
     */
    public void AddSongToOrderList(SongEntity recommendSongEntity) {
        String orderCmd = mSocketOperateHolder.AddSongToOrderList(recommendSongEntity);
        if (orderCmd == null) {
            return;
        }
        sendMessages(KTVOperateCode.ORDER_SONG, recommendSongEntity.getNumber(), orderCmd);
    }

    /**
     * Setup path: passes an empty song id and the caller's two flags. Replies go to
     * operateMusicControlHandler.
     */
    public void sendMessages(int handleCode, String cmdName, boolean isexitset, boolean isexit) {
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, handleCode, cmdName, "", isexitset, isexit);
        mSocketClient.start();
    }

    /**
     * Song path: the flags are fixed at true and false, and the song number travels with the
     * command. Replies go to sodHandler.
     */
    public void sendMessages(int order_song, String songId, String cmd) {
        mSocketClient = new UniversalSocketThread(sodHandler, order_song, cmd, songId, true, false);
        mSocketClient.start();
    }

}
