/*
 * Shows one singer's page: a header with the singer's name and avatar over a pull-to-zoom list of
 * that singer's songs, loaded a page at a time as the user scrolls to the end. Everything is
 * driven by the SingerEntity passed in the intent, so it is read before InitView and
 * GetSingerData. GetSingerData picks one of two paths by AppConfig.IS_GETUI_4G_MODE. One is a
 * direct HTTP GET paged by mIndex and answered in GetH3HitHandler. The other is a transmission
 * paged by mOffset, whose song IDs arrive by broadcast and are quoted and sent in a second request
 * answered in GetSongHandler. Both handlers append to mH3MusicEntityList, and loadingFrag stops
 * the scroll listener from starting a new page while one is still loading.
 */
package com.lorrimex.android.kone.activity.H3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.H3.H3MusicAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.CircleImageView;
import com.lorrimex.android.kone.view.PullToZoomListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手详情
 */
public class H3SingerHomePageActivity extends Activity{

    // ================================================================================
    // 系统变量
    // ================================================================================
    private Context mContext;

    // ================================================================================
    // 公共变量
    // ================================================================================
    private SingerEntity mH3SingerEntity;

    // ================================================================================
    // layout变量
    // ================================================================================
    private LinearLayout layout_h3_singer_persional_back; // 返回

    /**
     * The header listener switches this between the singer's name and a generic title.
     */
    private TextView tv_h3_singer_persional_title;// 标题

    /**
     * Its scroll listener, MyListOnScrollListener, triggers loading of the next page.
     */
    private PullToZoomListView puzlst_singer_persional;// 内容

    private CircleImageView singer_personal_headimage_iv;   // 歌手头像
    private TextView singer_personal_headname_tv;           // 歌手名称

    /**
     * Loads the singer avatar into the round header image.
     */
    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

    // ================================================================================
    // 公共变量
    // ================================================================================
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();
    /**
     * Shares mH3MusicEntityList with the handlers, which add to it and then call updateListView.
     */
    private H3MusicAdapter mH3MusicAdapter;

    /**
     * Blocks overlapping page loads. It is set in GetSingerData and cleared when a reply or a
     * failure arrives.
     */
    private Boolean loadingFrag = false;
    /**
     * Offset for the direct HTTP path; GetH3HitHandler raises it by mPageSize on each successful
     * reply, so it goes 0, 10, 20 and so on.
     */
    private int mIndex = 0;
    private int mPageSize = 10;
    /**
     * Set by onScroll to the last visible position and compared with the song count to decide when
     * to load more.
     */
    private int lastItem = 0;

    /**
     * Offset for the transmission path; GetSingerData raises it by mLimit as soon as a request is
     * sent, without waiting for data.
     */
    private int mOffset = 0;
    private int mLimit = 10;

