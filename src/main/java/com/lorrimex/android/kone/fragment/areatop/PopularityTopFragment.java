/*
 * Shows a paged two-column grid of records ranked by play count, requesting 20 records per page
 * from the audio list endpoint. onCreate sends the first request, onCreateView builds the grid
 * around mRecordEntitylist, and each successful response appends a page to that list and notifies
 * AreaTopAdapter. Going idle at the last item requests the next page, while pull-to-refresh swaps
 * in a new list and restarts at page 1. Responses are filtered by comparing their handler with
 * currentHandler, so only the newest request changes the list, the page counter or the loading
 * flag.
 */
package com.lorrimex.android.kone.fragment.areatop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.areatop.AreaTopAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.WrapContentGridLayoutManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularityTopFragment extends Fragment {
    private Context mContext;
    private View mView;
    private RecyclerView crl_country_top_lst;
    private AreaTopAdapter mAreaTopAdapter;
    private WrapContentGridLayoutManager mManager;
    /**
     * Adapter position of the last visible item, refreshed on every scroll callback and compared
     * with the item count to detect the end of the list.
     */
    private int lastVisibleItem;
    /**
     * Holds every loaded page in display order; the adapter is built over this list and refresh
     * replaces the reference with a new empty list.
     */
    private List<RecordEntity> mRecordEntitylist = new ArrayList<RecordEntity>();
    /**
     * Page number sent as "page"; starts at 1, advances after each successful page and is reset to
     * 1 by refresh.
     */
    private int pageIndex = 1;
    /**
     * lastsize and addsize give the list size before a page was appended and that page's record
     * count, for the adapter's ranged update; e.g. 20 rows shown and 20 more received gives 20 and
     * 20.
     */
    private int lastsize=0;
    private int addsize=0;
    private UserEntity mUserEntity;
    /**
     * True from sending a request until its handler finishes, which blocks further
     * scroll-triggered loads.
     */
    private boolean loadingFrag = false;
    /**
     * Set by refresh and cleared by the scroll path; chooses between a full adapter reset and a
     * ranged update.
     */
    private boolean isRefresh = false;
    private SwipeRefreshLayout pull_down_scroll_view;
    /**
     * Handler of the latest request; callbacks arriving on any other handler return without
     * effect.
     */
    private RenqinJsonResponseHandler currentHandler;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        // The first page is requested before onCreateView runs, so the request is already under
        // way while the layout is inflated.
        getRenqiData();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView =inflater.inflate(R.layout.fragment_popularity_top,container,false);
        InitView();
        return mView;
    }

    private void InitView() {
        pull_down_scroll_view = (SwipeRefreshLayout) mView.findViewById(R.id.pull_down_scroll_view);
        pull_down_scroll_view.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark);
        pull_down_scroll_view.measure(0, 0);
        pull_down_scroll_view.setRefreshing(false);
        pull_down_scroll_view.setOnRefreshListener(new OnMyRefresh());
        crl_country_top_lst = (RecyclerView) mView.findViewById(R.id.crl_country_top_lst);
        mAreaTopAdapter = new AreaTopAdapter(mContext,mRecordEntitylist);
        // Two spans per row, which the span lookup below uses for the full-width first item.
        mManager = new WrapContentGridLayoutManager(mContext,2);
        crl_country_top_lst.setLayoutManager(mManager);
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the first item spans both columns
                return position == 0 ? 2 : 1;
            }
        });
        crl_country_top_lst.setAdapter(mAreaTopAdapter);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it need not
        // remeasure itself on item updates.
        crl_country_top_lst.setHasFixedSize(true);
        crl_country_top_lst.setOnScrollListener(new MyOnScroll());
    }

    /**
     * Requests the page in pageIndex and marks a load as running. The scroll listener sends
     * nothing while loadingFrag is true; a refresh supersedes the running load.
     */
    private void getRenqiData(){
        loadingFrag = true;
        //User Id
        mUserEntity = AboutPreferences.getUser(mContext);
        // With no stored user an empty user_id is sent.
        String user_id = mUserEntity != null ? mUserEntity.getUserId() : "";

        RequestParams params = new RequestParams();
        // Fixed query: 20 records per page of type "plays", with sort and area_id both 0.
        params.put("limit", 20);
        params.put("page", pageIndex);
        params.put("type", "plays");
        params.put("sort", 0);
        params.put("area_id", 0);
        params.put("user_id",user_id);
        // Replacing currentHandler before sending makes any earlier request's callbacks stale.
        currentHandler = new RenqinJsonResponseHandler();
        HttpGetPostUtil.get("http://app.songshare.example/api/get_audio_list2", params, currentHandler);
    }
    /**
     * Parses one page, rebuilds each record into a display copy, appends the copies to
     * mRecordEntitylist and updates the adapter.
     */
    private class RenqinJsonResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (this != currentHandler) {
                return;
            }
            Gson gson = new Gson();
            try {
                // When result is false, the list and pageIndex stay unchanged but loadingFrag is
                // still cleared below, so the next scroll asks for the same page again.
                boolean result = response.getBoolean("result");
                if(result){
                    JSONArray jsonArray = response.getJSONArray("data");

                    // Constant.RenqiRecords is cleared and then pointed at the newly parsed list,
                    // so after a successful page it holds only that page.
                    Constant.RenqiRecords.clear();
                    Constant.RenqiRecords = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<RecordEntity>>(){}.getType());

                    // Taken before appending so the adapter can be told which range was inserted.
                    lastsize = mRecordEntitylist.size();
                    addsize = Constant.RenqiRecords.size();
                    // i runs from 1, so setRecordSort gets 1 to n within each page and restarts at
                    // 1 for the next page.
                    for (int i = 1; i <= Constant.RenqiRecords.size(); i++) {
                        RecordEntity aa = Constant.RenqiRecords.get(i-1);
                        // Local name is the text after the last slash, e.g. "a/b/c.mp3" gives
                        // "c.mp3"; without a slash lastIndexOf gives -1 and the whole string is
                        // kept.
                        aa.setLocal_name(aa.getAttach().substring(aa.getAttach().lastIndexOf("/")+1));
                        // An empty nickname is replaced by the localized placeholder text.
                        if (aa.getNickname().equals("")) {
                            aa.setNickname(mContext.getString(R.string.kfriend_no_nickname));
                        }
                        // A new RecordEntity is built from the parsed values; a local name equal
                        // to the placeholder text is passed as empty.
                        RecordEntity bb = new RecordEntity(aa.getDb_id(), aa.getId(),
                                aa.getUser_id(), aa.getTitle(),
                                aa.getAvatar(), aa.getAttach(), aa.getShare(), aa.getComment(),
                                aa.getLike(), aa.getAdd_time(), aa.getStatus(), aa.getNickname(), aa.getUser_signature(),
                                (aa.getLocal_name().equals(mContext.getString(R.string.kfriend_no_nickname))) ? "" : aa.getLocal_name(),
                                aa.getScore(), aa.isSelect(),
                                aa.getUploadStatus(),
                                aa.getDownloadStatus(),
                                aa.getArea_id(),
                                aa.getRecord_description(),
                                aa.getDianzan(),
                                aa.getPlays(),
                                aa.getCount()
                        );
                        bb.setRecordSort(i);
                        bb.setNickname(bb.getNickname());
                        bb.setImg(aa.getImg());
                        bb.setImg2(aa.getImg2());
                        // For share "0" or "2", img is read as a list of relative paths, each
                        // prefixed with the site root; bb always gets a list, empty when img is
                        // empty, null or a Boolean.
                        if("0".equals(bb.getShare()) || "2".equals(bb.getShare())) {
                            ArrayList<String> imgNameList = new ArrayList<String>();
                            Object obj = aa.getImg();
                            if (!"".equals(obj) && obj != null && !(obj instanceof Boolean)) {
                                ArrayList<String> innerImg = (ArrayList<String>) obj;
                                for (int k = 0; k < innerImg.size(); k++) {
                                    imgNameList.add("http://app.songshare.example/" + innerImg.get(k));
                                }
                            }
                            bb.setImageUrls(imgNameList);
                        }else if("1".equals(bb.getShare())){
                            // For share "1", img is read as a list of maps whose "path" value is
                            // used unchanged; when img is empty, null or a Boolean, setImageUrls
                            // is not called at all.
                            Object obj = aa.getImg();
                            if (!"".equals(obj) && obj != null && !(obj instanceof Boolean)) {
                                List<Map<String,String>> innerImg = (List<Map<String, String>>) obj;
                                ArrayList<String> imgNameList = new ArrayList<String>();
                                for (int k = 0; k < innerImg.size(); k++) {
                                    String imgUrlString = innerImg.get(k).get("path");
                                    imgNameList.add(imgUrlString);
                                }
                                bb.setImageUrls(imgNameList);
                            }
                        }
                        mRecordEntitylist.add(bb);
                    }
                    // After a refresh the adapter receives the new list and redraws everything;
                    // otherwise only the appended range is signalled.
                    if (isRefresh) {
                        mAreaTopAdapter.updatalist(mRecordEntitylist);
                        mAreaTopAdapter.notifyDataSetChanged();
                    } else {
                        mAreaTopAdapter.updatalist(mRecordEntitylist,lastsize,addsize);
                    }
                    // Advanced only once a page has arrived, so the next call asks for the following page.
                    pageIndex++;
                }
                // Reached whether result was true or false, so a false result never leaves loading
                // blocked.
                loadingFrag = false;
            } catch (JSONException e) {
                e.printStackTrace();
                loadingFrag = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (this != currentHandler) {
                return;
            }
            // Either failure clears the flag so that a later scroll can try again.
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (this != currentHandler) {
                return;
            }
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
        }
    }
    /**
     * Loads the next page when scrolling stops with the final adapter item on screen.
     */
    private class MyOnScroll extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Example: with 40 items the last visible position must be 39 when the list goes idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem + 1 == mAreaTopAdapter.getItemCount()) {
                if (!loadingFrag) {
                    // Marks the coming response as an append so it does a ranged update rather
                    // than a full reset.
                    isRefresh = false;
                    getRenqiData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Kept current during scrolling because onScrollStateChanged receives no position of
            // its own.
            lastVisibleItem = mManager.findLastVisibleItemPosition();

        }
    }
    /**
     * Pull-to-refresh handler for the SwipeRefreshLayout.
     */
    private class OnMyRefresh implements SwipeRefreshLayout.OnRefreshListener {

        /**
         * Restarts at page 1 with a fresh list. A load already running is superseded and its
         * response ignored.
         * The spinner is hidden at once rather than when data arrives.
         */
        @Override
        public void onRefresh() {
            pageIndex = 1;
            // A new list object is made rather than clearing the old one; the adapter receives it
            // through updatalist when page 1 arrives.
            mRecordEntitylist = new ArrayList<RecordEntity>();
            isRefresh = true;
            getRenqiData();

            pull_down_scroll_view.setRefreshing(false);
        }

    }
}
