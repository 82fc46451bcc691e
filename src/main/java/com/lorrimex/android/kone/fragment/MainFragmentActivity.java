/*
 * Main screen with three tabs, find, music and user, sharing one container and kept alive by hide
 * and show, with find shown first. onCreate builds the tabs, clears a first-run flag in
 * preferences, starts an update service and a version check, initializes the push SDK once its
 * permissions are settled, restores saved info and refreshes the stored user's profile from the
 * server. The find tab opens only once coarse-location permission is available. Back presses go
 * first to the fragment that last registered through setSelectedFragment, then to the back stack,
 * and finally to a press-twice-to-exit check.
 */
package com.lorrimex.android.kone.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrimex.android.kone.Getui.GetuiInitPushService;
import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.fragment.find.FindFragment;
import com.lorrimex.android.kone.fragment.musc.MusicFragment;
import com.lorrimex.android.kone.fragment.user.UserFragment;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.UpdateAppHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.LocationService;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.ToastUtil;
import com.igexin.sdk.PushManager;

public class MainFragmentActivity extends FragmentActivity implements BackHandledInterface {

    private static final String TAG = "MainActivity";

    private final static int REQUEST_PERMISSION = 0;

    private ImageView image_music, image_fragment_find, image_fragment_user;
    private FrameLayout layout_fragment_music, layout_fragment_find, layout_fragment_user;

