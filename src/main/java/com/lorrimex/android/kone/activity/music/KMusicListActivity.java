/*
 * Shows a song ranking list, fetched once on creation, with a back area and a two-view entry that
 * opens the song-request holder. Gson parses the fetched JSON array into the same list instance
 * the adapter was built with, so the handler replaces that list's contents in place and then
 * refreshes the adapter. Saved-instance state goes through SaveInfoHolder in both directions.
 * Umeng page timing starts in onResume and ends in onPause.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.KSongListAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * K歌榜单：KTV热唱歌曲列表，第一行带检索入口（KMusicSearchActivity）
 */
public class KMusicListActivity extends Activity {
	private final String mPageName = "KMusicListActivity";
	private Context mContext;
	private ListView mListView;
	private LinearLayout backLl;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	private KSongListAdapter mKSongListAdapter;
	private List<SongEntity> dataList = new ArrayList<SongEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kmusic_list);
		mContext = this;
		// initView binds the views and fires the ranking request. The response arrives
		// asynchronously, after onCreate has returned.
		initView();
		new ToControlHolder(mContext, this);
		// Restores whatever SaveInfoHolder stored in onSaveInstanceState. On a first launch
		// savedInstanceState is null and is passed on as null.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		backLl = (LinearLayout) findViewById(R.id.kmusic_list_back_ll);
		backLl.setOnClickListener(new myonclick());
		layout_music_yidian = (RelativeLayout) findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) findViewById(R.id.tv_music_yidian);
		layout_music_yidian.setOnClickListener(new myonclick());
		tv_music_yidian.setOnClickListener(new myonclick());

		mListView = (ListView) findViewById(R.id.kmusic_list_lv);
		mKSongListAdapter = new KSongListAdapter(mContext, dataList, true);
		mListView.setAdapter(mKSongListAdapter);

		HttpGetPostUtil.get("http://app.music-rank.example/TP/Frontend/Kone/Home", kSongJsonHttpResponseHandler);
	}

	/**
	 * 返回 {"status":true,"data":[歌曲...]}
	 */
	private JsonHttpResponseHandler kSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// When status is false, the list keeps its previous contents. A missing key or
				// malformed data throws, the exception is only printed, and the list stays
				// unchanged.
				if (response.getBoolean("status")) {
					JSONArray arry = response.getJSONArray("data");
					List<SongEntity> songs = new Gson().fromJson(arry.toString(), new TypeToken<ArrayList<SongEntity>>() {
					}.getType());
					// Clearing before addAll replaces the rows instead of appending to them, so a
					// repeated response does not duplicate songs.
					dataList.clear();
					dataList.addAll(songs);
					mKSongListAdapter.updateListView(dataList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Shows the network-error toast; the list is left as it was.
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
		}
	};

	class myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The layout and its text view map to the same action, so a tap on either one creates
			// a YidianMusicHodler.
			switch (v.getId()) {
				case R.id.kmusic_list_back_ll:
					finish();
					break;
				case R.id.layout_music_yidian:
				case R.id.tv_music_yidian:
					new YidianMusicHodler(mContext);
					break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
