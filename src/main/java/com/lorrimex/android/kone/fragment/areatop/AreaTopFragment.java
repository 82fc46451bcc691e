/*
 * Shows three ranking pages in a pager under a row of three title tabs, with an image cursor that
 * slides under the selected tab. onCreate reads the screen width into AppConfig, and onCreateView
 * then builds the pager and works out three cursor offsets from that width. A tap on a title and a
 * page change in the pager both recolor the titles and animate the cursor from lastTabIndex to
 * currTabIndex. The third tab opens only while AppConfig.IS_LOGIN is true; otherwise a toast is
 * shown and the pager stays where it is.
 */
package com.lorrimex.android.kone.fragment.areatop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.main.MFragmentPagerAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.CustomViewPager;

import java.util.ArrayList;

public class AreaTopFragment extends Fragment{
	
	private Context mContext;
	
	private TextView tv_top_pingfen;
	
	private TextView tv_top_renqi;	
	
	private TextView tv_top_about_friend;
	
	private ImageView img_faxian_title_cursor;
	
	private CustomViewPager vp_area_top_fragment;
	
	/**
	 * Pages in tab order; positions 0, 1 and 2 match the switch cases in both listeners.
	 */
	private ArrayList<Fragment> FragmentList = new ArrayList<Fragment>();
	
	private ScoreTopFragment mScoreTopFragment;
	
	private PopularityTopFragment mPopularityTopFragment;
	
	private FriendTopFragment mFriendTopFragment;
	
	private View mView;
	
	/**
	 * lastTabIndex and currTabIndex hold cursor x offsets in pixels (one of first, Second or
	 * Three), not page positions.
	 */
	private int lastTabIndex;
	
	private int currTabIndex;
	
	private int mWidth;
	
	/**
	 * first, Second and Three are the cursor's x offsets under each tab, set in initCursor.
	 */
	private int first;
	
	private int Second;
	
	private int Three;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();	
		
		DisplayMetrics dm = new DisplayMetrics();
        // Must run before initCursor, which sizes the cursor from AppConfig.widthPixels; the
        // fragment lifecycle calls onCreate before onCreateView.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConfig.widthPixels = dm.widthPixels;
        AppConfig.heightPixels = dm.heightPixels;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		mView = inflater.inflate(R.layout.fragment_area_top_layout, container, false);
		
		initview();		
		
		initCursor();
		
