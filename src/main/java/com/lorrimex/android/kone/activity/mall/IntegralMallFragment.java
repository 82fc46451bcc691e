/*
 * Lists goods in a two-column grid, loading them page by page from the server, with
 * pull-to-refresh and a name search that temporarily replaces the shown list. getIntegralMallData
 * sends the current pageIndex and advances it; its response appends to mGoodsList and hands the
 * grown list to the adapter. A refresh swaps in a new mGoodsList, and each request remembers the
 * list it was made for, so a response arriving after the swap is dropped and the request reissued.
 * Scrolling to the last item loads the next page, except while a load is running or search results
 * are shown.
 */
package com.lorrimex.android.kone.activity.mall;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.mall.IntegralMallAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.mall.GoodsEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.WrapContentGridLayoutManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城
 */

public class IntegralMallFragment extends Fragment {

    private Context mContext;
    private View mView;
    private SwipeRefreshLayout pull_down_integral_mall_scroll_view; //下拉刷新
    private RecyclerView crl_integral_mall_lst;

    private IntegralMallAdapter mIntegralMallAdapter;
    private WrapContentGridLayoutManager mManager;

    /**
     * Adapter position of the last visible item, refreshed on every scroll and read when scrolling
     * stops.
     */
    private int lastVisibleItem;
    private List<GoodsEntity> mGoodsList = new ArrayList<>();
    private List<GoodsEntity> mSearchList = new ArrayList<>();

    /**
     * loadingFrag is true while a page request is outstanding and keeps refresh and scrolling from
     * starting a second one; isRefresh picks a full redraw over a ranged update; isSearching
     * blocks paging while search results are shown.
     */
    private boolean loadingFrag = false;
    private boolean isRefresh = false;
    private boolean isSearching = false;

