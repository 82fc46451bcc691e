package com.lorrimex.android.kone.fragment.movie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.viewing.ViewingAdapter;
import com.lorrimex.android.kone.dao.localmovie.LocalMovieDao;
import com.lorrimex.android.kone.fragment.BackHandledFragment;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.holder.YidianMovieHolder;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地电影列表：按 movie_type 查询本地电影库并分页显示（每页12部）
 * 11 影片枢纽, 12 豆瓣排行, 13 本店推荐; 21-29/210 地区, 211 其他地区;
 * 31-39/310 类型, 311 其他类型; 41-46 年份, 47 其他年份
 */
public class ViewingListFragment extends BackHandledFragment {
	private final String mPageName = "ViewingListActivity";
	private static final int PAGE_SIZE = 12;
	private Context mContext;
	private View mView;
	private LocalMovieDao _LocalMovieDao;
	private String mTitleName;
	private int mMovieType;
	private int pageIndex = 0;
	private int lastItem;
	private boolean isLastData = false;
	private List<LocalMovieEntity> LocalMovieEntityLists = new ArrayList<LocalMovieEntity>();
	private ViewingAdapter _ViewingAdapter;
	private GridViewWithHeaderAndFooter _viewing_gridview;
	private TextView _tv_viewing_title;
	private LinearLayout _layout_viewing_title_back;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_hot_movie_list, container, false);
		InitView();
		return mView;
	}

	private void InitData() {
		mContext = getActivity();
		_LocalMovieDao = new LocalMovieDao(mContext);
		mTitleName = getArguments().getString("titlename");
		mMovieType = getArguments().getInt("movie_type");
		LocalMovieEntityLists.addAll(getPageData(pageIndex));//第一页数据
		pageIndex += 1;
	}

	private void InitView() {
		_layout_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_viewing_title_back);
		_layout_viewing_title_back.setOnClickListener(new myOnclick());
		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		layout_music_yidian.setOnClickListener(new myOnclick());
		tv_music_yidian.setOnClickListener(new myOnclick());
		_tv_viewing_title = (TextView) mView.findViewById(R.id.tv_viewing_title);
		_tv_viewing_title.setText(mTitleName);

		_viewing_gridview = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.gv_viewing_gridview);
		_viewing_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_ViewingAdapter = new ViewingAdapter(mContext, LocalMovieEntityLists);
		_viewing_gridview.setAdapter(_ViewingAdapter);
		_viewing_gridview.setOnItemClickListener(new myOnitemclick());
		_viewing_gridview.setOnScrollListener(new MyOnScrollListener());
	}

	/**
	 * 按类型查询一页本地电影
	 */
	private List<LocalMovieEntity> getPageData(int page) {
		switch (mMovieType) {
			case 11://影片枢纽
				return _LocalMovieDao.getMovie("movieId desc", page, PAGE_SIZE);
			case 12://豆瓣排行
				return _LocalMovieDao.getMovie("year desc", page, PAGE_SIZE);
			case 13://本店推荐，本店已有的电影
				return _LocalMovieDao.getMovieByKeyWord("movieId desc", "cloud", "1", page, PAGE_SIZE);
			case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 210://地区
				return _LocalMovieDao.getMovieByLikeKeyWord("year desc", "country", mTitleName, page, PAGE_SIZE);
			case 211://其他地区
				return _LocalMovieDao.getOtherMovieByLikeKeyWord("year desc", page, PAGE_SIZE);
			case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 310://类型
				return _LocalMovieDao.getClassMovieByLikeKeyWord("year desc", mTitleName, page, PAGE_SIZE);
			case 311://其他类型
				return _LocalMovieDao.getOtherClassMovieByLikeKeyWord("year desc", page, PAGE_SIZE);
			case 41: case 42: case 43: case 44: case 45: case 46://年份
				return _LocalMovieDao.getMovieByKeyWord("movieId desc", "year", mTitleName, page, PAGE_SIZE);
			case 47://其他年份
				return _LocalMovieDao.getMovieByOtherYear("year desc", page, PAGE_SIZE);
			default:
				return new ArrayList<LocalMovieEntity>();
		}
	}

	//加载下一页
	private void loadingMoreDate() {
		if (isLastData) {
			return;
		}
		List<LocalMovieEntity> tempList = getPageData(pageIndex);
		if (tempList.size() > 0) {
			pageIndex += 1;
			LocalMovieEntityLists.addAll(tempList);
			_ViewingAdapter.updateListView(LocalMovieEntityLists);
		} else {//全部数据都加载完成
			isLastData = true;
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.no_more_data_remind));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(mContext);          //统计时长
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

	class myOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_viewing_title_back:
					getFragmentManager().popBackStack();
					break;
				case R.id.tv_music_yidian:
				case R.id.layout_music_yidian:
					new YidianMovieHolder(mContext, ViewingListFragment.this);
					break;
			}
		}
	}

	//gridview 点击
	private class myOnitemclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MovieDetailFragment _MovieDetailFragment = new MovieDetailFragment();
			Bundle data = new Bundle();
			data.putSerializable("moviedetail", LocalMovieEntityLists.get(position));
			_MovieDetailFragment.setArguments(data);
			FragmentHolder.MusicAddToBackReplaceFragment(ViewingListFragment.this, _MovieDetailFragment);
		}
	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底部并停止时加载更多
			if (lastItem >= LocalMovieEntityLists.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadingMoreDate();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
		}
	}
}
