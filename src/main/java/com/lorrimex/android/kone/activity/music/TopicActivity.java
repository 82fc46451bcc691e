/*
 * Shows a list of topics fetched once from a remote endpoint and opens a detail screen for the one
 * tapped. initView wires the views, attaches an adapter over the still-empty list and fires the
 * GET request. The JSON handler then replaces mTopicEntityList with the parsed array and pushes it
 * to the adapter. The item click listener reads that same field, so a tapped position indexes the
 * list most recently parsed. Lifecycle methods hand state to shared holders and report page visits
 * to the analytics agent.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.TopicAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.model.Song.TopicEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopicActivity extends Activity {

	//DEBUG
	private final  String mPageName="TopicFragment";
	//VIEW
	private Activity mView;
	//DATA
	private Context mContext;
	private TopicAdapter mTopicAdapter;
	/**
	 * Starts empty so the adapter has a list before the response arrives; onSuccess later assigns
	 * a new list object to this field rather than filling this one.
	 */
	private List<TopicEntity> mTopicEntityList=new ArrayList<TopicEntity>();
	//CONTROL
	private ListView mListView;
	private LinearLayout backLl;
    private RelativeLayout layout_music_yidian;
    private TextView 		tv_music_yidian;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
 
		setContentView(R.layout.activity_topiclist_and_subject);
		mContext=this;
		// mView is this activity itself and serves only as the root for findViewById lookups.
		mView=this;
		initView();
		// Constructed after initView for its side effects; the instance is not kept.
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	SaveInfoHolder.putSaveInfo(outState);
    }
	
	private void initView(){		
		mListView=(ListView)mView.findViewById(R.id.topic_content_list_lv);
		backLl=(LinearLayout)mView.findViewById(R.id.topic_title_back_ll);
		backLl.setOnClickListener(new myonclick());
         layout_music_yidian=(RelativeLayout)mView.findViewById(R.id.layout_music_yidian);
         tv_music_yidian=(TextView)mView.findViewById(R.id.tv_music_yidian);
         tv_music_yidian.setOnClickListener(new myonclick());
          layout_music_yidian.setOnClickListener(new myonclick());
         
		
		mListView.setOnScrollListener(new MyOnScrollListener());
		mTopicAdapter=new TopicAdapter(mContext,mTopicEntityList);
		mListView.setAdapter(mTopicAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		
		//从网络传值
		String url="http://app.karaoke-api.example/TP/Frontend/Kone/Carousel";
		// The request is asynchronous, so the list stays empty until topicJsonHttpResponseHandler
		// runs.
		HttpGetPostUtil.get(url,topicJsonHttpResponseHandler);
	}

	class myonclick implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The back area closes the screen; the yidian layout and its text both lead to the
			// same action.
			switch(v.getId()){
			
			case R.id.topic_title_back_ll:
				finish();
				break;
			 case R.id.layout_music_yidian:
                 new YidianMusicHodler(mContext);
          break;
		  case R.id.tv_music_yidian:
              new YidianMusicHodler(mContext);
       break;
			
			}
			
		}
	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	
	/**
	 * Passes the current field value, which after a successful response is the freshly parsed list
	 * rather than the one the adapter was built with.
	 */
	private void updateListView(){	
		mTopicAdapter.updateListView(mTopicEntityList);
	}
	
	private JsonHttpResponseHandler topicJsonHttpResponseHandler =new  JsonHttpResponseHandler(){
	
		@Override 
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) { 
			try {
				// Expects a body shaped like {"status":true,"data":{"data":[...]}}, with the topic
				// array nested one level inside "data". A false status leaves the list unchanged,
				// and a missing key or malformed array throws into the catch below, which also
				// leaves it unchanged.
				boolean isSuccess=response.getBoolean("status");
				if(isSuccess){
					JSONObject dataObject = response.getJSONObject("data");
					JSONArray dataArray=dataObject.getJSONArray("data");
					
					Gson gson=new Gson();
					
					// The TypeToken keeps the generic element type so Gson builds TopicEntity
					// objects; an empty JSON array yields an empty list and a blank screen.
					mTopicEntityList  = gson.fromJson(dataArray.toString(), new TypeToken<ArrayList<TopicEntity>>() {}.getType());  
					
					
					updateListView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		@Override 
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			
			// Failure only delegates to the base handler; the list keeps whatever it held before.
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
		};	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking start here and end in onPause, so each visible stint is
		// counted once.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			 
			// position indexes mTopicEntityList directly; no header views are added to this list,
			// so positions line up with list entries.
			TopicEntity topicEntity = mTopicEntityList.get(position);
			Intent intent=new Intent(mContext, TopicDetailsActivity.class);
			// TopicDetailsActivity reads both extras under these exact keys; the entity is read
			// there with getSerializableExtra, and the position becomes the "key" parameter of
			// every page request.
			intent.putExtra("key_Intent_topic_position", position);
			intent.putExtra("key_Intent_topic_entity", topicEntity);
			TopicActivity.this.startActivity(intent);
		}
	};	
}
