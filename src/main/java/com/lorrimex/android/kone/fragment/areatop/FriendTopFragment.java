/*
 * Shows a paged two-column grid of friend records fetched over HTTP, with pull-to-refresh and
 * loading of the next page when scrolling stops at the end. getFriendData sends one page request
 * for the stored user; FriendJsonResponseHandler parses the reply through the shared
 * Constant.FriendDynamicList, copies each record into mRecordEntitylist and hands that list to the
 * adapter. requestSerial, loadingFrag, isRefresh and pageIndex are shared by the request, the
 * refresh listener and the scroll listener: a refresh resets the page and the list, while
 * scrolling appends to them. The first request is sent from onCreate.
 */
package com.lorrimex.android.kone.fragment.areatop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.areatop.AreaTopAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.WrapContentGridLayoutManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendTopFragment extends Fragment{

	private Context mContext;

	private View mView;
	
	private SwipeRefreshLayout pull_down_scroll_view;
	
	private RecyclerView crl_country_top_lst;
	private List<RecordEntity> mRecordEntitylist = new ArrayList<>();	
	private WrapContentGridLayoutManager mManager;
	private AreaTopAdapter mAreaTopAdapter;	
	
	/**
	 * This is the next page to request. It is advanced when a page arrives.
	 */
	private int pageIndex = 0;
	/**
	 * lastsize is the list size before a page arrives and addsize is that page's record count;
	 * both go to the adapter so that only the new range is added when appending.
	 */
	private int lastsize = 0;
	private int addsize = 0;
	
	/**
	 * While true, scroll does not start another request; a refresh supersedes it.
	 */
	private boolean loadingFrag = false;
	/**
	 * Incremented for each request; a handler ignores any response whose captured serial is no
	 * longer the latest.
	 */
	private int requestSerial = 0;
	private boolean isRefresh = false;
	/**
	 * Adapter position of the last visible row, kept current by onScrolled and read when scrolling
	 * stops.
	 */
	private int lastVisibleItem;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		getFriendData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_popularity_top, container, false);
		InitView();
		return mView;
	}
	
	private void InitView(){
		
		pull_down_scroll_view = (SwipeRefreshLayout)mView.findViewById(R.id.pull_down_scroll_view);
		
		pull_down_scroll_view.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright, R.color.colorPrimaryDark, android.R.color.holo_orange_dark);
		pull_down_scroll_view.measure(0, 0);
		pull_down_scroll_view.setRefreshing(false);
		pull_down_scroll_view.setOnRefreshListener(new OnMyRefresh());
		
		crl_country_top_lst = (RecyclerView)mView.findViewById(R.id.crl_country_top_lst);
		
		mAreaTopAdapter = new AreaTopAdapter(mContext, mRecordEntitylist);
		mManager = new WrapContentGridLayoutManager(mContext, 2);
		crl_country_top_lst.setLayoutManager(mManager);
		// first item spans the full width of the two-column grid
		mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position == 0){
					return 2;
				}else {
					return 1;
				}
			}
		});
		crl_country_top_lst.setAdapter(mAreaTopAdapter);
		crl_country_top_lst.setHasFixedSize(true);
		crl_country_top_lst.setOnScrollListener(new MyOnScroll());

	}
	
	public void getFriendData(){
		// The flag and the serial are set before the user check, so when no user is stored nothing
		// is sent and loadingFrag stays true, and scrolling cannot start a load.
		loadingFrag = true;
		requestSerial++;
		UserEntity mUser = AboutPreferences.getUser(mContext);
		if(mUser != null){
			RequestParams rp = new RequestParams();
			rp.put("user_id", mUser.getUserId());
			// pageIndex picks the page; type, sort and area_id are sent with the same values on
			// every request.
			rp.put("page", pageIndex);
			rp.put("type", "1");
			rp.put("sort", 0);
			rp.put("area_id", 0);
			HttpGetPostUtil.get("http://app.karaoke.example/web.php?r=new/Dynamic", rp, new FriendJsonResponseHandler());
		}
	}
	
	private class FriendJsonResponseHandler extends JsonHttpResponseHandler{
		/**
		 * The field initializer runs when getFriendData builds the handler, after requestSerial
		 * was incremented, so it captures the number of that request.
		 */
		private final int serial = requestSerial;

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if(serial != requestSerial){
				return;
			}
			Gson gson = new Gson();
			try {
				if(response.getBoolean("result")){
					JSONArray user = response.getJSONArray("user");
					// The shared static list is replaced with this page's records only.
					Constant.FriendDynamicList.clear();
					Constant.FriendDynamicList = gson.fromJson(user.toString(), new TypeToken<ArrayList<RecordEntity>>(){}.getType());
									
					lastsize = mRecordEntitylist.size();
					addsize = Constant.FriendDynamicList.size();
															
					// i counts from 1 and becomes each record's rank within this page, so ranks
					// start at 1 again on every page.
					for(int i=1; i<=Constant.FriendDynamicList.size(); i++){
						RecordEntity orginMRecordEntity = Constant.FriendDynamicList.get(i -1);
						
						// The local name is the text after the last slash, so "a/b/c.mp3" gives
						// "c.mp3"; with no slash lastIndexOf returns -1 and the whole string is
						// kept.
						orginMRecordEntity.setLocal_name(orginMRecordEntity.getAttach()
								.substring(orginMRecordEntity.getAttach().lastIndexOf("/") + 1));
						if(orginMRecordEntity.getNickname().equals("")){
							orginMRecordEntity.setNickname(mContext.getString(R.string.kfriend_no_nickname));
						}					
						
						// A new RecordEntity built from the parsed one is what goes into the grid
						// list.
						RecordEntity mRecordEntity = new RecordEntity(orginMRecordEntity.getDb_id(), 
													orginMRecordEntity.getId(),
													orginMRecordEntity.getUser_id(),
													orginMRecordEntity.getTitle(),
													orginMRecordEntity.getAvatar(),
													orginMRecordEntity.getAttach(),
													orginMRecordEntity.getShare(),
													orginMRecordEntity.getComment(),
													orginMRecordEntity.getLike(),
													orginMRecordEntity.getAdd_time(),
													orginMRecordEntity.getStatus(),
													orginMRecordEntity.getNickname(),
													orginMRecordEntity.getUser_signature(),
													orginMRecordEntity.getLocal_name().equals(mContext.getString(R.string.kfriend_no_nickname)) ? "" : orginMRecordEntity.getLocal_name(),
													orginMRecordEntity.getScore(),
													orginMRecordEntity.isSelect(),
													orginMRecordEntity.getUploadStatus(),
													orginMRecordEntity.getDownloadStatus(),
													orginMRecordEntity.getArea_id(),
													orginMRecordEntity.getRecord_description(),
													orginMRecordEntity.getDianzan(),
													orginMRecordEntity.getPlays(),
													orginMRecordEntity.getCount());
						
						mRecordEntity.setRecordSort(i);						
						mRecordEntity.setNickname(mRecordEntity.getNickname());
						mRecordEntity.setImg(orginMRecordEntity.getImg());
						mRecordEntity.setImg2(orginMRecordEntity.getImg2());
						
						// For share "0" or "2", img is a list of relative paths, each prefixed
						// with the host; setImageUrls is called even when the list stays empty.
						if("0".equals(mRecordEntity.getShare()) || "2".equals(mRecordEntity.getShare())){
							ArrayList<String> imgString = new ArrayList<String>();
							Object object = orginMRecordEntity.getImg();
							// img is typed Object; it is skipped when it is an empty string, null
							// or a Boolean, and otherwise Gson will have built it as a list.
							if(!"".equals(object) && object != null && !(object instanceof Boolean)){
								ArrayList<String> mPopularityImgUrls = (ArrayList<String>) object;
								for(int j = 0; j<mPopularityImgUrls.size(); j++){
									imgString.add("http://app.karaoke.example/"+mPopularityImgUrls.get(j));
								}
							}
							mRecordEntity.setImageUrls(imgString);
						}else if("1".equals(mRecordEntity.getShare())){
							Object object = orginMRecordEntity.getImg();
							if(!"".equals(object) && object != null && !(object instanceof Boolean)){
								List<Map<String, String>> mPopularityImgUrls = (List<Map<String, String>>) object;
								ArrayList<String> imgList = new ArrayList<String>();							
								for(int j=0; j<mPopularityImgUrls.size(); j++){
									imgList.add(mPopularityImgUrls.get(j).get("path"));
								}
								mRecordEntity.setImageUrls(imgList);
							}
						}
						mRecordEntitylist.add(mRecordEntity);
					}
					
					// A refresh hands over the whole new list and redraws it; an append passes the
					// range, so with 20 rows and a 10-record page the adapter gets lastsize 20 and
					// addsize 10.
					if(isRefresh){
						mAreaTopAdapter.updatalist(mRecordEntitylist);
						mAreaTopAdapter.notifyDataSetChanged();
					}else{
						mAreaTopAdapter.updatalist(mRecordEntitylist, lastsize, addsize);
					}					
					// The page advances only when the result is true, so after a false result the
					// same page is requested again.
					pageIndex++;
				}else{
					// On a false result during a refresh, the adapter gets the emptied list, which
					// clears the grid.
					if(isRefresh){
						mAreaTopAdapter.updatalist(mRecordEntitylist);
						mAreaTopAdapter.notifyDataSetChanged();
					}					
				}
				loadingFrag = false;
			} catch (JSONException e) {
				e.printStackTrace();
				loadingFrag = false;
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			if(serial != requestSerial){
				return;
			}
			// Clearing the flag lets the next scroll send another request.
			loadingFrag = false;
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			if(serial != requestSerial){
				return;
			}
			loadingFrag = false;
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
		}
	}
	
	private class OnMyRefresh implements SwipeRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh() {
			pageIndex = 0;
			// A new list replaces the old one, so the rows on screen stay until a response hands
			// the new list to the adapter.
			mRecordEntitylist = new ArrayList<>();
			isRefresh = true;
			
			// A request already running is superseded and its response ignored. The spinner is
			// hidden at once.
			getFriendData();
			pull_down_scroll_view.setRefreshing(false);
		}
		
	}
	
	private class MyOnScroll extends RecyclerView.OnScrollListener{

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);			
			// load the next page once scrolling stops at the last item
			if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAreaTopAdapter.getItemCount()){
				// With 30 rows, the load fires when position 29 is last visible and scrolling is
				// idle; isRefresh is cleared so the response takes the append path.
				if(!loadingFrag){
					isRefresh = false;
					getFriendData();
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Stored on every scroll step, because onScrollStateChanged does not get a position.
			lastVisibleItem = mManager.findLastVisibleItemPosition();
		}
	}
}
