/*
 * Searches songs and singers as the user types or dictates a keyword. Each text change resets
 * paging state and sends two requests: a paged song search that fills the ListView through
 * H3MusicAdapter, and a singer search whose first three hits are drawn into a list header. With
 * AppConfig.IS_GETUI_4G_MODE set, requests are handed to GetuiHolder as URL payloads, and results
 * are read from broadcasts that carry ID lists, which are then looked up over HTTP. Otherwise
 * HttpGetPostUtil queries the search API directly. Scrolling to the last song while idle fetches
 * the next page, and dictated text goes into the input box, which restarts the search.
 */
package com.lorrimex.android.kone.activity.H3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.H3.H3MusicAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HideSoftUtil;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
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
import org.json.JSONTokener;

/**
 * Shared mutable fields such as the two result lists, the paging counters and loadingFrag are read
 * and written by the text watcher, the scroll listener, the HTTP handlers and the broadcast
 * receiver.
 */
public class H3MusicAndSingerSearchActivity extends Activity {
    private Context mContext;
    private LinearLayout search_title_back_ll;//返回
    private ImageView search_voice_search_iv;//语音搜索
    private EditText search_input_content_et;//输入文本
    private ListView search_lv;//列表
    private H3MusicAdapter mH3MusicAdapter;//歌曲列表适配器
    private List<SongEntity> mH3MusicEntityList = new ArrayList<SongEntity>();//H3歌曲数据
    /**
     * Set when a song page is requested and cleared when it finishes, so the scroll listener never
     * starts a second page load while one is pending.
     */
    private Boolean loadingFrag = false;//包含网络请求状态
    /**
     * Offset for the direct HTTP song search; it advances by mPageSize only after a page arrives.
     */
    private int mIndex = 0;
    private int mPageSize = 10;
    /**
     * The header view occupies position 0, so this equals the song list size exactly when the last
     * song row is visible.
     */
    private int lastItem = 0;//最后一个可见条目的位置
    private String mKeyword;//搜索关键字
    private LinearLayout layout_singer_list_header,layout_singer_headview;//歌手head
    private View singerHeadView;
    private List<SingerEntity> mH3SingerList = new ArrayList<SingerEntity>();//歌手数据列表
    /**
     * Set when a song page comes back empty; it stops further scroll loads until the keyword
     * changes.
     */
    private boolean isLastData = false;//是否是最后一页数据
    private ImageLoaderHolder mImageLoaderHolder = ImageLoaderHolder.create();//图片加载

