/*
 * Shows a paged list of push messages for the logged-in user. A page loads on create and again
 * whenever the list is scrolled to its last row and stops. Tapping a row opens a screen chosen by
 * its type, asks the server to mark it read, and broadcasts that a message was seen. A successful
 * reply posts the row position to mHandler, which sets that row's status to "2" and refreshes the
 * adapter. mPage, loadingFrag and lastItem are shared between the request, its response handler
 * and the scroll listener.
 */
package com.lorrimex.android.kone.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.adapter.mall.HavefunNewsAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.model.mall.GetuiNewEntity;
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

/**
 * 获取个推消息界面
 */
public class HavefunNewActivity extends Activity{
    private Context mContext;
    private LinearLayout layout_new_title_back;
    private ListView lst_havefun_getui_news;
    private HavefunNewsAdapter mHavefunNewsAdapter;
    /**
     * The adapter is given this same list, and each page is appended to it.
     */
    private List<GetuiNewEntity> mGetuiNewList = new ArrayList<GetuiNewEntity>();
    /**
     * Next page to request. It rises when a request is sent and falls back when that request
     * fails.
     */
    private int mPage = 0;
    /**
     * True while a page request is in flight; it stops the scroll listener from starting a second
     * one.
     */
    private boolean loadingFrag = false;
    private int lastItem = 0;
    /**
     * Row tapped last, read when the status-update handler is built.
     */
    private int mPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_havefun);
        mContext = this;
        //标题返回按钮
        layout_new_title_back= (LinearLayout) findViewById(R.id.layout_new_title_back);
        layout_new_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lst_havefun_getui_news = (ListView) findViewById(R.id.lst_havefun_getui_news);
        mHavefunNewsAdapter = new HavefunNewsAdapter(mContext,mGetuiNewList);
        lst_havefun_getui_news.setAdapter(mHavefunNewsAdapter);
        lst_havefun_getui_news.setOnScrollListener(new MyScrollListener());
        lst_havefun_getui_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                GetuiNewEntity mNewEntity = mGetuiNewList.get(position);
                String type = mNewEntity.getType();
                // Types are compared as strings "1" to "5". Any other type opens nothing, but the
                // row is still marked read below.
                if("1".equals(type)){
                    //跳转作品详情界面
                    String audio_id   = mNewEntity.getAudio_id();
                    String audio_user_id = mNewEntity.getAudio_user_id();
                    Intent mIntent = new Intent(mContext, WorkSActivity.class);
                    mIntent.putExtra("audio_id",audio_id);
                    mIntent.putExtra("audio_user_id",audio_user_id);
                    mContext.startActivity(mIntent);
                }else if ("2".equals(type) || "4".equals(type))
                {
                    //跳转我的优惠券界面
                    Intent intent = new Intent(mContext, MallAndExchangeActivity.class);
                    startActivity(intent);
                }else if ("3".equals(type))
                {
                    //跳转会员积分中心界面
                    Intent mIntent = new Intent(mContext,MyMembersActivity.class);
                    startActivity(mIntent);

                }else if ("5".equals(type))
                {
                    //跳转启动页
                    Intent intent = new Intent(mContext, SplashActivity.class);
                    startActivity(intent);
                }

                // Sent for every tap, whatever the type.
                upNewsStatus(mNewEntity.getId());
                Intent mIntent = new Intent("broadcast.have_see_getui_news");
                mContext.sendBroadcast(mIntent);
            }
        });

        //获取消息列表
        getgetuinews();
    }

    //获取消息列表JSON数据
    private void getgetuinews(){
        UserEntity userEntity = AboutPreferences.getUser(mContext);
        // With no user the method returns before mPage is touched, so nothing loads and the page
        // count stays put.
        if(userEntity == null){
            return;
        }
        loadingFrag = true;
        RequestParams params = new RequestParams();
        params.put("user_id", userEntity.getUserId());
        params.put("page", mPage);
        HttpGetPostUtil.get("http://app.karaoke-service.example/web.php?r=Xinjiapo/News",params
                , GetuinewsJsonHttpResponseHandler);
        // Incremented right after sending, so the request carries the old value. For example, page
        // 0 is sent and mPage becomes 1.
        mPage ++;
    }

    //HTTPResponseHandler
    private JsonHttpResponseHandler GetuinewsJsonHttpResponseHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // Cleared before parsing, so a malformed reply does not block later loads.
                loadingFrag = false;
                // When result is false nothing is added, but mPage stays advanced.
                if(response.getBoolean("result")){
                    JSONArray mJSONArray = response.getJSONArray("data");
                    Gson gson = new Gson();
                    List<GetuiNewEntity> users = new ArrayList<GetuiNewEntity>();
                    users = gson.fromJson(mJSONArray.toString(), new TypeToken<ArrayList<GetuiNewEntity>>() {
                    }.getType());
                    mGetuiNewList.addAll(users);
                    mHavefunNewsAdapter.updateListView(mGetuiNewList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            loadingFrag = false;
            // Rolls back the early increment. For example, page 2 fails, mPage goes from 3 back to
            // 2, and the next scroll to the bottom asks for page 2 again.
            mPage --;
        }
    };

    //ListView监听
    private class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem,
                             int visibleItemCount, int arg3) {
            // One past the last visible row. For example, first row 10 with 8 visible gives 18.
            lastItem = firstVisibleItem + visibleItemCount;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only when the last loaded row is on screen, scrolling has stopped and no
            // request is pending. For example, 18 rows loaded and lastItem 18 triggers a load.
            if (lastItem == mGetuiNewList.size()
                    && scrollState == SCROLL_STATE_IDLE && !loadingFrag) {
                getgetuinews();
            }

        }

    }

    private void upNewsStatus(String id) {
        //修改消息阅读状态
        RequestParams requestParams = new RequestParams();
        requestParams.put("id",id);
        // The handler is built with mPosition as it is now, so the reply updates the row tapped
        // this time.
        HttpGetPostUtil.get("http://app.karaoke-service.example/web.php?r=Xinjiapo/News_update",requestParams, newsStatusJsonHttpResponseHandler(mPosition));
    }

    // The reply marks the row that was tapped, which a later tap may no longer be.
    private JsonHttpResponseHandler newsStatusJsonHttpResponseHandler(final int position)
    {
        return new JsonHttpResponseHandler()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            try
            {
               if(response.getBoolean("result")){
                   // 改变数据源
                   Message msg = new Message();
                   msg.what = HandleWhatConfig.HANDLE_CHANGE_GETUI_NEWS_STATUS;
                   // arg1 carries the row index to mHandler.
                   msg.arg1 = position;
                   mHandler.sendMessage(msg);
               }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            // On failure nothing changes locally, so the row keeps its unread look.
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case HandleWhatConfig.HANDLE_CHANGE_GETUI_NEWS_STATUS:
                    // 改变数据源
                    GetuiNewEntity getuiNewEntity = mGetuiNewList.get(msg.arg1);
                    getuiNewEntity.setStatus("2");
                    mGetuiNewList.set(msg.arg1, getuiNewEntity);
                    mHavefunNewsAdapter.updateListView(mGetuiNewList);
                    break;
            }

        }
    };
}
