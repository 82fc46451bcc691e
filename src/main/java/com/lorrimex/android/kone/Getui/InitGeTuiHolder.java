/*
 * Starts the push SDK when constructed, naming GetuiInitPushService as its push service and
 * GetuiIntentService as the receiver of payloads and the client id, both with the application
 * context.
 */
package com.lorrimex.android.kone.Getui;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 启动时初始化个推：指定推送服务 GetuiInitPushService，并注册接收透传消息和 clientid 的 GetuiIntentService。
 */
public class InitGeTuiHolder {

    public InitGeTuiHolder(Context context) {
        Context appContext = context.getApplicationContext();
        PushManager.getInstance().initialize(appContext, GetuiInitPushService.class);
        PushManager.getInstance().registerPushIntentService(appContext, GetuiIntentService.class);
    }
}
