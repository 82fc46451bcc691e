/*
 * Shows local movies in a grid three items per row, filters them by a keyword typed into an
 * autocomplete box or dictated through a speech dialog, and keeps a history of searched keywords.
 * InitData loads the first twelve movies into LocalMovieEntityLists, and onCreateView posts a
 * message so mHandle renders that list once the views exist. Typing switches to keyword mode and
 * resets the page index. Scrolling to the bottom then calls loadingMoreDate and getListData, which
 * query one page into tempList, append it to LocalMovieEntityLists and post a message so the
 * handler updates the footer and the grid. Clearing the input restores the unfiltered first page,
 * and opening a movie saves the keyword to the history table.
 */
package com.lorrimex.android.kone.fragment.movie;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.viewing.DataSet;
import com.lorrimex.android.kone.activity.viewing.MyAutoCompleteTextView;
import com.lorrimex.android.kone.activity.viewing.MyAutoCompleteTextViewHelperListener;
import com.lorrimex.android.kone.adapter.viewing.SearchMovieHistoryAdapter;
import com.lorrimex.android.kone.adapter.viewing.ViewingAdapter;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.dao.kfriend.BaseCloudDao;
import com.lorrimex.android.kone.dao.localmovie.LocalMovieDao;
import com.lorrimex.android.kone.fragment.BackHandledFragment;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.model.viewing.MovieSearchEntity;
import com.lorrimex.android.kone.util.HideSoftUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.GridViewWithHeaderAndFooter;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchMovieFragment extends BackHandledFragment implements  View.OnClickListener {

    /**
     * Page name reported to the analytics agent in onResume and onPause, so both calls use the
     * same string.
     */
    private final String mPageName = "SearchMovieActivity";
    private static final String TAG = "SearchMovieActivity";
    private static final int SEARCH_KEYWORD_CHANGED_WHAT = 0x7001;
    private static final int SEARCH__CHANGED_TYPE_ARG2 = 0x7002;
    private Context mContext;//上下文
    private View mView;
    private Handler mWorkHander;
    private Looper mWorkLooper;
    private GridViewWithHeaderAndFooter _viewing_gridview;
    /**
     * Backing list shared with ViewingAdapter, which accumulates every page loaded so far; grid
     * positions index into it directly.
     */
    private List<LocalMovieEntity> LocalMovieEntityLists = new ArrayList<LocalMovieEntity>();
    /**
     * Most recently queried page. CurrentPageView reads its size to decide whether more pages
     * remain.
     */
    private List<LocalMovieEntity> tempList = new ArrayList<LocalMovieEntity>();
    private List<LocalMovieEntity> searchList = new ArrayList<LocalMovieEntity>();
    private ViewingAdapter _ViewingAdapter;
    private LocalMovieDao _LocalMovieDao;
    private TextView titleNameTV;//标题
    private LinearLayout search_title_back_ll;//返回
    private ImageView imageEmpty;
    private GifView itemFootGifView, emptyGifView;
    private TextView searchRemindTV;
    private ImageView searchTextIV;// 搜索
    private ImageView search_voic_img;
    private View loadMoreView;//底部加载更多布局
    private View loadView;//缺省布局
    private int lastItem;//最后一个显示的item的索引
    private int num = -1;//辨认向上箭头键还是向下箭头键
    private MyAutoCompleteTextView mysearch_input_content_et;//输入框
    private DataSet mMyAutoCompleteTextViewDataSet = null;//输入框下拉提示框数据源
    private boolean isdefault = true;//判断是否在输入框中输入
    private boolean isSearch = false;//通过名称输入搜索
    private int pageIndex = 0;
    /**
     * Keyword last typed into the input box, used for paged queries and saved to history when a
     * result is opened.
     */
    private String mkeyWord;
    private boolean isLastData = false;
    private String keywords = "";
    private TextView classifyMusicEmptyView;
    private ImageView emptyImageView;
    private ListView searchHistoryLV;//搜索记录
    private SearchMovieHistoryAdapter mHistoryAdapter;
    /**
     * Gives access to the history table through its dataBase field, used for querying, saving and
     * deleting MovieSearchEntity rows.
     */
    private BaseCloudDao mCloudDao;//搜索记录存在kone_cloud.db

    @Override
    public void onCreate(Bundle savedInstanceState) {// 创建
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so only the data list is filled here and rendering is left
        // to onCreateView.
        InitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.activity_searchmovie, container, false);

        InitView();
        // sendMessage only queues the message. The handler renders after onCreateView returns,
        // when the adapter and empty views are already set up.
        Message message = new Message();
        message.what = HandleWhatConfig.HANDLE_WHAT_ALL_PAGE;
        mHandle.sendMessage(message);

        return mView;
    }


    //初始化数据
    private void InitData() {
        mContext = getActivity();
        _LocalMovieDao = new LocalMovieDao(mContext);
        mCloudDao = new BaseCloudDao(mContext);
        // Unfiltered first page: page 0, twelve rows, newest movieId first.
        tempList = _LocalMovieDao.getMovie("movieId desc", pageIndex, 12);//初始化第一页数据
        LocalMovieEntityLists.addAll(tempList);
    }

    /**
     * 初始化控件
     */
    private void InitView() {
        titleNameTV = (TextView) mView.findViewById(R.id.search_title_name);
        titleNameTV.setText(getString(R.string.search_song_title));

        searchRemindTV = (TextView) mView.findViewById(R.id.search_remind_tv);

        search_title_back_ll = (LinearLayout) mView.findViewById(R.id.search_title_back_ll);//返回
        search_title_back_ll.setOnClickListener(this);

        search_voic_img = (ImageView) mView.findViewById(R.id.search_voice_search_iv);
        search_voic_img.setOnClickListener(this);

        _viewing_gridview = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.gv_viewing_gridview);

        _viewing_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _ViewingAdapter = new ViewingAdapter(mContext, LocalMovieEntityLists);
        //底部布局
        loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
        itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
        itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
        //缺省布局
        loadView = getActivity().getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
        ((ViewGroup) _viewing_gridview.getParent()).addView(loadView);//注意这里需要将loadView添加到GridView父控件中
        // The CENTER_IN_PARENT rule only takes effect when the grid's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//居中显示
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadView.setLayoutParams(params);
        emptyGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
        emptyGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        emptyGifView.setGifImage(R.drawable.list_foot_downloading);
        classifyMusicEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);
        imageEmpty = (ImageView) loadView.findViewById(R.id.container_empty_iv);
        // The empty layout starts with the loading gif visible; AllPageView swaps in this image
        // only when a query returns nothing.
        imageEmpty.setVisibility(View.GONE);
        //添加输入框

        mysearch_input_content_et = (MyAutoCompleteTextView) mView.findViewById(R.id.mysearch_input_content_et);
        mysearch_input_content_et.setOnItemSelectedListener(new InputOnItemSelectedListener());//数据显示监听事件
        mysearch_input_content_et.setAutoCompleteTextViewHelpListener(new InputMyAutoCompleteTextViewHelperListener());
        mMyAutoCompleteTextViewDataSet = new DataSet();

        // The empty view stays up until the adapter has items, so the loading gif shows while the
        // first page is pending.
        _viewing_gridview.setEmptyView(loadView);
        _viewing_gridview.addFooterView(loadMoreView);
        _viewing_gridview.setAdapter(_ViewingAdapter);
        _viewing_gridview.setOnItemClickListener(new myOnitemclick());
        _viewing_gridview.setOnScrollListener(new MyOnScrollListener());

        //搜索记录，点击再次搜索
        searchHistoryLV = (ListView) mView.findViewById(R.id.lv_search_movie_history);
        // The adapter gets mHandle so a row can post message 200 with its position in arg1 to
        // delete that history entry.
        mHistoryAdapter = new SearchMovieHistoryAdapter(mContext, new ArrayList<MovieSearchEntity>(), mHandle);
        searchHistoryLV.setAdapter(mHistoryAdapter);
        searchHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the saved keyword back into the input box so it can be searched again.
                mysearch_input_content_et.setText(((MovieSearchEntity) mHistoryAdapter.getItem(position)).getKeyword());
            }
        });
        // History starts visible; refreshPostData hides it while typing and resetClear shows it
        // again.
        showHistory();

        initVoice();//初始化语音识别
    }

    private InitListener mInitListener;
    private RecognizerDialog iatDialog;

    //初始化语音
    private void initVoice() {
        mInitListener = new InitListener() {

            @Override
            public void onInit(int code) {
                Log.d(TAG, "SpeechRecognizer init() code = " + code);
                // Any code other than ErrorCode.SUCCESS is shown to the user, with the numeric
                // code appended to the message.
                if (code != ErrorCode.SUCCESS) {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.voice_init_failed) + code);
                }
            }
        };
        iatDialog = new RecognizerDialog(mContext, mInitListener);
    }

    /**
     * Opens the speech dialog at once if RECORD_AUDIO is already granted, otherwise only after the
     * permission request is granted; a denial does nothing.
     */
    public void requestAudioPermission() {
        if (PermissionsUtil.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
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
            }, Manifest.permission.RECORD_AUDIO);
        }
    }

    private void showReconigizerDialog() {
        // The listener is set on every show, so each dictation session routes its results into
        // printResult.
        iatDialog.setListener(recognizerDialogListener);
        iatDialog.show();
        ToastUtil.showToastAndCancel(mContext, getString(R.string.voice_recognise_begin));
    }

    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Only results with isLast false are written into the input box.
            if (!isLast) {
                printResult(results);
            }
        }

        @Override
        public void onError(SpeechError error) {
            ToastUtil.showToastAndCancel(mContext, error.getPlainDescription(true));
        }
    };

    private void printResult(RecognizerResult results) {
        String text = parseIatResult(results.getResultString());
        // Removes every full-width period the recognizer adds, so the keyword holds only the
        // spoken words.
        text = text.replace("。", "");
        mysearch_input_content_et.setText(text);
        CharSequence editable = mysearch_input_content_et.getText();
        // 光标移到末尾
        if (editable instanceof Spannable) {
            // setText leaves the cursor at the start, so it is moved to the end for further
            // typing.
            Selection.setSelection((Spannable) editable, editable.length());
        }
    }

    /**
     * Joins the first candidate word ("w" of cw[0]) of each entry in the "ws" array. For example,
     * entries whose first candidates are "a" and "b" give "ab".
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject scoreObject = new JSONObject(tokener);

            JSONArray items = scoreObject.getJSONArray("ws");
            for (int i = 0; i < items.length(); i++) {
                JSONObject words = items.getJSONObject(i);
                JSONArray items1 = words.getJSONArray("cw");
                JSONObject words2 = items1.getJSONObject(0);
                String word = words2.getString("w");
                ret.append(word);
            }
        } catch (Exception e) {

            // Any parse error stops the loop, so the result holds only the words appended before
            // the failure, possibly an empty string.
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.search_title_back_ll://返回
                HideSoftUtil.hideSoftInputView(getActivity());//关闭软键盘
                // Closes the keyboard first so it does not remain open over the previous screen
                // after the back stack pops.
                getFragmentManager().popBackStack();
                break;
            case R.id.search_voice_search_iv:
                requestAudioPermission();
                break;
        }
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * fragment, where views may be touched.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No break here on purpose: after the footer is updated for the new page, control
                // falls through to refresh the grid with the whole accumulated list.
                case HandleWhatConfig.HANDLE_WHAT_ONE_PAGE://当前页，之后继续刷新全部数据
                    CurrentPageView(tempList);
                case HandleWhatConfig.HANDLE_WHAT_ALL_PAGE://分页
                    AllPageView(LocalMovieEntityLists);
                    break;
                case 200://删除一条搜索记录
                    // arg1 is the history row position. The row is removed from the database, then
                    // the list is requeried so the adapter matches the table.
                    mCloudDao.dataBase.delete(mHistoryAdapter.getItem(msg.arg1));
                    showHistory();
                    break;
            }
        }
    };

    //显示搜索记录，最近的在前
    private void showHistory() {
        // Requeries the whole table on each call instead of editing the adapter list, ordered by
        // ltime descending.
        mHistoryAdapter.uplist(mCloudDao.dataBase.query(new QueryBuilder<MovieSearchEntity>(MovieSearchEntity.class)
                .appendOrderDescBy(MovieSearchEntity.COL_LTIME)));
        mHistoryAdapter.notifyDataSetChanged();
        searchHistoryLV.setVisibility(View.VISIBLE);
    }

    //保存搜索关键词，同一关键词只留一条，更新其时间
    private void saveKeyword(String keyword) {
        // Looks up rows with exactly this keyword so that searching the same word twice reuses the
        // existing row.
        List<MovieSearchEntity> same = mCloudDao.dataBase.query(new QueryBuilder<MovieSearchEntity>(MovieSearchEntity.class)
                .where(MovieSearchEntity.COL_KEYWORD + " = ?", new String[]{keyword}));
        // Reuses the first match, or creates a new entity on a first search. Saving "x" twice
        // therefore leaves one row whose time is the later one.
        MovieSearchEntity entity = same.isEmpty() ? new MovieSearchEntity() : same.get(0);
        entity.setKeyword(keyword);
        // Time is stored in whole seconds since the epoch, cast to int to fit the ltime field.
        entity.setLtime((int) (System.currentTimeMillis() / 1000));
        mCloudDao.dataBase.save(entity);
    }

    //过滤数据
    private void getListData() {
        // Empties the previous page object before tempList is reassigned to the new query result.
        tempList.clear();
        tempList = _LocalMovieDao.getMovieByLikeKeyWord("year desc", "movieName",
                mkeyWord, pageIndex, 12);//按关键字查询当前页数据
        // Page 0 means a new keyword, so earlier results are dropped rather than mixed with the
        // new ones.
        if (pageIndex == 0) {
            LocalMovieEntityLists.clear();
        }
        // Later pages are appended, so the grid shows pages 0..pageIndex in order, each sorted by
        // year descending.
        LocalMovieEntityLists.addAll(tempList);
        Message message = new Message();
        message.what = HandleWhatConfig.HANDLE_WHAT_ONE_PAGE;
        // Processed later on the handler thread and triggers both CurrentPageView and, through the
        // fall-through, AllPageView.
        mHandle.sendMessage(message);
    }

    //当页面显示一页数据
    private void CurrentPageView(List<LocalMovieEntity> temp) {
        // A non-empty page hides the loading footer. An empty page means no more results, so the
        // footer is removed until the keyword changes.
        if (temp.size() > 0) {
            // A non-empty page hides the footer again after loadingMoreDate made it visible.
            loadMoreView.setVisibility(View.GONE);
        } else {//temp.size()==0全部数据都加载完成，不需要在加载更多数据
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.no_more_data_remind));
            if (null != _viewing_gridview) {
                // Once removed, the footer comes back only when refreshPostData adds it again for
                // a new keyword.
                _viewing_gridview.removeFooterView(loadMoreView);
            }
        }
    }

    //当页面显示分页数据
    private void AllPageView(List<LocalMovieEntity> temp) {

        // Only an empty accumulated list swaps the gif for the empty image. A non-empty list is
        // handed to the adapter, which then hides the empty view.
        if (temp.size() == 0) {//筛选没有数据
            emptyGifView.setVisibility(View.GONE);
            imageEmpty.setVisibility(View.VISIBLE);
        } else {//加载过滤有的数据
            _ViewingAdapter.updateListView(temp);
        }
    }

    /**
     * Loads the next keyword page when the grid reaches its bottom; scroll handling calls it.
     */
    private void loadingMoreDate() {
        // In default mode (no keyword typed) nothing is paged, so the unfiltered list stays at its
        // first twelve items.
        if (!isdefault) {
            loadMoreView.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The query runs synchronously on the calling thread before the index moves on.
            getListData();
            // Incremented after the query, so the first call after a keyword change loads page 0
            // and the next loads page 1.
            pageIndex += 1;
        }
    }

    @Override
    public void onDestroy() {
        if (null != mWorkLooper)
            mWorkLooper.quit();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(mContext);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd must come before onPause because onPause saves the page data.
        MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(mContext);
    }

    /**
     * GridView条目监听事件
     *
     */
    private class myOnitemclick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {// 点击事件
            HideSoftUtil.hideSoftInputView(getActivity());//关闭软键盘
            // The keyword is saved only in keyword mode; opening a movie from the unfiltered list
            // adds no history row.
            if (!isdefault) {
                saveKeyword(mkeyWord);
            }
            MovieDetailFragment fragment = new MovieDetailFragment();
            Bundle bundle = new Bundle();
            // The click position indexes the accumulated list, which matches the adapter's data.
            bundle.putSerializable("moviedetail", LocalMovieEntityLists.get(position));
            fragment.setArguments(bundle);
            FragmentHolder.MusicAddToBackReplaceFragment(SearchMovieFragment.this, fragment);
        }
    }

    /**
     * Decides when the grid has reached its last row and then asks for the next page.
     */
    private class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {// 滑动状态改变
            // 当不滚动时
            if (LocalMovieEntityLists.size() % 3 == 0) {//判断数据正好填满整行
                // With a multiple of three loaded, loading fires when lastItem/3 equals size/3.
                // For 12 movies, lastItem must be 12–14, i.e. firstVisibleItem + visibleItemCount
                // between 15 and 17, and the grid must be idle.
                if (lastItem / 3 == LocalMovieEntityLists.size() / 3
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//判断是否滚动到底部
                    //加载更多
                    loadingMoreDate();
                }
            } else if (LocalMovieEntityLists.size() % 3 > 0) {
                // With a partial last row, the target moves one row further. For 13 movies, 13/3 +
                // 1 = 5, so lastItem must be 15–17, i.e. firstVisibleItem + visibleItemCount
                // between 18 and 20.
                if (lastItem / 3 == (LocalMovieEntityLists.size() / 3 + 1)
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //加载更多
                    loadingMoreDate();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 正在滚动
            // Subtracts one row of three from the index just past the last visible item; the
            // threshold checks above use this value.
            lastItem = firstVisibleItem + visibleItemCount - 3;
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the suggestion popup and returns false.
        mysearch_input_content_et.closePopu();
        return false;
    }

    private class InputOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {// ListView上下滑动对应的方法
            // Stores the position of the highlighted suggestion; resetMarkNum sets it back to -1
            // for no selection.
            num = p;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Receives callbacks from the custom input box: text changes, selection reset, clearing, and
     * picking a suggestion.
     */
    private class InputMyAutoCompleteTextViewHelperListener implements MyAutoCompleteTextViewHelperListener {//输入框

        @SuppressWarnings("unchecked")
        @Override
        public DataSet refreshPostData(String mysearch_input_text) {
            // Switches to keyword mode and restarts paging at page 0. The grid list is left
            // unchanged here and is replaced when loadingMoreDate next runs.
            mkeyWord = mysearch_input_text;//记录用户输入信息
            isdefault = false;
            pageIndex = 0;
            // Removing before adding keeps a single footer whether or not CurrentPageView had
            // already removed it.
            _viewing_gridview.removeFooterView(loadMoreView);
            _viewing_gridview.addFooterView(loadMoreView);
            searchHistoryLV.setVisibility(View.GONE);
            mMyAutoCompleteTextViewDataSet.clear();
            // Suggestions use the same query as page 0 of the grid (year descending, at most
            // twelve), so the dropdown matches the first page.
            searchList = _LocalMovieDao.getMovieByLikeKeyWord("year desc", "movieName",
                    mysearch_input_text, 0, 12);
            for (int i = 0; i < searchList.size(); i++) {
                mMyAutoCompleteTextViewDataSet.addData(searchList.get(i));
            }
            return mMyAutoCompleteTextViewDataSet;
        }

        @Override
        public void resetMarkNum() {
            num = -1;
        }

        @Override
        public void resetClear() {
            // 清空输入框中的内容
            isdefault = true;
            // Returning to default mode also disables paging in loadingMoreDate until a keyword is
            // typed again.
            pageIndex = 0;
            tempList.clear();
            LocalMovieEntityLists.clear();
            // Same unfiltered first page as InitData, rebuilt from scratch because the keyword
            // results replaced it.
            tempList = _LocalMovieDao.getMovie("movieId desc", pageIndex,12);//初始化第一页数据
            LocalMovieEntityLists.addAll(tempList);//全部页面数据为空新增一页数据
            Message message = new Message();
            message.what = HandleWhatConfig.HANDLE_WHAT_ALL_PAGE;
            // Only the grid refresh is queued; the footer is left as the keyword search set it.
            mHandle.sendMessage(message);
            showHistory();
        }

        @Override
        public void ChangeActivity(LocalMovieEntity cellEntity) {//搜索电影详情
            HideSoftUtil.hideSoftInputView(getActivity());
            // Saves the keyword unconditionally, since a suggestion can only be picked after text
            // has been typed.
            saveKeyword(mkeyWord);

            SearchMovieDetailFragment fragment = new SearchMovieDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("moviedetail", cellEntity);
            fragment.setArguments(bundle);
            FragmentHolder.MusicAddToBackReplaceFragment(SearchMovieFragment.this, fragment);
        }
    }

}
