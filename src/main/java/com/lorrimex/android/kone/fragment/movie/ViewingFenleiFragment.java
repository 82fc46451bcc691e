/*
 * Shows eleven tappable entries, and each one opens a ViewingListFragment whose arguments carry a
 * title string and an integer "movie_type" code: 31 to 39, then 310 and 311. The host activity is
 * captured in onCreate, and the layout is inflated in onCreateView before initView resolves its
 * children and registers listeners, which requires that order. breakonclick pops the back stack,
 * MyOclick fills the arguments and passes the new fragment to FragmentHolder, and yidianonclik
 * constructs a YidianMovieHolder. MobclickAgent page and session calls in onResume and onPause
 * mark when the screen is visible.
 */
package com.lorrimex.android.kone.fragment.movie;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.fragment.BackHandledFragment;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.holder.YidianMovieHolder;
import com.umeng.analytics.MobclickAgent;

public class ViewingFenleiFragment extends BackHandledFragment{
	/**
	 * Constant page name passed to both onPageStart and onPageEnd, so the two calls always name
	 * the same page.
	 */
	private final String mPageName = "ViewingFenleiActivity";
    /**
     * Assigned once in onCreate; used for the analytics session calls and for looking up the
     * titles placed in each list fragment's arguments.
     */
    private Context mContext;
    /**
     * Root view of the inflated layout; initView reads it, so it must be assigned before initView
     * runs.
     */
    private View mView;
    private RelativeLayout layout_music_yidian;
    private TextView tv_music_yidian;
    private LinearLayout _layout_fenlei_viewing_title_back;
    private RelativeLayout _layout_yingpian_fenlei_aiqing;
    private RelativeLayout _layout_yingpian_fenlei_dongzuo;
    private RelativeLayout _layout_yingpian_fenlei_xiju;
    private RelativeLayout _layout_yingpian_fenlei_donghua;
    private RelativeLayout _layout_yingpian_fenlei_3D;
    private RelativeLayout _layout_yingpian_fenlei_guzhuang;
    private RelativeLayout _layout_yingpian_fenlei_maoxian;
    private RelativeLayout _layout_yingpian_fenlei_xuanyi;
    private RelativeLayout _layout_yingpian_fenlei_kehuan;
    private RelativeLayout _layout_yingpian_fenlei_kongbu;
    private RelativeLayout _layout_yingpian_fenlei_qita;

