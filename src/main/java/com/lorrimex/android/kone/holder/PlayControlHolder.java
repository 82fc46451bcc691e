/*
 * Drives a remote playback control panel: it wires click listeners onto controls in an activity,
 * and each command goes out one of two ways. When AppConfig.IS_GETUI_4G_MODE is set, the command
 * is a named push transmission through GetuiHolder; otherwise it is a socket message on a freshly
 * started thread, and the reply returns to operateMusicControlHandler. While AppConfig.IS_BIND
 * holds, two self-reposting runnables poll the movie length every 8 s and the progress every 11 s.
 * Replies update the seek bar and time labels, either from socket replies or from broadcasts
 * caught by the receiver registered in the constructor. initview must run before bind broadcasts
 * are handled, and onDestroy unregisters the receiver and stops the rescheduling.
 */
package com.lorrimex.android.kone.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiHolder;
import com.lorrimex.android.kone.Getui.holder.GetuiHandleWhatConfig;
import com.lorrimex.android.kone.Getui.holder.GetuiOperateHolder;
import com.lorrimex.android.kone.Listener.OnGeituiListener;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.chat.ChatAllPhotoActivity;
import com.lorrimex.android.kone.activity.chat.ChatLocalMp3Activity;
import com.lorrimex.android.kone.activity.chat.VideoActivity;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.dialog.DiaglogBiaoqingHolder;
import com.lorrimex.android.kone.dialog.DiaglogSoundHolder;
import com.lorrimex.android.kone.dialog.DiaglogTuyaHolder;
import com.lorrimex.android.kone.dialog.DialogBarrageHolder;
import com.lorrimex.android.kone.dialog.DialogGuanyingHolder;
import com.lorrimex.android.kone.dialog.DialogLightHolder;
import com.lorrimex.android.kone.dialog.DialogPowerOffHolder;
import com.lorrimex.android.kone.dialog.DialogServiceHolder;
import com.lorrimex.android.kone.socket.UniversalSocketThread;
import com.lorrimex.android.kone.socket.YidianSocketThread;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放控制Holder
 *
 */
public class PlayControlHolder {
    /**
     * Playback command buttons; initview gives each its own controlonclick listener, which
     * switches on the view id to choose the command.
     */
    private ImageView img_contorl_cutsong;
    private ImageView img_contorl_repeat;
    private ImageView img_contorl_mute;
    private ImageView img_contorl_yc;

    //投送
	private LinearLayout layout_into_tuisong_music;

	//发弹幕、发图片、发表情、发涂鸦、照明、观影、声音、服务
	private LinearLayout layout_music_fadanmu;
	private LinearLayout layout_music_fatupian;
	private LinearLayout layout_music_fabiaoqing;
	private LinearLayout layout_music_fatuya;

	private LinearLayout layout_music_guanying;
	private LinearLayout layout_music_control_sound;
	private ImageView iv_music_control;
	private TextView tv_poweroff_or_server;
	//视频文件播放
	private LinearLayout layout_into_tuisong_video;

    /**
     * The seek bar and labels are updated both by socket replies and by push broadcasts; the bar
     * maximum is the latest length value, and both labels are formatted with ToolUtil.secToTime.
     */
    private SeekBar sbr_movie_playprogress;
    private TextView tv_movie_lift_progress;
    private TextView tv_movie_length;

	// 音量控制
	private RelativeLayout rl_voice_up;
	private RelativeLayout rl_voice_down;
	private RelativeLayout rl_micro_voice_up;
	private RelativeLayout rl_micro_voice_down;
	private ImageView img_contorl_play;

