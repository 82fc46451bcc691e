/*
 * Sends user-related GET requests through HttpGetPostUtil and turns the JSON replies into Handler
 * messages for the caller. Each public method builds a fresh RequestParams, starts the request and
 * returns at once. The reply arrives later in a JsonHttpResponseHandler callback. UpLatAndLng only
 * logs the reply, setBindPhone posts a message only when the bind succeeds, and BindMiniK reports
 * both outcomes through sendBindMiniK as arg1 1 or 2.
 */
package com.lorrimex.android.kone.httputil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户相关的后台请求。应答格式 {"result": true|false, ...}
 */
public class UserHttpUtil {

    /**
     * 上传当前定位的经纬度
     */
    public static void UpLatAndLng(String userId) {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        // Concatenating with "" turns the values held in Constant at call time into text. If no
        // location has been stored yet, whatever those fields hold by default is sent.
        params.put("lat", "" + Constant.AUTO_LOCATION_LATITUDE);
        params.put("lng", "" + Constant.AUTO_LOCATION_LONGITUDE);
        HttpGetPostUtil.get(UrlConfig.UP_USRE_LAT_AND_LNG_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d("UserHttpUtil", "UpLatAndLng " + response);
            }
        });
    }

    /**
     * 绑定手机号（platformId "1"）或微信unionid（"2"），成功时发送 what=1501
     */
    public static void setBindPhone(final Handler handler, String userId, String platformId, String value) {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("platform_id", platformId);
        params.put("value", value);
        HttpGetPostUtil.get(UrlConfig.BIND_PHONE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optBoolean gives false when "result" is missing or not a boolean. So
                // {"result":false}, {} and a null body all send nothing, and the caller sees a
                // failure only as silence.
                if (response != null && response.optBoolean("result")) {
                    handler.sendEmptyMessage(HandleWhatConfig.HANDLE_BIND_PHONE);
                }
            }
        });
    }

    /**
     * 绑定MiniK盒子：发送 what=1601，arg1 1成功 2失败
     */
    public static void BindMiniK(final Handler handler, Context context, String mac) {
        UserEntity user = AboutPreferences.getUser(context);
        // With no saved user, the failure code goes out at once and no request is made, so the
        // caller still gets a reply on this path.
        if (user == null) {
            sendBindMiniK(handler, 2);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("mac", mac);
        HttpGetPostUtil.get(UrlConfig.BIND_MINIK_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // {"result":true} sends arg1 1; {"result":false}, a missing key or a null body
                // sends 2.
                sendBindMiniK(handler, response != null && response.optBoolean("result") ? 1 : 2);
            }

            // Handles an error reply whose body parsed as JSON and reports it the same way as a
            // false result.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                sendBindMiniK(handler, 2);
            }

            // Handles an error reply whose body was plain text rather than JSON, also reported as
            // 2.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sendBindMiniK(handler, 2);
            }
        });
    }

    /**
     * Message.obtain takes a message from the platform pool instead of allocating one. A null
     * handler makes sendMessage throw a NullPointerException.
     */
    private static void sendBindMiniK(Handler handler, int arg1) {
        Message msg = Message.obtain();
        msg.what = HandleWhatConfig.HANDLE_BIND_MINIK;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }
}
