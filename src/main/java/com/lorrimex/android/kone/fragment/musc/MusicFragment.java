/*
 * Music home screen: onCreate starts two asynchronous JSON requests, one for banner topics and one
 * for hot songs. Their handlers parse the replies with Gson and push the lists into the banner and
 * song-list adapters. onCreateView inflates the layout, wires click listeners that open activities
 * or swap in other fragments, and shows the bind label from the global AppConfig.IS_BIND. A
 * receiver registered in onCreateView and unregistered in onDestroyView keeps that label current.
 * topicList and preSelImgIndex are shared by the banner adapter, the indicator dots and the
 * gallery listeners; the response handlers update views, so they rely on the view having been
 * inflated before a reply is handled.
 */
package com.lorrimex.android.kone.fragment.musc;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.music.ClassifyMusicActivity;
import com.lorrimex.android.kone.activity.music.JingpinLuyinActivity;
import com.lorrimex.android.kone.activity.music.KMusicListActivity;
import com.lorrimex.android.kone.activity.music.RankPageActivity;
import com.lorrimex.android.kone.activity.music.SearchSingerSongactivity;
import com.lorrimex.android.kone.activity.music.SingerActivity;
import com.lorrimex.android.kone.activity.music.TopicActivity;
import com.lorrimex.android.kone.activity.music.TopicDetailsActivity;
import com.lorrimex.android.kone.adapter.main.WheelPictureAdapter;
import com.lorrimex.android.kone.adapter.music.TopMusicAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.fragment.areatop.AreaTopFragment;
import com.lorrimex.android.kone.fragment.movie.ViewingFragment;
import com.lorrimex.android.kone.holder.BindIntoHodler;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.Song.TopicEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.CarouselGallery;
import com.lorrimex.android.kone.view.MonitorScrollView;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the scroll listener only to record the latest vertical offset reported by the
 * monitored scroll view.
 */
public class MusicFragment extends Fragment implements MonitorScrollView.OnScrollListener {

    /**
     * Host activity, captured in onCreate. It is used for strings, drawables, dialogs, intents and
     * receiver registration, so every later method assumes onCreate has already run.
     */
    private Context mContext;
    /**
     * Passed to both the page-start call in onResume and the page-end call in onPause; the two
     * calls must use the same name to pair up.
     */
    private final String mPageName = "MusicFragment";
    private View mView;

    /**banner */
    private CarouselGallery _gallery = null;
    private WheelPictureAdapter mWheelPictureAdapter;
    /**
     * Banner topics. Each load replaces this reference rather than filling the list, so the new
     * list has to be handed to the adapter through updateListView.
     */
    private List<TopicEntity> topicList = new ArrayList<TopicEntity>();
    private LinearLayout ll_focus_indicator_container;
    /**
     * Index of the indicator dot that is currently highlighted. Because dots use their index as
     * view id, this is also the id passed to findViewById.
     */
    private int preSelImgIndex = 0;
    private ImageView wheelDefaultView;

    private NoScrollableListView noSlist_imageshow; // 热门歌单列表
    private TopMusicAdapter mTopMusicAdapter;
    private RelativeLayout layout_saoma_bangding; // 扫码绑定容器
    private RelativeLayout layout_cancel_bind_room; // 退出房间

    private RelativeLayout layout_into_gexin; // 歌星歌单
    private RelativeLayout layout_into_gedan;
    private RelativeLayout layout_into_fenlei;

    private RelativeLayout layout_k_song; // k歌榜单
    private RelativeLayout layout_into_dianying; // 电影视频
    private RelativeLayout layout_into_rank;
    private RelativeLayout layout_jingpin_luyin;

    private RelativeLayout layout_music_yidian; // 一点K歌
    private TextView tv_music_yidian;

    private LinearLayout layout_music_search; // 音乐搜索
    private TextView imgbtn_break_main_page;
    private TextView tv_bind_or_unbind;
    private TextView tv_music_title;

