/*
 * Wraps the work requests (likes, comments, play and share counts, blacklisting) in static
 * methods. Each method builds RequestParams, usually starting from audioParams, and passes them to
 * HttpGetPostUtil.get. Replies come back on one of three handler kinds. ListHandler parses the
 * "data" array with Gson and posts it as msg.obj. UserCenterHttpUtil.ResultHandler receives the
 * Handler, a what code and two ints. LogHandler only writes the reply to the log. No state is kept
 * between calls; each request gets its own params and handler object.
 */
package com.lorrimex.android.kone.httputil;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.kfriend.CommentEntity;
import com.lorrimex.android.kone.model.kfriend.DianzanEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 作品的点赞、评论、播放、分享、拉黑。应答格式 {"result": true|false, "data": ...}
 */
public class WorksHttpUtil {

    /**
     * 点赞列表：发送 what=100，obj为List<DianzanEntity>
     */
    public static void getDianzanData(Handler handler, String audioId) {
        // The anonymous TypeToken subclass keeps the element type ArrayList<DianzanEntity> past
        // erasure, so Gson can build the right objects inside ListHandler.
        HttpGetPostUtil.get(UrlConfig.WORKS_DIANZAN_URL, audioParams(audioId),
                new ListHandler(handler, HandleWhatConfig.GET_WORK_DIANZAN_LIST,
                        new TypeToken<ArrayList<DianzanEntity>>() {
                        }.getType()));
    }

    /**
     * 评论列表：发送 what=110，obj为List<CommentEntity>
     */
    public static void getCommentData(Handler handler, String audioId) {
        // Same pattern as getDianzanData. Only the URL, the what code and the parsed class,
        // CommentEntity, differ.
        HttpGetPostUtil.get(UrlConfig.WORKS_COMMENT_URL, audioParams(audioId),
                new ListHandler(handler, HandleWhatConfig.GET_WORK_COMMENT_LIST,
                        new TypeToken<ArrayList<CommentEntity>>() {
                        }.getType()));
    }

    /**
     * 点赞：发送 what=101，arg1 1成功 2已经赞过
     */
    public static void addDianzan(Handler handler, String audioId, String userId) {
        // audioParams returns a new instance on every call, so adding user_id here does not touch
        // any other request's params.
        RequestParams params = audioParams(audioId);
        params.put("user_id", userId);
        // Passes 1 and 2 after the what code, where CanselDianzan, SendComment and the other
        // ResultHandler callers pass 1 and 0.
        HttpGetPostUtil.get(UrlConfig.WORKS_ADD_Dianzan_URL, params,
                new UserCenterHttpUtil.ResultHandler(handler, HandleWhatConfig.ADD_WORK_DIANZAN, 1, 2));
    }

    /**
     * 取消点赞：成功时发送 what=102
     */
    public static void CanselDianzan(Handler handler, String audioId, String userId) {
        RequestParams params = audioParams(audioId);
        params.put("user_id", userId);
        HttpGetPostUtil.get(UrlConfig.WORKS_CANSEL_Dianzan_URL, params,
                new UserCenterHttpUtil.ResultHandler(handler, HandleWhatConfig.CANSEL_WORK_DIANZAN, 1, 0));
    }

    /**
     * 发表评论（content已Base64编码），回复时带被回复人的id和昵称：成功时发送 what=111
     */
    public static void SendComment(Handler handler, String audioId, String userId, String content,
                                   String parentId, String parentNickname) {
        // loopj's RequestParams skips null values. Passing null parent fields for a top-level
        // comment therefore just leaves those keys out of the request.
        RequestParams params = audioParams(audioId);
        params.put("user_id", userId);
        params.put("content", content);
        params.put("parent_id", parentId);
        params.put("parent", parentNickname);
        HttpGetPostUtil.get(UrlConfig.WORKS_ADD_COMMENT_URL, params,
                new UserCenterHttpUtil.ResultHandler(handler, HandleWhatConfig.ADD_WORK_COMMENT, 1, 0));
    }

