/*
 * Application singleton that initializes the app's third-party libraries at startup, publishes
 * itself and its context through static accessors, and routes incoming push messages. Other code
 * posts a Message through sendMessage to the static DemoHandler. The handler parses the JSON
 * payload and either rebroadcasts it as an Intent or shows a dialog through ApplicationHolder. The
 * class also keeps a list of registered activities so exitAPP can finish them all before killing
 * the process. It holds shared in-memory lists of local audio and video entries, a current-singer
 * flag and an unread-message flag.
 */
package com.lorrimex.android.kone.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;

import com.baidu.mapapi.SDKInitializer;
import com.lorrimex.android.kone.holder.ApplicationHolder;
import com.lorrimex.android.kone.model.chat.ChatInfo;
import com.lorrimex.android.kone.model.chat.Mp3Info;
import com.lorrimex.android.kone.model.chat.VideoInfo;
import com.lorrimex.android.kone.service.LocationHolder;
import com.iflytek.cloud.SpeechUtility;
import com.mob.MobSDK;
import com.mob.tools.proguard.ProtectedMemberKeeper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class KoneApplication extends MultiDexApplication implements ProtectedMemberKeeper {
    private static Context context;
    /**
     * Static so DemoHandler can read it; while true, WRONG_CODE push messages show no error
     * dialog.
     */
    public static boolean isNextShow = false;
    private HashMap<String, Object> cacheMap = new HashMap<String, Object>();
    /**
     * Activities registered through addActivity stay here until removeActivity, and exitAPP
     * finishes every non-null entry; duplicates are allowed and remove drops only the first match.
     */
    private LinkedList<FragmentActivity> activityCache = new LinkedList<FragmentActivity>();
    private LinkedList<ChatInfo> appChatInfos = new LinkedList<ChatInfo>();
    /**
     * Static and created once in onCreate; the no-argument Handler constructor binds it to the
     * looper of the thread running onCreate, so handleMessage runs on that thread.
     */
    private static DemoHandler handler;
    private static KoneApplication instance;
    /**
     * 本地Mp3缓存列表
     */
    private List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
    /**
     * 本地视频缓存列表
     */
    private List<VideoInfo> mVideoInfo = new ArrayList<VideoInfo>();
    /**
     * 当前歌曲的演唱者（flag）
     */
    private String CurrentSinger;
    //添加flag 判断是否存在未查看的消息
    public boolean havenoreadnews = false;

    /**
     * Precondition: the application's onCreate has already run, since handler stays null until
     * then and this call would throw.
     */
    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public LocationHolder mLocationHolder;
    public Vibrator mVibrator;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static references are set before any library init, so code reached during the calls
        // below can already use getContext and instance().
        context = this;
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(true);
        initImageLoader(this);
        initSpeechUtility(this);

        mLocationHolder = new LocationHolder(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        //在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());

        // Seeds the chat list with one welcome entry built by getChatInfoFrom.
        appChatInfos.add(getChatInfoFrom("我们欢迎你的到来，嘻嘻！"));

        // Creates the handler only once per process.
        if (handler == null) {
            handler = new DemoHandler();
        }
        // The key and secret come from the overridable getters below, which return null in this
        // class.
        MobSDK.init(this, getAppkey(), getAppSecret());
        initPhotoError();
    }


    /**
     * 拍照闪退解决方案
     */
    private void initPhotoError() {
        // Installing a policy built from a fresh builder replaces the VM policy with one that has
        // no detections, so handing file URIs to another app, such as a camera, does not trip the
        // exposure check; the detectFileUriExposure call after setVmPolicy changes only the
        // builder, not the installed policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


    /**
     * Returns null here; a subclass can override this and getAppkey to supply the values passed to
     * MobSDK.init.
     */
    protected String getAppSecret() {
        return null;
    }

    protected String getAppkey() {
        return null;
    }

    /**
     * Builds a ChatInfo holding the given text with fromOrTo 0 and type 1; in this class only
     * onCreate uses it.
     */
    private ChatInfo getChatInfoFrom(String content) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.content = content;
        chatInfo.fromOrTo = 0;
        chatInfo.type = 1;
        return chatInfo;
    }

    public static KoneApplication instance() {
        return instance;
    }

    /**
     * 捕捉个推消息
     **/
    public static class DemoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only HANDLE_GETUI_GET_DATA is acted on, with msg.obj expected to be the JSON text,
            // and other what values are ignored. The payload is parsed twice in separate try
            // blocks, first for "type" and then for "action", so a missing key aborts only its own
            // block. For example, {"action":"HOT_SONG"} fails the type lookup, logs the
            // JSONException, and still sends broadcast.getui_h3_hot_song. Each broadcast carries
            // the whole raw JSON string as its extra, so receivers parse it again.
            String data;
            Intent intent;
            switch (msg.what) {
                case HandleWhatConfig.HANDLE_GETUI_GET_DATA:
                    data = (String) msg.obj;

                    try {
                        JSONObject object = new JSONObject(data);
                        String type = object.getString("type").toString().trim();

                        if (type.equals("PLAYING_LENGTH")) {
                            intent = new Intent("broadcast.getui_playing_length");
                            intent.putExtra("broadcast_playing_length_value", data);
                            KoneApplication.instance().sendBroadcast(intent);

                        } else if (type.equals("PLAYING_PROGRESS")) {
                            intent = new Intent("broadcast.getui_playing_progress");
                            intent.putExtra("broadcast_playing_progress_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (type.equals("YD_SONG_LIST")) {
                            intent = new Intent("broadcast.getui_yd_song_list");
                            intent.putExtra("broadcast_yd_song_list_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (type.equals("YC_SONG_LIST")) {
                            intent = new Intent("broadcast.getui_yc_song_list");
                            intent.putExtra("broadcast_yc_song_list_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (type.equals("REC_LIST")) {
                            intent = new Intent("broadcast.getui_rec_list");
                            intent.putExtra("broadcast_rec_list_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (type.equals("ADD") || type.equals("INSERT")) {
                            // ADD and INSERT share this path: the raw JSON and the application
                            // context go to ApplicationHolder.playMusic.
                            ApplicationHolder.playMusic(data, context);
                        } else if (type.equals("WRONG_CODE")) {
                            if (!isNextShow) {
                                ApplicationHolder.ErrorCodeDialog(context);
                            }
                        } else if (type.equals("ADD_FULL")) {
                            ApplicationHolder.AddFullDialog(context);
                        } else if (type.equals("SCORE_ING")) {
                            ApplicationHolder.ScoreIngDialog(context);
                        } else if (type.equals("UPLOAD_REC")) {
                            // Receivers get the end broadcast before the upload dialog is shown.
                            intent = new Intent("broadcast.getui_end_luyin");
                            KoneApplication.instance().sendBroadcast(intent);
                            ApplicationHolder.UpLoadInfoDialog(data, context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        String action = object.getString("action").toString().trim();
                        if (action.equals("SINGER_SEARCH")) {

                            intent = new Intent("broadcast.getui_h3_singer_search");
                            intent.putExtra("broadcast_h3_singer_search_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (action.equals("SONG_SEARCH")) {
                            intent = new Intent("broadcast.getui_h3_song_search");
                            intent.putExtra("broadcast_h3_song_search_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (action.equals("CLASSIFY_SONG")) {
                            intent = new Intent("broadcast.getui_h3_classify_song");
                            intent.putExtra("broadcast_h3_classify_song_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (action.equals("LANGUAGE_SONG")) {
                            intent = new Intent("broadcast.getui_h3_language_song");
                            intent.putExtra("broadcast_h3_language_song_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (action.equals("HOT_SINGER")) {
                            intent = new Intent("broadcast.getui_h3_hot_singer");
                            intent.putExtra("broadcast_h3_hot_singer_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (action.equals("SIGER_SONG")) {
                            intent = new Intent("broadcast.getui_h3_singer_song");
                            intent.putExtra("broadcast_h3_singer_song_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (action.equals("HOT_SONG")) {
                            intent = new Intent("broadcast.getui_h3_hot_song");
                            intent.putExtra("broadcast_h3_hot_song_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        } else if (action.equals("SINGER_CLASSIFY")) {
                            intent = new Intent("broadcast.getui_h3_singer_clasify");
                            intent.putExtra("broadcast_h3_singer_clasify_value", data);
                            KoneApplication.instance().sendBroadcast(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, AppConfig.LAST_CACHE_PATH);
        // UnlimitedDiskCache never evicts by size, so images build up in the app's own cache
        // directory under AppConfig.LAST_CACHE_PATH.
        UnlimitedDiskCache discCache = new UnlimitedDiskCache(cacheDir);

        // Thread priority works out to 5 - 2 = 3. Only one decoded size per image is kept in
        // memory, cached files are named by the MD5 of their URI, and LIFO loads the most recently
        // requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(discCache)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // ImageLoader rejects display and load calls until it has been initialized, so this runs
        // in onCreate before any screen uses it.
        ImageLoader.getInstance().init(config);
    }

    private void initSpeechUtility(Context context) {
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
    }

    public void addActivity(FragmentActivity a) {
        activityCache.add(a);
    }

    public void removeActivity(FragmentActivity a) {
        activityCache.remove(a);
    }

    public void exitAPP() {
        // Finishes each registered activity, then kills the process; activities never registered
        // end only through the kill.
        for (FragmentActivity fragmentActivity : activityCache) {
            if (fragmentActivity != null) {
                fragmentActivity.finish();
            }
        }
        //杀掉进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes are seen by every other user of the
     * application instance.
     */
    public List<Mp3Info> getMp3Infos() {
        return mp3Infos;
    }

    /**
     * Replaces the list reference; passing null makes later AddMp3Info calls throw.
     */
    public void setMp3Infos(List<Mp3Info> mp3Infos) {
        this.mp3Infos = mp3Infos;
    }

    public void AddMp3Info(Mp3Info mp3Info) {
        this.mp3Infos.add(mp3Info);
    }

    public List<VideoInfo> getmVideoInfo() {
        return mVideoInfo;
    }

    /**
     * Replaces the list reference, so later AddVideoInfo calls append to the new list.
     */
    public void setmVideoInfo(List<VideoInfo> mVideoInfo) {
        this.mVideoInfo = mVideoInfo;
    }

    public void AddVideoInfo(VideoInfo videoInfo) {
        this.mVideoInfo.add(videoInfo);
    }

    public String getCurrentSinger() {
        return CurrentSinger;
    }

    public void setCurrentSinger(String CurrentSinger) {
        this.CurrentSinger = CurrentSinger;
    }

    public boolean isHavenoreadnews() {
        return havenoreadnews;
    }

    public void setHavenoreadnews(boolean havenoreadnews) {
        this.havenoreadnews = havenoreadnews;
    }
}
