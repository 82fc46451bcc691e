/*
 * Checks where the app goes from its start under Robolectric, and what the splash screen leaves
 * behind. Most tests call Ui.ranBefore first, which clears the first-run flag in the "kone_config"
 * preferences so that AppHost.start reaches the main screen instead of the guide. The one test
 * that skips it sees the guide. The splash screen copies the catalogue databases before moving on,
 * so the database test can query them through the DAOs once start returns. The back-press test
 * waits on the preference flag that the last copy sets before it asserts that no activity follows.
 */
package com.lorrimex.android.kone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lorrimex.android.kone.activity.main.GuideActivity;
import com.lorrimex.android.kone.activity.main.SplashActivity;
import com.lorrimex.android.kone.dao.kspace.BaseCityDao;
import com.lorrimex.android.kone.dao.music.ClassifyMusicDao;
import com.lorrimex.android.kone.dao.music.SingerMusicDao;
import com.lorrimex.android.kone.dao.music.SongMusicDao;
import com.lorrimex.android.kone.fragment.MainFragmentActivity;
import com.lorrimex.android.kone.fragment.find.FindFragment;
import com.lorrimex.android.kone.fragment.musc.MusicFragment;
import com.lorrimex.android.kone.model.music.SongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's start: the splash screen, the first-run guide, the main screen and the catalogue databases it copies. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunOpensTheGuideAndItsButtonTheMainScreen() {
		// Ui.ranBefore is not called here, so the first-run flag keeps its default and the start
		// lands on the guide.
		Activity guide = AppHost.start();
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.btn_guide_start).performClick();
		// The guide button only fires an intent. nextStarted waits up to 5000 ms for it, and
		// launch builds the activity so its class can be compared.
		assertEquals(MainFragmentActivity.class, AppHost.launch(AppHost.nextStarted(5000)).getClass());
	}

	@Test
	public void laterRunOpensTheMainScreenOnTheFindTab() {
		Ui.ranBefore();
		Activity main = AppHost.start();
		assertEquals(MainFragmentActivity.class, main.getClass());
		// Right after a later-run start, the fragment in tab_content is the Find tab's, and the
		// Music and User tab buttons are on screen.
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof FindFragment);
		assertTrue(main.findViewById(R.id.layout_fragment_music).isShown());
		assertTrue(main.findViewById(R.id.layout_fragment_user).isShown());
	}

	@Test
	public void backOnTheSplashScreenOpensNothingAfterwards() {
		Ui.ranBefore();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The splash screen is built directly from a launcher intent rather than through
		// AppHost.start, so the test holds the controller and can drive the rest of its lifecycle
		// itself.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
		splash.get().onBackPressed();
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		// The splash screen's preparation goes on to its last database copy; then nothing opens.
		Context context = RuntimeEnvironment.getApplication();
		// The copy goes on after destroy. Checking nextStarted before this flag is set would prove
		// nothing, because a start could still come once the copy finishes. until asserts the flag
		// within 15 s.
		Ui.until(() -> context.getSharedPreferences("kone_config", Context.MODE_PRIVATE).getBoolean("import_ycmovie_db_data_success", false));
		assertNull(AppHost.nextStarted(3000));
	}

	@Test
	public void rotatedOnTheMusicTabTheMainScreenShowsOneTab() {
		Ui.ranBefore();
		FragmentActivity main = (FragmentActivity) AppHost.start();
		Ui.tab(main, R.id.layout_fragment_music, MusicFragment.class);
		// Robolectric's shadow keeps the controller that built the activity in a private
		// "controller" field. recreate on it runs a configuration-change restart with saved state.
		ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(main), "controller");
		controller.recreate();
		AppHost.idle(500);
		// Restored fragments and any new ones added in onCreate all appear here. A fresh Find
		// fragment added over the restored Music tab would make both counts 2.
		int finds = 0, shown = 0;
		for (Fragment f : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments()) {
			finds += f instanceof FindFragment ? 1 : 0;
			shown += f.getId() == R.id.tab_content && !f.isHidden() ? 1 : 0;
		}
		assertEquals(1, finds);
		assertEquals(1, shown);
	}

	@Test
	public void copiedDatabasesAnswerCatalogueQueries() {
		Ui.ranBefore();
		AppHost.start();
		Context context = RuntimeEnvironment.getApplication();
		// The argument caps the list, so exactly three rows come back; row 0 is the hottest.
		List<SongEntity> hot = new SongMusicDao(context).getKTVHotTopSong(3);
		assertEquals(3, hot.size());
		assertEquals("海阔天空", hot.get(0).getName());
		// Three songs of his own and one duet ("周杰伦/王菲").
		assertEquals(4, new SongMusicDao(context).getSongBySingerName("周杰伦").size());
		assertEquals("Someone Like You", new ClassifyMusicDao(context).getSongsByLanguage(3, true, 0, 10).get(0).getName());
		assertEquals(10, new SingerMusicDao(context).GetAllTopSingerList().size());
		// The splash screen resets every singer's top mark after the copy.
		Cursor top = new SingerMusicDao(context).dataBase.getReadableDatabase().rawQuery("SELECT MAX(topid) FROM singer", null);
		top.moveToFirst();
		assertEquals(0, top.getInt(0));
		top.close();
		assertEquals("广东省", new BaseCityDao(context).getProvinceByCityProID("3"));
	}
}
