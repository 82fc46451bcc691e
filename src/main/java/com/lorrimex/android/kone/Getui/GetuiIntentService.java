/*
 * Receives the push SDK's intents. The client id is only logged. Any payload bytes are decoded as
 * UTF-8 and posted to KoneApplication as a HANDLE_GETUI_GET_DATA message whose obj is the json
 * string. An intent without a payload produces only the log line.
 */
package com.lorrimex.android.kone.Getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.KoneApplication;

import java.io.UnsupportedEncodingException;

/**
 * 接收个推透传消息（盒子返回的 json）和 clientid，透传消息交给 KoneApplication 的 DemoHandler 处理。
 */
public class GetuiIntentService extends Service {
    private static final String TAG = "GetuiIntentService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d(TAG, "clientid = " + intent.getStringExtra(PushManager.KEY_CLIENT_ID));
            byte[] payload = intent.getByteArrayExtra(PushManager.KEY_PAYLOAD);
            if (payload != null) {
                try {
                    String data = new String(payload, "UTF-8");
                    Log.d(TAG, "receiver payload = " + data);
                    // Message.obtain takes a pooled Message; whichever handler KoneApplication
                    // passes it to reads the json string from obj.
                    Message msg = Message.obtain();
                    msg.what = HandleWhatConfig.HANDLE_GETUI_GET_DATA;
                    msg.obj = data;
                    KoneApplication.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // START_NOT_STICKY means that after being killed the service is not restarted just to
        // receive a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
