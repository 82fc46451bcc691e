package com.lorrimex.android.kone.fragment.movie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.viewing.HotViewingAdapter;
import com.lorrimex.android.kone.fragment.BackHandledFragment;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.holder.YidianMovieHolder;
import com.lorrimex.android.kone.model.music.NewSongEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.GridViewWithHeaderAndFooter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好评专题：显示全部电影专题（首页只显示前两个），点击进入专题的电影列表
 */
public class ViewingSpecialFragment extends BackHandledFragment {
	private final String mPageName = "ViewingSpecialActivity";
	private Context mContext;
	private View mView;
	private ArrayList<NewSongEntity> newsongList = new ArrayList<NewSongEntity>();
	private HotViewingAdapter _HotViewingAdapter;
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
		RequestParams params = new RequestParams();
		params.put("type", "19");
		HttpGetPostUtil.get("http://app.kmedia.example/api/get_content_list", params, specialJsonHttpResponseHandler);
	}

	private void InitView() {
		_layout_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_viewing_title_back);
		_layout_viewing_title_back.setOnClickListener(new myOnclick());
		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		layout_music_yidian.setOnClickListener(new myOnclick());
		tv_music_yidian.setOnClickListener(new myOnclick());
		_tv_viewing_title = (TextView) mView.findViewById(R.id.tv_viewing_title);
		_tv_viewing_title.setText(getString(R.string.viewing_tv_haoping));

		_viewing_gridview = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.gv_viewing_gridview);
		_viewing_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_HotViewingAdapter = new HotViewingAdapter(newsongList);
		_viewing_gridview.setAdapter(_HotViewingAdapter);
		_viewing_gridview.setOnItemClickListener(new myOnitemclick());
	}

	/**
	 * 返回 {"result":true,"data":[...]}，result 为 false 时保持原列表
	 */
	private JsonHttpResponseHandler specialJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				if (response.getBoolean("result")) {
					JSONArray itemList = response.getJSONArray("data");
					newsongList = new Gson().fromJson(itemList.toString(), new TypeToken<ArrayList<NewSongEntity>>() {
					}.getType());
					if (_HotViewingAdapter != null) {
						_HotViewingAdapter.updateListView(newsongList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	};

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
					new YidianMovieHolder(mContext, ViewingSpecialFragment.this);
					break;
			}
		}
	}

	//专题点击，进入专题电影列表
	private class myOnitemclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HotMovieListFragment hotMovieListFragment = new HotMovieListFragment();
			Bundle argument = new Bundle();
			argument.putSerializable("hotmovie", newsongList.get(position));
			hotMovieListFragment.setArguments(argument);
			FragmentHolder.MusicAddToBackReplaceFragment(ViewingSpecialFragment.this, hotMovieListFragment);
		}
	}
}
