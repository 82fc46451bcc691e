/*
 * Shows the list of songs already ordered and lets the user delete or prioritize entries, over one
 * of two transports chosen by AppConfig.IS_GETUI_4G_MODE. In that mode commands go out through
 * GetuiHolder.showTransmission and the list arrives as a broadcast; otherwise each command runs on
 * a new YidianSocketThread whose reply is handled by mGeituiHandler. A socket list reply is split
 * into ids by showOrderList, the ids are looked up over HTTP, and GetSongHandler matches the
 * results back in ids order. mhandler, handed to the adapter, takes delete and priority requests,
 * and yidianListEntities and ids are the state all these paths share.
 */
package com.lorrimex.android.kone.fragment.musc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.YidianListviewAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.KTVOperateCode;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.SocketOperateHolder;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.socket.YidianSocketThread;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YidianListFragment extends Fragment {
    /**
     * Page name given to MobclickAgent in both onResume and onPause, so the start and end events
     * pair up.
     */
    private final String mPageName = "YidianListFragment";
    private Context mContext;
    private View view;
    /**
     * getOrderList and GetSongHandler replace this list rather than clear it, and each time they
     * pass the new reference to the adapter through updateListView.
     */
    private ArrayList<SongEntity> yidianListEntities = new ArrayList<>();
    private YidianListviewAdapter mYidianListviewAdapter;
    private XListView lv_yidian_yichang_list;
    private GifView gifLoading;
    private TextView tvLoading;
    private ImageView emptyImage;
    private SocketOperateHolder socketOperateHolder;
    private YidianSocketThread mSocketClient;
    /**
     * Fields of the last socket list reply split on '#', including the two leading fields; while
     * still null, GetSongHandler keeps every song the server returns.
     */
    private String[] ids = null;
    private Handler mXLHandler;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Each
     * request carries the affected SongEntity in msg.obj.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandleWhatConfig.HANDLE_WHAT_YIDIAN_DELETE://删除已点歌曲
                    final SongEntity deteleEntity = (SongEntity) msg.obj;
                    // In this mode the row is removed locally only after SendOk fires, by posting
                    // GETUI_HANDLE_DELETE to mGeituiHandler.
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // Cloud entries are sent as DELETE_LOADING_SONG and the rest as DELETE;
                        // both then take the same completion path.
                        if (deteleEntity.isCloud()) {
                            GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "DELETE_LOADING_SONG", deteleEntity.getSong_id()), new OnGeituiListener() {
                                @Override
                                public void SendOk() {
                                    Message message = new Message();
                                    message.what = GetuiHandleWhatConfig.GETUI_HANDLE_DELETE;
                                    message.obj = deteleEntity;
                                    mGeituiHandler.sendMessage(message);
                                }
                            });
                        } else {
                            GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "DELETE", deteleEntity.getSong_id()), new OnGeituiListener() {
                                @Override
                                public void SendOk() {
                                    Message message = new Message();
                                    message.what = GetuiHandleWhatConfig.GETUI_HANDLE_DELETE;
                                    message.obj = deteleEntity;
                                    mGeituiHandler.sendMessage(message);
                                }
                            });
                        }

                    } else {
                        // The socket reply comes back under -KTVOperateCode.ORDER_DELETE and
                        // reloads the whole list on success.
                        deleteOrderSong((SongEntity) msg.obj);
                    }

                    break;
                case HandleWhatConfig.HANDLE_WHAT_YIDIAN_PRIOR://优先已点歌曲
                    final SongEntity obj = (SongEntity) msg.obj;
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // proEntity is the same object as obj; it is final so the anonymous
                        // listener can capture it.
                        final SongEntity proEntity = (SongEntity) msg.obj;
                        GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "PRIORTY", proEntity.getSong_id()), new OnGeituiListener() {
                            @Override
                            public void SendOk() {
                                Message message = new Message();
                                message.what = GetuiHandleWhatConfig.GETUI_HANDLE_PRIORTY;
                                message.obj = proEntity;
                                mGeituiHandler.sendMessage(message);
                            }
                        });
                    } else {
                        // The socket reply for this request is handled under -10303.
                        prioritySongAtOrderList(obj);
                    }
                    break;

                case GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG://发送成功
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));
                    break;

            }

        }
    };
    /**
     * Handles both socket thread replies and Getui completions. Case values pair with the codes
     * given to sendMessages by negation, for example 10303 sent by prioritySongAtOrderList and
     * -10303 handled below.
     */
    Handler mGeituiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -KTVOperateCode.NEW_YIDIAN_ORDER_LIST://已点列表请求结果
                    // The raw reply string is parsed by showOrderList, which may start an HTTP
                    // lookup.
                    showOrderList(msg.obj.toString());
                    break;
                // The socket shuffle reply and the Getui shuffle completion both reload the list
                // instead of reordering it locally.
                case -30012:
                case GetuiHandleWhatConfig.GETUI_HANDLE_YD_LIST_DL://已点列表打乱请求成功
                    getOrderList();
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_DELETE://删除已点歌曲成功
                    final SongEntity deteleEntity = (SongEntity) msg.obj;
                    // remove(Object) matches through equals; if a reload has replaced the list
                    // since the request, no row is removed.
                    yidianListEntities.remove(deteleEntity);
                    mYidianListviewAdapter.notifyDataSetChanged();
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_PRIORTY://优先已点歌曲成功
                    final SongEntity obj = (SongEntity) msg.obj;

                    // Worked case with identity equality: for [A, B, C, D] and obj D, the copy D'
                    // goes to index 1 giving [A, D', B, C, D], then remove(obj) drops the original
                    // D, leaving [A, D', B, C].
                    SongEntity entity = new SongEntity();
                    entity.setTitle(obj.getTitle());
                    entity.setSinger(obj.getSinger());
                    entity.setSong_id(obj.getSong_id());
                    entity.setCloud(obj.isCloud());
                    // With zero or one entry nothing moves, and index 0 always keeps its song.
                    if (yidianListEntities.size() > 1) {
                        yidianListEntities.add(1, entity);
                        yidianListEntities.remove(obj);
                        mYidianListviewAdapter.notifyDataSetChanged();
                    }


                    break;
                case -KTVOperateCode.ORDER_DELETE:
                    // String.valueOf keeps a null reply from throwing; a reply without "OK" shows
                    // the failure toast and the return skips the reload.
                    if (!String.valueOf(msg.obj).contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_delete_order_song_failed));
                        return;
                    }
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_delete_order_song_success));
                    getOrderList();
                    break;
                case -10303:
                    if (!String.valueOf(msg.obj).contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_priority_song_failed));
                        return;
                    }
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_priority_song_success));
                    getOrderList();
                    break;
            }

        }
    };

    private void showOrderList(String result) {
        // Any of these replies counts as a failed fetch; setEmptyText hides the loader either way.
        if (result == null || "".equals(result) || "#VODLIST_".equals(result) || "KONE_UDP_OBTAIN_DATA_OP_NO_".equals(result)) {
            setEmptyText(mContext.getString(R.string.already_music_get_failed));
            return;
        }
        // Drops the final character, so a reply such as "X#Y#101#202#" becomes "X#Y#101#202".
        String songs = result.substring(0, result.length() - 1);
        if (!songs.contains("#")) {
            setEmptyText(mContext.getString(R.string.already_music_get_failed));
            return;
        }
        ids = songs.split("#");
        // With exactly two fields the loop below does not run and GetSongDate receives an empty
        // string.
        if (ids.length < 2) {
            setEmptyText(mContext.getString(R.string.already_music_get_failed));
            return;
        }
        String str = "";
        // Only fields from index 2 on are quoted: ["X", "Y", "101", "202"] yields "'101','202'".
        for (int i = 2; i < ids.length; i++) {
            if (i == 2) {
                str = "'" + ids[2] + "'";
            } else {
                str += ",'" + ids[i] + "'";
            }
        }
        GetSongDate(str);
    }

    /**
     * Sends the quoted, comma-separated id list as the song_id parameter and lets GetSongHandler
     * handle the response.
     */
    private void GetSongDate(String ids) {
        RequestParams params = new RequestParams();
        params.put("song_id", ids);
        HttpGetPostUtil.get("http://app.karaoke-service.example/TP/Frontend/Kone/Point", params, new GetSongHandler());

    }

    private class GetSongHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {

                JSONArray dataRawArray = response.getJSONArray("data");

                Gson gson = new Gson();
                List<SongEntity> temSongEntities = new ArrayList<>();
                // The TypeToken keeps the generic element type so Gson builds SongEntity objects
                // rather than maps.
                Type listSongEntityType = new TypeToken<ArrayList<SongEntity>>() {
                }.getType();
                temSongEntities = gson.fromJson(dataRawArray.toString(), listSongEntityType);
                yidianListEntities = new ArrayList<>();
                // Rows follow the order of ids, not the server order; each id takes the first
                // matching song, so a repeated id gives a repeated row and ids with no match are
                // left out.
                if (ids != null) {
                    for (String id : ids) {
                        for (SongEntity entity : temSongEntities) {
                            if (id.equals(entity.getSong_id())) {
                                SongEntity songEntity = new SongEntity();
                                songEntity.setId(entity.getId());
                                songEntity.setSong_id(entity.getSong_id());
                                songEntity.setTitle(entity.getTitle());
                                songEntity.setHd(entity.getHd());
                                songEntity.setVolume(entity.getVolume());
                                songEntity.setLanguage(entity.getLanguage());
                                songEntity.setCategory(entity.getCategory());
                                songEntity.setNumber(entity.getNumber());
                                songEntity.setSinger(entity.getSinger());
                                songEntity.setSpell(entity.getSpell());
                                songEntity.setClick(entity.getClick());
                                songEntity.setType(entity.getType());
                                yidianListEntities.add(songEntity);
                                break;
                            }
                        }
                    }
                } else {
                    // ids stays null until showOrderList has split a reply; in that case the
                    // server's order is kept.
                    yidianListEntities.addAll(temSongEntities);
                }
                if (mYidianListviewAdapter != null) {
                    mYidianListviewAdapter.updateListView(yidianListEntities);
                }
                // Hides the loader; the empty image appears only if no song matched.
                setEmptyText(mContext.getString(R.string.already_music_is_no_one));
            } catch (JSONException e) {
                e.printStackTrace();
                // A response without a "data" array lands here and ends loading like an empty
                // result.
                setEmptyText(mContext.getString(R.string.already_music_get_failed));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Network failures only show a toast; the loader stays as ShowLoader left it.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    /**
     * Takes no arguments, so no Bundle is attached.
     */
    public static YidianListFragment newInstance() {
        YidianListFragment fragment = new YidianListFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity serves as context for strings, toasts and the receiver, which onDestroy
        // must unregister from the same context.
        mContext = getActivity();
        mXLHandler = new Handler();
        socketOperateHolder = new SocketOperateHolder();
        initBroadcastReceiver();
        // Restores what onSaveInstanceState stored through SaveInfoHolder.putSaveInfo.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_play_list, container, false);
        // initview must run first, because getOrderList uses the adapter and the loader views it
        // creates.
        initview();
        getOrderList();
        return view;
    }

    /**
     * Appends five fixed songs with ids 1111 to 5555, none cloud, and needs the adapter from
     * initview.
     */
    private void InitData() {
        SongEntity entity1 = new SongEntity();
        entity1.setTitle("第一个");
        entity1.setSinger("第一个歌星");
        entity1.setSong_id("1111");
        entity1.setCloud(false);
        yidianListEntities.add(entity1);
        SongEntity entity2 = new SongEntity();
        entity2.setTitle("第二个");
        entity2.setSinger("第二个歌星");
        entity2.setSong_id("2222");
        entity2.setCloud(false);
        yidianListEntities.add(entity2);
        SongEntity entity3 = new SongEntity();
        entity3.setTitle("第三个");
        entity3.setSinger("第三个歌星");
        entity3.setSong_id("3333");
        entity3.setCloud(false);
        yidianListEntities.add(entity3);
        SongEntity entity4 = new SongEntity();
        entity4.setTitle("第四个");
        entity4.setSinger("第四个歌星");
        entity4.setSong_id("4444");
        entity4.setCloud(false);
        yidianListEntities.add(entity4);
        SongEntity entity5 = new SongEntity();
        entity5.setTitle("第五个");
        entity5.setSinger("第五个歌星");
        entity5.setSong_id("5555");
        entity5.setCloud(false);
        yidianListEntities.add(entity5);
        mYidianListviewAdapter.updateListView(yidianListEntities);
    }

    /**
     * 初始化广播
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.broadcast.yidian_daluan");//广播已点列表打乱
        intentFilter.addAction("broadcast.getui_yd_song_list");//广播已点列表请求结果
        // Registration here is paired with unregisterReceiver in onDestroy.
        mContext.registerReceiver(MyBroadcastReciver, intentFilter);
    }

    /**
     * 接收广播
     */
    private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.broadcast.yidian_daluan")) {
                if (AppConfig.IS_GETUI_4G_MODE) {
                    // The shuffle command carries an empty payload; on SendOk the list is reloaded
                    // through GETUI_HANDLE_YD_LIST_DL.
                    GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "YD_LIST_DL", ""), new OnGeituiListener() {
                        @Override
                        public void SendOk() {
                            Message message = new Message();
                            message.what = GetuiHandleWhatConfig.GETUI_HANDLE_YD_LIST_DL;
                            mGeituiHandler.sendMessage(message);
                        }
                    });

                } else {
                    // The socket reply for code 30012 is handled as -30012, which reloads the
                    // list.
                    sendMessages(30012, socketOperateHolder.setSongUpset());
                }
            } else if (intent.getAction().equals("broadcast.getui_yd_song_list")) {
                // The extra is a JSON object with an "info" array; every item needs name, singer,
                // songId and loading keys.
                String songJson = intent.getStringExtra("broadcast_yd_song_list_value");
                try {
                    JSONObject jsonObject = new JSONObject(songJson);
                    JSONArray dataArray = jsonObject.getJSONArray("info");
                    // Items are appended to the current list, which getOrderList has emptied
                    // before requesting; a second broadcast without a reload adds its items again.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object = dataArray.getJSONObject(i);
                        SongEntity entity = new SongEntity();
                        entity.setTitle(object.getString("name"));
                        entity.setSinger(object.getString("singer"));
                        entity.setSong_id(object.getString("songId"));
                        // The loading flag becomes the cloud flag, which later selects
                        // DELETE_LOADING_SONG over DELETE.
                        entity.setCloud(object.getBoolean("loading"));
                        yidianListEntities.add(entity);
                    }
                    mYidianListviewAdapter.updateListView(yidianListEntities);
                    setEmptyText(mContext.getString(R.string.already_music_is_no_one));
                } catch (JSONException e) {
                    e.printStackTrace();
                    setEmptyText(mContext.getString(R.string.already_music_get_failed));
                }
            }
        }
    };

    /**
     * 初始化视图
     */
    private void initview() {
        gifLoading = (GifView) view.findViewById(R.id.container_empty_load_gv);
        gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        gifLoading.setGifImage(R.drawable.list_foot_downloading);
        emptyImage = (ImageView) view.findViewById(R.id.container_empty_iv);
        tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);
        lv_yidian_yichang_list = (XListView) view.findViewById(R.id.lv_yidian_yichang_list);
        // The adapter gets mhandler, through which row delete and priority requests reach this
        // fragment.
        mYidianListviewAdapter = new YidianListviewAdapter(mContext, yidianListEntities, mhandler, false);
        lv_yidian_yichang_list.setAdapter(mYidianListviewAdapter);
        // Both pull gestures are off because the whole list is loaded in one request.
        lv_yidian_yichang_list.setPullLoadEnable(false);
        lv_yidian_yichang_list.setPullRefreshEnable(false);
    }

    /**
     * Public entry point for reloading the list from outside the fragment.
     */
    public void RefreshData() {
        getOrderList();
    }

    /**
     * Ends the loading state; the empty image's visibility depends only on whether the list has
     * entries.
     */
    public void setEmptyText(CharSequence str) {
        tvLoading.setVisibility(View.GONE);
        gifLoading.setVisibility(View.GONE);
        if (yidianListEntities.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Counterpart of setEmptyText, called at the start of each list request.
     */
    private void ShowLoader() {
        tvLoading.setVisibility(View.VISIBLE);
        gifLoading.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
    }

    /**
     * 获取已点列表
     */
    public void getOrderList() {
        // The list is emptied and the adapter updated before the request, so old rows disappear
        // while loading.
        yidianListEntities = new ArrayList<>();
        mYidianListviewAdapter.updateListView(yidianListEntities);
        mYidianListviewAdapter.notifyDataSetChanged();
        ShowLoader();
        if (AppConfig.IS_GETUI_4G_MODE) {
            // No listener is given; the list arrives through the broadcast.getui_yd_song_list
            // broadcast.
            GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "YD_SONG_LIST", ""), null);
        } else {
            String order = socketOperateHolder.getOrderedSongs();
            // The reply comes back under -KTVOperateCode.NEW_YIDIAN_ORDER_LIST and goes to
            // showOrderList.
            sendMessages(KTVOperateCode.NEW_YIDIAN_ORDER_LIST, order);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and session resume are paired with the end and pause calls in onPause.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(mContext);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcastReceiver.
        mContext.unregisterReceiver(MyBroadcastReciver);
    }


    private void AddSongToOrderList(SongEntity songEntity) {
        String Msg = socketOperateHolder.AddSongToOrderList(songEntity);
        // Sent under code 200003 through the same socket path as the other commands.
        sendMessages(200003, Msg);
    }

    private void deleteOrderSong(SongEntity songEntity) {
        String Msg = socketOperateHolder.deleteSongFromDemandsList(songEntity.getSong_id());
        sendMessages(KTVOperateCode.ORDER_DELETE, Msg);
    }

    private void prioritySongAtOrderList(SongEntity songEntity) {
        String Msg = socketOperateHolder.PriortySongToOrderList(songEntity);
        sendMessages(10303, Msg);
    }


    public void sendMessages(int sendMsgCode, String Message) {
        // Each call starts a new thread that reports to mGeituiHandler; mSocketClient keeps only
        // the latest one.
        mSocketClient = new YidianSocketThread(mGeituiHandler, sendMsgCode, Message, true, false);
        mSocketClient.start();
    }

}
