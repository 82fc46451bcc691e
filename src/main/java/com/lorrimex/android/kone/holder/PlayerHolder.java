/*
 * Wraps one MediaPlayer for streamed playback and reports progress to a playerListener.
 * StartPlayer runs PlayMovie, which resets the player, sets the URL and starts asynchronous
 * preparation. PreparedOk then starts playback, seeks to the given second and begins
 * updateNormalPlayProgress, which reposts itself every second through the static Main_handler
 * while playing. playerOrPause and setProgressSeekTo act on the same player, and onDestroy cancels
 * the pending update and releases it. setplayerListener must be called first, since the progress
 * loop calls the listener directly.
 */
package com.lorrimex.android.kone.holder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**播放器持有类*/
public class PlayerHolder {
	private MediaPlayer _MediaPlayer;
	private playerListener mplayerListener;
	private int postSize = 0;
	private Runnable notification;
	private PlayMovie mPlayMovie;
	/**
	 * Last seek target in milliseconds, set by setProgressSeekTo.
	 */
	private int pausePosition;
	public PlayerHolder() {
		_MediaPlayer = new MediaPlayer();
		_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置media的流类型，是music
        _MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }

        });
        // Returning false from myError makes MediaPlayer go on to call the completion listener,
        // which does nothing here.
        _MediaPlayer.setOnErrorListener(new myError());
	}
	
	   /**定时监听更新播放进度*/
    public void updateNormalPlayProgress() {
        if (_MediaPlayer.isPlaying()) {
        	// Gives a fraction of the track: position over duration, both in milliseconds.
        	// For example, 30500 ms of 200900 ms gives about 0.1518. A zero duration divides by
        	// zero and yields Infinity or NaN rather than throwing.
        	float currentProgress = (float) _MediaPlayer.getCurrentPosition() / _MediaPlayer.getDuration();
        	int currentTime = _MediaPlayer.getCurrentPosition();
        	int totalTime = _MediaPlayer.getDuration();
        	mplayerListener.updateProgress(currentProgress,currentTime,totalTime);
        	// The previous runnable is removed before a new one is posted, so at most one update
        	// is pending; the chain stops once playback stops, and playerOrPause starts it again.
        	Main_handler.removeCallbacks(notification);
            notification = new Runnable() {
                @Override
                public void run() {
                    {
                        updateNormalPlayProgress();
                    }
                }
            };
            Main_handler.postDelayed(notification, 1000);
        }
    }
    
    private class myError implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
            return false;
        }

    }
	 /**
	  * Static, so all holders share it; built without a looper argument, it binds to the looper of
	  * the thread that first loads this class.
	  */
	 private static Handler Main_handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	        }
	    };
	    /**
	     * 准备完成的监听
	     */
	    class PreparedOk implements MediaPlayer.OnPreparedListener {
	        /**
	         * Start offset in seconds: a value of 45 seeks to 45000 ms once playback has started.
	         */
	        int mPostSize = 0;

	        public PreparedOk(int postSize) {
	            mPostSize = postSize;
	        }

	        @Override
	        public void onPrepared(MediaPlayer arg0) {
	            // onDestroy sets the player to null, so a preparation that finishes after it is
	            // ignored.
	            if (_MediaPlayer != null) {
	                _MediaPlayer.start();
	    			_MediaPlayer.seekTo(mPostSize * 1000);
	    			updateNormalPlayProgress();
	            }
	        }
	    }
	    
	  
	    
	    /**播放器控制*/
	    public void playerOrPause()
	    {
	    	if (_MediaPlayer.isPlaying()) {
	    		_MediaPlayer.pause();//暂停
	    		mplayerListener.ispause();
	    	} else {//暂停状态，点击则到该歌的暂停位置播放
	    		_MediaPlayer.start();
	    		updateNormalPlayProgress();
	    		mplayerListener.isstart();
	    	}
	    }
	    
	    /**控制播放进度 改变进度*/
	    public void setProgressSeekTo(int seek){
	    	// seek is a percentage. For example, a 200000 ms track at seek 25 gives 50000 ms. The
	    	// position is applied at once, also while paused.
	    	pausePosition = (_MediaPlayer.getDuration() * seek / 100);
        	_MediaPlayer.seekTo(pausePosition);
        	// The listener's time is refreshed only while playing; a paused seek is reported when
        	// playback resumes.
        	if (_MediaPlayer.isPlaying()) {
                    	int currentTime = _MediaPlayer.getCurrentPosition();
                    	int totalTime = _MediaPlayer.getDuration();
                    	mplayerListener.updateTime(currentTime,totalTime);
                }
        	}
	    
	 
	    
	    /**开启新的播放器*/
	    public void StartPlayer(int post,String playerUrl){
	    	// Each call starts a new thread, and preparation is asynchronous, so playback begins
	    	// later in PreparedOk.
	    	mPlayMovie = new PlayMovie(post,playerUrl);
	    	mPlayMovie.start();
	    }
	    
	    
	    
	    
	    /**Activity销毁*/
	    public void onDestroy(){
	    	// The pending update is removed before the player is released and set to null, because
	    	// the update reads the player.
	    	Main_handler.removeCallbacks(notification);
	    	_MediaPlayer.stop();
	    	_MediaPlayer.release();
	    	_MediaPlayer = null;
	    	// The catch absorbs the UnsupportedOperationException that Thread.stop throws on
	    	// Android, and the NullPointerException raised when StartPlayer was never called.
	    	try{
	    		mPlayMovie.stop();
	    	} catch (Exception e){
	    		
	    	}
	    }

	 
	 public class PlayMovie extends Thread{
	    	int post = 0;
	    	String playerUrl = "";
	    	public PlayMovie(int post,String playerUrl){
	    		this.post = post;
	    		this.playerUrl = playerUrl;
	    	}
	    	public void run() {
	    		try {
	    			// reset returns the player to the idle state, which setDataSource requires;
	    			// any exception here is only logged, and nothing plays.
	    			_MediaPlayer.reset();
	    			_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		            _MediaPlayer.setDataSource(playerUrl);
		            _MediaPlayer.setOnPreparedListener(new PreparedOk(post));
		            _MediaPlayer.prepareAsync();//提前准备完成 
	    		} catch (Exception ex) {
	                Log.e("hck", ex.toString());
	                Log.e("hck", "此视频加载出错，加载下一曲");
	            }
				super.run();
	    	}
	    }
	 
	 /**定义接口*/
	 public interface playerListener{
		 public void isstart();//开始播放
		 public void ispause();//暂停
		 public void updateProgress(float curProgress,int curTime,int totalTime);//实时更新进度
		 public void updateTime(int curTime,int totalTime);//实时更新时间
	 }
	 
	 public void setplayerListener(playerListener listener)
	 {
		 mplayerListener = listener;
	 }
}
