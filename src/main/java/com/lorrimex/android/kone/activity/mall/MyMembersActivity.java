/*
 * Shows a member profile screen built from values saved in the "kone_config" preferences and from
 * the stored user entity, and sends taps on its rows to other screens. onCreate fills the city,
 * nickname, ID and avatar views, builds the score-and-grade line through getUserInfo, and
 * registers a receiver that later rebuilds that line or toggles the unread-news marker. The
 * receiver is registered in onCreate and unregistered in onDestroy, so the two calls must stay
 * paired. Leaving the screen, by the back row or the back key, goes through closepage, whose
 * behaviour depends on the "type" extra the screen was started with.
 */
package com.lorrimex.android.kone.activity.mall;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BindActivity;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.view.CircleImageView;

public class MyMembersActivity extends Activity {

    private LinearLayout layout_my_member_back;

    private CircleImageView cimg_user_avatar;

    private TextView tv_user_city;
    private TextView tv_user_info_id;
    private TextView tv_user_name;
    private TextView tv_user_grade;
    private TextView tv_news_already_read_status;

    private RelativeLayout layout_exchange_integral; // 兑换积分
    private RelativeLayout layout_getui_news; // 新闻推送
    private RelativeLayout layout_integral_mall; // 积分商城
    private RelativeLayout layout_yijian_fankui; // 意见反馈
    private RelativeLayout layout_member_grade; // 会员等级

    private Context mContext;
    private ImageLoaderHolder imageLoaderHolder;

    private SharedPreferences mPrefs;

    /**
     * Read from the "type" intent extra with 0 as default; closepage finishes for 0, opens
     * SplashActivity first for 1, and does nothing for any other value.
     */
    private int mType;

