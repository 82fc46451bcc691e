/*
 * Shows eleven tappable entries, and each one opens a ViewingListFragment whose arguments hold a
 * title string and an integer "movie_type" code: 21 to 29, then 210 and 211. onCreate stores the
 * host activity in mContext. onCreateView inflates the layout, and initView then finds every child
 * in mView and attaches listeners, so inflation must come first. breakonclick pops the back stack,
 * MyOclick builds the arguments and hands the new fragment to FragmentHolder, and yidianOnclick
 * constructs a YidianMovieHolder. onResume and onPause bracket each visible period with
 * MobclickAgent page and session calls under a fixed page name.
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

public class ViewingDiquFragment extends BackHandledFragment{
	/**
	 * This fixed name is reported to MobclickAgent in both onResume and onPause, so onPageStart
	 * and onPageEnd always receive the same value and pair up.
	 */
	private final String mPageName = "ViewingDiquActivity";
    /**
     * Set in onCreate and read later by the analytics calls and by MyOclick when it resolves title
     * strings.
     */
    private Context mContext;
    /**
     * Holds the root inflated in onCreateView; every findViewById in initView searches it, so it
     * is non-null only after inflation.
     */
    private View mView;
    private RelativeLayout layout_music_yidian;
    private TextView tv_music_yidian;
    private LinearLayout _layout_diqu_viewing_title_back;
    private RelativeLayout _layout_yingpian_diqu_meiguo;
    private RelativeLayout _layout_yingpian_diqu_hanguo;
    private RelativeLayout _layout_yingpian_diqu_xianggang;
    private RelativeLayout _layout_yingpian_diqu_eluosi;
    private RelativeLayout _layout_yingpian_diqu_dalu;
    private RelativeLayout _layout_yingpian_diqu_taiguo;
    private RelativeLayout _layout_yingpian_diqu_yindu;
    private RelativeLayout _layout_yingpian_diqu_yingguo;
    private RelativeLayout _layout_yingpian_diqu_taiwan;
    private RelativeLayout _layout_yingpian_diqu_riben;
    private RelativeLayout _layout_yingpian_diqu_qita;

    /**
     * 当fragment第一次生成的时候调用
     */
    @Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);  
        // The fragment is already attached when onCreate runs, so getActivity() returns the host
        // here; later callbacks use this stored reference instead of asking again.
        InitData();
    }

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState){  
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would give the view two parents.
        mView = inflater.inflate(R.layout.activity_viewing_diqu, container, false);
        // Must follow the assignment above, since initView reads mView.
        initView();
        return mView;  
    }
    
    private void initView(){
    	// Each lookup assumes the layout declares that id with that widget type; a missing id
    	// gives null and the setOnClickListener call below throws, and a different type fails the
    	// cast.
    	_layout_diqu_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_diqu_viewing_title_back);
        _layout_yingpian_diqu_meiguo = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_meiguo);
        _layout_yingpian_diqu_hanguo = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_hanguo);
        _layout_yingpian_diqu_xianggang = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_xianggang);
        _layout_yingpian_diqu_eluosi = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_eluosi);
        _layout_yingpian_diqu_dalu = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_dalu);
        _layout_yingpian_diqu_taiguo = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_taiguo);
        _layout_yingpian_diqu_yindu = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_yindu);
        _layout_yingpian_diqu_yingguo = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_yingguo);
        _layout_yingpian_diqu_taiwan = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_taiwan);
        _layout_yingpian_diqu_riben = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_riben);
        _layout_yingpian_diqu_qita = (RelativeLayout) mView.findViewById(R.id.layout_yingpian_diqu_qita);
        
        //初始化意点TV电视剧
      	layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
      	tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
      	// Both the container and the text view inside it get a yidian listener, so a tap is
      	// handled even when the text view consumes it.
      	layout_music_yidian.setOnClickListener(new yidianOnclick());
      	tv_music_yidian.setOnClickListener(new yidianOnclick());
        
        // The back view has its own listener, while the eleven entries below share MyOclick, which
        // tells them apart only by view id.
        _layout_diqu_viewing_title_back.setOnClickListener(new breakonclick());
        _layout_yingpian_diqu_meiguo.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_hanguo.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_xianggang.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_eluosi.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_dalu.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_taiguo.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_yindu.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_yingguo.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_taiwan.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_riben.setOnClickListener(new MyOclick());
        _layout_yingpian_diqu_qita.setOnClickListener(new MyOclick());
    }

    private void InitData(){
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts on every resume, so each return to this screen counts as a new page
        // view.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page before ending the session, the reverse of the order in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
    
    /**
     * Only the title back view's id pops the fragment manager's back stack; any other id does
     * nothing.
     */
    class breakonclick implements View.OnClickListener{//返回上一级
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_diqu_viewing_title_back:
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
		    // A new fragment and bundle are created on each tap, so no argument from an earlier
		    // selection can carry over.
		    ViewingListFragment viewingListFragment = new ViewingListFragment();
		    Bundle bundle = new Bundle();
			// Each case stores a display title and a "movie_type" code. After 29 the codes
			// continue as 210 and 211 rather than 30 and 31; for example,
			// layout_yingpian_diqu_riben gives 210.
			switch (v.getId()) {
			// This case puts nothing in the bundle, and execution still reaches setArguments and
			// the hand-off below with empty arguments.
			case R.id.layout_diqu_viewing_title_back:
			    break;
			case R.id.layout_yingpian_diqu_meiguo://美国
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_meiguo));
			    bundle.putInt("movie_type", 21);
			    break;
			case R.id.layout_yingpian_diqu_hanguo://韩国
                bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_hanguo));
                bundle.putInt("movie_type", 22);
				break;
			case R.id.layout_yingpian_diqu_xianggang://香港
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_xianggang));
			    bundle.putInt("movie_type", 23);
				break;
			case R.id.layout_yingpian_diqu_eluosi://俄罗斯
                bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_eluosi));
                bundle.putInt("movie_type", 24);
				break;
			case R.id.layout_yingpian_diqu_dalu://大陆
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_dalu));
			    bundle.putInt("movie_type", 25);
				break;
			case R.id.layout_yingpian_diqu_taiguo://泰国
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_taiguo));
			    bundle.putInt("movie_type", 26);
				break;
			case R.id.layout_yingpian_diqu_yindu://印度
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_yindu));
			    bundle.putInt("movie_type", 27);
				break;
			case R.id.layout_yingpian_diqu_yingguo://英国
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_yingguo));
			    bundle.putInt("movie_type", 28);
				break;
			case R.id.layout_yingpian_diqu_taiwan://台湾
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_taiwan));
			    bundle.putInt("movie_type", 29);
				break;
			case R.id.layout_yingpian_diqu_riben://日本
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_riben));
			    bundle.putInt("movie_type", 210);
				break;
			case R.id.layout_yingpian_diqu_qita://其他
			    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_diqu_qita));
			    bundle.putInt("movie_type", 211);
				break;
			// An unlisted id likewise leaves the bundle empty but still opens the list fragment.
			default:
				break;
			}
			// Arguments are set before the fragment is handed over, because a fragment's arguments
			// cannot be changed once it is added and its state saved.
			viewingListFragment.setArguments(bundle);
            // Passes this fragment and the configured list fragment to
            // FragmentHolder.MusicAddToBackReplaceFragment.
            FragmentHolder.MusicAddToBackReplaceFragment(ViewingDiquFragment.this,viewingListFragment);
		}
    }
    
  //意点电视剧单击事件
    private class yidianOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_music_yidian:
			case R.id.tv_music_yidian:
				// The holder is not stored, so any effect of the tap comes from its constructor,
				// which receives the activity context and this fragment.
				new YidianMovieHolder(mContext, ViewingDiquFragment.this);
				break;
			default:
				break;
			}
		}
    }

    @Override
    protected boolean onBackPressed() {
        // Returns false on every call; leaving the screen by its own back control is handled
        // separately by breakonclick.
        return false;
    }
}
