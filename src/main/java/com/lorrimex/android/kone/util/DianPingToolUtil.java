/*
 * Builds signed query strings for an HTTP API and opens URLs in a viewing activity. The signature
 * is the uppercase hex SHA-1 of the app key, then each parameter key and raw value in sorted key
 * order, then the secret. The query lists appkey, sign and every parameter, with each value
 * URL-encoded as UTF-8.
 */
package com.lorrimex.android.kone.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class DianPingToolUtil {
	
	/**
	 * 生成带签名的URL编码查询字符串
	 */
	public static String getUrlEncodedQueryString(String appKey, String secret, Map<String, String> params) {
		
		String sign = getSignString(appKey, secret, params);
        StringBuilder builder = new StringBuilder();
        builder.append("appkey=").append(appKey).append("&sign=").append(sign);
        // Parameters follow the map's own iteration order here, since only the signature needs
        // sorted keys; keys are appended without encoding.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                builder.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return builder.toString();
    }
	
	/**
	 * SHA-1签名：appKey + 排序后的键值 + secret，大写十六进制
	 */
	private static String getSignString(String appKey, String secret, Map<String, String> params) {
		
        String[] keys = params.keySet().toArray(new String[0]);

        // Example: params {b=2, a=1} with key K and secret S sign the string "Ka1b2S".
        Arrays.sort(keys);

        StringBuilder builder = new StringBuilder();

        builder.append(appKey);

        for (String key : keys) {

            builder.append(key).append(params.get(key));
        }

        builder.append(secret);

        return new String(Hex.encodeHex(DigestUtils.sha(builder.toString()))).toUpperCase(Locale.CHINA);

    }
	
	/**
	 * 请求获取优惠券
	 */
	public static void goToGetSales(Context mContext,String url){
		 // ACTION_VIEW hands the parsed URL to whichever installed activity can display it.
		 Intent intent=new Intent();
		 intent.setAction(Intent.ACTION_VIEW);
		 intent.setData(Uri.parse(url));
		 mContext.startActivity(intent);
	}
}
