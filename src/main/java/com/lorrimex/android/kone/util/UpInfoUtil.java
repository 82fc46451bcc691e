/*
 * Lazily created singleton that posts plain form fields on a new thread; results reach the
 * listener set on this instance.
 */
package com.lorrimex.android.kone.util;

import java.util.Map;

/**
 * 把用户信息（表单字段，无文件）提交给包房的HTTP服务
 */
public class UpInfoUtil extends UploadUtil {
    private static UpInfoUtil instance;

    private UpInfoUtil() {
    }

    public static synchronized UpInfoUtil getInstance() {
        if (instance == null) {
            instance = new UpInfoUtil();
        }
        return instance;
    }

    public void uploadInfoStart(final String requestURL, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null file and key make toUploadFile send only the params parts.
                toUploadFile(null, null, requestURL, params);
            }
        }).start();
    }
}
