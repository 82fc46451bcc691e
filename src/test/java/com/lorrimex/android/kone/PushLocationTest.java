/*
 * Tests push messages, notification taps, location and the city choice, the home content sync and
 * the deep link. A JSON push is handed to the push manager, then GetuiIntentService's queued work
 * is run so its handling finishes in the test. Results are read from the broadcasts Robolectric
 * recorded, the next started activity, and the kone_config preferences. A location is given
 * through the kone.location system property as latitude, longitude and city. After each test the
 * property is cleared and the static next-show flag is reset, so neither carries into later tests.
 */
package com.lorrimex.android.kone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.lorrimex.android.kone.Getui.GetuiIntentService;
import com.lorrimex.android.kone.activity.GeTuiReceiveActivity;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.activity.main.SelectCityActivity;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.activity.mall.MallAndExchangeActivity;
import com.lorrimex.android.kone.activity.mall.MyMembersActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.dao.kspace.BaseCityDao;
import com.lorrimex.android.kone.model.Song.TopicEntity;
import com.lorrimex.android.kone.model.main.NewsEntity;
import com.lorrimex.android.kone.service.LocationService;
import com.lorrimex.android.kone.service.UpdateService;
import com.lorrimex.android.kone.util.SerializableUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;
import stub.backend.Store;

import static com.lorrimex.android.kone.Ui.runServices;
import static com.lorrimex.android.kone.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push messages and notification taps, location and the city choice, the home content sync and the deep link. */
@RunWith(RobolectricTestRunner.class)
public class PushLocationTest {
	/**
	 * Used as the context for the preferences, the push delivery and Robolectric's broadcast
	 * record.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void ranBefore() {
		Ui.ranBefore();
	}

	/** What these tests change outside the app's files: the given location, the app's next-show flag. */
	@After
	public void undo() {
		System.clearProperty("kone.location");
		KoneApplication.isNextShow = false;
	}

	private SharedPreferences prefs() {
		// The preferences where the app keeps its city, province and home content.
		return app.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
	}