    // ================================================================================
    // 系统生命周期
    // ================================================================================
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_singer_home_page);
        // mContext and the intent's singer must both be set before InitView, which builds the
        // adapter with mContext and shows mH3SingerEntity's name; a missing extra leaves the
        // singer null, and InitView fails on it.
        mContext = this;
        // 获取Intent参数
        mH3SingerEntity = (SingerEntity) getIntent().getSerializableExtra("key_Intent_h3_singer");
        // 初始化View
        InitView();
        // 数据处理
        GetSingerData();
        // 注册广播
        initRegisterBroadCast();
    }

    /**
     * 初始化View
     */
    private void InitView() {
        // 返回
        layout_h3_singer_persional_back = (LinearLayout) findViewById(R.id.layout_h3_singer_persional_back);
        // Back button: finishes the activity.
        layout_h3_singer_persional_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 标题栏
        tv_h3_singer_persional_title = (TextView) findViewById(R.id.tv_h3_singer_persional_title);
        // 歌手详情
        puzlst_singer_persional = (PullToZoomListView) findViewById(R.id.puzlst_singer_persional);

        // Turns off over-scroll on the list.
        puzlst_singer_persional.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 监听顶部图片
        puzlst_singer_persional.setOnHeadViewStatusListener(onHeadViewStatusListener);
        puzlst_singer_persional.setOnScrollListener(new MyListOnScrollListener());

        // 设置Adapter
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicEntityList);
        puzlst_singer_persional.setAdapter(mH3MusicAdapter);

        // 设置标题栏头像，名称
        singer_personal_headimage_iv = (CircleImageView) findViewById(R.id.singer_personal_headimage_iv);
        // The color has zero alpha, so the avatar border is fully transparent.
        singer_personal_headimage_iv.setBorderColor(Color.parseColor("#00FFFFFF"));
        singer_personal_headname_tv = (TextView) findViewById(R.id.singer_personal_headname_tv);
        singer_personal_headname_tv.setText(mH3SingerEntity.getName());

        // 歌手头像显示
        String mAvatarImage = mH3SingerEntity.getSinger_id() + ".jpg";
        // The avatar file is the singer ID plus .jpg in a fixed folder; for example, ID 1024 loads
        // 1024.jpg.
        String mAvatarImageUrl = "http://app.karaoke.example/kone/singer/" + mAvatarImage;
        imageLoaderHolder.displayImageForSingerAvatar(mAvatarImageUrl, singer_personal_headimage_iv);
    }

    /**
     * 下拉显示处理
     */
    private PullToZoomListView.OnHeadViewStatusListener onHeadViewStatusListener = new PullToZoomListView.OnHeadViewStatusListener() {
        @Override
        public void onHeaderViewInvisibility() {
            // Header scrolled out of view: the title bar shows the singer's name instead.
            tv_h3_singer_persional_title.setText(mH3SingerEntity.getName());
        }

        @Override
        public void onHeaderViewVisibility() {
            // Header visible again: the title bar goes back to the generic singer title.
            tv_h3_singer_persional_title.setText(mContext.getResources().getString(R.string.singer_title_singer));
        }
    };

    /**
     * 数据处理
     */
    private void GetSingerData() {
        // Set before either branch, so the scroll listener cannot start a second load while this
        // one is outstanding.
        loadingFrag = true;
        if(AppConfig.IS_GETUI_4G_MODE){
            String mUrl = "";
            try {
                // The name is URL-encoded because it is pasted into the query string by hand. On
                // the first call this sends offset=0&limit=10.
                mUrl = H3Config.H3_BASE_URL + "api/mv?action=SearchSingerMvs&offset=" + mOffset + "&limit=" + mLimit + "&keyword=" + URLEncoder.encode(mH3SingerEntity.getName(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String mJsonString = GetuiOperateHolder.H3GeTuiJsonString(mContext,"H3_SONG_DATA",mUrl,"SIGER_SONG");
            // No response handler is attached; on this path the songs arrive through
            // mLoadReceiver.
            GetuiHolder.showTransmission(mContext,mJsonString,null);
            // Moves to the next page right away, so successive calls send offsets 0, 10, 20 and so
            // on.
            mOffset = mOffset + mLimit;
        }else{
            // 请求查询参数
            RequestParams mRequestParams = new RequestParams();
            // This path pages with mIndex and mPageSize and lets RequestParams encode the keyword.
            mRequestParams.put("offset", mIndex);
            mRequestParams.put("limit", mPageSize);
            mRequestParams.put("keyword", mH3SingerEntity.getName());
            // 请求参数
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=SearchSingerMvs", mRequestParams, new GetH3HitHandler());
        }
    }

    /**
     * 注册广播
     */
    private void initRegisterBroadCast() {
        //动态注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast.getui_h3_singer_song");
        // Registered on the activity; the unregister in onDestroy must stay paired with it.
        mContext.registerReceiver(mLoadReceiver,filter);
    }

    /**
     * 按歌曲ID请求歌曲数据
     * @param ids
     */
    private void GetSongDate(String ids){
        // 请求查询参数
        RequestParams mRequestParams = new RequestParams();
        // ids is the quoted list from quoteIds, sent as one song_id value; the reply goes to
        // GetSongHandler.
        mRequestParams.put("song_id", ids);
        // 请求参数
        HttpGetPostUtil.get("http://app.karaoke.example/TP/Frontend/Kone/Point", mRequestParams, new GetSongHandler());
    }

    /**
     * 将逗号分隔的ID转为带引号的列表
     * @param ids
     */
    private static String quoteIds(String ids) {
        StringBuilder sb = new StringBuilder();
        // A limit of -1 keeps trailing empty pieces, so each comma adds one more quoted item.
        String[] parts = ids.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Quotes each piece after doubling backslashes and single quotes; for example, 5,6
            // becomes '5','6'.
            sb.append('\'').append(parts[i].replace("\\", "\\\\").replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initRegisterBroadCast.
        super.onDestroy();
        // 注销广播
        unregisterReceiver(mLoadReceiver);
    }

    // ================================================================================
    // 广播接收歌手歌曲ID
    // ================================================================================
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "info" field of the extra's JSON carries the comma-separated song IDs.
            if(intent.getAction().equals("broadcast.getui_h3_singer_song")){
                String info = intent.getStringExtra("broadcast_h3_singer_song_value");
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String mIds = jsonObject.getString("info");
                    String ids = quoteIds(mIds);
                    // 数据处理
                    GetSongDate(ids);
                } catch (JSONException e) {
                    // Here the flag is cleared only when parsing fails; on success it stays set
                    // until GetSongHandler gets its reply.
                    loadingFrag = false;
                    e.printStackTrace();
                }
            }
        }
    };

    // ================================================================================
    // 滚动加载
    // ================================================================================
    private class MyListOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // i is the new scroll state. A load starts only when scrolling has stopped, lastItem
            // equals the song count and no load is in flight. For example, with 10 songs, a first
            // visible position of 3 and 8 visible rows give lastItem 10, so the next page loads.
            if (lastItem == mH3MusicEntityList.size() && i == SCROLL_STATE_IDLE) {
                if (!loadingFrag) {
                    GetSingerData();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            // First visible position plus visible count minus one; for example, 3 + 8 - 1 = 10.
            lastItem = i + i1 - 1;
        }
    }

    // ================================================================================
    // 请求处理
    // ================================================================================
    private class GetSongHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // Cleared before parsing, so a JSONException still lets the next scroll try again.
                loadingFrag = false;

                JSONArray jsonArray = response.getJSONArray("data");
                // json解析
                Gson gson = new Gson();
                List<SongEntity> mHitEntities = new ArrayList<>();
                // Gson maps each JSON item onto SongEntity by matching field names.
                mHitEntities = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SongEntity>>(){}.getType());
                // Appends to the songs already loaded rather than replacing them.
                mH3MusicEntityList.addAll(mHitEntities);
                if (mH3MusicAdapter != null) {
                    mH3MusicAdapter.updateListView(mH3MusicEntityList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Clearing the flag on failure lets the next idle scroll at the end retry the load.
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class GetH3HitHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();
            try {
                // Cleared first, so even a reply that fails to parse lets the next scroll start a
                // new load.
                loadingFrag = false;
                // Raised before parsing, so the next request asks for the following page even if
                // this reply fails to parse.
                mIndex = mIndex + mPageSize;
                JSONArray jsonArray = response.getJSONArray("data");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SongEntity mH3Entity = new SongEntity();
                    // Maps the server's keys onto SongEntity: name to title, shortName to spell,
                    // wordCount to number, classify to category, style to type, hit to click and
                    // url to hd.
                    mH3Entity.setSong_id(jsonObject.getString("id"));
                    mH3Entity.setSinger(jsonObject.getString("singer"));
                    mH3Entity.setTitle(jsonObject.getString("name"));
                    mH3Entity.setSpell(jsonObject.getString("shortName"));
                    mH3Entity.setNumber(jsonObject.getString("wordCount"));
                    mH3Entity.setCategory(jsonObject.getString("classify"));
                    mH3Entity.setType(jsonObject.getString("style"));
                    mH3Entity.setClick(jsonObject.getString("hit"));
                    mH3Entity.setVolume(jsonObject.getString("volume"));
                    mH3Entity.setTrack(jsonObject.getString("track"));
                    mH3Entity.setHd(jsonObject.getString("url"));
                    mH3Entity.setLanguage(jsonObject.getString("language"));
                    // A missing key throws and ends the loop; songs already added stay in the
                    // list, but the adapter is not refreshed in this call.
                    mH3MusicEntityList.add(mH3Entity);
                }
                if (mH3MusicAdapter != null) {
                    mH3MusicAdapter.updateListView(mH3MusicEntityList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both failure overloads clear the flag and show the network error toast; mIndex is
            // not advanced, so a retry asks for the same page.
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }
}
