/*
 * Scans external storage recursively for .mp4 files and adds each new one, with its title and size
 * in bytes, to the application-wide video list, then returns with result code 1002. onCreate seeds
 * tempmap with the file paths already in the list so that none is added twice. The scan button
 * starts a SearchLocalMusicThread that posts each directory to mHandler and posts a finish message
 * at the end. Cancel, back or a newer scan stops the walk at its next step.
 */
package com.lorrimex.android.kone.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.model.chat.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//扫描视频文件
public class ScanVideoFileActivity extends Activity {
	private LinearLayout layout_scan_audio_back;    //后退按钮
	private TextView tvbtn_scan_audio_file;         // 扫描视频按钮
	private TextView tvbtn_cancel_scan_audio_file;  //取消扫描按钮
	private ImageView img_show_scan_process;
	private TextView tv_show_scan_audio_file;  //显示扫描文件夹
	private KoneApplication _KoneApplication; //应用全局变量
	private List<VideoInfo> mVideoInfo = new ArrayList<VideoInfo>(); //视频列表
	/**
	 * Set of file paths already in the application's video list, with each path used as both key
	 * and value.
	 */
	private Map<String, String> tempmap = new HashMap<String,String>();
	String[] ext = new String[]{".mp4"};
	private String filename;//文件名称
	private String songurl;//文件路径
	private String songname;//视频名称
	/**
	 * Size of the current file in bytes from File.length, stored on each VideoInfo.
	 */
	private long filesize; //文件大小
	File file = Environment.getExternalStorageDirectory();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the audio scan layout, which is why the view fields and ids below carry audio
		// names.
		setContentView(R.layout.activity_scan_audio_file);

		//对全局变量进行实例
		_KoneApplication = (KoneApplication)this.getApplication();
		mVideoInfo = _KoneApplication.getmVideoInfo();

		for(int i=0;i<mVideoInfo.size();i++){
			tempmap.put(mVideoInfo.get(i).getFilePath(), mVideoInfo.get(i).getFilePath());
		}

		layout_scan_audio_back = (LinearLayout)findViewById(R.id.layout_scan_audio_back);
		tvbtn_scan_audio_file = (TextView)findViewById(R.id.tvbtn_scan_audio_file);
		tvbtn_cancel_scan_audio_file = (TextView)findViewById(R.id.tvbtn_cancel_scan_audio_file);
		img_show_scan_process = (ImageView)findViewById(R.id.img_show_scan_process);


		layout_scan_audio_back.setOnClickListener(new MyOnclick());
		tvbtn_scan_audio_file.setOnClickListener(new MyOnclick());
		tvbtn_cancel_scan_audio_file.setOnClickListener(new MyOnclick());

		tv_show_scan_audio_file = (TextView)findViewById(R.id.tv_show_scan_audio_file);

		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	//开始加载动画
	private void setAnimation() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.scan_audio_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			img_show_scan_process.startAnimation(operatingAnim);
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			endThePage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	//结束页面
	private void endThePage(){
		Intent intent = new Intent();
		// Result code 1002 is returned however the page ends, with an empty Intent.
		setResult(1002,intent);
		// Stops a running walk at its next check before the page closes.
		isEndScan = true;
		this.finish();
	}