		return mView;
	}
	
	private void initview(){		
		tv_top_pingfen = (TextView)mView.findViewById(R.id.tv_top_pingfen);
		tv_top_renqi = (TextView)mView.findViewById(R.id.tv_top_renqi);
		tv_top_about_friend = (TextView)mView.findViewById(R.id.tv_top_about_friend);
		
		img_faxian_title_cursor = (ImageView)mView.findViewById(R.id.img_faxian_title_cursor);
		
		tv_top_pingfen.setOnClickListener(new myonclick());
		tv_top_renqi.setOnClickListener(new myonclick());
		tv_top_about_friend.setOnClickListener(new myonclick());
		
		vp_area_top_fragment = (CustomViewPager)mView.findViewById(R.id.vp_area_top_fragment);
		vp_area_top_fragment.setOnPageChangeListener(new MyOnPageChange());
		
		// The null checks keep the same child instances if the view is built again, and clearing
		// the list first keeps it at exactly three pages.
		if(mScoreTopFragment == null){
			mScoreTopFragment = new ScoreTopFragment();
		}		
		if(mPopularityTopFragment == null){
			mPopularityTopFragment = new PopularityTopFragment();
		}
		if(mFriendTopFragment == null){
			mFriendTopFragment = new FriendTopFragment();
		}		
		FragmentList.clear();
		FragmentList.add(mScoreTopFragment);
		FragmentList.add(mPopularityTopFragment);
		FragmentList.add(mFriendTopFragment);
		
		// The child fragment manager is used because the pages are nested inside this fragment.
		MFragmentPagerAdapter adapter = new MFragmentPagerAdapter(getChildFragmentManager(), FragmentList);
		vp_area_top_fragment.setAdapter(adapter);
		vp_area_top_fragment.setCurrentItem(0, false);
	}
	
	private void initCursor(){
		// The cursor is one sixth of the width, and each offset centers it within a third of the
		// screen: for 1080 px, mWidth is 180 and first, Second and Three are 90, 450 and 810,
		// which puts its center at 180, 540 and 900.
		mWidth = AppConfig.widthPixels / 6;
		
		first = AppConfig.widthPixels * 1 / 6 - mWidth / 2;
		Second = AppConfig.widthPixels * 3 / 6 - mWidth / 2;
		Three = AppConfig.widthPixels * 5 / 6 - mWidth / 2;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 2);
		img_faxian_title_cursor.setLayoutParams(layoutParams);
		
		// A zero-length animation that keeps its end state places the cursor under the first tab
		// at once, and lastTabIndex is set to match so the next move starts from there.
		Animation animation = new TranslateAnimation(0, first, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(0);
		lastTabIndex = first;
		img_faxian_title_cursor.startAnimation(animation);
	}
	
	private void clearTitleColor(){
		tv_top_pingfen.setTextColor(mContext.getResources().getColor(R.color.black));
		tv_top_renqi.setTextColor(mContext.getResources().getColor(R.color.black));
		tv_top_about_friend.setTextColor(mContext.getResources().getColor(R.color.black));
	}
	
	private class myonclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Titles are cleared except when a user who is not logged in taps the friend tab, so
			// the current highlight survives a refused tap.
			if(AppConfig.IS_LOGIN || v.getId() != R.id.tv_top_about_friend){
				clearTitleColor();
			}
			switch (v.getId()) {
				case R.id.tv_top_pingfen:
					vp_area_top_fragment.setCurrentItem(0, false);
					currTabIndex = first;
					tv_top_pingfen.setTextColor(mContext.getResources().getColor(R.color.area_top_title_color));
					break;
				case R.id.tv_top_renqi:		
					vp_area_top_fragment.setCurrentItem(1, false);
					currTabIndex = Second;
					tv_top_renqi.setTextColor(mContext.getResources().getColor(R.color.area_top_title_color));
					break;
				case R.id.tv_top_about_friend:
					if(AppConfig.IS_LOGIN){
						vp_area_top_fragment.setCurrentItem(2, false);
						currTabIndex = Three;
						tv_top_about_friend.setTextColor(mContext.getResources().getColor(R.color.area_top_title_color));
					}else{
						// currTabIndex keeps its old offset here, so the animation below runs from
						// and to the same place and the cursor does not move.
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_not_login));
					}
					break;
				default:
					break;
			}
			// lastTabIndex is updated as soon as the animation is built, so the next move starts
			// where this one ends.
			Animation animation = new TranslateAnimation(lastTabIndex, currTabIndex, 0, 0);
			lastTabIndex = currTabIndex;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			img_faxian_title_cursor.startAnimation(animation);
		}	
	}
	
	private class MyOnPageChange implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int status) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Does the same recolor and cursor move as the tap handler, keyed by page position
			// instead of view id.
			clearTitleColor();			
			switch (position) {
				case 0:
					currTabIndex = first;
					tv_top_pingfen.setTextColor(mContext.getResources().getColor(R.color.area_top_title_color));
					break;
				case 1:		
					currTabIndex = Second;
					tv_top_renqi.setTextColor(mContext.getResources().getColor(R.color.area_top_title_color));
					break;
				case 2:
					currTabIndex = Three;
					tv_top_about_friend.setTextColor(mContext.getResources().getColor(R.color.area_top_title_color));
					break;
				default:
					break;
			}
			Animation animation = new TranslateAnimation(lastTabIndex, currTabIndex, 0, 0);
			lastTabIndex = currTabIndex;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			img_faxian_title_cursor.startAnimation(animation);
		}
	}

}
