/*
 * Shows a list of year rows for movies and routes each tap to the next screen. onCreate keeps the
 * host activity as the context, and onCreateView inflates the layout and wires a click listener to
 * each row. A year row opens a ViewingListFragment whose arguments carry a title and a numeric
 * movie_type. The back row pops the fragment back stack, and the yidian row and its text build a
 * YidianMovieHolder. onResume and onPause report the page to MobclickAgent analytics.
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

public class ViewingYearsFragment extends BackHandledFragment {
    /**
     * Page name for MobclickAgent; the same value goes to onPageStart and onPageEnd so the start
     * and end calls match.
     */
    private final String mPageName = "ViewingYearsActivity";
    private Context mContext;
    private RelativeLayout _layout_years_2010, _layout_years_2011, _layout_years_2012, _layout_years_2013, _layout_years_2014,
            _layout_years_2015, _layout_years_qita,layout_music_yidian;
    private TextView tv_music_yidian;
    private LinearLayout _layout_years_viewing_title_back;

    private View mView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mContext is already set when the click listeners and
        // onResume use it.
        InitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.activity_viewing_years, container, false);
        InitView();
        return mView;
    }

    private void InitData() {
        mContext = getActivity();
    }

    /**
     * Needs mView, so it must run only after the inflate in onCreateView.
     */
    private void InitView() {
        _layout_years_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_years_viewing_title_back);

        _layout_years_2015 = (RelativeLayout) mView.findViewById(R.id.layout_years_2015);
        _layout_years_2014 = (RelativeLayout) mView.findViewById(R.id.layout_years_2014);
        _layout_years_2013 = (RelativeLayout) mView.findViewById(R.id.layout_years_2013);
        _layout_years_2012 = (RelativeLayout) mView.findViewById(R.id.layout_years_2012);
        _layout_years_2011 = (RelativeLayout) mView.findViewById(R.id.layout_years_2011);
        _layout_years_2010 = (RelativeLayout) mView.findViewById(R.id.layout_years_2010);
        _layout_years_qita = (RelativeLayout) mView.findViewById(R.id.layout_years_qita);
        layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);


        /**
         * 依电影
         * */
       layout_music_yidian.setOnClickListener(new yidianonclick());
       // The row and its text view each get their own listener, and the switch in yidianonclick
       // accepts either id.
       tv_music_yidian.setOnClickListener(new  yidianonclick());

        /**
         * 返回的点击事件
         */
        _layout_years_viewing_title_back.setOnClickListener(new breakonclick());

        /**
         * 年份点击事件
         */
        _layout_years_2015.setOnClickListener(new Myclick());
        _layout_years_2014.setOnClickListener(new Myclick());
        _layout_years_2013.setOnClickListener(new Myclick());
        _layout_years_2012.setOnClickListener(new Myclick());
        _layout_years_2011.setOnClickListener(new Myclick());
        _layout_years_2010.setOnClickListener(new Myclick());
        _layout_years_qita.setOnClickListener(new Myclick());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each visible stretch of the page is
        // reported as one start and one end.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }



    /**
     * 年份点击事件
     */
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new list fragment and bundle are built on each tap, so arguments never carry over
            // from an earlier tap.
            ViewingListFragment listFragment = new ViewingListFragment();
            Bundle bundle = new Bundle();
            // For example, tapping the 2013 row stores titlename "2013" and movie_type 43. The
            // codes run from 41 for 2015 up to 47 for the qita row. An id not listed here leaves
            // the bundle empty, but the list fragment is still shown.
            switch (v.getId()) {
                case R.id.layout_years_2015:
                    bundle.putString("titlename", "2015");
                    bundle.putInt("movie_type", 41);
                    break;
                case R.id.layout_years_2014:
                    bundle.putString("titlename", "2014");
                    bundle.putInt("movie_type", 42);
                    break;
                case R.id.layout_years_2013:
                    bundle.putString("titlename", "2013");
                    bundle.putInt("movie_type", 43);
                    break;
                case R.id.layout_years_2012:
                    bundle.putString("titlename", "2012");
                    bundle.putInt("movie_type", 44);
                    break;
                case R.id.layout_years_2011:
                    bundle.putString("titlename", "2011");
                    bundle.putInt("movie_type", 45);
                    break;
                case R.id.layout_years_2010:
                    bundle.putString("titlename", "2010");
                    bundle.putInt("movie_type", 46);
                    break;
                case R.id.layout_years_qita:
                    // Unlike the year rows, this title comes from a string resource rather than a
                    // fixed literal.
                    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_years_qita));
                    bundle.putInt("movie_type", 47);
                    break;

            }

            // Arguments must be set before the fragment is handed over, so they are in place when
            // it is created.
            listFragment.setArguments(bundle);
            // This fragment and the new list fragment are both passed to FragmentHolder, which
            // takes care of the swap.
            FragmentHolder.MusicAddToBackReplaceFragment(ViewingYearsFragment.this, listFragment);
        }
    }

    /**
     * 返回的点击事件
     */
    class breakonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.layout_years_viewing_title_back:
                    // Undoes the last back-stack transaction, returning to the screen that added
                    // this one.
                    getFragmentManager().popBackStack();
                    break;

            }
        }
    }
    /**
     * 依电影点击监听
     */
    private class yidianonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_music_yidian:
                case R.id.tv_music_yidian:
                    // Building the holder is the whole action. No reference to it is kept here.
                    new YidianMovieHolder(mContext,ViewingYearsFragment.this);
                    break;
            }
        }
    }

}
