/*
 * Shows the stored user's blocked list and lets entries be removed. On creation it wires the
 * adapter's delete callback to deleteLahei and, if a user is stored, loads the list with getLaHei.
 * A delete that the server reports as successful triggers a fresh getLaHei, so the list is
 * reloaded from the server after each such delete. Both requests go through HttpGetPostUtil.get
 * and read a boolean result field from the JSON response.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.user.UserBlackdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.model.user.BlackEntity;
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

public class BlacklistActivity extends Activity  {

	private Context mContext;
	private ListView lst_black_list;
	
	private LinearLayout layout_lahei_mingdan;
	
	private UserBlackdapter mUserBlackdapter;
	/**
	 * Starts empty and is handed to the adapter; getLaHei later replaces it with a new list and
	 * pushes that list to the adapter.
	 */
	private List<BlackEntity> mBlackList = new ArrayList<BlackEntity>();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		mContext = this;
		InitView();
	}
	private void InitView(){
		layout_lahei_mingdan = (LinearLayout)findViewById(R.id.layout_lahei_mingdan);
		layout_lahei_mingdan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lst_black_list = (ListView)findViewById(R.id.lst_black_list);
		mUserBlackdapter = new UserBlackdapter(mContext,mBlackList);
		mUserBlackdapter.setLaHeiDeleteListener(new UserBlackdapter.LaHeiDeleteListener() {
			
			@Override
			public void deleteaction(String id) {
				deleteLahei(id);
			}
		});
		lst_black_list.setAdapter(mUserBlackdapter);
		UserEntity me = AboutPreferences.getUser(mContext);
		// With no stored user nothing is requested, and the list stays empty.
		if (me != null)
			getLaHei(me.getUserId());
	}
	
	/**
	 * Sends the entry id to the delete endpoint; the response goes to
	 * deleteJsonHttpResponseHandler.
	 */
	public void deleteLahei(String id){
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpGetPostUtil.get("http://api.vendor.example/web.php?r=new/Delete_black",
				params, deleteJsonHttpResponseHandler);
	}
	
	/**
	 * Shared handler for delete responses. When result is true it reloads the list for the stored
	 * user. A false result leaves the list as it is, and so does a missing field, which only
	 * prints the JSONException.
	 */
	private JsonHttpResponseHandler deleteJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				Boolean flag = response.getBoolean("result");
				if (flag) {
					UserEntity me = AboutPreferences.getUser(mContext);
					if (me != null)
						getLaHei(me.getUserId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Failures are left to the library's default handling, so the list on screen is not
		// changed.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String throwable, Throwable t) {
			super.onFailure(statusCode, headers, throwable, t);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable t,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, t, errorResponse);
		}

	};
	
	/**
	 * Fetches the blocked list for user_id and replaces the adapter's content with it.
	 */
	private void getLaHei(String user_id) {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		HttpGetPostUtil.get("http://api.vendor.example/web.php?r=new/Index_black",
				params, new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						try {
							Boolean flag = response.getBoolean("result");
							// data is read before result is checked, so a response without a data
							// array throws and the list on screen stays unchanged.
							JSONArray jsonarray = response.getJSONArray("data");
							// Reset before the check, so a response with result false clears the
							// shown list rather than keeping the old entries.
							mBlackList = new ArrayList<BlackEntity>();
							if (flag) {
								mBlackList = gson.fromJson(jsonarray.toString(),
										new TypeToken<ArrayList<BlackEntity>>() {
										}.getType());
							}
							mUserBlackdapter.updateListView(mBlackList);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String throwable, Throwable t) {
						super.onFailure(statusCode, headers, throwable, t);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable t, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, t, errorResponse);
					}

				});
	}


}