    /**
     * Next page to request, starting at 0; failures step it back so the same page is asked for
     * again.
     */
    private int pageIndex = 0;
    private int lastsize = 0;
    private int addsize = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // The first page is requested here, before the view and the adapter are created in
        // onCreateView.
        getIntegralMallData();
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.activity_integral_mall, container, false);
        initview();

        return mView;
    }

    private void initview() {
        pull_down_integral_mall_scroll_view = (SwipeRefreshLayout) mView.findViewById(R.id.pull_down_integral_mall_scroll_view);
        pull_down_integral_mall_scroll_view.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright, R.color.colorPrimaryDark, android.R.color.holo_orange_dark);  //下拉进度条颜色
        pull_down_integral_mall_scroll_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pull_down_integral_mall_scroll_view.setRefreshing(false);
        pull_down_integral_mall_scroll_view.setOnRefreshListener(new OnMyRefresh());  //刷新事件


        crl_integral_mall_lst = (RecyclerView) mView.findViewById(R.id.crl_integral_mall_lst);
        // Two columns; the scroll listener asks this manager for the last visible position.
        mManager = new WrapContentGridLayoutManager(mContext, 2);
        crl_integral_mall_lst.setLayoutManager(mManager);

        mIntegralMallAdapter = new IntegralMallAdapter(mContext, mGoodsList);
        crl_integral_mall_lst.setAdapter(mIntegralMallAdapter);
        crl_integral_mall_lst.setHasFixedSize(true); //只考虑adapter中的内容变化
        crl_integral_mall_lst.setOnScrollListener(new MyOnScroll());

    }


    /**
     * 获取积分商城数据
     */
    private void getIntegralMallData() {
        String url = "http://app.example/web.php?r=Xinjiapo/Goods";
        RequestParams params = new RequestParams();
        // The page is sent before the increment, so the first call asks for page 0 and leaves
        // pageIndex at 1.
        params.put("page", pageIndex);
        pageIndex++;
        loadingFrag = true;
        // Captures the list this request belongs to; a refresh replaces mGoodsList, and the
        // identity checks in the callbacks then detect that this response is stale.
        final List<GoodsEntity> targetList = mGoodsList;

        HttpGetPostUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadingFrag = false;
                // Stale after a refresh: the result is discarded and the request repeated with the
                // current pageIndex, which the refresh reset, so page 0 fills the new list. For
                // example, a refresh during a page-3 load skips its own request because
                // loadingFrag is set, and the late page-3 response triggers the page-0 load
                // instead.
                if (targetList != mGoodsList) {
                    getIntegralMallData();
                    return;
                }
                try {
                    boolean result = false;
                    result = response.getBoolean("result");
                    if (result) {
                        JSONObject res = response.getJSONObject("data");
                        JSONArray data = res.getJSONArray("data");
                        Gson gson = new Gson();
                        List<GoodsEntity> list = new ArrayList<>();
                        list = gson.fromJson(data.toString(), new TypeToken<ArrayList<GoodsEntity>>() {
                        }.getType());

                        // The previous size and the count of new items give the adapter the range
                        // that grew: with 20 goods shown and 10 received it gets 20 and 10.
                        lastsize = mGoodsList.size();
                        addsize = list.size();
                        mGoodsList.addAll(list);
                        // After a refresh the whole list is rebound and redrawn, since positions
                        // from the old list no longer apply.
                        if (isRefresh) {
                            mIntegralMallAdapter.updatalist(mGoodsList);
                            mIntegralMallAdapter.notifyDataSetChanged();
                        } else {
                            mIntegralMallAdapter.updatalist(mGoodsList, lastsize, addsize);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response steps the page back so the next load asks for the same
                    // page again.
                    pageIndex--;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                loadingFrag = false;
                if (targetList != mGoodsList) {
                    getIntegralMallData();
                } else {
                    // For a failure on the current list the page is stepped back, so the next
                    // scroll retries it.
                    pageIndex--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                loadingFrag = false;
                if (targetList != mGoodsList) {
                    getIntegralMallData();
                } else {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * Leaves search mode and shows the paged goods again; replacing mSearchList also makes any
     * search still in flight discard its response.
     */
    public void setClearSearchList(){
        isSearching = false;
        mSearchList =new ArrayList<>();
        mIntegralMallAdapter.updatalist(mGoodsList);
        mIntegralMallAdapter.notifyDataSetChanged();
    }

    public void setSearchAction(String search_info){
        // A new list per search, captured below, so only the latest search's response is applied;
        // earlier ones fail the identity check and return.
        mSearchList =new ArrayList<>();
        String url = "http://app.example/web.php?r=Xinjiapo/Search";
        RequestParams params = new RequestParams();
        params.put("goods_name", search_info);
        final List<GoodsEntity> searchList = mSearchList;

        HttpGetPostUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (searchList != mSearchList) {
                    return;
                }
                // Set once a current response arrives, even when result is false, which shows an
                // empty grid; paging stays blocked until setClearSearchList.
                isSearching = true;
                try {
                    boolean result = false;
                    result = response.getBoolean("result");
                    if (result) {
                        JSONObject res = response.getJSONObject("data");
                        JSONArray data = res.getJSONArray("data");
                        Gson gson = new Gson();
                        List<GoodsEntity> list = new ArrayList<>();
                        list = gson.fromJson(data.toString(), new TypeToken<ArrayList<GoodsEntity>>() {
                        }.getType());

                        mSearchList.addAll(list);
                        mIntegralMallAdapter.updatalist(mSearchList);
                        mIntegralMallAdapter.notifyDataSetChanged();
                    } else {
                        List<GoodsEntity> list = new ArrayList<>();
                        mIntegralMallAdapter.updatalist(list);
                        mIntegralMallAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
            }
        });
    }

    /**
     * 下拉刷新控件
     */
    private class OnMyRefresh implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Resets paging and swaps in a new list; a load already running is not restarted here,
            // because its callback sees the swapped list and reissues the request. The spinner is
            // hidden at once rather than when data arrives.
            pageIndex = 0;
            mGoodsList = new ArrayList<>();
            isRefresh = true;
            if (!loadingFrag){
                getIntegralMallData();
            }

            pull_down_integral_mall_scroll_view.setRefreshing(false);
        }
    }

    /**
     * recyclerview 滚动监听控件
     */
    private class MyOnScroll extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads more only when scrolling stops with the last item visible: with 20 items, a
            // last visible position of 19 gives 19 + 1 == 20. isRefresh is cleared so the new page
            // is appended by range.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mIntegralMallAdapter.getItemCount()) {

                isRefresh = false;
                if (!loadingFrag && !isSearching) {
                    getIntegralMallData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = mManager.findLastVisibleItemPosition();
        }
    }


}
