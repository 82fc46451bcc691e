package com.lorrimex.android.kone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.lorrimex.android.kone.activity.main.GuideActivity;
import com.lorrimex.android.kone.dao.kspace.BaseCityDao;
import com.lorrimex.android.kone.dao.music.ClassifyMusicDao;
import com.lorrimex.android.kone.dao.music.SingerMusicDao;
import com.lorrimex.android.kone.dao.music.SongMusicDao;
import com.lorrimex.android.kone.fragment.MainFragmentActivity;
import com.lorrimex.android.kone.fragment.find.FindFragment;
import com.lorrimex.android.kone.model.music.SongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: the splash screen, the first-run guide, the main screen and the catalogue databases it copies. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunOpensTheGuideAndItsButtonTheMainScreen() {
		Activity guide = AppHost.start();
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(MainFragmentActivity.class, AppHost.launch(AppHost.nextStarted(5000)).getClass());
	}

	@Test
	public void laterRunOpensTheMainScreenOnTheFindTab() {
		Ui.ranBefore();
		Activity main = AppHost.start();
		assertEquals(MainFragmentActivity.class, main.getClass());
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof FindFragment);
		assertTrue(main.findViewById(R.id.layout_fragment_music).isShown());
		assertTrue(main.findViewById(R.id.layout_fragment_user).isShown());
	}

	@Test
	public void copiedDatabasesAnswerCatalogueQueries() {
		Ui.ranBefore();
		AppHost.start();
		Context context = RuntimeEnvironment.getApplication();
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
