/*
 * Displays one recorded work: it plays the audio, cycles its pictures as a slideshow, and lists
 * the work's likes and comments. It also handles follow, like, comment, reply, report, share and
 * blacklist actions. onCreate reads the audio id, owner id and type from the Intent, then fires
 * network requests whose replies arrive as Messages on getRecordInfoHandler or WorkHandler. Once
 * the record arrives, updateView starts the player and a background loop. Every four seconds the
 * loop posts an index to WorkHandler, which picks an animation and starts a download thread that
 * posts the bitmap back. The isShow flag is shared between the lifecycle methods and that loop,
 * and stops it on pause or destroy.
 */
package com.lorrimex.android.kone.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.adapter.dynamic.AvataAdapter;
import com.lorrimex.android.kone.adapter.dynamic.CommentAdapter;
import com.lorrimex.android.kone.base64.Base64;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.dialog.DialogDeleteCommentHolder;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.holder.PlayerHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.httputil.ServerUtil;
import com.lorrimex.android.kone.httputil.UserCenterHttpUtil;
import com.lorrimex.android.kone.httputil.WorksHttpUtil;
import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.kfriend.CommentEntity;
import com.lorrimex.android.kone.model.kfriend.DianzanEntity;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HideSoftUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.BaseProgressDialog;
import com.lorrimex.android.kone.view.CircleImageView;
import com.lorrimex.android.kone.view.HorizontalListView;
import com.lorrimex.android.kone.view.MyEditText;
import com.lorrimex.android.kone.view.NoScrollableListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The three Handler fields are created while the activity is constructed on the main thread, so
 * every handleMessage here runs on the UI thread and may touch views directly.
 */
public class WorkSActivity extends Activity {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause, so the start and end events of
	 * this page match.
	 */
	private final String mPageName = "WorkSActivity";
	private Context mContext;
	private UserEntity mUserEntity;

	private LinearLayout llTitleBack;

	private TextView myrecord_title_name;

	private ImageView ivPlayerPlayOrPause;

	private SeekBar sbPlayerProgress;

	private TextView tvRecordComment;

	private TextView tvRecordPraise;

	/**
	 * Stays null until the GET_WORK_ALL_INFO reply is parsed; updateView, the popup, the like,
	 * follow and navigation handlers all read it afterwards.
	 */
	private RecordEntity _recordEntity;
	private RelativeLayout layout_follow_form_work;
	private TextView tv_follow_form_work;
	private ImageView img_follow_xin_tu;
	private ImageView imgbtn_other_pupuwind;
	private ImageView imgbtn_player_up, imgbtn_player_next;// 播放上一首和下一首
	private TextView tv_user_nick_name;

	private ImageSwitcher iswit_change_image;
	private ImageView imge_my_works;// 图片为空显示默认的图片
	private LayoutInflater mInflater;
	private PopupWindow mPopuwindow;
	private TextView tvRecordDescription;

	private TextView tvRecordTime;

	private CircleImageView civSingerImage;
	private TextView tvTimePassed;
	private TextView tvTimeLeave;

	private AvataAdapter mAvataAdapter;// 喜欢作品头像的适配器
	private HorizontalListView hs_show_dianzhan_yonghu;
	// 评论信息
	private TextView tv_pinglun_num;
	private NoScrollableListView lst_pinglun_info;
	private CommentAdapter mCommentAdapter;
	private LinearLayout layout_commont_bottom;
	private MyEditText et_comment_message;
	private Button btn_send_comment;

	/**
	 * Set by mCommentHandle when a comment row is tapped; read when sending a reply and inside the
	 * delete-confirmation callback.
	 */
	private CommentEntity mCommentEntity;// 用户选中了某个评论
	private ScrollView sv_works_quyu;
	private TextView tv_works_shouting_num;
	private ImageView img_work_pinglun_onclick;
	private TextView tv_works_from_where;

	private String mAudio_id;
	private String mAudio_usre_id;
	/**
	 * Chooses how closepage leaves: 0 just finishes, 1 opens SplashActivity first, and any other
	 * value does nothing.
	 */
	private int mType;
	private String mPlayerUrl;
	private Thread ShowThread;
	/**
	 * Filled once in updateView and then read from the slideshow loop thread and from each
	 * download thread by index.
	 */
	private List<String> ShowImgList = new ArrayList<String>();// 图片切换的List
	/**
	 * Slideshow position, advanced and wrapped only by the loop thread before it is posted as
	 * arg1.
	 */
	private int index = 0;
	/**
	 * Loop condition of ImgShowChangThrad: onPause and onDestroy clear it, onResume sets it again.
	 */
	private boolean isShow = true;
	private PlayerHolder mPlayerHolder;

	private List<DianzanEntity> mDianzanList = new ArrayList<DianzanEntity>();
	private List<CommentEntity> mCommentList = new ArrayList<CommentEntity>();

