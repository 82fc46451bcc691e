/*
 * Fetches the list of charts from the server, puts two fixed entries with ids "-1" and "-2" and
 * localized titles ahead of them, and shows them all in a grid. Tapping a cell opens
 * RankDetailsActivity with the tapped entity and its grid position. The details screen uses these
 * to choose its endpoint and to compute its request key. The back and music-request views share
 * one click listener.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.RankAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.Song.TopicEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RankPageActivity extends Activity {

	private Activity mView;
	private Context mContext;

	private LinearLayout layout_rank_page_break;// back返回
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	private GridView gv_music_gridview; // 网格布局:用来加载 主题
	private RankAdapter _ViewingAdapter;

	/**
	 * Holds what the grid displays and what the item click indexes into; AnalysisToplist replaces
	 * it whole.
	 */
	private List<TopicEntity> tops = new ArrayList<TopicEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_rank_page);
		mContext = this;
		mView = this;
		InitView();
		InitData();
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {
		layout_rank_page_break = (LinearLayout) mView.findViewById(R.id.layout_rank_page_break);

		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);

		layout_rank_page_break.setOnClickListener(new Myonclick());
		tv_music_yidian.setOnClickListener(new Myonclick());
		layout_music_yidian.setOnClickListener(new Myonclick());

		gv_music_gridview = (GridView) mView.findViewById(R.id.gv_music_gridview);
		gv_music_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_music_gridview.setOnItemClickListener(new myOnitemclick());
		// The adapter starts out with an empty list and is filled once the chart request succeeds.
		_ViewingAdapter = new RankAdapter(mContext, tops);
		gv_music_gridview.setAdapter(_ViewingAdapter);
		_ViewingAdapter.updateListView(tops);
	}

	private void InitData() {
		// One request with no paging; topListJsonHttpResponseHandler handles the response.
		HttpGetPostUtil.get("http://app.music-rank.example/TP/Frontend/Kone/Chart", topListJsonHttpResponseHandler);

	}

	/**
	 * 解析数据
	 */
	private void AnalysisToplist(List<TopicEntity> tops2) {
		// tops and the adapter are given the same new list, so a clicked position maps to the
		// entity shown in that cell.
		tops = new ArrayList<TopicEntity>();
		tops.addAll(tops2);
		_ViewingAdapter.updateListView(tops);
	}

	private class myOnitemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, RankDetailsActivity.class);
			// The details screen subtracts 2 from this position to get its server key, which
			// depends on the two entries prepended in the response handler.
			intent.putExtra("key_Intent_rank_entity", (Serializable) tops.get(position));
			intent.putExtra("key_Intent_rank_position", position);
			startActivity(intent);
		}
	}

	private class Myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.layout_rank_page_break:
				finish();
				break;
			case R.id.layout_music_yidian:
			case R.id.tv_music_yidian:
				YidianMusicHodler intent = new YidianMusicHodler(mContext);
				break;
			}

		}
	}

	/**
	 * 获取音乐排行榜单
	 */
	private JsonHttpResponseHandler topListJsonHttpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// 防止接口异常
			try {
				// When status is false, nothing is shown and the grid stays empty.
				if (response.getBoolean("status")) {
					// Charts sit under data.data; a missing key throws, is logged below, and
					// leaves the grid unchanged.
					JSONArray arry = response.getJSONObject("data").getJSONArray("data");
					Gson gson = new Gson();
					List<TopicEntity> parsed = new ArrayList<TopicEntity>();
					parsed = gson.fromJson(arry.toString(), new TypeToken<ArrayList<TopicEntity>>() {
					}.getType());

					List<TopicEntity> tops2 = new ArrayList<TopicEntity>();

					// These entries have no image; the details screen shows bundled pictures for
					// ids "-1" and "-2" and sends them to the new-song and hot-song endpoints.
					TopicEntity temp = new TopicEntity();
					temp.setTitle(getString(R.string.rank_voice_china_text));
					temp.setId("-1");
					tops2.add(temp);
					
					temp = new TopicEntity();
					temp.setTitle(getString(R.string.rank_ktv_hot_text));
					temp.setId("-2");
					tops2.add(temp);

					// The server charts come after the two fixed entries, so server chart k ends
					// up at grid position k + 2.
					tops2.addAll(parsed);
					AnalysisToplist(tops2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("MusicFragment", "榜单数据  解析异常");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failure is only logged; no retry is made and the grid keeps whatever it showed
			// before.
			Logger.e("MusicFragment", "榜单数据  接口异常");
		}

	};

}
