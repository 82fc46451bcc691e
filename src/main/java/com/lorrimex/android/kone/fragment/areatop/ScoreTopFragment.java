/*
 * Shows a paged two-column grid of records ranked by score, requesting 20 at a time from the audio
 * list endpoint with type "score". onCreate sends the first request, onCreateView builds the grid
 * around mRecordEntitylist, and each successful response appends a page to that list and notifies
 * AreaTopAdapter. Going idle at the last item asks for the next page, and pull-to-refresh starts
 * over at page 1 with a new list. Each request increments requestSerial and its handler keeps the
 * value it saw, so only callbacks from the newest request touch the list, the page counter or the
 * loading flag.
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

public class ScoreTopFragment extends Fragment {

    private Context mContext;
    private View mView;

    private RecyclerView crl_country_top_lst;
    private AreaTopAdapter mAreaTopAdapter;
    private WrapContentGridLayoutManager mManager;
    /**
     * Last visible adapter position, updated while scrolling and compared with the item count to
     * detect the end of the list.
     */
    private int lastVisibleItem;

    /**
     * All loaded pages in display order; the adapter is constructed over it and refresh swaps in a
     * new empty list.
     */
    private List<RecordEntity> mRecordEntitylist = new ArrayList<RecordEntity>();
    /**
     * Page number sent as "page"; advances only after a page arrives and is reset to 1 by refresh.
     */
    private int pageIndex = 1;
    /**
     * lastsize and addsize give the list size before appending and the new page's count, e.g. 40
     * and 20 when a third page of 20 arrives, for the adapter's ranged update.
     */
    private int lastsize=0;
    private int addsize=0;

    private UserEntity mUserEntity;

    /**
     * True while a request is outstanding; the scroll listener sends nothing until a handler
     * clears it.
     */
    private boolean loadingFrag = false;
    /**
     * Chooses between a full adapter reset after refresh and a ranged update after a scroll load.
     */
    private boolean isRefresh = false;
    /**
     * Counts requests sent; a handler whose captured serial no longer matches belongs to a
     * superseded request and ignores its callbacks.
     */
    private int requestSerial = 0;
    private SwipeRefreshLayout pull_down_scroll_view;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        // The first page is requested before onCreateView runs.
        getScoreData();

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
        // The RecyclerView's own size is declared independent of adapter contents, so item changes
        // don't make it remeasure itself.
        crl_country_top_lst.setHasFixedSize(true);

        crl_country_top_lst.setOnScrollListener(new MyOnScroll());
    }

    /**
     * Requests the page in pageIndex and marks a load as running. The scroll listener sends
     * nothing while loadingFrag is true.
     */
    private void getScoreData(){
        loadingFrag = true;
        // Incremented before the handler is created, so the handler captures this request's
        // number; e.g. request 1 is running, a refresh sends request 2, and request 1's response
        // is then dropped.
        requestSerial++;
        mUserEntity = AboutPreferences.getUser(mContext);
        // Without a stored user an empty user_id is sent.
        String user_id = mUserEntity != null ? mUserEntity.getUserId() : "";
        RequestParams params = new RequestParams();
        // Fixed query: 20 records per page of type "score", with sort and area_id both 0.
        params.put("limit", 20);
        params.put("page", pageIndex);
        params.put("type", "score");
        params.put("sort", 0);
        params.put("area_id", 0);
        params.put("user_id", user_id);
        // A new handler per request, each holding its own serial.
        HttpGetPostUtil.get("http://app.songshare.example/api/get_audio_list2", params, new RenqinJsonResponseHandler());
    }

    /**
     * Parses one page, rebuilds each record for display, appends the copies to mRecordEntitylist
     * and updates the adapter, but only for the newest request.
     */
    private class RenqinJsonResponseHandler extends JsonHttpResponseHandler {
        /**
         * Field initializer runs when getScoreData constructs the handler, after requestSerial was
         * incremented.
         */
        private final int serial = requestSerial;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (serial != requestSerial) {
                return;
            }
            Gson gson = new Gson();
            try {
                boolean result = response.getBoolean("result");
                // A false result leaves the list and pageIndex untouched.
                if(result){
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Constant.PingfenRecords is cleared and then pointed at the freshly parsed
                    // list, so after each successful page it holds only that page.
                    Constant.PingfenRecords.clear();
                    List<RecordEntity> mRecordEntityTmplist = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<RecordEntity>>(){}.getType());
                    Constant.PingfenRecords = mRecordEntityTmplist;
                    // Read before appending so the inserted range is known.
                    lastsize = mRecordEntitylist.size();
                    addsize = Constant.PingfenRecords.size();
                    // i is 1-based, so setRecordSort gets 1 to n within each page and starts again
                    // at 1 on the next page.
                    for (int i = 1; i <= Constant.PingfenRecords.size(); i++) {
                        RecordEntity aa = Constant.PingfenRecords.get(i - 1);
                        // Local name is everything after the last slash of attach; with no slash,
                        // index -1 plus 1 keeps the whole string.
                        aa.setLocal_name(aa.getAttach().substring(aa.getAttach().lastIndexOf("/") + 1));
                        if (aa.getNickname().equals("")) {
                            aa.setNickname(mContext.getString(R.string.kfriend_no_nickname));
                        }
                        // Rebuilds a RecordEntity from the parsed values; a local name equal to
                        // the placeholder text becomes empty.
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
                        // For share "0" or "2", img is read as a list of relative paths joined to
                        // the site root; bb always gets a list, empty when img is empty, null or a
                        // Boolean.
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
                            // used as given; with an empty, null or Boolean img, setImageUrls is
                            // not called.
                            Object obj = aa.getImg();
                            if (!"".equals(obj) && obj != null && !(obj instanceof Boolean)) {
                                List<Map<String,String>> innerImg = (List<Map<String,String>>) obj;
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
                    // After a refresh the adapter gets the new list and a full redraw; otherwise
                    // only the appended range is signalled.
                    if (isRefresh) {
                        mAreaTopAdapter.updatalist(mRecordEntitylist);
                        mAreaTopAdapter.notifyDataSetChanged();
                    } else {
                        mAreaTopAdapter.updatalist(mRecordEntitylist,lastsize,addsize);
                    }
                    // Incremented only once a page has arrived, so the next call asks for the following page.
                    pageIndex++;
                }
                // Runs for both true and false results; on false, pageIndex stays put so the next
                // scroll repeats the same page.
                loadingFrag = false;
            } catch (JSONException e) {
                e.printStackTrace();
                loadingFrag = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (serial != requestSerial) {
                return;
            }
            // Both failure paths clear the flag so that a later scroll can request again.
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (serial != requestSerial) {
                return;
            }
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.network_error));
        }
    }
    /**
     * Loads the next page when the list goes idle with its last item visible.
     */
    private class MyOnScroll extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Example: with 20 items, position 19 must be the last visible one when scrolling
            // stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem + 1 == mAreaTopAdapter.getItemCount()) {
                if (!loadingFrag) {
                    // Marks the coming response as an append for a ranged adapter update.
                    isRefresh = false;
                    getScoreData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Stored here because onScrollStateChanged has no position of its own.
            lastVisibleItem = mManager.findLastVisibleItemPosition();

        }
    }
    /**
     * Pull-to-refresh handler for the SwipeRefreshLayout.
     */
    private class OnMyRefresh implements SwipeRefreshLayout.OnRefreshListener {

        /**
         * Resets to page 1 with a new list. A response to an earlier request is ignored. The
         * spinner is hidden immediately, not when the data arrives.
         */
        @Override
        public void onRefresh() {
            pageIndex = 1;
            // A new list object replaces the old one, which the adapter keeps until updatalist
            // hands it page 1.
            mRecordEntitylist = new ArrayList<RecordEntity>();
            isRefresh = true;
            getScoreData();

            pull_down_scroll_view.setRefreshing(false);
        }

    }
}