	private class MyOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_scan_audio_back: //后退按钮
				endThePage();
				break;
			case R.id.tvbtn_scan_audio_file: //扫描视频文件
				// The preference is set when a scan starts, whether or not the scan completes.
				AboutPreferences.saveBooleanPreference("have_scan_video", true);
				isEndScan = false;
				// A new thread replaces mScanThread, so an earlier walk returns at its next step.
				// The new thread blocks on the activity lock until the earlier search leaves it.
				mScanThread = new SearchLocalMusicThread();
				mScanThread.start();
				setAnimation();
				tvbtn_cancel_scan_audio_file.setVisibility(View.VISIBLE);
				tvbtn_scan_audio_file.setVisibility(View.GONE);
				break;
			case R.id.tvbtn_cancel_scan_audio_file: //取消扫描
				// Sets only the flag, so the running thread returns early and, with isEndScan
				// true, posts no finish message.
				isEndScan = true;
				img_show_scan_process.clearAnimation();
				tvbtn_cancel_scan_audio_file.setVisibility(View.GONE);
				tvbtn_scan_audio_file.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}

	}
	private Boolean isEndScan = false;
	/**
	 * The scan thread most recently started. Any older thread stops at its next file or directory.
	 */
	private volatile Thread mScanThread;

	public class SearchLocalMusicThread extends Thread {
		@Override
		public void run() {
			//查询本地视频文件
			synchronized (ScanVideoFileActivity.this) {
				searchAudioFile(file, ext);
			}
			// This check runs after the lock is released, and only the current, uncancelled thread
			// closes the page.
			if(!isEndScan && mScanThread == this){
				Message msg2 = new Message();
				msg2.what = HandleWhatConfig.HANDLE_WHAT_END_SCAN_FILE;//结束视频扫描
				mHandler.sendMessage(msg2);
			}
		}

		private void searchAudioFile(File dir, String[] extension)
		{
			// Tested on each recursive call, so a cancel or a newer scan ends the walk at the next
			// entry.
			if(isEndScan || mScanThread != this){
				return;
			}
			// 判断文件是否为空
			if (dir != null)	
			{
				// 判断是否是文件夹
				if (dir.isDirectory())
				{
					//包括子目录内容，遍历所有子目录，直接添加至本地视频文件
					//遍历当前目录下所有文件
					String path = dir.getAbsolutePath();
					Message msg1 = new Message();
					msg1.what = HandleWhatConfig.HANDLE_WHAT_SCAN_FILE;//显示正在扫描的文件夹
					msg1.obj = path;
					mHandler.sendMessage(msg1);


					// A null listing, as for an unreadable directory, skips that directory.
					File[] currentfiles = dir.listFiles(); 
					if (null != currentfiles)
					{
						for (int i = 0; i < currentfiles.length; i++)
						{
							searchAudioFile(currentfiles[i], extension);// 通过递归得到某一路径下所有的目标文件
						}
					}
				}else{
					//得到视频文件路径
					songurl = dir.getAbsolutePath();
					//得到文件名称
					filename = dir.getName();
					//得到文件大小
					filesize = dir.length();
					//得到视频名称（去掉扩展名）
					if(filename.length()>=4){
						// Strips the last four characters: "clip.mp4" gives "clip", and a file
						// named ".mp4" gives an empty title.
						songname = filename.substring(0,dir.getName().length()-4);
					}

					for (int i = 0; i < extension.length; i++)
					{
						// Only paths ending exactly in ".mp4" (case-sensitive) are recorded.
						if (songurl.endsWith(extension[i]))
						{
							VideoInfo mVideo = new VideoInfo();
							mVideo.setFilePath(songurl);
							mVideo.setTitle(songname);
							mVideo.setSize(filesize);
							// tempmap keeps each path from being added more than once, including
							// across scans.
							if(!tempmap.containsKey(songurl)){
								tempmap.put(songurl, songurl);
								_KoneApplication.AddVideoInfo(mVideo);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Created on the main thread during construction, so its messages are handled there and may
	 * update views.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HandleWhatConfig.HANDLE_WHAT_SCAN_FILE: //显示正在扫描的文件夹
				String urlstr = (String)msg.obj;
				tv_show_scan_audio_file.setText(urlstr+"");
				break;
			case HandleWhatConfig.HANDLE_WHAT_END_SCAN_FILE: //扫描结束
				img_show_scan_process.clearAnimation();
				// The finish message stops the animation and closes the page with result 1002.
				endThePage();
				break;
			}

		}

	};


}