    /**
     * 删除评论：成功时发送 what=113
     */
    public static void deleteCommtent(Handler handler, String commentId) {
        RequestParams params = new RequestParams();
        params.put("id", commentId);
        HttpGetPostUtil.get(UrlConfig.WORKS_DELETE_COMMENT_URL, params,
                new UserCenterHttpUtil.ResultHandler(handler, HandleWhatConfig.DELETE_WORK_COMMENT, 1, 0));
    }

    /**
     * 拉黑：发送 what=114，arg1 1成功 2失败
     */
    public static void addLahei(final Handler handler, String userId, String blackId) {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("black_id", blackId);
        HttpGetPostUtil.get(UrlConfig.PUT_ADD_BLACK, params,
                new UserCenterHttpUtil.ResultHandler(handler, HandleWhatConfig.DELETE_WORK_LAHEI, 1, 2) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        sendLaheiFailed(handler);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        sendLaheiFailed(handler);
                    }
                });
    }

    /**
     * Uses the same what code that addLahei hands to ResultHandler, with arg1 fixed at 2.
     */
    private static void sendLaheiFailed(Handler handler) {
        Message msg = Message.obtain();
        msg.what = HandleWhatConfig.DELETE_WORK_LAHEI;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * 播放次数加一：成功时发送 what=112
     */
    public static void addPlayerNum(Handler handler, String audioId) {
        HttpGetPostUtil.get(UrlConfig.WORKS_ADD_PLAYER_NUM, audioParams(audioId),
                new UserCenterHttpUtil.ResultHandler(handler, HandleWhatConfig.ADD_PLAYER_NUM, 1, 0));
    }

    /**
     * 记录谁看了谁的作品
     */
    public static void addWhoSee(String seeId, String audioId, String audioName, String userId) {
        RequestParams params = audioParams(audioId);
        params.put("see_id", seeId);
        params.put("audio_name", audioName);
        params.put("user_id", userId);
        // LogHandler takes no Handler, so the caller is never told whether the record was stored.
        HttpGetPostUtil.get(UrlConfig.ADD_WHO_SEE_URL, params, new LogHandler("addWhoSee"));
    }

    /**
     * 分享次数加一
     */
    public static void addShareNum(String audioId) {
        HttpGetPostUtil.get(UrlConfig.SET_ADD_SHARE_NUM, audioParams(audioId), new LogHandler("addShareNum"));
    }

    /**
     * Common starting point for requests keyed by audio_id; callers add more keys to the returned
     * object.
     */
    private static RequestParams audioParams(String audioId) {
        RequestParams params = new RequestParams();
        params.put("audio_id", audioId);
        return params;
    }

    /**
     * Turns a successful reply's "data" array into a list of the given Type and posts it with the
     * given what code. The three fields are set once in the constructor.
     */
    private static class ListHandler extends JsonHttpResponseHandler {
        private Handler handler;
        private int what;
        private Type type;

        ListHandler(Handler handler, int what, Type type) {
            this.handler = handler;
            this.what = what;
            this.type = type;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A false or missing result, or a null body, sends no message at all, so the caller
            // gets nothing to react to.
            if (response == null || !response.optBoolean("result")) {
                return;
            }
            // optJSONArray returns null when "data" is missing or is not an array, such as "" or
            // false. That case still sends a message, carrying an empty list.
            JSONArray data = response.optJSONArray("data");
            // Example: data [{"user_id":"7"}] with type ArrayList<DianzanEntity> gives a
            // one-element list, and data [] gives an empty list. Gson throws JsonSyntaxException
            // when the items do not fit the target type, and the message below is then not sent.
            List<?> list = data == null ? new ArrayList<Object>() : (List<?>) new Gson().fromJson(data.toString(), type);
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = list;
            handler.sendMessage(msg);
        }
    }

    /**
     * Callback for requests whose result nobody waits on. It logs the reply under the tag
     * WorksHttpUtil, prefixed with the name given at construction. Failures are not logged here.
     */
    private static class LogHandler extends JsonHttpResponseHandler {
        private String name;

        LogHandler(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Logger.d("WorksHttpUtil", name + " " + response);
        }
    }
}