	/**
	 * True while the comment box is answering a selected comment rather than posting a new
	 * top-level one.
	 */
	private boolean isReply = false;
	/**
	 * Track URLs for shares "1" and "2", split out of the attach field; mMinikpostion indexes into
	 * it and the previous and next buttons move it.
	 */
	private List<String> mMinikUrl = new ArrayList<String>();
	private int mMinikpostion = 0;
	private ImageLoaderHolder imageLoaderHolder;
	private Bitmap _Bitmap;
	private ShareSDKHolder mShare;
	private BaseProgressDialog mBaseProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The share callback, the stored user and the Intent extras are set up before initViews
		// and the requests, because the requests use mAudio_id and the player listener must exist
		// before any StartPlayer call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works);
		mContext = WorkSActivity.this;

		mShare = new ShareSDKHolder(mContext);
		mShare.SetShareCallbackListener(new MymShareCallbackListener());
		mUserEntity = AboutPreferences.getUser(WorkSActivity.this);
		imageLoaderHolder = ImageLoaderHolder.create();
		mAudio_id = getIntent().getStringExtra("audio_id");
		mAudio_usre_id = getIntent().getStringExtra("audio_user_id");
		mType = getIntent().getIntExtra("type", 0);

		mPlayerHolder = new PlayerHolder();
		mPlayerHolder.setplayerListener(new MyPlayerListener());
		initViews();
		getOrsetWorksInfo();




        // Restores holder state from a recreated instance; paired with putSaveInfo in
        // onSaveInstanceState.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}



	/**
	 * Looks up all views and wires listeners. The two adapters start around the initially empty
	 * lists and later receive fresh lists through updateListView.
	 */
	private void initViews() {
		llTitleBack = (LinearLayout) findViewById(R.id.activity_myrecord_area_title_back_ll);
		llTitleBack.setOnClickListener(new Myonclick());
		tv_user_nick_name = (TextView) findViewById(R.id.tv_user_nick_name);
		tvTimePassed = (TextView) findViewById(R.id.myrecord_seekbar_played_time);
		tvTimeLeave = (TextView) findViewById(R.id.myrecord_seekbar_leave_time);
		iswit_change_image = (ImageSwitcher) findViewById(R.id.iswit_change_image);
		imge_my_works = (ImageView) findViewById(R.id.imge_my_works);

		// An ImageSwitcher needs its factory before setImageDrawable is called in the 142 branch,
		// since it draws the next child from that factory.
		iswit_change_image.setFactory(new mymakeView());

		myrecord_title_name = (TextView) findViewById(R.id.myrecord_title_name);
		ivPlayerPlayOrPause = (ImageView) findViewById(R.id.player_play_or_pause);
		ivPlayerPlayOrPause.setOnClickListener(new Myonclick());

		sbPlayerProgress = (SeekBar) findViewById(R.id.player_seekbar);
		sbPlayerProgress.setOnSeekBarChangeListener(new PlaySeekbarChangeListener());

		tvRecordPraise = (TextView) findViewById(R.id.player_praise);

		tvRecordComment = (TextView) findViewById(R.id.player_comment);
		img_work_pinglun_onclick = (ImageView) findViewById(R.id.img_work_pinglun_onclick);
		tvRecordPraise.setOnClickListener(mRecordCommenClickListener);
		tvRecordComment.setOnClickListener(mRecordCommenClickListener);
		img_work_pinglun_onclick.setOnClickListener(mRecordCommenClickListener);

		civSingerImage = (CircleImageView) findViewById(R.id.myrecord_face_record_singer_image);
		civSingerImage.setOnClickListener(mRecordCommenClickListener);
		tv_works_from_where=(TextView) findViewById(R.id.tv_works_from_where);
		tvRecordDescription = (TextView) findViewById(R.id.myrecord_face_record_description);

		tvRecordTime = (TextView) findViewById(R.id.myrecord_face_record_time);

		mAvataAdapter = new AvataAdapter(mContext, mDianzanList);
		hs_show_dianzhan_yonghu = (HorizontalListView) findViewById(R.id.hs_show_dianzhan_yonghu);
		hs_show_dianzhan_yonghu.setAdapter(mAvataAdapter);

		// 评论信息布局
		tv_pinglun_num = (TextView) findViewById(R.id.tv_pinglun_num);
		lst_pinglun_info = (NoScrollableListView) findViewById(R.id.lst_pinglun_info);
		lst_pinglun_info.setFocusable(false);

		mCommentAdapter = new CommentAdapter(mContext, mCommentList, mCommentHandle);
		lst_pinglun_info.setAdapter(mCommentAdapter);

		// 评论信息的框
		layout_commont_bottom = (LinearLayout) findViewById(R.id.layout_commont_bottom);
		et_comment_message = (MyEditText) findViewById(R.id.et_comment_message);
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(new Myonclick());

		// 滚动视图
		sv_works_quyu = (ScrollView) findViewById(R.id.sv_works_quyu);
		// 添加滚动视图的监听
		sv_works_quyu.setOnTouchListener(new MyOnTouchListener());

		layout_follow_form_work = (RelativeLayout) findViewById(R.id.layout_follow_form_work);
		tv_follow_form_work = (TextView) findViewById(R.id.tv_follow_form_work);
		img_follow_xin_tu = (ImageView) findViewById(R.id.img_follow_xin_tu);
		imgbtn_other_pupuwind = (ImageView) findViewById(R.id.imgbtn_other_pupuwind);

		layout_follow_form_work.setOnClickListener(mRecordCommenClickListener);
		imgbtn_other_pupuwind.setOnClickListener(mRecordCommenClickListener);

		// Placeholder times until the player's first updateTime or updateProgress callback.
		tvTimeLeave.setText("00:00");
		tvTimePassed.setText("00:00");
		tv_works_shouting_num = (TextView) findViewById(R.id.tv_works_shouting_num);
		imgbtn_player_up = (ImageView) findViewById(R.id.imgbtn_player_up);
		imgbtn_player_next = (ImageView) findViewById(R.id.imgbtn_player_next);
		imgbtn_player_up.setOnClickListener(new MyPlayerUpNext());
		imgbtn_player_next.setOnClickListener(new MyPlayerUpNext());
	}

