/*
 * Shows the movie home screen: a grid of hot items fetched over HTTP, a grid of new releases read
 * from the local movie DAO, and tiles that open list, category, search and chat screens. onCreate
 * runs InitData, which starts the HTTP request, loads the local list and registers a broadcast
 * receiver before any view exists. initView then binds both adapters to whatever lists the fields
 * hold at that moment. Later data arrives by replacing the list fields and calling updateListView,
 * either from the JSON handler or from mHandle when the receiver hears the update broadcast. Click
 * handlers read the same fields by position, so they index the lists the adapters were last given.
 */
package com.lorrimex.android.kone.fragment.movie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorrimex.android.kone.activity.chat.PlayControlActivity;
import com.lorrimex.android.kone.adapter.viewing.HotViewingAdapter;
import com.lorrimex.android.kone.adapter.viewing.ViewingAdapter;
import com.lorrimex.android.kone.dao.localmovie.LocalMovieDao;
import com.lorrimex.android.kone.fragment.BackHandledFragment;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.holder.YidianMovieHolder;
import com.lorrimex.android.kone.model.music.NewSongEntity;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.MonitorScrollView;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the scroll listener only to record the vertical offset that runnable later restores.
 */
public class ViewingFragment extends BackHandledFragment implements MonitorScrollView.OnScrollListener {
    public static final String TAG = "ViewingFragment";
    public static final String KEY_TOPICS = "key_topics";

    private final String mPageName = TAG;
    /**
     * Hot items shown by _HotViewingAdapter; this class only ever replaces the whole list, so the
     * item click handler reads the field and not a copy taken earlier.
     */
    private ArrayList<NewSongEntity> newsongList = new ArrayList<NewSongEntity>();
    private HotViewingAdapter _HotViewingAdapter;
    private String[] arryName;
    private String[] arryID;
    private LinearLayout layout_hot_movie;
    /**
     * Last scroll offset reported through onScroll; it starts at 0, so the first restore scrolls
     * to the top.
     */
    private int mScrollY = 0;

    private RelativeLayout _layout_haoping;
    private RelativeLayout _layout_yingpian_shudi;
    private RelativeLayout _layout_bendian_tuijian;
    private RelativeLayout _layout_douban_top;
    private RelativeLayout layout_music_yidian;
    private LinearLayout _layout_diqu_dianying;
    private LinearLayout _layout_fenlei_yingpian;
    private LinearLayout _layout_nianfen_dianying;
    private TextView tv_music_yidian;

    private ImageView imgbtn_into_chat;
    private View mView;
    private MonitorScrollView sv_viewing_monitor;
    private NoScrollableGridView gv_viewing_gridview;
    private NoScrollableGridView gv_xinpian_viewing_gridview;
    /**
     * New-release list; every getXinpian call reassigns it, so the adapter and the click handler
     * stay aligned only through updateListView.
     */
    private List<LocalMovieEntity> LocalMovieEntityLists = new ArrayList<LocalMovieEntity>();
    private ViewingAdapter _ViewingAdapter;
    private LocalMovieDao _LocalMovieDao;
    private Context mContext;
    private LinearLayout viewing_search_rl;

