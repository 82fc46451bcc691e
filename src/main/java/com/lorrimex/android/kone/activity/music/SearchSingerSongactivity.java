/*
 * Runs an as-you-type music search screen: every edit to the input box clears the previous results
 * and issues HTTP queries, and the replies fill a song list plus a header row of singers. Which
 * queries run depends on the "search_type" intent extra. Type 1 pages through one singer's songs
 * as the list is scrolled to its footer. Types 2 and 3 query songs and singers by the same
 * keyword. A generation counter shared by the text watcher and the response wrapper drops replies
 * that belong to an earlier keyword. Voice input fills the same box, so it feeds the same
 * text-change path.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.SongListAdapter;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.dao.music.SingerMusicDao;
import com.lorrimex.android.kone.dao.music.SongMusicDao;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HideSoftUtil;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchSingerSongactivity extends Activity {
    private ListView mainSearchListView;
    private EditText mEditText;
    private Activity mView;
    private LinearLayout search_title_back_ll;
    private ImageView search_voic_img;
    private Context mContext;
    private final String mPageName = "SearchSingerSongActivity";
    private SongListAdapter mainSearchMusicAdapter;

    private SongMusicDao mSongDao;
    private SingerMusicDao mSingerDao;
    /**
     * Backing list for the song adapter, which receives this same instance at construction; it is
     * cleared on each keyword change and appended to by each successful song response.
     */
    private List<SongEntity> mSearchsongEntities = Collections.synchronizedList(new ArrayList<SongEntity>());
    /**
     * Next page number to request for type 1; it is reset to 0 on each keyword change and advanced
     * once per request sent, whatever the reply.
     */
    private int pageIndex = 0;
    /**
     * Set once a song page comes back empty, which stops the scroll listener from asking for more
     * until the keyword changes.
     */
    private boolean isLastData = false;
    private int searchtype;//搜索的类型 1 代表是搜索某一个歌手的 歌曲   2.代表综合搜索  歌手和歌曲都包括 3.表示只搜索歌星


    /**
     * Set by onScroll as the index of the last visible row with the header and footer subtracted
     * out; when it equals the song count, the footer is on screen.
     */
    private int lastItem; // 最后一个item的位置
    private String keywords = "";//搜索的关键字

    private String CurrentSinger;

    /**
     * The response wrapper captures this value when a request is made; a reply is forwarded only
     * if the value has not moved since.
     */
    private int searchGeneration = 0;//每次输入变化时递增，只处理当前搜索的返回结果

    //显示加载更多的view
    private View loadMoreView;
    private GifView itemFootGifView;

    /**
     * Holds the singers from the latest accepted singer reply; header click listeners index into
     * it by position.
     */
    private List<SingerEntity> SingertempList = new ArrayList<SingerEntity>();

    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

    private View singerHeadView;// 歌手的头部View
    private LinearLayout layout_singer_headview;
    private LinearLayout layout_singer_list_header;
    private KoneApplication _KoneApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingfen_search);
        mContext = this;
        mView = this;

        // InitData must run first because InitView reads searchtype to choose the hint, the scroll
        // listener and the current singer.
        InitData();
        InitView();

        new ToControlHolder(mContext, mView);
        SaveInfoHolder.getSaveInfo(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitData() {
        _KoneApplication= (KoneApplication) getApplication();
        // Defaults to 0 when the extra is absent; with 0, typing only clears results and sends no
        // request.
        searchtype = getIntent().getIntExtra("search_type", 0);

        HideSoftUtil.forceOpenSoftKeyboard(mContext);

    }

    private void InitView() {
        search_title_back_ll = (LinearLayout) mView.findViewById(R.id.search_title_back_ll);
        search_title_back_ll.setOnClickListener(new myonclick());

        search_voic_img = (ImageView) mView.findViewById(R.id.search_voice_search_iv);
        search_voic_img.setOnClickListener(new myonclick());

        mainSearchListView = (ListView) mView.findViewById(R.id.search_lv);
        mainSearchMusicAdapter = new SongListAdapter(mContext, mSearchsongEntities, 8197, false, false);


        loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
        itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
        itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        itemFootGifView.setGifImage(R.drawable.list_foot_downloading);

        //在歌手明显中添加一个headerView
        singerHeadView = getLayoutInflater().inflate(R.layout.singer_list_header, null);

        layout_singer_list_header = (LinearLayout) singerHeadView.findViewById(R.id.layout_singer_list_header);
        layout_singer_headview = (LinearLayout) singerHeadView.findViewById(R.id.layout_singer_headview);
        layout_singer_headview.setVisibility(View.GONE);

        // The header is added as not selectable and is always at list position 0, which the scroll
        // arithmetic relies on.
        mainSearchListView.addHeaderView(singerHeadView, null, false);


        mainSearchListView.addFooterView(loadMoreView);
        mainSearchListView.setAdapter(mainSearchMusicAdapter);

        // Paging is wired up only for type 1; types 2 and 3 show a single result set per keyword.
        if (searchtype == 1) {//只搜索某个歌手的歌曲的情况需要加载更多
            mainSearchListView.setOnScrollListener(new MyListOnScrollListener());

            CurrentSinger = _KoneApplication.getCurrentSinger();
        }


        mEditText = (EditText) mView.findViewById(R.id.search_input_content_et);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        mEditText.requestFocusFromTouch();


        if (searchtype == 1) {
            mEditText.setHint("搜索歌星歌曲");
        } else if (searchtype == 2 || searchtype == 3) {
            mEditText.setHint("搜索歌曲、歌星、简拼");
        }
        initVoice();
    }

    /**
     * 语音识别对话框。
     */
    private RecognizerDialog iatDialog;

    /**
     * 初始化RecognizerDialog
     */
    private void initVoice() {
        iatDialog = new RecognizerDialog(mContext, mInitListener);
    }

    /**
     * 初始化语音识别监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A nonzero init code is treated as failure, and the code is appended to the toast
            // text.
            if (code != 0) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.voice_init_failed) + code);
            }
        }
    };

    /*获取某个歌手的歌曲*/
    private void getSingerSongData() {
        RequestParams params = new RequestParams();
        params.put("singer", CurrentSinger);
        params.put("title", keywords);// 搜索某个歌手歌曲的关键字
        // Uses the current page before it is advanced, so the first call sends page 0, the next
        // page 1, and so on.
        params.put("page", pageIndex);
        HttpGetPostUtil.get("http://api.songbook.example/TP/Frontend/Kone/StarSearch", params, forCurrentSearch(SingerSongJsonHttpResponseHandler));
        pageIndex++;
    }

    /**
     * Wraps a shared handler so that a reply is delivered only while the keyword it was sent for
     * is still current. Only onSuccess with a JSON object is forwarded; any other callback is left
     * to the base handler's defaults. Example: typing "ab" sends a request at generation 1, then
     * "abc" bumps the count to 2, so the late "ab" reply is dropped.
     */
    private JsonHttpResponseHandler forCurrentSearch(final JsonHttpResponseHandler target) {
        final int generation = searchGeneration;
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (generation == searchGeneration) {
                    target.onSuccess(statusCode, headers, response);
                }
            }
        };
    }

    /**
     * Fills the singer header from a reply. Up to three singer rows are inflated, each loading an
     * avatar built from the singer id and opening that singer's page on click. A "more" link is
     * added only when more than three singers came back. For example, five singers give three rows
     * plus the link, while an empty list just hides the header.
     */
    private void getSingerData(List<SingerEntity> datas) {

        if (datas.size() > 0) {
            layout_singer_headview.setVisibility(View.VISIBLE);
        } else {
            layout_singer_headview.setVisibility(View.GONE);

        }


        int Len = 3;//只显示3个歌手
        for (int i = 0; i < datas.size() && i != Len; i++) {

            View singerItemView = getLayoutInflater().inflate(R.layout.area_top_singer_listitem_alyout, null);
            TextView singButLabel = (TextView) singerItemView.findViewById(R.id.singer_area_item_name_tv);
            singButLabel.setText(datas.get(i).getName());

            ImageView mSingerAreaImageView = (ImageView) singerItemView.findViewById(R.id.singer_area_item_image_iv);

            // The image name comes from the singer id; it is prefixed with the server's singer
            // folder unless it already carries an http scheme.
            String singerAvatarUrl = datas.get(i).getSinger_id() + ".jpg";
            if (!ToolUtil.isHaveHttp(singerAvatarUrl)) {
                singerAvatarUrl = "http://api.songbook.example/kone/singer/" + singerAvatarUrl;
            }
            imageLoaderHolder.displayImageForSingerAvatar(singerAvatarUrl, mSingerAreaImageView);
            //设置每个歌手的点击事件
            singerItemView.setOnClickListener(new singeronclick(i));
            layout_singer_list_header.addView(singerItemView);
        }

        if (datas.size() > Len) {

            View moreSingerView = getLayoutInflater().inflate(R.layout.singer_list_more, null);
            TextView tv_singer_list_more = (TextView) moreSingerView.findViewById(R.id.tv_singer_list_more);
            tv_singer_list_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HideSoftUtil.hideSoftInputView(mContext);
                            Intent moreSearchSingerActIntent = new Intent(mContext, MoreSearchSingerActivity.class);
                            // Passes the current keyword so the next screen can run the full
                            // singer search.
                            moreSearchSingerActIntent.putExtra("singer_key_word",keywords);
                            startActivity(moreSearchSingerActIntent);

                        }
                    }
            );
            layout_singer_list_header.addView(moreSingerView);
        }

    }

    /**
     * listView的滚动监听事件
     */
    private class MyListOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page only when the scroll has come to rest, more data may exist, and
            // the footer row is visible.
            if (!isLastData && lastItem == (mSearchsongEntities.size() - 1 + 1) && scrollState == 0) {
                loadMoreView.setVisibility(View.VISIBLE);
                //加载更多功能的代码
                if (searchtype == 1) {
                    getSingerSongData();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Subtracting 2 (one for the last-index offset, one for the header) turns the view
            // position into a song index plus one. Example: with 10 songs the footer sits at
            // position 11, and when it is the last visible row, lastItem becomes 10, which matches
            // the check above.
            lastItem = firstVisibleItem + visibleItemCount - 2;
        }
    }


    /**
     * 获取被搜索歌手的歌曲信息的回调
     */
    private JsonHttpResponseHandler SingerSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // Only a true "status" is handled; a false status or a parse error leaves the list
                // as it is, and the footer stays visible.
                if (response.getBoolean("status") == true) {
                    JSONArray tempArray = response.getJSONArray("data");
                    Gson gson = new Gson();
                    List<SongEntity> singsong = new ArrayList<SongEntity>();
                    singsong = gson.fromJson(tempArray.toString(),
                            new TypeToken<ArrayList<SongEntity>>() {
                            }.getType());

                    mSearchsongEntities.addAll(singsong);
                    // An empty page marks the end, so no further page requests follow for this
                    // keyword.
                    if (singsong.isEmpty()) {
                        isLastData = true;
                    }
                    mainSearchMusicAdapter.updateListView(mSearchsongEntities);
                    loadMoreView.setVisibility(View.GONE);//加载更多以后隐藏该view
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

    /*搜索歌手的回调*/
    private JsonHttpResponseHandler SearchSingerJsonHttpResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (response.getBoolean("status") == true) {
                    JSONArray tempArray = response.getJSONArray("data");

                    Gson gson = new Gson();
                    // Replaces the field rather than appending, so header positions match the rows
                    // that getSingerData inflates from this list.
                    SingertempList = gson.fromJson(tempArray.toString(),
                            new TypeToken<ArrayList<SingerEntity>>() {
                            }.getType());
                    //单独获取歌手数据
                    getSingerData(SingertempList);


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


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole box rather than the changed span, since each change restarts the
            // search from scratch.
            keywords = mEditText.getText().toString();

            mSearchsongEntities.clear();//每次搜索的时候 清空歌曲列表
            layout_singer_list_header.removeAllViews();//每次搜索的时候 清空所有的歌手
            pageIndex = 0;
            // Bumping the generation here invalidates every request still in flight for the old
            // keyword.
            searchGeneration++;
            isLastData = false;//重置加载更多
            // An empty keyword only clears the screen and sends no request.
            if (TextUtils.isEmpty(keywords)) {
                mainSearchMusicAdapter.updateListView(mSearchsongEntities);
                layout_singer_headview.setVisibility(View.GONE);
            } else {
                if (searchtype == 1) {//只是搜索某个歌手的歌曲的情况 加载更多 ，并且搜索的情况下不隐藏头部
                    getSingerSongData();
                } else if (searchtype == 2 || searchtype == 3) {//综合搜索 歌星和歌曲的情况
                    RequestParams params1 = new RequestParams();
                    params1.put("song", keywords);
                    // For types 2 and 3, songs and singers are fetched in two separate requests
                    // that can finish in either order; they fill different parts of the list.
                    HttpGetPostUtil.get("http://api.songbook.example/TP/Frontend/Kone/Song_search", params1, forCurrentSearch(SingerSongJsonHttpResponseHandler));

                    RequestParams params = new RequestParams();
                    params.put("singer", keywords);
                    params.put("page", 0);
                    HttpGetPostUtil.get("http://api.songbook.example/TP/Frontend/Kone/Singer_search", params, forCurrentSearch(SearchSingerJsonHttpResponseHandler));


                }


            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 歌手头部每一项的点击事件监听
     */
    private class singeronclick implements View.OnClickListener {
        int mPosition;

        singeronclick(int mPosition) {
            this.mPosition = mPosition;
        }

        @Override
        public void onClick(View v) {
            HideSoftUtil.hideSoftInputView(mContext);
            // Looks up the singer by the index captured when the row was built, in the list held
            // by the latest accepted singer reply.
            SingerEntity entity = SingertempList.get(mPosition);
            Intent intent = new Intent(mContext, SingerPersonalActivity.class);
            intent.putExtra("key_Intent_is_find_singer",false);
            intent.putExtra("dataEntity", entity);
            mContext.startActivity(intent);
        }
    }


    private class myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.search_title_back_ll://返回页面
                    SearchSingerSongactivity.this.finish();
                    break;
                case R.id.search_voice_search_iv://语音搜索
                    requestAudioPermission();
                    break;

            }
        }
    }

    public void requestAudioPermission() {
        // Opens the recognizer at once if the microphone permission is held; otherwise it opens
        // only after the permission is granted, and a denial does nothing.
        if (PermissionsUtil.hasPermission(mContext, "android.permission.RECORD_AUDIO")) {
            showReconigizerDialog();
        } else {
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    showReconigizerDialog();
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {

                }
            }, "android.permission.RECORD_AUDIO");
        }
    }


    private void showReconigizerDialog() {
        // The listener is attached each time the dialog is shown, just before it is displayed.
        iatDialog.setListener(recognizerDialogListener);
        iatDialog.show();
        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.voice_recognise_begin));
    }


    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            // Results are applied only when this flag is false.
            if (b == false) {
                String text = parseIatResult(recognizerResult.getResultString());


                // Removes the full-width period from the recognized text before it is used as a
                // keyword.
                text = text.replace("。", "");
                // Setting the text fires the text watcher, so a voice result starts a search just
                // as typing would.
                mEditText.setText(text);
                CharSequence charSequence = mEditText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    // Moves the cursor to the end of the inserted text.
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            ToastUtil.showToastAndCancel(mContext, speechError.getPlainDescription(true));
        }
    };

    /**
     * 解析语音识别结果
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    public void onResume() {
        super.onResume();
        // Page timing and session events are paired with the matching calls in onPause.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(mContext);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }


    /**
     * 隐藏输入法--传入EditText
     *
     * @param context
     */
    public static void hideSoftInputbyEditText(Activity context, EditText editText) {
        // Does nothing when either argument is null, or when the box is not attached to a window,
        // since there is then no token to hide the keyboard from; any exception is ignored.
        if (context == null || editText == null) {
            return;
        }

        try {
            if (editText.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        0);
            }
        } catch (Exception e) {

        }

    }
}
