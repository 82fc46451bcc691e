/*
 * Shows the H3 song-ordering screen: buttons that open the H3 search, singer, category, language,
 * ordered-songs and control activities, plus a non-scrolling list of hot songs. The hot list loads
 * in two steps. First, onCreate sends a push transmission carrying a request for the first 15
 * entries. The reply arrives on a broadcast receiver as JSON whose "info" field holds
 * comma-separated song IDs. Those IDs, quoted, are then sent in an HTTP GET whose "data" array
 * fills the adapter. Leaving the page, directly or after unbinding the room, goes through the
 * ClosePageListener the host supplies via setClosePage.
 */
package com.lorrimex.android.kone.fragment.H3;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.H3.H3ControlActivity;
import com.lorrimex.android.kone.activity.H3.H3MusicAndSingerSearchActivity;
import com.lorrimex.android.kone.activity.H3.H3MusicClassActivity;
import com.lorrimex.android.kone.activity.H3.H3MusicLanguageActivity;
import com.lorrimex.android.kone.activity.H3.H3SingerActivity;
import com.lorrimex.android.kone.activity.H3.H3YidianActivity;
import com.lorrimex.android.kone.adapter.H3.H3MusicAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H3点唱页面
 */
public class OrderMusicFragment extends Fragment {
    private View mView;
    private Context mContext;
    private TextView tv_h3_music_title;
    private TextView imgbtn_break_main_page;
    private RelativeLayout layout_h3_cancel_bind_room;
    private RelativeLayout layout_h3_music_yidian;
    private RelativeLayout layout_h3_music_search;
    private RelativeLayout layout_into_h3_singer;
    private RelativeLayout layout_into_h3_class;
    private RelativeLayout layout_into_h3_language;
    private ImageView imgbtn_into_h3_control;
    private NoScrollableListView noSlist_h3_hitlist;
    private H3MusicAdapter mH3MusicAdapter;
    /**
     * Set only through setClosePage; both the exit button and the unbind confirmation call it, so
     * the host must set it before either can be clicked.
     */
    private ClosePageListener mClosePageListener;
    /**
     * Starts empty so the adapter can be built before any data arrives. GetSongHandler replaces
     * the whole reference on success, and InitView hands the adapter whatever list is held at that
     * moment, so a response that lands before onCreateView still shows up.
     */
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is used for receiver registration, dialogs and starting activities;
        // onDestroy unregisters through this same context.
        mContext = getActivity();
        // The request goes out before the receiver is registered; the reply is handled only by
        // mLoadReceiver, never returned here.
        GetSongID();
        initRegisterBroadCast();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initRegisterBroadCast, done once per onCreate.
        mContext.unregisterReceiver(mLoadReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; InitView reads mView, so it must run after
        // this assignment.
        mView = inflater.inflate(R.layout.fragment_order_music, container, false);
        InitView();
        return mView;
    }

    private void InitView(){
        imgbtn_break_main_page = (TextView) mView.findViewById(R.id.imgbtn_break_main_page);
        layout_h3_cancel_bind_room = (RelativeLayout) mView.findViewById(R.id.layout_h3_cancel_bind_room);
        layout_h3_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_h3_music_yidian);
        layout_h3_music_search = (RelativeLayout) mView.findViewById(R.id.layout_h3_music_search);
        layout_into_h3_singer = (RelativeLayout) mView.findViewById(R.id.layout_into_h3_singer);
        layout_into_h3_class = (RelativeLayout) mView.findViewById(R.id.layout_into_h3_class);
        layout_into_h3_language = (RelativeLayout) mView.findViewById(R.id.layout_into_h3_language);
        imgbtn_into_h3_control = (ImageView) mView.findViewById(R.id.imgbtn_into_h3_control);
        tv_h3_music_title = (TextView) mView.findViewById(R.id.tv_h3_music_title);

        // The title is the app name resource followed directly by the singing-text resource, with
        // no separator.
        tv_h3_music_title.setText(mContext.getString(R.string.app_name)+mContext.getString(R.string.text_minik_singing));
        // Every view gets its own MyOnClick instance; dispatch is by view id, so one class serves
        // all eight views.
        imgbtn_break_main_page.setOnClickListener(new MyOnClick());
        layout_h3_cancel_bind_room.setOnClickListener(new MyOnClick());
        layout_h3_music_yidian.setOnClickListener(new MyOnClick());
        layout_h3_music_search.setOnClickListener(new MyOnClick());
        layout_into_h3_singer.setOnClickListener(new MyOnClick());
        layout_into_h3_class.setOnClickListener(new MyOnClick());
        layout_into_h3_language.setOnClickListener(new MyOnClick());
        imgbtn_into_h3_control.setOnClickListener(new MyOnClick());

