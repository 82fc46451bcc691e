/*
 * Shows the guide layout and waits for its one start button; a tap opens the main fragment
 * activity and closes the guide with a fade transition.
 */
package com.lorrimex.android.kone.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.fragment.MainFragmentActivity;

/**
 * 引导页，第一次运行程序时由闪屏页打开；点“立即体验”进入主页
 */
public class GuideActivity extends Activity {
    private Button btn_guide_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        btn_guide_start = (Button) findViewById(R.id.btn_guide_start);
        btn_guide_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectMainActivity();
            }
        });
    }

    /**
     * Finishing right after starting the main screen takes the guide off the back stack, so Back
     * from the main screen does not return here. The transition override comes after both calls so
     * that it applies to this switch.
     */
    private void redirectMainActivity() {
        Intent intent = new Intent();
        intent.setClass(GuideActivity.this, MainFragmentActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.launch_fade, R.anim.hold);
    }
}
