/*
 * Shows a fixed list of ten singer categories and a grid of hot singers that is filled from a
 * server response, and opens a detail screen when an item in either one is tapped. onCreate fills
 * the category list and sends the hot-singer request before initView creates the adapters, and the
 * response handler later refreshes the hot-singer adapter built there. Tapping a category starts
 * AreaTopSingerActivity with the chosen SingerClassEntity. Tapping a hot singer starts
 * SingerPersonalActivity with the SingerEntity and the find-singer flag set to false.
 * SaveInfoHolder saves and restores instance state, and MobclickAgent tracks the page between
 * onResume and onPause.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.MusicHotSingerAdapter;
import com.lorrimex.android.kone.adapter.music.SingerClassifyAdapter;
import com.lorrimex.android.kone.dao.music.ClassifyMusicDao;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.model.music.SingerClassEntity;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.view.MonitorScrollView;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手分类
 */
public class SingerActivity extends Activity implements MonitorScrollView.OnScrollListener {

	/**
	 * Page name passed to MobclickAgent in onResume and onPause, so the page start and end events
	 * are paired under one key.
	 */
	private final String mPageName = "SingerActivity";
	
	private Activity mView;
	private Context mContext;
	private ClassifyMusicDao classifyDao;  //分类数据库
	
	private MonitorScrollView sv_singer_monitor; //带有滚动监听的滚动scrollview
	private NoScrollableListView gridView;
	private NoScrollableGridView gv_singer_imageshow;
	
	private TextView tv_music_yidian;
	private RelativeLayout layout_music_yidian;
	private LinearLayout backLL;// 返回键LinearLayout
	
	private LinearLayout  layout_search_singer;
	
	private SingerClassifyAdapter maSingerClassifyAdapter;
	private MusicHotSingerAdapter mMusicHotSingerAdapter;
	
	/**
	 * Empty until the hot-singer response arrives, then replaced by the parsed list. The grid's
	 * item-click handler reads this field by position, so it must hold the same list that the
	 * adapter was last given.
	 */
	List<SingerEntity> mSingersList = new ArrayList<SingerEntity>();; // 热门歌手具体的
	/**
	 * Filled once in InitData before initView wraps it in SingerClassifyAdapter. The category
	 * click handler indexes it by row position.
	 */
	private List<SingerClassEntity> mSingerClassList = new ArrayList<SingerClassEntity>();;//歌手分类具体的数据
	