    /**
     * Last scroll offset received in onScroll; it starts at 0 before any scroll.
     */
    private int mScrollY = 0;
    private MonitorScrollView sv_music_monitor;

    /**
     * Hot songs shown in the list, capped at 100 entries by the response handler.
     */
    List<SongEntity> mHotSongdataList = new ArrayList<SongEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Requests start here, before any view exists, so a fast reply reaches handlers whose view
        // fields may not be set yet.
        InitData();
        // Restores the holder's saved state from the bundle; pairs with putSaveInfo in
        // onSaveInstanceState.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_music_layout, container, false);
        Initview();
        new ToControlHolder(mContext, mView);
        // Registered after Initview so that the label the receiver updates has already been found
        // and given its first text.
        registerBroadcast();
        return mView;
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Same action that CloseDialog broadcasts, so unbinding from the dialog also refreshes the
        // label here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.broadcast.about_bind_status");
        mContext.registerReceiver(_receiver, filter);
    }

    private void Initview() {

        // 监听滚动
        sv_music_monitor = (MonitorScrollView) mView.findViewById(R.id.sv_music_monitor);
        sv_music_monitor.setOnScrollListener(this);

        // 返回键
        imgbtn_break_main_page = (TextView) mView.findViewById(R.id.imgbtn_break_main_page);
        imgbtn_break_main_page.setOnClickListener(new titleonclock());

        // 扫码绑定
        layout_saoma_bangding = (RelativeLayout) mView.findViewById(R.id.layout_saoma_bangding);
        layout_saoma_bangding.setOnClickListener(new titleonclock());
        tv_bind_or_unbind = (TextView) mView.findViewById(R.id.tv_bind_or_unbind);

        // 点歌搜索
        layout_music_search = (LinearLayout) mView.findViewById(R.id.layout_music_search);
        layout_music_search.setOnClickListener(new titleonclock());

        // 轮播控件
        _gallery = (CarouselGallery) mView.findViewById(R.id.banner_gallery);
        // Focus is turned on only once topics are present, in the branch below or in the topic
        // handler.
        _gallery.setFocusable(false);
        wheelDefaultView = (ImageView) mView.findViewById(R.id.music_wheelview_default_iv);
        ll_focus_indicator_container = (LinearLayout) mView.findViewById(R.id.ll_focus_indicator_container);
        // Built on the current topic list but attached to the gallery only when topics exist, so
        // an empty banner never gets an adapter.
        mWheelPictureAdapter = new WheelPictureAdapter(mContext, topicList);

        // 歌星歌单
        layout_into_gexin = (RelativeLayout) mView.findViewById(R.id.layout_into_gexin);
        layout_into_gedan = (RelativeLayout) mView.findViewById(R.id.layout_into_gedan);
        layout_into_fenlei = (RelativeLayout) mView.findViewById(R.id.layout_into_fenlei);
        layout_into_gexin.setOnClickListener(new sixbuttononclick());
        layout_into_fenlei.setOnClickListener(new sixbuttononclick());
        layout_into_gedan.setOnClickListener(new sixbuttononclick());

        // 歌榜
        layout_k_song = (RelativeLayout) mView.findViewById(R.id.layout_k_song);
        layout_into_dianying = (RelativeLayout) mView.findViewById(R.id.layout_into_dianying);
        layout_into_rank = (RelativeLayout) mView.findViewById(R.id.layout_into_rank);
        layout_jingpin_luyin = (RelativeLayout) mView.findViewById(R.id.layout_jingpin_luyin);

        tv_music_title = (TextView) mView.findViewById(R.id.tv_music_title);
        tv_music_title.setText(mContext.getString(R.string.text_music_title));

        layout_k_song.setOnClickListener(new twoentranceonclick());
        layout_into_dianying.setOnClickListener(new twoentranceonclick());
        layout_into_rank.setOnClickListener(new twoentranceonclick());
        layout_jingpin_luyin.setOnClickListener(new twoentranceonclick());

        // 一点K
        layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
        layout_music_yidian.setOnClickListener(new intochatonclick());
        tv_music_yidian.setOnClickListener(new intochatonclick());

        // 热门歌单
        noSlist_imageshow = (NoScrollableListView) mView.findViewById(R.id.noSlist_imageshow);
        noSlist_imageshow.setFocusable(false);
        layout_cancel_bind_room = (RelativeLayout) mView.findViewById(R.id.layout_cancel_bind_room);
        layout_cancel_bind_room.setOnClickListener(new intochatonclick());
        mTopMusicAdapter = new TopMusicAdapter(mContext, mHotSongdataList);
        noSlist_imageshow.setAdapter(mTopMusicAdapter);

        // Covers the case where topics were already loaded before this view was built, for example
        // when the view is recreated while the fragment lives on. The steps mirror the topic
        // handler's success branch.
        if (topicList.size() > 0) {
            wheelDefaultView.setVisibility(View.GONE);
            // Dots are created before the adapter is set, because the selection listener looks
            // them up by id as soon as the gallery selects an item.
            initFocusIndicatorContainer();
            _gallery.setAdapter(mWheelPictureAdapter);
            mWheelPictureAdapter.updateListView(topicList);
            _gallery.setFocusable(true);
            _gallery.setOnItemSelectedListener(mOnItemSelectedListener);
            _gallery.setOnItemClickListener(mOnClickListener);
        } else {
            wheelDefaultView.setVisibility(View.VISIBLE);
        }

        // The label follows the global bind flag at build time; later changes arrive through the
        // receiver.
        if (AppConfig.IS_BIND) {
            tv_bind_or_unbind.setText(mContext.getString(R.string.cancel_bind_room));
        } else {
            tv_bind_or_unbind.setText(mContext.getString(R.string.to_bind_room));
        }
    }

    /**
     * Expects a reply of the form {"status": true, "data": {"data": [...]}}. A false status leaves
     * the banner unchanged.
     */
    private JsonHttpResponseHandler topicJsonHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("data");
                    Gson gson = new Gson();
                    List<TopicEntity> list = new ArrayList<TopicEntity>();
                    // A TypeToken is needed because Gson cannot recover the element type of a
                    // generic list on its own.
                    list = gson.fromJson(jsonArray.toString(),
                            new TypeToken<ArrayList<TopicEntity>>() {
                            }.getType());

                    if (list.size() > 0) {
                        // Keeps at most four topics. With 7 parsed items, subList(0, 4) keeps
                        // items 0 to 3 as a view backed by the parsed list.
                        if (list.size() > 4) {
                            topicList = list.subList(0, 4);
                        } else {
                            topicList = list;
                        }
                        // Sorts by id and trims only when more than four topics are present.
                        processTopicSize();

                        // Same banner setup as in Initview: hide the placeholder, rebuild the
                        // dots, attach the adapter, then enable focus and the listeners.
                        wheelDefaultView.setVisibility(View.GONE);
                        initFocusIndicatorContainer();
                        _gallery.setAdapter(mWheelPictureAdapter);
                        mWheelPictureAdapter.updateListView(topicList);
                        _gallery.setFocusable(true);
                        _gallery.setOnItemSelectedListener(mOnItemSelectedListener);
                        _gallery.setOnItemClickListener(mOnClickListener);
                    } else {
                        // An empty data array shows the placeholder image instead of the gallery.
                        wheelDefaultView.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(
                int statusCode,
                Header[] headers,
                Throwable throwable,
                JSONObject errorResponse) {

            // Failures are left to the base handler; the banner keeps its placeholder or its
            // earlier topics.
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Unlike the topic reply, "data" here is the song array itself, not an object that wraps it.
     */
    private JsonHttpResponseHandler topJsonHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    Gson gson = new Gson();

                    List<SongEntity> list = new ArrayList<SongEntity>();
                    list = gson.fromJson(jsonArray.toString(),
                            new TypeToken<ArrayList<SongEntity>>() {
                            }.getType());

                    // Caps the list at 100. With 150 songs, subList(0, 100) keeps songs 0 to 99.
                    if (list.size() > 100) {
                        mHotSongdataList = list.subList(0, 100);
                    } else {
                        mHotSongdataList = list;
                    }
                    // The adapter was built on the original empty list, so the new list must be
                    // passed in for the rows to change.
                    mTopMusicAdapter.updateListView(mHotSongdataList);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Fires both requests without waiting; each reply is handled on its own, in whatever order
     * they arrive.
     */
    private void InitData() {
        HttpGetPostUtil.get("http://app.musicbox.example/TP/Frontend/Kone/Carousel", topicJsonHttpResponseHandler);
        HttpGetPostUtil.get("http://app.musicbox.example/TP/Frontend/Kone/Home", topJsonHttpResponseHandler);
    }


    private void initFocusIndicatorContainer() {
        // Clearing first stops dots from piling up when the banner is rebuilt after a reload or a
        // view recreation.
        ll_focus_indicator_container.removeAllViews();
        for (int i = 0; i < topicList.size(); i++) {

            // One dot per topic; dot i gets view id i, which the selection listener relies on.
            ImageView imgview = this.drawFocusIndicator(i);
            ll_focus_indicator_container.addView(imgview);
        }
    }

    /**
     * Builds one unselected dot: 24 by 24 raw pixels with 5 pixels of padding on every side.
     */
    private ImageView drawFocusIndicator(int index) {
        ImageView focus_img = new ImageView(mContext);
        focus_img.setId(index);
        focus_img.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(24, 24);
        focus_img.setLayoutParams(layout);
        // 设置边框间距
        focus_img.setPadding(5, 5, 5, 5);
        focus_img.setImageResource(R.drawable.ic_focus);
        return focus_img;
    }

    /**
     * When more than four topics are present, sorts them by numeric id from highest to lowest and
     * keeps the first four. For ids 3, 10, 7, 1 and 5 this keeps 10, 7, 5 and 3. An id that is not
     * a number makes Integer.parseInt throw; the topic handler's catch block absorbs that.
     */
    private void processTopicSize() {
        if (topicList.size() > 4) {
            Collections.sort(topicList, new Comparator<TopicEntity>() {
                @Override
                public int compare(TopicEntity lhs, TopicEntity rhs) {
                    int _lhs = Integer.parseInt(lhs.getId());
                    int _rhs = Integer.parseInt(rhs.getId());

                    // Returning 1 when the left id is smaller places larger ids first, giving a
                    // descending order.
                    if (_lhs < _rhs)
                        return 1;
                    if (_lhs == _rhs)
                        return 0;
                    return -1;
                }
            });
            topicList = topicList.subList(0, 4);
        }
    }

    /**
     * Moves the highlight from the previously selected dot to the one matching the new selection.
     * It is attached only after topicList is non-empty, so the modulo below never divides by zero.
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Gallery positions can run past the list, so they are wrapped onto it. With 4 topics,
            // position 9 maps to dot 1.
            final int imgPos = position % topicList.size();
            final ImageView img = (ImageView) ll_focus_indicator_container
                    .findViewById(preSelImgIndex);
            img.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.ic_focus));
            final ImageView img2 = (ImageView) ll_focus_indicator_container.findViewById(imgPos);
            img2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_focus_select));
            // Recorded so the next selection knows which dot to reset.
            preSelImgIndex = imgPos;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    // Click listener - 轮播点击事件
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Wraps the position the same way as the selection listener, then opens the details
            // screen with that index and topic. The cast means TopicEntity must be Serializable,
            // or a ClassCastException is thrown.
            final int index = position % topicList.size();
            Intent intent = new Intent(mContext, TopicDetailsActivity.class);
            intent.putExtra("key_Intent_topic_position", index);
            intent.putExtra("key_Intent_topic_entity", (Serializable) topicList.get(index));
            startActivity(intent);
        }
    };

    /**
     * Confirms unbinding. The positive button only dismisses the dialog; the negative button
     * clears the binding.
     */
    private void CloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.text_un_bind_title);
        builder.setMessage(R.string.text_un_bind_message);
        builder.setPositiveButton(R.string.btn_no_cancel_bind_room,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.btn_to_cancel_bind_room,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // 退出房间广播
                        AppConfig.IS_BIND = false;
                        AboutPreferences.saveBooleanPreference("kone_model_nowmodel", false);
                        Intent intent1 = new Intent("com.broadcast.about_bind_status");
                        mContext.sendBroadcast(intent1);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the page-end and pause calls in onPause to measure time on this page.
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(mContext); // 统计时长
    }

    // 监听广播
    private BroadcastReceiver _receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.broadcast.about_bind_status")) {
                if (AppConfig.IS_BIND) {
                    tv_bind_or_unbind.setText(mContext.getString(R.string.cancel_bind_room));
                } else {
                    tv_bind_or_unbind.setText(mContext.getString(R.string.to_bind_room));
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); // onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onDestroyView() {
        // Balances the registration in onCreateView, so each created view registers and
        // unregisters exactly once.
        mContext.unregisterReceiver(_receiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The gallery is released when the fragment itself is destroyed, not when only its view is
        // torn down.
        _gallery.destroy();
    }

    /**
     * 根据点击事件跳转
     */
    private class twoentranceonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int which = v.getId();
            switch (which) {
                case R.id.layout_k_song: { // k歌榜单
                    Intent intent = new Intent(mContext, KMusicListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_into_rank: {
                    Intent intent = new Intent(mContext, RankPageActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_jingpin_luyin: { // 精品录音
                    Intent intent = new Intent(mContext, JingpinLuyinActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_into_dianying:
                    FragmentHolder.MusicAddToBackReplaceFragment(MusicFragment.this, new ViewingFragment());
                    break;
            }
        }
    }

    /**
     * The entrance layout and its text view both trigger the same action. The bind-room entry
     * shows the unbind dialog when bound, and otherwise starts binding through BindIntoHodler's
     * camera permission request.
     */
    class intochatonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int which = v.getId();
            switch (which) {
                case R.id.layout_music_yidian:
                case R.id.tv_music_yidian: { // 一点K歌
                    new YidianMusicHodler(mContext);
                    break;
                }
                case R.id.layout_cancel_bind_room: { // 解除绑定 退出房间
                    if (AppConfig.IS_BIND) {
                        CloseDialog();
                    } else {
                        BindIntoHodler _nHodler = new BindIntoHodler(mContext);
                        _nHodler.requestCameraPermission();
                    }
                    break;
                }
            }

        }
    }

    /**
     * Handles the title bar: scan-to-bind starts the camera permission request, search opens the
     * search activity, and the back button swaps in AreaTopFragment through FragmentHolder.
     */
    class titleonclock implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int which = v.getId();
            switch (which) {
                case R.id.layout_saoma_bangding: { // 扫码绑定
                    BindIntoHodler _nHodler = new BindIntoHodler(mContext);
                    _nHodler.requestCameraPermission();
                    break;
                }
                case R.id.layout_music_search: { // 音乐搜索
                    Intent intent = new Intent(mContext, SearchSingerSongactivity.class);
                    // Passes search_type 3 to the search activity.
                    intent.putExtra("search_type", 3);
                    startActivity(intent);
                    break;
                }
                case R.id.imgbtn_break_main_page:
                    FragmentHolder.MusicAddToBackReplaceFragment(MusicFragment.this, new AreaTopFragment());
                    break;
            }
        }
    }

    /**
     * Each of the three category entrances opens its own activity with no extras.
     */
    class sixbuttononclick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_into_gexin: { // 歌手歌单
                    Intent intent = new Intent(mContext, SingerActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_into_gedan: {
                    Intent intent = new Intent(mContext, TopicActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_into_fenlei: { // 音乐分类
                    Intent intent = new Intent(mContext, ClassifyMusicActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // Only stores the offset.
        mScrollY = scrollY;
    }
}