    private Fragment mFragment;
    private FindFragment mFindFragment;
    private MusicFragment mMusicFragment;
    private UserFragment mUserFragment;

    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Service class handed to the push SDK on initialization, whichever way the permission check
     * goes.
     */
    private Class userPushService = GetuiInitPushService.class;
    /**
     * True for two seconds after a first Back press on an empty stack; see exit and mHandler.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_activity_main);
        mContext = this;
        initViews();
        initContent();

        mPrefs = getSharedPreferences("kone_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Written on every creation of this activity, not only the first, so the flag reads false
        // from here on.
        editor.putBoolean("kone_isfirst_running", false);
        editor.commit();

        Intent updateIntent = new Intent(this, UpdateService.class);
        updateIntent.putExtra("update", 4099);
        startService(updateIntent);

        InitGeTui();

        UpdateAppHolder updateAppHolder = new UpdateAppHolder(MainFragmentActivity.this);
        updateAppHolder.checkNewVersion(true);

        // savedInstanceState is null on a fresh launch and holds what onSaveInstanceState stored
        // on a recreation.
        SaveInfoHolder.getSaveInfo(savedInstanceState);

        /* 查询用户信息 */
        UserEntity userEntity = AboutPreferences.getUser(mContext);
        // A profile is requested only when a user is stored locally, using that entry's session
        // key.
        if (userEntity != null) {
            ServerUtil serverUtil = new ServerUtil(mContext, null);
            serverUtil.getProfile(userEntity.getSessionKey());
        }
    }

    /* 保存状态 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void initViews() {
        layout_fragment_find = (FrameLayout) findViewById(R.id.layout_fragment_find);
        layout_fragment_music = (FrameLayout) findViewById(R.id.layout_fragment_music);
        layout_fragment_user = (FrameLayout) findViewById(R.id.layout_fragment_user);

        image_music = (ImageView) findViewById(R.id.image_music);
        image_fragment_find = (ImageView) findViewById(R.id.image_fragment_find);
        image_fragment_user = (ImageView) findViewById(R.id.image_fragment_user);

        layout_fragment_find.setOnClickListener(new Myclick());
        layout_fragment_music.setOnClickListener(new Myclick());
        layout_fragment_user.setOnClickListener(new Myclick());

    }

    private void InitGeTui() {

        PackageManager pkgManager = getPackageManager();

        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Because && binds before ||, a missing phone-state permission triggers the request on any
        // API level, while a missing storage permission does so only from API 23.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Length 2 matches the two permissions asked for in requestPermission, in the same
            // order. Both branches initialize the push SDK; a denial only adds an error log.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            } else {
                Log.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                        + "functions will not work");
                PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestPermission() {
        // 没有获取到权限，从新请求，并且通过回调更新权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                REQUEST_PERMISSION);
    }

    class Myclick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Unlike the other tabs, icons are not changed here; setLocation does that only
                // once location access is available.
                case R.id.layout_fragment_find:
                    /* 判断定位权限 */
                    setLocation();
                    break;
                case R.id.layout_fragment_music:
                    clearSelection();
                    image_music.setImageResource(R.drawable.btn_fragment_music_pressed);
                    if (mMusicFragment == null) {
                        mMusicFragment = new MusicFragment();
                    }
                    switchContenttubind(mMusicFragment);
                    break;
                case R.id.layout_fragment_user:
                    clearSelection();
                    image_fragment_user.setImageResource(R.drawable.brn_fragment_user_pressed);
                    if (mUserFragment == null) {
                        mUserFragment = new UserFragment();
                    }
                    switchContenttubind(mUserFragment);
                    break;
            }
        }
    }

    /**
     * With coarse location granted, starts the location service and switches to the find tab at
     * once; otherwise it asks for it, and the same steps run only when the grant arrives.
     */
    private void setLocation() {
        /* 判断定位权限 */
        if (PermissionsUtil.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Intent intent = new Intent(mContext, LocationService.class);
            mContext.startService(intent);
            findpage();
        } else {
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    Intent intent = new Intent(mContext, LocationService.class);
                    mContext.startService(intent);
                    findpage();
                }

                // On denial nothing changes: the previous tab stays visible and highlighted, since
                // findpage is not reached.
                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private void findpage() {
        clearSelection();
        image_fragment_find.setImageResource(R.drawable.brn_fragment_fing_pressed);
        if (mFindFragment == null) {
            mFindFragment = new FindFragment();
        }
        switchContenttubind(mFindFragment);
    }

    /* 初始界面为find */
    private void initContent() {

        // Started here without a permission check, unlike setLocation.
        Intent intent = new Intent(mContext, LocationService.class);
        mContext.startService(intent);

        image_fragment_find.setImageResource(R.drawable.brn_fragment_fing_pressed);
        // Found under the fixed tag "find", while the other tabs are tagged with their class names
        // by switchContenttubind; the lookups below use those names.
        mFindFragment = (FindFragment) getSupportFragmentManager().findFragmentByTag("find");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mFindFragment == null) {
            mFindFragment = new FindFragment();
            transaction.add(R.id.tab_content, mFindFragment, "find");
        } else {
            mMusicFragment = (MusicFragment) getSupportFragmentManager().findFragmentByTag(MusicFragment.class.getName());
            mUserFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag(UserFragment.class.getName());
            if (mMusicFragment != null) {
                transaction.hide(mMusicFragment);
            }
            if (mUserFragment != null) {
                transaction.hide(mUserFragment);
            }
            transaction.show(mFindFragment);
        }
        // mFragment must be set before any tab click, because switchContenttubind hides it.
        mFragment = mFindFragment;
        transaction.commit();
    }

    /* 切换点击选中内容 */
    public void switchContenttubind(Fragment mFragment) {
        // The parameter shadows the field: this.mFragment is the page on screen. A page not yet
        // added goes in with its class name as tag; an added one is only shown. Choosing the
        // current tab does nothing. commitAllowingStateLoss avoids an exception when switching
        // after state was saved, but such a switch may not survive recreation.
        if (this.mFragment != mFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!mFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(this.mFragment).add(R.id.tab_content, mFragment, mFragment.getClass().getName()).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(this.mFragment).show(mFragment).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
            this.mFragment = mFragment;
        }
    }


    /* 将所有的图片切换为没选中的图片 */
    private void clearSelection() {
        image_music.setImageResource(R.drawable.btn_fragment_music_normal);
        image_fragment_find.setImageResource(R.drawable.brn_fragment_fing_normal);
        image_fragment_user.setImageResource(R.drawable.brn_fragment_user_normal);
    }


    /**
     * Press-twice-to-exit: the first call sets isExit, shows a reminder and posts message 200
     * after 2000 ms to reset it; a second call inside that window opens the home screen and calls
     * the application's exitAPP. Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s
     * only show the reminder twice.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.exit_app_remind));
            mHandler.sendEmptyMessageDelayed(200, 2000);
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            ((KoneApplication) getApplication()).exitAPP();
        }
    }

    /**
     * Created while the activity is built, so it runs on the main thread's looper; the only
     * message it acts on, 200, clears isExit.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    isExit = false;
                    break;
            }
        }
    };


    /* 重写监听返回键事件 */
    private BackHandledFragment mBackHandedFragment;

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Called from BackHandledFragment.onStart, so the latest fragment to start wins; this
        // class does not clear the reference anywhere.
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A registered fragment that returns true consumes the press; otherwise the back stack is
        // popped, and only when it is empty does the exit check run.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                exit();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

}
