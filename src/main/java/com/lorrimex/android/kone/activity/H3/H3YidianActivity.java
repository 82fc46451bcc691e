/*
 * Shows the songs already ordered and lets the user delete one or move it up, by one of two routes
 * chosen by AppConfig.IS_GETUI_4G_MODE. In socket mode each command starts a new H3SocketThread
 * that reports back to mH3Handler. The list reply is parsed by showOrderList, and delete or
 * priority replies trigger a fresh list request. In 4G mode commands go through
 * GetuiHolder.showTransmission, and the list arrives as the "broadcast.getui_yd_song_list"
 * broadcast, whose ids are fetched over HTTP by GetSongHandler. After a 4G delete or priority send
 * succeeds, mGeituiHandler edits the local list in place instead of reloading it.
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
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.H3.H3YidianAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.holder.H3.H3OperateHolder;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.socket.H3.H3SocketThread;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已点歌曲
 */
public class H3YidianActivity extends Activity {
    private Context mContext;
    private LinearLayout layout_H3_title_back_ll;
    private ListView lst_h3_yidian_list;

    /**
     * Replaced by a new list on every full load in showOrderList and GetSongHandler, and passed to
     * the adapter with updateListView. mGeituiHandler edits whichever list this field holds at
     * that moment.
     */
    private List<SongEntity> mH3MusicList = new ArrayList<SongEntity>();
    private H3YidianAdapter mH3YidianAdapter;