	/**
	 * 获取作品详细信息
	 */
	private void getOrsetWorksInfo() {
		// Likes, comments and record details are requested independently, so their replies may
		// reach getRecordInfoHandler in any order. mAudio_id must parse as a decimal integer for
		// the record request.
		WorksHttpUtil.getDianzanData(getRecordInfoHandler, mAudio_id);
		WorksHttpUtil.getCommentData(getRecordInfoHandler, mAudio_id);
		new ServerUtil(this, getRecordInfoHandler).getRecordInfo(Integer.valueOf(mAudio_id));
		// Follow state is only queried for a logged-in user; the reply is CHECK_FOLLOW_USER on
		// WorkHandler.
		if (AppConfig.IS_LOGIN)
			UserCenterHttpUtil.checkFollow(WorkHandler, mUserEntity.getUserId(), mAudio_usre_id);

		// 作品总播放次数加一次
		WorksHttpUtil.addPlayerNum(WorkHandler, mAudio_id);
	}

	/**
	 * 更新界面
	 */
	private void updateView() {
		// Called only from the GET_WORK_ALL_INFO branch, after mPlayerUrl has been chosen, so
		// playback starts from position 0 of the selected track.
		if (_recordEntity != null) {

			mPlayerHolder.StartPlayer(0, mPlayerUrl);
			// ShowThread is first created here, so it is still null if the record never arrives;
			// onResume checks for that.
			ShowThread = new Thread(new ImgShowChangThrad());
			ShowThread.start();

			// 昵称
			if (!"".equals(_recordEntity.getNickname()) && _recordEntity.getNickname() != null) {
				tv_user_nick_name.setText(_recordEntity.getNickname());
			} else {
				tv_user_nick_name.setText(mContext.getString(R.string.text_liulang_singer_name));
			}

			//来自哪里的作品
			if("0".equals(_recordEntity.getShare())||"2".equals(_recordEntity.getShare())){
				tv_works_from_where.setText("KTV"+mContext.getString(R.string.text_ktv_singing));
			}else if("1".equals(_recordEntity.getShare())){
				tv_works_from_where.setText("MiniK"+mContext.getString(R.string.text_minik_singing));
			}
			// 歌名
			String title = _recordEntity.getTitle();
			String MySingName[] = null;
			String XinName = null;
			// With limit -1, split keeps trailing empty parts, so index 1 exists even when the
			// title ends with "Score". For "#AScore#Song" the parts are "#A" and "#Song", the
			// first character is dropped and "Song" is shown.
			if (title.contains("Score")) {
				MySingName = title.split("Score", -1);
				String s1 = MySingName[0];
				s1 = s1.length() > 0 ? s1.substring(1) : s1;
				String s2 = MySingName[1];
				s2 = s2.length() > 0 ? s2.substring(1) : s2;
				XinName = s2;
				myrecord_title_name.setText(XinName);
			} else {
				myrecord_title_name.setText(title);
			}

			// 描述信息
			if (!"".equals(_recordEntity.getRecord_description()) && _recordEntity.getRecord_description() != null) {
				tvRecordDescription.setText(_recordEntity.getRecord_description());
			} else {
				tvRecordDescription.setText(getString(R.string.find_dynamic_description));
			}

			// add_time is in seconds, judging by the "000" appended to make milliseconds. A
			// difference of 150 gives 150 / 60 = 2 plus the minutes-ago text; under 60 shows the
			// just-now text, and 3600 or more shows a formatted date, with "1234" becoming
			// 1234000.
			long count = Long.valueOf(_recordEntity.getAdd_time());
			long now_time = ToolUtil.getCurrentTime();

			long time = now_time - count;
			if (time < 60) {
				tvRecordTime.setText(mContext.getString(R.string.text_just));
			} else if (60 <= time && time < 3600) {
				int mins = (int) (time / 60);
				tvRecordTime.setText(mins + mContext.getString(R.string.text_minutes_ago));
			} else {
				tvRecordTime.setText(ToolUtil.getTimeWorksData(Long.valueOf(_recordEntity.getAdd_time() + "000")));
			}

			// Builds a singer image URL from the two characters located six to four from the end
			// of attach. For "/r/ab12.mp3" substring(5, 7) yields "12", giving ".../d12.jpg". If
			// attach has six characters or fewer, tu stays empty.
			String tupian = _recordEntity.getAttach();
			String tu = "";
			if (tupian.length() > 6) {
				String URl = tupian.substring(tupian.length() - 6, tupian.length() - 4);
				tu = "http://app.karaoke-service.example/kone/singer/d" + URl + ".jpg";
			}

			Object jj = _recordEntity.getImg();
			// img may come back as "", null, a Boolean or an empty list when there are no pictures. In that case
			// the derived singer image is both shown and used as the only slideshow entry.
			if ("".equals(jj) || jj == null || (jj instanceof Boolean) || (jj instanceof List && ((List) jj).isEmpty())) {
				ShowImgList.add(tu);
				imageLoaderHolder.displayImageForWork(tu, imge_my_works);
			} else {
				// For shares "0" and "2" the img list holds server-relative paths that are
				// prefixed with the host. For "1" it holds maps whose "path" entries are added as
				// they are. Only the first entry is shown at once; later ones arrive through the
				// slideshow.
				if ("0".equals(_recordEntity.getShare()) || "2".equals(_recordEntity.getShare())) {
					ArrayList<String> ImgUrl = (ArrayList<String>) jj;
					for (int i = 0; i < ImgUrl.size(); i++) {
						ShowImgList.add("http://app.karaoke-service.example/" + ImgUrl.get(i));
					}
					imageLoaderHolder.displayImageForWork(ShowImgList.get(0), imge_my_works);

				} else if ("1".equals(_recordEntity.getShare())) {
					List<Map<String, Object>> listdata = (List<Map<String, Object>>) _recordEntity.getImg();

					for (int i = 0; i < listdata.size(); i++) {
						((List) ShowImgList).add(listdata.get(i).get("path"));
					}

					imageLoaderHolder.displayImageForWork(ShowImgList.get(0), imge_my_works);
				}

			}

			// 头像
			String avatar = _recordEntity.getAvatar();

			// Absolute avatar URLs are kept unchanged; otherwise the host is prefixed either
			// directly or with an added "/", depending on ToolUtil.isHaveXiexian.
			if (ToolUtil.isHaveHttp(avatar)) {
			} else {
				if (ToolUtil.isHaveXiexian(avatar)) {
					avatar = "http://app.karaoke-service.example" + avatar;
				} else {
					avatar = "http://app.karaoke-service.example/" + avatar;
				}
			}

			imageLoaderHolder.displayImageForAvatar(avatar, civSingerImage);

			tv_works_shouting_num.setText(_recordEntity.getPlays());

			// The view record is sent only when a user is stored in preferences.
			UserEntity userEntity = AboutPreferences.getUser(mContext);
			if (userEntity != null) {
				WorksHttpUtil.addWhoSee(userEntity.getUserId(), mAudio_id, _recordEntity.getTitle(),
						_recordEntity.getUser_id());
			}
		}
	}

