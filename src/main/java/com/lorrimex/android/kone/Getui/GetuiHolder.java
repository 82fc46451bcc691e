/*
 * Sends a command json to the box as an upstream push message through PushManager, using the
 * current time in milliseconds as the message id. The listener's SendOk runs only when sendMessage
 * reports success; a failed send is only logged.
 */
package com.lorrimex.android.kone.Getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.lorrimex.android.kone.Listener.OnGeituiListener;

import java.io.UnsupportedEncodingException;

/**
 * 个推透传：4G 模式下把指令 json（GetuiOperateHolder 生成）作为个推上行消息发给盒子。
 * 发送成功才回调 SendOk，listener 可以为 null。
 */
public class GetuiHolder {
    private static final String TAG = "GetuiHolder";

    public static void showTransmission(Context context, String json, OnGeituiListener listener) {
        // taskid 为自定义消息 id，每条消息不同
        String taskid = String.valueOf(System.currentTimeMillis());
        boolean isSend = false;
        try {
            isSend = PushManager.getInstance().sendMessage(context.getApplicationContext(), taskid, json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // isSend stays false when encoding threw, so the log line also records sends that never
        // happened.
        Log.d(TAG, "transmission " + taskid + " sent=" + isSend + " : " + json);
        if (isSend && listener != null) {
            listener.SendOk();
        }
    }
}
