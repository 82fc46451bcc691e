package com.lorrimex.android.kone.httputil;

import android.os.Handler;
import android.os.Message;

import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 关注和粉丝。应答格式 {"result": true|false, "data": ...}
 */
public class UserCenterHttpUtil {

    /**
     * 关注数和粉丝数：发送 what=133，obj为Boolean（是否取到），arg1关注数，arg2粉丝数。
     * 应答 data: {"follow": N, "fans": M}
     */
    public static void geFansData(final Handler handler, String userId) {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        HttpGetPostUtil.get(UrlConfig.URL_ADDRESS + "/web.php?r=new/Fans_num", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message msg = Message.obtain();
                msg.what = HandleWhatConfig.GET_USER_FANS_FOLLOW;
                JSONObject data = response == null ? null : response.optJSONObject("data");
                if (response != null && response.optBoolean("result") && data != null) {
                    msg.obj = Boolean.TRUE;
                    msg.arg1 = data.optInt("follow");
                    msg.arg2 = data.optInt("fans");
                } else {
                    msg.obj = Boolean.FALSE;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                sendFansFailed(handler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sendFansFailed(handler);
            }
        });
    }

    private static void sendFansFailed(Handler handler) {
        Message msg = Message.obtain();
        msg.what = HandleWhatConfig.GET_USER_FANS_FOLLOW;
        msg.obj = Boolean.FALSE;
        handler.sendMessage(msg);
    }

    /**
     * 是否已关注：发送 what=130，arg1 1未关注 2已关注（result为true表示已关注）
     */
    public static void checkFollow(final Handler handler, String userId, String followId) {
        HttpGetPostUtil.get(UrlConfig.URL_ADDRESS + "/web.php?r=new/Check_follow", followParams(userId, followId),
                new ResultHandler(handler, HandleWhatConfig.CHECK_FOLLOW_USER, 2, 1));
    }

    /**
     * 添加关注：发送 what=131，arg1 1关注成功 2已经关注过
     */
    public static void addFollow(final Handler handler, String userId, String followId) {
        HttpGetPostUtil.get(UrlConfig.URL_ADD_FOLLOW, followParams(userId, followId),
                new ResultHandler(handler, HandleWhatConfig.ADD_FOLLOW_USER, 1, 2));
    }

    /**
     * 取消关注：成功时发送 what=132
     */
    public static void canselFollow(final Handler handler, String userId, String followId) {
        HttpGetPostUtil.get(UrlConfig.URL_ADDRESS + "/web.php?r=new/Cancel_follow", followParams(userId, followId),
                new ResultHandler(handler, HandleWhatConfig.CANSEL_FOLLOW_USER, 1, 0));
    }

    private static RequestParams followParams(String userId, String followId) {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("follow_id", followId);
        return params;
    }

    /**
     * 按result发送what：true时arg1=trueArg，false时arg1=falseArg（falseArg为0时不发送）
     */
    static class ResultHandler extends JsonHttpResponseHandler {
        private Handler handler;
        private int what;
        private int trueArg;
        private int falseArg;

        ResultHandler(Handler handler, int what, int trueArg, int falseArg) {
            this.handler = handler;
            this.what = what;
            this.trueArg = trueArg;
            this.falseArg = falseArg;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            boolean result = response != null && response.optBoolean("result");
            int arg1 = result ? trueArg : falseArg;
            if (arg1 == 0) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }
}
