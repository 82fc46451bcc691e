/*
 * Shows a row of fixed song categories above a paged list of songs for the selected category, and
 * loads another page when the scroll view reaches its bottom. Each page comes by one of two
 * routes, picked by AppConfig.IS_GETUI_4G_MODE. One route is a direct HTTP GET handled by
 * GetH3HitHandler. The other sends a push-transmission request whose reply arrives as a broadcast;
 * the song ids in that reply are then fetched over HTTP by GetSongHandler. Both routes append to
 * mH3MusicList and refresh mH3MusicAdapter, while loadingFrag, shared with the scroll listener,
 * stops a new page request while one is pending.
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
import com.lorrimex.android.kone.adapter.H3.H3MusicClassAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.model.H3.H3MusicClassEntity;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.CustomScrollView;
import com.lorrimex.android.kone.view.HorizontalListView;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** H3 歌曲分类
 */
public class H3MusicClassActivity extends Activity{
    private Context mContext;
    private LinearLayout layout_H3_music_class_title_back;
    private HorizontalListView ry_h3_music_class;
    private CustomScrollView sv_music_class_monitor;
    private RelativeLayout layout_H3_search_singer;

    private H3MusicClassAdapter mH3MusicClassAdapter;
    private List<H3MusicClassEntity> mH3MusicClassList = new ArrayList<>();
    /**
     * Id of the tapped category and id of the category last loaded by a tap; LastClass starts
     * null, so the first tap on any category, even the default one, reloads the list.
     */
    private String currentClass,LastClass;
    /**
     * Index of the highlighted category; 0 matches the default action HappyMvs, which is the first
     * entry added in GetMusicClassData.
     */
    private int mPostion=0;
    private H3MusicAdapter mH3MusicAdapter;
    private NoScrollableListView nSlst_H3_music_list;
    private List<SongEntity> mH3MusicList = new ArrayList<>();
    //请求进行中时为true，避免重复加载
    private boolean loadingFrag = false;
    /**
     * mOffset and mLimit page the push route only, while mIndex and mPageSize page the HTTP route;
     * a category tap resets all three counters to their start values.
     */
    private int mOffset=0;
    private int mLimit=10;
    private int mIndex=0;
    private int mPageSize=10;
    private String mAction;
    /**
     * InitView must run before GetMusicClassData, which refreshes the adapter InitView creates,
     * and mAction must be set before the first page request builds its URL.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_music_class);
        mContext = this;

        InitView(); //初始化View
        GetMusicClassData(); //获取H3 首页经典分类
        mAction="HappyMvs";//园地菜单的默认分类
        GetOneMusicClassAbuoutData();
        initRegisterBroadCast();//注册广播
    }

    private void InitView() {
        sv_music_class_monitor = (CustomScrollView) findViewById(R.id.sv_music_class_monitor);
        sv_music_class_monitor.setOnTouchListener(new MyScrollOnTouch());
        layout_H3_music_class_title_back = (LinearLayout) findViewById(R.id.layout_H3_music_class_title_back);
        layout_H3_search_singer = (RelativeLayout) findViewById(R.id.layout_H3_search_singer);
        layout_H3_music_class_title_back.setOnClickListener(new MyOnClick());
        layout_H3_search_singer.setOnClickListener(new MyOnClick());
        ry_h3_music_class = (HorizontalListView) findViewById(R.id.hlst_h3_music_class);
        mH3MusicClassAdapter = new H3MusicClassAdapter(mContext, mH3MusicClassList);
        mH3MusicClassAdapter.SetPassed(mPostion);
        ry_h3_music_class.setAdapter(mH3MusicClassAdapter);
        ry_h3_music_class.setOnItemClickListener(new MyMusicClassOnItem());
        nSlst_H3_music_list = (NoScrollableListView) findViewById(R.id.nSlst_H3_music_list);
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicList);
        nSlst_H3_music_list.setAdapter(mH3MusicAdapter);
    }

    private class MyScrollOnTouch implements View.OnTouchListener{

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int mCurrentY=sv_music_class_monitor.getScrollY();
            // The bottom is reached when scrollY equals the content height minus the viewport
            // height, e.g. content 2000 and viewport 800 match at scrollY 1200.
            if(sv_music_class_monitor.getChildAt(0).getHeight()-sv_music_class_monitor.getHeight()==sv_music_class_monitor.getScrollY()) {
                if (!loadingFrag) GetOneMusicClassAbuoutData();
            }
            // Returning false leaves the touch to the scroll view, so scrolling still works
            // normally.
            return false;
        }
    }

    private class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_H3_music_class_title_back:
                    finish();
                    break;
                case R.id.layout_H3_search_singer:
                    Intent mIntent = new Intent(mContext, H3MusicAndSingerSearchActivity.class);
                    startActivity(mIntent);
                    break;
            }
        }
    }

    private class MyMusicClassOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            currentClass = mH3MusicClassList.get(position).getId();
            mPostion=position;
            // Only a change of category resets paging and reloads; tapping the same category again
            // does nothing.
            if (LastClass != currentClass) {
                LastClass = currentClass;
                mH3MusicClassAdapter.SetPassed(position);//改变背景
                //先做数据清零的操作
                mH3MusicList=new ArrayList<>();
                mOffset=0;
                mLimit=10;
                mIndex=0;
                // The category's action becomes the action parameter of every later page URL.
                mAction=mH3MusicClassList.get(position).getAction();
                GetOneMusicClassAbuoutData();
            }
        }
    }

    /**
     * 获得H3 首页显示娱乐招待的分类
     */
    private void GetMusicClassData() {
        // Each entry holds an id, a display label and an action; their order fixes the positions
        // used by the click listener and the highlight.
        mH3MusicClassList.add(new H3MusicClassEntity("22", "喜庆", "HappyMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("12", "革命", "RevolutionMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("18", "儿歌", "ChildMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("13", "戏曲", "DramaMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("19", "民歌", "FolkMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("8", "对唱", "DoubleMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("23", "舞曲", "DanceMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("11", "DJ", "DjMvs"));
        mH3MusicClassList.add(new H3MusicClassEntity("29", "高清", "HighDefinitionMvs"));
        mH3MusicClassAdapter.updateListView(mH3MusicClassList);
    }

    /**
     * 根据分类获得详细的歌曲单子
     */
    private void GetOneMusicClassAbuoutData() {
        // Set before either route; it is cleared by GetH3HitHandler for the current list or by
        // mLoadReceiver when the push reply arrives.
        loadingFrag=true;
        if (AppConfig.IS_GETUI_4G_MODE) {
            // The request URL, including offset and limit, is packed into a transmission body, and
            // the reply comes back as the broadcast that mLoadReceiver handles.
            String url = H3Config.H3_BASE_URL + "api/mv?action=" + mAction + "&offset=" + mOffset + "&limit=" + mLimit;
            String body = GetuiOperateHolder.H3GeTuiJsonString(mContext, "H3_SONG_DATA", url, "CLASSIFY_SONG");
            GetuiHolder.showTransmission(mContext, body, null);
            // The offset advances when the request is sent, not on reply, so the second page asks
            // for offset 10 and limit 10 even before the first reply returns.
            mOffset=mOffset+mLimit;
        } else {
            RequestParams mRequestParams = new RequestParams();
            // The HTTP route sends mIndex, which advances only in onSuccess, so after a failed
            // request the same offset is requested again.
            mRequestParams.put("offset", mIndex);
            mRequestParams.put("limit", mPageSize);
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=" + mAction, mRequestParams, new GetH3HitHandler());
        }
    }

    private class GetH3HitHandler extends JsonHttpResponseHandler{
        //发起请求时的列表，分类切换后该列表会被替换
        private final List<SongEntity> mTargetList = mH3MusicList;
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A response for a replaced list is ignored, and loadingFrag is left to the request
            // made for the new category.
            if (mTargetList != mH3MusicList) return;
            Gson mGson = new Gson();
            try {
                loadingFrag=false;
                // The index advances before parsing, so a page whose JSON then fails to parse is
                // not requested again.
                mIndex = mIndex + mPageSize;
                JSONArray mJsonArray = response.getJSONArray("data");
                //开始赋值
                for (int j = 0; j < mJsonArray.length(); j++) {
                    JSONObject mobj1 = mJsonArray.getJSONObject(j);
                    SongEntity titleItem = new SongEntity();
                    titleItem.setSong_id(mobj1.getString("id"));
                    titleItem.setSinger(mobj1.getString("singer"));
                    titleItem.setTitle(mobj1.getString("name"));
                    titleItem.setSpell(mobj1.getString("shortName"));
                    titleItem.setNumber(mobj1.getString("wordCount"));
                    titleItem.setCategory(mobj1.getString("classify"));
                    titleItem.setType(mobj1.getString("style"));
                    titleItem.setClick(mobj1.getString("hit"));
                    titleItem.setVolume(mobj1.getString("volume"));
                    titleItem.setTrack(mobj1.getString("track"));
                    titleItem.setHd(mobj1.getString("url"));
                    titleItem.setLanguage(mobj1.getString("language"));
                    mH3MusicList.add(titleItem);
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
            // The flag is cleared only when the failed request belongs to the current list, as in
            // onSuccess.
            if (mTargetList == mH3MusicList) loadingFrag=false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (mTargetList == mH3MusicList) loadingFrag=false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mActionName = intent.getAction();
            if (mActionName.equals("broadcast.getui_h3_classify_song")) {
                // Any reply clears the flag, whether or not its content parses.
                loadingFrag = false;
                String ReultString = intent.getStringExtra("broadcast_h3_classify_song_value");
                try {
                    JSONObject mJsonObject = new JSONObject(ReultString);
                    String info=mJsonObject.getString("info");
                    // The comma-separated id list is turned into a quoted list, e.g. "5,9" becomes
                    // "'5','9'".
                    String info2=info.replaceAll(",","','");
                    info2="'"+info2+"'";
                    GetSongDate(info2);
                } catch (JSONException mJSONException) {
                    mJSONException.printStackTrace();
                }
            }
        }
    };

    /**
     * Registered on the activity in onCreate and unregistered in onDestroy, so replies are
     * received only while the activity exists.
     */
    private void initRegisterBroadCast() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("broadcast.getui_h3_classify_song");
        mContext.registerReceiver(mLoadReceiver, mFilter);
    }

    /**
     * Sends the quoted id list as the song_id parameter; GetSongHandler appends the resulting
     * songs.
     */
    private void GetSongDate(String info2) {
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("song_id",info2);
        HttpGetPostUtil.get("http://app.example/TP/Frontend/Kone/Point", mRequestParams, new GetSongHandler());
    }

    /**
     * Unlike GetH3HitHandler, this handler has no stale-list check, so its songs go to whichever
     * list is current when the response arrives.
     */
    private class GetSongHandler extends JsonHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            JSONArray mJsonArray = response.getJSONArray("data");
            //开始赋值
            Gson mGson = new Gson();
            List<SongEntity> mSongEntitys  = new ArrayList<>();
            // Gson fills each SongEntity from the JSON keys that match its field names, whereas
            // GetH3HitHandler copies renamed keys by hand.
            mSongEntitys = mGson.fromJson(mJsonArray.toString(),
                    new TypeToken<ArrayList<SongEntity>>() {}.getType());
            mH3MusicList.addAll(mSongEntitys);
            if (mH3MusicAdapter != null) {
                mH3MusicAdapter.updateListView(mH3MusicList);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initRegisterBroadCast, made on the same activity
        // context.
        unregisterReceiver(mLoadReceiver);
    }

}
