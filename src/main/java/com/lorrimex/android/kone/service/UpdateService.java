/*
 * Refreshes home-screen content in the background and keeps song collections in sync with the
 * server. The "update" extra picks the work. Two codes fetch the top, topic and news lists from
 * one endpoint, which returns each by type, and then resend failed collection ids. Other codes
 * upload collected songs or start UpdateDataTask. Each list is cached serialized in the
 * "kone_config" preferences. The topic and news handlers broadcast only when the set of ids has
 * changed, and each loading flag stops a second request of the same kind until its handler clears
 * it. Destroying the service exits the whole app.
 */
package com.lorrimex.android.kone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.async.UpdateDataTask;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.model.main.NewsEntity;
import com.lorrimex.android.kone.model.music.TopEntity;
import com.lorrimex.android.kone.model.Song.TopicEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.SerializableUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台更新首页精选、话题、动态数据，并同步收藏
 */
public class UpdateService extends Service {
    public static final int SYCN_TYPE_UPLOADONE=2;//上传单个歌曲到歌手云
    public static final int SYCN_TYPE_GETALL=3;//更新全部歌曲
    public static final int SYCN_TYPE_COMPARE=4;//对比更新
    private UpdateDataTask musicDBUpdateTask;
    private UpdateService service;
    private SharedPreferences spf;
    /** 判断更新是否在执行*/
    private boolean isLoadingTop=false;
    private boolean isLoadingTopic=false;
    private boolean isLoadingNews=false;
    public UpdateService getService() {
        return service;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        service=this;
        // Holds the serialized top, topic and news caches under the pre_main_*_key entries.
        spf = getSharedPreferences("kone_config", Context.MODE_PRIVATE);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null)
        {
            // 4098 and 4099 run the same four steps. A missing extra reads as -1 and matches no
            // branch.
            if(4098==intent.getIntExtra("update", -1)){	//更新精选、动态、话题并同步收藏
            	updateTop();
            	updateNews();
            	updateTopic();
            	compareSycn();
            }else if(4099==intent.getIntExtra("update", -1)){//更新精选、动态、话题并同步收藏
            	updateTop();
            	updateNews();
            	updateTopic();
            	compareSycn();
            }else if(4100==intent.getIntExtra("update", -1)){//一首歌从本地到歌手云（增加收藏）
            	String songNumbers=intent.getStringExtra("songNumber");
            	// The songNumber string is passed on unchanged, whether it holds one song or
            	// several.
            	uploadOneOrMoreLoveSongsToService(songNumbers);
            }else if(4103==intent.getIntExtra("update", -1)){//从包房FTP更新曲库
            	musicDBUpdateTask=new UpdateDataTask(service, true);
            	musicDBUpdateTask.execute();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    // 更新精选
  	private void updateTop() {
      	// Skips the request while an earlier top request has not yet cleared the flag in its
      	// handler.
      	if(!isLoadingTop){
          	
      		isLoadingTop = true;
      		RequestParams params = new RequestParams();
  		    // The same endpoint serves all three lists, and type picks which one: "5" here, "4"
  		    // for topics and "6" for news.
  		    params.put("type", "5");	
  		    HttpGetPostUtil.get("http://app.musicbox.example/api/get_content_list", params, topJsonHttpResponseHandler);
      	}
  	}
  	private void updateTopic(){
      	if(!isLoadingTopic){
          	isLoadingTopic = true;
          	RequestParams params = new RequestParams();
  		    params.put("type", "4");	
  		    HttpGetPostUtil.get("http://app.musicbox.example/api/get_content_list", params, topicJsonHttpResponseHandler);
      	}
  	}
  	private void updateNews(){
      	if(!isLoadingNews){
          	isLoadingNews = true;
          RequestParams params = new RequestParams();
  		    params.put("type", "6");	
  		    HttpGetPostUtil.get("http://app.musicbox.example/api/get_content_list", params, newsJsonHttpResponseHandler);
      	}
  	}
    private JsonHttpResponseHandler topJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			try {
				boolean status = response.getBoolean("result");
				if(status){
					JSONArray array = response.getJSONArray("data");
					Gson gson = new Gson();
					ArrayList<TopEntity> topData = gson.fromJson(array.toString(),new TypeToken<ArrayList<TopEntity>>(){}.getType());
					String str = SerializableUtil.srializableObject((ArrayList<TopEntity>)topData);
					// The cache is written only when serialization gave a non-empty string. Top
					// data never triggers a broadcast.
					if(!TextUtils.isEmpty(str)){
						Editor ed = spf.edit();
				        ed.putString("pre_main_top_key", str);
				        ed.commit();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after the try, so a parse error still lets the next request through.
			isLoadingTop = false;
        }
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Clears the flag for a JSON failure reply, the only failure form this handler
			// overrides.
			isLoadingTop = false;
		}
		
		
    };
    //发现界面的话题数据获取，服务中先启动，获取数据，加载当前的话题和上次的比较布局改变，
    //如果有变化则发送广播更新主页面
    private JsonHttpResponseHandler topicJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			boolean isUpdateView = false;
			try {
				boolean status = response.getBoolean("result");
				if(status){
					JSONArray array = response.getJSONArray("data");
					Gson gson = new Gson();
					ArrayList<TopicEntity> topicData = gson.fromJson(array.toString(),new TypeToken<ArrayList<TopicEntity>>(){}.getType());
					List<TopicEntity> localDatas = SerializableUtil.deSrializableToList(spf.getString(
							"pre_main_topic_key", ""));
						// A null result is treated as no cache, which always counts as a change.
						if (localDatas != null) {
							// The code walks the longer list and looks for any id missing from the
							// shorter one. Local {1,2} with new {1,3} flags a change, since 2 is
							// not in the new list. Equal id sets in any order do not.
							List<TopicEntity> maxTP = localDatas.size() >= topicData.size() ? localDatas : topicData;
							List<TopicEntity> minTP = localDatas.size() >= topicData.size() ? topicData : localDatas;
							for (TopicEntity tp : maxTP) {
								boolean flag = true;
								for (TopicEntity tp2 : minTP) {
									if (tp.getId().equals(tp2.getId()))
										flag = false;

								}
								if (flag) {
									isUpdateView = true;
									break;
								}
							}
						} else {
							//本地没有缓存数据时也需要更新
							isUpdateView = true;
						}
					
					// The cache is overwritten on every successful reply, whether or not the ids
					// changed.
					String str = SerializableUtil.srializableObject((ArrayList<TopicEntity>)topicData);
					if(!TextUtils.isEmpty(str)){
						Editor ed = spf.edit();
				        ed.putString("pre_main_topic_key", str);
				        ed.commit();
					}
					// Broadcasts only when the ids changed and a non-empty cache was written, so
					// receivers read fresh data.
					if(isUpdateView && !TextUtils.isEmpty(str)){
						Intent i = new Intent("com.ycsoft.kone.home.topic");
						service.sendBroadcast(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isLoadingTopic = false;
        }
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			isLoadingTopic = false;
		}
    };
    //Kone动态界面的数据获取，服务中先启动，获取数据，加载当前的话题和上次的比较布局改变，
    //如果有变化则发送广播更新主页面
    private JsonHttpResponseHandler newsJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			boolean isUpdateView = false;
			try {
				boolean status = response.getBoolean("result");
				if(status){
					JSONArray array = response.getJSONArray("data");
					Gson gson = new Gson();
					ArrayList<NewsEntity> newsData = gson.fromJson(array.toString(),new TypeToken<ArrayList<NewsEntity>>(){}.getType());
					// News uses the same change test as topics, with its own cache key and
					// broadcast action.
					List<NewsEntity> localDatas = SerializableUtil.deSrializableToList(spf.getString(
							"pre_main_news_key", ""));

						if (localDatas != null) {
							List<NewsEntity> maxTP = localDatas.size() >= newsData.size() ? localDatas : newsData;
							List<NewsEntity> minTP = localDatas.size() >= newsData.size() ? newsData : localDatas;
							for (NewsEntity tp : maxTP) {
								boolean flag = true;
								for (NewsEntity tp2 : minTP) {
									if (tp.getId().equals(tp2.getId()))
										flag = false;

								}
								if (flag) {
									isUpdateView = true;
									break;
								}
							}
						} else {
							//本地没有缓存数据时也需要更新
							isUpdateView = true;
						}
					
					String str = SerializableUtil.srializableObject((ArrayList<NewsEntity>)newsData);
					if(!TextUtils.isEmpty(str)){
						Editor ed = spf.edit();
				        ed.putString("pre_main_news_key", str);
				        ed.commit();
					}
					if(isUpdateView && !TextUtils.isEmpty(str)){
						Intent i = new Intent("com.ycsoft.kone.home.news");
						service.sendBroadcast(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isLoadingNews = false;
        }
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			isLoadingNews = false;
		}
    };
    /**
	 * 服务销毁时退出应用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping this service exits the whole app through KoneApplication.
		KoneApplication runtime = (KoneApplication) getApplication();
        runtime.exitAPP();
	}
	//上传一个或者多个到歌手云服务器，当用户收藏了某一首（可能是很多首）歌曲，
	//如果网络通讯正常，直接封包上传到歌手云就行了
	private void uploadOneOrMoreLoveSongsToService(String songNumber){
    	UserEntity userEntity = AboutPreferences.getUser(UpdateService.this);
		// Without a stored user or with an empty user id, nothing is uploaded.
		if(userEntity == null || "".equals(userEntity.getUserId()))
		{
		}else{
			if(null!=songNumber)
			{
				ServerUtil serverUtil=new ServerUtil();
				// Collected songs are sent with the user's session key.
				serverUtil.addCollect(userEntity.getSessionKey(), songNumber);
			}
		}

		
	}
	//将之前上传失败的收藏ID重新上传到服务器，并清除本地记录
	private void compareSycn(){
    	UserEntity userEntity = AboutPreferences.getUser(UpdateService.this);
		if(userEntity == null || "".equals(userEntity.getUserId()))
		{
			
		}else{
			// Failed ids are kept in their own preferences file, under the session key followed by
			// "ids": key "abc" reads "abcids".
			SharedPreferences spf = UpdateService.this.getSharedPreferences("failed_update_ids", Context.MODE_PRIVATE);
			String ids = spf.getString(userEntity.getSessionKey()+"ids", "");
			ServerUtil serverUtil=new ServerUtil();
			
			// An empty entry sends no request.
			if(!"".equals(ids)){
				serverUtil.addCollect(userEntity.getSessionKey(), ids);
			}
		
			// The entry is removed right after addCollect returns, with no check of its outcome,
			// so this method never resends those ids.
			SharedPreferences.Editor editor = spf.edit();
			editor.remove(userEntity.getSessionKey()+"ids");
			editor.commit();
		}
		
		
	}
	
}