    /*******【START  H3】********/
    private int mOffset = 0;
    /**
     * mOffset and mLimit page the Getui-mode song search; mOffset is advanced when a request is
     * sent, not when its reply arrives.
     */
    private int mLimit = 10;
    /*******【END  H3】********/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorrimex.android.kone.R.layout.activity_pingfen_search);
        mContext = this;

        // Views and the adapter must exist before the receiver registered in onResume can deliver
        // results into them.
        InitView();
        initVoice();
    }


    private void InitView() {
        search_title_back_ll = (LinearLayout) findViewById(com.lorrimex.android.kone.R.id.search_title_back_ll);
        search_voice_search_iv = (ImageView) findViewById(R.id.search_voice_search_iv);
        search_input_content_et = (EditText) findViewById(R.id.search_input_content_et);
        search_input_content_et.addTextChangedListener(mTextWatcher);//为输入框添加输入改变监听器
        search_lv = (ListView) findViewById(R.id.search_lv);
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicEntityList);
        // Separate MyOnClick instances are used, but each one dispatches on the clicked view's id,
        // so they behave identically.
        search_title_back_ll.setOnClickListener(new MyOnClick());
        search_voice_search_iv.setOnClickListener(new MyOnClick());

        singerHeadView  =  getLayoutInflater().inflate(R.layout.singer_list_header, null);
        layout_singer_list_header = (LinearLayout)singerHeadView.findViewById(R.id.layout_singer_list_header);
        layout_singer_headview = (LinearLayout)singerHeadView.findViewById(R.id.layout_singer_headview);
        // The singer header stays hidden until a search returns at least one singer.
        layout_singer_headview.setVisibility(View.GONE);

        // The header is added before setAdapter, which older platform versions require. Passing
        // false makes it unselectable, and it shifts every song row down by one position, which
        // MyListOnScrollListener relies on.
        search_lv.addHeaderView(singerHeadView, null, false); //在ListView中添加一个头部的View
        search_lv.setAdapter(mH3MusicAdapter);
        search_lv.setOnScrollListener(new MyListOnScrollListener());
    }
    /*===============注册个推的广播接收=============*/
    private void initRegisterBroadCast(){
        // Called from every onResume and paired with the unregister in onPause, so broadcasts are
        // handled only while the screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        //获取个推回来的歌手、歌曲搜索信息
        filter.addAction("broadcast.getui_h3_singer_search");
        filter.addAction("broadcast.getui_h3_song_search");
        mContext.registerReceiver(mLoadReceiver, filter);
    }
    /*====================广播接收================== */
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The payload's "info" is a comma-separated ID list. For example, "12,34" becomes
            // "'12','34'", which is sent as the singer_id parameter.
            if (action.equals("broadcast.getui_h3_singer_search")) {
                String mH3SingerInfo = intent.getStringExtra("broadcast_h3_singer_search_value");
                try {
                    JSONObject mH3SingerObject = new JSONObject(mH3SingerInfo);
                    String info = "'"+mH3SingerObject.getString("info").replaceAll(",","','")+"'";
                    GetSingerData(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(action.equals("broadcast.getui_h3_song_search")){
                // The arrival of a song reply ends the pending page request, so scrolling can ask
                // for the next page even before the detail lookup finishes.
                loadingFrag = false;
                String mH3SingerInfo = intent.getStringExtra("broadcast_h3_song_search_value");
                try {
                    JSONObject mH3SingerObject = new JSONObject(mH3SingerInfo);
                    String info = "'"+mH3SingerObject.getString("info").replaceAll(",","','")+"'";
                    GetSongDate(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**GetSingerData**/
    private void GetSingerData(String singer_info) {
        RequestParams params = new RequestParams();
        // The parameter holds the quoted, comma-joined ID list built in mLoadReceiver, so several
        // singers are looked up in one request.
        params.put("singer_id", singer_info);
        HttpGetPostUtil.get("http://app.songbox.example/TP/Frontend/Kone/Singer", params, new GetSingerHandler());
    }
    /*===================歌手列表 Handler================== */
    private class GetSingerHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray mJsonArray = response.getJSONArray("data");
                Gson gson = new Gson();
                // Replaces the singer list wholesale with Gson's mapping of the "data" array onto
                // SingerEntity, instead of appending.
                mH3SingerList = gson.fromJson(mJsonArray.toString(), new TypeToken<ArrayList<SingerEntity>>() {}.getType());
                //发送消息
                Message message = new Message();
                // The message carries no data. Its arrival on mGetSingerHandler triggers the
                // header rebuild.
                mGetSingerHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            // Both failure overloads show the same network-error toast, whichever form the error
            // body took.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(com.lorrimex.android.kone.R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(com.lorrimex.android.kone.R.string.network_error));
        }
    }
    /**GetSongDate**/
    private void GetSongDate(String song_info) {
        RequestParams params = new RequestParams();
        params.put("song_id", song_info);
        // Looks up full song records for the quoted ID list. GetSongHandler appends the results to
        // the current song list.
        HttpGetPostUtil.get("http://app.songbox.example/TP/Frontend/Kone/Point", params, new GetSongHandler());
    }
    /*===================文本监听器================== */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit starts a fresh search. Both result lists, the singer header views, the
            // end-of-data flag and both paging offsets are reset before anything is requested.
            mKeyword = search_input_content_et.getText().toString();
            mH3MusicEntityList.clear();
            mH3SingerList.clear();
            layout_singer_list_header.removeAllViews();
            isLastData =false;
            mOffset = 0 ;
            mIndex = 0;
            // An empty keyword sends no request. It only empties the visible list and hides the
            // singer header.
            if (TextUtils.isEmpty(mKeyword)){
                mH3MusicAdapter.updateListView(mH3MusicEntityList);
                layout_singer_headview.setVisibility(View.GONE);
            }else {
                GetKeywordMusicData();
                getSingerData();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /*===================【START】 请求歌手信息网络请去================== */
    private void getSingerData() {
        // In this mode nothing is fetched here. The encoded URL is wrapped into a payload for
        // GetuiHolder, and the matching singer IDs are expected back through the singer broadcast
        // handled by mLoadReceiver.
        if(AppConfig.IS_GETUI_4G_MODE){
            String url = "";
            try {
                // The keyword is URL-encoded because it is concatenated straight into the query
                // string; at most five singers are requested.
                url = H3Config.H3_BASE_URL + "api/singer?action=SearchSingers&offset=0&limit=5&keyword="+ URLEncoder.encode(mKeyword,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String str  = GetuiOperateHolder.H3GeTuiJsonString(mContext,"H3_SONG_DATA",
                    url,"SINGER_SEARCH");
            GetuiHolder.showTransmission(mContext,str,null);
        }else {
            RequestParams params = new RequestParams();
            params.put("offset", 0);
            params.put("limit", 5);
            params.put("keyword", mKeyword);
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/singer?action=SearchSingers", params, new GetH3KeyWordSingerHandler());
        }
    }
    /*===================【START】 请求歌手信息Handler================== */
    private class GetH3KeyWordSingerHandler extends JsonHttpResponseHandler {
        /**
         * Evaluated when the handler is constructed, that is when the request is sent, so it
         * records the keyword this reply belongs to.
         */
        private final String mRequestKeyword = mKeyword;
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A reply for an older keyword is dropped, so typing quickly cannot mix singers from a
            // previous search into the current one.
            if (!TextUtils.equals(mRequestKeyword, mKeyword)) {
                return;
            }
            Gson gson = new Gson();
            try {
                JSONArray mJsonArray = response.getJSONArray("data");
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    SingerEntity mSingerEntity = new SingerEntity();
                    // Fields are mapped by hand because the API's names ("singerNumber", "name")
                    // differ from SingerEntity's setters.
                    mSingerEntity.setSinger_id(mJsonObject.getString("singerNumber"));
                    mSingerEntity.setName(mJsonObject.getString("name"));
                    mH3SingerList.add(mSingerEntity);
                }
                //发送消息
                Message message = new Message();
                mGetSingerHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed singer search is ignored: no toast is shown and the header keeps whatever it
         * already holds.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        }
    }
    /*===================【END】 请求歌手信息Handler================== */

    /*===================【END】 请求歌手信息网络请去================== */
    private class singeronclick implements View.OnClickListener{
        /**
         * The index into mH3SingerList of the row this listener was created for.
         */
        int mPosition = 0;
        singeronclick(int position){
            this.mPosition = position;
        }
        @Override
        public void onClick(View v) {
            HideSoftUtil.hideSoftInputView(mContext);
            Intent mIntent = new Intent(mContext, H3SingerHomePageActivity.class);
            // Passes the tapped singer to the singer page. The cast throws if SingerEntity is not
            // Serializable at runtime.
            mIntent.putExtra("key_Intent_h3_singer",(Serializable) mH3SingerList.get(mPosition));
            startActivity(mIntent);
        }
    }
    /**
     * Created on the main thread during activity construction, so handleMessage runs there, and
     * HTTP callbacks can safely trigger view building.
     */
    private Handler mGetSingerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getShowSingerData() ;
        }
    };
    // 最多显示3个歌手，超过时追加"更多"入口
    private void getShowSingerData(){
        // The header is shown or hidden from the list size, but old rows are not removed here;
        // onTextChanged clears them before each new search.
        if(mH3SingerList.size()>0){
            layout_singer_headview.setVisibility(View.VISIBLE);
        }else {
            layout_singer_headview.setVisibility(View.GONE);
        }
        // The loop stops at three rows even though the direct search asks for five singers. For
        // example, with five results, rows 0 to 2 are drawn.
        for (int i = 0; i < mH3SingerList.size() && i !=3; i++) {
            View mView = getLayoutInflater().inflate(R.layout.area_top_singer_listitem_alyout, null);
            TextView singer_area_item_name_tv = (TextView) mView.findViewById(R.id.singer_area_item_name_tv);
            singer_area_item_name_tv.setText(mH3SingerList.get(i).getName());
            ImageView singer_area_item_image_iv = (ImageView) mView.findViewById(R.id.singer_area_item_image_iv);
            // Each avatar URL is built from the singer id, so no image field is needed in the
            // response.
            String mImageAvatarUrl = "http://app.songbox.example/kone/singer/" + mH3SingerList.get(i).getSinger_id() + ".jpg";
            mImageLoaderHolder.displayImageForSingerAvatar(mImageAvatarUrl, singer_area_item_image_iv);
            mView.setOnClickListener(new singeronclick(i));
            layout_singer_list_header.addView(mView);
        }
        // Only when more than three singers came back is a "more" entry appended, and it opens the
        // full singer search for the same keyword.
        if(mH3SingerList.size()>3){
            View mMoreView = getLayoutInflater().inflate(R.layout.singer_list_more, null);
            TextView singer_more_name_tv = (TextView) mMoreView.findViewById(R.id.tv_singer_list_more);
            singer_more_name_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The soft keyboard is hidden before leaving, so it does not stay open over
                    // the next screen.
                    HideSoftUtil.hideSoftInputView(mContext);
                    Intent mIntent = new Intent(mContext, H3MoreSearchSingerActivity.class);
                    mIntent.putExtra("key_Intent_h3_keyword_search",mKeyword);
                    startActivity(mIntent);
                }
            });
            layout_singer_list_header.addView(mMoreView);
        }
    }

    /*===================请求key数据================== */
    private void GetKeywordMusicData() {
        // Set before either branch, so no scroll-triggered load starts until a reply or failure
        // clears it.
        loadingFrag = true;
        if(AppConfig.IS_GETUI_4G_MODE){
            String url = "";
            try {
                url = H3Config.H3_BASE_URL + "api/mv?action=SearchMvs&offset="+mOffset+"&limit="+mLimit+"&keyword="+ URLEncoder.encode(mKeyword,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String str  = GetuiOperateHolder.H3GeTuiJsonString(mContext,"H3_SONG_DATA",
                    url,"SONG_SEARCH");
            GetuiHolder.showTransmission(mContext,str,null);
            // Advancing at send time makes successive Getui requests ask for windows at 0, 10, 20,
            // and so on, even though replies arrive later by broadcast.
            mOffset = mOffset +mLimit;
        }else {
            RequestParams params = new RequestParams();
            // Direct mode pages with mIndex/mPageSize, not mOffset/mLimit.
            params.put("offset", mIndex);
            params.put("limit", mPageSize);
            params.put("keyword", mKeyword);
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=SearchMvs", params, new GetH3KeyWordMusicHandler());
        }
    }

    /*===================【START】H3歌曲列表数据Handler================== */
    private class GetH3KeyWordMusicHandler extends JsonHttpResponseHandler {
        /**
         * Captures the keyword current when the request is sent, so a reply for an outdated
         * keyword can be recognised.
         */
        private final String mRequestKeyword = mKeyword;
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Stale replies are dropped without touching loadingFrag or mIndex, because the newer
            // search owns those values now.
            if (!TextUtils.equals(mRequestKeyword, mKeyword)) {
                return;
            }
            Gson gson = new Gson();
            try {
                loadingFrag = false;
                // The offset advances only on success. For example, after the first page mIndex
                // moves from 0 to 10, so the next scroll load asks for offset 10.
                mIndex = mIndex + mPageSize;
                JSONArray mJsonArray = response.getJSONArray("data");
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    SongEntity mSongEntity = new SongEntity();
                    // The API's field names ("name", "shortName", "hit", "url" and others) are
                    // mapped by hand onto the matching SongEntity setters. getString throws if any
                    // key is missing, which aborts the rest of the page.
                    mSongEntity.setSong_id(mJsonObject.getString("id"));
                    mSongEntity.setSinger(mJsonObject.getString("singer"));
                    mSongEntity.setTitle(mJsonObject.getString("name"));
                    mSongEntity.setSpell(mJsonObject.getString("shortName"));
                    mSongEntity.setNumber(mJsonObject.getString("wordCount"));
                    mSongEntity.setCategory(mJsonObject.getString("classify"));
                    mSongEntity.setType(mJsonObject.getString("style"));
                    mSongEntity.setClick(mJsonObject.getString("hit"));
                    mSongEntity.setVolume(mJsonObject.getString("volume"));
                    mSongEntity.setTrack(mJsonObject.getString("track"));
                    mSongEntity.setHd(mJsonObject.getString("url"));
                    mSongEntity.setLanguage(mJsonObject.getString("language"));
                    mH3MusicEntityList.add(mSongEntity);
                }
                // An empty page marks the end of the results. A short but non-empty page does not,
                // so one more request is made before loading stops.
                if (mJsonArray.length() < 1) {
                    isLastData = true;
                }
                if (mH3MusicAdapter != null) {
                    // The full accumulated list is handed to the adapter each time, so earlier
                    // pages stay above the new rows.
                    mH3MusicAdapter.updateListView(mH3MusicEntityList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            // The flag is cleared only if this request is still current, because after a keyword
            // change a newer request may be the one in flight.
            if (TextUtils.equals(mRequestKeyword, mKeyword)) {
                loadingFrag = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (TextUtils.equals(mRequestKeyword, mKeyword)) {
                loadingFrag = false;
            }
        }
    }

    private class MyListOnScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A new page is loaded only when scrolling has stopped at the last song, more data may
            // exist, and no load is pending. For example, with 10 songs, the header plus the rows
            // fill positions 0 to 10, so lastItem 10 equals the size 10 and the next page is
            // fetched.
            if (!isLastData && !loadingFrag && lastItem == mH3MusicEntityList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                GetKeywordMusicData();
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, with the first visible position 3 and 8 visible rows, the last visible
            // position is 3 + 8 - 1 = 10.
            lastItem = firstVisibleItem + visibleItemCount - 1;
        }
    }
    /*===================【END】H3歌曲列表数据Handler================== */
    /*===================【START】KeyWord歌曲查询请求Handler================== */
    private class GetSongHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray mJsonArray = response.getJSONArray("data");
                List<SongEntity> temp = new ArrayList<>();
                Gson gson = new Gson();
                // Relies on Gson mapping the JSON directly onto SongEntity, unlike
                // GetH3KeyWordMusicHandler, which maps the fields by hand.
                temp = gson.fromJson(mJsonArray.toString(), new TypeToken<ArrayList<SongEntity>>() {
                }.getType());
                // As in direct mode, only an empty page marks the end of the results.
                if(temp.size()<1){
                    isLastData = true;
                }
                // The new records are appended, so Getui-mode pages accumulate in the same list as
                // the earlier ones.
                mH3MusicEntityList.addAll(temp);
                if (mH3MusicAdapter != null) {
                    mH3MusicAdapter.updateListView(mH3MusicEntityList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext,mContext.getString(com.lorrimex.android.kone.R.string.network_error));
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext,mContext.getString(com.lorrimex.android.kone.R.string.network_error));
        }
    }
    /*===================【END】KeyWord歌曲查询请求Handler================== */

    /*===================【START】点击事件监听================== */
    private class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_title_back_ll: {
                    // The back area simply closes this screen.
                    finish();
                }
                break;
                case R.id.search_voice_search_iv://语音搜索
                    // Voice search first checks the recording permission; the dialog opens only
                    // once it is held.
                    requestAudioPermission();
                    break;
            }
        }
    }
    /*===================【START】 语音检测================== */
    // 语音配置对象初始化
    private void initVoice(){
        // The dialog is created once, when the activity is created, and reused for every voice
        // search.
        iatDialog = new RecognizerDialog(mContext,mInitListener);
    }
    /**
     * 请求系统权限管理器
     */
    public void requestAudioPermission() {
        // If the permission is already granted, the dialog opens at once. Otherwise it opens from
        // the grant callback, and a denial does nothing.
        if (PermissionsUtil.hasPermission(mContext, "android.permission.RECORD_AUDIO")) {
            showReconigizerDialog();
        } else {
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    showReconigizerDialog();
                }
                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                }
            }, "android.permission.RECORD_AUDIO");
        }
    }
    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero init code means the recognizer failed to start, and the code is appended
            // to the toast text.
            if (code != 0) {
                ToastUtil.showToastAndCancel(mContext,mContext.getString(com.lorrimex.android.kone.R.string.voice_init_failed) + code);
            }
        }
    };
    /**
     * 显示语音识别对话框
     */
    private void showReconigizerDialog(){
        // 初始化对话框
        iatDialog.setListener(recognizerDialogListener);
        //显示语音识别窗口
        iatDialog.show();
        // The toast is shown right after the dialog opens, to prompt the user to start speaking.
        ToastUtil.showToastAndCancel(mContext,mContext.getString(com.lorrimex.android.kone.R.string.voice_recognise_begin));
    }
    /**
     * 语音识别对话框。
     */
    private RecognizerDialog iatDialog;
    /**
     * 设置语音识别回调
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Only callbacks with isLast false fill the input box; the final callback is ignored.
            if(!isLast){
                // The recognizer's full-width full stop is stripped, so it does not end up in the
                // search keyword.
                String text = parseIatResult(recognizerResult.getResultString()).replace("。","");
                // Setting the text fires mTextWatcher, which resets the results and searches for
                // the dictated words.
                search_input_content_et.setText(text);
                //光标停留在填充文本的后面
                CharSequence charSequence = search_input_content_et.getText();
                // The cursor is moved to the end of the text only when that text is Spannable,
                // which is what Selection needs.
                if(charSequence instanceof Spannable){
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText,charSequence.length());
                }
            }
        }
        @Override
        public void onError(SpeechError speechError) {
            ToastUtil.showToastAndCancel(mContext,speechError.getPlainDescription(true));
        }
    };
    /**
     * 语音听写结果解析。
     */
    public static String parseIatResult(String results){
        // Joins the first candidate word of each segment. For example,
        // {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab".
        StringBuffer  ret=new StringBuffer();
        try {
            JSONTokener tokener=new JSONTokener(results);
            JSONObject joResult=new JSONObject(tokener);
            JSONArray words=joResult.getJSONArray("ws");
            for(int i=0;i<words.length();i++){
                JSONArray items=words.getJSONObject(i).getJSONArray("cw");
                // Only the top candidate in each "cw" array is used; any other alternatives are
                // ignored.
                JSONObject obj=items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret.toString();
    }
    /*===================【END】 语音检测================== */
    /*===================【START】生命周期 ================== */
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here, and unregistering in onPause below, means broadcasts are only received
        // while the screen is active.
        initRegisterBroadCast();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Without this matching unregister, the next onResume would register the same receiver
        // again.
        unregisterReceiver(mLoadReceiver);
    }
    /*===================【END】生命周期 ================== */
}
