package com.lorrimex.android.kone.common;

import android.util.Base64;

import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 七牛上传凭证（电影详情JSON空间）
 */
public class QiNiuJsonConfig {
    private static final String ACCESS_KEY = "YOUR_QINIU_ACCESS_KEY";
    private static final String SECRET_KEY = "YOUR_QINIU_SECRET_KEY";
    private static final String BUCKET = "movieinfo";

    public static String getToken() {
        return makeToken(BUCKET);
    }

    /**
     * 上传凭证：AccessKey:urlsafe_base64(hmac_sha1(SecretKey, 编码后的上传策略)):编码后的上传策略，
     * 上传策略 {"scope": bucket, "deadline": 一小时后}。出错时返回null。
     */
    static String makeToken(String bucket) {
        try {
            JSONObject putPolicy = new JSONObject();
            putPolicy.put("scope", bucket);
            putPolicy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP;
            String encodedPutPolicy = Base64.encodeToString(putPolicy.toString().getBytes("UTF-8"), flags);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
            byte[] sign = mac.doFinal(encodedPutPolicy.getBytes("UTF-8"));
            return ACCESS_KEY + ":" + Base64.encodeToString(sign, flags) + ":" + encodedPutPolicy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
