/*
 * Runs the app under Robolectric against a local H3 box server and the backend, covering H3 mode
 * and Mini-K recordings. Each test starts from the app's launch. Helpers walk the screens:
 * scanScreen opens the scan screen, and h3Home scans the box's Base64 code and waits for its hot
 * list. rows flattens a list's visible texts for assertions, and run and pushed play the part of
 * the system for started services and push messages. Per-test state sits in the box server, the
 * static H3Config and AppConfig fields and the three instance fields. fresh resets all of these
 * except main, recorded and AppConfig.IS_BIND. Push traffic goes to the box's HTTP port for the
 * whole class.
 */
package com.lorrimex.android.kone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrimex.android.kone.activity.H3.H3MoreSearchSingerActivity;
import com.lorrimex.android.kone.activity.H3.H3SingerHomePageActivity;
import com.lorrimex.android.kone.activity.H3.H3SingerListActivity;
import com.lorrimex.android.kone.activity.main.BindActivity;
import com.lorrimex.android.kone.activity.slideview.MiniKEditWorkActivity;
import com.lorrimex.android.kone.activity.user.MiniKPlayActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.fragment.H3MainActivity;
import com.lorrimex.android.kone.fragment.user.UserFragment;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.Getui.GetuiIntentService;
import com.lorrimex.android.kone.service.MinikWorksUploadService;
import com.lorrimex.android.kone.service.UdpBroadcasterService;

import org.java_websocket.WebSocket;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import stub.backend.BackendServer;
import stub.backend.MinikRoutes;
import stub.h3.H3Box;

