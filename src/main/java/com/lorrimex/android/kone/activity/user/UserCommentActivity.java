/*
 * Shows the works the signed-in user has commented on, loaded once from the server when the screen
 * is created. onCreate inflates the layout, and InitView binds the back button, the list and its
 * adapter. InitView then reads the stored user and calls GetUserComment only if one exists. The
 * request's success callback replaces mUserCommentList with the parsed reply and posts a message
 * to CommentHandler, which hands that list to the adapter. Tapping a row opens WorkSActivity for
 * that row's audio, passing the row's judge id as the audio's user id.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.adapter.user.UserCommentAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.model.user.UserCommentEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentActivity extends Activity {
    /**
     * Set to this activity in onCreate before InitView runs, because the adapter, the intents and
     * the preference read all take it.
     */
    private Context mContext;

    private LinearLayout layout_user_comment_title_back;
    private ListView lst_user_comment;
    private UserCommentAdapter mUserCommentAdapter;
    /**
     * Starts empty so the adapter has a list to draw before the reply arrives; the success
     * callback swaps in a new list object rather than filling this one.
     */
    private List<UserCommentEntity> mUserCommentList = new ArrayList<UserCommentEntity>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comment);
        mContext = this;

        // Must follow setContentView, because InitView looks its views up in the inflated layout.
        InitView();
    }

    private void InitView() {
        layout_user_comment_title_back = (LinearLayout) findViewById(R.id.layout_user_comment_title_back);
        layout_user_comment_title_back.setOnClickListener(new MyOnclick());
        lst_user_comment = (ListView) findViewById(R.id.lst_user_comment);
        mUserCommentAdapter = new UserCommentAdapter(mContext, mUserCommentList);
        lst_user_comment.setAdapter(mUserCommentAdapter);

        // Position i indexes the field mUserCommentList as it is at tap time, so after a load it
        // reads from the list parsed from the reply.
        lst_user_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, WorkSActivity.class);
                intent.putExtra("audio_id", mUserCommentList.get(i).getAudio_id());
                intent.putExtra("audio_user_id", mUserCommentList.get(i).getJudge_id());
                mContext.startActivity(intent);
            }
        });

        // With no stored user no request is made and the list stays empty.
        UserEntity mUserEntity = AboutPreferences.getUser(mContext);
        if (mUserEntity != null) {
            GetUserComment(mUserEntity.getUserId());
        }
    }

    /**
     * 获取用户评论的作品列表
     */
    private void GetUserComment(String uid) {
        RequestParams params = new RequestParams();

        // Builds the filter as JSON text with single-quoted keys and values, which JSONObject's
        // parser accepts; a uid of 42 gives {'user_id':'42'}. If parsing throws, job stays null
        // and no request is sent.
        String data = "{'user_id':'" + uid + "'}";
        JSONObject job = null;
        try {
            job = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (job != null) {
            // The parsed filter object is sent under the parameter name where.
            params.put("where", job);
            HttpGetPostUtil.get("http://api.example/web.php?r=new/Comments", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A missing result key throws JSONException, caught below; a false result
                        // leaves the list as it was.
                        boolean isVisitorComment = response.getBoolean("result");
                        if (isVisitorComment) {
                            JSONArray jsonArray = response.getJSONArray("res");
                            Gson gson = new Gson();
                            // Gson builds a new ArrayList from the res array and the field is
                            // pointed at it; the adapter only sees it once the handler runs.
                            mUserCommentList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<UserCommentEntity>>() {
                            }.getType());

                            // The refresh is routed through CommentHandler instead of touching the
                            // adapter here, so it runs on the thread whose looper the handler was
                            // built on.
                            Message msg = new Message();
                            msg.what = HandleWhatConfig.HANDLE_USER_COMMENT;
                            CommentHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Both failure overloads only defer to the base handler, so a failed request
                // leaves the list unchanged, empty on a first load.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs this activity; it acts only on HANDLE_USER_COMMENT and
     * ignores other codes.
     */
    Handler CommentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HandleWhatConfig.HANDLE_USER_COMMENT) {
                // 刷新评论列表
                mUserCommentAdapter.updateListView(mUserCommentList);
            }
        }
    };

    /**
     * Only the back layout is handled, and it closes the screen; clicks from any other view fall
     * through the switch and do nothing.
     */
    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_user_comment_title_back:
                    // 返回键
                    finish();
                    break;
            }
        }
    }
}
