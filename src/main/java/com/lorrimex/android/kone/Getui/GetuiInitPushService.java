/*
 * Service class handed to PushManager.initialize; it does no work on start and returns
 * START_STICKY so the system restarts it after killing it, and it refuses binding.
 */
package com.lorrimex.android.kone.Getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务（PushManager.initialize 传入的服务类），保持推送常驻。
 */
public class GetuiInitPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
