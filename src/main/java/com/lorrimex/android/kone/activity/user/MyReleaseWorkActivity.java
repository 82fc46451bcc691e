/*
 * Shows the signed-in user's released works in a list that can be refreshed by pulling down and
 * extended by loading more, fetching them one page at a time from the server. getWorksData sends a
 * request for page pageIndex and sets isLoading, which stops refresh and load-more from starting a
 * second request while one is running. WorksJsonResponseHandler turns each page into RecordEntity
 * objects, appends them to mUserWorkList and marks the first record of each calendar day using
 * tempmap. Deleting works in steps: the adapter posts message 200 with a position to mHandle, a
 * dialog asks to confirm, deleteWork calls the server, and DeleteRecordJsonResponseHandler removes
 * the row and moves the day header if needed.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.dynamic.MyReleaseWorksAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseWorkActivity extends Activity{

	
	private Context mContext;
	// 下拉 加载更多
	private XListView list_my_release_work;
	/**
	 * Delays the refresh and load-more work by 600 ms.
	 */
	private Handler mXLHandler;// 获取数据
	private List<RecordEntity> mUserWorkList = new ArrayList<RecordEntity>();// 作品列表数据
	private MyReleaseWorksAdapter mMyReleaseWorksAdapter;
	private LinearLayout layout_mywork_title_back_ll;//	返回
	private UserEntity mUserEntity;
	/**
	 * Next page to request: raised right after a request is sent and lowered again if it fails, so
	 * after a success it points at the following page.
	 */
	private int pageIndex = 0;
	/**
	 * True from sending a list request until its handler finishes, whether it succeeds or fails.
	 */
	private boolean isLoading = false;
	/**
	 * Day strings already shown, used as a set so that only the first record of each day gets a
	 * day header; it is kept across pages and cleared on refresh.
	 */
	private Map<String, String> tempmap = new HashMap<String, String>();
	/**
	 * Index of the row waiting to be deleted; the delete response handler reads it, and each new
	 * delete message overwrites it.
	 */
	private int mPosition;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_release_work);
		mContext = this;
		mUserEntity=AboutPreferences.getUser(mContext);
		mXLHandler = new Handler();
		InitView();
	}

	private void InitView(){
		list_my_release_work=(XListView)findViewById(R.id.list_my_release_work);
		list_my_release_work.setPullLoadEnable(true);
		list_my_release_work.setPullRefreshEnable(true);
		list_my_release_work.setXListViewListener(new MyIXListView());
		layout_mywork_title_back_ll=(LinearLayout)findViewById(R.id.layout_mywork_title_back_ll);
		/**
		 * 返回
		 */
		layout_mywork_title_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The adapter gets mHandle so that a row can ask to be deleted by sending message 200 with
		// its index in arg1.
		mMyReleaseWorksAdapter=new MyReleaseWorksAdapter(mHandle,mContext, mUserWorkList);
		list_my_release_work.setAdapter(mMyReleaseWorksAdapter);
		getWorksData();
	}

	// 列表项请求删除时弹出确认框
	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			// 200 is the delete request from the adapter; any other message is ignored.
			if (msg.what == 200) {
				mPosition = msg.arg1;
				deleteDialog(mPosition);
			}
		};
	};

	/**
	 * 删除录音dialog
	 *
	 * @param position
	 */
	private void deleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.delete_work_miaoshu);
		// Only the positive button sends the delete request; the negative one just closes the
		// dialog.
		builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteWork(position);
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
	 * 删除录音
	 *
	 * @param position
	 */
	private void deleteWork(int position) {
		RequestParams params = new RequestParams();
		// The position must still be a valid index in mUserWorkList, because the server id is read
		// from the record at that index.
		params.put("audio_id", mUserWorkList.get(position).getId());
		HttpGetPostUtil.get("http://app.songshare.example/web.php?r=audio/AudioDel", params,
				new DeleteRecordJsonResponseHandler());
	}

	/**
	 *
	 * @desc 请求数据
	 */
	private void getWorksData(){
		RequestParams params = new RequestParams();
		params.put("user_id", mUserEntity.getUserId());
		params.put("page", pageIndex);
		// Set before sending so that a refresh or load-more posted while this request is running
		// does nothing.
		isLoading = true;
		HttpGetPostUtil.get("http://app.songshare.example/web.php?r=new/Audio", params,
				new WorksJsonResponseHandler());
		// The request already holds the old value, so the first call sends page 0 and leaves
		// pageIndex at 1.
		pageIndex++;
	}

	/**
	 * 列表显示完成
	 */
	private void onLoad() {
		// Both indicators are stopped because refresh and load-more both end here.
		list_my_release_work.stopRefresh();
		list_my_release_work.stopLoadMore();
		list_my_release_work.setRefreshTime("刚刚");
	}

	private class MyIXListView implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			mXLHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isLoading) {
						// A refresh starts from scratch: new list, no days shown yet, page 0, so
						// the day headers are worked out again.
						mUserWorkList = new ArrayList<RecordEntity>();
						tempmap = new HashMap<String, String>();
						pageIndex = 0;
						getWorksData();
					}

					// Runs whether or not a request was started, so the indicator stops before the
					// new data arrives.
					onLoad();

				}
			}, 600);
		}

		@Override
		public void onLoadMore() {

			mXLHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isLoading) {
						getWorksData();
					}
					onLoad();


				}
			}, 600);
		}
	}
	/**
	 * 我的作品
	 */
	private class WorksJsonResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			Gson gson = new Gson();
			try {
				boolean isResult = response.getBoolean("result");
				if (isResult) {
					JSONArray jarray = response.getJSONArray("res");
					List<RecordEntity> temp;
					// The shared static list Constant.PingfenRecords is replaced by this page's
					// records only, not by the whole list.
					Constant.PingfenRecords.clear();
					temp = gson.fromJson(jarray.toString(),
							new TypeToken<ArrayList<RecordEntity>>() {
							}.getType());
					Constant.PingfenRecords = temp;

					// i starts at 1, so recordSort counts from 1 within each page; the third
					// record of any page gets 3.
					for (int i = 1; i <= Constant.PingfenRecords.size(); i++) {
						RecordEntity t = Constant.PingfenRecords.get(i - 1);

						// Keeps the text after the last slash, so "a/b/c.mp3" gives "c.mp3"; with
						// no slash, lastIndexOf gives -1 and the whole string is kept.
						String local_name = t.getAttach().substring(
								t.getAttach().lastIndexOf("/") + 1);

						t.setLocal_name(local_name);
						if (t.getNickname().equals("")) {
							t.setNickname(getString(R.string.kfriend_no_nickname));
						}
						// A local name equal to the placeholder nickname text is stored as empty.
						RecordEntity record = new RecordEntity(t.getDb_id(),
								t.getId(), t.getUser_id(), t.getTitle(),
								t.getAvatar(), t.getAttach(), t.getShare(),
								t.getComment(), t.getLike(), t.getAdd_time(),
								t.getStatus(), t.getNickname(),
								t.getUser_signature(),
								t.getLocal_name().equals(
										getString(R.string.kfriend_no_nickname)) ? "" : t
										.getLocal_name(), t.getScore(),
								t.isSelect(), t.getUploadStatus(), t
								.getDownloadStatus(), t.getArea_id(), t
								.getRecord_description(), t.getDianzan(),
								t.getPlays(), t.getCount());
						record.setRecordSort(i);
						record.setNickname(record.getNickname());
						record.setImg(t.getImg());
						record.setImg2(t.getImg2());
						// For share "0" or "2", img holds relative paths and each one gets the
						// server base address in front; when img is empty text, null or a Boolean,
						// the record gets an empty list.
						if (("0".equals(record.getShare())) || ("2".equals(record.getShare()))) {
							ArrayList<String> imgs = new ArrayList<String>();
							Object temp2 = t.getImg();
							if (!"".equals(temp2) && temp2 != null
									&& !(temp2 instanceof Boolean)) {
								ArrayList<String> list = (ArrayList) temp2;
								for (int j = 0; j < list.size(); j++) {
									imgs.add("http://app.songshare.example/"
											+ list.get(j));
								}
							}
							record.setImageUrls(imgs);
						} else if ("1".equals(record.getShare())) {
							Object temp3 = t.getImg();
							if (!"".equals(temp3) && temp3 != null
									&& !(temp3 instanceof Boolean)) {
								List<Map<String, String>> list = (List<Map<String, String>>) temp3;
								List<String> imgs = new ArrayList<String>();
								for (int j = 0; j < list.size(); j++) {
									imgs.add(list.get(j).get("path"));
								}
								record.setImageUrls(imgs);
							}
						}
						// 判断时间是否相同
						String intime = ToolUtil.getNewDayTime(Long.valueOf(t
								.getAdd_time() + "000"));
						boolean isGone = false;
						// Only the first record seen for a day string gets showday true; because
						// tempmap lasts across pages, a day carried over from the previous page
						// gets no second header.
						if (tempmap.containsKey(intime)) {
							isGone = false;
						} else{
							tempmap.put(intime, intime);
							isGone = true;
						}
						record.setShowday(isGone);
						mUserWorkList.add(record);
					}
					// The whole list built so far is handed over, not just this page.
					mMyReleaseWorksAdapter.updateListView(mUserWorkList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also reached when result is false or parsing throws, so loading is never left
			// blocked after a response.
			isLoading = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject responseString) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.network_error));
			// Lowering pageIndex makes the next load-more ask for the failed page again.
			pageIndex--;
			isLoading = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.network_error));
			pageIndex--;
			isLoading = false;
		}
	}

	/**
	 * 删除作品
	 */
	private class DeleteRecordJsonResponseHandler extends JsonHttpResponseHandler {

		/**
		 * Builds the same day key that the list loader uses to decide where the day headers go.
		 */
		private String dayOf(RecordEntity r) {
			return ToolUtil.getNewDayTime(Long.valueOf(r.getAdd_time() + "000"));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			try {
				boolean isResult = response.getBoolean("result");
				if (isResult) {
					// 删除指定位置数据
					RecordEntity removed = mUserWorkList.remove(mPosition);
					// If the removed row headed its day, the row that moves into its place takes
					// over the header, but only when it is on the same day and the row before it
					// is on a different day (or there is none). For example, with rows 3 to 5 on
					// one day and row 2 on another, deleting row 3 gives the old row 4 the header.
					if (mPosition < mUserWorkList.size()) {
						String day = dayOf(removed);
						if (day.equals(dayOf(mUserWorkList.get(mPosition)))
								&& (mPosition == 0 || !day.equals(dayOf(mUserWorkList.get(mPosition - 1))))) {
							mUserWorkList.get(mPosition).setShowday(true);
						}
					}
					mMyReleaseWorksAdapter.updateListView(mUserWorkList);
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.fav_delete_success));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject responseString) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.network_error));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.network_error));
		}

	}
}
