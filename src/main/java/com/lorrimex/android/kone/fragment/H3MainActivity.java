/*
 * Hosts a music-ordering page and a remote-control page in one container and keeps both fragments
 * alive, switching by hiding one and showing or adding the other. onCreate binds the views, then
 * initContent either adopts pages the fragment manager restored or adds the music page first. A
 * tab click resets both tabs, highlights the chosen one, creates its page on first use and passes
 * it to switchContenttubind, which tracks the visible page in mFragment. The music page gets a
 * listener that finishes the activity.
 */
package com.lorrimex.android.kone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.fragment.H3.OrderMusicFragment;
import com.lorrimex.android.kone.fragment.H3.RemoteControlFragment;

public class H3MainActivity extends FragmentActivity {

    private Context mContext;

    private FrameLayout layout_fragment_order_music, layout_fragment_remote_control;
    private ImageView image_order_music, image_remote_control;
    private TextView txt_order_music, txt_remote_control;

    private Fragment mFragment;
    private OrderMusicFragment mOrderMusicFragment;
    private RemoteControlFragment mRemoteControlFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_main);
        mContext = this;
        InitView();
        initContent();
    }

    private void InitView() {
        layout_fragment_order_music = (FrameLayout) findViewById(R.id.layout_fragment_order_music);
        layout_fragment_remote_control = (FrameLayout) findViewById(R.id.layout_fragment_remote_control);

        image_order_music = (ImageView) findViewById(R.id.image_order_music);
        image_remote_control = (ImageView) findViewById(R.id.image_remote_control);

        txt_order_music = (TextView) findViewById(R.id.txt_order_music);
        txt_remote_control = (TextView) findViewById(R.id.txt_remote_control);

        layout_fragment_order_music.setOnClickListener(new MyOnclick());
        layout_fragment_remote_control.setOnClickListener(new MyOnclick());
    }

    private class MyOnclick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_fragment_order_music:
                    clearSelection();
                    image_order_music.setImageResource(R.drawable.btn_h3_order_music_pressed);
                    txt_order_music.setTextColor(getResources().getColor(R.color.h3_main_button_pressed_color));
                    // Created lazily and kept, so switching back later shows the same instance
                    // with its state instead of a new one.
                    if (mOrderMusicFragment == null) {
                        mOrderMusicFragment = new OrderMusicFragment();
                    }
                    switchContenttubind(mOrderMusicFragment);
                    break;
                case R.id.layout_fragment_remote_control:
                    clearSelection();
                    image_remote_control.setImageResource(R.drawable.btn_h3_remote_control_pressed);
                    txt_remote_control.setTextColor(getResources().getColor(R.color.h3_main_button_pressed_color));
                    if (mRemoteControlFragment == null) {
                        mRemoteControlFragment = new RemoteControlFragment();
                    }
                    switchContenttubind(mRemoteControlFragment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets both tabs to their normal icon and label color; each click handler calls it first and
     * then highlights only the chosen tab.
     */
    private void clearSelection() {
        image_order_music.setImageResource(R.drawable.btn_h3_order_music_normal);
        image_remote_control.setImageResource(R.drawable.btn_h3_remote_control_normal);

        txt_order_music.setTextColor(getResources().getColor(R.color.h3_main_button_normal_color));
        txt_remote_control.setTextColor(getResources().getColor(R.color.h3_main_button_normal_color));
    }

    private void initContent() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up by class name because switchContenttubind and the add below use that same tag,
        // so a page restored after recreation is found here.
        mOrderMusicFragment = (OrderMusicFragment) fragmentManager.findFragmentByTag(OrderMusicFragment.class.getName());
        if (mOrderMusicFragment != null) {
            // Pages restored by the fragment manager are reused instead of being added again.
            mOrderMusicFragment.setClosePage(new MyClosePage());
            mRemoteControlFragment = (RemoteControlFragment) fragmentManager.findFragmentByTag(RemoteControlFragment.class.getName());
            // A restored remote page that is not hidden was the one on screen, so its tab is
            // highlighted and it becomes mFragment; otherwise the music page is treated as
            // current.
            if (mRemoteControlFragment != null && !mRemoteControlFragment.isHidden()) {
                image_remote_control.setImageResource(R.drawable.btn_h3_remote_control_pressed);
                txt_remote_control.setTextColor(getResources().getColor(R.color.h3_main_button_pressed_color));
                mFragment = mRemoteControlFragment;
            } else {
                image_order_music.setImageResource(R.drawable.btn_h3_order_music_pressed);
                mFragment = mOrderMusicFragment;
            }
            return;
        }
        image_order_music.setImageResource(R.drawable.btn_h3_order_music_pressed);
        mOrderMusicFragment = new OrderMusicFragment();
        // The close listener is set on both the fresh and the restored path, so the music page can
        // close the activity either way.
        mOrderMusicFragment.setClosePage(new MyClosePage());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tagged with the class name so a later recreation finds it through findFragmentByTag
        // above.
        transaction.add(R.id.h3_tab_frame_content, mOrderMusicFragment, OrderMusicFragment.class.getName());
        mFragment = mOrderMusicFragment;
        transaction.commit();
    }

    /**
     * Finishes the activity when the music page signals that it should close.
     */
    private class MyClosePage implements OrderMusicFragment.ClosePageListener {

        @Override
        public void ClosePage() {
            finish();
        }
    }


    /**
     * The parameter shadows the field: this.mFragment is the page on screen, mFragment the one
     * wanted. A page never added goes in with its class name as tag, so initContent can find it
     * after recreation; an added one is only shown. Clicking the current tab does nothing.
     * commitAllowingStateLoss lets a switch commit even after state was saved, though such a
     * switch may not be restored.
     */
    public void switchContenttubind(Fragment mFragment) {
        if (this.mFragment != mFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!mFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(this.mFragment).add(R.id.h3_tab_frame_content, mFragment, mFragment.getClass().getName()).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(this.mFragment).show(mFragment).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
            this.mFragment = mFragment;
        }
    }
}
