/*
 * Shows a paged list of singers for the area and sex carried by the "dataEntity" extra, with a
 * letter grid that can narrow the list by first letter. Pages come from one of two endpoints,
 * chosen by isSearch, with the page number taken from mPage and then incremented. Each response is
 * appended to mSortList, and message 2 to the main-thread handler pushes that list into the
 * adapter. Choosing a grid entry replaces mSortList, the response handler and the page counter
 * together. Because each response handler is tied to one list, replies for a replaced list are
 * dropped. Scrolling to the footer row while idle fetches the next page, and tapping a singer
 * opens SingerPersonalActivity.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.SearchSingerAdapter;
import com.lorrimex.android.kone.adapter.music.TopSortListViewAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.model.music.SingerClassEntity;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/*获取各个地区的歌手列表*/
public class AreaTopSingerActivity extends Activity {
    /**
     * 字母搜索用的字母表
     */
    private static String[] letterary = { "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "热门"};
    /*标准常量名*/
    private final String mPageName = "AreaTopSingerActivity";
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 父层视图
     */
    private Activity mView;
    /**
     * 显示数据列表的ListView
     */
    private ListView sortListView;
    /**
     * 返回按钮
     */
    private LinearLayout backLL;
    /**
     * 当前歌手地区的传递参数实体
     */
    private SingerClassEntity singerClassEntity;
    /**
     * Receives each new mSortList through updateListView, because the list object it started with
     * is replaced when a letter is chosen.
     */
    private TopSortListViewAdapter _adapter;
    private TextView titleTV;
    /**
     * 歌手列表
     */
    private List<SingerEntity> mSortList = new ArrayList<SingerEntity>();
    /**
     * The animation inside the footer row. It is hidden once a response leaves the list empty.
     */
    private GifView itemFootGifView;
    private TextView dialog;
    /**
     * Position of the last visible row, including the footer. It is written in onScroll and
     * compared in onScrollStateChanged.
     */
    private int lastItem;
    /**
     * Footer row below the singers. It occupies the adapter position equal to mSortList.size().
     */
    private View loadMoreView;
    /**
     * 无歌手控件
     */
    private TextView tvNoSonger;
    /**
     * Runs on the main thread, so adapter updates from network replies happen here rather than in
     * the response handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // 数据加载搞定了，通知单到列表刷新显示
                _adapter.updateListView(mSortList);
                // 根据传入过来的数据，来判断是否需要提示无数据
                emptyDataRemind(mSortList);
            }
        }
    };
    /**
     * 当前获取数据的状态，是否是搜索字母
     */
    private boolean isSearch = false;
    /**
     * 用来显示字母列表的List
     */
    private List<String> letterList = new ArrayList<String>();
    private SearchSingerAdapter mSearchSingerAdapter;
    /**
     * 搜索字母的类型GridView
     */
    private GridView gv_search_singer_byletter;
    /**
     * 标题栏布局
     */
    private RelativeLayout singer_area_title_rl;
    /**
     * 字母搜索的布局
     */
    private LinearLayout layout_singer_search_byletter;
    /**
     * 歌手列表的FrameLayout
     */
    private FrameLayout layout_singer_list;
    /**
     * 资母标题的切换图片
     */
    private ImageView img_topsinger_zimu;
    /**
     * 当前页码
     */
    private int mPage = 0;
    /**
     * 搜索相关的关键字
     */
    private String mKeyword;
    /**
     * 第一行的一点音乐界面跳转
     */
    private RelativeLayout layout_music_yidian;
    private TextView tv_music_yidian;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_topsinger_activity_layout);
        mContext = this;
        mView = this;
        // 获取地区的歌手的父类
        singerClassEntity = (SingerClassEntity) getIntent().getSerializableExtra("dataEntity");
        // 初始化字母表
        for (int i = 0; i < letterary.length; i++) {
            // Copies all 27 entries in order, so a grid position is also an index here. The last
            // one, position 26, is "热门".
            letterList.add( letterary[i]);
        }
        // 初始化View显示
        initView();
        // 获取歌手的数据接口
        getSingerData();
        new ToControlHolder(mContext, this);
        // 恢复保存的信息
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    /**
     * 当程序中断执行或发生设备旋转时此方法会被调用
     *
     * @param outState 存储数据以保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with SaveInfoHolder.getSaveInfo in onCreate, which reads back what is stored
        // here.
        SaveInfoHolder.putSaveInfo(outState);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        backLL = (LinearLayout) mView.findViewById(R.id.singer_area_back_ll);
        backLL.setOnClickListener(onButtonClickListener);
        layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
        layout_music_yidian.setOnClickListener(onButtonClickListener);
        tv_music_yidian.setOnClickListener(onButtonClickListener);
        titleTV = (TextView) mView.findViewById(R.id.singer_area_title_text_tv);
        titleTV.setOnClickListener(new myonclick());
        tvNoSonger = (TextView) mView.findViewById(R.id.singer_area_content_title_layout_no_singer);
        // 显示字母首选的TextView
        dialog = (TextView) mView.findViewById(R.id.singer_area_content_dialog);

        sortListView = (ListView) mView.findViewById(R.id.singer_area_content_lv);
        sortListView.setOnItemClickListener(ListonItemClickListener);

        gv_search_singer_byletter = (GridView) mView.findViewById(R.id.gv_search_singer_byletter);
        layout_singer_search_byletter = (LinearLayout) mView.findViewById(R.id.layout_singer_search_byletter);
        layout_singer_list = (FrameLayout) mView.findViewById(R.id.layout_singer_list);
        singer_area_title_rl = (RelativeLayout) mView.findViewById(R.id.singer_area_title_rl);
        img_topsinger_zimu = (ImageView) mView.findViewById(R.id.img_topsinger_zimu);
        img_topsinger_zimu.setOnClickListener(new myonclick());

        // All three listeners return false, so the touch still reaches the views and the list
        // keeps scrolling and taking clicks while the letter panel closes.
        layout_singer_list.setOnTouchListener(new listontouch());
        singer_area_title_rl.setOnTouchListener(new listontouch());
        sortListView.setOnTouchListener(new listontouch());
        // 塞到TextView显示中去
        titleTV.setText(singerClassEntity.getTitle());
        // 适配器
        _adapter = new TopSortListViewAdapter(mContext, mSortList);
        // 底部获取更多信息的Layout
        loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
        // 底部获取更多的gif
        itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
        // 设置gif的解码方式
        itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
        // Added before setAdapter, since older ListView versions accept footers only before an
        // adapter is set. With one footer, an adapter of n singers has n + 1 rows.
        sortListView.addFooterView(loadMoreView);
        // 设置歌手的适配器
        sortListView.setAdapter(_adapter);
        // 屏蔽滚动时的渐变颜色
        sortListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sortListView.setOnScrollListener(new MyListOnScrollListener());
        // 创建搜索歌手的适配器
        mSearchSingerAdapter = new SearchSingerAdapter(mContext, letterList);
        // The grid shows letterList directly, so grid positions match letterList indexes in
        // letterOnitem.
        gv_search_singer_byletter.setAdapter(mSearchSingerAdapter);
        gv_search_singer_byletter.setOnItemClickListener(new letterOnitem());
    }

    /**
     * 获取歌手的数据接口
     */
    @SuppressWarnings("deprecation")
    private void getSingerData() {
        // The page sent is the current mPage, and it is incremented as soon as the request is
        // issued, not when it returns. Repeated calls ask for 0, 1, 2 and so on. Replies go to
        // whichever handler SomeClassSingerJsonHttpResponseHandler holds at call time.
        RequestParams params = new RequestParams();
        params.put("cate", singerClassEntity.getArea());
        params.put("sex", singerClassEntity.getSex());
        params.put("page", mPage);
        HttpGetPostUtil.get("http://app.karaoke.example/TP/Frontend/Kone/Malesinger", params, SomeClassSingerJsonHttpResponseHandler);
        mPage++;
    }
    /**
     * 获取字母的歌手接口
     */
    private void getLetterSingerData(String letter) {
        // Same paging as getSingerData, with the chosen letter added as "spell".
        RequestParams params = new RequestParams();
        params.put("cate", singerClassEntity.getArea());
        params.put("sex", singerClassEntity.getSex());
        params.put("spell", letter);
        params.put("page", mPage);
        HttpGetPostUtil.get("http://app.karaoke.example/TP/Frontend/Kone/Letter", params, SomeClassSingerJsonHttpResponseHandler);
        mPage++;
    }
    /**
     * 数据请求回调，每个歌手列表一个：点字母换了列表后，旧列表的请求返回的数据不再加到新列表里
     */
    private JsonHttpResponseHandler SomeClassSingerJsonHttpResponseHandler = new SingerJsonHttpResponseHandler();
    private class SingerJsonHttpResponseHandler extends JsonHttpResponseHandler {
        /**
         * Field initializers run in textual order, so the first handler captures the initial list
         * from above. Each later handler captures the list created next to it in letterOnitem.
         */
        private final List<SingerEntity> sortList = mSortList;
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // An identity check: once letterOnitem installs a new list, replies to requests from
            // the old one are ignored.
            if (sortList != mSortList) {
                return;
            }
            try {
                // A false status appends nothing but still sends message 2, so the empty-list
                // check runs for the current list.
                boolean status = response.getBoolean("status");
                // 获得一些服务端获取数据的状态
                if (status) {
                    JSONArray arr = response.getJSONArray("data");
                    Gson mGson = new Gson();
                    List<SingerEntity> singerEntityList = new ArrayList<>();
                    singerEntityList = mGson.fromJson(
                            arr.toString(), new TypeToken<ArrayList<SingerEntity>>() {}.getType());
                    // Pages are appended, never replaced. With 20 singers per page, after page 1
                    // returns the list holds 40.
                    mSortList.addAll(singerEntityList);
                }
                //通知Handler来更新adapter
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
            // Failure only defers to the library, so the list and footer stay as they were.
            super.onFailure(i, headers, throwable, jsonObject);
        }

    }
    /**
     * 展示没有数据的提示
     * @param singerEntityList 根据传入是否是空的数据来判断
     */
    private void emptyDataRemind(List<SingerEntity> singerEntityList){
        // Hides only the animation. The footer row itself remains, so positions still count it.
        if (singerEntityList.size() <= 0){
            itemFootGifView.setVisibility(View.GONE);
        }
    }
    /**
     * 当前Activity打开时执行的方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }
    /**
     * 当前Activity关闭时执行的方法
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
    /**
     * Button点击事件监听
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.singer_area_back_ll:
                    finish();
                    break;
                case R.id.layout_music_yidian:
                case R.id.tv_music_yidian:
                    new YidianMusicHodler(mContext);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 获取适配器的单机事件监听
     */
    private AdapterView.OnItemClickListener ListonItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 底部加载项不对应歌手
            if (position >= mSortList.size()) {
                return;
            }
            // 获取歌手信息
            SingerEntity singer = mSortList.get(position);
            // 歌手和歌曲列表
            Intent intent = new Intent(mContext, SingerPersonalActivity.class);
            // 这里代表是否是查找单个歌手的数据而跳转
            intent.putExtra("key_Intent_is_find_singer", false);
            intent.putExtra("dataEntity", singer);
            mContext.startActivity(intent);
        }
    };
    class letterOnitem implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Kept in a field so later pages of a letter search, requested from the scroll
            // listener, reuse the same letter.
            mKeyword = letterList.get(position);
            // "热门" returns to the unfiltered endpoint, and any letter switches to the letter
            // endpoint. Both branches start from page 0 with a fresh list and handler.
            if ("热门".equals(mKeyword)){
                // A new list is created instead of clearing the old one, so the previous handler's
                // identity check fails. The adapter keeps showing the old rows until the first
                // reply for the new list posts message 2.
                mSortList = new ArrayList<SingerEntity>();
                SomeClassSingerJsonHttpResponseHandler = new SingerJsonHttpResponseHandler();
                mPage = 0;
                isSearch = false;
                getSingerData();
            }else{
              mSortList = new ArrayList<SingerEntity>();
              SomeClassSingerJsonHttpResponseHandler = new SingerJsonHttpResponseHandler();
              mPage = 0;
              isSearch = true;
              getLetterSingerData(mKeyword);
            }
        }
    }
    //隐藏字母搜索栏目
    class listontouch implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            layout_singer_search_byletter.setVisibility(View.GONE);
            img_topsinger_zimu.setImageResource(R.drawable.img_topsinger_zimu_xiala);
            return false;
        }
    }

    //按钮点击监听
	class myonclick implements  View.OnClickListener{
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
                case R.id.img_topsinger_zimu:
                case R.id.singer_area_title_text_tv:
                    // Switches only between VISIBLE and GONE and swaps the arrow image to match. A
                    // panel in any other state is left alone.
                    if (layout_singer_search_byletter.getVisibility() == View.VISIBLE){
                        layout_singer_search_byletter.setVisibility(View.GONE);
                        img_topsinger_zimu.setImageResource(R.drawable.img_topsinger_zimu_xiala);
                    }else if (layout_singer_search_byletter.getVisibility() == View.GONE){
                        layout_singer_search_byletter.setVisibility(View.VISIBLE);
                        img_topsinger_zimu.setImageResource(R.drawable.img_topsinger_zimu_shangla);
                    }
                    break;
            }
		}
	}

    /**
     * 添加ListView滚动监听，来实现底部更新数据的动作
     */
    private class MyListOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The footer's position equals the singer count. With 20 singers it is position 20.
            int itemsLastIndex = mSortList.size();    //底部加载项的索引
            // 滚动到底部加载项的时候，显示进度条加载更多
            if (lastItem == itemsLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadMoreView.setVisibility(View.VISIBLE);
                // The request is issued from a background thread after a 500 ms pause. isSearch
                // and mKeyword are read after the pause, so a letter chosen during it decides
                // which endpoint is called.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!isSearch){
                            getSingerData();
                        }else {
                            getLetterSingerData(mKeyword);
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: rows 15 to 20 on screen give 15 + 6 − 1 = 20.
            lastItem = firstVisibleItem + visibleItemCount - 1;
        }
    }
}
