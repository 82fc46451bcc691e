/*
 * Shows up to four nearby people in a list and nearby works split over two grids, refreshing them
 * whenever the location broadcast arrives. InitView binds each adapter to one list field and
 * registers mLoadReceiver. The receiver calls GetUserNearbyInfo, which sends the current
 * coordinates and user id, parses the "res" and "rows" arrays with Gson, replaces the list fields,
 * and posts a message to NearByHandler. The handler hands the new lists to the three adapters.
 * Item clicks read the list fields by position, so they follow whatever lists the latest response
 * installed.
 */
package com.lorrimex.android.kone.fragment.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.OtherUserActivity;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.activity.find.NearbyPeopleActivity;
import com.lorrimex.android.kone.activity.find.NearbyWorksActivity;
import com.lorrimex.android.kone.adapter.find.NearbyPeopleAdapter;
import com.lorrimex.android.kone.adapter.find.NearbyWorksAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.find.NearbyPeopleEntity;
import com.lorrimex.android.kone.model.find.NearbyWorksEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends Fragment{
	/**
	 * The first grid receives the first two works and the second grid receives the rest, as
	 * decided in GetUserNearbyInfo.
	 */
	private NoScrollableGridView gv_nearby_works111,gv_nearby_works222;
	private NoScrollableListView lst_nearby_people;
	private Context mContext;
	private View mView;
	//附近的朋友
	private List<NearbyPeopleEntity> mNearbyPeopleList = new ArrayList<NearbyPeopleEntity>();
	/**
	 * Holds the full parsed works list from the last successful response; both grid lists are
	 * sliced from it.
	 */
	private List<NearbyWorksEntity> mNearbyWorksList = new ArrayList<NearbyWorksEntity>();
	private List<NearbyWorksEntity> mNearbyWorksList111 = new ArrayList<NearbyWorksEntity>();
	private List<NearbyWorksEntity> mNearbyWorksList222 = new ArrayList<NearbyWorksEntity>();
	//附近用户列表Adapter
	private NearbyPeopleAdapter mNearbyPeopleAdapter;
	private NearbyWorksAdapter mNearbyWorksAdapter111;
	private NearbyWorksAdapter mNearbyWorksAdapter222;
	/**
	 * Re-read from preferences on every fetch rather than once at creation.
	 */
	private UserEntity mUserEntity;
	private TextView tv_more_nearby_people;
	private TextView tv_more_nearby_works;
	//更多
	private class MyonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_more_nearby_people:
				startActivity(new Intent(mContext, NearbyPeopleActivity.class));
				break;
			case R.id.tv_more_nearby_works:
				startActivity(new Intent(mContext, NearbyWorksActivity.class));
				break;
			default:
				break;
			}
		}
		
	}
	
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment, and adapter updates run there.
     */
    Handler NearByHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		// Messages with any other what code are ignored.
    		if(msg.what==HandleWhatConfig.HANDLE_NEAR_BY_PEOPLE_WORKS){
    			// Each adapter is given the list object that the response last assigned, not the
    			// one it was built with.
    			mNearbyPeopleAdapter.updateListView(mNearbyPeopleList);
    			mNearbyWorksAdapter111.updateListView(mNearbyWorksList111);
    			mNearbyWorksAdapter222.updateListView(mNearbyWorksList222);
    		}
    		
    	};
    };
    
  /*
     * 广播接收器  定位成功
     */
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// The action string matches the one added to the filter in initRegisterBroadCast, so
    		// only location results trigger a refetch.
    		if (intent.getAction().equals(
    				"com.broadcast.location_service_get_position")) {
    			//定位成功，重新获取附近的人和作品
    			GetUserNearbyInfo();
    		}
    	}
    };
	 @Override
	    public void onCreate(@Nullable Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mContext = getActivity();
	        // Settings are restored only when the fragment is recreated; a missing key gives null
	        // for strings and false for booleans.
	        if (savedInstanceState != null) {
				AppConfig.IS_BIND =savedInstanceState.getBoolean("save_is_bind");
				AppConfig.IS_SINGLE=savedInstanceState.getBoolean("save_is_single");
				AppConfig.GE_TUI_QR_CODE=savedInstanceState.getString("save_getui_qr_code");
				AppConfig.GE_TUI_BOX_ID=savedInstanceState.getString("save_getui_box_id");
				AppConfig.IS_GETUI_4G_MODE=savedInstanceState.getBoolean("save_getui_4g_mode");
				// The single key save_udp_addr supplies both UDP addresses and the FTP URL.
				UDPClient.ADDRESS=savedInstanceState.getString("save_udp_addr");
				UDPClient.OTHERADDRESS=savedInstanceState.getString("save_udp_addr");
				AppConfig.FTP_URL=savedInstanceState.getString("save_udp_addr");
				AppConfig.MD5=savedInstanceState.getString("save_md5");
		     }
	    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// All state saving is delegated to SaveInfoHolder; this fragment writes no keys itself.
		SaveInfoHolder.putSaveInfo(outState);
    }
	
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	
    	// attachToRoot is false because the fragment manager attaches the returned view.
    	mView = inflater.inflate(R.layout.fragment_find_page, container, false);
    	// Must run after inflation, since every lookup in InitView goes through mView.
    	InitView();
        return mView;
    }
    
    /**
     * 初始化组件
     */
    
    private void InitView() {
    	tv_more_nearby_works = (TextView) mView.findViewById(R.id.tv_more_nearby_works);
    	gv_nearby_works111 = (NoScrollableGridView) mView.findViewById(R.id.gv_nearby_works111);
    	gv_nearby_works222 = (NoScrollableGridView) mView.findViewById(R.id.gv_nearby_works222);
    	
    	
    	// The adapters start on the empty initial lists; data arrives later only through
    	// updateListView from the handler.
    	mNearbyWorksAdapter111 = new NearbyWorksAdapter(mContext , mNearbyWorksList111);
    	gv_nearby_works111.setAdapter(mNearbyWorksAdapter111);
    	mNearbyWorksAdapter222 = new NearbyWorksAdapter(mContext , mNearbyWorksList222);
    	gv_nearby_works222.setAdapter(mNearbyWorksAdapter222);
    	
    	gv_nearby_works111.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(mContext, WorkSActivity.class);
				// position indexes the current value of the field, which matches what the adapter
				// last received.
				mIntent.putExtra("audio_id", mNearbyWorksList111.get(position).getId());
				mIntent.putExtra("audio_user_id", mNearbyWorksList111.get(position).getUser_id());
				mContext.startActivity(mIntent);

			}
		});
    	gv_nearby_works222.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(mContext, WorkSActivity.class);
				mIntent.putExtra("audio_id", mNearbyWorksList222.get(position).getId());
				mIntent.putExtra("audio_user_id", mNearbyWorksList222.get(position).getUser_id());
				mContext.startActivity(mIntent);
			}
		});
        
        tv_more_nearby_people = (TextView) mView.findViewById(R.id.tv_more_nearby_people);
        lst_nearby_people = (NoScrollableListView) mView.findViewById(R.id.lst_nearby_people);
        mNearbyPeopleAdapter = new NearbyPeopleAdapter(mContext, mNearbyPeopleList);
        lst_nearby_people.setAdapter(mNearbyPeopleAdapter);
        lst_nearby_people.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, OtherUserActivity.class);
				// Avatar, id, nickname and sign are passed under the key_Intent_ keys that the
				// profile screen reads.
				intent.putExtra("key_Intent_avatar",mNearbyPeopleList.get(position).getAvatar());
				intent.putExtra("key_Intent_user_id",mNearbyPeopleList.get(position).getUser_id());
				intent.putExtra("key_Intent_nickname",mNearbyPeopleList.get(position).getNickname());
				intent.putExtra("key_Intent_sign",mNearbyPeopleList.get(position).getSign());
				mContext.startActivity(intent);
			}});
        tv_more_nearby_people.setOnClickListener(new MyonClick());
        tv_more_nearby_works.setOnClickListener(new MyonClick());
        // The receiver is registered here and unregistered in onDestroy.
        initRegisterBroadCast();
    }
    
    private void initRegisterBroadCast() {
		
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("com.broadcast.location_service_get_position");

		mContext.registerReceiver(mLoadReceiver, filter);
	}
    
    /**
	 * 获取附近内容
	 */
	private void GetUserNearbyInfo() {

		// With no stored user the request is still sent, with user_id as an empty string.
		mUserEntity = AboutPreferences.getUser(mContext);

		String userid = "";
		if (mUserEntity != null) {
			userid = mUserEntity.getUserId();
		}

		RequestParams params = new RequestParams();
		// Coordinates come from static fields, turned into strings by concatenation; page is fixed
		// at 0, so only the first page is requested.
		params.put("lat", ""+Constant.AUTO_LOCATION_LATITUDE);
		params.put("lng", ""+ Constant.AUTO_LOCATION_LONGITUDE);
		params.put("page", "0");
		params.put("user_id", userid);

		HttpGetPostUtil.get(
				"https://app.sample-service.example/web.php?r=new/Nearby", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						try {
							// When result is false nothing is replaced or posted, so the screen
							// keeps its previous content.
							if (response.getBoolean("result")) {
								//人员数据解析
								Gson gson = new Gson();
								// A missing "res" or "rows" key throws JSONException, which is
								// caught below and leaves every list unchanged.
								JSONArray array = response.getJSONArray("res");
								Type type = new TypeToken<ArrayList<NearbyPeopleEntity>>() {
								}.getType();
								List<NearbyPeopleEntity> mList = gson.fromJson(
										array.toString(), type);
								
								mNearbyPeopleList = mList;
								// Trims to four people; with seven entries only indices 0 to 3
								// remain. subList gives a view backed by the parsed list.
								if (mNearbyPeopleList.size() > 4) {
									mNearbyPeopleList = mNearbyPeopleList.subList(0,
											4);
								}
								//作品数据解析
								Gson workgson = new Gson();
								JSONArray workarray = response.getJSONArray("rows");
								Type worktype = new TypeToken<ArrayList<NearbyWorksEntity>>() {
								}.getType();
								List<NearbyWorksEntity> mWorksList = workgson.fromJson(
										workarray.toString(), worktype);
								
								mNearbyWorksList = mWorksList;
								//筛选数据进行显示
								if(mNearbyWorksList.size()<3){
									mNearbyWorksList111 = mNearbyWorksList;
									mNearbyWorksList222 = new ArrayList<NearbyWorksEntity>();
								}else{
									mNearbyWorksList111 = mNearbyWorksList.subList(0, 2);
									mNearbyWorksList222 = mNearbyWorksList.subList(2, mNearbyWorksList.size());
								}
								
								// The adapters are updated only through the handler message, so
								// the new lists reach the views on the handler's looper.
								Message msg = new Message();
								msg.what = HandleWhatConfig.HANDLE_NEAR_BY_PEOPLE_WORKS;
								NearByHandler.sendMessage(msg);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Both failure overloads only forward to the superclass, so a failed request
					// leaves the lists and views as they were.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initRegisterBroadCast.
		mContext.unregisterReceiver(mLoadReceiver);

	}
}
