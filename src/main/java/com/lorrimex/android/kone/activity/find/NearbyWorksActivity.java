/*
 * Shows works near the stored auto-located coordinates in a grid, fetching the next page when the
 * user scrolls to the end. GetUserNearbyInfo sends coordinates, page number and stored user id;
 * its callback parses the "rows" array with Gson, appends it to mNearbyWorksList and messages
 * NearByHandler, which redraws the adapter and clears loadingFrag. The scroll listener records
 * lastItem in onScroll and, when scrolling stops, compares its row with the list's last row,
 * treating rows as three items wide. Tapping a cell opens WorkSActivity with the work's id and
 * owner id.
 */
package com.lorrimex.android.kone.activity.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.adapter.find.NearbyWorksAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.find.NearbyWorksEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.GridViewWithHeaderAndFooter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyWorksActivity extends Activity {

    private LinearLayout layout_nearby_people_break;
    private GridViewWithHeaderAndFooter gv_near_by_works;
    private NearbyWorksAdapter mNearbyWorksAdapter;
    private Context mContext;
    private UserEntity mUserEntity;
    private List<NearbyWorksEntity> mNearbyWorksList = new ArrayList<NearbyWorksEntity>();

    /**
     * Next page to request; it advances only on a successful "result" response and is never reset,
     * so pages only accumulate.
     */
    private int pageIndex = 0;
    /**
     * Set in onScroll as first visible plus visible count minus 3, then read when the scroll state
     * changes.
     */
    private int lastItem;
    /**
     * True while a page request is outstanding; the scroll listener starts no new request while it
     * is set.
     */
    private boolean loadingFrag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_works);
        mContext = this;

       layout_nearby_people_break = (LinearLayout) findViewById(R.id.layout_nearby_people_break);
       gv_near_by_works = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_near_by_works);


        layout_nearby_people_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        mNearbyWorksAdapter = new NearbyWorksAdapter(NearbyWorksActivity.this,mNearbyWorksList);

        gv_near_by_works.addFooterView(new View(mContext));// 底部一行，加载更多的判断按它算
        gv_near_by_works.setAdapter(mNearbyWorksAdapter);
        gv_near_by_works.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_near_by_works.setOnScrollListener(new MyOnScrollListener());
        gv_near_by_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent xIntent = new Intent(mContext,WorkSActivity.class);
                // The position is used directly as the list index, since no header is added before
                // the items.
                xIntent.putExtra("audio_id",mNearbyWorksList.get(position).getId());
                xIntent.putExtra("audio_user_id",mNearbyWorksList.get(position).getUser_id());
                mContext.startActivity(xIntent);
            }
        });
        // Initial load of page 0, appended to the empty list.
        GetUserNearbyInfo();
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    Handler NearByHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

           if (msg.what == HandleWhatConfig.HANDLE_NEAR_BY_PEOPLE_WORKS){
               // The rows were already appended in the network callback, so this only redraws and
               // reopens loading.
               mNearbyWorksAdapter.updateListView(mNearbyWorksList);

               loadingFrag = false;


           }
        }
    };

    private class MyOnScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Loads more only when idle, not loading, and lastItem falls in the last row. Full
            // last row: with 9 items, 9/3 = 3, so lastItem 9 to 11 triggers. Partial last row:
            // with 10 items, it needs lastItem/3 == 4, so 12 to 14. With 0 items, lastItem 0 to 2
            // triggers, and so do -1 and -2, because integer division truncates toward zero.
            if (mNearbyWorksList.size() % 3 == 0){
                // 最后一行已满,判断lastItem是否在最后一行
                if ((lastItem / 3) == (mNearbyWorksList.size()/ 3) && scrollState == SCROLL_STATE_IDLE && !loadingFrag) {
                    // 加载更多任务


                        GetUserNearbyInfo();

                }

            }else if (mNearbyWorksList.size() % 3 > 0){
                // 最后一行未满,判断lastItem是否在最后一行
                if ((lastItem / 3)== (mNearbyWorksList.size()/ 3 ) + 1 && scrollState == SCROLL_STATE_IDLE && !loadingFrag) {
                    // 加载更多任务

                    GetUserNearbyInfo();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 6 and 9 visible give lastItem 12, which falls in row 4.
            lastItem = firstVisibleItem + visibleItemCount - 3;
        }
    }


    private void GetUserNearbyInfo(){

        // Set before sending so further scroll-stop events do not start duplicate requests.
        loadingFrag = true;

        mUserEntity = AboutPreferences.getUser(mContext);
        // An empty id is sent when no user is stored.
        String user_id = "";
        if(mUserEntity != null){
            user_id = mUserEntity.getUserId();
        }
        RequestParams params = new RequestParams();
        params.put("lat", "" +  Constant.AUTO_LOCATION_LATITUDE);
        params.put("lng", "" + Constant.AUTO_LOCATION_LONGITUDE);
        params.put("page", pageIndex);
        params.put("user_id", user_id);
        HttpGetPostUtil.get("https://app.example/web.php?r=new/Nearby", params, new JsonHttpResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    boolean result = response.getBoolean("result");
                    if (result){
                        // Advancing only on success means a rejected or failed page is requested
                        // again on the next trigger.
                        pageIndex++;
                        List<NearbyWorksEntity> LL = new ArrayList<NearbyWorksEntity>();
                        Gson mGson = new Gson();
                        JSONArray data = response.getJSONArray("rows");
                        LL = mGson.fromJson(data.toString(), new TypeToken<ArrayList<NearbyWorksEntity>>() {
                        }.getType());
                        // Rows are appended to the list the adapter was built with, and the
                        // handler message then redraws it.
                        mNearbyWorksList.addAll(LL);



                        Message msg = new Message();
                        msg.what = HandleWhatConfig.HANDLE_NEAR_BY_PEOPLE_WORKS;

                        NearByHandler.sendMessage(msg);
                    } else {
                        // A false result clears the flag so a later scroll-stop can retry the same
                        // page.
                        loadingFrag = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Clearing the flag on either failure form lets the next scroll-stop retry the
                // same page.
                loadingFrag = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadingFrag = false;
            }
        });


    }
}
