/*
 * Shows a small confirmation screen whose title, message, button captions and button behaviour
 * come from Intent extras, with the integer type extra choosing the layout. onCreate reads the
 * extras and wires one or two buttons, and MyOnclick then reads the same mType to decide what each
 * button does. For the two-button type 500002, the right button sends an ADD_CLOUD or INSERT_CLOUD
 * command through GetuiHolder before closing. Every handled button press ends with finish(), and a
 * touch that no view consumes also closes the screen.
 */
package com.lorrimex.android.kone.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.KoneApplication;

public class DialogActivity extends Activity {
    private TextView tv_dialog_title;
    private TextView tv_dialog_info;
    private TextView tv_dialog_left_btn;
    private TextView tv_dialog_right_btn;
    private LinearLayout layout_activity_dialog;

    private String mTitle = "";
    private String mInfo = "";
    private String mLeftBtn = "";
    private String mRightBtn = "";
    private int mType = 0;
    private String mParameter = "";
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_pageview);
        mContext = this;
        mTitle = getIntent().getStringExtra("key_Intent_dialog_title");
        mInfo = getIntent().getStringExtra("key_Intent_dialog_info");
        // The type defaults to 0 when the extra is absent; such a type matches no case below, so
        // neither button gets a caption or a listener and the layout's own defaults stay.
        mType = getIntent().getIntExtra("key_Intent_dialog_type", 0);
        layout_activity_dialog = (LinearLayout) this.findViewById(R.id.layout_activity_dialog);
        tv_dialog_title = (TextView) this.findViewById(R.id.tv_dialog_title);
        tv_dialog_info = (TextView) this.findViewById(R.id.tv_dialog_info);
        tv_dialog_right_btn = (TextView) this.findViewById(R.id.tv_dialog_right_btn);
        tv_dialog_left_btn = (TextView) this.findViewById(R.id.tv_dialog_left_btn);
        tv_dialog_title.setText(mTitle);
        tv_dialog_info.setText(mInfo);

        switch (mType) {
            case 500001:         //只有右边有btn
            case 500004:
            case 500005:
            case 500006:
            case 500007:
                tv_dialog_left_btn.setVisibility(View.GONE);
                mRightBtn = getIntent().getStringExtra("key_Intent_dialog_right_btn");
                tv_dialog_right_btn.setText(mRightBtn);
                // The left button is GONE in these types, so the right one alone closes the
                // screen.
                tv_dialog_right_btn.setOnClickListener(new MyOnclick());
                break;
            case 500002:    //2个btn
                mLeftBtn = getIntent().getStringExtra("key_Intent_dialog_left_btn");
                tv_dialog_left_btn.setText(mLeftBtn);
                mRightBtn = getIntent().getStringExtra("key_Intent_dialog_right_btn");
                tv_dialog_right_btn.setText(mRightBtn);
                // Only this type reads the parameter extra, which the right-button handler later
                // splits, so mParameter stays empty for every other type.
                mParameter = getIntent().getStringExtra("key_Intent_dialog_parameter");
                tv_dialog_left_btn.setOnClickListener(new MyOnclick());
                tv_dialog_right_btn.setOnClickListener(new MyOnclick());
                break;
            case 500003:           //2个btn都关闭
                mLeftBtn = getIntent().getStringExtra("key_Intent_dialog_left_btn");
                tv_dialog_left_btn.setText(mLeftBtn);
                mRightBtn = getIntent().getStringExtra("key_Intent_dialog_right_btn");
                tv_dialog_right_btn.setText(mRightBtn);
                tv_dialog_left_btn.setOnClickListener(new MyOnclick());
                tv_dialog_right_btn.setOnClickListener(new MyOnclick());
                break;
        }
        // Giving the root layout a listener makes it clickable, so taps inside the dialog body are
        // consumed here (its case does nothing) instead of reaching onTouchEvent and closing the
        // screen.
        layout_activity_dialog.setOnClickListener(new MyOnclick());
    }


    private class MyOnclick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_dialog_left_btn:
                    switch (mType) {
                        case 500003:
                            // Type 500003 is the only path that sets KoneApplication.isNextShow,
                            // and it does so only from the left button.
                            KoneApplication.isNextShow = true;
                            finish();
                            break;
                        case 500002:
                            finish();
                            break;
                    }
                    break;
                case R.id.tv_dialog_right_btn:
                    switch (mType) {
                        case 500001:
                        case 500004:
                        case 500005:
                        case 500006:
                        case 500007:
                        case 500003:
                            finish();
                            break;
                        case 500002:
                            // mParameter is "mode#musicId"
                            String[] parts = mParameter.split("#");
                            String mode = parts[0];
                            String musicId = parts[1];
                            if ("ADD".equals(mode)) {
                                GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "ADD_CLOUD", musicId), null);
                            } else if ("INSERT".equals(mode)) {
                                GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext, "INSERT_CLOUD", musicId), null);
                            }
                            finish();
                            break;
                    }
                    break;
                case R.id.layout_activity_dialog:
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches that no child view consumed, such as ones outside the clickable
        // layout; returning true marks the event handled.
        finish();
        return true;
    }
}
