/*
 * Plays a list of local recordings passed in the starting Intent, one at a time, and shows the
 * current item's owner, title and spinning avatar. onCreate builds the views and the MediaPlayer
 * and picks the item at the given position. setViewValue then fills the screen, and setPlay
 * prepares the file asynchronously. When preparation finishes, PreparedOk starts playback and
 * begins updateNormalPlayProgress, which reposts itself on Main_handler every second while
 * playing. The buttons and SeekBar all act on the one shared _MediaPlayer and on the
 * mPosition/_RecordEntity pair.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;

import java.util.ArrayList;

/**
 * 录音播放页面
 */
public class WorkPlayActivity extends Activity {
	/**
	 * Start offset in seconds handed to PlayMovie on the first play; PreparedOk multiplies it by
	 * 1000, so 0 starts at the beginning.
	 */
	private int postSize=0;
	/**
	 * Shared static handler that only runs posted Runnables; the progress loop is scheduled
	 * through it and cancelled with removeCallbacks.
	 */
	private static Handler Main_handler=new Handler(){//用于更新ui操作的Handler
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
        }  
    };
	
	private ImageLoaderHolder imageLoaderHolder;//图片加载类
	private MediaPlayer _MediaPlayer;
	private ArrayList<RecordEntity> mRecordEntityList=new ArrayList<RecordEntity>();
	private LinearLayout   layout_work_break;
	private CircleImageView img_infoOperating;//录音人头像
	private TextView       tv_work_name;//录音名称
	private TextView       tv_user_name;//用户名称
	private TextView       tv_work_palytime;//歌曲播放时长
	private TextView       tv_work_alltime;//歌曲剩余时长
	private SeekBar        sbr_work_playprogress;//歌曲播放总进度
	private ImageView      img_play_suspend;//暂停播放
	private ImageView      img_player_play_preview;//前一曲
	private ImageView      img_player_play_next;//下一曲
	
	/**
	 * Must stay the element of mRecordEntityList at mPosition; each previous/next click reassigns
	 * it right after moving mPosition.
	 */
	private RecordEntity   _RecordEntity;//当前录音对象
	private int mPosition;//播放到第几曲
	
	
	/** 进度更新任务 */
	private Runnable notification;
	
	/**
	 * Seek target in milliseconds, computed from the SeekBar when the user lets go.
	 */
	private int pausePosition;// 进度条选择位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_paly);
        Initview();//初始化页面
        imageLoaderHolder = ImageLoaderHolder.create();//实例化图片加载类
        // One player instance is reused for every track; PlayMovie resets it rather than creating
        // a new one.
        _MediaPlayer=new MediaPlayer();
        //对象播放流类型是从电话，音乐，通知铃声等这些管理出来的
        _MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if(null!=getIntent()){
        	mRecordEntityList=(ArrayList<RecordEntity>) getIntent().getSerializableExtra("infoList");
            // The position defaults to 0 when the extra is absent, so the first recording is
            // played.
            mPosition=getIntent().getIntExtra("position", 0);//获得播放第几首
            _RecordEntity=mRecordEntityList.get(mPosition);
            setViewValue();//加载ui控件值
            setPlay();//加载播放属性
        }
        
    }
    
    /**
	 * 方法：初始化页面
	 */
	private void Initview(){
		layout_work_break=(LinearLayout)findViewById(R.id.layout_work_break);
		layout_work_break.setOnClickListener(new Myclick());
		img_infoOperating=(CircleImageView)findViewById(R.id.img_infoOperating);
		tv_work_name=(TextView)findViewById(R.id.tv_work_name);//录音名称
		tv_user_name=(TextView)findViewById(R.id.tv_user_name);//用户名称
		tv_work_palytime=(TextView)findViewById(R.id.tv_work_palytime);
		tv_work_alltime=(TextView)findViewById(R.id.tv_work_alltime);
		sbr_work_playprogress=(SeekBar)findViewById(R.id.sbr_work_playprogress);
		//给SeekBar设置选择监听器
		sbr_work_playprogress.setOnSeekBarChangeListener(myProgressListener);
		img_play_suspend=(ImageView)findViewById(R.id.img_play_suspend);
		img_player_play_preview=(ImageView)findViewById(R.id.img_player_play_preview);
		img_player_play_next=(ImageView)findViewById(R.id.img_player_play_next);
		
		img_play_suspend.setOnClickListener(new Myclick());
		img_player_play_preview.setOnClickListener(new Myclick());
		img_player_play_next.setOnClickListener(new Myclick());
	}
	
	/**
	 * 方法：设置ui控件值
	 */
	private void setViewValue(){
		tv_user_name.setText(_RecordEntity.getNickname());
		String result_name=_RecordEntity.getTitle();
        // Keeps only the text after the first "Score" and drops its first character, e.g.
        // "abcScore-Hello" splits into "abc" and "-Hello" and shows "Hello"; if "Score" occurs
        // again, only the part before that second occurrence is kept.
        if(result_name.contains("Score")){
        	String[] str = result_name.split("Score", -1);
        	result_name=str[1].length()>0?str[1].substring(1):str[1];
        	tv_work_name.setText(result_name);
        }else{
        	tv_work_name.setText(result_name);
        }
		String temp=_RecordEntity.getAvatar();
		String userImg = "";
		// An avatar that ToolUtil.isHaveHttp accepts is used unchanged; otherwise the site host is
		// prefixed, with a slash added only when ToolUtil.isHaveXiexian reports false.
		if(ToolUtil.isHaveHttp(temp)){
			userImg = temp;
		}else{
			if(ToolUtil.isHaveXiexian(temp)){
				userImg= "http://app.example"+ temp;
			}else{
				userImg= "http://app.example/"+ temp;
			}
		}
		imageLoaderHolder.displayImageForAvatar(userImg,  img_infoOperating);//图片
        // Restarts the avatar animation each time a recording is shown.
        setAnimation();
	}
	
	/**
	 * 方法：设置animation
	 */
	private void setAnimation(){
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.inam_tip);
		operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
        	img_infoOperating.startAnimation(operatingAnim);
        }
	}
	
	/**
	 * 方法：设置播放属性
	 */
	private void setPlay(){
		// On completion only the spin stops; the SeekBar loop ends by itself because isPlaying
		// turns false.
		_MediaPlayer.setOnCompletionListener(new  MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {// 播放结束时调用
				img_infoOperating.clearAnimation();
			}
		});
		// 设置播放出错监听
		_MediaPlayer.setOnErrorListener(new myError());
		// Preparation runs on the UI thread so the player is only used from one thread;
		// prepareAsync does not hold it.
		new  PlayMovie(postSize).run();
	}
	
	  //音频播放异常-------------
	  private class myError implements MediaPlayer.OnErrorListener{ 
	        @Override
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	              // Returning false marks the error as unhandled, so MediaPlayer then calls the
	              // completion listener, which also stops the avatar spin.
	              return false; 
	        }
	  }
	 //播放线程
	 class PlayMovie extends  Thread{
		  int post=0;
		 public PlayMovie(int post){
			this.post=post;
		 }
		 
		 public void run(){
		    	
			try { 
				// reset returns the player to the idle state so a new data source can be set even
				// while a previous track is loaded or playing.
				_MediaPlayer.reset();
				//设置音频流类型
			 	_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				String file_path = AppConfig.RECORDS_PATH+_RecordEntity.getLocal_name();//录音路径
				// The data source is set only for an existing file under AppConfig.RECORDS_PATH;
				// any exception raised in this block is caught below and only logged, so that
				// track does not play.
				if(ToolUtil.fileIsExists(file_path)){
					_MediaPlayer.setDataSource(file_path);//设置本地的录音路径  
				}
				// A fresh PreparedOk carries the start offset into the asynchronous callback.
				_MediaPlayer.setOnPreparedListener(new PreparedOk(post));
				_MediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.e("hck", e.toString());
				Log.e("hck", "此视频加载出错，加载下一曲");
			}
			super.run();
		}
    }  
	    //初始化资源来完成才可以播放对象.当播放音乐资源加载完成会有回调的.这里做回调接口
	  class PreparedOk implements MediaPlayer.OnPreparedListener{
	        //标记播放的音乐对象的播放进度值
	        int mPostSize;  
	        public PreparedOk(int msize){  
	              mPostSize = msize;  
	        }  
	        @Override
	        public void onPrepared(MediaPlayer player) {  
	              //播放器资源加载完成会回调本对象的onPrepared方法的,通知开始播放  
	              if(null!=_MediaPlayer){
	            	 // start comes before the progress update because updateNormalPlayProgress
	            	 // does nothing unless isPlaying is true.
	            	 _MediaPlayer.start();//播放  
	                 _MediaPlayer.seekTo(mPostSize*1000);//跳转到指定位置  
	                 updateNormalPlayProgress();//更新进度调
	              }  
	        } 
	  }
	  
	  
	  /**
		 * 方法：更新进度条
		 */
		public void updateNormalPlayProgress() {
			if (_MediaPlayer.isPlaying()) {
				// 歌曲播放进度
				float percent = _MediaPlayer.getCurrentPosition() / 1000.0F / (_MediaPlayer.getDuration() / 1000.0F);
				int progress = (int) (100 * percent);
				sbr_work_playprogress.setProgress(progress);

				// 歌曲播放时长
				int position = _MediaPlayer.getCurrentPosition(); //获取当前时间  
				int duration = _MediaPlayer.getDuration(); //获取总时间  

				tv_work_palytime.setText(ToolUtil.getTime(position));
				
				// Remaining time is shown with a leading minus, e.g. 90000 ms left appears as "-"
				// followed by ToolUtil.getTime(90000).
				int alltime=duration-position;
				tv_work_alltime.setText("-"+ToolUtil.getTime(alltime));

				// The Runnable is kept in the notification field so pause/resume and onDestroy can
				// cancel the pending update; once playback stops, the chain is not reposted.
				notification = new Runnable() {
					public void run() {
						updateNormalPlayProgress();
					}
				};
				//一秒后再次更新
				Main_handler.postDelayed(notification, 1000);
			}
		}
		
		/**
		 * 方法：拖动seekbar事件监听
		 */
		private  SeekBar.OnSeekBarChangeListener myProgressListener =new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 拖动完成时进度条中间算法
				 int num = sbr_work_playprogress.getProgress();
				 // Maps 0-100 progress back to milliseconds, e.g. 40 on a 180000 ms track gives
				 // 72000.
				 int position =num * _MediaPlayer.getDuration() / 100;
				 pausePosition = position;
				 tv_work_palytime.setText(ToolUtil.getTime(position));

				// The chosen position is sought to whether playing or paused.
				_MediaPlayer.seekTo(pausePosition);
			}
			
		};
		
		/**
		 * 方法：前一曲音乐文件操作
		 */
		private void setPrePlayer(){
			// At the first recording the index stays at 0 instead of wrapping.
			if(mPosition!=0&&mPosition>0){
				  mPosition--;
			  }
		}
		
		/**
		 * 方法：下一曲音乐文件操作
		 */
		private void setNextPlayer(){
			if(mPosition<(mRecordEntityList.size()-1)){
				  mPosition++;
			}else  if(mPosition==(mRecordEntityList.size()-1)){
				 mPosition=0;
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Pending progress updates are removed before the player is stopped and released, so
			// no queued Runnable queries a released player.
			Main_handler.removeCallbacks(notification);
			 _MediaPlayer.stop();//停止播放音频
			 _MediaPlayer.release();
		}
		/**
	   	 * 点击事件
	   	 */
   	  private class Myclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button gets its own Myclick instance; the view id decides the action.
			switch(v.getId()){
			case R.id.layout_work_break://返回点击
			 finish();
			 break;
			case R.id.img_play_suspend:// 暂停播放点击
			    if(_MediaPlayer.isPlaying()){
			    	_MediaPlayer.pause();
			    	img_infoOperating.clearAnimation();
			    }else{
			    	_MediaPlayer.start();
			    	setAnimation();
			    	// Any pending update is removed before the loop restarts, so resuming never
			    	// leaves two update chains running.
			    	Main_handler.removeCallbacks(notification);
			    	updateNormalPlayProgress();
			    }
				
				break;
			case R.id.img_player_play_preview:// 前一曲点击
				setPrePlayer();
				// _RecordEntity is refreshed from the new mPosition before the screen and player
				// are reloaded, and the track starts from 0 seconds.
				_RecordEntity=mRecordEntityList.get(mPosition);
				setViewValue();
				new PlayMovie(0).run();//播放前一曲
				break;
			case R.id.img_player_play_next:// 下一曲点击
				setNextPlayer();
				_RecordEntity=mRecordEntityList.get(mPosition);
				setViewValue();
				new PlayMovie(0).run();//播放下一曲
				break;
				} 
			}
   	}
}
