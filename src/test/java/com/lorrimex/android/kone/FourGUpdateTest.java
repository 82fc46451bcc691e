/*
 * Drives the whole app under Robolectric against a local box server and a local backend, in two
 * scenarios. The first switches on 4G mode and binds by QR code, then shows that ordering a song,
 * reading the ordered list and a volume control reach the box as push commands, and that the box's
 * answers come back through GetuiIntentService. The second publishes a newer release on the
 * backend, then follows the offer dialog and the about screen to a download by
 * UpdateVersionService and an install intent. Both servers start once per class, each test resets
 * the box, and undo republishes the base release.
 */
package com.lorrimex.android.kone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrimex.android.kone.Getui.GetuiIntentService;
import com.lorrimex.android.kone.activity.main.BindActivity;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.fragment.musc.YidianListFragment;
import com.lorrimex.android.kone.service.UpdateVersionService;
import com.lorrimex.android.kone.util.ToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stub.backend.BackendServer;
import stub.backend.Store;
import stub.box.KtvBox;

import static com.lorrimex.android.kone.Ui.adapter;
import static com.lorrimex.android.kone.Ui.runServices;
import static com.lorrimex.android.kone.Ui.text;
import static com.lorrimex.android.kone.Ui.pause;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 4G mode (commands as push messages through the push stand-in to the box's push side) and the self-update. */
@RunWith(RobolectricTestRunner.class)
public class FourGUpdateTest {
	/**
	 * The Robolectric application; its shadow grants the camera permission before the scan screen
	 * opens.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs once for the class, so both tests share the same servers; per-test state is reset in
	 * fresh and undo instead.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		KtvBox.start();
		BackendServer.start();
	}

	@Before
	public void fresh() {
		KtvBox.reset();
		Ui.ranBefore();
		System.setProperty("kone.getui.server", "http://127.0.0.1:8080/getui");
	}

	/** What these tests change outside the app's files: the push server, the backend's release. */
	@After
	public void undo() {
		System.clearProperty("kone.getui.server");
		// Republishes version code 1 with an empty package, so the 1.1 release that the update
		// test publishes is not offered to any later test.
		Store.publishRelease(1, "1.0", "K-One 1.0", new byte[0]);
	}

	/** Runs the app (and the services given, as push messages arrive) until the condition holds, for at most 15 s of real time. */
	private void waitFor(java.util.function.BooleanSupplier condition, Class<? extends android.app.Service>... services) {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before each round, so one that already holds returns at once
		// with no service run; on timeout the method just returns, and the caller's assertion
		// reports the failure.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			for (Class<? extends android.app.Service> cls : services) {
				// Each round hands every started service of the given classes to runServices,
				// which is how push messages reach the app while it waits.
				runServices(cls);
			}
			// Lets the looper and background results advance about 100 ms between checks.
			AppHost.idle(100);
		}
	}

	@Test
	public void in4GModeAnOrderTheOrderedListAndAControlGoByPushToTheBox() {
		Activity main = AppHost.start();
		// The settings' 4G switch, then the box's QR code with its push code.
		Ui.fourGMode(main);
		main.findViewById(R.id.layout_fragment_music).performClick();
		AppHost.idle(500);
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.layout_saoma_bangding).performClick();
		BindActivity bind = (BindActivity) AppHost.launch(AppHost.nextStarted(5000));
		// The '#'-separated code carries the box's address and its push code, which the app needs
		// to send commands as push messages.
		Ui.showCode(bind, "H5#127.0.0.1#" + KtvBox.PUSH_CODE + "#box1");
		AppHost.idle(700);
		// Order the first hot song.
		ListView hot = (ListView) main.findViewById(R.id.noSlist_imageshow);
		// Waits for more than one row so the hot list has loaded before its first row is read.
		waitFor(() -> adapter(hot).getCount() > 1);
		android.view.View row = adapter(hot).getView(0, null, hot);
		String title = ((TextView) row.findViewById(R.id.tv_top_music_name)).getText().toString();
		pause();
		row.findViewById(R.id.layout_song_top_left_button).performClick();
		waitFor(() -> !KtvBox.ordered.isEmpty());
		assertEquals(title, KtvBox.ordered.get(0).title);
		// The box logs each command as it arrives, so this checks the raw ADD==> command carrying
		// the ordered song's id.
		assertTrue(KtvBox.received.contains("ADD==>" + KtvBox.ordered.get(0).id));
		// The ordered list asks the box by push; its answer comes back as a push message.
		main.findViewById(R.id.layout_music_yidian).performClick();
		android.support.v4.app.FragmentActivity lists = (android.support.v4.app.FragmentActivity) AppHost.launch(AppHost.nextStarted(5000));
		ListView ordered = null;
		// Finds the ordered-list fragment among the screen's fragments; if none matches, ordered
		// stays null and the wait below fails.
		for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
			if (f instanceof YidianListFragment) {
				ordered = (ListView) f.getView().findViewById(R.id.lv_yidian_yichang_list);
			}
		}
		// A final copy is needed because ordered is reassigned in the loop and cannot be captured
		// by the lambda.
		final ListView yidian = ordered;
		waitFor(() -> adapter(yidian).getCount() > 0, GetuiIntentService.class);
		android.view.View first = adapter(ordered).getView(0, null, ordered);
		assertEquals(title, ((TextView) first.findViewById(R.id.already_music_name_tv)).getText().toString());
		// The control panel: the song's length from the box, and the volume.
		main.findViewById(R.id.imgbtn_into_chat).performClick();
		Activity panel = AppHost.launch(AppHost.nextStarted(5000));
		// The expected text is built with ToolUtil.secToTime from the box's 240 seconds, so the
		// check follows whatever format secToTime produces.
		waitFor(() -> ToolUtil.secToTime(240).equals(text(panel, R.id.tv_movie_length)), GetuiIntentService.class);
		assertEquals(ToolUtil.secToTime(240), text(panel, R.id.tv_movie_length));
		pause();
		panel.findViewById(R.id.rl_voice_up).performClick();
		// The wait ends on any change away from 10, and the assertion then requires exactly one
		// step up, to 11.
		waitFor(() -> KtvBox.volume != 10);
		assertEquals(11, KtvBox.volume);
	}

	@Test
	public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// The download is written under external storage, so the directory must exist and the
		// state must read as mounted.
		Environment.getExternalStorageDirectory().mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 30000 bytes that begin with the "PK" zip signature and are zero after it; the file on
		// disk must match them byte for byte.
		byte[] apk = new byte[30000];
		apk[0] = 'P';
		apk[1] = 'K';
		// Version code 2 is higher than the base release's 1, so the app at start sees a newer
		// release named 1.1, with notes split by <br />.
		Store.publishRelease(2, "1.1", "修复问题<br />新增歌曲", apk);
		Activity main = AppHost.start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("1.1", ((TextView) offer.findViewById(R.id.tv_show_current_version)).getText().toString());
		offer.findViewById(R.id.tv_update_ok).performClick();
		// The OK tap only starts UpdateVersionService; it runs here, and the install intent is
		// then awaited for up to 10 s.
		runServices(UpdateVersionService.class);
		Intent install = AppHost.nextStarted(10000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(AppConfig.DOWNLOAD_APP_FILE_PATH)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.DOWNLOAD_APP_FILE_PATH).toPath()));
		// The about screen's update button downloads the same release.
		new File(AppConfig.DOWNLOAD_APP_FILE_PATH).delete();
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		main.findViewById(R.id.img_user_to_set).performClick();
		// From the settings screen the about row opens the about screen, which asks the backend
		// for the latest version.
		AppHost.launch(AppHost.nextStarted(2000)).findViewById(R.id.layout_about_kone).performClick();
		Activity about = AppHost.launch(AppHost.nextStarted(2000));
		waitFor(() -> "1.1".equals(text(about, R.id.tv_new_version)));
		about.findViewById(R.id.tv_upapp_button).performClick();
		runServices(UpdateVersionService.class);
		assertEquals(Intent.ACTION_VIEW, AppHost.nextStarted(10000).getAction());
		assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.DOWNLOAD_APP_FILE_PATH).toPath()));
	}
}
