/*
 * The private constructor leaves getInstance, synchronized on the class, as the only way to get
 * the shared uploader.
 */
package com.lorrimex.android.kone.util;

/**
 * 视频/歌曲文件上传到包房，自己的单例和监听（与图片上传互不干扰）
 */
public class UpVideoUtil extends UploadUtil {
    private static UpVideoUtil instance;

    private UpVideoUtil() {
    }

    public static synchronized UpVideoUtil getInstance() {
        if (instance == null) {
            instance = new UpVideoUtil();
        }
        return instance;
    }
}