    /**
     * 当fragment第一次生成的时候调用
     */
    @Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);  
        // getActivity() already returns the host at this point because attachment precedes
        // onCreate; the reference is kept for later listeners.
        InitData();
    }

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState){  
        // Passing false leaves adding the view to container to the fragment manager, which does so
        // after this method returns.
        mView = inflater.inflate(R.layout.activity_viewing_fenlei, container, false);
        // Runs only after mView is set, since every lookup inside initView goes through it.
        initView();
        return mView;  
    }
    
    private void initView(){
    	// Every cast assumes the layout holds that id as that widget type; a missing id leaves a
    	// null field and makes the listener registration below throw.
    	_layout_fenlei_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_fenlei_viewing_title_back);
        _layout_yingpian_fenlei_aiqing = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_aiqing);
        _layout_yingpian_fenlei_dongzuo = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_dongzuo);
        _layout_yingpian_fenlei_xiju = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_xiju);
        _layout_yingpian_fenlei_donghua = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_donghua);
        _layout_yingpian_fenlei_3D = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_3D);
        _layout_yingpian_fenlei_guzhuang = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_guzhuang);
        _layout_yingpian_fenlei_maoxian = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_maoxian);
        _layout_yingpian_fenlei_xuanyi = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_xuanyi);
        _layout_yingpian_fenlei_kehuan = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_kehuan);
        _layout_yingpian_fenlei_kongbu = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_kongbu);
        _layout_yingpian_fenlei_qita = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_fenlei_qita);
        
        //初始化意点TV电视剧
      	layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
      	tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
      	// The text view gets its own yidian listener in addition to its container, so a tap that
      	// the text view consumes still opens the holder.
      	layout_music_yidian.setOnClickListener(new yidianonclik());
      	tv_music_yidian.setOnClickListener(new yidianonclik()); 
      	
        // The back control uses breakonclick, and the eleven entries that follow all share
        // MyOclick, which distinguishes them by view id.
        _layout_fenlei_viewing_title_back.setOnClickListener(new breakonclick());
        _layout_yingpian_fenlei_aiqing.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_dongzuo.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_xiju.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_donghua.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_3D.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_guzhuang.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_maoxian.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_xuanyi.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_kehuan.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_kongbu.setOnClickListener(new MyOclick());
        _layout_yingpian_fenlei_qita.setOnClickListener(new MyOclick());
    }

    private void InitData(){
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the page on each resume means every return to this screen is recorded as a new
        // visit.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page first and then the session, reversing the order used in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
    
    /**
     * Reacts only to the title back view's id by popping the fragment manager's back stack; other
     * ids fall to default and are ignored.
     */
    class breakonclick implements View.OnClickListener{//返回上一级
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_fenlei_viewing_title_back:
			        getFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}
    }
    
    class MyOclick implements View.OnClickListener{//按钮单击事件
		@Override
		public void onClick(View v) {
		    // Building a new fragment and bundle for each tap keeps the arguments of separate
		    // selections apart.
		    ViewingListFragment viewingListFragment = new ViewingListFragment();
		    Bundle bundle = new Bundle();
			// Each case stores a display title and a "movie_type" code. After 39 the codes jump to
			// 310 and 311; for example, layout_yingpian_fenlei_kongbu gives 310 and
			// layout_yingpian_fenlei_qita gives 311.
			switch (v.getId()) {
			case R.id.layout_yingpian_fenlei_aiqing://爱情
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_aiqing));
				bundle.putInt("movie_type", 31);
				break;
			case R.id.layout_yingpian_fenlei_dongzuo://动作
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_dongzuo));
			    bundle.putInt("movie_type", 32);
				break;
			case R.id.layout_yingpian_fenlei_xiju://喜剧
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_xiju));
			    bundle.putInt("movie_type", 33);
				break;
			case R.id.layout_yingpian_fenlei_donghua://动画
                bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_donghua));
                bundle.putInt("movie_type", 34);
				break;
			case R.id.layout_yingpian_fenlei_3D://3D
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_3D));
			    bundle.putInt("movie_type", 35);
				break;
			case R.id.layout_yingpian_fenlei_guzhuang://古装
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_guzhuang));
			    bundle.putInt("movie_type", 36);
				break;
			case R.id.layout_yingpian_fenlei_maoxian://冒险
                bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_maoxian));
                bundle.putInt("movie_type", 37);
				break;
			case R.id.layout_yingpian_fenlei_xuanyi://悬疑
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_xuanyi));
			    bundle.putInt("movie_type", 38);
				break;
			case R.id.layout_yingpian_fenlei_kehuan://科幻
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_kehuan));
			    bundle.putInt("movie_type", 39);
				break;
			case R.id.layout_yingpian_fenlei_kongbu://恐怖
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_kongbu));
			    bundle.putInt("movie_type", 310);
				break;
			case R.id.layout_yingpian_fenlei_qita://其他
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_fenlei_qita));
			    bundle.putInt("movie_type", 311);
				break;
			// An id not listed above leaves the bundle empty, yet that empty bundle is still
			// attached and the list fragment still opened.
			default:
				break;
			}
			// setArguments comes before the hand-off, because arguments cannot be replaced once
			// the fragment is added and its state saved.
			viewingListFragment.setArguments(bundle);
            // Gives FragmentHolder.MusicAddToBackReplaceFragment this fragment and the newly
            // configured list fragment.
            FragmentHolder.MusicAddToBackReplaceFragment(ViewingFenleiFragment.this,viewingListFragment);
		}
    }
    //意点电视剧单击事件
    private class yidianonclik implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_music_yidian:
			case R.id.tv_music_yidian:
				// The new holder is discarded right away, so its constructor, which is given the
				// activity context and this fragment, does all of the work.
				new YidianMovieHolder(mContext, ViewingFenleiFragment.this);
				break;

			default:
				break;
			}
		}
    	
    }

    @Override
    protected boolean onBackPressed() {
        // Always false; this screen's own back button is served by breakonclick rather than by
        // this method.
        return false;
    }
}