	/**
	 * Last vertical offset reported by the monitored scroll view through onScroll.
	 */
	private int mScrollY = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_activity_layout);
		mView = this;
		mContext = this;
		
		classifyDao = new ClassifyMusicDao(mContext);
		
		// InitData must come before initView, because it fills mSingerClassList, which initView
		// hands to the category adapter.
		InitData();
		
		initView();
		
		//控制框
		new ToControlHolder(mContext, this);
		
		//恢复保存的状态信息
        SaveInfoHolder.getSaveInfo(savedInstanceState);
        
	}
	
    @Override   
    protected void onSaveInstanceState(Bundle outState)   
    {   
           // SaveInfoHolder writes its shared state into the bundle, and onCreate reads it back
           // through getSaveInfo.
           super.onSaveInstanceState(outState);
           
         //保存状态信息
           SaveInfoHolder.putSaveInfo(outState);
           
    } 
	
	/***
	 * 初始化控件
	 */
	private void initView(){
		
		 sv_singer_monitor = (MonitorScrollView) mView.findViewById(R.id.sv_singer_monitor);
		 // The activity itself receives scroll offsets, which onScroll stores in mScrollY.
		 sv_singer_monitor.setOnScrollListener(this);//添加带滚动监听的scrollview 的监听事件
		 
		//底下一点工具的控件初始化
		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian); 
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);
		layout_music_yidian.setOnClickListener(myonClickListener);
		
		backLL = (LinearLayout) mView.findViewById(R.id.singer_title_back_ll);
		backLL.setOnClickListener(myonClickListener);
		
		// The field named gridView holds the category list view, and gv_singer_imageshow holds the
		// hot-singer grid.
		gridView = (NoScrollableListView) mView.findViewById(R.id.singer_imageshow_gv);
		gridView.setFocusable(false);
		gv_singer_imageshow = (NoScrollableGridView) mView.findViewById(R.id.gv_singer_imageshow);
		gv_singer_imageshow.setFocusable(false);
		
		layout_search_singer = (LinearLayout) mView.findViewById(R.id.layout_search_singer);
		layout_search_singer.setOnClickListener(new searchonclick());
		
		// The adapter shares mSingerClassList, so it shows the ten entries that InitData has
		// already added.
		maSingerClassifyAdapter = new SingerClassifyAdapter(mContext,mSingerClassList);
		gridView.setAdapter(maSingerClassifyAdapter);
		gridView.setOnItemClickListener(onItemClickListener);
		//热门歌手
		mMusicHotSingerAdapter = new MusicHotSingerAdapter(mContext,mSingersList);
		// Starts with the empty mSingersList. The grid stays empty until the response handler
		// calls updateListView.
		gv_singer_imageshow.setAdapter(mMusicHotSingerAdapter);
		
		gv_singer_imageshow.setOnItemClickListener(new hotsingeritemOnclick());
		
	}
	
	/**
	 * 歌手分类列表点击的相应事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row position arg2 indexes mSingerClassList, the same list the category adapter
			// displays. The whole entity is passed on as a Serializable extra.
			SingerClassEntity dataEntity = mSingerClassList.get(arg2);
			Intent intent = new Intent(mContext, AreaTopSingerActivity.class);
			intent.putExtra("dataEntity", dataEntity);
			startActivity(intent);
		}
	};
	
	
	/**
	 * 初始化数据
	 */
	private void InitData(){
		// Ten fixed entries. After the first entry, which has its own pair of codes, the second
		// argument cycles 1, 2, 3 within each group of three and the third argument stays 1, 2 or
		// 3 per group. For example, "港台女星" carries "2" and "2".
		mSingerClassList.add(new SingerClassEntity("全部歌星", "8", "88"));
		mSingerClassList.add(new SingerClassEntity("大陆男星", "1", "1"));
		mSingerClassList.add(new SingerClassEntity("大陆女星", "2", "1"));
		mSingerClassList.add(new SingerClassEntity("大陆组合", "3", "1"));
		mSingerClassList.add(new SingerClassEntity("港台男星", "1", "2"));
		mSingerClassList.add(new SingerClassEntity("港台女星", "2", "2"));
		mSingerClassList.add(new SingerClassEntity("港台组合", "3", "2"));
		mSingerClassList.add(new SingerClassEntity("外国男星", "1", "3"));
		mSingerClassList.add(new SingerClassEntity("外国女星", "2", "3"));
		mSingerClassList.add(new SingerClassEntity("外国组合", "3", "3"));
		
		//热门歌星
		HttpGetPostUtil.get("http://app.music-api.example/TP/Frontend/Kone/Star", HotSingerJsonHttpResponseHandler);
	}
	
	
	/**
	 * Reads "status" and, when it is true, parses the "data" array with Gson into a new list. If
	 * status is false or parsing throws, the exception is printed and the grid keeps its previous
	 * contents. onFailure only defers to the base class, so a failed request leaves the grid
	 * unchanged.
	 */
	private JsonHttpResponseHandler HotSingerJsonHttpResponseHandler = new JsonHttpResponseHandler(){  
        @Override  
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {            
            try {  
                  
                Boolean status_success = response.getBoolean("status");
                if(status_success){
                	//说明返回的数据是对的
                	JSONArray array = response.getJSONArray("data");
                	Gson gson = new Gson ();                	
                	 // The field is replaced rather than appended to. updateListView receives this
                	 // same list, so the click handler and the adapter index the same entries.
                	 mSingersList = gson.fromJson(array.toString(), new TypeToken<ArrayList<SingerEntity>>() {}.getType());  
                	//更新信息
                	mMusicHotSingerAdapter.updateListView(mSingersList);
                	
                }
               
            } catch (JSONException e) {  
                e.printStackTrace();  
            } catch (Exception e) {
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
     * Shared by the back bar and both yidian views, and dispatches on the clicked view's id.
     */
    private View.OnClickListener myonClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.singer_title_back_ll:
				finish();
				break;
			case R.id.layout_music_yidian:
			case R.id.tv_music_yidian:
				// Constructing the holder is the whole action, and the instance is not kept.
				YidianMusicHodler  outhodler = new YidianMusicHodler(mContext);
				
				break;

			default:
				break;
			}
		}
    	
    };
    
    
    
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, under the same page name.
        MobclickAgent.onPageStart(mPageName);	
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

	@Override
	public void onScroll(int scrollY) {
		// Only records the offset, and nothing else reacts to the scroll.
		mScrollY =  scrollY  ;
	}
	
	/*
	 * 点击搜索按钮的事件
	 */
	class  searchonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// search_type 2 is the mode value handed to the search screen for this entry point.
			Intent intent = new Intent(mContext, SearchSingerSongactivity.class);
			intent.putExtra("search_type", 2);			
			startActivity(intent);
			
		}
		
	};
	
	/**
	 * 热门歌星点击每个item的相应事件 
	 *
	 */
	class hotsingeritemOnclick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position indexes mSingersList. Because the flag is false, SingerPersonalActivity
			// reads the "dataEntity" extra instead of a song.
			SingerEntity dataEntity = mSingersList.get(arg2);
			Intent intent = new Intent(mContext, SingerPersonalActivity.class);
			intent.putExtra("key_Intent_is_find_singer", false);
			intent.putExtra("dataEntity", dataEntity);
	        mContext.startActivity(intent);
			
		}
		
	}
	
	
}