        noSlist_h3_hitlist = (NoScrollableListView) mView.findViewById(R.id.noSlist_h3_hitlist);
        noSlist_h3_hitlist.setFocusable(false);
        // The adapter receives the list reference held at this moment; later data reaches it only
        // through updateListView.
        mH3MusicAdapter = new H3MusicAdapter(mContext,mH3MusicEntityList);
        noSlist_h3_hitlist.setAdapter(mH3MusicAdapter);
    }

    /**
     * 自定义点击事件
     */
    private class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Any id not listed below falls through with no action.
            switch (v.getId()) {
                case R.id.imgbtn_break_main_page://点击了退出
                    mClosePageListener.ClosePage();
                    break;
                case R.id.layout_h3_cancel_bind_room://点击了解绑房间
                    CloseBindDialog();
                    break;
                case R.id.layout_h3_music_yidian://点击了已点
                    mContext.startActivity(new Intent(mContext,H3YidianActivity.class));
                    break;
                case R.id.layout_h3_music_search://点击了歌曲搜索
                    mContext.startActivity(new Intent(mContext,H3MusicAndSingerSearchActivity.class));
                    break;
                case R.id.layout_into_h3_singer://点击了歌星分类
                    mContext.startActivity(new Intent(mContext,H3SingerActivity.class));
                    break;
                case R.id.layout_into_h3_class://点击了歌曲类型
                    mContext.startActivity(new Intent(mContext,H3MusicClassActivity.class));
                    break;
                case R.id.layout_into_h3_language://点击了各国语言
                    mContext.startActivity(new Intent(mContext,H3MusicLanguageActivity.class));
                    break;
                case R.id.imgbtn_into_h3_control://点击了控制页面
                    mContext.startActivity(new Intent(mContext,H3ControlActivity.class));
                    break;
            }
        }
    }

    /**
     * 解除绑定房间的确认窗口
     */
    private void CloseBindDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.text_un_bind_title);
        builder.setMessage(R.string.text_un_bind_message);
        builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared before the broadcast, so it already reads false when
                // receivers get the action.
                AppConfig.IS_BIND = false;
                // The broadcast carries no extras; receivers get only the action string.
                Intent mMainIntent = new Intent("com.broadcast.about_bind_status");
                mContext.sendBroadcast(mMainIntent);
                mClosePageListener.ClosePage();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.delete_work_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    //Data
    /**
     * 发送个推获取热歌ID
     */
    private void GetSongID(){
        // Asks for the first page of entries: offset 0, at most 15.
        String url = H3Config.H3_BASE_URL + "api/mv?action=AllMvs&offset=0&limit=15";
        // The URL travels inside the push payload together with the "H3_SONG_DATA" and "HOT_SONG"
        // tags; the result comes back later as the "broadcast.getui_h3_hot_song" broadcast.
        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.H3GeTuiJsonString(mContext,"H3_SONG_DATA", url,"HOT_SONG"),null);
    }

    /**
     * 热歌广播接收器
     */
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.getui_h3_hot_song")){
                String hot_song_id = intent.getStringExtra("broadcast_h3_hot_song_value");
                try {
                    // The extra must be a JSON object with a string "info" field; if it is
                    // malformed or the field is missing, the JSONException is only printed and the
                    // list keeps its current contents.
                    JSONObject jsonObject = new JSONObject(hot_song_id);
                    String ID = quoteSongIds(jsonObject.getString("info"));
                    GetSongDate(ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 将逗号分隔的歌曲ID转为带引号的列表，ID内的引号和反斜杠会被转义
     */
    private static String quoteSongIds(String info) {
        // A limit of -1 keeps trailing empty pieces, so "1,2," becomes "'1','2',''" and an empty
        // info yields "''".
        String[] ids = info.split(",", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Each piece has its backslashes doubled and single quotes doubled, then is wrapped in
            // quotes, e.g. a'b\c becomes 'a''b\\c'; pieces are joined by commas with no spaces.
            sb.append("'").append(ids[i].replace("\\", "\\\\").replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    /**
     * 注册广播（获取热歌）
     */
    private void initRegisterBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast.getui_h3_hot_song");
        mContext.registerReceiver(mLoadReceiver, intentFilter);
    }
    /**
     * 根据歌曲ID获取歌曲
     * @param ID 歌曲ID
     */
    private void GetSongDate(String ID){
        RequestParams params = new RequestParams();
        // The whole quoted list goes out as a single song_id parameter, e.g. '12','34'.
        params.put("song_id",ID);
        HttpGetPostUtil.get("http://app.songs.example/TP/Frontend/Kone/Point",params,new GetSongHandler());
    }
    /**
     * 根据歌曲ID获取数据的接受器
     */
    private class GetSongHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray jsonArray = response.getJSONArray("data");
                Gson gson = new Gson();
                // Gson maps each element of "data" onto a SongEntity, and the new list replaces
                // the field's reference rather than filling the old list.
                mH3MusicEntityList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SongEntity>>() {}.getType());
                // The adapter is null until onCreateView has run; in that case the list waits in
                // the field and InitView picks it up.
                if (mH3MusicAdapter != null){
                    mH3MusicAdapter.updateListView(mH3MusicEntityList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Called when the request fails with a JSON error body; it shows the same network-error
         * toast as the string-body overload below.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        /**
         * Called when the failure body is plain text rather than JSON, so every failure reaches
         * the user as the same toast.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    //CallBack

    /**
     * 关闭该Fragment的接口
     */
    public interface ClosePageListener {
        void ClosePage();
    }

    /**
     * The host must call this before the exit or unbind controls are used, since both close the
     * page only through this listener.
     */
    public void setClosePage(ClosePageListener mClosePageListener) {
        this.mClosePageListener = mClosePageListener;
    }
}