	// 评分开关
	private LinearLayout layout_pingfen_toggle;
	/**
	 * Holds only the most recently started command thread; sendMessages replaces it on every call
	 * and nothing else in this class reads it.
	 */
	private UniversalSocketThread mSocketClient;
	private YidianSocketThread mYidianSocketThread;
	/**
	 * Last movie length from a socket reply. It starts at 1, so a progress fraction that arrives
	 * before any length still scales to a small value, e.g. 0.5 * 1 = 0 after the int cast.
	 */
	private int mMovieLength = 1;
	private int mMovieProgress = 1;
	/**
	 * Last progress fraction parsed from a socket reply; a value of -1 from getMovieProgress means
	 * the reply carried no number, and it is ignored.
	 */
	private double tempProgress = 0;

	private static final int requestCodeBindRoom = 1;
	/**
	 * The length is polled every 8000 ms and the progress every 11000 ms, and each is first fired
	 * this long after aboutbind schedules it.
	 */
	private static final int GET_MOVIE_LENGTH_INYERVAL = 8000;// 8秒
	private static final int GET_MOVIE_PROGRESS_INYERVAL = 11000;// 11秒

	private Context mContext;
	private Activity mVActivity;
	/**
	 * Builds the socket command strings; created once per holder in the constructor and shared by
	 * every listener.
	 */
	private SocketOperateHolder socketOperateHolder;
    // 为false时停止定时获取播放时长和进度
    private boolean isRunTime = true;
    private SharedPreferences mPrefs;

	/**
	 * Registers the broadcast receiver on the given context; onDestroy is the matching unregister
	 * call. initview must run before a bind broadcast arrives, because aboutbind touches views and
	 * mVActivity that initview assigns.
	 */
	public PlayControlHolder(Context context) {
		super();
		mContext = context;
		socketOperateHolder = new SocketOperateHolder();
		mPrefs = mContext.getSharedPreferences("kone_config",Context.MODE_PRIVATE);
		initBroadcastReceiver();
	}

	/**
	 * Listens for bind status changes and for length and progress values returned through the push
	 * channel; BindBroadcastReceiver handles all three actions.
	 */
	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.broadcast.about_bind_status");
		filter.addAction("broadcast.getui_playing_progress");
		filter.addAction("broadcast.getui_playing_length");

