/*
 * Drives the main-screen flows under Robolectric: each test reaches a screen by tapping what a
 * user would tap, or by launching the intent the app builds, then checks the screen that was
 * started next. The helpers chain: main() prepares a later run and starts the app, tab() clicks a
 * tab and waits before reading the fragment in the tab container, and bindFromUserTab() goes
 * through both to reach the scan page with the camera already granted.
 */
package com.lorrimex.android.kone.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorrimex.android.kone.AppHost;
import com.lorrimex.android.kone.Ui;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.DialogActivity;
import com.lorrimex.android.kone.activity.GeTuiReceiveActivity;
import com.lorrimex.android.kone.activity.main.BindActivity;
import com.lorrimex.android.kone.activity.main.FeedbackActivity;
import com.lorrimex.android.kone.activity.main.NewsDetailActivity;
import com.lorrimex.android.kone.activity.main.PaymentActivity;
import com.lorrimex.android.kone.activity.main.SelectCityActivity;
import com.lorrimex.android.kone.activity.mall.MyMembersActivity;
import com.lorrimex.android.kone.fragment.H3MainActivity;
import com.lorrimex.android.kone.fragment.musc.MusicFragment;
import com.lorrimex.android.kone.fragment.user.UserFragment;
import com.lorrimex.android.kone.holder.ApplicationHolder;
import com.lorrimex.android.kone.Permission.PermissionActivity;
import com.lorrimex.android.kone.model.main.NewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static com.lorrimex.android.kone.Ui.next;
import static com.lorrimex.android.kone.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Screens of the main part of the app, each opened the way the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

	/**
	 * Returns the current test's Robolectric application, used as the Context for intents, strings
	 * and the permission shadow.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen of a later run. */
	private static FragmentActivity main() {
		// Must run before the app starts, so that the start takes the path of a run after the
		// first one.
		Ui.ranBefore();
		// The cast throws ClassCastException if the started screen is not a FragmentActivity,
		// which tab() needs for its support fragment manager.
		return (FragmentActivity) AppHost.start();
	}

	/** Taps a tab of the main screen and returns the fragment it shows. */
	private static Fragment tab(FragmentActivity main, int tab) {
		main.findViewById(tab).performClick();
		// Gives the fragment switch that the click starts time to run; without it the lookup may
		// still return the previous tab's fragment.
		AppHost.idle(500);
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}

	/** The scan row of the User tab opens the scan page for a room code. */
	private static BindActivity bindFromUserTab() {
		// Granting the camera first lets the scan row go straight to the scan page; without the
		// grant the row opens the permission screen first, as the music tab test shows.
		Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		Fragment user = tab(main(), R.id.layout_fragment_user);
		assertTrue(user instanceof UserFragment && user.isVisible());
		user.getView().findViewById(R.id.layout_saoma_bangding).performClick();
		return (BindActivity) next(BindActivity.class);
	}

	@Test
	public void musicTabScanRowAsksForTheCameraThenOpensTheScanPage() {
		Fragment music = tab(main(), R.id.layout_fragment_music);
		assertTrue(music instanceof MusicFragment && music.isVisible());
		music.getView().findViewById(R.id.layout_saoma_bangding).performClick();
		// With no grant yet, the scan row opens the permission screen instead of the scan page.
		Activity ask = next(PermissionActivity.class);
		assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
		// Both the shadow grant and the granted result array are given, so the activity sees the
		// camera as granted whichever of the two it checks.
		Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		ask.onRequestPermissionsResult(Shadows.shadowOf(ask).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		// The permission screen closes itself after the grant, and the scan page is the next
		// screen started.
		assertTrue(ask.isFinishing());
		assertFalse(next(BindActivity.class).isFinishing());
	}

	@Test
	public void userTabScanRowOpensTheRoomScanPage() {
		BindActivity bind = bindFromUserTab();
		assertFalse(bind.isFinishing());
		assertTrue(bind.findViewById(R.id.layout_input_code).isShown());
	}

	@Test
	public void scannedH3CodeOpensTheH3Page() {
		BindActivity bind = bindFromUserTab();
		// The scanner's decoded text is fed in directly as a Base64 string of an H3-style payload,
		// so no camera frame is needed.
		Ui.showCode(bind, Base64.encodeToString("H3#qr#box#h3.example".getBytes(), Base64.NO_WRAP));
		assertTrue(bind.isFinishing());
		Activity h3 = next(H3MainActivity.class);
		assertFalse(h3.isFinishing());
		// This checks only that the H3 screen's tab container holds a visible fragment, so its
		// first tab was set up.
		assertTrue(((FragmentActivity) h3).getSupportFragmentManager().findFragmentById(R.id.h3_tab_frame_content).isVisible());
	}

	@Test
	public void userTabFeedbackRowOpensFeedback() {
		Fragment user = tab(main(), R.id.layout_fragment_user);
		user.getView().findViewById(R.id.layout_yijian_feedback).performClick();
		Activity feedback = next(FeedbackActivity.class);
		assertFalse(feedback.isFinishing());
		// Robolectric's WebView shadow records the URL instead of loading it, so only the path the
		// screen asked for is checked.
		String url = Shadows.shadowOf((WebView) feedback.findViewById(R.id.pwebv_new_feedback)).getLastLoadedUrl();
		assertTrue(url.endsWith("/feedback"));
	}

	@Test
	public void newsDetailShowsTheTappedNews() {
		// Gson sets the entity's fields by their JSON names, as the app's own parsing would.
		NewsEntity news = new Gson().fromJson("{\"id\":\"7\",\"title\":\"新歌上线\",\"content\":\"<b>本周</b>新歌\",\"add_time\":\"1700000000\"}", NewsEntity.class);
		// The news goes in under the extra key the detail screen reads; the second assertion holds
		// only if the screen drops the content's HTML tags.
		Intent intent = new Intent(app(), NewsDetailActivity.class).putExtra("key_news_entity", news);
		Activity detail = AppHost.launch(intent);
		assertEquals("新歌上线", text(detail, R.id.tv_news_detail_title));
		assertEquals("本周新歌", text(detail, R.id.tv_news_detail_content));
	}

	@Test
	public void notFoundDialogShowsItsTextAndClosesOnOk() {
		// Called with the application context rather than an activity; the dialog still comes back
		// as a started activity.
		ApplicationHolder.isNOfindDialog(app());
		Activity dialog = next(DialogActivity.class);
		assertEquals(app().getString(R.string.text_nofind_title), text(dialog, R.id.tv_dialog_title));
		// A one-button dialog: the left button is hidden and the right one closes it.
		assertFalse(dialog.findViewById(R.id.tv_dialog_left_btn).isShown());
		dialog.findViewById(R.id.tv_dialog_right_btn).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void membersPushOpensTheMembersPage() {
		Intent push = new Intent(app(), GeTuiReceiveActivity.class).putExtra("type", "3");
		// The push screen only forwards: it finishes at once and leaves the target intent to be
		// picked up within 5000 ms.
		assertTrue(AppHost.launch(push).isFinishing());
		Intent next = AppHost.nextStarted(5000);
		assertEquals(MyMembersActivity.class.getName(), next.getComponent().getClassName());
		// Push type "3" is passed on to the members page as the int extra 1; the default of 0
		// would mean the extra was missing.
		assertEquals(1, next.getIntExtra("type", 0));
		assertFalse(AppHost.launch(next).isFinishing());
	}

	@Test
	public void selectCityListsTheCitiesOfTheDatabase() {
		// The main screen is started only for what its start sets up; its return value is unused.
		main();
		Activity select = AppHost.launch(new Intent(app(), SelectCityActivity.class));
		ListView list = (ListView) select.findViewById(R.id.select_city_content_lv);
		// Polls for up to 100 rounds of 100 ms because the list fills in asynchronously, and stops
		// as soon as any row is present.
		for (int i = 0; i < 100 && list.getCount() == 0; i++) {
			AppHost.idle(100);
		}
		// The full expected row count, checked only once the list has any rows at all.
		assertEquals(14, list.getCount());
		// The hot cities come first, under their own heading.
		List<String> texts = AppHost.texts(select);
		// Finds the heading among all shown texts and expects the very next text to be the first
		// hot city; if the heading is missing, indexOf gives -1 and get(0) is checked instead.
		assertEquals("北京市", texts.get(texts.indexOf("热门城市") + 1));
	}
}
