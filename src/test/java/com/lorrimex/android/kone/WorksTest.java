package com.lorrimex.android.kone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrimex.android.kone.activity.chat.ChatAllPhotoActivity;
import com.lorrimex.android.kone.activity.chat.GraffitiActivity;
import com.lorrimex.android.kone.activity.chat.SelectPictureActivity;
import com.lorrimex.android.kone.activity.dynamic.DynamicActivity;
import com.lorrimex.android.kone.activity.dynamic.FansActivity;
import com.lorrimex.android.kone.activity.dynamic.ImagePagerActivity;
import com.lorrimex.android.kone.activity.dynamic.OtherUserActivity;
import com.lorrimex.android.kone.activity.dynamic.ReportActivity;
import com.lorrimex.android.kone.activity.dynamic.SearchFriendActivity;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.activity.find.NearbyPeopleActivity;
import com.lorrimex.android.kone.activity.find.NearbyWorksActivity;
import com.lorrimex.android.kone.activity.main.NewsDetailActivity;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.activity.music.JingpinLuyinActivity;
import com.lorrimex.android.kone.activity.user.EditWorkActivity;
import com.lorrimex.android.kone.activity.user.LocalLuyinActivity;
import com.lorrimex.android.kone.activity.user.LoginActivity;
import com.lorrimex.android.kone.activity.user.MyReleaseWorkActivity;
import com.lorrimex.android.kone.activity.user.UserCommentActivity;
import com.lorrimex.android.kone.activity.user.UserLatelyActivity;
import com.lorrimex.android.kone.activity.user.UserNewsActivity;
import com.lorrimex.android.kone.activity.user.UserThumbActivity;
import com.lorrimex.android.kone.activity.user.WorkPlayActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.dao.kfriend.RecordMusicDao;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.HttpLoadRecordService;
import com.lorrimex.android.kone.service.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;
import stub.backend.Store;
import stub.backend.WorksRoutes;

