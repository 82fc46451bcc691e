/*
 * Prepares the app at startup and then chooses the next screen. onCreate records screen size into
 * static config and preferences and starts push setup. launchJudage reads saved state and starts
 * PrepareData on a background thread, which copies any bundled databases whose success flag is not
 * yet set. Results come back to the UI thread as mHandler messages. On a first launch the guide
 * screen opens at once. Otherwise navigation waits for two flags: the 2000 ms timer (message 1)
 * sets isTimeOut, and the end of PrepareData (message 2) sets isPrepareFinish.
 * whetherJumpToMainActivity moves on only when both are true.
 */
package com.lorrimex.android.kone.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorrimex.android.kone.Getui.InitGeTuiHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.dao.DBCopy;
import com.lorrimex.android.kone.dao.kfriend.BaseCloudDao;
import com.lorrimex.android.kone.dao.music.BaseMusicDao;
import com.lorrimex.android.kone.dao.music.SingerMusicDao;
import com.lorrimex.android.kone.fragment.MainFragmentActivity;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.music.SingerEntity;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.litesuits.orm.log.OrmLog;
import com.stripe.android.PaymentConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 闪屏页，作为程序启动时加载的界面。启动时做程序所要作的初始准备工作（导入默认数据库等）
 * 以及设置一系列参数等；若是第一次运行则跳转到引导页，否则准备完毕后跳转到主页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Preferences file "kone_config" holds the first-run flag, the import success flags, the
     * chosen location and the offline-mode settings.
     */
    private SharedPreferences mPrefs;
    private String CITY = "l_city";
    private String PROVINCE = "l_province";
    private Context mContext;
    /**
     * isTimeOut and isPrepareFinish are set only on the UI thread by mHandler, and navigation
     * needs both, so neither the timer nor the data work alone can leave this screen.
     */
    private boolean isTimeOut = false;
    private boolean isPrepareFinish = false;
    private boolean isFirstLaunch = true;
    /**
     * True once a default-data import has failed or the activity is destroyed; it makes mHandler
     * ignore message 2, so no navigation happens afterwards.
     */
    private boolean isExitApp = false;
    /**
     * Stays -1 unless a view link supplies a recordId; only values above 0 send the user to
     * WorkSActivity instead of the main screen.
     */
    private int recordId = -1;

    private static final String PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_layout);
        // Mode 0 is Context.MODE_PRIVATE.
        mPrefs = getSharedPreferences("kone_config", 0);
        mContext = this;

        //设置关闭友盟的自动页面统计
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);

        PaymentConfiguration.init(PUBLISHABLE_KEY);

        //获取屏幕像素宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Constant.screenWidthInPixels = dm.widthPixels;
        // The width is kept both in the static Constant and in preferences, so code that reads
        // either source gets the same value.
        mPrefs.edit()
                .putInt("kone_screen_width", dm.widthPixels).commit();

        DisplayMetrics dm1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm1);
        AboutPreferences.saveIntPreference("phone_ScreenWidth", dm1.widthPixels);
        AboutPreferences.saveIntPreference("phone_ScreenHeight", dm1.heightPixels);
        // Both scan flags are reset to false on every launch, so audio and video scanning count as
        // not done until something sets them again.
        AboutPreferences.saveBooleanPreference("have_scan_audio", false);
        AboutPreferences.saveBooleanPreference("have_scan_video", false);

        new InitGeTuiHolder(mContext);

        launchJudage();
    }

    /**
     * Runs on the UI thread. Message 1 is the timer, 2 means preparation is done, 3, 4 and 6
     * report import results with a Boolean in obj, and 5 exits the app.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            switch (msg.what) {
            case 1:
                isTimeOut = true;
                whetherJumpToMainActivity();
                break;
            case 2:
                if(!isExitApp){
                    isPrepareFinish = true;
                    whetherJumpToMainActivity();
                }
                break;
            case 3:
                // The background thread always puts a Boolean in obj for this message, so the cast
                // unboxes it without a type check.
                boolean isImportSuccess = (Boolean)msg.obj;
                if(!isImportSuccess){//导入默认数据失败
                    isExitApp = true;
                    ToastUtil.showLongTimeToastAndCancel(SplashActivity.this, getString(R.string.init_default_data_failed_remind));
                    // The exit is delayed 3000 ms so the long toast can be read before the app
                    // closes.
                    mHandler.sendEmptyMessageDelayed(5, 3000);
                }
                break;
            case 4:
                // A failed city import only shows a toast; startup continues.
                boolean isokImportSuccess = (Boolean)msg.obj;
                if(!isokImportSuccess){//导入城市数据失败
                    ToastUtil.showToastAndCancel(SplashActivity.this, getString(R.string.init_city_data_failed_remind));
                }
                break;
            case 5:
                ((KoneApplication)getApplication()).exitAPP();
                break;
            case 6:
                // Both movie imports report failure with message 6, so each shows the same toast.
                boolean isTrue = (Boolean)msg.obj;
                if(!isTrue){//导入原创影视库
                    ToastUtil.showToastAndCancel(SplashActivity.this, getString(R.string.init_ycmovie_data_failed_remind));
                }
                break;
            }
        }
    };

    /**
     * 主页面跳转判断相关方法
     */
    private void launchJudage() {
        // Runs first so recordId is known before any navigation decision.
        processUri();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConfig.widthPixels = dm.widthPixels;
        AppConfig.heightPixels = dm.heightPixels;
        // A missing key counts as a first launch.
        isFirstLaunch = mPrefs.getBoolean("kone_isfirst_running", true);
        if(AboutPreferences.getUser(this) != null){
            AppConfig.IS_LOGIN = true ;
        }
        Constant.USER_WHETHER_SELECTED_LOCATION = mPrefs.getBoolean("kone_whether_selected_location", false);
        AppConfig.LOCATION_CITY = mPrefs.getString(CITY, "");
        AppConfig.LOCATION_PROVINCE = mPrefs.getString(PROVINCE, "");

        //做程序和服务的初始化工作
        new Thread(new PrepareData()).start();

        if(isFirstLaunch){//是否第一次启动程序
            // This finishes the activity, and onDestroy then sets isExitApp. The message 2 that
            // PrepareData sends later is therefore ignored and cannot open the main screen from
            // here.
            redirectGuideActivity();
        }else{
            //发送定时器判断是否超时
            mHandler.sendEmptyMessageDelayed(1, defaultDelayTime);
        }

    }

    /**
     * 第一次启动程序，跳转到引导页
     */
    private void redirectGuideActivity() {
        Intent intent = new Intent();

        intent.setClass(this, GuideActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * Minimum time in milliseconds the splash stays up before message 1 fires.
     */
    private int defaultDelayTime = 2000;// 缺省时间

    /**
     * Parses a view link. For example, "?onlyOpen=0&recordId=42" gives recordId 42. Any other
     * onlyOpen value leaves -1. A missing or non-numeric recordId makes parseInt throw, the catch
     * swallows it, and recordId stays -1.
     */
    private void processUri() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String onlyOpen = uri.getQueryParameter("onlyOpen");
                if (!TextUtils.isEmpty(onlyOpen)) {
                    try {
                        int intOnlyOpen = Integer.parseInt(onlyOpen);
                        if (intOnlyOpen == 0) {
                            recordId = Integer.parseInt(uri
                                    .getQueryParameter("recordId"));
                            Logger.i("processUri recordId=" + recordId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void whetherJumpToMainActivity(){
        if(isTimeOut && isPrepareFinish){
            // The default -1 and 0 both mean no linked record.
            if (recordId <= 0) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainFragmentActivity.class);
                startActivity(intent);                //启动主页界面
                finish();
                // Called after startActivity so the fade applies to this transition.
                overridePendingTransition(R.anim.launch_fade, R.anim.hold);
            } else {
                // The id goes as a String extra, together with type 1.
                startActivity(new Intent(this, WorkSActivity.class).putExtra("audio_id", String.valueOf(recordId)).putExtra("type", 1));
                finish();
            }
        }
    }

    /**
     * 导入默认作品种类数据库；
     * */
    private void importDefaultDB() {
        // Runs on the PrepareData thread. Any exception from the copy counts as failure.
        DBCopy mInstance = new DBCopy(this);
        boolean isCreateSucess = false;
        try {
            mInstance.createDefaultDataBase();
            isCreateSucess = true;
        } catch (Exception e) {
            isCreateSucess = false;
        }

        SharedPreferences.Editor editor = mPrefs.edit();

        if (isCreateSucess) {
            AppConfig.IS_HAS_TYPE = true;
            editor.putBoolean("kone_whether_import_default_data_success", true);
            editor.putLong("pre_db_changed", System.currentTimeMillis());
            // The time of the change goes into pre_db_changed along with the success flag.
            editor.commit();

            // After a fresh import every singer's topid is set to 0 and the list is written back.
            List<SingerEntity> list=new SingerMusicDao(this).GetAllSingerList();
            for(SingerEntity entity : list){
                entity.setTopid(0);
            }
            new SingerMusicDao(this).saveSingerFormList(list);
        } else {
            // Storing false means PrepareData tries this import again on the next launch.
            editor.putBoolean("kone_whether_import_default_data_success", false);
            editor.commit();
            // Message 3 is sent only on failure, and that starts the delayed exit.
            Message msg = mHandler.obtainMessage();
            msg.what = 3;
            msg.obj = isCreateSucess;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 导入默认城市信息数据库
     * */
    private void importCityDB() {
        DBCopy mInstance = new DBCopy(this);
        boolean isCreateSucess = false;
        try {
            mInstance.createCityDataBase();
            isCreateSucess = true;
        } catch (Exception e) {
            isCreateSucess = false;
        }
        // The flag is written only on success. Message 4 is sent either way, but mHandler reacts
        // only to false.
        if (isCreateSucess) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("kone_whether_import_city_data_success", true);
            editor.commit();
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 4;
        msg.obj = isCreateSucess;
        mHandler.sendMessage(msg);

    }

    /**
     * 导入本地影视数据库
     * */
    private void importKoneMovieDB() {
        DBCopy mInstance = new DBCopy(this);
        boolean isCreateSucess = false;
        try {
            mInstance.createKoneMovieDataBase();
            isCreateSucess = true;
        } catch (Exception e) {
            isCreateSucess = false;
        }

        SharedPreferences.Editor editor = mPrefs.edit();

        if (isCreateSucess) {
            editor.putBoolean("import_kone_movie_data_success", true);
            editor.commit();
        } else {
            // A false flag makes the next launch retry this import.
            editor.putBoolean("import_kone_movie_data_success", false);
            editor.commit();
            Message msg = mHandler.obtainMessage();
            msg.what = 6;
            msg.obj = isCreateSucess;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 导入原创类影片数据库；
     * */
    private void importYCMovieDB() {
        DBCopy mInstance = new DBCopy(this);
        boolean isCreateSucess = false;
        try {
            mInstance.createYCMovieDataBase();
            isCreateSucess = true;
        } catch (Exception e) {
            isCreateSucess = false;
        }

        SharedPreferences.Editor editor = mPrefs.edit();

        if (isCreateSucess) {
            editor.putBoolean("import_ycmovie_db_data_success", true);
            editor.commit();
        } else {
            editor.putBoolean("import_ycmovie_db_data_success", false);
            editor.commit();
            Message msg = mHandler.obtainMessage();
            msg.what = 6;
            msg.obj = isCreateSucess;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs in this order: default data (or just opening that database if already imported), the
     * cloud table on first launch only, city, movie, then the original-movie data. It then applies
     * offline-mode settings and finally sends message 2. Each import is skipped once its flag is
     * true, so a successful copy happens only once.
     */
    class PrepareData implements Runnable{

        @Override
        public void run() {
            boolean isDefaultDataSuccess = mPrefs.
                    getBoolean("kone_whether_import_default_data_success", false);
            Logger.d("isDefaultDataSuccess="+isDefaultDataSuccess);
            if(!isDefaultDataSuccess){//导入默认数据到数据库
                importDefaultDB();// 导入默认分类数据库
            }else{
                // Default data already exists, so this only opens the database for reading.
                new BaseMusicDao(SplashActivity.this).dataBase.getReadableDatabase();
            }
            if(isFirstLaunch){//微播动态数据库初始化
                new BaseCloudDao(SplashActivity.this).createTable();
            }
            boolean isCityDataSuccess = mPrefs.
                    getBoolean("kone_whether_import_city_data_success", false);
            Logger.d("isCityDataSuccess="+isCityDataSuccess);
            if(!isCityDataSuccess){
                importCityDB();
            }
            boolean ismovie = mPrefs.getBoolean("import_kone_movie_data_success", false);
            if (!ismovie) {
                importKoneMovieDB();
            }

            boolean isYCMovieSuccess = mPrefs.getBoolean("import_ycmovie_db_data_success", false);
            if (!isYCMovieSuccess) {
                importYCMovieDB();
            }
            AppConfig.IS_SINGLE =mPrefs.getBoolean("kone_model_nowmodel", false);

            if(AppConfig.IS_SINGLE){
                AppConfig.IS_BIND = true ;
                AppConfig.IS_SINGLE = true ;
                // Uses the saved box address; if none is saved, the system property
                // "kone.box.address" is used, and failing that the literal default.
                AppConfig.FTP_URL = mPrefs.getString("kone_offlinemodel_nowip", System.getProperty("kone.box.address", "192.169.0.1"));
                UDPClient.ADDRESS=AppConfig.FTP_URL;
                UDPClient.OTHERADDRESS=AppConfig.FTP_URL;
                // Keeps the first 8 characters of the trimmed hash and appends "#".
                AppConfig.MD5=ToolUtil.MD5("YOUR_FTP_SECRET").trim().
                        substring(0, 8)+"#";
                Intent intent = new Intent(SplashActivity.this,UpdateService.class);
                intent.putExtra("update", 4103);
                startService(intent);
            }

            OrmLog.isPrint = false;//设置LiteOrm的日志是否输出
            Logger.setIsDebug(false);//设置日志记录器是否打印

            // Sent last, so isPrepareFinish becomes true only after every import and the offline
            // setup have run.
            mHandler.sendEmptyMessage(2);// 准备数据完毕

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(mContext);          //统计时长
    }

    @Override
    public void onPause(){
        super.onPause();

        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending timer, exit or import messages. isExitApp also blocks the message 2
        // that PrepareData may still post.
        mHandler.removeCallbacksAndMessages(null);
        isExitApp = true;
        super.onDestroy();
    }

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private final String mPageName = "SplashActivity";

}
