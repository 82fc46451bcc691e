/*
 * Shows the singer screen: a grid of hot singers, requested eight at a time, and a fixed list of
 * ten singer categories, each opening another activity when tapped. onCreate builds the views and
 * adapters first, then loads hot singers, fills the categories and registers a broadcast receiver
 * that onDestroy unregisters. Hot singers arrive one of two ways, chosen by
 * AppConfig.IS_GETUI_4G_MODE. One is a direct HTTP GET whose handler appends ID and name pairs.
 * The other is a transmission whose answer comes back as a broadcast of comma-separated IDs, which
 * are quoted and sent in a second request whose handler replaces the whole list. Both adapters are
 * built on the list objects held in the fields, and the item click listeners index those lists by
 * position.
 */
package com.lorrimex.android.kone.activity.H3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.H3.H3HotSingerAdapter;
import com.lorrimex.android.kone.adapter.H3.H3SingerClassAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.model.H3.H3SingerClassEntity;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.MonitorScrollView;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手界面
 */
public class H3SingerActivity extends Activity implements MonitorScrollView.OnScrollListener {

    // ================================================================================
    // 系统变量
    // ================================================================================
    private Context mContext;

    // ================================================================================
    // layout变量
    // ================================================================================
    private MonitorScrollView sv_singer_class_monitor;
    /**
     * Tapping it finishes the activity through MyonClick.
     */
    private LinearLayout singer_H3_title_back_ll;
    /**
     * Tapping it opens H3MusicAndSingerSearchActivity through MyonClick.
     */
    private RelativeLayout layout_H3_search_singer;
    /**
     * Hot singer grid, fed from mH3SingerList through mH3HotSingerAdapter.
     */
    private NoScrollableGridView gv_H3_singer_imageshow;
    /**
     * Category list, fed from mH3SingerClassList through mH3SingerClassAdapter.
     */
    private NoScrollableListView singer_H3_imageshow_gv;

    // ================================================================================
    // 公共变量
    // ================================================================================
    private List<SingerEntity> mH3SingerList = new ArrayList<>();
    /**
     * Filled once in GetSingerClassData; its positions match the rows that MyH3SingerClassOnItem
     * reads by index.
     */
    private List<H3SingerClassEntity> mH3SingerClassList = new ArrayList<>();
    /**
     * Created in InitView; both response handlers call updateListView on it and skip the call
     * while it is null.
     */
    private H3HotSingerAdapter mH3HotSingerAdapter;
    /**
     * Created in InitView; GetSingerClassData calls it without a null check, so it must exist by
     * then.
     */
    private H3SingerClassAdapter mH3SingerClassAdapter;

    // ================================================================================
    // 变量
    // ================================================================================
    private int mScrollY = 0;