    private KoneApplication _KoneApplication;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_members);

        mContext = this;
        imageLoaderHolder = ImageLoaderHolder.create();

        mPrefs = this.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
        layout_my_member_back = (LinearLayout) findViewById(R.id.layout_my_member_back);
        mType = getIntent().getIntExtra("type", 0);
        _KoneApplication = (KoneApplication) getApplication();

        /**
         *   设置用户基本信息
         */
        tv_user_city = (TextView) findViewById(R.id.tv_user_city);
        tv_user_info_id = (TextView) findViewById(R.id.tv_user_info_id);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_grade = (TextView) findViewById(R.id.tv_user_grade);
        // Missing preference keys fall back to an empty string, so a user with no saved ID is
        // shown as just "ID:".
        tv_user_city.setText(mPrefs.getString("l_city", ""));
        tv_user_name.setText(mPrefs.getString("nickname", ""));
        tv_user_info_id.setText("ID:" + mPrefs.getString("user_id", ""));


        /***
         * 圆形头像
         */
        cimg_user_avatar = (CircleImageView) findViewById(R.id.cimg_user_avatar);
        // The flag picks the avatar source: without it the saved "photo" value is treated as a
        // path and prefixed with the server base URL, and with it the stored third-party image URL
        // is used as it is.
        if (mPrefs.getBoolean("kone_is_thrid_login", false) == false) {
            String avatarImageUrl = mPrefs.getString("photo", "");
            avatarImageUrl = "http://app.music-box.example/" + avatarImageUrl;
            imageLoaderHolder.displayImageForUserAvatar(avatarImageUrl, cimg_user_avatar);
        } else {
            if (mPrefs.getBoolean("kone_is_thrid_login", false) == true) {
                String thrid_login_imgurl = mPrefs.getString("kone_thrid_login_imgurl", "");
                imageLoaderHolder.displayImageForUserAvatar(thrid_login_imgurl, cimg_user_avatar);
            }
        }


        layout_exchange_integral = (RelativeLayout) findViewById(R.id.layout_exchange_integral);
        layout_getui_news = (RelativeLayout) findViewById(R.id.layout_getui_news);
        layout_integral_mall = (RelativeLayout) findViewById(R.id.layout_integral_mall);
        layout_yijian_fankui = (RelativeLayout) findViewById(R.id.layout_yijian_fankui);
        layout_member_grade = (RelativeLayout) findViewById(R.id.layout_member_grade);
        tv_news_already_read_status = (TextView) findViewById(R.id.tv_news_already_read_status);

        // All rows share one listener class; each line creates its own instance, and the handler
        // tells the rows apart by view id.
        layout_my_member_back.setOnClickListener(new Myonclick());
        layout_member_grade.setOnClickListener(new Myonclick());
        layout_getui_news.setOnClickListener(new Myonclick());
        layout_exchange_integral.setOnClickListener(new Myonclick());

        layout_yijian_fankui.setOnClickListener(new Myonclick());
        layout_integral_mall.setOnClickListener(new Myonclick());
        layout_member_grade.setOnClickListener(new Myonclick());

        // Must run after tv_user_grade has been looked up, since getUserInfo writes into it.
        getUserInfo();

        // The receiver is a field set up with the instance, so it already exists here; onDestroy
        // unregisters this same object.
        registerBroadcast();

        // Paired with putSaveInfo in onSaveInstanceState; savedInstanceState is null on a first
        // launch.
        SaveInfoHolder.getSaveInfo(savedInstanceState);

        // Sets the starting state of the unread-news marker; later changes arrive through the
        // update broadcast handled in _receiver.
        if (_KoneApplication.isHavenoreadnews()) {
            tv_news_already_read_status.setVisibility(View.VISIBLE);
        } else {
            tv_news_already_read_status.setVisibility(View.GONE);
        }

        UserEntity userEntity = AboutPreferences.getUser(mContext);

        if (userEntity != null) {
            // A stored user whose type is "0" is sent on to PerfectUserActivity, which is started
            // on top of this screen while this screen stays underneath.
            if ("0".equals(userEntity.getType())) {
                Intent intentU = new Intent(mContext, PerfectUserActivity.class);
                startActivity(intentU);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    protected void onDestroy() {
        mContext.unregisterReceiver(_receiver);
        super.onDestroy();
    }


    /**
     * Builds the "score|grade" text. Both stored values are parsed as floats and truncated to int,
     * so "120.9" becomes 120. The integral picks the grade: up to 999 gives the silver string,
     * 1000 to 2999 gold, and above 2999 diamonds; for example 1500.7 truncates to 1500 and gives
     * gold. Each grade string gets the same huiyuan suffix. Nothing changes when no user is
     * stored.
     */
    private void getUserInfo() {
        UserEntity myuser = AboutPreferences.getUser(mContext);
        if (myuser == null) {
            return;
        }
        String myscore = ((int) Float.parseFloat(myuser.getStore())) + mContext.getString(R.string.text_score);

        String mygrade = "";
        int extint = (int) Float.parseFloat(myuser.getIntegral());
        if (extint <= 999) {
            mygrade = mContext.getString(R.string.text_tv_member_grade_silver) + mContext.getString(R.string.text_tv_member_grade_huiyuan);
        } else if (extint > 999 && extint <= 2999) {
            mygrade = mContext.getString(R.string.text_tv_member_grade_gold) + mContext.getString(R.string.text_tv_member_grade_huiyuan);
        } else if (extint > 2999) {
            mygrade = mContext.getString(R.string.text_tv_member_grade_diamonds) + mContext.getString(R.string.text_tv_member_grade_huiyuan);
        }

        String sbstr = myscore + "|" + mygrade;
        tv_user_grade.setText(sbstr);

    }

    /**
     * Sends each row tap on by view id; an id that is not listed does nothing.
     */
    private class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_my_member_back:
                    closepage();
                    break;
                case R.id.layout_exchange_integral:
                    // The exchange row needs the camera, so it goes through the permission check
                    // before BindActivity opens.
                    requestCameraPermission();
                    break;
                case R.id.layout_getui_news:
                    Intent intent = new Intent(mContext, HavefunNewActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_integral_mall:
                    Intent intent1 = new Intent(mContext, MallAndExchangeActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.layout_yijian_fankui:
                    Intent intentfeed = new Intent(mContext, NewFeedbackActivity.class);
                    startActivity(intentfeed);
                    break;
                case R.id.layout_member_grade:
                    Intent aboutintent = new Intent(mContext, IntegralGradeActivity.class);
                    startActivity(aboutintent);
                    break;

            }
        }
    }


    /***
     * 消息推送广播
     */
    private BroadcastReceiver _receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string selects the update: a login success rebuilds the score and grade
            // line, and a news-status update re-reads the unread flag from the application object.
            // Other actions are ignored.
            String action = intent.getAction();
            if (action.equals("login_success_ok_show_my_info")) {
                getUserInfo();
            } else if (action.equals("broadcast.update_getui_news_status")) {
                if (_KoneApplication.isHavenoreadnews()) {
                    tv_news_already_read_status.setVisibility(View.VISIBLE);
                } else {
                    tv_news_already_read_status.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Registers through mContext, which is this activity, so the receiver is tied to the activity
     * and onDestroy has to unregister it.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success_ok_show_my_info");
        filter.addAction("broadcast.update_getui_news_status");
        mContext.registerReceiver(_receiver, filter);
    }

    /**
     * 扫描权限检查
     */
    public void requestCameraPermission() {
        // With CAMERA already granted, BindActivity opens at once with bind type 2. Otherwise the
        // permission is requested and the same intent is sent only from permissionGranted, while a
        // denial leaves the user on this screen with no message.
        if (PermissionsUtil.hasPermission(mContext, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(mContext, BindActivity.class);
            intent.putExtra("key_Intent_bind_type", 2);
            mContext.startActivity(intent);
        } else {
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    Intent intent = new Intent(mContext, BindActivity.class);
                    intent.putExtra("key_Intent_bind_type", 2);
                    mContext.startActivity(intent);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {

                }
            }, Manifest.permission.CAMERA);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to closepage instead of the superclass handler, so the "type" extra
        // decides whether the screen just finishes or first opens SplashActivity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closepage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * For type 1, SplashActivity is started before finish so the splash screen opens as this one
     * closes.
     */
    private void closepage() {
        if (mType == 0) {
            finish();
        } else if (mType == 1) {
            Intent intent = new Intent(mContext, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