    private String[] ids = null;
    /**
     * Holds only the most recent command thread, since sendH3Messages creates a new one per call.
     */
    private H3SocketThread mH3SocketThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_yidian);
        mContext = this;
        InitView();
        getOrderList();
        initBroadcastReceiver();
    }

    private void InitView() {
        layout_H3_title_back_ll = (LinearLayout) findViewById(R.id.layout_H3_title_back_ll);
        layout_H3_title_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H3YidianActivity.this.finish();
            }
        });
        lst_h3_yidian_list = (ListView) findViewById(R.id.lst_h3_yidian_list);

        // The adapter is given mH3Handler. That handler is created on the main thread, so messages
        // posted to it are handled there by the switch below.
        mH3YidianAdapter = new H3YidianAdapter(mContext, mH3Handler, mH3MusicList);
        lst_h3_yidian_list.setAdapter(mH3YidianAdapter);

    }

    private void getOrderList() {
        if (AppConfig.IS_GETUI_4G_MODE) {
            // The 4G list request has an empty payload, and its answer comes back through
            // MyBroadcastReciver rather than a callback.
            GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "YD_SONG_LIST", ""), null);
        } else {
            // In socket mode the reply comes back to mH3Handler under HANDLE_WHAT_H3_YIDIAN.
            sendH3Messages(H3Config.HANDLE_WHAT_H3_YIDIAN, "H3_GET_ORDER_LIST");
        }
    }

    /**
     * Dispatches by what code. 20001, 21002 and 21003 are the socket replies to the list, delete
     * and priority commands. 20002 and 20003 expect a SongEntity in obj and start a delete or a
     * priority change. 30002 tells that the cut of the playing song was sent.
     */
    private Handler mH3Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case H3Config.HANDLE_WHAT_H3_YIDIAN:
                    String mResultsOrderList = (String) msg.obj;
                    showOrderList(mResultsOrderList);
                    break;
                case H3Config.HANDLE_H3_SOCKET_DELETE_YIDIAN:
                    // String.valueOf turns a null reply into "null", which has no "OK" and so
                    // shows the failure toast.
                    if (String.valueOf(msg.obj).contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_delete_order_song_success));
                        //重新获取已点列表
                        sendH3Messages(H3Config.HANDLE_WHAT_H3_YIDIAN, "H3_GET_ORDER_LIST");
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_delete_order_song_failed));
                    }
                    break;
                case H3Config.HANDLE_H3_SOCKET_FIRST_YIDIAN:
                    //获取已点列表
                    sendH3Messages(H3Config.HANDLE_WHAT_H3_YIDIAN, "H3_GET_ORDER_LIST");
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG://切歌成功
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));
                    // Goes through getOrderList so the reload uses whichever mode is active.
                    getOrderList();
                    break;
                case H3Config.HANDLE_WHAT_H3_DELETE:
                    // Declared final so the SendOk listener can capture it. The cast requires the
                    // sender to put a SongEntity in obj.
                    final SongEntity deteleEntity = (SongEntity) msg.obj;
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // SendOk only posts to mGeituiHandler, so the list edit runs on that
                        // handler's thread, not inside the listener.
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "DELETE", deteleEntity.getSong_id()), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message mMessage = new Message();
                                mMessage.what = GetuiHandleWhatConfig.GETUI_HANDLE_DELETE;
                                mMessage.obj = deteleEntity;
                                mGeituiHandler.sendMessage(mMessage);
                            }
                        });
                    } else {
                        setHDelete(deteleEntity);
                    }
                    break;
                case H3Config.HANDLE_WHAT_H3_FIRST:
                    final SongEntity proEntity = (SongEntity) msg.obj;
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "PRIORTY", proEntity.getSong_id()), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message mMessage = new Message();
                                mMessage.what = GetuiHandleWhatConfig.GETUI_HANDLE_PRIORTY;
                                mMessage.obj = proEntity;
                                mGeituiHandler.sendMessage(mMessage);
                            }
                        });
                    } else {
                        setH3Priority(proEntity);
                    }
                    break;
            }
        }
    };

    Handler mGeituiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetuiHandleWhatConfig.GETUI_HANDLE_DELETE:
                    SongEntity deleteSong = (SongEntity) msg.obj;
                    // Removes the first element equal to deleteSong by SongEntity.equals. If none
                    // matches, the list is unchanged but still redrawn.
                    mH3MusicList.remove(deleteSong);
                    mH3YidianAdapter.notifyDataSetChanged();
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_PRIORTY:
                    SongEntity mPriorty_song = (SongEntity) msg.obj;
                    // The copy carries only title, singer, song_id and cloud; fields such as spell
                    // or hd are not kept.
                    SongEntity mSong = new SongEntity();
                    mSong.setTitle(mPriorty_song.getTitle());
                    mSong.setSinger(mPriorty_song.getSinger());
                    mSong.setSong_id(mPriorty_song.getSong_id());
                    mSong.setCloud(mPriorty_song.isCloud());
                    // Lists of one or zero songs are left as they are. Example with identity
                    // equality: [A,B,C] with C moved up gives [A,C',B,C] after the add, then
                    // [A,C',B] after remove. Index 0 never moves.
                    if (mH3MusicList.size() > 1) {
                        mH3MusicList.add(1, mSong);
                        mH3MusicList.remove(mPriorty_song);
                        mH3YidianAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public String setHDelete(SongEntity songEntity) {
        // Builds "H3_DEL#" followed by the song's JSON. The reply lands in the
        // HANDLE_H3_SOCKET_DELETE_YIDIAN case, which checks it for "OK".
        final String mDeleteIndex = "H3_DEL#" + H3OperateHolder.EntityToJsonString(songEntity);
        sendH3Messages(H3Config.HANDLE_H3_SOCKET_DELETE_YIDIAN, mDeleteIndex);
        return mDeleteIndex;
    }

    public String setH3Priority(SongEntity mSongEntity) {
        // Builds "H3_PRIORITY#" followed by the song's JSON. The HANDLE_H3_SOCKET_FIRST_YIDIAN
        // case then reloads the list.
        final String mH3Priority = "H3_PRIORITY#" + H3OperateHolder.EntityToJsonString(mSongEntity);
        sendH3Messages(H3Config.HANDLE_H3_SOCKET_FIRST_YIDIAN, mH3Priority);
        return mH3Priority;
    }

    public void sendH3Messages(int H3CommandWhat, String H3Commands) {
        // A fresh thread per command. The what code given here selects the mH3Handler case that
        // reads the reply from msg.obj.
        mH3SocketThread = new H3SocketThread(mH3Handler, H3CommandWhat, H3Commands);
        mH3SocketThread.start();
    }

    //初始化广播
    private void initBroadcastReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("broadcast.getui_yd_song_list");
        // Registered on this activity and unregistered in onDestroy.
        mContext.registerReceiver(MyBroadcastReciver, mIntentFilter);
    }

    private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.getui_yd_song_list")) {
                String H3PointResult = intent.getStringExtra("broadcast_yd_song_list_value");
                try {
                    JSONObject pointObject = new JSONObject(H3PointResult);
                    String pointIds = pointObject.getString("info");

                    //将逗号分隔的ID逐个加上单引号
                    pointIds = "'" + pointIds.replaceAll(",", "','") + "'";
                    GetSongDate(pointIds);
                } catch (JSONException e) {
                    // A reply that is not JSON or has no "info" key is only logged, and the shown
                    // list is kept.
                    e.printStackTrace();
                }
            }
        }
    };

    private void showOrderList(String response) {
        // Null, empty and the "KONE_UDP_OBTAIN_DATA_OP_NO_" marker are ignored, leaving the
        // current list on screen.
        if (response != null && !"".equals(response) && !"KONE_UDP_OBTAIN_DATA_OP_NO_".equals(response)) {
            if (response.indexOf("H3_GET_ORDER_LIST#") > -1) {
                // Keeps the text between the first "#" and any next "#". For example
                // "H3_GET_ORDER_LIST#[...]" gives "[...]".
                response = response.split("#")[1];
                Gson gson = new Gson();
                try {
                    JSONArray arr = new JSONArray(response);
                    // The field is swapped for a new list before parsing. If any element lacks one
                    // of the keys read below, the catch skips updateListView and the adapter keeps
                    // its old list.
                    mH3MusicList = new ArrayList<SongEntity>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        SongEntity data_one = new SongEntity();
                        // Maps id to song_id, name to title, shortName to spell, wordCount to
                        // number, style to type, hit to click and url to hd.
                        data_one.setSong_id(obj.getString("id"));
                        data_one.setSinger(obj.getString("singer"));
                        data_one.setTitle(obj.getString("name"));
                        data_one.setSpell(obj.getString("shortName"));
                        data_one.setNumber(obj.getString("wordCount"));
                        data_one.setType(obj.getString("style"));
                        data_one.setClick(obj.getString("hit"));
                        data_one.setVolume(obj.getString("volume"));
                        data_one.setTrack(obj.getString("track"));
                        data_one.setHd(obj.getString("url"));
                        data_one.setLanguage(obj.getString("language"));
                        mH3MusicList.add(data_one);
                    }
                    mH3YidianAdapter.updateListView(mH3MusicList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void GetSongDate(String song_id) {
        RequestParams params = new RequestParams();
        params.put("song_id", song_id);

        HttpGetPostUtil.get("http://app.karaoke.example/TP/Frontend/Kone/Point", params, new GetSongHandler());

    }

    private class GetSongHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray jsonArr = response.getJSONArray("data");
                Gson gson = new Gson();
                // Gson fills SongEntity by matching JSON keys to field names, and the result
                // replaces the whole list rather than appending to it.
                mH3MusicList = gson.fromJson(jsonArr.toString(), new TypeToken<ArrayList<SongEntity>>() {
                }.getType());
                mH3YidianAdapter.updateListView(mH3MusicList);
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
        // Pairs with initBroadcastReceiver so the receiver does not outlive the activity.
        unregisterReceiver(MyBroadcastReciver);
    }
}
