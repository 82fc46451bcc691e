package com.lorrimex.android.kone;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.higgses.ktv.zxing.camera.CameraManager;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What a user does on the app's screens and reads there, shared by the test classes. */
public final class Ui {
	private Ui() {
	}

	/** The app has run on this phone before: it opens on the main screen, not on the guide. */
	public static void ranBefore() {
		RuntimeEnvironment.getApplication().getSharedPreferences("kone_config", Context.MODE_PRIVATE).edit()
				.putBoolean("kone_isfirst_running", false).commit();
	}

	public interface Check {
		boolean ok();
	}

	/** Runs the app until the check holds (the server or the box answered), for at most 15 s; answers whether it holds. */
	public static boolean waitFor(Check check) {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok() && System.currentTimeMillis() < end) {
			AppHost.idle(100);
		}
		return check.ok();
	}

	/** Runs the app until the check holds, as waitFor does, and asserts that it does. */
	public static void until(Check check) {
		assertTrue(waitFor(check));
	}

	/** A user's next tap comes after the app's double-tap guard (500 ms of the phone's clock). */
	public static void pause() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			AppHost.idle(50);
		}
	}

	private static long lastClick;

	/** A tap, half a second (on the wall clock, as the app's double-tap guards count) after the last one. */
	public static void click(View view) {
		while (System.currentTimeMillis() - lastClick < 550) {
			AppHost.idle(50);
		}
		view.performClick();
		lastClick = System.currentTimeMillis();
		AppHost.idle(100);
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Taps the view and answers the toast the app shows then. */
	public static String toastOf(View view) {
		final Toast before = ShadowToast.getLatestToast();
		click(view);
		waitFor(() -> ShadowToast.getLatestToast() != before);
		return ShadowToast.getTextOfLatestToast();
	}

	public static String toastOf(Activity a, int id) {
		return toastOf(a.findViewById(id));
	}

	/** Taps the view (with no wait before) and launches the activity that the tap starts. */
	public static Activity open(View view) {
		view.performClick();
		return AppHost.launch(AppHost.nextStarted(5000));
	}

	public static Activity open(Activity from, int id) {
		return open(from.findViewById(id));
	}

	public static Activity open(View from, int id) {
		return open(from.findViewById(id));
	}

	/** Clicks the main screen's tab and answers its fragment, of the class given. */
	public static Fragment tab(FragmentActivity main, int tabId, Class<? extends Fragment> cls) {
		main.findViewById(tabId).performClick();
		AppHost.idle(500);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(cls);
	}

	/** The fragment the Music tab shows now (the movie section's screens replace one another there). */
	public static Fragment shown(FragmentActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		AppHost.idle(500);
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_show_music);
	}

	/** Taps the row of the list (of that id under root) as the list shows it. */
	public static void clickItem(View root, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Scrolls the list until it shows visible of its total rows, as far as its end, and stops there. */
	public static void scrollToEnd(AbsListView list, int visible, int total) {
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, 0, visible, total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The list's own adapter, without the header and footer rows. */
	public static Adapter adapter(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The names of the movies a grid of the fragment shows. */
	public static List<String> names(Fragment f, int gridId) {
		AdapterView<?> grid = (AdapterView<?>) f.getView().findViewById(gridId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			Object item = grid.getItemAtPosition(i);
			if (item instanceof LocalMovieEntity) {
				out.add(((LocalMovieEntity) item).getMovieName());
			}
		}
		return out;
	}

	/** Launches the next activity the app starts, which must be of the class expected. */
	public static Activity next(Class<?> expected) {
		Intent intent = AppHost.nextStarted(10000);
		assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return AppHost.launch(intent);
	}

	/** The text of the activity's text view. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user the app stored. */
	public static UserEntity me() {
		return AboutPreferences.getUser(RuntimeEnvironment.getApplication());
	}

	/** Runs, as the system does, the services of these classes that the app has started; the others are dropped. */
	@SafeVarargs
	public static void runServices(Class<? extends Service>... classes) {
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			for (Class<? extends Service> cls : classes) {
				if (intent.getComponent().getClassName().equals(cls.getName())) {
					Robolectric.buildService(cls, intent).create().startCommand(0, 1);
				}
			}
		}
		AppHost.idle(100);
	}

	/** The user says the text to the screen's voice search (the microphone allowed): the speech stand-in hears it. */
	public static void say(View screen, String text) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		System.setProperty("kone.speech", text);
		try {
			click(screen.findViewById(R.id.search_voice_search_iv));
		} finally {
			System.clearProperty("kone.speech");
		}
	}

	/** A string resource of the app. */
	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** From the main screen, the settings' 4G switch, confirmed: the box is then reached by push. */
	public static void fourGMode(Activity main) {
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		main.findViewById(R.id.img_user_to_set).performClick();
		AppHost.launch(AppHost.nextStarted(5000)).findViewById(R.id.imgbtn_swithc_4g).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The host's part of a scan: the system gives the scan screen its preview surface, and the camera it opened
	 * sees the QR code of the text (a preview frame of the camera's size, in NV21 as a camera gives it).
	 */
	public static void showCode(Activity scan, String text) {
		try {
			ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(surface.getCallbacks())) {
				callback.surfaceCreated(surface);
			}
			Field opened = CameraManager.class.getDeclaredField("camera");
			opened.setAccessible(true);
			Camera camera = (Camera) opened.get(CameraManager.get());
			Camera.Size size = camera.getParameters().getPreviewSize();
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int left = (size.width - code.getWidth()) / 2;
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					boolean dark = x >= left && x - left < code.getWidth() && code.get(x - left, y);
					frame[y * size.width + x] = (byte) (dark ? 0 : 255);
				}
			}
			Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
			Shadows.shadowOf(camera).invokePreviewCallback(frame);
			AppHost.idle(500);
		} catch (ReflectiveOperationException | WriterException e) {
			throw new AssertionError(e);
		}
	}
}