import static com.lorrimex.android.kone.Ui.open;
import static com.lorrimex.android.kone.Ui.pause;
import static com.lorrimex.android.kone.Ui.string;
import static com.lorrimex.android.kone.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The H3 box jobs and the Mini-K recordings, each from the app's start, against the H3 box stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class H3Test {
	/**
	 * The Robolectric application, used to grant permissions, read started services and store the
	 * signed-in user.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's main screen; JUnit makes a new instance per test, so it starts null, and a test
	 * that starts the app itself keeps scanScreen from starting it again.
	 */
	private Activity main;
	/**
	 * Key returned by MinikRoutes for the first recording made in singer; playAMiniKRecording
	 * resolves it to the path the player must be given.
	 */
	private String recorded;

	@BeforeClass
	public static void box() throws Exception {
		H3Box.start();
		BackendServer.start();
		// The push connection of the phone reaches the box's push side.
		System.setProperty("kone.getui.server", "http://" + H3Box.HOST + ":" + H3Box.HTTP_PORT + "/getui");
	}

	@AfterClass
	public static void noPush() {
		System.clearProperty("kone.getui.server");
	}

	/** The H3 addresses a new process of the app starts with, and a new session on the box. */
	@Before
	public void fresh() {
		// Both static addresses are reset to empty strings, because a previous test leaves them
		// set and the discovery tests check the values the app writes.
		H3Config.H3_BOX_IP = H3Config.H3_BASE_URL = "";
		H3Box.reset();
		Ui.ranBefore();
		// Granted on an earlier run, so the push connection starts with the main screen.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	// ---- helpers

	/** From the app's start (unless the test started it), the Music tab's scan button opens the scan screen. */
	private BindActivity scanScreen() {
		// Starts the app only when the test has not, as in the 4G test, which first turns on 4G
		// mode on its own main screen.
		if (main == null) {
			main = AppHost.start();
		}
		main.findViewById(R.id.layout_fragment_music).performClick();
		// The scan button lives in the Music tab, so the tab is given time to show before the tap.
		AppHost.idle(500);
		main.findViewById(R.id.layout_saoma_bangding).performClick();
		return (BindActivity) AppHost.launch(AppHost.nextStarted(5000));
	}

	/** Scans the H3 box's code (127.0.0.1 in it) and follows the app to the H3 home, which lists the box's hot songs. */
	private Activity h3Home() throws Exception {
		BindActivity scan = scanScreen();
		// The H3 code is the Base64 of PLAIN_QR's UTF-8 bytes.
		Ui.showCode(scan, Base64.getEncoder().encodeToString(H3Box.PLAIN_QR.getBytes("UTF-8")));
		Activity home = AppHost.launch(AppHost.nextStarted(5000));
		assertTrue(scan.isFinishing());
		// Callers get a home whose hot list is already filled, waiting through push messages in
		// case the list arrives that way.
		pushed(() -> rows(home, R.id.noSlist_h3_hitlist).contains("海阔天空"));
		return home;
	}

	/** Runs the app, and the push messages that reach it, until the check holds. */
	private static void pushed(Ui.Check check) {
		// Each round runs any started GetuiIntentService before the check, so a box answer
		// delivered as a push message is handled before it is looked for.
		until(() -> {
			Ui.runServices(GetuiIntentService.class);
			return check.ok();
		});
	}

	/** Runs, as the system does, the services of this class the app starts (waiting up to 10 s for one); drops the others. */
	private void run(Class<? extends Service> cls) {
		long end = System.currentTimeMillis() + 10000;
		boolean ran = false;
		while (!ran && System.currentTimeMillis() < end) {
			Intent intent;
			// Drains the queue of started services on every round; intents for other classes are
			// consumed and never run.
			while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
				if (intent.getComponent().getClassName().equals(cls.getName())) {
					// Flags 0 and start id 1; every matching intent found in the same round runs,
					// and the outer loop stops after that round.
					Robolectric.buildService(cls, intent).create().startCommand(0, 1);
					ran = true;
				}
			}
			// Idles even after a run so work the service posted can proceed; with no match for 10
			// s the method returns silently.
			AppHost.idle(100);
		}
	}

	/** The row of a list as the list shows it. */
	private static View row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// With a null convertView the adapter builds a new row, so this reads the adapter's data
		// rather than a view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of the rows of a list, in order. */
	private static List<String> rows(Activity a, int listId) {
		List<String> out = new ArrayList<String>();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Walks the adapter's count, not the visible children, so rows scrolled off screen are
		// still included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(row(a, listId, i), out);
		}
		return out;
	}

	private static void texts(View view, List<String> out) {
		// Only a TextView that is itself VISIBLE is taken; the flag of its parents is not checked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		// Pre-order walk: a hot-list row of rank, title and singer yields them in that order,
		// which is why the first test expects "1", a title and a singer as the first three texts.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** Opens the main screen's User tab; answers its view (the Music tab has views of the same ids). */
	private View userTab() {
		return Ui.tab((FragmentActivity) main, R.id.layout_fragment_user, UserFragment.class).getView();
	}

	// ---- entering H3 mode

	@Test
	public void qrCodeEntersH3ModeAndTheHomeShowsTheBoxsHotSongs() throws Exception {
		Activity home = h3Home();
		assertEquals(H3MainActivity.class, home.getClass());
		List<String> hot = rows(home, R.id.noSlist_h3_hitlist);
		// The first three texts are the first row's rank, title and singer; the next check
		// compares the positions of two songs in the list.
		assertEquals(Arrays.asList("1", "海阔天空", "Beyond"), hot.subList(0, 3));
		assertTrue(hot.indexOf("月亮代表我的心") < hot.indexOf("晴天"));
		assertTrue(AppConfig.IS_BIND);
	}

	@Test
	public void discoveryOnTheLanEntersH3Mode() {
		BindActivity scan = scanScreen();
		// Runs the LAN discovery service the scan screen started; finding the box starts
		// H3MainActivity and sets the base URL on port 8088.
		run(UdpBroadcasterService.class);
		Intent next = AppHost.nextStarted(10000);
		assertEquals(H3MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(scan.isFinishing());
		assertEquals("http://127.0.0.1:8088/", H3Config.H3_BASE_URL);
		assertEquals("127.0.0.1", H3Config.H3_BOX_IP);
	}

	@Test
	public void discoveryAfterTheScanScreenIsLeftOpensNothing() {
		BindActivity scan = scanScreen();
		pause();
		scan.findViewById(R.id.bindroom_back_btn_ll).performClick();
		assertTrue(scan.isFinishing());
		// Finishing alone does not take the screen through its lifecycle under Robolectric, so the
		// controller is pulled from the shadow by reflection and driven as the system would drive
		// it.
		ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(scan), "controller");
		controller.pause().stop().destroy();
		// The search the scan screen started goes on and finds the box.
		run(UdpBroadcasterService.class);
		until(() -> "127.0.0.1".equals(H3Config.H3_BOX_IP));
		// The box is found, yet no activity starts within 2 s; nextStarted answers null when none
		// does.
		assertNull(AppHost.nextStarted(2000));
	}

	@Test
	public void userTabRowOpensTheH3HomeWhenBoundInH3Mode() throws Exception {
		// Finishing the H3 home returns to main, whose User tab is checked next.
		h3Home().finish();
		View user = userTab();
		assertEquals(string(R.string.text_H3_main_button_order_music), ((TextView) user.findViewById(R.id.tv_bangding)).getText().toString());
		user.findViewById(R.id.layout_saoma_bangding).performClick();
		assertEquals(H3MainActivity.class.getName(), AppHost.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void userTabRowOpensTheMusicTabWhenBoundToAnotherBox() {
		BindActivity scan = scanScreen();
		// A code in this form binds a box that is not H3, so the row is expected to lead to the
		// Music tab, whose bind label is hidden before the tap and shown after it.
		Ui.showCode(scan, "H5#127.0.0.1");
		AppHost.idle(500);
		View user = userTab();
		assertFalse(main.findViewById(R.id.tv_bind_or_unbind).isShown());
		user.findViewById(R.id.layout_saoma_bangding).performClick();
		AppHost.idle(500);
		assertTrue(main.findViewById(R.id.tv_bind_or_unbind).isShown());
	}

	// ---- H3 home

	@Test
	public void remoteControlTabSendsTheKeysOverTheWebSocket() throws Exception {
		// Sockets open before this test are counted, so only a new connection ends the wait and
		// the final wait returns to this count.
		int open = H3Box.sockets.size();
		Activity home = h3Home();
		home.findViewById(R.id.layout_fragment_remote_control).performClick();
		// The tab connects to the box's key socket in the background; the user taps once it is open.
		until(() -> H3Box.sockets.size() > open);
		AppHost.idle(500);
		// One tap on the volume key, as a finger makes it: down, a small move, up.
		View plus = home.findViewById(R.id.imgbtn_volume_plus);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// obtain takes down time 0, event time 0, the action, x 10, y 10 and meta state 0; the
			// box logs the press as #0 and the release as #1.
			plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
		home.findViewById(R.id.imgbtn_h3_mute).performClick();
		until(() -> H3Box.received.contains("KEY_MUTE#1"));
		assertEquals(Arrays.asList("KEY_VOL_UP#0", "KEY_VOL_UP#1", "KEY_MUTE#0", "KEY_MUTE#1"), H3Box.received.subList(H3Box.received.size() - 4, H3Box.received.size()));
		// The single tap raises the volume by one step to 11, and the mute click leaves the box
		// muted.
		assertEquals(11, H3Box.volume);
		assertTrue(H3Box.muted);
		// The user leaves the H3 home and the system destroys it: its key socket closes.
		home.findViewById(R.id.imgbtn_break_main_page).performClick();
		ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(home), "controller");
		controller.pause().stop().destroy();
		until(() -> H3Box.sockets.size() == open);
	}

	@Test
	public void aKeyAfterTheBoxClosedTheKeySocketIsDropped() throws Exception {
		int open = H3Box.sockets.size();
		Activity home = h3Home();
		home.findViewById(R.id.layout_fragment_remote_control).performClick();
		until(() -> H3Box.sockets.size() > open);
		// The box restarts: it closes its key connections.
		for (WebSocket socket : new ArrayList<WebSocket>(H3Box.sockets)) {
			socket.close();
		}
		until(() -> H3Box.sockets.isEmpty());
		AppHost.idle(500);
		home.findViewById(R.id.imgbtn_h3_mute).performClick();
		AppHost.idle(500);
		// With the connection closed, not even the press half of the mute key reaches the box.
		assertFalse(H3Box.received.contains("KEY_MUTE#0"));
	}

	@Test
	public void leaveH3Mode() throws Exception {
		Activity home = h3Home();
		home.findViewById(R.id.imgbtn_break_main_page).performClick();
		assertTrue(home.isFinishing());
		// Leaving the H3 home finishes it but keeps the binding.
		assertTrue(AppConfig.IS_BIND);
	}

	@Test
	public void leaveH3ModeAfterThePhoneTurned() throws Exception {
		BindActivity scan = scanScreen();
		Ui.showCode(scan, Base64.getEncoder().encodeToString(H3Box.PLAIN_QR.getBytes("UTF-8")));
		// The phone turns: the system builds the H3 home again from its saved state.
		Activity home = Robolectric.buildActivity(H3MainActivity.class, AppHost.nextStarted(5000)).setup().recreate().get();
		home.findViewById(R.id.imgbtn_break_main_page).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void unbindTheRoom() throws Exception {
		Activity home = h3Home();
		TextView label = (TextView) userTab().findViewById(R.id.tv_bangding);
		assertEquals(string(R.string.text_H3_main_button_order_music), label.getText().toString());
		home.findViewById(R.id.layout_h3_cancel_bind_room).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
		assertTrue(home.isFinishing());
		assertFalse(AppConfig.IS_BIND);
		// The label read before the unbind is the same view, so the User tab updates it in place
		// back to the scan text.
		assertEquals(string(R.string.music_saoma_string), label.getText().toString());
	}

	// ---- ordering

	@Test
	public void orderedListDeleteAndPriority() throws Exception {
		// These four songs sit on the box in this order before the app opens.
		for (String id : new String[] {"10016", "10008", "10013", "10004"}) {
			H3Box.orderOnTheBox(id);
		}
		Activity list = open(h3Home(), R.id.layout_h3_music_yidian);
		until(() -> rows(list, R.id.lst_h3_yidian_list).contains("吻别"));
		// Row 1 is the second song, 10008, whose delete goes through directly; row 0 is the
		// playing song, whose delete opens a dialog, as the next test shows.
		row(list, R.id.lst_h3_yidian_list, 1).findViewById(R.id.layout_yidian_delete).performClick();
		until(() -> !rows(list, R.id.lst_h3_yidian_list).contains("晴天"));
		assertEquals(string(R.string.control_delete_order_song_success), ShadowToast.getTextOfLatestToast());
		pause();
		// After the delete, row 2 is 10004; moving it to the top puts it right after the playing
		// 10016, giving 10016, 10004, 10013.
		row(list, R.id.lst_h3_yidian_list, 2).findViewById(R.id.layout_song_top_right_button).performClick();
		until(() -> Arrays.asList("10016", "10004", "10013").equals(H3Box.orderedIds()));
		until(() -> rows(list, R.id.lst_h3_yidian_list).indexOf("吻别") < rows(list, R.id.lst_h3_yidian_list).indexOf("十年"));
	}

	@Test
	public void cutThePlayingSongFromTheOrderedList() throws Exception {
		H3Box.orderOnTheBox("10016");
		H3Box.orderOnTheBox("10008");
		Activity list = open(h3Home(), R.id.layout_h3_music_yidian);
		until(() -> rows(list, R.id.lst_h3_yidian_list).contains("晴天"));
		row(list, R.id.lst_h3_yidian_list, 0).findViewById(R.id.layout_yidian_delete).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> !rows(list, R.id.lst_h3_yidian_list).contains("海阔天空"));
		assertEquals(string(R.string.control_next_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("10008"), H3Box.orderedIds());
	}

	@Test
	public void orderAndOrderFirst() throws Exception {
		Activity home = h3Home();
		H3Box.orderOnTheBox("10001");
		H3Box.orderOnTheBox("10002");
		// Hot row 2 is 10008; ordering appends it after the box's 10001 and 10002.
		row(home, R.id.noSlist_h3_hitlist, 2).findViewById(R.id.layout_song_top_left_button).performClick();
		until(() -> H3Box.orderedIds().size() == 3);
		pause();
		// Hot row 0 is 10016; ordering it first puts it after the playing 10001, before the songs
		// already waiting.
		row(home, R.id.noSlist_h3_hitlist, 0).findViewById(R.id.layout_song_top_right_button).performClick();
		until(() -> H3Box.orderedIds().size() == 4);
		assertEquals(Arrays.asList("10001", "10016", "10002", "10008"), H3Box.orderedIds());
		// A hot-list row whose song has been ordered shows its title in red.
		assertEquals(Color.RED, ((TextView) row(home, R.id.noSlist_h3_hitlist, 2).findViewById(R.id.tv_top_music_name)).getCurrentTextColor());
	}

	@Test
	public void searchSongsAndSingers() throws Exception {
		Activity search = open(h3Home(), R.id.layout_h3_music_search);
		Ui.say(search.getWindow().getDecorView(), "周");
		// The typed word must land in the search field.
		assertEquals("周", ((EditText) search.findViewById(R.id.search_input_content_et)).getText().toString());
		// A one-character query returns a singer and that singer's songs, and leaves out songs
		// that do not match.
		until(() -> rows(search, R.id.search_lv).containsAll(Arrays.asList("周杰伦", "晴天", "七里香")));
		assertFalse(rows(search, R.id.search_lv).contains("海阔天空"));
	}

	@Test
	public void moreSingersOfASearch() throws Exception {
		Activity search = open(h3Home(), R.id.layout_h3_music_search);
		((EditText) search.findViewById(R.id.search_input_content_et)).setText("L");
		until(() -> rows(search, R.id.search_lv).containsAll(Arrays.asList("邓丽君", "周杰伦", "刘德华")));
		assertFalse(rows(search, R.id.search_lv).contains("李健"));
		// The first result row holds a more link; the singer row of the search shows three
		// singers, while the more screen lists all five that match.
		Activity more = open(row(search, R.id.search_lv, 0), R.id.tv_singer_list_more);
		assertEquals(H3MoreSearchSingerActivity.class, more.getClass());
		until(() -> rows(more, R.id.lv_more_search_singer).equals(Arrays.asList("邓丽君", "周杰伦", "刘德华", "Adele", "李健")));
	}

	@Test
	public void scrollingASearchThatFindsNoSingerLoadsTheNextSongs() throws Exception {
		Activity search = open(h3Home(), R.id.layout_h3_music_search);
		((EditText) search.findViewById(R.id.search_input_content_et)).setText("S");
		// This query finds no singer, so the list holds only songs; scrolling to the end must load
		// the next page, which contains a song not on the first.
		until(() -> rows(search, R.id.search_lv).contains("岁月无声"));
		pause();
		ListView list = (ListView) search.findViewById(R.id.search_lv);
		Ui.scrollToEnd(list, list.getCount(), list.getCount());
		until(() -> rows(search, R.id.search_lv).contains("Skyfall"));
	}

	@Test
	public void categories() throws Exception {
		Activity classes = open(h3Home(), R.id.layout_into_h3_class);
		until(() -> rows(classes, R.id.nSlst_H3_music_list).contains("十年"));
		AdapterView<?> tabs = (AdapterView<?>) classes.findViewById(R.id.hlst_h3_music_class);
		// Position and id 1 pick the second category tab, whose songs replace the first tab's
		// songs.
		tabs.performItemClick(null, 1, 1);
		until(() -> rows(classes, R.id.nSlst_H3_music_list).contains("光辉岁月"));
		assertFalse(rows(classes, R.id.nSlst_H3_music_list).contains("十年"));
	}

	@Test
	public void languages() throws Exception {
		Activity languages = open(h3Home(), R.id.layout_into_h3_language);
		until(() -> rows(languages, R.id.lst_H3_music_language_lst).contains("晴天"));
		((AdapterView<?>) languages.findViewById(R.id.gv_H3_music_language_class)).performItemClick(null, 3, 3);
		until(() -> rows(languages, R.id.lst_H3_music_language_lst).contains("Someone Like You"));
		assertFalse(rows(languages, R.id.lst_H3_music_language_lst).contains("晴天"));
	}

	@Test
	public void singersAndASingerList() throws Exception {
		Activity singers = open(h3Home(), R.id.layout_into_h3_singer);
		until(() -> rows(singers, R.id.gv_H3_singer_imageshow).size() == 8);
		assertTrue(rows(singers, R.id.gv_H3_singer_imageshow).contains("Beyond"));
		((AdapterView<?>) singers.findViewById(R.id.singer_H3_imageshow_gv)).performItemClick(null, 8, 8);
		Activity list = AppHost.launch(AppHost.nextStarted(5000));
		assertEquals(H3SingerListActivity.class, list.getClass());
		until(() -> rows(list, R.id.lst_h3_singer_list).equals(Arrays.asList("Adele")));
	}

	@Test
	public void singersIn4GModeComeAsTheBoxsIdsThatTheBackendNames() throws Exception {
		// The settings' 4G switch: the box's lists then come by push, as ids.
		main = AppHost.start();
		Ui.fourGMode(main);
		Activity singers = open(h3Home(), R.id.layout_into_h3_singer);
		// In 4G mode the box sends singer ids by push, and the backend supplies the names that
		// must show in the first three cells.
		pushed(() -> rows(singers, R.id.gv_H3_singer_imageshow).size() == 8);
		assertEquals(Arrays.asList("Beyond", "邓丽君", "周杰伦"), rows(singers, R.id.gv_H3_singer_imageshow).subList(0, 3));
		((AdapterView<?>) singers.findViewById(R.id.singer_H3_imageshow_gv)).performItemClick(null, 8, 8);
		Activity list = AppHost.launch(AppHost.nextStarted(5000));
		pushed(() -> rows(list, R.id.lst_h3_singer_list).equals(Arrays.asList("Adele")));
	}

	@Test
	public void singerPage() throws Exception {
		Activity singers = open(h3Home(), R.id.layout_into_h3_singer);
		until(() -> rows(singers, R.id.gv_H3_singer_imageshow).size() == 8);
		((AdapterView<?>) singers.findViewById(R.id.gv_H3_singer_imageshow)).performItemClick(null, 2, 2);
		Activity page = AppHost.launch(AppHost.nextStarted(5000));
		assertEquals(H3SingerHomePageActivity.class, page.getClass());
		assertEquals("周杰伦", ((TextView) page.findViewById(R.id.singer_personal_headname_tv)).getText().toString());
		until(() -> rows(page, R.id.puzlst_singer_persional).containsAll(Arrays.asList("晴天", "七里香")));
		assertFalse(rows(page, R.id.puzlst_singer_persional).contains("十年"));
	}

	@Test
	public void simplePlayerControl() throws Exception {
		H3Box.orderOnTheBox("10016");
		H3Box.orderOnTheBox("10001");
		Activity control = open(h3Home(), R.id.imgbtn_into_h3_control);
		// The play key toggles the playing song, so the box, which was playing, ends up paused.
		control.findViewById(R.id.img_contorl_play).performClick();
		until(() -> string(R.string.control_play_pause_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(H3Box.playing);
		pause();
		control.findViewById(R.id.img_contorl_cutsong).performClick();
		until(() -> string(R.string.control_next_success).equals(ShadowToast.getTextOfLatestToast()));
		// Cutting drops the playing 10016 and leaves 10001.
		assertEquals(Arrays.asList("10001"), H3Box.orderedIds());
	}

	// ---- Mini-K

	/** The app from its start with a signed-in user who sang two songs on a Mini-K box; the User tab's Mini-K row opens them. */
	private Activity miniK(String[] user) {
		UserEntity u = new UserEntity();
		u.setUserId(user[0]);
		u.setSessionKey(user[1]);
		// The user is stored before the app starts, so it starts signed in with this id and
		// session key.
		AboutPreferences.setUser(app, u, 2);
		main = AppHost.start();
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		Activity list = open(main, R.id.user_info_my_luyin);
		// Waiting for the second recording's title makes sure the list has loaded.
		until(() -> rows(list, R.id.lst_minik_luyin).contains("后来"));
		return list;
	}

	/** A new account that sang two songs on a Mini-K box (the first is kept in recorded). */
	private String[] singer() throws Exception {
		String[] user = WorksTest.account("小明");
		// Each recording's bytes start with the ID3 tag marker, and a different last byte tells
		// the two apart.
		recorded = MinikRoutes.record(user[0], "海阔天空", new byte[] {'I', 'D', '3', 1});
		MinikRoutes.record(user[0], "后来", new byte[] {'I', 'D', '3', 2});
		return user;
	}

	@Test
	public void miniKRecordingsList() throws Exception {
		Activity list = miniK(singer());
		List<String> rows = rows(list, R.id.lst_minik_luyin);
		// The newest recording comes first, numbered "01.", and the older one follows its "02."
		// label.
		assertEquals(Arrays.asList("01.", "后来"), rows.subList(0, 2));
		assertEquals(rows.indexOf("02.") + 1, rows.indexOf("海阔天空"));
	}

	@Test
	public void playAMiniKRecording() throws Exception {
		final List<DataSource> played = new ArrayList<DataSource>();
		// Records every source the player is given and reports 60000 ms of audio with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		Activity list = miniK(singer());
		// Row 1 is the older recording, the one kept in recorded.
		row(list, R.id.lst_minik_luyin, 1).findViewById(R.id.tv_minik_luyin_name).performClick();
		Activity play = AppHost.launch(AppHost.nextStarted(5000));
		assertEquals(MiniKPlayActivity.class, play.getClass());
		assertTrue(AppHost.texts(play).contains("海阔天空"));
		until(() -> !played.isEmpty());
		assertEquals(DataSource.toDataSource(MinikRoutes.path(recorded)), played.get(0));
	}

	@Test
	public void publishAMiniKRecording() throws Exception {
		String[] user = singer();
		Activity list = miniK(user);
		row(list, R.id.lst_minik_luyin, 0).findViewById(R.id.imgbtn_minik_share_audio).performClick();
		Activity edit = AppHost.launch(AppHost.nextStarted(5000));
		assertEquals(MiniKEditWorkActivity.class, edit.getClass());
		((EditText) edit.findViewById(R.id.et_edit_work_name)).setText("我的后来");
		// Works published before this test are counted, so the new one is read at that index.
		int before = MinikRoutes.published().size();
		edit.findViewById(R.id.tv_send_work).performClick();
		// The send tap starts MinikWorksUploadService, which runs here as the system would run it.
		run(MinikWorksUploadService.class);
		until(() -> edit.isFinishing());
		assertEquals("我的后来", MinikRoutes.published().get(before).get("title").getAsString());
		assertEquals(user[0], MinikRoutes.published().get(before).get("user_id").getAsString());
		// The attach field must hold the address of the uploaded file under the backend's Mini-K
		// upload prefix.
		assertTrue(MinikRoutes.published().get(before).get("attach").getAsString().startsWith("http://app.minik-service.example/uploads/minik/"));
	}

	@Test
	public void aMiniKWorkTheServerFailsToTakeShowsTheFailureAndStays() throws Exception {
		Activity list = miniK(singer());
		Activity edit = open(row(list, R.id.lst_minik_luyin, 0), R.id.imgbtn_minik_share_audio);
		((EditText) edit.findViewById(R.id.et_edit_work_name)).setText("我的后来");
		// The finally block resets the flag even if the wait fails, so later tests upload
		// normally.
		MinikRoutes.failing = true;
		try {
			edit.findViewById(R.id.tv_send_work).performClick();
			run(MinikWorksUploadService.class);
			until(() -> string(R.string.record_upload_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			MinikRoutes.failing = false;
		}
		// After the failure the progress dialog is closed and the edit screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aMiniKWorkOfAnEndedSessionIsRefusedAndStays() throws Exception {
		// The same account, but with the session key "ended", so the backend refuses the upload.
		Activity list = miniK(new String[] {singer()[0], "ended"});
		Activity edit = open(row(list, R.id.lst_minik_luyin, 0), R.id.imgbtn_minik_share_audio);
		((EditText) edit.findViewById(R.id.et_edit_work_name)).setText("我的后来");
		edit.findViewById(R.id.tv_send_work).performClick();
		run(MinikWorksUploadService.class);
		until(() -> string(R.string.record_upload_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void leaveTheMiniKEditScreenWithoutPublishing() throws Exception {
		Activity list = miniK(singer());
		Activity edit = open(row(list, R.id.lst_minik_luyin, 0), R.id.imgbtn_minik_share_audio);
		edit.findViewById(R.id.layout_edit_work_back).performClick();
		assertTrue(edit.isFinishing());
		// Going back returns RESULT_CANCELED and shows no sharing toast.
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(edit).getResultCode());
		assertFalse(string(R.string.sharing_completed).equals(ShadowToast.getTextOfLatestToast()));
	}
}
