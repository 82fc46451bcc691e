/*
 * Shows the signed-in user's recorded items in a paged list, and lets the user share one item,
 * pick several to send, or delete one. onCreate wires the list to MinikAdapter and loads the first
 * page. Each time the list comes to rest with its last row showing, getMiniKluyin asks for the
 * next page, and minikluyinJsonHttpResponseHandler appends the reply to mMiniKList. A confirmed
 * delete goes through deleteMiniKluyin; a successful reply bumps listGeneration, resets paging and
 * reloads from page zero. The static selectedMiniK is shared with the adapter, which reads and
 * toggles it, and is reset on leaving the screen or on returning from the send screen.
 */
package com.lorrimex.android.kone.activity.slideview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniKLuyinActivity extends Activity {
	private Handler mXLHandler;
	private Context mContext;
	private LinearLayout layout_minik_luyin_title_back;
	private ListView lst_minik_luyin;
	/**
	 * Backing list for the adapter. The adapter holds this same instance until updateListView
	 * hands it a new one, so items appended here appear after the adapter is notified.
	 */
	private List<MiniKEntity> mMiniKList = new ArrayList<MiniKEntity>();
	/**
	 * Items chosen in multi-select mode. It is static so MinikAdapter can read and toggle it
	 * directly, which is why every exit path replaces it with an empty list.
	 */
	public static List<MiniKEntity> selectedMiniK = new ArrayList<MiniKEntity>();
	private MinikAdapter mMinikAdapter;
	private TextView tv_to_share_minik_audio,tv_to_send_minik_audio;
	private static final int REQUEST_SEND_MINIK = 112;
	/**
	 * Page number sent with the next load. It advances as soon as a request is issued, not when
	 * the request succeeds.
	 */
	private int pageIndex = 0;
	/**
	 * Bumped when a delete succeeds. Load replies tagged with an older value are dropped, so a
	 * page from before the delete is never appended to the reloaded list.
	 */
	private int listGeneration = 0;
	/**
	 * One past the last visible row, updated by onScroll and compared with the list size to detect
	 * that the end has been reached.
	 */
	private int lastItem;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minik_luyin);
		mContext = this;
        mXLHandler = new Handler();
        layout_minik_luyin_title_back = (LinearLayout) findViewById(R.id.layout_minik_luyin_title_back);
        layout_minik_luyin_title_back.setOnClickListener(new Myonclick());
        tv_to_share_minik_audio = (TextView) findViewById(R.id.tv_to_share_minik_audio);
        tv_to_share_minik_audio.setOnClickListener(new Myonclick());
        tv_to_send_minik_audio = (TextView) findViewById(R.id.tv_to_send_minik_audio);
        tv_to_send_minik_audio.setOnClickListener(new Myonclick());
        lst_minik_luyin = (ListView) findViewById(R.id.lst_minik_luyin);
        // The adapter shares mMiniKList by reference; the list starts empty and fills as pages
        // arrive.
        mMinikAdapter = new MinikAdapter(mContext,mMiniKList);
        mMinikAdapter.setMiniKAdapterListener(new MinikAdapter.MiniKAdapterListener() {
			
			@Override
			public void deleteaction(String id) {
				deleteDialog(id);
			}
		});
        lst_minik_luyin.setAdapter(mMinikAdapter);
        lst_minik_luyin.setOnScrollListener(new MyListOnScrollListener());
        // The first load requests page 0 and leaves pageIndex at 1.
        getMiniKluyin();
	}
	
	


	/**
	 * Asks for confirmation; only the positive button sends the delete request for this id.
	 */
	private void deleteDialog(final String id) {
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.delete_work_miaoshu);
        builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMiniKluyin(id);
				dialog.dismiss();
			}
		});
        builder.setNegativeButton(R.string.delete_work_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        builder.create().show();
	}  





	/**
	 * Handles the title back area and the two footer buttons, which swap visibility to show which
	 * select mode is active.
	 */
	private class Myonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_minik_luyin_title_back:
				// Clear the shared selection so it does not carry into the next visit.
				selectedMiniK = new ArrayList<MiniKEntity>();
				finish();
				break;
			// The share button switches the adapter to multi-select, which shows a select icon on
			// each row, and puts the send button in its place.
			case R.id.tv_to_share_minik_audio:
				tv_to_send_minik_audio.setVisibility(View.VISIBLE);
				tv_to_share_minik_audio.setVisibility(View.GONE);
				mMinikAdapter.ChageSelectState(false);
				break;
			case R.id.tv_to_send_minik_audio:
				// With items selected, send opens the edit screen with a copy of the selection.
				// With nothing selected, it only returns to single mode.
				if (selectedMiniK.size()>0) {
					Intent intent = new Intent(mContext, MiniKEditWorkActivity.class);
					List<MiniKEntity> tempList = new ArrayList<MiniKEntity>();
					tempList.addAll(selectedMiniK);
					intent.putExtra("key_tempList", (ArrayList<MiniKEntity>)tempList);
					startActivityForResult(intent, REQUEST_SEND_MINIK);
				}else{
					tv_to_send_minik_audio.setVisibility(View.GONE);
					tv_to_share_minik_audio.setVisibility(View.VISIBLE);
					mMinikAdapter.ChageSelectState(true);
				}
				
				break;
			}
			
		}
		
	}
	
	private void getTestData(){
		MiniKEntity mi1 = new MiniKEntity();
		mi1.setId("10");
		mi1.setTitle("我是谁！");
		
		MiniKEntity mi2 = new MiniKEntity();
		mi2.setId("20");
		mi2.setTitle("你好，你好");
		
		MiniKEntity mi3 = new MiniKEntity();
		mi3.setId("30");
		mi3.setTitle("大地");
		
		MiniKEntity mi4 = new MiniKEntity();
		mi4.setId("40");
		mi4.setTitle("我想我是海");
		
		MiniKEntity mi5 = new MiniKEntity();
		mi5.setId("50");
		mi5.setTitle("明天会更好");

		MiniKEntity mi6 = new MiniKEntity();
		mi6.setId("60");
		mi6.setTitle("哈哈哈");
		
		mMiniKList.add(mi1);
		mMiniKList.add(mi2);
		mMiniKList.add(mi3);
		mMiniKList.add(mi4);
		mMiniKList.add(mi5);
		mMiniKList.add(mi6);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the send screen resets to single mode: the selection is cleared and a
		// new adapter is built over the same list, with its select flag starting as true.
		if (requestCode==REQUEST_SEND_MINIK) {
			tv_to_send_minik_audio.setVisibility(View.GONE);
			tv_to_share_minik_audio.setVisibility(View.VISIBLE);
			selectedMiniK = new ArrayList<MiniKEntity>();
			mMinikAdapter = new MinikAdapter(mContext,mMiniKList);
			mMinikAdapter.setMiniKAdapterListener(new MinikAdapter.MiniKAdapterListener() {

				@Override
				public void deleteaction(String id) {
					deleteDialog(id);
				}
			});
			lst_minik_luyin.setAdapter(mMinikAdapter);
		}
	}

	/**
	 * Does nothing when no user is stored, and pageIndex then stays as it is. Example: after two
	 * loads pageIndex is 2, so the next request asks for page 2.
	 */
	public void getMiniKluyin(){
		UserEntity user = AboutPreferences.getUser(mContext);
		if (user!=null) {
			RequestParams params = new RequestParams();
			params.put("user_id", user.getUserId());
			params.put("page", pageIndex);
			// Captures the generation at request time so the reply can be checked against it.
			final int generation = listGeneration;
			HttpGetPostUtil.get("http://app.minik-service.example/web.php?r=new/Minik", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (generation == listGeneration) {
						minikluyinJsonHttpResponseHandler.onSuccess(statusCode, headers, response);
					}
				}
			});
			pageIndex++;
		}
		
	}
	/**
	 * Loads the next page when scrolling stops with the last row showing. Example: first visible
	 * row 14 with 6 rows visible gives lastItem 20; with 20 items loaded and the scroll idle, the
	 * next page is requested.
	 */
	private class MyListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lastItem == mMiniKList.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 加载下一页数据
				getMiniKluyin();
				Log.e("", "分页数据了！");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
		}

	}
	/**
	 * Parses a page reply. When "result" is true, Gson reads the "minik" array into MiniKEntity
	 * objects and they are appended. Otherwise nothing is added, but the list is still refreshed.
	 * A missing key raises JSONException, which is only printed.
	 */
	private JsonHttpResponseHandler minikluyinJsonHttpResponseHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				Boolean result = response.getBoolean("result");
				if (result) {
					JSONArray jsonarray_list_array = response
							.getJSONArray("minik");
					List<MiniKEntity> temp = new Gson().fromJson(jsonarray_list_array.toString(),
							new TypeToken<ArrayList<MiniKEntity>>() {

							}.getType());
					mMiniKList.addAll(temp);
					mMinikAdapter.updateListView(mMiniKList);
				}else{
					List<MiniKEntity> temp = new ArrayList<MiniKEntity>();
					mMiniKList.addAll(temp);
					mMinikAdapter.updateListView(mMiniKList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	};
	
	/**
	 * Sends the delete for one item id; the list is reloaded in the reply handler, not here.
	 */
	public void deleteMiniKluyin(String id){
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpGetPostUtil.get("http://app.minik-service.example/web.php?r=new/Minikdel", params, deleteJsonHttpResponseHandler);
	}
	private JsonHttpResponseHandler deleteJsonHttpResponseHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				Boolean result = response.getBoolean("result");
				if (result) {
					// Invalidates replies to loads still in flight, then restarts paging from page
					// 0 into a new list, which updateListView hands to the adapter when the first
					// page arrives.
					listGeneration++;
					pageIndex = 0;
					mMiniKList = new ArrayList<MiniKEntity>();
					getMiniKluyin();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	};
	

	/**
	 * Back does the same as the title back button: it clears the shared selection, then finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			selectedMiniK = new ArrayList<MiniKEntity>();
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
