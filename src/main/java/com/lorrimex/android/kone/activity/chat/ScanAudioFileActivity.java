/*
 * Scans external storage recursively for .mp3 files, adds each new one to the application-wide
 * audio list, then returns to the caller with result code 1001. onCreate copies the paths already
 * in that list into tempmap so that a rescan never adds a path twice. The scan button starts a
 * SearchLocalMusicThread that walks the tree. The thread posts each directory path to mHandler for
 * display, and posts a finish message at the end; the handler runs on the main thread and closes
 * the page. Cancel, back and page end stop the walk by setting isEndScan, and starting a new scan
 * replaces scanThread so the older thread drops out.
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
import com.lorrimex.android.kone.model.chat.Mp3Info;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//扫描音频文件
public class ScanAudioFileActivity extends Activity {
	private LinearLayout layout_scan_audio_back;    //后退按钮
	private TextView tvbtn_scan_audio_file;         // 扫描音频按钮
	private TextView tvbtn_cancel_scan_audio_file;  //取消扫描按钮
	private ImageView img_show_scan_process;
	private TextView tv_show_scan_audio_file;  //显示扫描文件夹
	private KoneApplication _KoneApplication; //应用全局变量
	private List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>(); //音频列表
	/**
	 * Path-to-path map used as a set of every audio path already in the application list; it is
	 * checked before each add so that duplicates are skipped.
	 */
	private Map<String, String> tempmap = new HashMap<String,String>();
	String[] ext = new String[]{".mp3"};
	private String filename;//文件名称
	private String songurl;//文件路径
	private String songname;//歌曲名称
	private String singer; //歌手
	/**
	 * Root of the scan; the walk starts here and descends into every subdirectory it can list.
	 */
	File file = Environment.getExternalStorageDirectory();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_audio_file);

		//对全局变量进行实例
		_KoneApplication = (KoneApplication)this.getApplication();
		// The shared list is read only to seed tempmap; new entries are added through AddMp3Info.
		mp3Infos = _KoneApplication.getMp3Infos();

		for(int i=0;i<mp3Infos.size();i++){
			tempmap.put(mp3Infos.get(i).getUrl(), mp3Infos.get(i).getUrl());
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
		// Runs scan_audio_anim on the progress image at constant speed through LinearInterpolator;
		// it keeps running until the cancel button or the finish message calls clearAnimation.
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
			// Returning false after endThePage skips the default back handling, since the page is
			// already finishing with result 1001.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	//结束页面
	private void endThePage(){
		Intent intent = new Intent();
		// The caller gets result code 1001 whether or not a scan ran or finished, and the Intent
		// carries no extras.
		setResult(1001,intent);
		// Setting the flag before finish makes a running walk return at its next file or
		// directory, so it stops adding entries once the page closes.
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
			case R.id.tvbtn_scan_audio_file: //扫描音频文件
				// The preference is saved as soon as a scan starts, even if the scan is later
				// cancelled.
				AboutPreferences.saveBooleanPreference("have_scan_audio", true);
				isEndScan = false;
				// Replacing scanThread makes any older walk return at its next check. The new
				// thread then waits on the activity lock until the old run method leaves it.
				scanThread = new SearchLocalMusicThread();
				scanThread.start();
				setAnimation();
				tvbtn_cancel_scan_audio_file.setVisibility(View.VISIBLE);
				tvbtn_scan_audio_file.setVisibility(View.GONE);
				break;
			case R.id.tvbtn_cancel_scan_audio_file: //取消扫描
				// Cancel only sets the flag. The thread returns at its next check and, because
				// isEndScan is true, sends no finish message, so the page stays open.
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
	 * The most recently started scan. An older thread stops at its next check once it is replaced.
	 */
	private volatile SearchLocalMusicThread scanThread;

	public class SearchLocalMusicThread extends Thread {
		@Override
		public void run() {
			// Holding the activity lock makes walks run one after another, because they all update
			// the same file fields and tempmap.
			synchronized (ScanAudioFileActivity.this) {
			//查询本地音频文件
			searchAudioFile(file, ext);		
			// The finish message is sent only when this walk was neither cancelled nor replaced;
			// otherwise the page stays open.
			if(!isEndScan && scanThread == this){
				Message msg2 = new Message();
				msg2.what = HandleWhatConfig.HANDLE_WHAT_END_SCAN_FILE;//结束音乐扫描
				mHandler.sendMessage(msg2);
			}
			}

		}

		private void searchAudioFile(File dir, String[] extension)
		{
			// This check runs on every recursive call, so a cancel or a replacement cuts the walk
			// short at the next file or directory.
			if(isEndScan || scanThread != this){
				return;
			}
			// 判断文件是否为空
			if (dir != null)	
			{
				// 判断是否是文件夹
				if (dir.isDirectory())
				{
					//得到文件夹中所有音频//包括子目录内容，遍历所有子目录，直接添加至本地音频文件
					//遍历当前目录下所有文件
					String path = dir.getAbsolutePath();
					// Each directory visited posts its absolute path, which the handler shows in
					// tv_show_scan_audio_file.
					Message msg1 = new Message();
					msg1.what = HandleWhatConfig.HANDLE_WHAT_SCAN_FILE;//显示正在扫描的文件夹
					msg1.obj = path;
					mHandler.sendMessage(msg1);


					// listFiles returns null for a directory it cannot read, and that directory is
					// skipped.
					File[] currentfiles = dir.listFiles(); 
					if (null != currentfiles)
					{
						for (int i = 0; i < currentfiles.length; i++)
						{
							searchAudioFile(currentfiles[i], extension);// 通过递归得到某一路径下所有的目标文件
						}
					}
				}else{
					//得到音频文件路径
					songurl = dir.getAbsolutePath();
					//得到文件名称
					filename = dir.getName();
					//得到歌曲名称（去掉扩展名）
					if(filename.length()>4){
						// Drops the last four characters as the extension: "song.mp3" (8 chars)
						// gives "song". A name of four characters or fewer is kept whole.
						songname = filename.substring(0,dir.getName().length()-4);
					}else{
						songname = filename;
					}

					int tempnum = songname.indexOf("-");
					if(tempnum>0){
						// The substring ends at the first "-" and surrounding spaces are trimmed.
						// In "Artist - Title" the dash is at 7, giving "Artist". A leading dash
						// gets the unknown-artist label.
						singer = songname.substring(0,tempnum).trim();
					}else{
						singer = "未知艺术家";
					}

					// Name, title and singer are worked out for every file, but only paths ending
					// in an entry of ext become Mp3Info. The match is case-sensitive, so ".MP3" is
					// not matched.
					for (int i = 0; i < extension.length; i++)
					{
						if (songurl.endsWith(extension[i]))
						{
							Mp3Info mp3Info = new Mp3Info();
							mp3Info.setUrl(songurl);
							mp3Info.setTitle(songname);
							mp3Info.setArtist(singer);

							// tempmap lets each path be added at most once, across earlier scans
							// and within this one.
							if(!tempmap.containsKey(songurl)){
								tempmap.put(songurl, songurl);
								_KoneApplication.AddMp3Info(mp3Info);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Created on the main thread while the activity is built, so the scan's view updates are
	 * handled here rather than on the worker.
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
				// The finish message clears the animation and closes the page with result 1001.
				endThePage();
				break;
			}

		}

	};


}
