/*
 * Lists local audio files so the user can pick one, reading them only after READ_EXTERNAL_STORAGE
 * is held. InitData chooses the source through the "have_scan_audio" preference. When that is
 * false it reads the media store with FindSongs and caches the list on KoneApplication; when it is
 * true it takes the cached list from KoneApplication. The scan button opens ScanAudioFileActivity
 * for a result, and on return the list is rebuilt from KoneApplication's list.
 */
package com.lorrimex.android.kone.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrimex.android.kone.Permission.PermissionListener;
import com.lorrimex.android.kone.Permission.PermissionsUtil;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.chat.UploadMp3Adapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.InitentConfig;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.chat.FindSongs;
import com.lorrimex.android.kone.model.chat.Mp3Info;

import java.util.ArrayList;
import java.util.List;

public class ChatLocalMp3Activity extends Activity{

	/**
	 * 选择音乐文件，也就说本地文件
	 */
	
	private Context mContext;
	
	private KoneApplication _KoneApplication;
	
	private LinearLayout layout_chatmp3_title_back_ll;
	
	private FindSongs finder;
	private TextView tv_to_saomiao;
	
	private ListView lv_chatmp3_listview;
	private UploadMp3Adapter madapter;
	
	/**
	 * Starts as an empty list so it is never null; InitData and onActivityResult both replace it.
	 */
	private List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localmp3);
		mContext = this;
		_KoneApplication = (KoneApplication) getApplication();
		
		lv_chatmp3_listview = (ListView) findViewById(R.id.lv_chatmp3_listview);
		
		layout_chatmp3_title_back_ll = (LinearLayout) findViewById(R.id.layout_chatmp3_title_back_ll);
		layout_chatmp3_title_back_ll.setOnClickListener(new Myonclick());
		
		//扫描按钮，进行到扫描页面
		tv_to_saomiao = (TextView) findViewById(R.id.tv_to_saomiao);
		tv_to_saomiao.setOnClickListener(new Myonclick());
		
		// Called after the views are bound, because InitData sets the adapter on the list view.
		setStorageM3();
		
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	private void setStorageM3() {
        // With the permission already held the list loads at once; otherwise it loads from the
        // grant callback.
        if (PermissionsUtil.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        	InitData();
        } else {
            PermissionsUtil.requestPermission(
            		mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                          InitData();
                        }

                        // On denial nothing is loaded, so the list view gets no adapter and shows
                        // nothing.
                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {

                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

	  private void InitData() {
		  
		  if(!AboutPreferences.getBooleanPreference("have_scan_audio")){
			  
			  // 尚未扫描过时，从媒体库读取歌曲列表
			  finder = new FindSongs();
			  mp3Infos = finder.getMp3Infos(getContentResolver());
			  // Stored on the application object so the cached branch below, and onActivityResult,
			  // can reuse it.
			  _KoneApplication.setMp3Infos(mp3Infos);
			  
		  }else{
			  
			  mp3Infos = _KoneApplication.getMp3Infos();
			  
		  }
			
	      madapter = new UploadMp3Adapter(ChatLocalMp3Activity.this, mp3Infos);

	      lv_chatmp3_listview.setAdapter(madapter);
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; the result code and data are ignored, so returning
		// from the scan page reloads the list however it was left.
		if(requestCode == InitentConfig.REQUEST_CODE_SCAN_MP3){
			
			mp3Infos = new ArrayList<Mp3Info>();
			// The list now comes from KoneApplication, and a new adapter is bound instead of
			// refreshing the old one.
			mp3Infos = _KoneApplication.getMp3Infos();
			madapter = new UploadMp3Adapter(ChatLocalMp3Activity.this, mp3Infos);
			lv_chatmp3_listview.setAdapter(madapter);
		
		}
	}
	
	private class Myonclick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.layout_chatmp3_title_back_ll://返回操作
				finish();
				break;
			case R.id.tv_to_saomiao://去扫描界面
				
				Intent itent = new Intent(mContext, ScanAudioFileActivity.class);
				startActivityForResult(itent, InitentConfig.REQUEST_CODE_SCAN_MP3);
				
				break;

			default:
				break;
			}
			
		}
		
	}
	
}
