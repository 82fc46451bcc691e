/*
 * Lazily creates one instance under the class lock; uploads, progress and results go through the
 * inherited UploadUtil methods.
 */
package com.lorrimex.android.kone.util;

/**
 * MP3上传到包房，自己的单例和监听（与图片、视频上传互不干扰）
 */
public class UpMp3Util extends UploadUtil {
    private static UpMp3Util instance;

    private UpMp3Util() {
    }

    public static synchronized UpMp3Util getInstance() {
        if (instance == null) {
            instance = new UpMp3Util();
        }
        return instance;
    }
}
