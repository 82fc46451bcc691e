/*
 * Drives the app from its launcher start through each job it does with a KTV box, against a local
 * box server and backend server, and asserts both what the app shows and what the box records.
 * Each test begins at fresh(), which resets the app's statics and the box's state, then musicTab()
 * starts the app, and scan() binds a room from a code. Helpers click a view, wait on
 * KtvBox.received for the matching command, and read back the toast, dialog or list the app shows.
 * Waiting is done in short AppHost.idle steps up to a fixed count, so a missing result fails as an
 * assertion, not a hang.
 */
package com.lorrimex.android.kone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrimex.android.kone.activity.chat.PlayControlActivity;
import com.lorrimex.android.kone.activity.main.BindActivity;
import com.lorrimex.android.kone.activity.music.YidianMusicActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.dao.kfriend.RecordMusicDao;
import com.lorrimex.android.kone.dao.music.SongMusicDao;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.socket.UDPClient;
import com.lorrimex.android.kone.util.ToolUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.backend.BackendServer;
import stub.backend.MinikRoutes;
import stub.box.BoxHttp;
import stub.box.KtvBox;

import static com.lorrimex.android.kone.Ui.adapter;
import static com.lorrimex.android.kone.Ui.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The KTV box jobs, each from the app's start, against the box stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
	/**
	 * The code the H5 tests scan: the type prefix, then the box's address.
	 */
	private static final String H5 = "H5#127.0.0.1";
	private Activity main;

	/**
	 * Both servers are started once for the whole class; each test then resets the box through
	 * fresh().
	 */
	@BeforeClass
	public static void box() throws Exception {
		KtvBox.start();
		BackendServer.start();
	}

	/** A new process of the app (its statics back to their first values) and a new session on the box. */
	@Before
	public void fresh() {
		// The media provider class is registered under the MediaStore authority, so the app's
		// media queries reach it and see only the files a test puts there.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		// The phone's shared storage is there and mounted, as on a device.
		Environment.getExternalStorageDirectory().mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Statics outlive a test in the same JVM, so this and the next lines put them back, as a
		// new process would find them.
		AppConfig.MD5 = "";
		// One chained assignment gives the UDP addresses and the FTP address the same value, the
		// box address passed in as a system property.
		UDPClient.ADDRESS = UDPClient.OTHERADDRESS = AppConfig.FTP_URL = System.getProperty("kone.box.address");
		KtvBox.reset();
		Ui.ranBefore();
	}

	/**
	 * Reads a string resource of the app, formatted with the arguments, so assertions compare
	 * against the app's own texts.
	 */
	private static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/**
	 * The header the box should see for a room code: the MD5 of the code plus a fixed suffix, cut
	 * to its first 8 characters; tests compare it with KtvBox.lastHeader to check which room code
	 * the app used.
	 */
	private static String header(String seed) {
		return ToolUtil.MD5(seed + "xgsnetwork-2012").substring(0, 8);
	}

	/** Starts the app and opens its Music tab. */
	private void musicTab() {
		// start() follows the splash screen to the main screen, which is kept for the tab clicks
		// of the helpers below.
		main = AppHost.start();
		main.findViewById(R.id.layout_fragment_music).performClick();
		AppHost.idle(500);
	}

	/** From the Music tab: the scan button (camera allowed) opens the scan screen, which reads the code. */
	private BindActivity scan(String code) {
		// With the camera already granted the scan button opens the scan screen directly; the
		// permission screen is left for the test that checks it.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.layout_saoma_bangding).performClick();
		// Waits up to 5 s of real time for the scan screen's intent and launches it as the system
		// would.
		BindActivity bind = (BindActivity) AppHost.launch(AppHost.nextStarted(5000));
		if (code != null) {
			Ui.showCode(bind, code);
			AppHost.idle(500);
		}
		return bind;
	}

	private String musicLabel() {
		// The Music tab's bind label flips between the bind text and the leave-room text, so tests
		// read it to learn the binding state.
		return ((TextView) main.findViewById(R.id.tv_bind_or_unbind)).getText().toString();
	}

	/** The Music tab's ordered-songs entry opens the ordered and sung lists, which ask the box for them. */
	private YidianMusicActivity orderedList() {
		main.findViewById(R.id.layout_music_yidian).performClick();
		// Opening the screen is not enough: the assertion after it requires that the app asked the
		// box for the ordered list.
		YidianMusicActivity list = (YidianMusicActivity) AppHost.launch(AppHost.nextStarted(5000));
		assertTrue(boxGot("GET_VODLIST"));
		return list;
	}

	private PlayControlActivity panel() {
		main.findViewById(R.id.imgbtn_into_chat).performClick();
		// The chat button on the Music tab opens the play control panel.
		return (PlayControlActivity) AppHost.launch(AppHost.nextStarted(5000));
	}

	/** Waits for the box to receive a command that starts so. */
	private static boolean boxGot(String prefix) {
		// Up to 80 rounds of one real 20 ms sleep and 100 ms of looper time, so about 8 s of
		// looper clock before giving up and returning false.
		for (int i = 0; i < 80; i++) {
			// The list is iterated while holding its own lock, which keeps out only writers that
			// lock the same object.
			synchronized (KtvBox.received) {
				for (String c : KtvBox.received) {
					if (c.startsWith(prefix)) {
						return true;
					}
				}
			}
			AppHost.idle(100);
		}
		return false;
	}

	/** Clicks the view, waits for the box to get the command and returns the toast the app shows. */
	private static String click(android.view.View view, String command) {
		// Old commands and toasts are dropped first, so an earlier command with the same prefix
		// cannot satisfy the wait and the toast read is the one this click caused.
		KtvBox.received.clear();
		ShadowToast.reset();
		view.performClick();
		assertTrue(command, boxGot(command));
		// Up to 50 steps of 100 ms for a toast; returns null when none came, which the callers'
		// assertEquals then reports.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			AppHost.idle(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the list to show that many rows. */
	private static void rows(ListView list, int count) {
		// Waits up to 80 steps for the adapter's count to equal the target, then asserts it, so a
		// list that overshoots or never fills fails here.
		for (int i = 0; i < 80 && adapter(list).getCount() != count; i++) {
			AppHost.idle(100);
		}
		assertEquals(count, adapter(list).getCount());
	}

	private static android.view.View row(ListView list, int i) {
		// Asks the adapter for a new row view (no view to reuse); clicks on it reach the listeners
		// the adapter attaches, not the row shown on screen.
		return adapter(list).getView(i, null, list);
	}

	private static String title(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	private static java.util.List<String> titles(java.util.List<KtvBox.Song> songs) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (KtvBox.Song song : songs) {
			out.add(song.title);
		}
		return out;
	}

	private static Dialog dialog() {
		// A short idle lets a dialog that a click opens get shown before the latest one is read.
		AppHost.idle(200);
		return ShadowDialog.getLatestDialog();
	}

	/** The system's part: runs the update service the app started with the given request. */
	private static void runStartedService(int update) {
		// Started services are taken in order and any whose update extra differs (or is missing,
		// read as -1) is dropped, until the requested one is found.
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (intent != null && intent.getIntExtra("update", -1) != update) {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull(intent);
		// Creates the service and delivers the intent with flags 0 and start id 1, the calls the
		// system would make.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void bindByH5CodeIsKeptAcrossARestartWhichRefreshesTheCatalogueOverFtp() {
		// The first part binds by the H5 code; the second starts a new process and checks the
		// binding survives.
		musicTab();
		assertEquals(text(R.string.to_bind_room), musicLabel());
		scan(H5);
		assertEquals(text(R.string.cancel_bind_room), musicLabel());
		assertEquals(text(R.string.setting_bind_dialog_2code_bindRoomSuccess), ShadowToast.getTextOfLatestToast());
		orderedList();
		// The H5 code carries no room code, and the box saw the header made from 88888888.
		assertEquals(header("88888888"), KtvBox.lastHeader);
		// A new process: the splash screen restores the binding from the saved address and refreshes the catalogue.
		fresh();
		musicTab();
		assertEquals(text(R.string.cancel_bind_room), musicLabel());
		// The restarted app must have started the update service with request 4103; it is run here
		// by hand.
		runStartedService(4103);
		// The box has no topsinger.dat at its root (an older box): the app waits out its FTP timeout (25 s) on that.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && !text(R.string.update_music_db_success).equals(ShadowToast.getTextOfLatestToast())) {
			AppHost.idle(100);
		}
		assertEquals(text(R.string.update_music_db_success), ShadowToast.getTextOfLatestToast());
		// The refreshed catalogue is read straight from the app's song table to prove the download
		// was stored.
		assertEquals("起风了", new SongMusicDao(main).getSongBySingerName("买辣椒也用券").get(0).getName());
		orderedList();
	}

	@Test
	public void bindByA55V5AndCompatibilityCodesSendsToTheBoxWithTheRoomHeader() {
		musicTab();
		// A good A55 code makes the scan screen finish at once.
		assertTrue(scan("88888888\n127.0.0.1\nA55#qr1#box1").isFinishing());
		orderedList();
		assertEquals(header("88888888"), KtvBox.lastHeader);
		// The V5 code has a room code, 6001, which then appears in the header; its trailing
		// newline must not break parsing.
		scan("6001\n127.0.0.1\nV5#qr2#box2\n");
		orderedList();
		assertEquals(header("6001"), KtvBox.lastHeader);
		assertFalse(AppConfig.IS_SINGLE);
		// A bare eight-digit code binds the box too; afterwards the header is again the one from
		// 88888888 and IS_SINGLE is set.
		scan("99999999");
		orderedList();
		assertEquals(header("88888888"), KtvBox.lastHeader);
		assertTrue(AppConfig.IS_SINGLE);
		// A Mini-K box is reached through the push channel: the code binds the room at once.
		AppConfig.IS_BIND = false;
		scan("MiNiK_Login#00:11:22:33:44:55#qr3#box3");
		assertTrue(AppConfig.IS_BIND);
		assertEquals(text(R.string.cancel_bind_room), musicLabel());
	}

	@Test
	public void miniKCodeSignsTheUserInOnTheBox() throws Exception {
		// Registers a new account on the backend server; the assertion in account() fails if the
		// number is already taken.
		String[] account = Backend.account("13900001501", "secret15", "小K");
		UserEntity user = new UserEntity();
		user.setUserId(account[0]);
		user.setSessionKey(account[1]);
		// Stores the account as the signed-in user, so the Mini-K scan has a user to sign in.
		AboutPreferences.setUser(RuntimeEnvironment.getApplication(), user, 2);
		musicTab();
		BindActivity bind = scan("MiNiK_Login#00:11:22:33:44:66");
		Ui.waitFor(() -> bind.isFinishing());
		assertEquals(text(R.string.setting_bind_dialog_2code_bindRoomSuccess), ShadowToast.getTextOfLatestToast());
		// The backend's Mini-K route must hold this user's id for the scanned device address.
		assertEquals(account[0], MinikRoutes.user("00:11:22:33:44:66"));
	}

	/** The scan screen's input button, the code typed in its dialog and OK; answers that dialog. */
	private static AlertDialog typeCode(BindActivity bind, String code) {
		bind.findViewById(R.id.layout_input_code).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(input).getView()).setText(code);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return input;
	}

	@Test
	public void typedRoomCodeAsksTheBoxForItsAddress() {
		// The phone is on the room's Wi-Fi, whose gateway is 192.169.0.1.
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo stores the address with its first byte lowest: 192 | 169<<8 | 0<<16 | 1<<24
		// gives the bytes 192, 169, 0, 1, that is 192.169.0.1.
		dhcp.gateway = 192 | 169 << 8 | 1 << 24;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
		musicTab();
		BindActivity bind = scan(null);
		// Another room's code: the box does not know it, and the app says so and offers to scan again.
		AlertDialog input = typeCode(bind, "6002");
		assertTrue(boxGot("GET_WIFI_CODE#6002"));
		// Waits until a new alert dialog replaces the input dialog: the answer to the unknown room
		// code.
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != input);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.setting_bind_dialog_2code_notroom), Shadows.shadowOf(failed).getMessage().toString());
		// Pressing the positive button of the failure dialog keeps the scan screen open and leaves
		// the room unbound.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(bind.isFinishing());
		assertEquals(text(R.string.to_bind_room), musicLabel());
		// The app sends the box one command a second.
		pause();
		pause();
		// The box's own room code: this time the app gets the address and binds.
		typeCode(bind, KtvBox.ROOM_CODE);
		assertTrue(boxGot("GET_WIFI_CODE#" + KtvBox.ROOM_CODE));
		Ui.waitFor(() -> bind.isFinishing());
		assertEquals(text(R.string.setting_bind_dialog_2code_bindRoomSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(text(R.string.cancel_bind_room), musicLabel());
		orderedList();
		// The header now comes from the typed room code.
		assertEquals(header(KtvBox.ROOM_CODE), KtvBox.lastHeader);
	}

	@Test
	public void unboundOrderedListAsksToBindThenTheCameraPermissionTheScanScreenWithItsTorchThenUnbind() {
		musicTab();
		// Unbound, the ordered-songs entry shows the bind prompt instead of opening the lists.
		main.findViewById(R.id.layout_music_yidian).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.bind_room), Shadows.shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		// Without the camera permission granted yet, the prompt leads to the permission screen
		// first.
		Activity ask = AppHost.launch(AppHost.nextStarted(5000));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The grant is delivered as the system would, with request code 64 and result 0,
		// PackageManager.PERMISSION_GRANTED, after which the scan screen starts.
		ask.onRequestPermissionsResult(64, new String[]{Manifest.permission.CAMERA}, new int[]{0});
		BindActivity bind = (BindActivity) AppHost.launch(AppHost.nextStarted(5000));
		bind.findViewById(R.id.layout_bind_flash_light).performClick();
		// One click on the torch entry switches the label to the close-light text.
		assertEquals(text(R.string.setting_bind_light_close), ((TextView) bind.findViewById(R.id.tv_show_light_status)).getText().toString());
		Ui.showCode(bind, H5);
		AppHost.idle(500);
		assertEquals(text(R.string.cancel_bind_room), musicLabel());
		// Unbind: the Music tab's leave-room entry and its confirmation.
		main.findViewById(R.id.layout_cancel_bind_room).performClick();
		// In this confirmation the negative button is the one that leaves the room.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(200);
		assertFalse(AppConfig.IS_BIND);
		assertEquals(text(R.string.to_bind_room), musicLabel());
		// A new process (with none of this one's screens to start): the splash screen does not bind again.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		fresh();
		musicTab();
		assertEquals(text(R.string.to_bind_room), musicLabel());
	}

	@Test
	public void orderAndOrderFirstFromTheSongListsAskToBindWhenUnbound() {
		musicTab();
		ListView hot = (ListView) main.findViewById(R.id.noSlist_imageshow);
		// Rows 0 to 3 are used below, so this waits for at least four rows of the hot list.
		for (int i = 0; i < 80 && adapter(hot).getCount() < 4; i++) {
			AppHost.idle(100);
		}
		row(hot, 0).findViewById(R.id.layout_song_top_left_button).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.bind_room), Shadows.shadowOf(prompt).getTitle().toString());
		// The prompt is answered with its negative button, and the room is then bound through
		// scan().
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		scan(H5);
		pause();
		// The second song goes through the cloud button of row 3; both send ADD commands.
		assertEquals(text(R.string.control_order_song_success), click(row(hot, 2).findViewById(R.id.layout_song_top_left_button), "ADD==>"));
		pause();
		click(row(hot, 3).findViewById(R.id.imgbtn_song_cloud), "ADD==>");
		// Order first, from the song search.
		main.findViewById(R.id.layout_music_search).performClick();
		Activity search = AppHost.launch(AppHost.nextStarted(5000));
		((EditText) search.findViewById(R.id.search_input_content_et)).setText("光辉岁月");
		ListView found = (ListView) search.findViewById(R.id.search_lv);
		rows(found, 1);
		assertEquals("光辉岁月", title(found, 0, R.id.singer_personal_listitem_music_name_tv));
		pause();
		click(row(found, 0).findViewById(R.id.singer_persional_listitem_prior_ll), "INSERT==>");
		// After two ADDs the box holds rows 2 and 3; the INSERT puts the searched song between
		// them, at index 1.
		assertEquals(java.util.Arrays.asList(title(hot, 2, R.id.tv_top_music_name), "光辉岁月", title(hot, 3, R.id.tv_top_music_name)), titles(KtvBox.ordered));
	}

	@Test
	public void orderedAndSungListsDeletePrioritiseShuffleAndOrderAgain() {
		// The room's box: one song sung, three ordered (ids of the backend's catalogue).
		KtvBox.orderOnThePanel("10016", "海阔天空", "Beyond");
		KtvBox.songEnds();
		KtvBox.orderOnThePanel("10008", "晴天", "周杰伦");
		KtvBox.orderOnThePanel("10017", "光辉岁月", "Beyond");
		KtvBox.orderOnThePanel("10013", "十年", "陈奕迅");
		musicTab();
		scan(H5);
		YidianMusicActivity lists = orderedList();
		ListView ordered = null;
		ListView sung = null;
		// Both fragments use the same list id; the YidianListFragment holds the ordered list and
		// the other one the sung list.
		for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
			ListView lv = (ListView) f.getView().findViewById(R.id.lv_yidian_yichang_list);
			if (f instanceof com.lorrimex.android.kone.fragment.musc.YidianListFragment) {
				ordered = lv;
			} else {
				sung = lv;
			}
		}
		rows(ordered, 3);
		assertEquals("十年", title(ordered, 2, R.id.already_music_name_tv));
		pause();
		// Prioritising 10013 from index 2 gives 10008, 10013, 10017: it moves to index 1 and the
		// first song stays first.
		assertEquals(text(R.string.control_priority_song_success), click(row(ordered, 2).findViewById(R.id.already_listitem_prior_ll), "PRIORTY==>10013"));
		assertEquals(java.util.Arrays.asList("10008", "10013", "10017"), KtvBox.orderedIds());
		pause();
		rows(ordered, 3);
		// Row 2 is now 10017; deleting it leaves two rows with 十年 at index 1.
		assertEquals(text(R.string.control_delete_order_song_success), click(row(ordered, 2).findViewById(R.id.already_listitem_delete_ll), "DELETE==>10017"));
		rows(ordered, 2);
		assertEquals("十年", title(ordered, 1, R.id.already_music_name_tv));
		// The shuffle command is followed by a fresh request for the ordered list.
		click(lists.findViewById(R.id.tv_already_upset), "V5_YD_LIST_DL");
		assertTrue(boxGot("GET_VODLIST"));
		// The sung list: order a song again.
		rows(sung, 1);
		assertEquals("海阔天空", title(sung, 0, R.id.already_music_name_tv));
		// Ordering the sung song again adds 10016, making three ordered: 10008, 10013 and 10016.
		assertEquals(text(R.string.control_order_song_success), click(row(sung, 0).findViewById(R.id.already_left_rl), "ADD==>10016"));
		assertEquals(3, KtvBox.ordered.size());
	}

	@Test
	public void controlPanelSendsEachControlAndShowsTheMovieLength() {
		musicTab();
		scan(H5);
		PlayControlActivity panel = panel();
		assertTrue(boxGot("GET_MOVIE_LENGTH"));
		AppHost.idle(500);
		// The box reports 240 seconds, shown in the app's own time format.
		assertEquals(ToolUtil.secToTime(240), ((TextView) panel.findViewById(R.id.tv_movie_length)).getText().toString());
		assertEquals(text(R.string.control_play_pause_success), click(panel.findViewById(R.id.img_contorl_play), "ZT"));
		assertFalse(KtvBox.playing);
		assertEquals(text(R.string.control_musicplus_success), click(panel.findViewById(R.id.rl_voice_up), "VOL+"));
		// One volume step up and one mic step down give 11 and 9 on the box.
		assertEquals(11, KtvBox.volume);
		assertEquals(text(R.string.control_micminus_success), click(panel.findViewById(R.id.rl_micro_voice_down), "MIC-"));
		assertEquals(9, KtvBox.mic);
		assertEquals(text(R.string.control_accompany_original_success), click(panel.findViewById(R.id.img_contorl_yc), "YCBC"));
		assertTrue(KtvBox.original);
		assertEquals(text(R.string.control_next_success), click(panel.findViewById(R.id.img_contorl_cutsong), "NEXT"));
		click(panel.findViewById(R.id.img_contorl_mute), "V5_SOUND_S_MUTE");
		assertTrue(KtvBox.muted);
	}

	@Test
	public void controlPanelDialogsReachTheBox() {
		musicTab();
		scan(H5);
		PlayControlActivity panel = panel();
		panel.findViewById(R.id.layout_music_fabiaoqing).performClick();
		// Each panel entry opens a dialog; its buttons are reached through dialog(), which returns
		// the latest one.
		assertEquals(text(R.string.get_server_success), click(dialog().findViewById(R.id.layout_huanhu), "HH"));
		assertEquals("HH", KtvBox.effect);
		panel.findViewById(R.id.layout_music_control_lighting).performClick();
		click(dialog().findViewById(R.id.layout_light_all_open), "V5_LIGHT_ON");
		assertEquals("V5_LIGHT_ON", KtvBox.light);
		panel.findViewById(R.id.layout_music_guanying).performClick();
		Dialog movie = dialog();
		assertEquals(text(R.string.toast_switch_to, "English"), click(movie.findViewById(R.id.layout_change_subtitle), "EXC_SUBTITLES"));
		assertEquals(text(R.string.toast_switch_to, "2"), click(movie.findViewById(R.id.layout_change_track), "EXC_SOUNDTRACKS"));
		panel.findViewById(R.id.layout_music_control_sound).performClick();
		click(dialog().findViewById(R.id.layout_music_control_rock), "V5_YX_ROCK");
		assertEquals("ROCK", KtvBox.soundMode);
		panel.findViewById(R.id.layout_music_fadanmu).performClick();
		Dialog barrage = dialog();
		((EditText) barrage.findViewById(R.id.et_show_barrage_text)).setText("生日快乐");
		// The barrage command carries the typed text after its code.
		click(barrage.findViewById(R.id.tv_send_barrage), "0113#生日快乐");
		assertEquals("生日快乐", KtvBox.screen.get(0));
		// Power off (an H5 box asks for its password).
		panel.findViewById(R.id.layout_music_control_service).performClick();
		Dialog off = dialog();
		((EditText) off.findViewById(R.id.et_message_to_tv)).setText("1234");
		click(off.findViewById(R.id.btn_commit_powerok), "HALT");
		assertEquals("1234", KtvBox.powerOffPassword);
		// The doodle goes to the TV through the box's upload server.
		panel.findViewById(R.id.layout_music_fatuya).performClick();
		dialog().findViewById(R.id.tv_sent_btn_submit).performClick();
		// The doodle upload runs in the background, so this waits up to 50 steps for the picture
		// request to arrive.
		for (int i = 0; i < 50 && BoxHttp.last("httpCmd_pushPicture") == null; i++) {
			AppHost.idle(100);
		}
		assertTrue(BoxHttp.last("httpCmd_pushPicture").file.length > 0);
	}

	@Test
	public void aDoodleTheBoxFailsToTakeIsNotShownAsSent() {
		musicTab();
		scan(H5);
		PlayControlActivity panel = panel();
		// The box's upload server answers with failure from here on.
		BoxHttp.failing = true;
		panel.findViewById(R.id.layout_music_fatuya).performClick();
		// Toasts are cleared just before submit, so the waited-for toast is the answer to this
		// upload.
		ShadowToast.reset();
		dialog().findViewById(R.id.tv_sent_btn_submit).performClick();
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.get_server_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceCallOfAMultiRoomBox() {
		musicTab();
		// A V5 code with room 6001, which makes the service dialog offer the cleaning call.
		scan("6001\n127.0.0.1\nV5#qr2#box2\n");
		PlayControlActivity panel = panel();
		panel.findViewById(R.id.layout_music_control_service).performClick();
		click(dialog().findViewById(R.id.layout_music_control_clean), "V5_SERVER_CLEAN");
		assertEquals("CLEAN", KtvBox.serviceCall);
	}

	@Test
	public void boxRecordingsListUploadOneAndDownloadOne() {
		UserEntity user = new UserEntity();
		user.setUserId("7");
		user.setSessionKey("s7");
		user.setNickname("小明");
		user.setPhoto("/avatar/7.jpg");
		// User id 7 signs in with this nickname, which the box should receive after binding.
		AboutPreferences.setUser(RuntimeEnvironment.getApplication(), user, 2);
		musicTab();
		scan(H5);
		// Binding while signed in tells the box who sings.
		for (int i = 0; i < 50 && BoxHttp.last("httpCmd_kSongLogin") == null; i++) {
			AppHost.idle(100);
		}
		assertEquals("小明", BoxHttp.last("httpCmd_kSongLogin").fields.get("user_name"));
		main.findViewById(R.id.layout_jingpin_luyin).performClick();
		Activity recordings = AppHost.launch(AppHost.nextStarted(5000));
		assertTrue(boxGot("REC_LIST"));
		AppHost.idle(500);
		ListView list = (ListView) recordings.findViewById(R.id.lv_luyin_listview);
		// The box's recording list has two entries; row 1 is used for both upload and download.
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("后来", ((TextView) row.findViewById(R.id.tv_top_music_name)).getText().toString());
		row.findViewById(R.id.layout_song_top_right_button).performClick();
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			AppHost.idle(100);
		}
		// The upload request for row 1 names song 10005, and the app then shows its upload dialog.
		assertTrue(KtvBox.lastUploadRequest.contains("\"song_id\":\"10005\""));
		assertEquals(text(R.string.text_upload_rec_title), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The row itself downloads the recording over the box's FTP into the phone's recordings.
		row.findViewById(R.id.layout_song_top_left_button).performClick();
		RecordMusicDao records = new RecordMusicDao(recordings);
		// Waits up to 100 steps for the FTP download to be saved under user 7.
		for (int i = 0; i < 100 && records.getRecordFromWhereNew("7").isEmpty(); i++) {
			AppHost.idle(100);
		}
		RecordEntity saved = records.getRecordFromWhereNew("7").get(0);
		assertEquals("后来", saved.getTitle());
		// The saved file must have the full 6000 bytes the box serves.
		assertEquals(6000, new File(AppConfig.RECORDS_PATH + saved.getLocal_name()).length());
	}

	@Test
	public void sendAPhotoToTheBox() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/party.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// Five bytes are written; the box must receive exactly this many.
		out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		out.close();
		// The media provider's photo list then holds only this one file.
		PhoneMedia.PHOTOS.clear();
		PhoneMedia.PHOTOS.add(photo.getPath());
		musicTab();
		scan(H5);
		panel().findViewById(R.id.layout_music_fatupian).performClick();
		Activity photos = AppHost.launch(AppHost.nextStarted(5000));
		android.widget.GridView grid = (android.widget.GridView) photos.findViewById(R.id.album_gridview);
		// Clicking position 0 selects the only photo in the album grid.
		grid.performItemClick(null, 0, 0);
		photos.findViewById(R.id.tv_photo_send).performClick();
		// The photo screen finishes once the upload is done; up to 50 steps are waited.
		for (int i = 0; i < 50 && !photos.isFinishing(); i++) {
			AppHost.idle(100);
		}
		assertTrue(photos.isFinishing());
		assertEquals("party.jpg", BoxHttp.last("httpCmd_pushPicture").fileName);
		assertEquals(5, BoxHttp.last("httpCmd_pushPicture").file.length);
	}

	@Test
	public void sendALocalMp3AndAVideoFoundByTheScans() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		// Four bytes for the mp3 and eight for the mp4, matched by the length assertions below.
		new FileOutputStream(new File(dir, "Beyond - 光辉岁月.mp3")).write(new byte[]{'I', 'D', '3', 4});
		new FileOutputStream(new File(dir, "party.mp4")).write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// The read permission lets the scan find the files.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		musicTab();
		scan(H5);
		PlayControlActivity panel = panel();
		panel.findViewById(R.id.layout_into_tuisong_music).performClick();
		sendFirstFound(AppHost.launch(AppHost.nextStarted(5000)), R.id.tvbtn_scan_audio_file, R.id.lv_chatmp3_listview, R.id.btn_send_music);
		// The song name sent to the box is the file name without its extension.
		assertEquals("Beyond - 光辉岁月", BoxHttp.last("httpCmd_pushSong").fields.get("song_name"));
		assertEquals(4, BoxHttp.last("httpCmd_pushSong").file.length);
		panel.findViewById(R.id.layout_into_tuisong_video).performClick();
		sendFirstFound(AppHost.launch(AppHost.nextStarted(5000)), R.id.tvbtn_scan_audio_file, R.id.lv_chatmp4_listview, R.id.tvbtn_send_video);
		assertEquals(8, BoxHttp.last("httpCmd_pushMpg").file.length);
	}

	/**
	 * The screen's scan button, the scan, back to the screen with its result, and the send button of the first file;
	 * waits until the box has the file and the app has closed its upload dialog.
	 */
	private static void sendFirstFound(Activity screen, int scanId, int listId, int sendId) {
		screen.findViewById(R.id.tv_to_saomiao).performClick();
		// The screen starts the scanner for a result, so its intent is taken from the screen's
		// started-for-result list.
		Intent scanIntent = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity scanner = AppHost.launch(scanIntent);
		scanner.findViewById(scanId).performClick();
		// The scanner finishes when its scan is done; up to 100 steps are waited.
		for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
			AppHost.idle(100);
		}
		// The scanner's result is handed back to the screen, which then fills its list.
		Shadows.shadowOf(screen).receiveResult(scanIntent, Shadows.shadowOf(scanner).getResultCode(), Shadows.shadowOf(scanner).getResultIntent());
		ListView list = (ListView) screen.findViewById(listId);
		// The upload count before the click shows when this click's upload has arrived.
		int before = BoxHttp.uploads.size();
		list.getAdapter().getView(0, null, list).findViewById(sendId).performClick();
		for (int i = 0; i < 50 && BoxHttp.uploads.size() == before; i++) {
			AppHost.idle(100);
		}
		final Dialog upload = ShadowDialog.getLatestDialog();
		// The upload dialog closes after the box has the file; waiting keeps the next step from
		// racing it.
		Ui.until(() -> !upload.isShowing());
	}
}
