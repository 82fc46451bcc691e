/*
 * Shows a paged list of singers that match a search keyword passed in the launching Intent,
 * loading more as the user scrolls to the bottom. GetSingerInfoData chooses between two paths.
 * With AppConfig.IS_GETUI_4G_MODE set, it sends a request through GetuiHolder, and the result
 * comes back as a broadcast to mLoadReceiver. That result holds singer ids, which GetSingerData
 * turns into an HTTP lookup handled by GetSingerHandler. Otherwise, one HTTP search is handled by
 * GetH3SingerHandler. Both paths append to mH3SingerList, which the adapter also shows. The
 * loadingFrag flag keeps the scroll listener from firing a second request while one is in flight.
 */
package com.lorrimex.android.kone.activity.H3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.H3.H3SingerListAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H3更多歌手
 */
public class H3MoreSearchSingerActivity extends Activity {

    private Context mContext;

    private LinearLayout layout_more_search_singer_break;

    private ListView lv_more_search_singer;
    private List<SingerEntity> mH3SingerList = new ArrayList<SingerEntity>();
    private H3SingerListAdapter mH3SingerListAdapter;

    /**
     * One past the index of the last visible row, as set by onScroll, and compared with the list
     * size to detect the bottom.
     */
    private int lastItem = 0;
    /**
     * True from the start of a search request until its result or failure arrives; further page
     * loads are blocked while set.
     */
    private boolean loadingFrag = false;

    /**
     * Paging state for the direct HTTP path only; the push path keeps its own mOffset and mLimit
     * below.
     */
    private int mIndex = 0;
    private int mPageSize = 10;
    private String mKeyword;

    private int mOffset = 0;
    private int mLimit = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_search_singer);
        mContext = this;
        // The keyword goes into every search request, so the launching Intent must supply it.
        mKeyword = getIntent().getStringExtra("key_Intent_h3_keyword_search");

        InitView();
        GetSingerInfoData();

        initRegisterBroadCast();
    }

    private void InitView() {
        layout_more_search_singer_break = (LinearLayout) findViewById(R.id.layout_more_search_singer_break);
        layout_more_search_singer_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_more_search_singer = (ListView) findViewById(R.id.lv_more_search_singer);
        mH3SingerListAdapter = new H3SingerListAdapter(mContext, mH3SingerList);
        lv_more_search_singer.setAdapter(mH3SingerListAdapter);
        lv_more_search_singer.setOnScrollListener(new MyScrollListener());
        lv_more_search_singer.setOnItemClickListener(new MyH3SingerOnItem());
    }

    private void GetSingerInfoData() {
        loadingFrag = true;

        // The push path advances mOffset as soon as it sends, while the HTTP path advances mIndex
        // only on success, so a failed HTTP page is requested again with the same offset.
        if (AppConfig.IS_GETUI_4G_MODE) {
            String h3_search_singer_url = "";
            try {
                // The keyword is URL-encoded here because it is concatenated into the query
                // string, unlike the RequestParams path below.
                h3_search_singer_url = H3Config.H3_BASE_URL + "api/singer?action=SearchSingers&offset=" + mOffset + "&limit=" + mLimit + "&keyword=" + URLEncoder.encode(mKeyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // This request is not answered here; its result arrives later as a broadcast handled
            // by mLoadReceiver.
            String execAction = GetuiOperateHolder.H3GeTuiJsonString(mContext, "H3_SONG_DATA", h3_search_singer_url, "SINGER_SEARCH");
            GetuiHolder.showTransmission(mContext, execAction, null);

            mOffset += mLimit;
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("offset", mIndex);
            requestParams.put("limit", mPageSize);
            requestParams.put("keyword", mKeyword);
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/singer?action=SearchSingers",
                    requestParams, new GetH3SingerHandler());
        }
    }

    private void initRegisterBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast.getui_h3_singer_search");
        // The receiver is registered on this activity's own context and must be unregistered in
        // onDestroy.
        mContext.registerReceiver(mLoadReceiver, intentFilter);
    }

    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.getui_h3_singer_search")) {
                // Cleared here, before the follow-up singer lookup, so a scroll during that lookup
                // can already trigger the next page.
                loadingFrag = false;
                String mJsonData = intent.getStringExtra("broadcast_h3_singer_search_value");

                try {
                    JSONObject jsonObject = new JSONObject(mJsonData);
                    String mData = jsonObject.getString("info");

                    // Turns the comma-separated id list into a quoted list. For example, an info
                    // value of "a,b" becomes "'a','b'".
                    String singer_id = "'" + mData.replaceAll(",", "','") + "'";

                    GetSingerData(singer_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Fetches full singer records for the quoted id list. Its handler appends the results but does
     * not touch loadingFrag.
     */
    private void GetSingerData(String singer_id) {
        RequestParams params = new RequestParams();
        params.put("singer_id", singer_id);
        HttpGetPostUtil.get("http://app.example/TP/Frontend/Kone/Singer", params, new GetSingerHandler());
    }

    /**
     * Handles the direct HTTP search. It maps each element of "data" by hand, taking singerNumber
     * as the id and name as the name.
     */
    private class GetH3SingerHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();

            try {
                loadingFrag = false;
                // The offset moves forward a full page even if fewer rows came back.
                mIndex = mIndex + mPageSize;
                JSONArray arr_data = response.getJSONArray("data");

                // The rows are appended, so each page adds to what is already shown rather than
                // replacing it.
                for (int i = 0; i < arr_data.length(); i++) {
                    JSONObject objSinger = arr_data.getJSONObject(i);
                    SingerEntity singer = new SingerEntity();
                    singer.setSinger_id(objSinger.getString("singerNumber"));
                    singer.setName(objSinger.getString("name"));
                    mH3SingerList.add(singer);
                }
                if (mH3SingerListAdapter != null) {
                    mH3SingerListAdapter.updateListView(mH3SingerList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    /**
     * Handles the id lookup from the push path. Gson maps the whole "data" array straight onto
     * SingerEntity fields, unlike the manual mapping above.
     */
    private class GetSingerHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray arr_data = response.getJSONArray("data");
                List<SingerEntity> mNewH3SingerList = new ArrayList<SingerEntity>();
                Gson gson = new Gson();
                mNewH3SingerList = gson.fromJson(arr_data.toString(), new TypeToken<ArrayList<SingerEntity>>() {
                }.getType());
                mH3SingerList.addAll(mNewH3SingerList);
                if (mH3SingerListAdapter != null) {
                    mH3SingerListAdapter.updateListView(mH3SingerList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            // For example, first visible 5 with 5 rows visible gives 10, which equals a 10-item
            // list when its last row is on screen.
            lastItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The check runs only when scrolling stops at the bottom. Because a new page grows the
            // list, lastItem no longer matches the size until the user reaches the new end.
            if (lastItem == mH3SingerList.size()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!loadingFrag) {
                    GetSingerInfoData();
                }
            }
        }
    }

    private class MyH3SingerOnItem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, H3SingerHomePageActivity.class);
            // The position indexes the same list the adapter displays, and the entity is passed to
            // the singer page as a Serializable extra.
            intent.putExtra("key_Intent_h3_singer", (Serializable) mH3SingerList.get(position));
            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in initRegisterBroadCast; without it the receiver would
        // outlive the activity.
        unregisterReceiver(mLoadReceiver);
    }
}
