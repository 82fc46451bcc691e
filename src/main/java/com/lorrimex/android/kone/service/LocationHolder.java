/*
 * Wraps a single Baidu LocationClient created with default options. Listeners are registered
 * through this holder, and start and stop are guarded so repeated calls do nothing extra. The
 * client exists from construction onward, so register, unregister and setLocationOption assume it
 * is not null. Changing options stops any running client, and the caller must call start again
 * afterwards.
 */
package com.lorrimex.android.kone.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位 LocationClient 的封装，由 KoneApplication 持有一个，LocationService 注册监听并启动/停止定位。
 */
public class LocationHolder {
    private LocationClient client = null;
    private LocationClientOption mOption;
    /**
     * Lock shared by the constructor, start and stop so that starting and stopping the client do
     * not interleave.
     */
    private final Object objLock = new Object();

    public LocationHolder(Context locationContext) {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * Returns false and registers nothing when the listener is null.
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
            return true;
        }
        return false;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 定位中不能改参数，先停止再设置
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option != null) {
            // After this stop the client stays stopped; call start to resume with the new option.
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(option);
            return true;
        }
        return false;
    }

    /**
     * 默认参数：百度经纬度坐标，需要地址信息，打开 GPS，3 秒定位一次
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached, so each call returns the same object; changing it alters the
        // default for later callers.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setCoorType("bd09ll");
            // Scan span is in milliseconds: 3000 means one fix roughly every three seconds.
            mOption.setScanSpan(3000);
            mOption.setIsNeedAddress(true);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    /**
     * Starting an already started client is skipped, so this can be called repeatedly.
     */
    public void start() {
        synchronized (objLock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
