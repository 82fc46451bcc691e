/*
 * Shows the follow list (type 1, the default) or the fan list (type 2) of the user_id passed in
 * the intent. onCreate wires the views, gives the adapter an initially empty list and fetches
 * once. A successful reply is parsed by Gson and replaces mFansList, so taps always index the list
 * the adapter last received. Tapping a row opens OtherUserActivity with that user's id, nickname
 * and avatar and an empty sign. Saved state goes through SaveInfoHolder on create and on save.
 */
package com.lorrimex.android.kone.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.dynamic.FansAdapter;
import com.lorrimex.android.kone.common.UrlConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.kfriend.FansEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注列表（isFolloworFan=1）或粉丝列表（isFolloworFan=2）
 */
public class FansActivity extends Activity {

    private LinearLayout layout_fans_title_back;
    private TextView tv_fans_title;
    private ListView lst_fans;
    private FansAdapter mFansAdapter;
    /**
     * Replaced, not filled, by getFansData; the adapter gets each new list through updateListView.
     */
    private List<FansEntity> mFansList = new ArrayList<FansEntity>();
    private Context mContext;
    // 1 关注  2 粉丝
    private int isFolloworFan;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        mContext = this;
        // A missing extra means 1. Any other value gets the fans title but is sent to the server
        // unchanged as type.
        isFolloworFan = getIntent().getIntExtra("isFolloworFan", 1);
        user_id = getIntent().getStringExtra("user_id");

        layout_fans_title_back = (LinearLayout) findViewById(R.id.layout_fans_title_back);
        tv_fans_title = (TextView) findViewById(R.id.tv_fans_title);
        lst_fans = (ListView) findViewById(R.id.lst_fans);
        tv_fans_title.setText(isFolloworFan == 1 ? R.string.text_my_follow : R.string.text_my_fans);
        layout_fans_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFansAdapter = new FansAdapter(mContext, mFansList);
        lst_fans.setAdapter(mFansAdapter);
        lst_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FansEntity fans = mFansList.get(position);
                Intent intent = new Intent(mContext, OtherUserActivity.class);
                intent.putExtra("key_Intent_user_id", fans.getUser_id());
                intent.putExtra("key_Intent_nickname", fans.getNickname());
                intent.putExtra("key_Intent_avatar", fans.getAvatar());
                // This list always passes an empty sign.
                intent.putExtra("key_Intent_sign", "");
                startActivity(intent);
            }
        });

        getFansData();
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void getFansData() {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        // type mirrors the page mode; for example 2 asks for the fans of user_id.
        params.put("type", isFolloworFan);
        HttpGetPostUtil.get(UrlConfig.URL_ADDRESS + "/web.php?r=new/Fans", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // When result is false the old list stays on screen. A missing result or res
                    // key throws JSONException and also leaves it.
                    if (response.getBoolean("result")) {
                        JSONArray res = response.getJSONArray("res");
                        // Gson maps each object of res onto a FansEntity; the TypeToken keeps the
                        // ArrayList element type.
                        mFansList = new Gson().fromJson(res.toString(), new TypeToken<ArrayList<FansEntity>>() {
                        }.getType());
                        mFansAdapter.updateListView(mFansList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The two onFailure overloads cover an error body parsed as a JSON object and one
            // delivered as a raw string; both only toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
            }
        });
    }
}
