/*
 * Shows a list of notices fetched from the content-list service and opens one in detail when
 * tapped. onCreate inflates the layout, and InitView binds the back button, the list and the
 * adapter. InitView then requests items of type 6 and registers the row click listener. The
 * request needs no stored user. newsJsonHttpResponseHandler parses the reply's data array into a
 * new list and passes it to the adapter directly. A tapped row's entity travels to
 * NewsDetailActivity as a Serializable extra.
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
import com.lorrimex.android.kone.activity.main.NewsDetailActivity;
import com.lorrimex.android.kone.adapter.user.UserNewsAdapter;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.model.main.NewsEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNewsActivity extends Activity {
    private Context mContext;

    private LinearLayout layout_user_news_title_back;
    private ListView lst_user_news;

    private UserNewsAdapter mUserNewsAdapter;
    /**
     * Starts empty; the success callback replaces this reference with the parsed list, which the
     * click listener then reads by position.
     */
    private List<NewsEntity> mNewsList = new ArrayList<NewsEntity>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_news);
        mContext = this;

        // Must follow setContentView, because InitView finds its views in the inflated layout.
        InitView();
    }

    private void InitView() {
        layout_user_news_title_back = (LinearLayout) findViewById(R.id.layout_user_news_title_back);
        layout_user_news_title_back.setOnClickListener(new MyOnclick());
        lst_user_news = (ListView) findViewById(R.id.lst_user_news);
        mUserNewsAdapter = new UserNewsAdapter(mContext, mNewsList);
        lst_user_news.setAdapter(mUserNewsAdapter);

        RequestParams params = new RequestParams();
        // The type filter is sent as the text 6, not as a number.
        params.put("type", "6");
        // Sending before the click listener is set causes no gap, since rows exist only once the
        // reply has been parsed.
        HttpGetPostUtil.get("http://api.example/api/get_content_list", params, newsJsonHttpResponseHandler);

        lst_user_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);
                // The cast selects the Serializable overload of putExtra, so at tap time it throws
                // ClassCastException if NewsEntity does not implement Serializable.
                intent.putExtra("key_news_entity", (Serializable) mNewsList.get(i));
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 公告列表
     */
    private JsonHttpResponseHandler newsJsonHttpResponseHandler = new JsonHttpResponseHandler() {
        // Needs result true and a data array; a missing key throws JSONException, which is
        // printed, and the list stays as it was.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                boolean isOk = response.getBoolean("result");
                if (isOk) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    Gson gson = new Gson();
                    mNewsList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<NewsEntity>>() {
                    }.getType());

                    // The adapter is refreshed directly inside this callback.
                    mUserNewsAdapter.updateListView(mNewsList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Failure only defers to the base class, leaving the list as it was, empty on a first
        // load.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    Handler NewsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HandleWhatConfig.HANDLE_USER_NEWS) {
                // 刷新公告列表
                mUserNewsAdapter.updateListView(mNewsList);
            }
        }
    };

    /**
     * Only the back layout is handled, closing the screen; any other view id falls through the
     * switch.
     */
    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_user_news_title_back:
                    // 返回键
                    finish();
                    break;
            }
        }
    }

}
