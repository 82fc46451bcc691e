/*
 * Acts as an invisible trampoline: it reads the string type extra, starts the matching screen and
 * finishes itself within the same onCreate without ever setting any content.
 */
package com.lorrimex.android.kone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.activity.mall.MallAndExchangeActivity;
import com.lorrimex.android.kone.activity.mall.MyMembersActivity;

public class GeTuiReceiveActivity extends Activity {
    private Context mContext;
    private String mtype;
    private String audio_id;
    private String audio_user_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mtype = getIntent().getStringExtra("type");
        Log.e("GeTuiReceiveActivity", "" + mtype);

        // Comparing with the literal first means a missing type extra just tests false and falls
        // through to finish(). Type "1" forwards both audio extras and an int type 1 to
        // WorkSActivity.
        if ("1".equals(mtype)) {        //动态id
            audio_id = getIntent().getStringExtra("audio_id");
            audio_user_id = getIntent().getStringExtra("audio_user_id");
            Intent intent = new Intent(mContext, WorkSActivity.class);
            intent.putExtra("audio_id", audio_id);
            intent.putExtra("audio_user_id", audio_user_id);
            intent.putExtra("type", 1);
            mContext.startActivity(intent);
        } else if ("2".equals(mtype) || "4".equals(mtype)) {
            //跳转到商店
            Intent intent = new Intent(mContext, MallAndExchangeActivity.class);
            // Types "2" and "4" open the same mall screen, each passing an int type of 1.
            intent.putExtra("type",1);
            startActivity(intent);
        } else if ("3".equals(mtype)) {
            //跳转到成员中心
            Intent intent = new Intent(mContext, MyMembersActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        } else if ("5".equals(mtype)) {
            Intent intent = new Intent(mContext, SplashActivity.class);
            startActivity(intent);
        }
        // Runs for every type, including unknown ones, so this activity never stays on screen.
        finish();
    }

}
