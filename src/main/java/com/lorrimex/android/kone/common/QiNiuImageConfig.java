package com.lorrimex.android.kone.common;

/**
 * 七牛上传凭证（电影海报图片空间）
 */
public class QiNiuImageConfig {
    private static final String BUCKET = "movieimage";

    public static String getToken() {
        return QiNiuJsonConfig.makeToken(BUCKET);
    }
}
