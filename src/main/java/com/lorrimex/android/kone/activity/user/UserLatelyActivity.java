/*
 * Shows a list of works tied to the signed-in user, loaded once when the screen opens. onCreate
 * binds the back button, the list and the adapter. Only if a user is stored does it send a GET to
 * the check endpoint with the user id and a type of 1. LatelyJsonHttpResponseHandler parses the
 * reply's see array into a new list and hands it straight to the adapter, with no Handler in
 * between. Tapping a row opens WorkSActivity for that row's audio, passing its see id as the
 * audio's user id.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.adapter.user.UserLatelyAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.model.user.UserLatelyEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLatelyActivity extends Activity {
    private Context mContext;

    private LinearLayout layout_user_lately_title_back;
    private ListView lst_user_lately;
    private UserLatelyAdapter mUserLatelyAdapter;
    /**
     * Empty until the reply arrives; the success callback replaces this reference with a new
     * parsed list rather than adding to it.
     */
    private List<UserLatelyEntity> mUserLatelyList = new ArrayList<UserLatelyEntity>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lately);
        mContext = this;

        // Views are looked up only after setContentView has inflated the layout; before that these
        // calls would return null.
        layout_user_lately_title_back = (LinearLayout) findViewById(R.id.layout_user_lately_title_back);
        lst_user_lately = (ListView) findViewById(R.id.lst_user_lately);
        mUserLatelyAdapter = new UserLatelyAdapter(mContext, mUserLatelyList);
        lst_user_lately.setAdapter(mUserLatelyAdapter);

        layout_user_lately_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lst_user_lately.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the field as it is at tap time, so after a load it reads from
                // the list parsed from see.
                Intent intent = new Intent(mContext, WorkSActivity.class);
                intent.putExtra("audio_id", mUserLatelyList.get(i).getAudio_id());
                intent.putExtra("audio_user_id", mUserLatelyList.get(i).getSee_id());
                mContext.startActivity(intent);
            }
        });

        // With no stored user nothing is requested and the list stays empty.
        UserEntity mUserEntity = AboutPreferences.getUser(mContext);
        if (mUserEntity != null) {
            RequestParams params = new RequestParams();
            params.put("user_id", mUserEntity.getUserId());
            params.put("type", 1);
            HttpGetPostUtil.get("http://api.example/web.php?r=new/Check", params, LatelyJsonHttpResponseHandler);
        }
    }

    /**
     * Kept as a field initializer so it already exists when onCreate passes it to the request,
     * since field initializers run while the activity is constructed.
     */
    private JsonHttpResponseHandler LatelyJsonHttpResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // A missing result key throws JSONException, caught below; a false result leaves
                // the list unchanged.
                boolean isVisitorComment = response.getBoolean("result");
                if (isVisitorComment) {
                    JSONArray jsonArray = response.getJSONArray("see");
                    Gson gson = new Gson();
                    mUserLatelyList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<UserLatelyEntity>>() {
                    }.getType());

                    // The adapter is refreshed directly from this callback, not by posting a
                    // message.
                    mUserLatelyAdapter.updateListView(mUserLatelyList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Failure only defers to the base class, so the list keeps what it showed, empty on a
        // first load.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };
}
