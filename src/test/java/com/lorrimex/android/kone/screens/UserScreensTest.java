/*
 * Robolectric tests that start the app's main screen through AppHost, with or without a stored
 * user, and then reach each user, chat, dynamic and find screen. They get there either by clicking
 * a view and opening the intent it starts, or by launching the activity directly with the extras
 * it reads. Every check is a text shown by a screen that has not finished. The helpers are static
 * and share no state, so each test builds its own path from the main screen.
 */
package com.lorrimex.android.kone.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorrimex.android.kone.AppHost;
import com.lorrimex.android.kone.Ui;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.chat.GraffitiActivity;
import com.lorrimex.android.kone.activity.chat.PlayControlActivity;
import com.lorrimex.android.kone.activity.chat.SelectPictureActivity;
import com.lorrimex.android.kone.activity.dynamic.ImagePagerActivity;
import com.lorrimex.android.kone.activity.dynamic.OtherUserActivity;
import com.lorrimex.android.kone.activity.dynamic.ReportActivity;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.activity.slideview.MiniKEntity;
import com.lorrimex.android.kone.activity.user.BindPhoneActivity;
import com.lorrimex.android.kone.activity.user.EditWorkActivity;
import com.lorrimex.android.kone.activity.user.LocalLuyinActivity;
import com.lorrimex.android.kone.activity.user.MiniKPlayActivity;
import com.lorrimex.android.kone.activity.user.WorkPlayActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens of the user, chat, dynamic and find parts open the way the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen of a later run; with a user stored as the login does. */
	private static Activity main(boolean loggedIn) {
		// Called before any user is stored and before the main screen starts.
		Ui.ranBefore();
		if (loggedIn) {
			UserEntity user = new UserEntity();
			user.setUserId("1001");
			user.setSessionKey("k1001");
			user.setPassword("123456");
			user.setNickname("小明");
			// The user is written before AppHost.start, so the app starts with it in place.
			AboutPreferences.setUser(ctx(), user, 3);
		}
		return AppHost.start();
	}

	private static Activity userTab(boolean loggedIn) {
		Activity main = main(loggedIn);
		// The tab fragment's views are found through the main activity, so after this click the
		// idle gives the fragment time to attach first.
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		return main;
	}

	/** Clicks the view and opens the screen it starts. */
	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		Intent next = AppHost.nextStarted(5000);
		// A click that started nothing fails here instead of passing null on to launch.
		assertTrue(next != null);
		return AppHost.launch(next);
	}

	private static Activity launch(Class<?> cls, Intent extras) {
		// setClass keeps the extras already put on the intent.
		return AppHost.launch(extras.setClass(ctx(), cls));
	}

	private static void shows(Activity a, String text) {
		// Idles first so that work the screen posted while starting has run before its texts are
		// read.
		AppHost.idle(500);
		assertFalse(a.isFinishing());
		// The failure message lists every text found, which shows what the screen showed instead.
		assertTrue(AppHost.texts(a).toString(), AppHost.texts(a).contains(text));
	}

	/**
	 * A record used both as a work to edit and as the one item of a play list. Its title is the
	 * text that the play screens are expected to show.
	 */
	private static RecordEntity record() {
		RecordEntity r = new RecordEntity();
		r.setId("31");
		r.setUser_id("1001");
		r.setTitle("海阔天空");
		r.setLocal_name("31.mp3");
		return r;
	}

	// activity/user

	@Test
	public void appSet() {
		shows(open(userTab(false), R.id.img_user_to_set), "关于K-One");
	}

	@Test
	public void aboutKone() {
		// Chained calls: each open returns the activity in which the next view is clicked.
		shows(open(open(userTab(false), R.id.img_user_to_set), R.id.layout_about_kone), "1.0");
	}

	@Test
	public void login() {
		shows(open(userTab(false), R.id.tv_into_login), "忘记密码");
	}

	@Test
	public void register() {
		shows(open(open(userTab(false), R.id.tv_into_login), R.id.login_register_bt), "注册");
	}

	@Test
	public void forgetPassword() {
		shows(open(open(userTab(false), R.id.tv_into_login), R.id.login_forget_bt), "找回密码");
	}

	@Test
	public void bindPhone() {
		// The main screen is started first even though the screen under test is launched directly.
		main(false);
		shows(launch(BindPhoneActivity.class, new Intent()), "绑定手机");
	}

	@Test
	public void bindEmail() {
		shows(open(userTab(true), R.id.user_personal_bind_email), "绑定邮箱");
	}

	@Test
	public void modifyPassword() {
		shows(open(userTab(true), R.id.user_personal_modify_password), "修改密码");
	}

	@Test
	public void modifyUserInfo() {
		// The settings edit screen is expected to show the nickname stored by main(true).
		shows(open(open(userTab(true), R.id.img_user_to_set), R.id.layout_xiugaiziliao), "小明");
	}

	@Test
	public void blacklist() {
		shows(open(open(userTab(true), R.id.img_user_to_set), R.id.layout_leimingdan_shezhi), "黑名单");
	}

	@Test
	public void myReleaseWork() {
		shows(open(userTab(true), R.id.user_info_my_work), "我的作品");
	}

	@Test
	public void userComment() {
		shows(open(userTab(true), R.id.layout_my_comment), "评论");
	}

	@Test
	public void userLately() {
		shows(open(userTab(true), R.id.layout_user_lately_list), "最近访客");
	}

	@Test
	public void userNews() {
		shows(open(userTab(true), R.id.layout_my_message), "消息");
	}

	@Test
	public void userThumb() {
		shows(open(userTab(true), R.id.layout_my_thumb), "点赞");
	}

	@Test
	public void localLuyin() {
		main(true);
		shows(launch(LocalLuyinActivity.class, new Intent()), "本地录音");
	}

	@Test
	public void editWork() {
		main(true);
		shows(launch(EditWorkActivity.class, new Intent().putExtra("key_tempEntity", record())), "发布作品");
	}

	@Test
	public void workPlay() {
		main(true);
		// The list holds one record and position 0 selects it, so its title is what the screen
		// shows.
		shows(launch(WorkPlayActivity.class, new Intent().putExtra("position", 0)
				.putExtra("infoList", new ArrayList<RecordEntity>(Arrays.asList(record())))), "海阔天空");
	}

	@Test
	public void miniKPlay() {
		main(true);
		MiniKEntity m = new MiniKEntity();
		m.setId("1");
		m.setTitle("海阔天空");
		shows(launch(MiniKPlayActivity.class, new Intent().putExtra("position", 0)
				.putExtra("infoList", new ArrayList<MiniKEntity>(Arrays.asList(m)))), "海阔天空");
	}

	// activity/chat

	@Test
	public void playControl() {
		main(true);
		shows(launch(PlayControlActivity.class, new Intent()), "投送音乐");
	}

	@Test
	public void chatAllPhoto() {
		main(true);
		// The cover button of the edit-work screen opens the album picker.
		shows(open(launch(EditWorkActivity.class, new Intent().putExtra("key_tempEntity", record())), R.id.tv_modify_cover), "相册");
	}

	@Test
	public void chatLocalMp3() {
		main(true);
		shows(open(launch(PlayControlActivity.class, new Intent()), R.id.layout_into_tuisong_music), "本地音乐");
	}

	@Test
	public void scanAudioFile() {
		main(true);
		// Two levels down from the play control screen: the local-music list, then its scan
		// screen.
		shows(open(open(launch(PlayControlActivity.class, new Intent()), R.id.layout_into_tuisong_music), R.id.tv_to_saomiao), "开始扫描");
	}

	@Test
	public void video() {
		main(true);
		shows(open(launch(PlayControlActivity.class, new Intent()), R.id.layout_into_tuisong_video), "本地视频");
	}

	@Test
	public void scanVideoFile() {
		main(true);
		shows(open(open(launch(PlayControlActivity.class, new Intent()), R.id.layout_into_tuisong_video), R.id.tv_to_saomiao), "开始扫描");
	}

	@Test
	public void selectPicture() {
		main(true);
		shows(launch(SelectPictureActivity.class, new Intent()), "选择图片");
	}

	@Test
	public void graffiti() {
		main(true);
		shows(launch(GraffitiActivity.class, new Intent()), "涂鸦");
	}

	// activity/dynamic

	@Test
	public void dynamic() {
		shows(open(userTab(true), R.id.layout_song_friends), "最新分享");
	}

	@Test
	public void searchFriend() {
		shows(open(open(userTab(true), R.id.layout_song_friends), R.id.imgbtn_into_search_friend), "搜索好友");
	}

	@Test
	public void fans() {
		shows(open(userTab(true), R.id.layout_user_follow_list), "关注");
	}

	@Test
	public void otherUser() {
		main(true);
		// The avatar is an empty string. The nickname extra is the text the screen is expected to
		// show.
		shows(launch(OtherUserActivity.class, new Intent().putExtra("key_Intent_avatar", "")
				.putExtra("key_Intent_user_id", "1002").putExtra("key_Intent_nickname", "小红")
				.putExtra("key_Intent_sign", "唱歌")), "小红");
	}

	@Test
	public void workS() {
		main(true);
		shows(launch(WorkSActivity.class, new Intent().putExtra("audio_id", "31").putExtra("audio_user_id", "1002")), "评论");
	}

	@Test
	public void imagePager() {
		main(true);
		// One image at index 0, so the counter reads index plus one over the list size, 1/1.
		shows(launch(ImagePagerActivity.class, new Intent().putExtra("image_index", 0)
				.putExtra("image_urls", new ArrayList<String>(Arrays.asList("http://app.songbox.example/1.jpg")))), "1/1");
	}

	@Test
	public void report() {
		main(true);
		shows(launch(ReportActivity.class, new Intent().putExtra("key_Intent_jubao_type", 1).putExtra("key_Intent_audio_id", "31")), "色情低俗");
	}

	// activity/find

	@Test
	public void nearbyPeople() {
		// The link is found directly on the main screen, with no tab clicked and no user stored.
		shows(open(main(false), R.id.tv_more_nearby_people), "附近的人");
	}

	@Test
	public void nearbyWorks() {
		shows(open(main(false), R.id.tv_more_nearby_works), "附近的作品");
	}
}
