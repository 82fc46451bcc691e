/*
 * Hosts two list fragments in a ViewPager under a two-tab bar, with a cursor image that slides
 * beneath the selected tab. onCreate records the screen size in AppConfig and then calls initview,
 * which builds the tabs and pager, and initCursor, which sizes the cursor from that width, so this
 * order matters. The cursor's current x offset lives in temp, and both swiping (MyOnPageChange)
 * and tapping a tab (swithchonclick) animate from temp to the target offset and then update it. A
 * header button, hidden while the second page is shown, sends a broadcast.
 */
package com.lorrimex.android.kone.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.BaseActivity;
import com.lorrimex.android.kone.adapter.main.MFragmentPagerAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.fragment.musc.YichangListFragment;
import com.lorrimex.android.kone.fragment.musc.YidianListFragment;
import com.lorrimex.android.kone.holder.SaveInfoHolder;

import java.util.ArrayList;

public class YidianMusicActivity  extends BaseActivity{

	private Context mContext;
	private TextView tv_already_upset;
	private LinearLayout  point_title_back_ll;
	private TextView        tv_switch_yidian,tv_switch_yichang;
	/**
	 * mWidth is the cursor width, first and Second are the cursor x offsets for tabs 0 and 1, and
	 * temp is the offset where the cursor currently rests.
	 */
	private int			   mWidth,first,Second,temp;
	private ImageView       img_yichang_title_cursor;
	private ViewPager       vp_musicyidian_fragment;
	private YichangListFragment    mYichangListFragment;  //异唱列表fragment
	private YidianListFragment     mYidianListFragment;   //已点列表fragment
	/**
	 * Insertion order fixes pager positions: index 0 holds mYidianListFragment and index 1 holds
	 * mYichangListFragment, which the cases in onPageSelected rely on.
	 */
	private ArrayList<Fragment> FragmentList=new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_yidian);
		mContext=this;
		 DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// These shared values are read by initCursor, so they must be set before it runs.
			AppConfig.widthPixels = dm.widthPixels;
			AppConfig.heightPixels = dm.heightPixels;
		initview();
		initCursor();
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	SaveInfoHolder.putSaveInfo(outState);
    }
	

	private void initview() {
		point_title_back_ll = (LinearLayout) findViewById(R.id.point_title_back_ll);
		point_title_back_ll.setOnClickListener(new myonclick());
		tv_switch_yidian=(TextView) findViewById(R.id.tv_switch_yidian);
		tv_switch_yichang=(TextView)findViewById(R.id.tv_switch_yichang);
		img_yichang_title_cursor=(ImageView)findViewById(R.id.img_yichang_title_cursor);
		
		tv_switch_yidian.setOnClickListener(new swithchonclick());
		tv_switch_yichang.setOnClickListener(new swithchonclick());
		tv_already_upset = (TextView) findViewById(R.id.tv_already_upset);
		tv_already_upset.setOnClickListener(new myonclick());
		
		
		vp_musicyidian_fragment=(ViewPager)findViewById(R.id.vp_musicyidian_fragment);
		vp_musicyidian_fragment.setOnPageChangeListener(new MyOnPageChange());
		
		InitFragment();
	}
/**
 * 初始化页签滑动光标
 */
private void initCursor() {
	// Example with a 1080-pixel screen: mWidth = 270, first = 270 - 135 = 135 and Second = 810 -
	// 135 = 675, giving a quarter-width cursor centred under the left and right halves.
	mWidth=AppConfig.widthPixels/4;
	first=(int)(AppConfig.widthPixels*0.25-mWidth/2);
	Second=(int)(AppConfig.widthPixels*0.75-mWidth/2);
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
    lp.setMargins(0, 0, 0, 2);
    img_yichang_title_cursor.setLayoutParams(lp);
    // A zero-length animation with fillAfter snaps the cursor to first at once. The animation
    // moves only the drawing, not the layout position, so every later animation is given absolute
    // offsets from the layout origin.
    Animation mAnimation = new TranslateAnimation(0, first,0,0);
	mAnimation.setFillAfter(true);// True:图片停在动画结束位置
	mAnimation.setDuration(0);
	temp=first;
	img_yichang_title_cursor.startAnimation(mAnimation);
}
	/**
	 * 左右ViewPager切换的时候，tabBar的滑动响应
	 */
	private class MyOnPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			Animation mAnimation = null;
			// arg0 is 0 or 1 because the adapter holds exactly two fragments; each case refreshes
			// the fragment that has just come into view.
			switch (arg0) {
			case 0:
				mAnimation = new TranslateAnimation(temp,first,0,0);
				temp=first;
				tv_already_upset.setVisibility(View.VISIBLE);
				mYidianListFragment.RefreshData();
				break;
			case 1:
				mAnimation = new TranslateAnimation(temp,Second,0,0);
				temp=Second;
				tv_already_upset.setVisibility(View.GONE);
				mYichangListFragment.RefreshData();
				break;
			}
			mAnimation.setFillAfter(true);// True:图片停在动画结束位置
			mAnimation.setDuration(300);
			img_yichang_title_cursor.startAnimation(mAnimation);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

	}
	/**
	 * 点击页签，实现滑动，
	 */
	private class swithchonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A tap on the tab that is already selected does not change the page, so
			// onPageSelected does not run, no RefreshData happens, and the animation goes from the
			// current offset to the same one.
			Animation mAnimation = null;
			int from = temp;
			switch (v.getId()) {
			case R.id.tv_switch_yidian:
				// When the page changes, setCurrentItem fires onPageSelected first, and that
				// already moves temp to the target. The animation below therefore starts from the
				// position saved before the call.
				vp_musicyidian_fragment.setCurrentItem(0, false);
				mAnimation = new TranslateAnimation(from,first,0,0);
				temp=first;
				tv_already_upset.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_switch_yichang:
				vp_musicyidian_fragment.setCurrentItem(1, false);
				 mAnimation = new TranslateAnimation(from,Second,0,0);
				 temp=Second;
				 tv_already_upset.setVisibility(View.GONE);
				break;
			
			}
			mAnimation.setFillAfter(true);// True:图片停在动画结束位置
			mAnimation.setDuration(300);
			img_yichang_title_cursor.startAnimation(mAnimation);
			
		}
		
	}
	
	/**
	 * 初始化Fragment
	 * 
	 */
	private void InitFragment() {
		// Both fields are null on the first call, so each fragment is created once here.
		if (mYidianListFragment == null) {
			mYidianListFragment = new YidianListFragment();
		}
		FragmentList.add(mYidianListFragment);
		if (mYichangListFragment == null) {
			mYichangListFragment = new YichangListFragment();
		}
		FragmentList.add(mYichangListFragment);

		
		MFragmentPagerAdapter n_adapter = new MFragmentPagerAdapter(
				getSupportFragmentManager(), FragmentList);
		vp_musicyidian_fragment.setAdapter(n_adapter);
		
		
		// Starts on the first page, which matches the cursor position set by initCursor.
		vp_musicyidian_fragment.setCurrentItem(0, false);
	}
	
 class myonclick implements android.view.View.OnClickListener{

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.point_title_back_ll:
			
			finish();
			break;
		case R.id.tv_already_upset://已切列表乱序属性
			// The broadcast carries no extras; any receiver registered for this action reacts to
			// it.
			Intent intent =new Intent("com.broadcast.yidian_daluan");
			mContext.sendBroadcast(intent);
			break;
		
		}
		
	}
}
}