		mContext.registerReceiver(BindBroadcastReceiver, filter);
	}

	/**
	 * 初始化view
	 *
	 * @param mActivity
	 */
	public void initview(Activity mActivity) {
		mVActivity = mActivity;
		layout_pingfen_toggle = (LinearLayout) mActivity.findViewById(R.id.layout_pingfen_toggle);
		layout_pingfen_toggle.setOnClickListener(new MyOnPingfen());

		layout_music_control_lighting = (LinearLayout) mActivity.findViewById(R.id.layout_music_control_lighting);
		layout_music_control_lighting.setOnClickListener(new thefirstonclick());
		layout_music_guanying = (LinearLayout) mActivity.findViewById(R.id.layout_music_guanying);
		layout_music_guanying.setOnClickListener(new thefirstonclick());

		layout_music_control_sound = (LinearLayout) mActivity.findViewById(R.id.layout_music_control_sound);
		layout_music_control_sound.setOnClickListener(new thefirstonclick());
		layout_music_control_service = (LinearLayout) mActivity.findViewById(R.id.layout_music_control_service);
		layout_music_control_service.setOnClickListener(new thefirstonclick());
		iv_music_control = (ImageView) mActivity.findViewById(R.id.iv_music_control);
		tv_poweroff_or_server = (TextView) mActivity.findViewById(R.id.tv_poweroff_or_server);
		//设置功能切换服务或者断电
		setPoweroffOrServer();
		

		img_contorl_yc = (ImageView) mActivity.findViewById(R.id.img_contorl_yc);
		img_contorl_yc.setOnClickListener(new controlonclick());
		img_contorl_mute = (ImageView) mActivity.findViewById(R.id.img_contorl_mute);
		img_contorl_mute.setOnClickListener(new controlonclick());
		img_contorl_repeat = (ImageView) mActivity.findViewById(R.id.img_contorl_repeat);
		img_contorl_repeat.setOnClickListener(new controlonclick());
		img_contorl_cutsong = (ImageView) mActivity.findViewById(R.id.img_contorl_cutsong);
		img_contorl_cutsong.setOnClickListener(new controlonclick());

		rl_voice_up = (RelativeLayout) mActivity.findViewById(R.id.rl_voice_up);
		rl_voice_up.setOnClickListener(new voiceonclick());
		rl_voice_down = (RelativeLayout) mActivity.findViewById(R.id.rl_voice_down);
		rl_voice_down.setOnClickListener(new voiceonclick());
		rl_micro_voice_up = (RelativeLayout) mActivity.findViewById(R.id.rl_micro_voice_up);
		rl_micro_voice_up.setOnClickListener(new voiceonclick());
		rl_micro_voice_down = (RelativeLayout) mActivity.findViewById(R.id.rl_micro_voice_down);
		rl_micro_voice_down.setOnClickListener(new voiceonclick());

		sbr_movie_playprogress = (SeekBar) mActivity.findViewById(R.id.sbr_movie_playprogress);
		// Only onStopTrackingTouch does anything, so setProgress calls made by polling replies
		// never send a seek; only the user releasing the thumb does.
		sbr_movie_playprogress.setOnSeekBarChangeListener(myProgressListener);
		tv_movie_lift_progress = (TextView) mActivity.findViewById(R.id.tv_movie_lift_progress);
		tv_movie_length = (TextView) mActivity.findViewById(R.id.tv_movie_length);
		img_contorl_play = (ImageView) mActivity.findViewById(R.id.img_contorl_play);
		img_contorl_play.setOnClickListener(new theendonclick());

		//发弹幕、发图片、发表情、发涂鸦
		layout_music_fadanmu  = (LinearLayout) mActivity.findViewById(R.id.layout_music_fadanmu);
		layout_music_fatupian = (LinearLayout) mActivity.findViewById(R.id.layout_music_fatupian);
		layout_music_fabiaoqing = (LinearLayout) mActivity.findViewById(R.id.layout_music_fabiaoqing);
		layout_music_fatuya = (LinearLayout) mActivity.findViewById(R.id.layout_music_fatuya);

		layout_into_tuisong_music = (LinearLayout) mActivity.findViewById(R.id.layout_into_tuisong_music);
		layout_into_tuisong_video = (LinearLayout) mActivity.findViewById(R.id.layout_into_tuisong_video);
		layout_music_fadanmu .setOnClickListener(new thefirstonclick());
		layout_music_fatupian.setOnClickListener(new thefirstonclick());
		layout_music_fabiaoqing.setOnClickListener(new thefirstonclick());
		layout_music_fatuya.setOnClickListener(new thefirstonclick());

		layout_into_tuisong_music.setOnClickListener(new thefirstonclick());
		layout_into_tuisong_video.setOnClickListener(new thefirstonclick());
		aboutbind();
	}

	/**
	 * Runs from initview and on every bind-status broadcast; when AppConfig.IS_BIND is false it
	 * does nothing, so no polling starts. When bound, it refreshes the power-off/service entry,
	 * schedules both polling runnables and fires one immediate length and progress query, so the
	 * bar fills without waiting 8 or 11 seconds.
	 */
	private void aboutbind() {
		if (AppConfig.IS_BIND) {
			// 如果绑定了，就更新时长和进度
			//判断是否显示断电或者服务
			setPoweroffOrServer();
			// Each call to aboutbind posts a further delayed run here; after that, the runnables
			// keep reposting themselves while isRunTime is true.
			mHandlerlength.postDelayed(mRunnlength, GET_MOVIE_LENGTH_INYERVAL);
			mHandlerprogress.postDelayed(mRunnprogress, GET_MOVIE_PROGRESS_INYERVAL);
			// In push mode the queries go out with no listener; their values come back as the
			// getui length and progress broadcasts handled in BindBroadcastReceiver, not through
			// operateMusicControlHandler.
			if (AppConfig.IS_GETUI_4G_MODE){
				GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
										"PLAYING_LENGTH",""),null);
				GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
										"PLAYING_PROGRESS",""),null);
			} else {
				// Socket mode polls through YidianSocketThread; its replies are matched in
				// operateMusicControlHandler under the negated tag.
				getplayprorgess(KTVOperateCode.ORDER_GET_MOVIE_LENGTH,
						socketOperateHolder.getMovieLengthMsg());
				getplayprorgess(KTVOperateCode.ORDER_GET_MOVIE_PROGRESS,
						socketOperateHolder.getMovieProgressMsg());
			}
		}
	}
	
	/**
	 * Chooses the icon and label of the shared control entry from AppConfig.IS_SINGLE: power-off
	 * when true, service otherwise. thefirstonclick makes the same choice when opening the dialog.
	 * Needs mVActivity and the views assigned in initview.
	 */
	private void setPoweroffOrServer() {
		if (AppConfig.IS_SINGLE) {
			iv_music_control.setBackgroundResource(R.drawable.lamp_emotion__selector);
			tv_poweroff_or_server.setText(mVActivity.getString(R.string.setting_poweroff));
		} else {
			iv_music_control.setBackgroundResource(R.drawable.img_control_server_bg);
			tv_poweroff_or_server.setText(mVActivity.getString(R.string.text_control_server));
		}
		
	}

	/**
	 * Socket payload for the scoring toggle: the AppConfig.MD5 value with ENABLE_SCORE appended,
	 * sent by MyOnPingfen under tag 20000.
	 */
	public String changeSoreEnable() {
		String result = AppConfig.MD5 + "ENABLE_SCORE";
		return result;
	}

	// 绑定状态及个推返回的播放进度、时长
	private BroadcastReceiver BindBroadcastReceiver = new BroadcastReceiver() {
		// Dispatches on the action string; the progress and length actions carry a JSON string
		// whose info field holds a plain integer.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.broadcast.about_bind_status")) {
				aboutbind();
			} else if (action.equals("broadcast.getui_playing_progress")) {
				String info = intent.getStringExtra("broadcast_playing_progress_value");
                String msg = "";
				try {
					// A missing extra, malformed JSON or a missing info field leaves msg empty,
					// which getMiaoStrToHaomiaoLong turns into 0, so the bar is reset to 0 rather
					// than left unchanged.
					if (info != null) {
						msg = new JSONObject(info).getString("info");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Here the pushed progress is used as an absolute value in the same unit as the
				// length, unlike socket mode, which multiplies a fraction by the length. For
				// {"info":"95"} the bar moves to 95 and the label shows ToolUtil.secToTime(95).
				int pro = getMiaoStrToHaomiaoLong(msg);
                sbr_movie_playprogress.setProgress(pro);
                tv_movie_lift_progress.setText(ToolUtil.secToTime(pro));
			} else if (action.equals("broadcast.getui_playing_length")) {
				String info = intent.getStringExtra("broadcast_playing_length_value");
                String msg = "";
				try {
					if (info != null) {
						msg = new JSONObject(info).getString("info");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sets the bar maximum from the pushed length, so {"info":"240"} makes the bar
				// span 0 to 240. mMovieLength is not updated here, so socket-mode progress scaling
				// keeps its previous length.
				int leng = getMiaoStrToHaomiaoLong(msg);
				sbr_movie_playprogress.setMax(leng);
				tv_movie_length.setText(ToolUtil.secToTime(leng));
			}
		}
	};


    /**
     * Parses the trimmed string as a base-10 int and returns it unchanged. Null, empty,
     * non-numeric or out-of-range text yields 0, and a decimal such as 12.5 also yields 0 because
     * parseInt rejects it.
     */
    @SuppressLint("UseValueOf")
    private int getMiaoStrToHaomiaoLong(String msg) {
        int pro = 0;
        if (msg != null && !"".equals(msg)) {
            try {
                pro = Integer.parseInt(msg.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return pro;
    }

    /**
     * Handles the four playback buttons, each sending one command over the active channel. In push
     * mode it sends a named transmission whose SendOk callback posts a what code to mGeTuiHandler
     * for a toast. In socket mode it starts a UniversalSocketThread, and the reply toast comes
     * from operateMusicControlHandler.
     */
    class controlonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.img_contorl_yc: // 原伴唱
					if (AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
										"YC_BC",""), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message msg = new Message();
								msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_YC_BC;
								mGeTuiHandler.sendMessage(msg);
							}
						});
					} else {
						sendMessages(KTVOperateCode.CONTROL_YCBC,
								socketOperateHolder.changeAccompanyOriginalSate());
					}

					break;
				case R.id.img_contorl_mute:// 静音
					if (AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
										"MUTE",""), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message msg = new Message();
								// Mute and replay both post GETUI_HANDLE_OK, which shows the
								// generic server success text rather than a command-specific one.
								msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mGeTuiHandler.sendMessage(msg);
							}
						});
					} else {
						// Mute uses the shared tag 20000, so its reply is reported under case
						// -20000 with the generic server success or failure text.
						sendMessages(20000,
								socketOperateHolder.setControlMute());
					}
					break;
				case R.id.img_contorl_repeat:// 重唱
					if (AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
										"REPLAY",""), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message msg = new Message();
								msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
								mGeTuiHandler.sendMessage(msg);
							}
						});
					} else {
						sendMessages(KTVOperateCode.CONTROL_REPLAY,
								socketOperateHolder.replay());
					}

					break;
				case R.id.img_contorl_cutsong:// 切歌
					if (AppConfig.IS_GETUI_4G_MODE){
						GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
										"NEXT_SONG",""), new OnGeituiListener() {
							@Override
							public void SendOk() {
								Message msg = new Message();
								msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG;
								mGeTuiHandler.sendMessage(msg);
							}
						});
					} else {
						sendMessages(KTVOperateCode.CONTROL_NEXT, socketOperateHolder.next());
					}
					break;
			}

		}

	}

	/**
	 * 控制监听
	 *
	 *
	 */
	class voiceonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_voice_up:// 音量加
				if (AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"VOL+",""), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message msg = new Message();
							msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_VOL_ADD;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(KTVOperateCode.CONTROL_MUSIC_PLUS,
							socketOperateHolder.increaseMusicVolume());
				}
				break;
			case R.id.rl_voice_down:// 音量减
				if (AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"VOL-",""), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message msg = new Message();
							msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_VOL_REDUCE;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(KTVOperateCode.CONTROL_MUSIC_MINUS,
							socketOperateHolder.decreaseMusicVolume());
				}
				break;
			case R.id.rl_micro_voice_up:// mic加
				if (AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"MIC+",""), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message msg = new Message();
							msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_MIC_ADD;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(KTVOperateCode.CONTROL_MIC_PLUS,
							socketOperateHolder.increaseMicVolume());
				}
				break;
			case R.id.rl_micro_voice_down:// mic减
				if (AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"MIC-",""), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message msg = new Message();
							msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_MIC_REDUCE;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(KTVOperateCode.CONTROL_MIC_MINUS,
							socketOperateHolder.decreaseMicVolume());
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Reposts itself before sending, so the next query is scheduled even if this send fails. Once
	 * onDestroy clears isRunTime, the run already queued still sends one final query but schedules
	 * no more.
	 */
	private Handler mHandlerlength = new Handler();
	Runnable mRunnlength = new Runnable() {
		@Override
		public void run() {
			if (isRunTime) {
				// handler自带方法实现定时器
				mHandlerlength.postDelayed(this, GET_MOVIE_LENGTH_INYERVAL);
			}
			if (AppConfig.IS_GETUI_4G_MODE){
				GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
								"PLAYING_LENGTH",""),null);
			} else {
				getplayprorgess(KTVOperateCode.ORDER_GET_MOVIE_LENGTH,
						socketOperateHolder.getMovieLengthMsg());
			}
		}
	};

	/**
	 * Same pattern as mRunnlength at 11000 ms; reposting is checked before the send, so clearing
	 * isRunTime ends the chain after one more query.
	 */
	private Handler mHandlerprogress = new Handler();
	Runnable mRunnprogress = new Runnable() {
		@Override
		public void run() {
			if (isRunTime) {
				// handler自带方法实现定时器
				mHandlerprogress.postDelayed(this, GET_MOVIE_PROGRESS_INYERVAL);
			}
			if (AppConfig.IS_GETUI_4G_MODE){
				GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
								"PLAYING_PROGRESS",""),null);
			} else {
				getplayprorgess(KTVOperateCode.ORDER_GET_MOVIE_PROGRESS,
						socketOperateHolder.getMovieProgressMsg());
			}
		}
	};

	/**
	 * Play/pause toggle: the same command is sent whether playback is running or paused, and no
	 * playing state is tracked in this class.
	 */
	private class theendonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_contorl_play) {
				if (AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"PLAY_PAUSE",""), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message msg = new Message();
							msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_PLAY_PAUSE;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(KTVOperateCode.CONTROL_PLAY_PAUSE, socketOperateHolder.playPause());
				}

			}
		}
	}

	/**
	 * 进度拖动监听事件
	 */
	private SeekBar.OnSeekBarChangeListener myProgressListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Binding is checked here with ModeUtil.isBind, not with AppConfig.IS_BIND as in
			// aboutbind. When unbound, the thumb snaps back to 0 and nothing is sent.
			if (!ModeUtil.isBind(mContext)) {
				sbr_movie_playprogress.setProgress(0);
			} else {
				if (AppConfig.IS_GETUI_4G_MODE){
					// The seek target is the bar's current integer value, in the same unit as the
					// maximum set from length values; releasing at 120 sends "120".
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"SEEK",Integer.toString(seekBar.getProgress())),null);
				} else {
					sendMessages(20000,
							socketOperateHolder.getSeekMovieMsg(Integer.toString(seekBar
									.getProgress())));
				}
			}
		}
	};

	/**
	 * Starts a fresh UniversalSocketThread for each command, with an empty extra argument; the
	 * reply is matched in operateMusicControlHandler under the negated tag, e.g. tag 20000 is
	 * handled as -20000.
	 */
	private void sendMessages(int tag, String msg) {
		mSocketClient = new UniversalSocketThread(operateMusicControlHandler, tag, msg, "", true, false);
		mSocketClient.start();
	}

	/**
	 * Same as sendMessages but through YidianSocketThread; called only for the length and progress
	 * polls.
	 */
	private void getplayprorgess(int tag, String msg) {
		mYidianSocketThread = new YidianSocketThread(operateMusicControlHandler, tag, msg, true, false);
		mYidianSocketThread.start();
	}

	/**
	 * Turns the what codes posted by push-mode SendOk callbacks into success toasts on the thread
	 * that created this holder; no failure toast is shown for push mode here.
	 */
	@SuppressLint("HandlerLeak")
	Handler mGeTuiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            switch (msg.what){
                case GetuiHandleWhatConfig.GETUI_HANDLE_OK:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_PLAY_PAUSE:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_play_pause_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_NEXT_SONG:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));
                    break;
                case GetuiHandleWhatConfig.GETUI_HANDLE_YC_BC:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_accompany_original_success));
                    break;
				case GetuiHandleWhatConfig.GETUI_HANDLE_VOL_REDUCE:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicminus_success));
					break;
				case GetuiHandleWhatConfig.GETUI_HANDLE_MIC_ADD:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_success));
					break;
				case GetuiHandleWhatConfig.GETUI_HANDLE_MIC_REDUCE:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micminus_success));
					break;
				case GetuiHandleWhatConfig.GETUI_HANDLE_VOL_ADD:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicplus_success));
					break;
                default:
                    break;
            }
		}
	};

	/**
	 * Receives socket replies. msg.obj is stringified, so a null obj becomes "null" and falls into
	 * each case's failure branch. A command reply counts as success when its text contains OK
	 * anywhere.
	 */
	private Handler operateMusicControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String obj = String.valueOf(msg.obj);
			switch (what) {
			// A length reply must mention MOVIE_LENGTH; the number between the first '#' and the
			// last '_' becomes the new maximum, e.g. MOVIE_LENGTH#240.6_OK gives 240.
			case -KTVOperateCode.ORDER_GET_MOVIE_LENGTH:
				if (obj.contains("MOVIE_LENGTH")) {
					int length = getMovielength(obj);
					if (length != -1) {
						mMovieLength = length;
						sbr_movie_playprogress.setMax(mMovieLength);
						tv_movie_length.setText(ToolUtil.secToTime(mMovieLength));
					}
				} 
				break;
			// A progress reply carries a fraction of the length that is scaled by mMovieLength, so
			// with length 240 a value of 0.25 puts the bar at 60. Before any length reply,
			// mMovieLength is still 1, so the bar lands at 0 or 1.
			case -KTVOperateCode.ORDER_GET_MOVIE_PROGRESS:
				if (obj.contains("MOVIE_PROGRESS")) {
					tempProgress = getMovieProgress(obj);
					if (tempProgress != -1) {
                          mMovieProgress = (int) (tempProgress * mMovieLength);
                          sbr_movie_playprogress.setProgress(mMovieProgress);
                          tv_movie_lift_progress.setText(ToolUtil.secToTime(mMovieProgress));
					}
				}
				break;
			case -KTVOperateCode.CONTROL_PLAY_PAUSE:// 开始暂停
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_play_pause_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_play_pause_success));
				}
				break;
			case -KTVOperateCode.CONTROL_NEXT:// 切歌
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_next_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_next_success));
				}
				break;
			case -KTVOperateCode.CONTROL_REPLAY:// 重唱
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_replay_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_replay_success));
				}
				break;
			case -KTVOperateCode.CONTROL_MUSIC_MINUS:// 音量减
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_musicminus_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_musicminus_success));
				}
				break;
			case -KTVOperateCode.CONTROL_MIC_MINUS:// MIC减

				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_micminus_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_micminus_success));
				}
				break;
			case -KTVOperateCode.CONTROL_YCBC:// 原伴唱
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_accompany_original_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_accompany_original_success));
				}
				break;
			case -KTVOperateCode.CONTROL_MUSIC_PLUS:// 音量加
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicplus_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicplus_success));
				}
				break;
			case -KTVOperateCode.CONTROL_MIC_PLUS:// MIC加
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_success));
				}
				break;
			case -20000:// 静音、拖动进度、评分开关
				if (!obj.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
				}
				break;
			// ON and OFF replies both show the same success text; any other reply shows the
			// failure text.
			case -10408:
				String string = msg.obj.toString();
				if (string.contains("ON")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.get_server_success));
				} else if (string.contains("OFF")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.get_server_success));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.get_server_failed));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes the text between the first '#' and the last '_', parses it as a double and truncates
	 * it toward zero. An empty slice returns -1, which the caller treats as no value. For
	 * MOVIE_LENGTH#240.6_OK, start is the '#' and end is the '_' before OK, giving 240.
	 */
	@SuppressLint("UseValueOf")
	private int getMovielength(String msg) {
		int movielength = -1;
		int start = msg.indexOf("#");
		int end = msg.lastIndexOf("_");
		String string = msg.substring(start + 1, end);
		if (!"".equals(string)) {
			Double valueOf = Double.valueOf(string.trim());
			movielength = new Double(valueOf).intValue();
		}
		return movielength;
	}

	/**
	 * Uses the same slicing as getMovielength but keeps the double, because the value is a
	 * fraction later multiplied by mMovieLength: MOVIE_PROGRESS#0.25_OK yields 0.25, and an empty
	 * slice yields -1.
	 */
	@SuppressLint("UseValueOf")
	private double getMovieProgress(String msg) {
		double movieprogress = -1;
		int start = msg.indexOf("#");
		int end = msg.lastIndexOf("_");
		String string = msg.substring(start + 1, end);
		if (!"".equals(string)) {
			Double valueOf = Double.valueOf(string.trim());
			movieprogress = valueOf;
		}
		return movieprogress;
	}

	/**
	 * Assigned in initview like the other entry views; both get a thefirstonclick listener.
	 */
	private LinearLayout layout_music_control_lighting;
	private LinearLayout layout_music_control_service;

	/**
	 * Opens secondary screens: each dialog is shown by constructing its holder with the context,
	 * and the photo, music and video entries start activities from mContext.
	 */
	class thefirstonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.layout_music_fadanmu://发弹幕
					new DialogBarrageHolder(mContext);
					break;
				case R.id.layout_music_fatupian://发图片
					intent = new Intent(mContext, ChatAllPhotoActivity.class);
					intent.putExtra("to_photo_from_where", 2);
					mContext.startActivity(intent);
					break;
				case R.id.layout_music_fabiaoqing://发表情
					new DiaglogBiaoqingHolder(mContext);
					break;
				case R.id.layout_music_fatuya://发涂鸦
					new DiaglogTuyaHolder(mContext);
					break;
				case R.id.layout_music_control_lighting://照明
					new DialogLightHolder(mContext);
					break;
				case R.id.layout_music_guanying://观影
					new DialogGuanyingHolder(mContext);
					break;
				case R.id.layout_music_control_sound://声音
					new DiaglogSoundHolder(mContext);
					break;
				case R.id.layout_music_control_service://服务或者断电
					// Uses the same IS_SINGLE test as setPoweroffOrServer, so the dialog matches
					// the label shown, as long as IS_SINGLE has not changed since that label was
					// set.
					if (AppConfig.IS_SINGLE) {
						new DialogPowerOffHolder(mContext);
					} else {
						new DialogServiceHolder(mContext);
					}
					break;
				case R.id.layout_into_tuisong_music://投送音乐文件
					intent = new Intent(mContext, ChatLocalMp3Activity.class);
					mContext.startActivity(intent);
					break;
				case R.id.layout_into_tuisong_video://视频文件播放
					intent = new Intent(mContext, VideoActivity.class);
					mContext.startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Unregisters the receiver and stops the polling chains from rescheduling. Runnables already
	 * posted are not removed from their handlers, so each may fire once more. Call it only once,
	 * because a second unregisterReceiver throws IllegalArgumentException.
	 */
	public void onDestroy() {
		mContext.unregisterReceiver(BindBroadcastReceiver);
		isRunTime = false;
	}

	/**
	 * Scoring toggle. Push mode sends ENABLE_SCORE and shows the generic success toast on SendOk.
	 * Socket mode sends changeSoreEnable() under tag 20000, whose reply uses the generic server
	 * text.
	 */
	private class MyOnPingfen implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_pingfen_toggle) {
				if (AppConfig.IS_GETUI_4G_MODE){
					GetuiHolder.showTransmission(mContext, GetuiOperateHolder.ToGeTuiJsonString(mContext,
									"ENABLE_SCORE",""), new OnGeituiListener() {
						@Override
						public void SendOk() {
							Message msg = new Message();
							msg.what = GetuiHandleWhatConfig.GETUI_HANDLE_OK;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(20000,
							changeSoreEnable());
				}

			}
		}
	}
}
