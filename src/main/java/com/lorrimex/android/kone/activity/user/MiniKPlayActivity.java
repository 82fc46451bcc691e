/*
 * Plays a list of MiniKEntity items passed in the launching Intent, starting at a given position,
 * with a rotating avatar, a seek bar and previous, play/pause and next controls. onCreate reads
 * the list, shows the current item's title and the logged-in user's avatar, and starts PlayMovie,
 * which resets the one shared MediaPlayer with the item's path and prepares it asynchronously.
 * PreparedOk starts playback and begins updateNormalPlayProgress, a once-per-second tick posted to
 * the static Main_handler that drives the seek bar and time labels. Previous and next move
 * mPosition, refresh the views and start a new PlayMovie from zero; onDestroy removes the tick and
 * releases the player.
 */
package com.lorrimex.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.lorrimex.android.kone.activity.slideview.MiniKEntity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.CircleImageView;

import java.util.ArrayList;

/**
 * 趣味K歌播放视频的activity
 */
public class MiniKPlayActivity extends Activity {
	
	
	/** layout_work_break按钮 **/
	private LinearLayout layout_work_break;
	/** img_infoOperating用户logo **/
	private CircleImageView img_infoOperating;
	/** tv_work_name作品title **/
	private TextView tv_work_name;
	/** tv_user_name用户name **/
	private TextView tv_user_name;
	/** tv_work_palytime已播时间 **/
	private TextView tv_work_palytime;
	/** tv_work_alltime总时间 **/
	private TextView tv_work_alltime;
	/** sbr_work_playprogress拖动条 **/
	private SeekBar sbr_work_playprogress;
	/** img_play_suspend播放/暂停  **/
	private ImageView img_play_suspend;
	/** img_player_play_preview上一个  **/
	private ImageView  img_player_play_preview;
	/** img_player_play_next下一个  **/
	private ImageView  img_player_play_next;
	/** Context **/
	private Context mContext;
	/** 播放器 **/
	private MediaPlayer _MediaPlayer;
	/** 播放的mv数据集合 **/
	private ArrayList<MiniKEntity> mMiniKList = new ArrayList<MiniKEntity>();
	/** 加载图片的帮助类 **/
	private ImageLoaderHolder imageLoaderHolder;
	/** 当前播放对象 **/
	private MiniKEntity mMiniKEntity;
	/** 开始播放时跳转到的秒数 **/
	private int postSize = 0;
	/** 获取首选项 **/
	private SharedPreferences mPrefs;
	/** 播放的位置 **/
	private int pausePosition;
	/** 当前播放位置 **/
	private int mPosition;
	/** 播放更新 **/
	private static Handler Main_handler = new Handler(){
		// No messages are sent to this handler; it only runs the posted progress Runnable, so this
		// override just calls the default.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	/** handle的runabel **/
	private Runnable  notification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_paly);
		// kone_config supplies the login type flag and avatar values that setViewValue reads.
		mContext = this;
		mPrefs = mContext.getSharedPreferences("kone_config",
				Context.MODE_PRIVATE);
		Initview();
		imageLoaderHolder = ImageLoaderHolder.create();
		// One player is created here and reused for every item; PlayMovie resets it before each
		// new source.
		_MediaPlayer = new MediaPlayer();
		_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if(getIntent() != null){
			// The list arrives as a serialized ArrayList under infoList, and the start position
			// defaults to 0.
			mMiniKList= (ArrayList<MiniKEntity>) getIntent().getSerializableExtra("infoList");
			mPosition = getIntent().getIntExtra("position", 0);
			// The position must index the list, since get throws for an index outside it.
			mMiniKEntity = mMiniKList.get(mPosition);
			setViewValue();
			setPlay();
		}
	}
	/**
	 * 初始化控件
	 * */
	private void Initview(){
		layout_work_break = (LinearLayout) findViewById(R.id.layout_work_break);
		// Each control gets its own Myclick instance; they hold no state and dispatch only on the
		// view id.
		layout_work_break.setOnClickListener(new Myclick());
		
		img_infoOperating=(CircleImageView) findViewById(R.id.img_infoOperating);
		tv_work_name =(TextView) findViewById(R.id.tv_work_name);
		tv_user_name =(TextView) findViewById(R.id.tv_user_name);
		tv_work_palytime = (TextView) findViewById(R.id.tv_work_palytime);
		tv_work_alltime = (TextView) findViewById(R.id.tv_work_alltime);
		
		sbr_work_playprogress = (SeekBar) findViewById(R.id.sbr_work_playprogress);
		sbr_work_playprogress.setOnSeekBarChangeListener(myProgressListener);
		
		img_play_suspend = (ImageView) findViewById(R.id.img_play_suspend);
		img_player_play_preview = (ImageView) findViewById(R.id.img_player_play_preview);
		img_player_play_next =(ImageView) findViewById(R.id.img_player_play_next);
		
		img_play_suspend.setOnClickListener(new Myclick());
		img_player_play_preview.setOnClickListener(new Myclick());
		img_player_play_next.setOnClickListener(new Myclick());
	}
	
	/**
	 * 设置数据
	 */
	private void setViewValue(){
			tv_work_name.setText(mMiniKEntity.getTitle());
			UserEntity user = AboutPreferences.getUser(mContext);
			// The title follows the current item, but the name and avatar always come from the
			// logged-in user; with no saved user they are left as they were.
			if(user != null){
				//设置name
				tv_user_name.setText(user.getNickname());
				//设置photo
				if(!mPrefs.getBoolean("kone_is_thrid_login", false)){
					//不是第三方登录
					String url=mPrefs.getString("photo", "");
					// When ToolUtil.isHaveXiexian returns true the stored photo path is appended
					// straight to the host prefix; otherwise a "/" is put between them.
					if(ToolUtil.isHaveXiexian(url)){
						url="http://app.example"+url;
					}else{
						url="http://app.example"+"/"+url;
					}
					imageLoaderHolder.displayImageForUserAvatar(url,img_infoOperating );
				}else if(mPrefs.getBoolean("kone_is_thrid_login", false)){
					//是第三方登录
					String url = mPrefs.getString("kone_thrid_login_imgurl", "");
					imageLoaderHolder.displayImageForUserAvatar(url,img_infoOperating );
				}
			}
			// The rotation restarts each time the views are refreshed, including on previous and
			// next.
			setAnimation();
	}
	
	/**
	 * 设置动画
	 */
	private void setAnimation(){
		// The linear interpolator keeps the rotation at a constant speed instead of easing in and
		// out.
		Animation roteteAnim = AnimationUtils.loadAnimation(this, R.anim.inam_tip);
		LinearInterpolator lin = new LinearInterpolator();
		roteteAnim.setInterpolator(lin);
		if (roteteAnim != null) {
			img_infoOperating.startAnimation(roteteAnim);
		}
	}
	
	/**
	 * 播放
	 **/
	private void setPlay() {
		// When playback ends only the rotation stops; the progress tick ends by itself at its next
		// run because isPlaying is then false.
		_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				img_infoOperating.clearAnimation();
			}
		});
		// myError returns false, so MediaPlayer then calls the completion listener, which also
		// stops the rotation after an error.
		_MediaPlayer.setOnErrorListener(new myError());
		new PlayMovie( postSize).start();
	}
	
	/** 播放出现错误的监听器 **/
	private class myError implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	}
	/**拖动条激活方法**/
	private SeekBar.OnSeekBarChangeListener myProgressListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int value = sbr_work_playprogress.getProgress();
			// Progress runs from 0 to 100, as updateNormalPlayProgress sets it; multiplying before
			// dividing keeps integer precision, e.g. 25 of a 120900 ms item gives 120900 * 25 /
			// 100 = 30225 ms, where 25 / 100 alone would be 0.
			pausePosition = _MediaPlayer.getDuration() * value/ 100;
			tv_work_palytime.setText(ToolUtil.getTime(pausePosition));
			// The chosen position is sought to whether playing or paused.
			_MediaPlayer.seekTo(pausePosition);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}
	};
	
	// 播放MV
	class PlayMovie extends Thread {
		/**
		 * A start offset in seconds; PreparedOk multiplies it by 1000 for seekTo.
		 */
		int post = 0 ;
		public PlayMovie(int post) {
			this.post = post;
		}
		@Override
		public void run() {
			// Locking on the player keeps two PlayMovie threads, such as from quick next taps,
			// from mixing their reset, setDataSource and prepareAsync steps.
			synchronized (_MediaPlayer) {
			try {
				// reset returns the player to its idle state so a new source can be set whatever
				// state it was in.
				_MediaPlayer.reset();
				_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				_MediaPlayer.setDataSource(mMiniKEntity.getPath());
				 // The prepared listener is set before prepareAsync so the callback cannot fire
				 // before it is in place.
				 _MediaPlayer.setOnPreparedListener(new PreparedOk(post));
				_MediaPlayer.prepareAsync();
			} catch (Exception e) {
				// A failed source is only logged; nothing plays, while the views already show the
				// new item.
				Log.e("hck", e.toString());
				Log.e("hck", "此视频加载出错，加载下一曲");
			}
			}
			super.run();
		}
	}
	// 准备完成后开始播放
	class PreparedOk implements MediaPlayer.OnPreparedListener {
		int mPostSize;
		public PreparedOk(int postSize) {
			mPostSize = postSize ;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			// start comes before the seek; with an offset of 0 the seek goes to 0 ms.
			if (null != _MediaPlayer) {
				_MediaPlayer.start();
				_MediaPlayer.seekTo(mPostSize * 1000);
				// The tick is started only after start, since updateNormalPlayProgress does
				// nothing unless the player is playing.
				updateNormalPlayProgress();
			}
		}
	}
	
	
	/**
	 * 播放更新
	 */
	public void updateNormalPlayProgress() {
		if(_MediaPlayer.isPlaying()){
			// For example, 30500 ms of 120900 ms gives 30.5 / 120.9 = 0.252, so progress is 25.
			float value = (_MediaPlayer
					.getCurrentPosition() / 1000.0F)
					/ (_MediaPlayer.getDuration() / 1000.0F);
			sbr_work_playprogress.setProgress((int) (100 * value));
			int mCurrentPosition = _MediaPlayer.getCurrentPosition();
			int mDuration = _MediaPlayer.getDuration();
			tv_work_palytime.setText(ToolUtil.getTime(mCurrentPosition));
			tv_work_alltime.setText("-"+ToolUtil.getTime(mDuration - mCurrentPosition));
			 // The tick reschedules itself each second only while playing. Once it finds the
			 // player stopped it ends, and only a new prepare or resuming play starts it again.
			 notification = new Runnable() {
				public void run() {
					updateNormalPlayProgress();
				}
			};
			Main_handler.postDelayed(notification, 1000 * 1);
		}
	}
	
	/**
	 * 获取播放前一个
	 */
	private void setPrePlayer(){
		 // At the first item this leaves the position at 0, so previous replays the first item
		 // from the start.
		 if(mPosition!=0 && mPosition>0){
	      		mPosition = mPosition-1;
	     }
	}
	/**
	 * 获取播放后一个
	 */
	private void setNextPlayer(){
		// Next wraps past the last item; e.g. with 3 items, position 2 becomes 0.
		if(mPosition<mMiniKList.size()-1){
      		mPosition=mPosition+1;
        } else if(mPosition==mMiniKList.size()-1){
      		mPosition=0;
        }
	}
	private class Myclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_work_break:
				finish();
				break;
				case R.id.img_play_suspend:
					if(_MediaPlayer.isPlaying()){
						_MediaPlayer.pause();
						img_infoOperating.clearAnimation();
					}else{
						_MediaPlayer.start();
						setAnimation();
						// Any pending tick is removed before a new one starts, so resuming never
						// leaves two ticks rescheduling side by side.
						Main_handler.removeCallbacks(notification);
						updateNormalPlayProgress();
					}
					break;
				case R.id.img_player_play_preview:
					setPrePlayer();
					// The views change right away, before the new source is prepared.
					mMiniKEntity = mMiniKList.get(mPosition);
					setViewValue();
					// New items always start from 0 seconds, not from postSize.
					new PlayMovie(0).start();
					break;
				case R.id.img_player_play_next:
					setNextPlayer();
					mMiniKEntity = mMiniKList.get(mPosition);
					setViewValue();
					new PlayMovie(0).start();
					break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tick must go before release because it calls isPlaying on the player, and the static
		// Main_handler would otherwise still run it.
		Main_handler.removeCallbacks(notification);
		_MediaPlayer.stop();
		_MediaPlayer.release();
	}
}
