/*
 * Base activity that is listed in KoneApplication's activity list for its whole lifetime: added
 * after super.onCreate and removed before super.onDestroy. It also builds progress dialogs for
 * subclasses.
 */
package com.lorrimex.android.kone.activity.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.view.BaseProgressDialog;

/**
 * 界面基类：加入/移出应用的界面列表（退出应用时统一关闭），提供等待框
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KoneApplication.instance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        KoneApplication.instance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 新建一个等待框，由调用者show和dismiss
     */
    public Dialog getNewProgressDialog(String message) {
        // A new dialog on each call; nothing here keeps a reference to it.
        return new BaseProgressDialog(this, message);
    }
}
