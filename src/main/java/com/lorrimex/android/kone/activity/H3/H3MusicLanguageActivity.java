/*
 * Shows a fixed grid of eight language categories above a paged song list, and loads the next page
 * for the selected category when the scroll view is touched at its bottom. Each load takes one of
 * two routes, chosen by AppConfig.IS_GETUI_4G_MODE. One is a direct HTTP GET whose handler parses
 * the songs and appends them. The other sends a transmission through GetuiHolder; its reply comes
 * back later as a broadcast carrying song ids, which a second GET turns into songs. The shared
 * loadingFrag flag gates further page requests, and choosing another category resets paging and
 * replaces the list object.
 */
package com.lorrimex.android.kone.activity.H3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.H3.H3MusicAdapter;
import com.lorrimex.android.kone.adapter.H3.H3MusicLanguageAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.model.H3.H3MusicLanguageEntity;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.CustomScrollView;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H3MusicLanguageActivity extends Activity {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 页头-返回
     */
    private LinearLayout layout_H3_music_language_title_back;

    /**
     * Search bar; tapping it opens H3MusicAndSingerSearchActivity.
     */
    private RelativeLayout layout_H3_search_music_language;

    /**
     * Category grid; its adapter receives the selected position through SetPassed.
     */
    private NoScrollableGridView gv_H3_music_language_class;

    private H3MusicLanguageAdapter mH3MusicLanguageAdapter;

    private NoScrollableListView lst_H3_music_language_lst;

    private H3MusicAdapter mH3MusicAdapter;

    /**
     * Its touch events, not scroll events, are what trigger loading the next page.
     */
    private CustomScrollView sv_music_language_monitor;

    /**
     * Filled once by GetMusicLanguageData; an entry's index equals its grid position.
     */
    private List<H3MusicLanguageEntity> mH3MusicLanguageList = new ArrayList<>();

    /**
     * Selected category index, starting at 0, which is the first entry added, so the initial
     * mAction "ChineseMvs" matches it.
     */
    private int mPostion = 0;

    /**
     * Songs on screen; on a category change it is replaced by a new object rather than cleared,
     * and GetH3HitHandler compares against it by identity.
     */
    private List<SongEntity> mH3MusicList = new ArrayList<>();

    /**
     * True from the moment a page request is sent until its reply or failure clears it;
     * MyScrollOnTouch sends nothing while it is set.
     */
    private boolean loadingFrag = false;

    /**
     * Starts null, so the first tap on any category, even the preselected one, reloads from offset
     * 0.
     */
    private String LastClass;

    private String currentClass;

    /**
     * Offset for the direct HTTP route; it advances by mPageSize only when a page succeeds, so 0,
     * 10, 20 and so on.
     */
    private int mIndex = 0;

    private int mPageSize = 10;

    /**
     * Offset for the transmission route; it advances by mLimit as soon as a request is sent, not
     * when its reply arrives.
     */
    private int mOffset = 0;

    private int mLimit = 10;

    /**
     * Action value of the current category, appended to the mv URL on both routes.
     */
    private String mAction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_h3_music_language);

        mContext = this;

        // Must run before GetMusicLanguageData, which calls updateListView on the adapter created
        // here.
        InitView();
        GetMusicLanguageData();
        // Set before the first load because GetOneMusicLanguageAboutData builds its URL from it.
        mAction = "ChineseMvs";
        GetOneMusicLanguageAboutData();

        // In transmission mode the reply to the first request arrives as this broadcast, and
        // onDestroy unregisters it.
        initRegisterBroadCast();
    }

    private void InitView() {

        sv_music_language_monitor = (CustomScrollView) findViewById(R.id.sv_music_language_monitor);
        sv_music_language_monitor.setOnTouchListener(new MyScrollOnTouch());

        layout_H3_music_language_title_back = (LinearLayout) findViewById(R.id.layout_H3_music_language_title_back);
        layout_H3_search_music_language = (RelativeLayout) findViewById(R.id.layout_H3_search_music_language);
        layout_H3_music_language_title_back.setOnClickListener(new MyOnClick());
        layout_H3_search_music_language.setOnClickListener(new MyOnClick());

        gv_H3_music_language_class = (NoScrollableGridView) findViewById(R.id.gv_H3_music_language_class);
        mH3MusicLanguageAdapter = new H3MusicLanguageAdapter(mContext, mH3MusicLanguageList);
        mH3MusicLanguageAdapter.SetPassed(mPostion);
        gv_H3_music_language_class.setAdapter(mH3MusicLanguageAdapter);
        gv_H3_music_language_class.setOnItemClickListener(new MyMusicClassOnItem());

        lst_H3_music_language_lst = (NoScrollableListView) findViewById(R.id.lst_H3_music_language_lst);
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicList);
        lst_H3_music_language_lst.setAdapter(mH3MusicAdapter);

    }

    /**
     * @Description: 页头Click事件
     * @Method_Name:  MyOnClick
     */
    private class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_H3_music_language_title_back:
                    finish();
                    break;
                case R.id.layout_H3_search_music_language:
                    startActivity(new Intent(mContext, H3MusicAndSingerSearchActivity.class));
                default:
                    break;
            }
        }
    }

    /**
     * 分类
     */
    private class MyMusicClassOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            currentClass = mH3MusicLanguageList.get(position).getId();
            mPostion = position;
            // Only a change of category reloads; tapping the current category again leaves the
            // list and counters as they are.
            if (LastClass != currentClass) {
                LastClass = currentClass;
                mH3MusicLanguageAdapter.SetPassed(position);
                // A new object, so a GetH3HitHandler still in flight for the old category sees a
                // different list and drops its reply; the adapter gets the new list on the next
                // updateListView.
                mH3MusicList = new ArrayList<>();
                mIndex = 0;
                mPageSize = 10;
                // Resets the transmission route's offset too, so either route restarts at the
                // first page.
                mOffset = 0;
                mAction = mH3MusicLanguageList.get(position).getAction();
                GetOneMusicLanguageAboutData();
            }
        }
    }

    /**
     * 滑到底部时加载更多
     */
    private class MyScrollOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int scrollY = sv_music_language_monitor.getScrollY();

            // The scroll view is at its bottom when its child's height minus its own height equals
            // the scroll offset, for example a child of 2400 in a view of 1600 scrolled to 800;
            // only exact equality counts.
            if (sv_music_language_monitor.getChildAt(0).getHeight() - sv_music_language_monitor.getHeight() == sv_music_language_monitor.getScrollY()) {
                if (!loadingFrag) {
                    GetOneMusicLanguageAboutData();
                }
            }
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
            return false;
        }
    }

    /**
     * 获取视频数据(唱点)
     */
    private void GetSongDate(String SongID) {

        RequestParams params = new RequestParams();
        // SongID here is the quoted, comma-separated id list built by mLoadReceiver, so one
        // request asks for a whole page.
        params.put("song_id", SongID);
        HttpGetPostUtil.get("http://songs.example/TP/Frontend/Kone/Point", params, new GetSongHandler());
    }

    /**
     * 唱点：获取视频数据Handler
     */
    private class GetSongHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            try {

                // Gson maps the "data" array straight onto SongEntity objects through the
                // TypeToken, unlike GetH3HitHandler, which copies fields one by one.
                JSONArray array = response.getJSONArray("data");
                Gson gson = new Gson();
                List<SongEntity> tempList = new ArrayList<>();
                tempList = gson.fromJson(array.toString(), new TypeToken<ArrayList<SongEntity>>() {
                }.getType());
                // Appends to whichever list is current when the reply arrives.
                mH3MusicList.addAll(tempList);
                if (mH3MusicAdapter != null) {
                    mH3MusicAdapter.updateListView(mH3MusicList);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // loadingFrag is not touched here because mLoadReceiver already cleared it before this
            // request was made.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }


    }

    /**
     * 广播接收
     */
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.getui_h3_language_song")) {
                // Cleared as soon as the broadcast arrives, so another page may be requested
                // before this page's song details come back.
                loadingFrag = false;
                String jsondata = intent.getStringExtra("broadcast_h3_language_song_value");
                try {
                    JSONObject json = new JSONObject(jsondata);
                    String info = json.getString("info");
                    // Wraps each id in single quotes, so "12,34,56" becomes "'12','34','56'".
                    info = "'" + info.replaceAll(",", "','") + "'";
                    GetSongDate(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Categories in display order; the ids are not in ascending order, so grid position and id
     * differ.
     */
    private void GetMusicLanguageData() {

        mH3MusicLanguageList.add(new H3MusicLanguageEntity("1", "国语", "ChineseMvs"));
        mH3MusicLanguageList.add(new H3MusicLanguageEntity("2", "粤语", "CantoneseMvs"));
        mH3MusicLanguageList.add(new H3MusicLanguageEntity("6", "闽南语", "TaiwaneseMvs"));
        mH3MusicLanguageList.add(new H3MusicLanguageEntity("3", "英语", "EnglishMvs"));
        mH3MusicLanguageList.add(new H3MusicLanguageEntity("4", "日语", "JapaneseMvs"));
        mH3MusicLanguageList.add(new H3MusicLanguageEntity("5", "韩语", "KoreanMvs"));
        mH3MusicLanguageList.add(new H3MusicLanguageEntity("9", "方言", "NativeMvs"));
        mH3MusicLanguageList.add(new H3MusicLanguageEntity("0", "其他", "OtherMvs"));
        mH3MusicLanguageAdapter.updateListView(mH3MusicLanguageList);
    }

    /**
     * @Description: 获取音乐分类对应下的相关数据
     * @Method_Name: GetOneMusicLanguageAboutData
     */
    private void GetOneMusicLanguageAboutData() {
        // Set before any request goes out. It is cleared by the broadcast in 4G mode, or by
        // GetH3HitHandler.onSuccess or onFailure otherwise.
        loadingFrag = true;
        // The route is chosen on every call, not once at startup.
        if (AppConfig.IS_GETUI_4G_MODE) {
            String url = H3Config.H3_BASE_URL + "api/mv?action=" + mAction + "&offset=" + mOffset + "&limit=" + mLimit;
            GetuiHolder.showTransmission(mContext,
                    GetuiOperateHolder.H3GeTuiJsonString(mContext, "H3_SONG_DATA", url, "LANGUAGE_SONG"), null);
            // With mLimit 10, successive requests ask for offsets 0, 10, 20 and so on, whether or
            // not earlier replies arrived.
            mOffset = mOffset + mLimit;
        } else {
            RequestParams params = new RequestParams();
            // The current page's start and size go as query parameters, while action stays in the
            // URL.
            params.put("offset", mIndex);
            params.put("limit", mPageSize);
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=" + mAction, params, new GetH3HitHandler());
        }
    }

    /**
     * （H3：获取视频数据）
     */
    private class GetH3HitHandler extends JsonHttpResponseHandler {
        // The list current when the request went out. Picking another class replaces it.
        private final List<SongEntity> mTargetList = mH3MusicList;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A reply for a category that has since been replaced is dropped, and loadingFrag
            // stays as the newer request set it.
            if (mTargetList != mH3MusicList) return;

            Gson gson = new Gson();

            try {
                // Cleared before parsing, so a JSONException below still lets the next bottom
                // touch retry.
                loadingFrag = false;
                // Advanced before the array is read, so a parse failure still moves on to the next
                // page.
                mIndex = mIndex + mPageSize;
                JSONArray arrary = response.getJSONArray("data");
                // Each getString throws if its key is missing, which ends the loop; songs added
                // before that stay in the list but the adapter is not refreshed.
                for (int i = 0; i < arrary.length(); i++) {
                    JSONObject object = arrary.getJSONObject(i);
                    SongEntity info = new SongEntity();
                    info.setSong_id(object.getString("id"));
                    info.setSinger(object.getString("singer"));
                    info.setTitle(object.getString("name"));
                    info.setSpell(object.getString("shortName"));
                    info.setNumber(object.getString("wordCount"));
                    info.setCategory(object.getString("classify"));
                    info.setType(object.getString("style"));
                    info.setClick(object.getString("hit"));
                    info.setVolume(object.getString("volume"));
                    info.setTrack(object.getString("track"));
                    info.setHd(object.getString("url"));
                    info.setLanguage(object.getString("language"));
                    mH3MusicList.add(info);
                }
                if (mH3MusicAdapter != null) {
                    mH3MusicAdapter.updateListView(mH3MusicList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Clears the flag only when the failed request belongs to the current category, so it
            // does not unblock a newer category's request.
            if (mTargetList == mH3MusicList) loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (mTargetList == mH3MusicList) loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }


    }

    /**
     * 广播注册
     */
    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        // A single action, matching the check in mLoadReceiver.
        filter.addAction("broadcast.getui_h3_language_song");
        mContext.registerReceiver(mLoadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through initRegisterBroadCast.
        unregisterReceiver(mLoadReceiver);
    }
}
