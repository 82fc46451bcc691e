/*
 * Shows a paged list of singers whose names match the keyword passed in the launching intent under
 * "singer_key_word". Each getSingerData call requests the next page from the search service. The
 * shared JSON handler appends the parsed singers to mSortList, which is the same list the adapter
 * displays. Scrolling until the footer row is in view and then stopping shows a loading GIF and,
 * after a half-second pause on a background thread, requests the following page. Tapping a singer
 * opens SingerPersonalActivity with that entity.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.TopSortListViewAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索更多歌手
 */

public class MoreSearchSingerActivity extends Activity{

	private Context mContext;
	private LinearLayout layout_more_search_singer_break;
	private Activity mView;
	private ListView lv_more_search_singer;
	private TopSortListViewAdapter mTopSortListViewAdapter;
	/**
	 * Backing list shared with the adapter. The shown code only appends to it, so pages build up
	 * in the order their responses arrive.
	 */
	private List<SingerEntity> mSortList =new ArrayList<SingerEntity>();
	/**
	 * Next page to request. It starts at 0 and getSingerData advances it right after sending, so
	 * the first call asks for page 0 and the second for page 1.
	 */
	private int mPage = 0;
	private View loadMoreView;
	private GifView itemFootGifView;
	/**
	 * Index of the last visible row, footer included, refreshed on every scroll callback and read
	 * when scrolling stops.
	 */
	private int lastItem;
	private String keywords;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_search_singer);

		mContext = this;
		mView = this;		
		keywords = getIntent().getStringExtra("singer_key_word");
		// The first page is requested before the views exist. The adapter is later built on this
		// same mSortList, so a response that arrives afterwards still shows up.
		getSingerData();

		InitView();
		new ToControlHolder(mContext, MoreSearchSingerActivity.this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	private void InitView(){

		layout_more_search_singer_break=(LinearLayout)mView.findViewById(R.id.layout_more_search_singer_break);
		layout_more_search_singer_break.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		lv_more_search_singer=(ListView)mView.findViewById(R.id.lv_more_search_singer);
		mTopSortListViewAdapter=new TopSortListViewAdapter(mContext, mSortList);
		lv_more_search_singer.setAdapter(mTopSortListViewAdapter);
		lv_more_search_singer.setOnScrollListener(new MyListOnScrollListener());
		lv_more_search_singer.setOnItemClickListener(new singerOnItemClick());
		
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout,null);
		itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		// The footer sits at index mSortList.size(), and both the scroll and the click listeners
		// rely on that position.
		lv_more_search_singer.addFooterView(loadMoreView);
		mTopSortListViewAdapter.updateListView(mSortList);
	}
	
	private class MyListOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with first visible row 5 and 6 rows on screen, lastItem is 10; with 10
			// singers loaded, row 10 is the footer.
			lastItem = firstVisibleItem + visibleItemCount - 1 ;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Loads more only when the footer is the last row showing and scrolling has come to
			// rest (state 0 is SCROLL_STATE_IDLE).
			if(lastItem == mSortList.size()){ 

				if(scrollState == 0){ 
					loadMoreView.setVisibility(View.VISIBLE);
					new Thread(new Runnable(){
						public void run(){
							try{
								Thread.sleep(500);
							}catch(Exception e){
								e.printStackTrace();
							}
							getSingerData();
						}
					}).start();
				}
			}		
		}
	}
	
	@SuppressWarnings("deprecation")
	private JsonHttpResponseHandler SearchSingerJsonHttpResponseHandler=new JsonHttpResponseHandler() {
	
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			try {
				
				// If status is false, nothing is appended, but the footer is still hidden below so
				// the loading GIF goes away.
				Boolean isSuccess=response.getBoolean("status");
				
				if (isSuccess) {
				
					JSONArray jsonArray=response.getJSONArray("data");
					Gson gson = new Gson(); 
					ArrayList<SingerEntity> singerTopList = new ArrayList<SingerEntity>();
					singerTopList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SingerEntity>>() {}.getType());
					mSortList.addAll(singerTopList);
				}
				
				loadMoreView.setVisibility(View.GONE);
				mTopSortListViewAdapter.updateListView(mSortList);
			
			} catch (Exception e) {

				// A missing key or a parse failure lands here, before the footer is hidden, so the
				// list stays unchanged and the footer stays visible.
				e.printStackTrace();
			}	
		}
	
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable t, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, t, errorResponse);
		}
	};
	
	/**
	 * Synchronized because both the UI thread (onCreate) and the load-more worker thread call it,
	 * and both read and advance mPage.
	 */
	private synchronized void getSingerData(){
	
		RequestParams requestParams=new RequestParams();
		requestParams.put("singer", keywords);
		requestParams.put("page", mPage);
        HttpGetPostUtil.get("http://app.songbox.example/TP/Frontend/Kone/Singer_search", requestParams, SearchSingerJsonHttpResponseHandler);	   
        mPage++;
	}
	private class singerOnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// A position equal to the list size is the footer row, which holds no singer.
			if (position >= mSortList.size()) {
				return;
			}
			SingerEntity singerEntity=mSortList.get(position);
			Intent intent = new Intent(mContext,SingerPersonalActivity.class);
			intent.putExtra("key_Intent_is_find_singer", false);
			intent.putExtra("dataEntity",singerEntity);
			mContext.startActivity(intent);
		}
		
	}
	
}