	// 发送某个评论或回复
	private void sendCommentDate(String judge_id, String re_judge_nickname) {

		// Empty input only shows a toast. Otherwise the text is Base64-encoded before sending, and
		// the reply comes back as ADD_WORK_COMMENT. Empty judge_id and nickname mean a top-level
		// comment.
		String comment_content = et_comment_message.getText().toString();

		if ("".equals(comment_content)) {
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_enter_the_comment_content));
		} else {// 把文字进行编码
			comment_content = Base64.encode(comment_content);
			WorksHttpUtil.SendComment(getRecordInfoHandler, _recordEntity.getId(), mUserEntity.getUserId(),
					comment_content, judge_id, re_judge_nickname);
		}
	}

	/**
	 * Player callbacks that keep the play/pause icon, seek bar and time labels in step with
	 * playback.
	 */
	private class MyPlayerListener implements PlayerHolder.playerListener {

		@Override
		public void ispause() {
			ivPlayerPlayOrPause.setImageResource(R.drawable.player_play);
		}

		@Override
		public void isstart() {
			ivPlayerPlayOrPause.setImageResource(R.drawable.player_pause);
		}

		@Override
		public void updateProgress(float percent, int pos, int total) {
			// percent is scaled by 100, so 0.25 sets progress 25. The remaining time is total -
			// pos, so total 200000 and pos 50000 give 150000 to format.
			sbPlayerProgress.setProgress((int) (percent * 100));
			tvTimePassed.setText(ToolUtil.getTime(pos));
			tvTimeLeave.setText(ToolUtil.getTime(total - pos));
		}

		@Override
		public void updateTime(int pos, int total) {
			tvTimePassed.setText(ToolUtil.getTime(pos));
			tvTimeLeave.setText(ToolUtil.getTime(total - pos));
		}

	}

	/**
	 * A successful share only reports the new share count to the server; the screen is not
	 * refreshed.
	 */
	private class MymShareCallbackListener implements ShareSDKHolder.ShareCallbackListener {

		@Override
		public void ShareOk(RecordEntity _Entity) {
			WorksHttpUtil.addShareNum(_Entity.getId());
		}

	}

	/**
	 * Each popup item dismisses the popup first. Blacklisting requires login and is refused for
	 * the user's own work before the confirmation dialog opens.
	 */
	private class PopuOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_works_share:// 分享
				mPopuwindow.dismiss();
				mShare.getRecordShareObject(_recordEntity).show(mContext);
				break;
			case R.id.tv_works_jubao:
				mPopuwindow.dismiss();

				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("key_Intent_jubao_type", 1);
				intent.putExtra("key_Intent_audio_id", _recordEntity.getId());
				mContext.startActivity(intent);

				break;
			case R.id.tv_works_lahei:
				mPopuwindow.dismiss();
				if (!AppConfig.IS_LOGIN) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
				} else {

					if (mUserEntity.getUserId().equals(_recordEntity.getUser_id())) {

						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_lahei_no_myself));
					} else {
						LaheiDialog();
					}
				}
				break;
			default:
				break;
			}
		}

	}

	private class PlaySeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * Seeking happens only when the finger is released, passing the bar's raw progress to the
		 * player, so dragging does not seek repeatedly.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = sbPlayerProgress.getProgress();
			mPlayerHolder.setProgressSeekTo(progress);
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released and isShow cleared so the slideshow loop leaves on its next wake;
		// cached .dat files are then removed.
		mPlayerHolder.onDestroy();
		isShow = false;
		try {
			ShowThread.stop();
		} catch (Exception e) {
			
		}
		deleteCaches();
		super.onDestroy();
	}

	/**
	 * 返回、播放暂停、发送评论
	 */
	class Myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.activity_myrecord_area_title_back_ll:
				closepage();
				break;
			case R.id.player_play_or_pause:
				mPlayerHolder.playerOrPause();
				break;
			case R.id.btn_send_comment:// 发送评论或者回复某个人
				if (!AppConfig.IS_LOGIN) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
				} else {
					// 变量判断某个评论继续进行回复
					if (!isReply) {
						sendCommentDate("", "");
					} else {
						// Reply mode addresses the comment chosen in mCommentHandle, using its
						// judge id and nickname.
						sendCommentDate(mCommentEntity.getJudge_id(), mCommentEntity.getNickname());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Creates the two ImageViews the switcher alternates between, each center-cropped to fill the
	 * frame.
	 */
	private class mymakeView implements ViewSwitcher.ViewFactory {

		@Override
		public View makeView() {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			return imageView;
		}

	}

	/**
	 * Worker that downloads the slideshow image at the given index and then posts it with 142 to
	 * WorkHandler. If the URL is malformed (for example the empty fallback
	 * ""), no message is sent and the switcher keeps its current image.
	 */
	private class MyTestThread implements Runnable {
		int location;

		MyTestThread(int i) {
			location = i;
		}

		@Override
		public void run() {

			URL _url;
			try {
				_url = new URL(ShowImgList.get(location));
				Bitmap bitmap = ToolUtil.getRemoteImage(_url);
				Message msg = new Message();
				msg.what = 142;
				msg.obj = bitmap;

				WorkHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Every 4000 ms advances index with wraparound and posts it as what 141. With three images the
	 * posted indexes run 1, 2, 0, 1, and so on; index 0 is already shown in imge_my_works. With a
	 * single image it always posts 0. isShow is checked only after the sleep, so one more message
	 * can follow a pause.
	 */
	private class ImgShowChangThrad implements Runnable {

		@Override
		public void run() {
			while (isShow) {
				try {
					Thread.sleep(4000);
					Message msg = new Message();
					index++;
					if (index >= ShowImgList.size()) {
						index = 0;
					}
					msg.arg1 = index;
					msg.what = 141;

					WorkHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	Runnable ImgShowChangRunn4s = new Runnable() {

		@Override
		public void run() {
			ImgShowChangHandle.postDelayed(ImgShowChangRunn4s, 4000);
		}
	};

	private Handler ImgShowChangHandle = new Handler() {

	};

	/**
	 * Handles follow-status replies and the two slideshow steps: choosing an animation (141) and
	 * showing a downloaded bitmap (142).
	 */
	Handler WorkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case HandleWhatConfig.CHECK_FOLLOW_USER:// 查询关注情况
				// arg1 1 means not followed yet and 2 means already followed; other values leave
				// the button unchanged.
				if (msg.arg1 == 1) {
					img_follow_xin_tu.setVisibility(View.VISIBLE);
					tv_follow_form_work.setText(mContext.getString(R.string.text_follow));
				} else if (msg.arg1 == 2) {// 已关注
					img_follow_xin_tu.setVisibility(View.GONE);
					tv_follow_form_work.setText(mContext.getString(R.string.text_already_follow));
				}
				break;
			case HandleWhatConfig.ADD_FOLLOW_USER:// 添加关注
				if (msg.arg1 == 1) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.focus_on_success));

					img_follow_xin_tu.setVisibility(View.GONE);
					tv_follow_form_work.setText(mContext.getString(R.string.text_already_follow));
				} else if (msg.arg1 == 2) {// 已添加过关注
					UserCenterHttpUtil.canselFollow(WorkHandler, mUserEntity.getUserId(),
							_recordEntity.getUser_id());
				}
				break;
			case HandleWhatConfig.CANSEL_FOLLOW_USER:// 取消关注
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.cancel_attention));

				img_follow_xin_tu.setVisibility(View.VISIBLE);
				tv_follow_form_work.setText(mContext.getString(R.string.text_follow));
				break;
			case 141:// 作品详情中作品背景图片动态变化
				// Math.random() is in [0, 1), so the expression yields 1 to 4. For example 0.6 * 4
				// = 2.4, cast to 2, plus 1 gives 3, the unzoom animation.
				int random = (int) (Math.random() * 4) + 1;
				switch (random) {
				case 1:
					iswit_change_image.setInAnimation(AnimationUtils.loadAnimation(mContext,
							android.R.anim.slide_in_left));
					Logger.e("WorkSActivity", "第一个动画");
					break;
				case 2:
					iswit_change_image.setInAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.anim_alpha_scale_rotate));
					Logger.e("WorkSActivity", "第二个动画");
					break;
				case 3:
					iswit_change_image.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_unzoom_in));
					Logger.e("WorkSActivity", "第三个动画");
					break;
				case 4:
					iswit_change_image.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_rotate));
					Logger.e("WorkSActivity", "第四个动画");
					break;
				default:
					break;
				}
				MyTestThread mMyTestThread = new MyTestThread(msg.arg1);
				// The download runs on a new thread because Android forbids network access on the
				// main thread; its result returns as message 142.
				new Thread(mMyTestThread).start();
				break;
			case 142:// 获取到图片
				// The first arriving bitmap swaps the static image for the switcher. A null bitmap
				// leaves the previous picture in place.
				iswit_change_image.setVisibility(View.VISIBLE);
				imge_my_works.setVisibility(View.GONE);
				_Bitmap = (Bitmap) msg.obj;
				if (_Bitmap != null) {
					iswit_change_image.setImageDrawable(new BitmapDrawable(getResources(), _Bitmap));
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取相关作品信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler getRecordInfoHandler = new Handler() {
		// Receives the record, like list, comment list and the replies to user actions; -1 signals
		// a network error.
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case -1:
				ToastUtil.showToastAndCancel(mContext, getApplicationContext().getString(R.string.network_error), true);
				break;
			case HandleWhatConfig.GET_WORK_ALL_INFO:
				_recordEntity = new RecordEntity();
				Gson gson = new Gson();
				// Gson maps the JSON into RecordEntity; a null object leaves the entity empty and
				// updateView is never called.
				JSONObject object = (JSONObject) msg.obj;

				if (object != null) {
					_recordEntity = gson.fromJson(object.toString(), RecordEntity.class);
					// 获取到录音信息，
					if ("0".equals(_recordEntity.getShare())) {
						// Share "0" holds one relative path that is appended to the host.
						mPlayerUrl = "http://app.karaoke-service.example" + _recordEntity.getAttach();
					} else if ("1".equals(_recordEntity.getShare()) || "2".equals(_recordEntity.getShare())) {
						// Shares "1" and "2" hold several URLs separated by "(*)"; the regex
						// escapes both parentheses and the asterisk. "a.mp3(*)b.mp3" gives two
						// entries, and mMinikpostion, 0 at first, chooses the one to play.
						String[] mMinikss = _recordEntity.getAttach().split("\\(\\*\\)");
						for (int i = 0; i < mMinikss.length; i++) {
							mMinikUrl.add(mMinikss[i]);
						}
						mPlayerUrl = mMinikUrl.get(mMinikpostion);
					}

					updateView();
				}
				break;
			// 构造listview数据
			case HandleWhatConfig.GET_WORK_DIANZAN_LIST:
				if (msg.obj != null) {
					// The reply list replaces the field, and the shown praise count is simply its
					// size.
					mDianzanList = (List<DianzanEntity>) msg.obj;
					mAvataAdapter.updateListView(mDianzanList);
					tvRecordPraise.setText(mDianzanList.size() + "");
				}

				break;
			// 构造Comment数据
			case HandleWhatConfig.GET_WORK_COMMENT_LIST:
				if (msg.obj != null) {
					mCommentList = (List<CommentEntity>) msg.obj;
					mCommentAdapter.updateListView(mCommentList);
					tv_pinglun_num.setText(mContext.getString(R.string.dynamic_pinglun_string) + "("
							+ mCommentList.size() + " )");
				}
				break;
			case HandleWhatConfig.ADD_WORK_COMMENT:// 评论完返回后，进行数据的更新和编辑框的清空
				et_comment_message.setText("");
				HideSoftUtil.hideSoftInputView(WorkSActivity.this);
				if (layout_commont_bottom.getVisibility() == View.VISIBLE)
					layout_commont_bottom.setVisibility(View.GONE);
				// Clearing isReply means the next send is a top-level comment; the case then falls
				// through to reload the comments.
				isReply = false;// 重置发送内容
				// 继续执行下面的评论刷新
			case HandleWhatConfig.DELETE_WORK_COMMENT:
				WorksHttpUtil.getCommentData(getRecordInfoHandler, _recordEntity.getId());
				break;
			case HandleWhatConfig.ADD_WORK_DIANZAN:// 点赞操作
				// arg1 1 means the like was added, so the list is reloaded. 2 means the user had
				// already liked, so the like is cancelled, and its CANSEL_WORK_DIANZAN reply
				// reloads the list; the praise button therefore toggles.
				if (msg.arg1 == 1) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.point_to_success));

					// 点赞进行数据的重新加载
					WorksHttpUtil.getDianzanData(getRecordInfoHandler, _recordEntity.getId());

				} else if (msg.arg1 == 2) {// 您已经点过赞，选择取消点赞功能
					WorksHttpUtil.CanselDianzan(getRecordInfoHandler, _recordEntity.getId(), mUserEntity.getUserId());
				}
				break;
			case HandleWhatConfig.CANSEL_WORK_DIANZAN://取消点赞操作
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.cancel_point_praise));
					WorksHttpUtil.getDianzanData(getRecordInfoHandler, _recordEntity.getId());
				break;
			case HandleWhatConfig.DELETE_WORK_LAHEI:
				// arg1 1 shows the blacklist success toast and 2 the failure toast.
				if (msg.arg1 == 1) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_lahei_success));
				} else if (msg.arg1 == 2) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_lahei_fail));
				}

				break;
			default:
				break;
			}

		};
	};

	/**
	 * 评论的一次点击事件
	 */
	Handler mCommentHandle = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HandleWhatConfig.HANDLE_COMMENT_ADAPTER_SEND:// 删除或回复某个人的评论
				mCommentEntity = (CommentEntity) msg.obj;

				if (!AppConfig.IS_LOGIN || mUserEntity == null) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
					break;
				}
				if (!mUserEntity.getUserId().equals(mCommentEntity.getJudge_id())) {
					isReply = true;
					layout_commont_bottom.setVisibility(View.VISIBLE);
				} else {
					new DialogDeleteCommentHolder(mContext).setDeleteCommentListener(new DialogDeleteCommentHolder.DeleteCommentListener() {

						@Override
						public void onDeleteOk() {
							WorksHttpUtil.deleteCommtent(getRecordInfoHandler, mCommentEntity.getId());
						}
					});
				}

				break;
			case HandleWhatConfig.HANDLE_COMMENT_ADAPTER_JUBAO:// 举报某个人评论

				// Report type 2 marks a comment report, and the comment id arrives as a String in
				// msg.obj.
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("key_Intent_jubao_type", 2);
				intent.putExtra("key_Intent_jubao_comment_id", (String)msg.obj);
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		};

	};

	/**
	 * The loop thread is recreated only if it already existed and has finished. If it is still
	 * sleeping, setting isShow keeps it running; if the record has not arrived, updateView starts
	 * it later.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		isShow = true;
		if (ShowThread != null && !ShowThread.isAlive()) {
			ShowThread = new Thread(new ImgShowChangThrad());
			ShowThread.start();
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		// The loop stops at its next wake-up; the player is not paused here.
		isShow = false;
	}

	/**
	 * Deletes only the .dat files directly inside the cache directory. listFiles returns null on
	 * an I/O error, which the check below absorbs.
	 */
	private void deleteCaches() {
		File caches = getCacheDir();
		File[] files = caches.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				if (name.endsWith(".dat")) {
					return true;
				}
				return false;
			}
		});
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * 黑名单操作
	 */
	private void LaheiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.text_lahei_title);
		builder.setMessage(R.string.text_lahei_content);
		builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WorksHttpUtil.addLahei(getRecordInfoHandler, mUserEntity.getUserId(), _recordEntity.getUser_id());
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.delete_work_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private void closepage() {
		if (mType == 0) {
			finish();
		} else if (mType == 1) {
			startActivity(new Intent(mContext, SplashActivity.class));
			finish();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && (layout_commont_bottom.getVisibility() == View.GONE)) {
				closepage();
			} else if (layout_commont_bottom.getVisibility() == View.VISIBLE) {
				layout_commont_bottom.setVisibility(View.GONE);
				isReply = false;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Share "0" has a single track, so both buttons only show a toast. For the other shares the
	 * position stays within mMinikUrl: with three URLs, next at position 2 and previous at 0 only
	 * show a toast, and any other move restarts the player at 0 on the new URL.
	 */
	private class MyPlayerUpNext implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgbtn_player_up:

				if ("0".equals(_recordEntity.getShare())) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_no_up_music));
				} else if ("1".equals(_recordEntity.getShare()) || "2".equals(_recordEntity.getShare())) {
					if (mMinikpostion == 0) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_no_up_music));
					} else if (mMinikpostion > 0) {
						mMinikpostion = mMinikpostion - 1;
						mPlayerUrl = mMinikUrl.get(mMinikpostion);
						mPlayerHolder.StartPlayer(0, mPlayerUrl);
					}
				}
				break;
			case R.id.imgbtn_player_next:
				if ("0".equals(_recordEntity.getShare())) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_no_next_music));
				} else if ("1".equals(_recordEntity.getShare()) || "2".equals(_recordEntity.getShare())) {
					if (mMinikpostion < (mMinikUrl.size() - 1)) {
						mMinikpostion = mMinikpostion + 1;
						mPlayerUrl = mMinikUrl.get(mMinikpostion);
						mPlayerHolder.StartPlayer(0, mPlayerUrl);
					} else if (mMinikpostion == (mMinikUrl.size() - 1)) {
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_no_next_music));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 触摸滚动区域时隐藏软键盘和评论框
	 */
	private class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the ScrollView still handle the touch and scroll.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				HideSoftUtil.hideSoftInputView(WorkSActivity.this);
				layout_commont_bottom.setVisibility(View.GONE);
			}
			return false;
		}
	}

	/**
	 * Shared click handler for the like, comment, avatar, more and follow views. Like, comment and
	 * follow require login.
	 */
	private View.OnClickListener mRecordCommenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.player_praise:// 点赞
				if (!AppConfig.IS_LOGIN) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
				} else {
					WorksHttpUtil.addDianzan(getRecordInfoHandler, _recordEntity.getId(), mUserEntity.getUserId());
				}

				break;
			case R.id.img_work_pinglun_onclick:
			case R.id.player_comment:// 评论

				if (!AppConfig.IS_LOGIN) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
				} else {
					// Only shows the input box; whether it sends a reply or a new comment depends
					// on the isReply value left by earlier taps.
					layout_commont_bottom.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.myrecord_face_record_singer_image:
				// Passes the owner's avatar, id, nickname and signature so the profile page can
				// render them.
				Intent intent = new Intent(mContext, OtherUserActivity.class);
				intent.putExtra("key_Intent_avatar", _recordEntity.getAvatar());
				intent.putExtra("key_Intent_user_id", _recordEntity.getUser_id());
				intent.putExtra("key_Intent_nickname", _recordEntity.getNickname());
				intent.putExtra("key_Intent_sign", _recordEntity.getUser_signature());

				mContext.startActivity(intent);
				break;
			case R.id.imgbtn_other_pupuwind:// 更多

				mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view1 = mInflater.inflate(R.layout.popuwindow_works_other_xml, null);
				final float width = mContext.getResources().getDimension(R.dimen.works_popuwindow_all_width);
				final float height = mContext.getResources().getDimension(R.dimen.works_popuwindow_all_height);
				TextView tv_works_share = (TextView) view1.findViewById(R.id.tv_works_share);
				TextView tv_works_jubao = (TextView) view1.findViewById(R.id.tv_works_jubao);
				TextView tv_works_lahei = (TextView) view1.findViewById(R.id.tv_works_lahei);
				tv_works_share.setOnClickListener(new PopuOnclick());
				tv_works_jubao.setOnClickListener(new PopuOnclick());
				tv_works_lahei.setOnClickListener(new PopuOnclick());
				mPopuwindow = new PopupWindow(view1, (int) width, (int) height);
				// A background drawable lets the popup be dismissed by outside touches together
				// with setOutsideTouchable; a transparent one keeps the layout's own look.
				mPopuwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mPopuwindow.setFocusable(true);
				mPopuwindow.setOutsideTouchable(true);
				mPopuwindow.update();

				int[] location = new int[2];
				v.getLocationOnScreen(location);// 获取点击控件的坐标
				// Places the popup 20 px right of the button's screen x and 44 px below its bottom
				// edge.
				mPopuwindow.showAtLocation(imgbtn_other_pupuwind, Gravity.NO_GRAVITY, location[0] + 20, location[1]
						+ imgbtn_other_pupuwind.getHeight() + 44);

				break;
			case R.id.layout_follow_form_work:// 加关注
				if (!AppConfig.IS_LOGIN) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
				} else {
					UserCenterHttpUtil.addFollow(WorkHandler, mUserEntity.getUserId(), _recordEntity.getUser_id());
				}

				break;
			default:
				break;
			}
		}
	};

}