	/** A message from the box as the push stand-in hands it to the app's receiver service. */
	private void push(String json) throws Exception {
		// UTF-8 keeps the Chinese text in messages intact; the assertion fails if the push manager
		// refuses the message.
		assertTrue(PushManager.getInstance().deliverMessage(app, json.getBytes("UTF-8")));
		runServices(GetuiIntentService.class);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// Kept in sending order and in step with getBroadcastIntents, so an index in this list
		// picks the matching intent.
		for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void boxMessagesReachTheListsAndThePopups() throws Exception {
		AppHost.start();
		String songs = "{\"type\":\"YD_SONG_LIST\",\"info\":[]}";
		push(songs);
		push("{\"action\":\"HOT_SONG\",\"info\":[]}");
		// Picks the song-list broadcast by its action's index; its extra must carry the pushed
		// JSON unchanged.
		Intent list = Shadows.shadowOf(app).getBroadcastIntents().get(broadcasts().indexOf("broadcast.getui_yd_song_list"));
		assertEquals(songs, list.getStringExtra("broadcast_yd_song_list_value"));
		assertTrue(broadcasts().contains("broadcast.getui_h3_hot_song"));
		// Each pair is {type, dialog title}. The third type smuggles an info field into the
		// string, so the message becomes {"type":"UPLOAD_REC","info":"true"}.
		String[][] popups = {{"ADD_FULL", "点歌已满"}, {"SCORE_ING", "正在评分"}, {"UPLOAD_REC\",\"info\":\"true", "上传成功"}};
		for (String[] p : popups) {
			push("{\"type\":\"" + p[0] + "\"}");
			assertEquals(p[1], text(AppHost.launch(AppHost.nextStarted(2000)), R.id.tv_dialog_title));
		}
		// One of the popup messages also sent the end-of-recording broadcast.
		assertTrue(broadcasts().contains("broadcast.getui_end_luyin"));
		// A song added with loading true asks for a cloud download in a dialog that names the
		// song.
		push("{\"type\":\"ADD\",\"info\":{\"loading\":true,\"name\":\"海阔天空\",\"song_id\":\"1001\"}}");
		assertEquals("《海阔天空》需要云下载", text(AppHost.launch(AppHost.nextStarted(2000)), R.id.tv_dialog_title));
		// Wrong code: "don't show again" silences the next ones.
		push("{\"type\":\"WRONG_CODE\"}");
		Activity wrong = AppHost.launch(AppHost.nextStarted(2000));
		assertEquals("二维码已失效", text(wrong, R.id.tv_dialog_title));
		// The left button closes the dialog and silences later wrong-code messages.
		wrong.findViewById(R.id.tv_dialog_left_btn).performClick();
		assertTrue(wrong.isFinishing());
		push("{\"type\":\"WRONG_CODE\"}");
		// No activity started within 500 means the second wrong-code message showed no dialog.
		assertNull(AppHost.nextStarted(500));
	}

	@Test
	public void notificationTapsOpenTheirScreens() {
		// Indexed by type - 1: types 2 and 4 both open MallAndExchangeActivity, and type 5 opens
		// the splash screen.
		Class<?>[] targets = {WorkSActivity.class, MallAndExchangeActivity.class, MyMembersActivity.class, MallAndExchangeActivity.class, SplashActivity.class};
		for (int type = 1; type <= 5; type++) {
			Intent tap = new Intent(app, GeTuiReceiveActivity.class).putExtra("type", "" + type).putExtra("audio_id", "42").putExtra("audio_user_id", "7");
			// The tap activity forwards and finishes at once.
			assertTrue(AppHost.launch(tap).isFinishing());
			Intent next = AppHost.nextStarted(2000);
			assertEquals(targets[type - 1].getName(), next.getComponent().getClassName());
			// Only type 1, the work screen, is launched; it must take the audio id and stay open.
			if (type == 1) {
				assertEquals("42", next.getStringExtra("audio_id"));
				assertFalse(AppHost.launch(next).isFinishing());
				// Drains whatever the work screen starts, so the next round's nextStarted sees
				// only its own tap's target.
				AppHost.nextStarted(500);
			}
		}
	}

	@Test
	public void aLoggedInUsersLocationAndFailedFavouritesReachTheBackend() throws Exception {
		BackendServer.start();
		String id = Backend.account("13600000011", "secret11", "阿深")[0];
		// Set before the app starts, so the location read after login gives Shenzhen.
		System.setProperty("kone.location", "22.54,114.06,深圳市");
		Activity main = AppHost.start();
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		main.findViewById(R.id.tv_into_login).performClick();
		Activity login = AppHost.launch(AppHost.nextStarted(2000));
		((EditText) login.findViewById(R.id.login_user_edit)).setText("13600000011");
		((EditText) login.findViewById(R.id.login_psw_edit)).setText("secret11");
		login.findViewById(R.id.login_login_bt).performClick();
		// Waits at most 100 idle steps for the login screen to finish.
		for (int i = 0; i < 100 && !login.isFinishing(); i++) {
			AppHost.idle(100);
		}
		String key = AboutPreferences.getUser(app).getSessionKey();
		// Queues ids under the session key as a failed favourites update, as the note says.
		AboutPreferences.failedUpdateFavorite(key, "10001,10004"); // what a failed add to favourites left
		runServices(LocationService.class, UpdateService.class);
		// The city from the given location is saved as the user's city.
		assertEquals("深圳市", prefs().getString("l_city", ""));
		assertTrue(broadcasts().contains("com.ycsoft.kone.location_change"));
		assertTrue(broadcasts().contains("com.broadcast.location_service_get_position"));
		String favourites = "";
		// Polls until the backend has stored the user's latitude and the favourites list holds
		// 10004, at most 100 times.
		for (int i = 0; i < 100 && (Store.byId(id).lat.isEmpty() || !favourites.contains("10004")); i++) {
			AppHost.idle(100);
			favourites = Backend.call("/api/get_favorite_list?key=" + key).toString();
		}
		assertEquals("22.54", Store.byId(id).lat);
		assertEquals("114.06", Store.byId(id).lng);
		assertTrue(favourites, favourites.contains("\"10001\"") && favourites.contains("\"10004\""));
		// The retry list stored under the key + "ids" is emptied once the favourites reach the
		// backend.
		assertEquals("", app.getSharedPreferences("failed_update_ids", 0).getString(key + "ids", ""));
	}

	@Test
	public void theUserTabsCityRowChoosesACityThatLocationLeaves() {
		System.setProperty("kone.location", "22.54,114.06,深圳市");
		Activity main = AppHost.start();
		// Runs the location work before the user tab is opened, so the city screen has a current
		// location to show.
		runServices(LocationService.class);
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		main.findViewById(R.id.dw_city).performClick();
		Activity select = AppHost.launch(AppHost.nextStarted(2000));
		assertEquals(SelectCityActivity.class, select.getClass());
		assertEquals("深圳市", text(select, R.id.select_city_now_location_tv));
		ListView cities = (ListView) select.findViewById(R.id.select_city_content_lv);
		int all = new BaseCityDao(app).getAllCity().size();
		// Waits until the city list holds every city in the city database, at most 50 idle steps.
		for (int i = 0; i < 50 && cities.getAdapter().getCount() < all; i++) {
			AppHost.idle(100);
		}
		AppHost.idle(100);
		select.findViewById(R.id.select_city_search_ll).performClick();
		((EditText) select.findViewById(R.id.select_city_title_et)).setText("杭州");
		// Typing 杭州 filters the list to a single city.
		assertEquals(1, cities.getAdapter().getCount());
		cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
		assertTrue(select.isFinishing());
		AppHost.idle(3000);
		// The user tab shows the chosen city, and the preferences get its province.
		assertEquals("杭州市", text(main, R.id.user_persongage_city));
		assertEquals("浙江省", prefs().getString("l_province", ""));
		// the next location reports leave the chosen city
		assertEquals("杭州市", prefs().getString("l_city", ""));
	}

	@Test
	public void homeContentIsSyncedFromTheBackend() {
		BackendServer.start();
		AppHost.start();
		runServices(UpdateService.class);
		// Polls until both the topic and news broadcasts were sent and the top content is saved,
		// at most 100 times.
		for (int i = 0; i < 100 && !(broadcasts().contains("com.ycsoft.kone.home.topic") && broadcasts().contains("com.ycsoft.kone.home.news")
				&& prefs().contains("pre_main_top_key")); i++) {
			AppHost.idle(100);
		}
		// The news and topics are stored serialized in preferences and read back here to check
		// their first entries.
		List<NewsEntity> news = SerializableUtil.deSrializableToList(prefs().getString("pre_main_news_key", ""));
		assertEquals("新歌上架", news.get(0).getTitle());
		List<TopicEntity> topics = SerializableUtil.deSrializableToList(prefs().getString("pre_main_topic_key", ""));
		assertEquals("毕业季", topics.get(0).getTitle());
		assertTrue(broadcasts().contains("com.ycsoft.kone.home.news"));
		assertFalse(prefs().getString("pre_main_top_key", "").isEmpty());
	}

	@Test
	public void deepLinkOpensTheWork() {
		Uri link = Uri.parse("kone://open?onlyOpen=0&recordId=42");
		Intent view = new Intent(Intent.ACTION_VIEW, link);
		assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Activity splash = AppHost.launch(view.setClassName(app, SplashActivity.class.getName()));
		// The splash screen may take a while before starting the next screen, hence the longer
		// bound of 30000.
		Intent next = AppHost.nextStarted(30000);
		assertEquals(WorkSActivity.class.getName(), next.getComponent().getClassName());
		// recordId=42 in the link arrives as the audio_id extra "42".
		assertEquals("42", next.getStringExtra("audio_id"));
		assertTrue(splash.isFinishing());
		assertFalse(AppHost.launch(next).isFinishing());
	}
}