import static com.lorrimex.android.kone.Ui.runServices;
import static com.lorrimex.android.kone.Ui.next;
import static com.lorrimex.android.kone.Ui.string;
import static com.lorrimex.android.kone.Ui.toastOf;
import static com.lorrimex.android.kone.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Works, friends and the Find tab from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {
	/**
	 * Static, so it counts across every test of the class and phone numbers stay distinct. It runs
	 * 1370000 plus four digits, so the first account is 13700000001.
	 */
	private static int phones;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		// Runs before any test, and the server's data stays for the whole class. Tests therefore
		// pick names and places of their own rather than expect an empty server.
		BackendServer.start();
	}

	@Before
	public void laterRun() {
		// Every test starts on the main screen, never on the first-run guide.
		Ui.ranBefore();
	}

	@After
	public void noLocation() {
		// Tests that set a location must not pass it on to the next test.
		System.clearProperty("kone.location");
	}

	// ---- the server as other phones use it

	/** A new account with that nickname: {user id, session key}. */
	static String[] account(String nickname) throws Exception {
		// register answers null when the number is taken, for example by another test class
		// sharing the server. The loop then moves to the next number, and phones is left on the
		// one that succeeded.
		String[] user;
		do {
			// Numbers taken by a run of another test class (in another class loader) answer "account exists".
			user = Backend.register("1370000" + String.format("%04d", ++phones), "pw1234");
		} while (user == null);
		// The nickname is set with the session key (index 1), not the user id (index 0).
		Backend.profile(user[1], "nickname", nickname);
		return user;
	}

	/** An account whose phone reported its location (as the app does after a fix). */
	static String[] located(String nickname, double lat, double lng) throws Exception {
		String[] a = account(nickname);
		// Reports the fix the way the app's location upload does, so nearby queries find this
		// account at those coordinates.
		Backend.call("/web.php?r=new/Addgrid", "user_id", a[0], "lat", "" + lat, "lng", "" + lng);
		return a;
	}

	/** Taps the work row's share button and that button of the share panel: the toast the app shows then. */
	private static String share(View row, int button) {
		// Ui.click waits out the app's double-tap guard before tapping.
		Ui.click(row.findViewById(R.id.tv_dynamic_share_num));
		// The share panel is the latest AlertDialog. toastOf taps the given button and waits for a
		// toast that differs from the one before.
		return toastOf(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
	}

	static String work(String[] user, String title, int photos) {
		// Each photo is five bytes: the PNG signature's first four and then its index, so photos
		// of one work differ. The audio is six bytes starting with the ID3 tag, and the download
		// test checks for exactly that length. The work's id is returned.
		byte[][] images = new byte[photos][];
		for (int i = 0; i < photos; i++) {
			images[i] = new byte[] {(byte) 0x89, 'P', 'N', 'G', (byte) i};
		}
		return WorksRoutes.publish(user[0], title, new byte[] {'I', 'D', '3', 1, 2, 3}, images);
	}

	// ---- the app

	/** The app from its start, with the user logged in as the login stores it (or nobody). */
	private Activity start(String[] user, String nickname) {
		// Stores the user the way login does, so the app's requests carry this id and session key.
		// With no user, any stored login is removed and the app starts as a guest.
		if (user != null) {
			UserEntity u = new UserEntity();
			u.setUserId(user[0]);
			u.setSessionKey(user[1]);
			u.setNickname(nickname);
			AboutPreferences.setUser(app, u, 2);
		} else {
			AboutPreferences.deleteUser(app);
		}
		return AppHost.start();
	}

	private static boolean shows(Activity a, String text) {
		// A substring match over every text on screen, so a row that reads more than the name
		// still counts.
		for (String t : AppHost.texts(a)) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void waitShows(final Activity a, final String text) {
		waitFor(() -> shows(a, text));
		// waitFor gives up without failing after 15 s, so the assertion is repeated here with the
		// screen's texts in its message.
		assertTrue(text + " not in " + AppHost.texts(a), shows(a, text));
	}

	private static Activity open(Activity from, int id, Class<?> expected) {
		// A plain performClick, without Ui.click's pause. next then asserts the class of whatever
		// the tap started.
		from.findViewById(id).performClick();
		return next(expected);
	}

	private Activity userTab(String[] user, String nickname) {
		Activity main = start(user, nickname);
		main.findViewById(R.id.layout_fragment_user).performClick();
		// The tab switch runs through posted work, so the tab is idled before its views are used.
		AppHost.idle(500);
		return main;
	}

	/** The row of the list (as its adapter makes it) whose text view id shows text, or null. */
	private static View row(AdapterView<?> list, int id, String text) {
		// Each row is built fresh with getView and no convert view, so rows that are off screen
		// are found too. The adapter's count includes any header and footer rows, and the first
		// match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			View t = v == null ? null : v.findViewById(id);
			if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Waits, then asserts with the text as its message, because waitFor alone does not fail.
	 */
	private static View waitRow(final AdapterView<?> list, final int id, final String text) {
		waitFor(() -> row(list, id, text) != null);
		View v = row(list, id, text);
		assertNotNull(text, v);
		return v;
	}

	/** A finger drags across the list from y to y. */
	private static void drag(View list, int fromY, int toY, int ms) {
		// All events share one down time, so they form a single gesture. The eight moves are
		// evenly spaced: from 60 to 460 in 200 ms, each step moves 50 px and 25 ms. UP comes 10 ms
		// after the last move. The 1000 ms idle lets a fling or pull-to-refresh finish.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 8, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 8, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + ms + 10, MotionEvent.ACTION_UP, 100, toY, 0));
		AppHost.idle(1000);
	}

	/** Clicks the row's view of that id in the popup the screen shows. */
	private void popup(int id) {
		// The popup is found as the application's latest PopupWindow, so it has to be the one that
		// was opened last.
		Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The work's detail from the feed, where it shows among the latest shares. */
	private Activity detailFromFeed(String[] me, String nickname, String title) {
		// The feed is opened from the User tab's friends entry. A work shows there only after its
		// row is loaded, so the row is waited for before it is tapped.
		Activity feed = open(userTab(me, nickname), R.id.layout_song_friends, DynamicActivity.class);
		waitRow((ListView) feed.findViewById(R.id.list_find_dynamic), R.id.tv_dynamic_userworks_name, title)
				.findViewById(R.id.layout_dynamic_item).performClick();
		Activity detail = next(WorkSActivity.class);
		waitShows(detail, title);
		return detail;
	}

	/** A real PNG picture on the phone's storage. */
	private static String picture(String name) throws Exception {
		File f = new File(app().getExternalFilesDir(null), name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Media the player can open: every source plays a minute; answers the sources asked for. */
	private static List<DataSource> playable() {
		final List<DataSource> sources = new ArrayList<DataSource>();
		// Every source the player opens is recorded in order and reported as 60000 ms long, which
		// is why a detail page then shows 01:00.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sources.add(ds);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		return sources;
	}

	/** The finished screen's result, handed to the screen that asked for it (as the system does). */
	private static void result(Activity to, Intent asked, Activity from) {
		// A screen that is still open has set no final result. The result is then delivered with
		// the original request intent, which carries the request code the asking screen checks.
		assertTrue(from.isFinishing());
		Shadows.shadowOf(to).receiveResult(asked, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
	}

	// ---- the jobs

	@Test
	public void findTabShowsThePeopleAndWorksNearTheLocation() throws Exception {
		// A place of its own: accounts that other test classes located stay on the server.
		String[] near = located("近邻阿杰", 30.67, 104.07);
		located("远方老王", 39.90, 116.40);
		work(near, "海阔天空", 0);
		System.setProperty("kone.location", "30.66,104.06,成都市");
		Activity main = start(null, null);
		// The app only starts LocationService; runServices runs it, and it posts this phone's fix
		// so the Find tab can load the neighbours.
		runServices(LocationService.class);
		waitShows(main, "近邻阿杰");
		waitShows(main, "海阔天空");
		ListView people = (ListView) main.findViewById(R.id.lst_nearby_people);
		// The near account sits about 0.01 degrees from the phone. The other sits hundreds of
		// kilometres away and must not come first.
		assertEquals("近邻阿杰", text(people.getAdapter().getView(0, null, people), R.id.tv_nearby_people_name));
	}

	/** Eleven people (with a work each) round a place of their own, the app located there, on the Find tab. */
	private Activity findTabAt(double lat, double lng, String name) throws Exception {
		// Eleven accounts, each 0.001 degrees further north. The first is nearest, so name0 shows
		// first and name10 is the one a second page brings.
		for (int i = 0; i < 11; i++) {
			work(located(name + i, lat + i * 0.001, lng), name + "之歌" + i, 0);
		}
		System.setProperty("kone.location", lat + "," + lng + ",杭州市");
		Activity main = start(null, null);
		runServices(LocationService.class);
		waitShows(main, name + "0");
		return main;
	}

	@Test
	public void nearbyPeopleListLoadsMore() throws Exception {
		final Activity people = open(findTabAt(30.0, 120.0, "湖边"), R.id.tv_more_nearby_people, NearbyPeopleActivity.class);
		final ListView list = (ListView) people.findViewById(R.id.list_nearby_people);
		waitFor(() -> list.getAdapter().getCount() > 2);
		// After the footer load, the header keeps position 0, the first ten people take 1 to 10,
		// and the eleventh person, the furthest, lands at 11.
		assertEquals(10 + 2, list.getAdapter().getCount()); // header, ten people, footer
		people.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> list.getAdapter().getCount() > 12);
		assertEquals("湖边10", text(list.getAdapter().getView(11, null, list), R.id.tv_nearby_people_name));
	}

	@Test
	public void nearbyWorksGridLoadsMoreAtItsEnd() throws Exception {
		final Activity works = open(findTabAt(31.0, 121.0, "江畔"), R.id.tv_more_nearby_works, NearbyWorksActivity.class);
		final AbsListView grid = (AbsListView) works.findViewById(R.id.gv_near_by_works);
		waitFor(() -> grid.getAdapter().getCount() > 3);
		assertEquals(12 + 3, grid.getAdapter().getCount()); // ten works, two blank cells, the footer row
		// The drag starts 10 px inside the first cell and sweeps 3000 px up in 200 ms, far past
		// the grid's end, so its scroll listener sees the end and loads the next page.
		int y = grid.getChildAt(0).getTop() + 10;
		drag(grid, y, y - 3000, 200); // a fling to its end
		waitRow(grid, R.id.tv_nearby_works_name, "江畔之歌10");
		// Once the second page is in, the eleventh work is at position 10, so this opens that
		// work's detail.
		grid.performItemClick(null, 10, 10);
		Activity detail = next(WorkSActivity.class);
		waitShows(detail, "江畔之歌10");
	}

	@Test
	public void dynamicFeedLoadsMoreLikesSharesShowsPhotosAndRefreshes() throws Exception {
		String[] singer = account("歌手阿强");
		// Twenty-one works, only the last with two photos. The newest-first first page of twenty
		// holds 动态20 but not 动态0, giving 20 works plus header and footer: 22.
		for (int i = 0; i < 21; i++) {
			work(singer, "动态" + i, i == 20 ? 2 : 0);
		}
		final Activity feed = open(userTab(account("乐迷小周"), "乐迷小周"), R.id.layout_song_friends, DynamicActivity.class);
		final ListView list = (ListView) feed.findViewById(R.id.list_find_dynamic);
		waitRow(list, R.id.tv_dynamic_userworks_name, "动态20");
		assertEquals(20 + 2, list.getAdapter().getCount());
		assertEquals(null, row(list, R.id.tv_dynamic_userworks_name, "动态0"));
		feed.findViewById(R.id.xlistview_footer_content).performClick();
		waitRow(list, R.id.tv_dynamic_userworks_name, "动态0");
		// like, then tap again: already liked, so unlike
		assertEquals(string(R.string.point_to_success), toastOf(row(list, R.id.tv_dynamic_userworks_name, "动态20").findViewById(R.id.tv_dynamic_userworks_click_num)));
		// After the like, the count reads "1". After the unlike it reads "" rather than "0", as
		// the next assertions expect.
		assertEquals("1", text(row(list, R.id.tv_dynamic_userworks_name, "动态20"), R.id.tv_dynamic_userworks_click_num));
		assertEquals(string(R.string.cancel_point_praise), toastOf(row(list, R.id.tv_dynamic_userworks_name, "动态20").findViewById(R.id.tv_dynamic_userworks_click_num)));
		assertEquals("", text(row(list, R.id.tv_dynamic_userworks_name, "动态20"), R.id.tv_dynamic_userworks_click_num));
		// share: cancelled on the share panel, then shared; the server counts the share
		assertEquals(string(R.string.share_cancellation), share(row(list, R.id.tv_dynamic_userworks_name, "动态20"), DialogInterface.BUTTON_NEGATIVE));
		assertEquals(string(R.string.sharing_completed), share(row(list, R.id.tv_dynamic_userworks_name, "动态20"), DialogInterface.BUTTON_POSITIVE));
		AdapterView<?> photos = (AdapterView<?>) row(list, R.id.tv_dynamic_userworks_name, "动态20").findViewById(R.id.gv_work_photos);
		assertEquals(2, photos.getAdapter().getCount());
		// Position 1 is the second photo, so the pager's counter reads 2/2.
		photos.performItemClick(null, 1, 1);
		waitShows(next(ImagePagerActivity.class), "2/2");
		// a new work, then pull the list down
		work(singer, "新歌首发", 0);
		// A drag downward from near the top is the pull that refreshes.
		drag(list, 60, 460, 200);
		waitRow(list, R.id.tv_dynamic_userworks_name, "新歌首发");
		// The refresh reloads only the first page, so the count returns to 22 even though a work
		// was added. The one accepted share now shows as the server's count of 1.
		assertEquals(20 + 2, list.getAdapter().getCount());
		assertEquals("1", text(row(list, R.id.tv_dynamic_userworks_name, "动态20"), R.id.tv_dynamic_share_num));
	}

	@Test
	public void searchAFriendFollowAndSeeTheirDynamicsAndTheFollowList() throws Exception {
		work(account("星光歌手"), "星光之歌", 0);
		Activity main = userTab(account("追星族"), "追星族");
		Activity feed = open(main, R.id.layout_song_friends, DynamicActivity.class);
		Activity search = open(feed, R.id.imgbtn_into_search_friend, SearchFriendActivity.class);
		((EditText) search.findViewById(R.id.et_search_friend)).setText("星光");
		search.findViewById(R.id.tv_search_friend_submit).performClick();
		final ListView found = (ListView) search.findViewById(R.id.lst_search_friend);
		waitRow(found, R.id.tv_search_friend_name, "星光歌手");
		final android.widget.Toast before = ShadowToast.getLatestToast();
		// A tap on a search result follows that user, and the toast reports it.
		found.performItemClick(null, 0, 0);
		waitFor(() -> ShadowToast.getLatestToast() != before);
		assertEquals(string(R.string.focus_on_success), ShadowToast.getTextOfLatestToast());
		// 好友动态: only the works of whom the user follows
		feed.findViewById(R.id.layout_find_dynamic_title).performClick();
		popup(R.id.tv_dynamic_friend_dynamic);
		final ListView list = (ListView) feed.findViewById(R.id.list_find_dynamic);
		// One followed work plus header and footer gives 3 rows. The work sits at position 1,
		// after the header.
		waitFor(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("星光之歌", text(list.getAdapter().getView(1, null, list), R.id.tv_dynamic_userworks_name));
		// 最新分享, then at once (the app runs nothing in between) back to 好友动态: 最新分享's page, come late, is not
		// added to the friends' works (the wait gives it the time to come)
		feed.findViewById(R.id.layout_find_dynamic_title).performClick();
		popup(R.id.tv_dynamic_last_share);
		feed.findViewById(R.id.layout_find_dynamic_title).performClick();
		popup(R.id.tv_dynamic_friend_dynamic);
		// Here waitFor is meant to time out after its 15 s. The assertion after it shows the count
		// never grew past one work.
		waitFor(() -> list.getAdapter().getCount() > 1 + 2);
		assertEquals(1 + 2, list.getAdapter().getCount());
		assertEquals("星光之歌", text(list.getAdapter().getView(1, null, list), R.id.tv_dynamic_userworks_name));
		// The follow list is reached from the main screen, which is still open under the feed.
		Activity follows = open(main, R.id.layout_user_follow_list, FansActivity.class);
		waitShows(follows, "星光歌手");
	}

	@Test
	public void workDetailPlaysTakesCommentsAndLikesAndShowsTheSlideshow() throws Exception {
		String[] singer = account("歌手小林");
		String id = work(singer, "夜空中最亮的星", 2);
		List<DataSource> played = playable();
		final Activity detail = detailFromFeed(account("听众小美"), "听众小美", "夜空中最亮的星");
		waitShows(detail, "01:00"); // the minute of the work's audio left to play
		// The file path the server stored for the work. The first source the player opened must be
		// the server's base address followed by that path.
		String attach = Backend.call("/api/get_audio_detail", "id", id).getAsJsonObject("data").get("attach").getAsString();
		assertEquals(DataSource.toDataSource("http://app.karaoke-service.example" + attach), played.get(0));
		// comment
		detail.findViewById(R.id.player_comment).performClick();
		((EditText) detail.findViewById(R.id.et_comment_message)).setText("唱得真好");
		detail.findViewById(R.id.btn_send_comment).performClick();
		final ListView comments = (ListView) detail.findViewById(R.id.lst_pinglun_info);
		// The comment row shows the text with a leading space.
		View mine = waitRow(comments, R.id.tv_comment_contant, " 唱得真好");
		// like
		detail.findViewById(R.id.player_praise).performClick();
		// Read through the decor view because the local text helper takes a View, not an Activity.
		waitFor(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.player_praise)));
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.player_praise));
		// delete the own comment
		mine.findViewById(R.id.tv_comment_contant).performClick();
		// The tap on one's own comment opens a confirm dialog, and the idle lets it show before
		// its button is found.
		AppHost.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_comment_yes).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 0);
		assertEquals(0, comments.getAdapter().getCount());
		// the slideshow changes the picture every 4 s
		waitFor(() -> detail.findViewById(R.id.iswit_change_image).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iswit_change_image).getVisibility());
	}

	@Test
	public void tapACommentOnAWorkOpenedFromALinkBeforeLoggingIn() throws Exception {
		String[] singer = account("链接歌手");
		String id = work(singer, "链接里的歌", 0);
		// The comment is posted straight to the server, so the work already has one when its page
		// opens.
		Backend.call("/web.php?r=audio/CommentAdd", "audio_id", id, "user_id", singer[0], "content", "5aW95ZCs", "parent_id", "", "parent", "");
		account("后登录的听众");
		// account has just advanced phones to the number it registered, so this rebuilds that
		// account's phone for the login below.
		String phone = "1370000" + String.format("%04d", phones);
		// nobody logged in, the work's link opens its page
		AboutPreferences.deleteUser(app);
		// The work's link is sent to the splash screen with no user stored. The 30 s wait below
		// allows for the splash screen's preparation before it opens the work.
		AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("kone://open?onlyOpen=0&recordId=" + id)).setClassName(app, SplashActivity.class.getName()));
		Activity detail = AppHost.launch(AppHost.nextStarted(30000));
		assertEquals(WorkSActivity.class, detail.getClass());
		View comment = waitRow((ListView) detail.findViewById(R.id.lst_pinglun_info), R.id.tv_comment_contant, " 好听");
		// the page stays open while the user logs in on the app's User tab
		Activity main = AppHost.start();
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		final Activity login = open(main, R.id.tv_into_login, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_psw_edit)).setText("pw1234");
		login.findViewById(R.id.login_login_bt).performClick();
		// A successful login finishes the login screen.
		waitFor(() -> login.isFinishing());
		assertTrue(login.isFinishing());
		// The page opened before the login still answers a comment tap with the must-log-in toast.
		assertEquals(string(R.string.user_must_login), toastOf(comment.findViewById(R.id.tv_comment_contant)));
	}

	@Test
	public void reportAWorkFromItsDetail() throws Exception {
		String id = work(account("被举报者"), "不良作品", 0);
		Activity detail = detailFromFeed(account("热心群众"), "热心群众", "不良作品");
		// The options button opens a popup, and its report entry starts the report screen.
		detail.findViewById(R.id.imgbtn_other_pupuwind).performClick();
		popup(R.id.tv_works_jubao);
		Activity report = next(ReportActivity.class);
		ListView reasons = (ListView) report.findViewById(R.id.lst_report_reason);
		reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
		assertEquals(string(R.string.report_success), toastOf(report.findViewById(R.id.tv_report_submit)));
		// The last report the server received. Field 1 is the work id and field 3 is the reason
		// text, which must equal the reason chosen at position 0.
		String[] last = WorksRoutes.reports().get(WorksRoutes.reports().size() - 1);
		assertEquals(id, last[1]);
		assertEquals(reasons.getAdapter().getItem(0), last[3]);
	}

	@Test
	public void otherUsersProfileShowsTheirWorksAndCanBeFollowedAndShared() throws Exception {
		String[] singer = account("歌手大海");
		Backend.profile(singer[1], "sign", "爱唱歌");
		work(singer, "大海之歌", 0);
		work(singer, "大海二号", 0);
		// Only so that the detail page's player can open the work; the recorded sources are not
		// used.
		playable();
		Activity detail = detailFromFeed(account("粉丝小海"), "粉丝小海", "大海二号");
		// The singer's avatar on the detail page opens that singer's profile.
		Activity profile = open(detail, R.id.myrecord_face_record_singer_image, OtherUserActivity.class);
		waitShows(profile, "大海之歌");
		assertEquals("爱唱歌", text(profile.getWindow().getDecorView(), R.id.tv_other_user_miaoshu));
		waitFor(() -> "2".equals(text(profile.getWindow().getDecorView(), R.id.tv_works_num)));
		assertEquals("2", text(profile.getWindow().getDecorView(), R.id.tv_works_num));
		assertEquals(string(R.string.focus_on_success), toastOf(profile.findViewById(R.id.layout_follow_user)));
		// The follow done through the profile raises the fans count from empty to 1.
		waitFor(() -> "1".equals(text(profile.getWindow().getDecorView(), R.id.tv_fans_num)));
		assertEquals("1", text(profile.getWindow().getDecorView(), R.id.tv_fans_num));
		ListView works = (ListView) profile.findViewById(R.id.lst_other_works);
		assertEquals(string(R.string.sharing_completed), share(row(works, R.id.tv_dynamic_userworks_name, "大海之歌"), DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void myReleasedWorksPageAndDelete() throws Exception {
		String[] me = account("高产歌手");
		// Eleven works: the first page shows ten (10 plus header and footer gives 12), and the
		// footer loads 我的歌0.
		for (int i = 0; i < 11; i++) {
			work(me, "我的歌" + i, 0);
		}
		Activity mine = open(userTab(me, "高产歌手"), R.id.user_info_my_work, MyReleaseWorkActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.list_my_release_work);
		waitRow(list, R.id.tv_my_release_works_name, "我的歌10");
		assertEquals(10 + 2, list.getAdapter().getCount());
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		waitRow(list, R.id.tv_my_release_works_name, "我的歌0");
		row(list, R.id.tv_my_release_works_name, "我的歌10").findViewById(R.id.imgbtn_my_release_works_delete).performClick();
		AppHost.idle(100);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		final android.widget.Toast before = ShadowToast.getLatestToast();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != before);
		assertEquals(string(R.string.fav_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(null, row(list, R.id.tv_my_release_works_name, "我的歌10"));
		// Eleven loaded works plus header and footer made 13. One deleted leaves 12, and the
		// server's count drops to 10.
		assertEquals(10 + 2, list.getAdapter().getCount());
		assertEquals(10, Backend.call("/web.php?r=new/Audiolist", "user_id", me[0]).getAsJsonObject("count").get("count").getAsInt());
	}

	@Test
	public void visitorsLikesAndCommentsOfMyWorks() throws Exception {
		String[] me = account("被关注的人");
		String id = work(me, "我的成名曲", 0);
		String[] fan = account("路人甲");
		// A visit, a like and a comment by another user, posted to the server as that user's phone
		// would.
		Backend.call("/web.php?r=new/Addsee", "see_id", fan[0], "audio_id", id, "audio_name", "我的成名曲", "user_id", me[0]);
		Backend.call("/web.php?r=audio/AudioDetailAdd", "audio_id", id, "user_id", fan[0]);
		Backend.call("/web.php?r=audio/CommentAdd", "audio_id", id, "user_id", fan[0], "content", "5aW95ZCs", "parent_id", "", "parent", "");
		final Activity main = userTab(me, "被关注的人");
		// The User tab's count of recent visitors, waited for because it loads from the server.
		waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_user_lately_num)));
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_user_lately_num));
		Activity lately = open(main, R.id.layout_user_lately_list, UserLatelyActivity.class);
		waitShows(lately, "路人甲");
		Activity thumbs = open(main, R.id.layout_my_thumb, UserThumbActivity.class);
		waitShows(thumbs, "路人甲");
		Activity comments = open(main, R.id.layout_my_comment, UserCommentActivity.class);
		waitShows(comments, "路人甲");
		ListView list = (ListView) comments.findViewById(R.id.lst_user_comment);
		// The first comment row opens the commented work's detail.
		list.performItemClick(null, 0, 0);
		waitShows(next(WorkSActivity.class), "我的成名曲");
	}

	@Test
	public void newsListAndDetail() throws Exception {
		Activity news = open(userTab(account("读者"), "读者"), R.id.layout_my_message, UserNewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.lst_user_news);
		// The row's text is the app's news prefix string followed by the news title.
		waitRow(list, R.id.tv_news_item_content, string(R.string.text_news) + "新歌上架");
		list.performItemClick(null, 0, 0);
		waitShows(next(NewsDetailActivity.class), "本周新增歌曲已可点播。");
	}

	/** A recording of the box saved on this phone (as the download of the box's recordings saves it). */
	private static RecordEntity recording(String[] user, String title, String file) throws Exception {
		// The file is seven bytes, and the publish test checks that length on the server. The row
		// names it by local_name relative to RECORDS_PATH.
		new File(AppConfig.RECORDS_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(AppConfig.RECORDS_PATH + file);
		out.write(new byte[] {'I', 'D', '3', 4, 5, 6, 7});
		out.close();
		RecordEntity r = new RecordEntity();
		r.setUser_id(user[0]);
		r.setTitle(title);
		r.setLocal_name(file);
		r.setScore("90");
		r.setAdd_time("" + System.currentTimeMillis() / 1000);
		new RecordMusicDao(app()).insertOneRecordMusic(r);
		return r;
	}

	/** From the Music tab's 精品录音 to the recordings on the phone. */
	private Activity localRecordings(String[] me, String nickname) {
		Activity main = start(me, nickname);
		main.findViewById(R.id.layout_fragment_music).performClick();
		AppHost.idle(500);
		// The local recordings are two screens down from the Music tab: 精品录音, then its switch to
		// the recordings on the phone.
		Activity jingpin = open(main, R.id.layout_jingpin_luyin, JingpinLuyinActivity.class);
		return open(jingpin, R.id.tv_switch_ktv_luyin, LocalLuyinActivity.class);
	}

	@Test
	public void localRecordingsPlayAndDelete() throws Exception {
		String[] me = account("录音达人");
		recording(me, "后来", "houlai.mp3");
		final List<DataSource> played = playable();
		Activity local = localRecordings(me, "录音达人");
		final ListView list = (ListView) local.findViewById(R.id.local_record_lv);
		View r = waitRow(list, R.id.local_record_music_name_tv, "后来");
		// The play button starts the play screen, which must open the recording's file from
		// RECORDS_PATH.
		r.findViewById(R.id.local_record_listitem_play_ll).performClick();
		Activity play = next(WorkPlayActivity.class);
		waitShows(play, "后来");
		waitFor(() -> played.contains(DataSource.toDataSource(AppConfig.RECORDS_PATH + "houlai.mp3")));
		assertTrue(played.contains(DataSource.toDataSource(AppConfig.RECORDS_PATH + "houlai.mp3")));
		// Lets the app's double-tap guard pass before the delete tap.
		AppHost.idle(600);
		assertEquals(string(R.string.fav_delete_success), toastOf(row(list, R.id.local_record_music_name_tv, "后来").findViewById(R.id.local_record_listitem_delete_ll)));
		assertEquals(0, list.getAdapter().getCount());
		// The delete empties the list and removes the file from the phone's storage.
		assertFalse(new File(AppConfig.RECORDS_PATH + "houlai.mp3").exists());
	}

	@Test
	public void publishARecordingWithCoverAndPhotos() throws Exception {
		String[] me = account("发布者");
		recording(me, "平凡之路", "pingfan.mp3");
		PhoneMedia.PHOTOS.clear();
		PhoneMedia.PHOTOS.add(picture("cover.png"));
		PhoneMedia.PHOTOS.add(picture("photo1.png"));
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		Activity local = localRecordings(me, "发布者");
		ListView list = (ListView) local.findViewById(R.id.local_record_lv);
		waitRow(list, R.id.local_record_music_name_tv, "平凡之路").findViewById(R.id.local_record_listitem_upload_ll).performClick();
		AppHost.idle(600);
		Activity edit = next(EditWorkActivity.class);
		// the cover from the album
		edit.findViewById(R.id.tv_modify_cover).performClick();
		Intent asked = AppHost.nextStarted(5000);
		Activity album = AppHost.launch(asked);
		assertEquals(ChatAllPhotoActivity.class, album.getClass());
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.album_gridview);
		// The album's first picture, cover.png, becomes the work's cover once its result is handed
		// back.
		grid.performItemClick(null, 0, 0);
		album.findViewById(R.id.tv_photo_send).performClick();
		result(edit, asked, album);
		// one photo
		AdapterView<?> photos = (AdapterView<?>) edit.findViewById(R.id.gv_work_photo);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.img_show_photo).performClick();
		asked = AppHost.nextStarted(5000);
		Activity pick = AppHost.launch(asked);
		assertEquals(SelectPictureActivity.class, pick.getClass());
		AdapterView<?> pictures = (AdapterView<?>) pick.findViewById(R.id.gv_show_select_photo);
		// The check box of the second picture, photo1.png, selects it as the one photo.
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.check).performClick();
		pick.findViewById(R.id.tv_select_photo_ok).performClick();
		result(edit, asked, pick);
		((EditText) edit.findViewById(R.id.et_edit_work_description)).setText("第一次发布");
		edit.findViewById(R.id.tv_send_work).performClick();
		// The send button starts the upload service; runServices runs it as the system would.
		runServices(HttpLoadRecordService.class);
		waitFor(() -> edit.isFinishing());
		assertTrue(edit.isFinishing());
		// the screen closes as the upload starts; its answer gives the row the work's id
		waitFor(() -> new RecordMusicDao(app()).getRecordFromWhereNew(me[0]).get(0).getId() != null);
		final JsonObject work = Backend.call("/web.php?r=new/Audio", "user_id", me[0], "page", "0").getAsJsonArray("res").get(0).getAsJsonObject();
		assertEquals("平凡之路", work.get("title").getAsString());
		assertEquals("第一次发布", work.get("record_description").getAsString());
		assertEquals(1, work.getAsJsonArray("img").size());
		assertTrue(work.get("img2").getAsString().length() > 0);
		// Seven bytes are exactly the file that recording() wrote, so the upload sent the whole
		// recording.
		assertEquals(7, Store.file(work.get("attach").getAsString()).length);
		// the row now shows the recording is in the cloud
		assertEquals(work.get("id").getAsString(), new RecordMusicDao(app()).getRecordFromWhereNew(me[0]).get(0).getId());
		// deleting the recording deletes the published work too
		View row = row(list, R.id.local_record_music_name_tv, "平凡之路");
		// The cloud mark appears because the row now carries the work's id.
		assertEquals(View.VISIBLE, row.findViewById(R.id.local_record_cloud_logo_tv).getVisibility());
		assertEquals(string(R.string.fav_delete_success), toastOf(row.findViewById(R.id.local_record_listitem_delete_ll)));
		// The server removes the work asynchronously after the delete, so this waits until it no
		// longer exists.
		waitFor(() -> !WorksRoutes.exists(work.get("id").getAsString()));
		assertFalse(WorksRoutes.exists(work.get("id").getAsString()));
	}

	@Test
	public void downloadAWorkOfTheCloud() throws Exception {
		String[] me = account("云端用户");
		String id = work(me, "云端的歌", 0);
		String attach = Backend.call("/api/get_audio_detail", "id", id).getAsJsonObject("data").get("attach").getAsString();
		RecordEntity r = recording(me, "云端的歌", "gone.mp3");
		// its file was deleted on the phone: the row keeps the work's id and file on the server
		new File(AppConfig.RECORDS_PATH + "gone.mp3").delete();
		r.setId(id);
		r.setAttach(attach);
		r.setLocal_name("");
		new RecordMusicDao(app()).updateOneRecordMusic(r);
		Activity local = localRecordings(me, "云端用户");
		ListView list = (ListView) local.findViewById(R.id.local_record_lv);
		View row = waitRow(list, R.id.local_record_music_name_tv, "云端的歌");
		assertEquals(View.VISIBLE, row.findViewById(R.id.local_record_listitem_down_ll).getVisibility());
		row.findViewById(R.id.local_record_listitem_down_ll).performClick();
		runServices(HttpLoadRecordService.class);
		// The download is named after the last segment of the server path. Its six bytes are the
		// audio that work() published.
		final File file = new File(AppConfig.RECORDS_PATH + attach.substring(attach.lastIndexOf('/') + 1));
		waitFor(() -> file.length() == 6);
		assertEquals(6, file.length());
		waitFor(() -> file.getName().equals(new RecordMusicDao(app()).getRecordFromWhereNew(me[0]).get(0).getLocal_name()));
		assertEquals(file.getName(), new RecordMusicDao(app()).getRecordFromWhereNew(me[0]).get(0).getLocal_name());
	}

	@Test
	public void doodleIsSavedAsAPicture() {
		start(null, null);
		// Set after start and before the doodle screen opens, since that screen saves to external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		Activity doodle = AppHost.launch(new Intent(app(), GraffitiActivity.class));
		doodle.findViewById(R.id.tv_graffiti_send).performClick();
		assertTrue(doodle.isFinishing());
		// The doodle screen finishes with result code 27 and puts the saved picture's path in the
		// "send_tuya_photo" extra. That file must not be empty.
		assertEquals(27, Shadows.shadowOf(doodle).getResultCode());
		assertTrue(new File(Shadows.shadowOf(doodle).getResultIntent().getStringExtra("send_tuya_photo")).length() > 0);
	}

	/**
	 * The same as Ui.text but for any View, so rows and decor views can be read too.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
