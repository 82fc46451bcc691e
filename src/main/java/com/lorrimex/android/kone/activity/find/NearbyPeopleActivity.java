/*
 * Shows a pull-to-refresh, load-more list of people near the stored auto-located coordinates,
 * fetched page by page from a remote endpoint. GetUserNearbyInfo sends the coordinates, page
 * number and stored user id; its callback parses the "res" array with Gson and messages
 * NearByHandler, which hands the list to the adapter and clears loadingFrag. Refresh bumps
 * requestGeneration and rewinds pageIndex so answers to older requests are ignored. Load-more only
 * fires while no request is pending. Tapping a row opens OtherUserActivity with that person's
 * details.
 */
package com.lorrimex.android.kone.activity.find;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.OtherUserActivity;
import com.lorrimex.android.kone.adapter.find.NearbyPeopleAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.find.NearbyPeopleEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPeopleActivity extends Activity {

    private LinearLayout layout_nearby_people_break;
    private XListView list_nearby_people;
    private NearbyPeopleAdapter mNearbyPeopleAdapter;
    private Context mContext;
    private UserEntity mUserEntity;
    private List<NearbyPeopleEntity> mNearbyPeopleList = new ArrayList<NearbyPeopleEntity>();

    /**
     * Page number sent with the next request; it advances only on a successful "result" response
     * and is reset to 0 by refresh.
     */
    private int pageIndex = 0;
    /**
     * Each request captures this value; refresh increments it, so the callbacks of any earlier
     * request see a mismatch and return. Example: a page-2 request captures 0, the user refreshes
     * (now 1), and the late page-2 reply is dropped because 0 != 1.
     */
    private int requestGeneration = 0;
    private Handler mXLHandler;
    /**
     * True while a request of the current generation is outstanding; load-more is skipped while it
     * is set.
     */
    private boolean loadingFrag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_people);
        mContext = this;
        // Used only to delay refresh and load-more work by 600 ms.
        mXLHandler = new Handler();

       layout_nearby_people_break = (LinearLayout) findViewById(R.id.layout_nearby_people_break);
       list_nearby_people = (XListView) findViewById(R.id.list_nearby_people);



        layout_nearby_people_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        mNearbyPeopleAdapter = new NearbyPeopleAdapter(NearbyPeopleActivity.this,mNearbyPeopleList);


        list_nearby_people.setAdapter(mNearbyPeopleAdapter);
        list_nearby_people.setPullLoadEnable(true);
        list_nearby_people.setPullRefreshEnable(true);
        list_nearby_people.setXListViewListener(new MyIXListView());

        list_nearby_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position 0 is the list header
                Intent xIntent = new Intent(NearbyPeopleActivity.this.mContext, OtherUserActivity.class);
                xIntent.putExtra("key_Intent_avatar",mNearbyPeopleList.get(position - 1).getAvatar());
                xIntent.putExtra("key_Intent_user_id",mNearbyPeopleList.get(position - 1).getUser_id());
                xIntent.putExtra("key_Intent_nickname",mNearbyPeopleList.get(position - 1).getNickname());
                xIntent.putExtra("key_Intent_sign", mNearbyPeopleList.get(position - 1).getSign());
                mContext.startActivity(xIntent);
            }
        });



        // Initial load: pageIndex is 0 here, so the response takes the first-page branch and
        // replaces the list.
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

           // A first-page reply carries a fresh list in obj, which replaces the field. A later
           // page leaves obj null because its rows were already appended to the same list, so the
           // adapter only needs redrawing.
           if (msg.what == HandleWhatConfig.HANDLE_NEAR_BY_PEOPLE_WORKS){
               if (msg.obj != null) {
                   mNearbyPeopleList = (List<NearbyPeopleEntity>) msg.obj;
               }
               mNearbyPeopleAdapter.updateListView(mNearbyPeopleList);

               loadingFrag = false;


           }
        }
    };
    /**
     * Hides both the header and footer progress views and stamps the refresh time label.
     */
    private void onLoad() {
        list_nearby_people.stopRefresh();
        list_nearby_people.stopLoadMore();
        list_nearby_people.setRefreshTime("刚刚");
    }

    private class MyIXListView implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            mXLHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The generation is bumped before the request is built, so the new request
                    // captures the new value while in-flight ones become stale; refresh does not
                    // wait on loadingFrag.
                    requestGeneration++;
                    pageIndex = 0;
                    GetUserNearbyInfo();
                    // Runs right after sending, so the spinners stop before the response arrives.
                    onLoad();
                }
            },600);
        }

        @Override
        public void onLoadMore() {
            mXLHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!loadingFrag){
                        GetUserNearbyInfo();
                    }

                    onLoad();
                }
            },600);
        }
    }

    private void GetUserNearbyInfo(){

        // Set before sending so a load-more during the round trip is skipped.
        loadingFrag = true;

        mUserEntity = AboutPreferences.getUser(mContext);
        String user_id = "";
        if(mUserEntity != null){
            user_id = mUserEntity.getUserId();
        }
        RequestParams params = new RequestParams();
        params.put("lat", "" +  Constant.AUTO_LOCATION_LATITUDE);
        params.put("lng", "" + Constant.AUTO_LOCATION_LONGITUDE);
        params.put("page", pageIndex);
        params.put("user_id", user_id);
        final int generation = requestGeneration;
        // Captured at send time, because pageIndex can change before the reply arrives.
        final boolean firstPage = pageIndex == 0;
        HttpGetPostUtil.get("https://app.example/web.php?r=new/Nearby", params, new JsonHttpResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (generation != requestGeneration) {
                    return;
                }
                try {
                    boolean result = response.getBoolean("result");
                    if (result){
                        // Advancing only here means a failed or rejected page is requested again
                        // next time.
                        pageIndex++;
                        List<NearbyPeopleEntity> LL = new ArrayList<NearbyPeopleEntity>();
                        Gson mGson = new Gson();
                        JSONArray data = response.getJSONArray("res");
                        LL = mGson.fromJson(data.toString(), new TypeToken<ArrayList<NearbyPeopleEntity>>() {
                        }.getType());
                        Message msg = new Message();
                        msg.what = HandleWhatConfig.HANDLE_NEAR_BY_PEOPLE_WORKS;
                        // The first page gets its own copy to replace the list; later pages are
                        // appended in place.
                        if (firstPage) {
                            msg.obj = new ArrayList<NearbyPeopleEntity>(LL);
                        } else {
                            mNearbyPeopleList.addAll(LL);
                        }

                        NearByHandler.sendMessage(msg);
                    } else {
                        // A false result leaves pageIndex unchanged and clears the flag so
                        // load-more can retry the same page.
                        loadingFrag = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingFrag = false;
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A stale failure leaves the flag alone, since it now belongs to the newer
                // request.
                if (generation == requestGeneration) {
                    loadingFrag = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (generation == requestGeneration) {
                    loadingFrag = false;
                }
            }
        });


    }
}
