/*
 * Lists the current user's exchanged goods in a two-column grid, paging from page 0, with
 * pull-to-refresh and load-more when the last item is visible. Each request captures the list
 * instance it was issued for. Refresh and the cancel broadcast both replace mGoodsList and reset
 * the page. A response that arrives for a replaced list is dropped and the fetch is reissued.
 * loadingFrag keeps a second request from starting while one is in flight.
 */
package com.lorrimex.android.kone.activity.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorrimex.android.kone.adapter.mall.MyExChangeAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.mall.ExChangeEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.WrapContentGridLayoutManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExchangeFragment extends Fragment {
    /**
     * Broadcast action that resets paging and reloads the list from page 0.
     */
    private static final String BROADCAST_GOODS_CONVERT_OFF_OK = "broadcast.goods_convert_off_ok";
    private static final String URL_MALL_ALREADY_INF = "http://app.ktvmall.example/web.php?r=Xinjiapo/Already";

    private View mView;
    private Context mContext;
    private SwipeRefreshLayout pull_down_my_exchange_scroll_view;
    private RecyclerView crl_my_exchange_lst;
    private WrapContentGridLayoutManager mManager;
    private MyExChangeAdapter mMyExChangeAdapter;
    private List<ExChangeEntity> mGoodsList = new ArrayList<>();
    /**
     * True from the post in putExchange until any of its callbacks runs; guards against
     * overlapping requests.
     */
    private boolean loadingFrag = false;
    private boolean isRefresh = false;
    /**
     * Updated on each scroll and read when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Next page to request; advanced after each accepted response and reset to 0 on refresh or
     * broadcast.
     */
    private int pageIndex = 0;
    private int lastsize = 0;
    private int addsize = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // 获得我的兑换商品数据
        getMyExchangeData();

        //广播
        registerBroadcast();

        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    //广播接受者
    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If a request is in flight, no new call is made here; that request's callback sees
            // the replaced list and restarts from page 0.
            if (intent.getAction().equals(BROADCAST_GOODS_CONVERT_OFF_OK)) {
                pageIndex = 0;
                mGoodsList = new ArrayList<>();
                if (!loadingFrag) {
                    getMyExchangeData();
                }
            }
        }
    };

    //注册 broadcast
    private void registerBroadcast() {
        IntentFilter iFilter = new IntentFilter();

        iFilter.addAction(BROADCAST_GOODS_CONVERT_OFF_OK);

        // Registered on the host activity's context; paired with the unregister in onDestroy.
        mContext.registerReceiver(_receiver, iFilter);
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(_receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_my_exchange, container, false);


        InitView();
        return mView;
    }

    private void InitView() {
        pull_down_my_exchange_scroll_view = (SwipeRefreshLayout) mView.findViewById(R.id.pull_down_my_exchange_scroll_view);
        pull_down_my_exchange_scroll_view.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark);
        pull_down_my_exchange_scroll_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pull_down_my_exchange_scroll_view.setRefreshing(false);
        // 下拉监听
        pull_down_my_exchange_scroll_view.setOnRefreshListener(new OnMyRefresh());


        crl_my_exchange_lst = (RecyclerView) mView.findViewById(R.id.crl_my_exchange_lst);
        mManager = new WrapContentGridLayoutManager(mContext, 2);

        crl_my_exchange_lst.setLayoutManager(mManager);

        // The adapter starts with the initial list instance and is re-pointed with updatalist
        // after each accepted page.
        mMyExChangeAdapter = new MyExChangeAdapter(mContext, mGoodsList);
        crl_my_exchange_lst.setAdapter(mMyExChangeAdapter);
        crl_my_exchange_lst.setHasFixedSize(true);
        crl_my_exchange_lst.setOnScrollListener(new MyOnScroll());
    }


    // 获得我的兑换商品数据
    private void getMyExchangeData() {
        UserEntity saveUser = AboutPreferences.getUser(mContext);
        // With no saved user nothing is posted and loadingFrag is left unchanged.
        if (saveUser == null) {
            return;
        }
        putExchange(saveUser.getUserId());
    }


    public void  putExchange(String userId) {
        // Captures the list identity so callbacks can tell whether a refresh replaced it
        // meanwhile.
        final List<ExChangeEntity> requestList = mGoodsList;
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("page", pageIndex);
        loadingFrag = true;

        HttpGetPostUtil.post(URL_MALL_ALREADY_INF, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadingFrag = false;
                // Stale response: the page index is not advanced, the data is dropped, and the
                // current page is requested. For example, while page 2 is loading a refresh sets
                // page 0, so on arrival this reissues a request for page 0.
                if (requestList != mGoodsList) {
                    getMyExchangeData();
                    return;
                }
                // Advanced on any accepted response, including one whose result is false.
                pageIndex++;
                try {
                    boolean result = response.getBoolean("result");

                    if (result) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray array = data.getJSONArray("data");

                        Gson gson = new Gson();
                        List<ExChangeEntity> mGoods;

                        Type listType = new TypeToken<ArrayList<ExChangeEntity>>(){}.getType();
                        mGoods = gson.fromJson(array.toString(), listType);

                        lastsize = mGoodsList.size();
                        addsize = mGoods.size();

                        mGoodsList.addAll(mGoods);

                        // Needed because mGoodsList may be a new instance after a refresh, unknown
                        // to the adapter.
                        mMyExChangeAdapter.updatalist(mGoodsList);
                        mMyExChangeAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                loadingFrag = false;
                // A stale failure restarts the fetch; otherwise the page stays unchanged, so the
                // next load-more retries the same page.
                if (requestList != mGoodsList) {
                    getMyExchangeData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("GGGGGGGGGGG", "ddddddd");
                loadingFrag = false;
                if (requestList != mGoodsList) {
                    getMyExchangeData();
                }
            }
        });

    }


    // 加载更多(只有向下加载)
    private class MyOnScroll extends RecyclerView.OnScrollListener {
        // 滚动状态改变时调用
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            //停止滚动且最后一项可见时执行
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    lastVisibleItem + 1 == mMyExChangeAdapter.getItemCount()) {

                isRefresh = false;
                if (!loadingFrag) {

                    getMyExchangeData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //获取最后一个可见的item position
            lastVisibleItem = mManager.findLastVisibleItemPosition();

        }
    }

    // 下拉刷新
    private class OnMyRefresh implements SwipeRefreshLayout.OnRefreshListener {

        // 下拉动作
        @Override
        public void onRefresh() {

            // If a request is in flight, its callback notices the replaced list and refetches page
            // 0.
            pageIndex = 0;
            mGoodsList = new ArrayList<>();

            isRefresh = true;
            if (!loadingFrag) {
                getMyExchangeData();
            }

            // 设置结束下拉更新动作
            pull_down_my_exchange_scroll_view.setRefreshing(false);
        }
    }
}