    private LinearLayout layout_viewing_title_back;
    /**
     * Handler on the looper of the thread that builds the fragment; the receiver posts message 100
     * here, so the reload and the view updates run as a separate queued step.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 100) {
                // A fresh DAO is built before reloading, replacing the one made in InitData.
                _LocalMovieDao = new LocalMovieDao(mContext);
                getXinpian();
                // After a reload that finds no movies, the hot-movie block is hidden; the
                // new-release grid gets the reloaded list either way.
                if (LocalMovieEntityLists.size() == 0) {
                    layout_hot_movie.setVisibility(View.GONE);
                } else {
                    layout_hot_movie.setVisibility(View.VISIBLE);
                }
                _ViewingAdapter.updateListView(LocalMovieEntityLists);
            }
        }
    };
    /**
     * Restores the remembered scroll offset; it is posted from onActivityCreated once the views
     * exist.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            sv_viewing_monitor.scrollTo(0, mScrollY);
        }
    };
    /**
     * Registered in InitData and unregistered in onDestroy; it only forwards the matching action
     * to mHandle as what = 100.
     */
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ycsoft.kone.update_music_db_success_date")) {
                Message msg = new Message();
                msg.what = 100;
                mHandle.sendMessage(msg);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data loading starts here, before onCreateView, so the local list is already filled when
        // initView hands it to the adapter.
        InitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.viewing_fragment_layout, container, false);
        initView();
        return mView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting with a 50 ms delay moves the restore past the current pass of view creation.
        // When the view is rebuilt while this instance is kept, mScrollY still holds the last
        // offset reported by onScroll.
        new Handler().postDelayed(runnable, 50);
    }

    // 初始化显示数据
    private void initView() {
        // Every lookup depends on mView being inflated; onCreateView sets it just before calling
        // here.
        sv_viewing_monitor = (MonitorScrollView) mView.findViewById(R.id.sv_viewing_monitor);
        sv_viewing_monitor.setOnScrollListener(this);
        layout_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_viewing_title_back);

        _layout_yingpian_shudi = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_shudi);
        _layout_douban_top = (RelativeLayout) mView.findViewById(R.id.layout_douban_top);
        _layout_haoping = (RelativeLayout) mView.findViewById(R.id.layout_haoping);
        _layout_bendian_tuijian = (RelativeLayout) mView.findViewById(R.id.layout_bendian_tuijian);

        _layout_diqu_dianying = (LinearLayout) mView.findViewById(R.id.layout_diqu_dianying);
        _layout_fenlei_yingpian = (LinearLayout) mView.findViewById(R.id.layout_fenlei_yingpian);
        _layout_nianfen_dianying = (LinearLayout) mView.findViewById(R.id.layout_nianfen_dianying);

        gv_viewing_gridview = (NoScrollableGridView) mView.findViewById(R.id.gv_viewing_gridview);
        // Both grids are made non-focusable, so they cannot take focus inside the scroll view.
        gv_viewing_gridview.setFocusable(false);

        viewing_search_rl = (LinearLayout) mView.findViewById(R.id.viewing_search_rl);

        imgbtn_into_chat = (ImageView) mView.findViewById(R.id.imgbtn_into_chat);
        imgbtn_into_chat.setOnClickListener(new toactivityonclick());

        layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
        layout_music_yidian.setOnClickListener(new yidianonclick());
        tv_music_yidian.setOnClickListener(new yidianonclick());

        layout_hot_movie = (LinearLayout) mView.findViewById(R.id.layout_hot_movie);
        // The adapter receives the list object held now; the JSON handler later swaps the field
        // and passes the new list through updateListView.
        _HotViewingAdapter = new HotViewingAdapter(newsongList);

        // --------点击效果----
        gv_viewing_gridview.setSelector(new ColorDrawable(0));
        gv_viewing_gridview.setAdapter(_HotViewingAdapter);

        // ------跳转-----
        gv_viewing_gridview.setOnItemClickListener(new myOnitemclick());

        // -----点击事件---
        _layout_yingpian_shudi.setOnClickListener(new tolistonclick());
        _layout_douban_top.setOnClickListener(new tolistonclick());
        _layout_bendian_tuijian.setOnClickListener(new tolistonclick());

        _layout_haoping.setOnClickListener(new MyOnclick());
        _layout_diqu_dianying.setOnClickListener(new MyOnclick());
        _layout_fenlei_yingpian.setOnClickListener(new MyOnclick());
        _layout_nianfen_dianying.setOnClickListener(new MyOnclick());

        viewing_search_rl.setOnClickListener(new toactivityonclick());

        //新片上映
        gv_xinpian_viewing_gridview = (NoScrollableGridView) mView.findViewById(R.id.gv_xinpian_viewing_gridview);
        gv_xinpian_viewing_gridview.setFocusable(false);
        // Built with the mContext that InitData set during onCreate, before any view work.
        _ViewingAdapter = new ViewingAdapter(mContext, LocalMovieEntityLists);
        gv_xinpian_viewing_gridview.setAdapter(_ViewingAdapter);
        gv_xinpian_viewing_gridview.setOnItemClickListener(new myXinpianOnitemclick());

        layout_viewing_title_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back arrow pops the fragment back stack rather than finishing the activity.
                getFragmentManager().popBackStack();
            }

        });

        // Pushes the current lists again; if the HTTP reply arrived before the view existed, this
        // is where its list reaches the adapter.
        _HotViewingAdapter.updateListView(newsongList);
        _ViewingAdapter.updateListView(LocalMovieEntityLists);
        // The hot block is only hidden here, never shown; showing it again is left to message 100.
        if (LocalMovieEntityLists.size() == 0) {
            layout_hot_movie.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a reply with a boolean result and a data array; Gson maps the array into
     * NewSongEntity objects. When result is false nothing changes, and a missing key or bad JSON
     * is caught and printed, leaving the old list in place.
     */
    private JsonHttpResponseHandler hotmovieJsonHttpResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                boolean result = response.getBoolean("result");
                if (result) {
                    JSONArray itemList = response.getJSONArray("data");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic ArrayList<NewSongEntity>
                    // type available to Gson at runtime.
                    newsongList = gson.fromJson(itemList.toString(), new TypeToken<ArrayList<NewSongEntity>>() {
                    }.getType());
                    // The reply can arrive before initView has built the adapter; in that case
                    // initView picks up the new list when it builds it.
                    if (_HotViewingAdapter != null) {
                        _HotViewingAdapter.updateListView(newsongList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failure only reaches the library default, so the hot grid keeps its current list.
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Runs from onCreate, so the fragment must already be attached to its activity; the saved
     * context is used by every later DAO, receiver and analytics call.
     */
    private void InitData() {
        mContext = getActivity();
        _LocalMovieDao = new LocalMovieDao(mContext);

        RequestParams params = new RequestParams();
        // The request sends type and limit parameters, and the reply is handled asynchronously by
        // hotmovieJsonHttpResponseHandler.
        params.put("type", "19");
        params.put("limit", 2);
        HttpGetPostUtil.get("http://app.kmedia.example/api/get_content_list", params, hotmovieJsonHttpResponseHandler);
        getXinpian();
        initRegisterBroadCast();
    }

    private void getXinpian() {
        // Reads local movies ordered by movieId descending, passing 0 and 6 as the DAO's range
        // arguments; the result replaces the field rather than filling the old list.
        LocalMovieEntityLists = _LocalMovieDao.getMovie("movieId desc", 0, 6);
    }

    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ycsoft.kone.update_music_db_success_date");
        // Registered on the activity context, so the receiver stays active until onDestroy removes
        // it.
        mContext.registerReceiver(mLoadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in InitData; both calls use mContext.
        mContext.unregisterReceiver(mLoadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart(mPageName);
        //统计时长
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page and session timing opened in onResume, using the same page name.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onScroll(int scrollY) {
        // Only stores the offset; runnable reads it the next time the view is restored.
        mScrollY = scrollY;
    }

    @Override
    protected boolean onBackPressed() {
        // Always returns false; this fragment takes no back press for itself.
        return false;
    }


    private class myOnitemclick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HotMovieListFragment hotMovieListFragment = new HotMovieListFragment();
            Bundle argument = new Bundle();
            // position indexes newsongList as last passed to the hot adapter, and the whole item
            // goes to the next screen under the key hotmovie.
            argument.putSerializable("hotmovie", (Serializable) newsongList.get(position));
            hotMovieListFragment.setArguments(argument);
            FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, hotMovieListFragment);
        }

    }

    private class myXinpianOnitemclick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MovieDetailFragment MovieDetailFragment = new MovieDetailFragment();
            Bundle argument = new Bundle();
            // position indexes the list last given to _ViewingAdapter, and the whole entity goes
            // to the detail screen under the key moviedetail.
            argument.putSerializable("moviedetail", (Serializable) LocalMovieEntityLists.get(position));
            MovieDetailFragment.setArguments(argument);
            FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, MovieDetailFragment);
        }
    }

    class tolistonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ViewingListFragment _ViewingListFragment = new ViewingListFragment();
            Bundle argument = new Bundle();

            // Each of the three tiles maps to its own title string and a movie_type of 11, 12 or
            // 13. An id outside these leaves the bundle empty, yet the list fragment is still
            // opened.
            switch (v.getId()) {
                case R.id.layout_yingpian_shudi://影片枢纽
                    argument.putString("titlename", mContext.getString(R.string.viewing_tv_yingpian_shudi));
                    argument.putInt("movie_type", 11);
                    break;
                case R.id.layout_douban_top://豆瓣排行
                    argument.putString("titlename", mContext.getString(R.string.viewing_tv_douban_top));
                    argument.putInt("movie_type", 12);
                    break;
                case R.id.layout_bendian_tuijian://本店推荐
                    argument.putString("titlename", mContext.getString(R.string.viewing_tv_bendian_tuijian));
                    argument.putInt("movie_type", 13);
                    break;
            }

            _ViewingListFragment.setArguments(argument);
            FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, _ViewingListFragment);
        }

    }

    class toactivityonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // i stays null for the search tile, which opens a fragment instead, so only the chat
            // button starts an activity.
            Intent i = null;
            switch (v.getId()) {
                case R.id.imgbtn_into_chat:
                    i = new Intent(getActivity(), PlayControlActivity.class);
                    break;
                case R.id.viewing_search_rl://检索
                    SearchMovieFragment _SearchMovieFragment = new SearchMovieFragment();
                    FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, _SearchMovieFragment);
                    break;

            }

            if (i != null) {
                getActivity().startActivity(i);
            }

        }

    }

    private class yidianonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_music_yidian:
                case R.id.tv_music_yidian:
                    // The layout and its text both route here; the holder is built with the
                    // context and this fragment, and the reference is dropped at once.
                    YidianMovieHolder _YidianMovieHolder = new YidianMovieHolder(mContext, ViewingFragment.this);
                    break;
                default:
                    break;

            }

        }

    }

    class MyOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tile opens its own fragment with no arguments; any other id does nothing.
            switch (v.getId()) {
                case R.id.layout_haoping:
                    ViewingSpecialFragment _ViewingSpecialFragment = new ViewingSpecialFragment();
                    FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, _ViewingSpecialFragment);
                    break;
                case R.id.layout_diqu_dianying:
                    ViewingDiquFragment _ViewingDiquFragment = new ViewingDiquFragment();
                    FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, _ViewingDiquFragment);
                    break;
                case R.id.layout_fenlei_yingpian:
                    ViewingFenleiFragment _ViewingFenleiFragment = new ViewingFenleiFragment();
                    FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, _ViewingFenleiFragment);
                    break;
                case R.id.layout_nianfen_dianying:
                    ViewingYearsFragment _ViewingYearsFragment = new ViewingYearsFragment();
                    FragmentHolder.MusicAddToBackReplaceFragment(ViewingFragment.this, _ViewingYearsFragment);
                    break;
            }

        }

    }

}
