/*
 * Lists the works returned by the likes endpoint for the signed-in user, loaded once when the
 * screen is created. onCreate inflates the layout, and InitView binds the back button, the list
 * and its adapter. InitView then calls GetUserThumb only if a stored user exists. The success
 * callback replaces mUserThumbList with the parsed reply and posts a message to ThumbHandler,
 * which passes that list to the adapter. Tapping a row opens WorkSActivity for that row's audio,
 * passing the row's user id as the audio's user id.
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
import com.lorrimex.android.kone.adapter.user.UserThumbAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.model.user.UserThumbEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThumbActivity extends Activity {
    /**
     * Assigned in onCreate before InitView, which uses it for the adapter, the preference read and
     * the intents.
     */
    private Context mContext;

    private LinearLayout layout_user_thumb_title_back;
    private ListView lst_user_thumb;
    private UserThumbAdapter mUserThumbAdapter;
    /**
     * Starts empty so the adapter has something to draw; the success callback points this field at
     * a new list instead of filling this one.
     */
    private List<UserThumbEntity> mUserThumbList = new ArrayList<UserThumbEntity>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_thumb);
        mContext = this;

        // Runs after setContentView, because InitView finds views in the inflated layout.
        InitView();
    }

    private void InitView() {
        layout_user_thumb_title_back = (LinearLayout) findViewById(R.id.layout_user_thumb_title_back);
        layout_user_thumb_title_back.setOnClickListener(new MyOnclick());
        lst_user_thumb = (ListView) findViewById(R.id.lst_user_thumb);
        mUserThumbAdapter = new UserThumbAdapter(mContext, mUserThumbList);
        lst_user_thumb.setAdapter(mUserThumbAdapter);

        lst_user_thumb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the field at tap time, so after a load it reads from the list
                // parsed from the reply.
                Intent intent = new Intent(mContext, WorkSActivity.class);
                intent.putExtra("audio_id", mUserThumbList.get(i).getAudio_id());
                intent.putExtra("audio_user_id", mUserThumbList.get(i).getUser_id());
                mContext.startActivity(intent);
            }
        });

        // Without a stored user no request is made and the list stays empty.
        UserEntity mUserEntity = AboutPreferences.getUser(mContext);
        if (mUserEntity != null) {
            GetUserThumb(mUserEntity.getUserId());
        }
    }

    /**
     * 获取最近用户点赞的作品列表
     */
    private void GetUserThumb(String uid) {
        RequestParams params = new RequestParams();

        // The filter is JSON text with single-quoted keys and values, which JSONObject accepts; a
        // uid of 7 gives {'user_id':'7'}. If parsing throws, job stays null and nothing is
        // requested.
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
            HttpGetPostUtil.get("http://api.example/web.php?r=new/Likes", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A missing result key throws JSONException, caught below; a false result
                        // leaves the list unchanged.
                        boolean isVisitorThumb = response.getBoolean("result");
                        if (isVisitorThumb) {
                            JSONArray jsonArray = response.getJSONArray("res");
                            Gson gson = new Gson();
                            // Gson creates a new ArrayList from the res array, matching the cast,
                            // and the field is pointed at it; the adapter is not told until
                            // ThumbHandler runs.
                            mUserThumbList = (ArrayList<UserThumbEntity>) gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<UserThumbEntity>>() {
                            }.getType());

                            // The refresh goes through ThumbHandler, so it runs on the thread
                            // whose looper that handler was bound to.
                            Message msg = new Message();
                            msg.what = HandleWhatConfig.HANDLE_USER_THUMB;
                            ThumbHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Both failure overloads only defer to the base handler, so on failure the list
                // keeps what it showed, empty on a first load.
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
     * Built with the no-argument constructor during field initialisation, so it is tied to the
     * looper of the thread constructing this activity; it reacts only to HANDLE_USER_THUMB.
     */
    Handler ThumbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HandleWhatConfig.HANDLE_USER_THUMB) {
                // 刷新点赞列表
                mUserThumbAdapter.updateListView(mUserThumbList);
            }
        }
    };

    /**
     * Only the back layout is handled, and it closes the screen; clicks from other views do
     * nothing.
     */
    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_user_thumb_title_back:
                    // 返回键
                    finish();
                    break;
            }
        }
    }
}