    // ================================================================================
    // 系统方法
    // ================================================================================
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_singer);
        mContext = this;
        // InitView must run before GetSingerClassData, because that method calls updateListView on
        // the adapter created here; in the other order the adapter field would still be null.
        InitView();
        GetSingerID();
        GetSingerClassData();
        // 注册广播
        initRegisterBroadCast();
    }

    /**
     * 初始化View
     */
    private void InitView() {
        // The activity listens to its own scroll view, but onScroll takes no action.
        sv_singer_class_monitor = (MonitorScrollView) findViewById(R.id.sv_singer_class_monitor);
        sv_singer_class_monitor.setOnScrollListener(this);
        // 返回
        singer_H3_title_back_ll = (LinearLayout) findViewById(R.id.singer_H3_title_back_ll);
        // 搜索
        layout_H3_search_singer = (RelativeLayout) findViewById(R.id.layout_H3_search_singer);
        // 热歌手显示Grid
        gv_H3_singer_imageshow = (NoScrollableGridView) findViewById(R.id.gv_H3_singer_imageshow);
        // 歌手分类列表
        singer_H3_imageshow_gv = (NoScrollableListView)findViewById(R.id.singer_H3_imageshow_gv);

        // Keeps the nested grid and list from taking focus, so the enclosing scroll view is not
        // moved to them when the layout first shows.
        gv_H3_singer_imageshow.setFocusable(false);
        singer_H3_imageshow_gv.setFocusable(false);

        // 设置热歌手Adapter
        mH3HotSingerAdapter = new H3HotSingerAdapter(mContext,mH3SingerList);
        // The adapter starts on the same list object that the grid click listener indexes.
        gv_H3_singer_imageshow.setAdapter(mH3HotSingerAdapter);
        // 设置歌手分类Adapter
        mH3SingerClassAdapter = new H3SingerClassAdapter(mContext,mH3SingerClassList);
        singer_H3_imageshow_gv.setAdapter(mH3SingerClassAdapter);

        // A new MyonClick is made for each view, and both instances switch on the clicked view's
        // ID.
        singer_H3_title_back_ll.setOnClickListener(new MyonClick());
        layout_H3_search_singer.setOnClickListener(new MyonClick());
        gv_H3_singer_imageshow.setOnItemClickListener(new MyH3SingerOnItem());
        singer_H3_imageshow_gv.setOnItemClickListener(new MyH3SingerClassOnItem());
    }

    /**
     * 歌手分类数据
     */
    private void GetSingerClassData(){
        // Each entry pairs the label shown with an action code; the first, AllSinger, is the same
        // action that GetSingerID requests.
        mH3SingerClassList.add(new H3SingerClassEntity("全部歌星", "AllSinger"));
        mH3SingerClassList.add(new H3SingerClassEntity("国语男", "ChineseMale"));
        mH3SingerClassList.add(new H3SingerClassEntity("国语女", "ChineseFemale"));
        mH3SingerClassList.add(new H3SingerClassEntity("国语组合", "ChineseGroup"));
        mH3SingerClassList.add(new H3SingerClassEntity("港台男", "HKTWMale"));
        mH3SingerClassList.add(new H3SingerClassEntity("港台女", "HKTWFemale"));
        mH3SingerClassList.add(new H3SingerClassEntity("港台组合", "HKTWGroup"));
        mH3SingerClassList.add(new H3SingerClassEntity("外国男", "ForeignMale"));
        mH3SingerClassList.add(new H3SingerClassEntity("外国女", "ForeignFemale"));
        mH3SingerClassList.add(new H3SingerClassEntity("外国组合", "ForeignGroup"));
        // Refreshes the category adapter with the ten entries just added.
        mH3SingerClassAdapter.updateListView(mH3SingerClassList);
    }

    /**
     * 获取热歌手
     */
    private void GetSingerID() {
        // The flag picks the path and, with it, which handler ends up filling mH3SingerList.
        if(AppConfig.IS_GETUI_4G_MODE){
            // Offset and limit are written into the URL string that gets handed on, while the
            // other branch adds them as request parameters.
            String mUrl = H3Config.H3_BASE_URL + "api/singer?action=AllSinger&offset=0&limit=8";
            String mJsonString = GetuiOperateHolder.H3GeTuiJsonString(mContext,"H3_SONG_DATA",mUrl,"HOT_SINGER");
            // No response handler is attached here; on this path the hot-singer list is filled
            // only when mLoadReceiver gets its broadcast.
            GetuiHolder.showTransmission(mContext,mJsonString,null);
        }else{
            // 请求查询参数
            RequestParams mRequestParams = new RequestParams();
            // Asks for the first page of eight singers; GetH3HitHandler appends whatever comes
            // back.
            mRequestParams.put("offset", 0);
            mRequestParams.put("limit", 8);
            // 请求参数
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/singer?action=AllSinger", mRequestParams, new GetH3HitHandler());
        }
    }

    /**
     * 注册广播
     */
    private void initRegisterBroadCast() {
        //动态注册广播接收者
        IntentFilter filter = new IntentFilter();
        // Only this action is registered, and onReceive checks for it again.
        filter.addAction("broadcast.getui_h3_hot_singer");
        // Registered on the activity itself; onDestroy unregisters it, and the two calls must stay
        // paired, or Android reports a leaked receiver.
        mContext.registerReceiver(mLoadReceiver,filter);
    }

    /**
     * 按歌手ID请求歌手数据
     * @param ids
     */
    private void GetSingerData(String ids) {
        // 请求查询参数
        RequestParams mRequestParams = new RequestParams();
        // ids is the quoted list built by quoteIds, sent as one singer_id value; the reply goes to
        // GetSingerHandler.
        mRequestParams.put("singer_id", ids);
        // 请求参数
        HttpGetPostUtil.get("http://app.karaoke.example/TP/Frontend/Kone/Singer", mRequestParams, new GetSingerHandler());
    }

    /**
     * 将逗号分隔的ID转为带引号的列表
     * @param ids
     */
    private static String quoteIds(String ids) {
        StringBuilder sb = new StringBuilder();
        // A limit of -1 keeps trailing empty pieces, so "1,2," gives three parts and ends in an
        // empty quoted item.
        String[] parts = ids.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            // A comma goes only between items, never before the first one.
            if (i > 0) {
                sb.append(',');
            }
            // Wraps each piece in single quotes after doubling backslashes and single quotes; for
            // example, input 7,it's gives '7','it''s'.
            sb.append('\'').append(parts[i].replace("\\", "\\\\").replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // The unregister below pairs with the registration made in initRegisterBroadCast during
        // onCreate.
        super.onDestroy();
        // 注销广播
        unregisterReceiver(mLoadReceiver);
    }

    /**
     * Required by MonitorScrollView.OnScrollListener; the scroll position is not used on this
     * screen.
     */
    @Override
    public void onScroll(int scrollY) {

    }

    // ================================================================================
    // 点击事件
    // ================================================================================
    private class MyonClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Any other view ID matches no case and is ignored.
            switch (view.getId()) {
                case R.id.layout_H3_search_singer://搜索
                    Intent mInIntent = new Intent(mContext, H3MusicAndSingerSearchActivity.class);
                    startActivity(mInIntent);
                    break;
                case R.id.singer_H3_title_back_ll://返回
                    finish();
                    break;
            }
        }
    }

    // ================================================================================
    // 歌手详情事件
    // ================================================================================
    private class MyH3SingerOnItem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){
            Intent mInIntent = new Intent(mContext, H3SingerHomePageActivity.class);
            // Position i indexes mH3SingerList, which must be the list the grid shows. The entity
            // travels under key_Intent_h3_singer, the key H3SingerHomePageActivity reads in
            // onCreate, and the cast throws if SingerEntity is not Serializable.
            mInIntent.putExtra("key_Intent_h3_singer", (Serializable) mH3SingerList.get(i));
            startActivity(mInIntent);
        }
    }

    // ================================================================================
    // 歌手列表事件
    // ================================================================================
    private class MyH3SingerClassOnItem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent mInIntent = new Intent(mContext, H3SingerListActivity.class);
            // Passes the chosen category entity, both label and action code, to
            // H3SingerListActivity.
            mInIntent.putExtra("key_Intent_h3_class_singer", (Serializable) mH3SingerClassList.get(i));
            startActivity(mInIntent);
        }
    }

    // ================================================================================
    // 请求处理
    // ================================================================================
    private class GetSingerHandler extends JsonHttpResponseHandler {

        // 当请求成功时回调
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // If "data" is missing, a JSONException is thrown and caught below, and the list
                // and grid stay as they were.
                JSONArray jsonArray = response.getJSONArray("data");
                // json解析
                Gson gson = new Gson();
                // Replaces the field with a new list instead of appending to it; the adapter is
                // then pointed at this list, so grid clicks still index what is shown.
                mH3SingerList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SingerEntity>>() {
                }.getType());
                if (mH3HotSingerAdapter != null) {
                    mH3HotSingerAdapter.updateListView(mH3SingerList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 当请求失败时回调
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both failure overloads only show the network error toast; the list is left
            // unchanged.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        // 当请求失败时回调
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class GetH3HitHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // Each item needs "singerNumber" and "name"; a missing key throws and ends the
                // loop.
                JSONArray jsonArray = response.getJSONArray("data");
                String Singer_id = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SingerEntity mEntity = new SingerEntity();
                    // singerNumber becomes the singer ID, which H3SingerHomePageActivity later
                    // turns into the avatar file name.
                    Singer_id = jsonObject.getString("singerNumber");
                    mEntity.setSinger_id(Singer_id);
                    mEntity.setName(jsonObject.getString("name"));
                    // Appends without clearing first, so a second successful reply adds to the
                    // singers already shown. If a later item throws, the earlier ones stay in the
                    // list, but the adapter is not refreshed in this call.
                    mH3SingerList.add(mEntity);
                }
                if (mH3HotSingerAdapter != null) {
                    mH3HotSingerAdapter.updateListView(mH3SingerList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        // 当请求失败时回调
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    // ================================================================================
    // 广播接收热歌手ID
    // ================================================================================
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is expected to hold a JSON object whose "info" field carries
            // comma-separated singer IDs.
            if(intent.getAction().equals("broadcast.getui_h3_hot_singer")){
                String info = intent.getStringExtra( "broadcast_h3_hot_singer_value" );
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String mIds = jsonObject.getString("info");
                    // For example, info 12,34 becomes '12','34' before it is sent.
                    String ids = quoteIds(mIds);
                    // 数据处理
                    GetSingerData(ids);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
