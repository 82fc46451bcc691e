/*
 * Runs a live song search. Every edit of the input box clears the result list and, for a non-empty
 * keyword, sends a search request tagged with that keyword. Responses can arrive out of order, so
 * each handler remembers the keyword it was sent with and fills the shared result list only while
 * that keyword still equals the field's current text. The back area hides the soft keyboard before
 * finishing, and page analytics are paired in onResume and onPause.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.KSongListAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.util.HideSoftUtil;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * K歌检索：按歌名关键字搜索歌曲，结果可直接点歌
 */
public class KMusicSearchActivity extends Activity {
	private final String mPageName = "KMusicSearchActivity";
	private Context mContext;
	private LinearLayout search_title_back_ll;
	private ListView mListView;
	private EditText mEditText;
	private KSongListAdapter mKSongListAdapter;
	private List<SongEntity> mSearchsongEntities = new ArrayList<SongEntity>();
	/**
	 * Holds the latest text of the input box. Each handler compares its own keyword against this
	 * value to discard stale responses.
	 */
	private String keywords = "";//搜索的关键字

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kmusic_search);
		mContext = this;
		InitView();
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {
		search_title_back_ll = (LinearLayout) findViewById(R.id.search_title_back_ll);
		search_title_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideSoftUtil.hideSoftInputView(mContext);
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.search_lv);
		mKSongListAdapter = new KSongListAdapter(mContext, mSearchsongEntities, false);
		mListView.setAdapter(mKSongListAdapter);

		mEditText = (EditText) findViewById(R.id.search_input_content_et);
		mEditText.setHint(getString(R.string.music_search_singerormusic_hint));
		mEditText.addTextChangedListener(mTextWatcher);
		// Focus goes to the input box so typing can start at once.
		mEditText.requestFocus();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			keywords = mEditText.getText().toString();
			mSearchsongEntities.clear();//每次搜索的时候 清空歌曲列表
			// Refreshing the adapter with the emptied list blanks the screen immediately, even
			// when no request follows.
			mKSongListAdapter.updateListView(mSearchsongEntities);
			// An empty box sends no request, so clearing the text just leaves an empty list.
			if (!TextUtils.isEmpty(keywords)) {
				RequestParams params = new RequestParams();
				params.put("song", keywords);
				HttpGetPostUtil.get("http://api.songbook.example/TP/Frontend/Kone/Song_search", params, new SearchJsonHttpResponseHandler(keywords));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 搜索结果回调，只显示与当前关键字对应的结果
	 */
	private class SearchJsonHttpResponseHandler extends JsonHttpResponseHandler {
		/**
		 * The keyword this request was sent with, fixed at construction.
		 */
		private String mKeyword;

		SearchJsonHttpResponseHandler(String keyword) {
			this.mKeyword = keyword;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// For example, typing "a" and then "ab" sends two requests. If the reply for "a"
				// lands last, its keyword no longer equals keywords, so that reply is ignored and
				// the "ab" results stay.
				if (response.getBoolean("status") && mKeyword.equals(keywords)) {
					JSONArray tempArray = response.getJSONArray("data");
					List<SongEntity> songs = new Gson().fromJson(tempArray.toString(), new TypeToken<ArrayList<SongEntity>>() {
					}.getType());
					// Clearing again here drops anything an earlier reply for the same keyword
					// already added.
					mSearchsongEntities.clear();
					mSearchsongEntities.addAll(songs);
					mKSongListAdapter.updateListView(mSearchsongEntities);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Failures go only to the base handler, so the list stays empty for that keyword.
			super.onFailure(statusCode, headers, throwable, errorResponse);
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
