/*
 * Robolectric tests that start the app's main screen through AppHost and reach each Music-tab and
 * movie screen, either by clicking a tile and opening the intent it starts or by launching an
 * activity with the extras it reads. Activity screens are checked by a visible text, a list count
 * or a hint. Movie screens are fragments swapped into the main activity, so those tests read the
 * fragment now shown. The field main is set by tab() and read by shown(), so tab() must run before
 * shown(). The @After method restores three static addresses captured before each test.
 */
package com.lorrimex.android.kone.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrimex.android.kone.AppHost;
import com.lorrimex.android.kone.Ui;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.music.*;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.fragment.movie.*;
import com.lorrimex.android.kone.fragment.musc.MusicFragment;
import com.lorrimex.android.kone.fragment.user.UserFragment;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.model.Song.TopicEntity;
import com.lorrimex.android.kone.model.music.NewSongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.socket.UDPClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static com.lorrimex.android.kone.Ui.clickItem;
import static com.lorrimex.android.kone.Ui.names;
import static com.lorrimex.android.kone.Ui.open;
import static com.lorrimex.android.kone.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every screen of the Music tab and of the movie section opens as the app reaches it. Lists that come from the
 * backend stay empty (no backend answers yet); those from the local catalogue databases are filled.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {
	/**
	 * Null until tab() runs; shown() and so movies() and movieTile() depend on it.
	 */
	private FragmentActivity main;
	/**
	 * JUnit creates a new instance for each test method, so these hold the static values as they
	 * were before that test started.
	 */
	private final String box = UDPClient.ADDRESS, otherBox = UDPClient.OTHERADDRESS, ftp = AppConfig.FTP_URL;

	/**
	 * Puts the captured values back so that a change made during one test does not carry into the
	 * next.
	 */
	@After
	public void unbind() {
		AppConfig.FTP_URL = ftp;
		UDPClient.ADDRESS = box;
		UDPClient.OTHERADDRESS = otherBox;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen of a later run, on the given tab; returns that tab's fragment. */
	private Fragment tab(int tabId, Class<? extends Fragment> cls) {
		Ui.ranBefore();
		// The cast holds because the main screen hosts support-library fragments.
		main = (FragmentActivity) AppHost.start();
		return Ui.tab(main, tabId, cls);
	}

	/** Clicks a tile of the Music tab and opens the screen it starts. */
	private Activity tile(int id) {
		// The tile is looked up in the tab fragment's own view, not the activity's. open() clicks
		// it and returns the activity that the click started.
		return open(tab(R.id.layout_fragment_music, MusicFragment.class).getView().findViewById(id));
	}

	private static Intent to(Class<? extends Activity> cls) {
		return new Intent(app(), cls);
	}

	/**
	 * A screen that finished itself while starting fails the check even if the text was set.
	 */
	private static boolean shows(Activity a, String text) {
		return !a.isFinishing() && AppHost.texts(a).contains(text);
	}

	@Test
	public void kSongChart() {
		assertTrue(shows(tile(R.id.layout_k_song), "K歌榜单"));
	}

	@Test
	public void kSongSearch() {
		Activity a = AppHost.launch(to(KMusicSearchActivity.class));
		// Compares against the resource string read from the launched activity, so the check
		// follows the app's current strings.
		assertEquals(a.getString(R.string.music_search_singerormusic_hint), ((EditText) a.findViewById(R.id.search_input_content_et)).getHint().toString());
	}

	@Test
	public void charts() {
		assertTrue(shows(tile(R.id.layout_into_rank), "排行榜"));
	}

	@Test
	public void chartSongs() {
		TopicEntity chart = new TopicEntity();
		chart.setTitle("新歌榜");
		// The extra keys must match the ones the screen reads. The chart title given in the entity
		// is expected in the screen's header.
		Activity a = AppHost.launch(to(RankDetailsActivity.class).putExtra("key_Intent_rank_entity", chart).putExtra("key_Intent_rank_position", 0));
		assertEquals("新歌榜", text(a, R.id.top_details_title_text_tv));
	}

	@Test
	public void boxRecordings() {
		assertTrue(shows(tile(R.id.layout_jingpin_luyin), "精品录音"));
	}

	@Test
	public void search() {
		Activity a = tile(R.id.layout_music_search);
		assertTrue(a instanceof SearchSingerSongactivity);
		// Exactly one header view must have been added to the result list.
		assertEquals(1, ((ListView) a.findViewById(R.id.search_lv)).getHeaderViewsCount());
	}

	@Test
	public void moreSingers() {
		assertTrue(shows(AppHost.launch(to(MoreSearchSingerActivity.class).putExtra("singer_key_word", "周")), "更多歌手"));
	}

	@Test
	public void singerCategories() {
		Activity a = tile(R.id.layout_into_gexin);
		// The category grid is filled without any backend answer, so the count is known in
		// advance.
		assertEquals(10, ((AdapterView<?>) a.findViewById(R.id.singer_imageshow_gv)).getCount());
		assertTrue(shows(a, "外国组合"));
	}

	@Test
	public void singersOfACategory() {
		Activity singers = tile(R.id.layout_into_gexin);
		// Position 1 is the grid's second item. nextStarted waits up to 5000 for the intent the
		// click started, and launch opens it.
		clickItem(singers.getWindow().getDecorView(), R.id.singer_imageshow_gv, 1);
		Activity a = AppHost.launch(AppHost.nextStarted(5000));
		assertEquals("大陆男星", text(a, R.id.singer_area_title_text_tv));
	}

	@Test
	public void singerSongs() {
		SingerEntity singer = new SingerEntity();
		singer.setSinger_id("7");
		singer.setName("周杰伦/王菲");
		Activity a = AppHost.launch(to(SingerPersonalActivity.class).putExtra("key_Intent_is_find_singer", false).putExtra("dataEntity", singer));
		// The name is given as two names joined by "/"; the header is expected to show only the
		// part before the slash.
		assertEquals("周杰伦", text(a, R.id.singer_personal_headname_tv));
	}

	@Test
	public void topics() {
		assertTrue(shows(tile(R.id.layout_into_gedan), "歌单"));
	}

	@Test
	public void topicSongs() {
		TopicEntity topic = new TopicEntity();
		topic.setTitle("经典老歌");
		Activity a = AppHost.launch(to(TopicDetailsActivity.class).putExtra("key_Intent_topic_position", 0).putExtra("key_Intent_topic_entity", topic));
		assertEquals("经典老歌", text(a, R.id.rank_details_title_text_tv));
	}

	@Test
	public void categories() {
		Activity a = tile(R.id.layout_into_fenlei);
		// Seven entries in the language grid.
		assertEquals(7, ((AdapterView<?>) a.findViewById(R.id.gv_language_classify)).getCount());
		assertTrue(shows(a, "中国好声音"));
	}

	@Test
	public void songsOfACategory() {
		Activity categories = tile(R.id.layout_into_fenlei);
		// Position 3 is the fourth grid entry, whose screen is expected to carry that category's
		// name as its title.
		clickItem(categories.getWindow().getDecorView(), R.id.gv_language_classify, 3);
		Activity a = AppHost.launch(AppHost.nextStarted(5000));
		assertEquals("英语", text(a, R.id.classify_musiclist_title_tv));
	}

	@Test
	public void orderedAndSungSongs() {
		// A box saved in single mode: the app starts bound to it.
		app().getSharedPreferences("kone_config", Context.MODE_PRIVATE).edit()
				.putBoolean("kone_model_nowmodel", true).putString("kone_offlinemodel_nowip", "127.0.0.1").commit();
		// The preferences must be written before the main screen starts, since the app reads them
		// when it starts.
		Activity a = tile(R.id.layout_music_yidian);
		assertTrue(a instanceof YidianMusicActivity);
		// Two pages are expected in the pager.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_musicyidian_fragment)).getAdapter().getCount());
	}

	@Test
	public void favourites() {
		UserEntity user = new UserEntity();
		user.setUserId("1");
		user.setSessionKey("s1");
		// The user is stored before tab() starts the main screen, so it is in place when the user
		// tab is built.
		AboutPreferences.setUser(app(), user, 2);
		Activity a = open(tab(R.id.layout_fragment_user, UserFragment.class).getView().findViewById(R.id.user_info_my_favorite));
		assertTrue(a instanceof MyLoveActivity);
		assertTrue(shows(a, a.getString(R.string.user_info_like)));
	}

	// The movie section: ViewingFragment in the main screen's R.id.tab_show_music, the others from its tiles.

	private Fragment movies() {
		// The movie home replaces the Music tab's fragment inside the main activity, so it is read
		// back through shown() rather than from the new instance.
		FragmentHolder.MusicReplaceFragment(tab(R.id.layout_fragment_music, MusicFragment.class), new ViewingFragment());
		return shown();
	}

	private Fragment shown() {
		return Ui.shown(main);
	}

	private Fragment movieTile(int id) {
		// Each movie tile swaps the shown fragment, so shown() afterwards returns the screen the
		// tile opened.
		movies().getView().findViewById(id).performClick();
		return shown();
	}

	/**
	 * Depth-first search of the view tree for a visible TextView whose whole text equals the given
	 * one. Only each node's own visibility is checked, so a match under a hidden parent still
	 * counts.
	 */
	private static boolean shows(View view, String text) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void movieHome() {
		Fragment f = movies();
		assertTrue(f instanceof ViewingFragment);
		// New releases: the six latest of the local movie catalogue.
		assertEquals(6, names(f, R.id.gv_xinpian_viewing_gridview).size());
		// The grid's first name is the newest catalogue entry.
		assertEquals("我不是药神", names(f, R.id.gv_xinpian_viewing_gridview).get(0));
	}

	@Test
	public void movieChart() {
		Fragment f = movieTile(R.id.layout_douban_top);
		assertTrue(f instanceof ViewingListFragment);
		assertTrue(shows(f.getView(), "豆瓣排行"));
		assertEquals(10, names(f, R.id.gv_viewing_gridview).size());
	}

	@Test
	public void movieAreas() {
		Fragment f = movieTile(R.id.layout_diqu_dianying);
		assertTrue(f instanceof ViewingDiquFragment);
		assertTrue(shows(f.getView(), "香港"));
	}

	@Test
	public void movieGenres() {
		Fragment f = movieTile(R.id.layout_fenlei_yingpian);
		assertTrue(f instanceof ViewingFenleiFragment);
		assertTrue(shows(f.getView(), "科幻"));
	}

	@Test
	public void movieYears() {
		Fragment f = movieTile(R.id.layout_nianfen_dianying);
		assertTrue(f instanceof ViewingYearsFragment);
		assertTrue(shows(f.getView(), "2015"));
	}

	@Test
	public void movieSpecials() {
		Fragment f = movieTile(R.id.layout_haoping);
		assertTrue(f instanceof ViewingSpecialFragment);
		assertTrue(shows(f.getView(), "好评专题"));
	}

	@Test
	public void movieSearch() {
		Fragment f = movieTile(R.id.viewing_search_rl);
		assertTrue(f instanceof SearchMovieFragment);
		assertEquals(10, names(f, R.id.gv_viewing_gridview).size());
	}

	@Test
	public void movieDetail() {
		// Position 3 is the fourth new release. The detail fragment receives the chosen movie as a
		// serializable argument under "moviedetail".
		clickItem(movies().getView(), R.id.gv_xinpian_viewing_gridview, 3);
		Fragment f = shown();
		assertTrue(f instanceof MovieDetailFragment);
		assertEquals("无间道", ((LocalMovieEntity) f.getArguments().getSerializable("moviedetail")).getMovieName());
	}

	@Test
	public void searchedMovieDetail() {
		android.widget.AutoCompleteTextView input = (android.widget.AutoCompleteTextView) movieTile(R.id.viewing_search_rl).getView().findViewById(R.id.mysearch_input_content_et);
		input.setText("功夫");
		// The suggestion adapter fills later. This polls at most 50 times, idling 100 between
		// tries, and stops as soon as a row exists.
		for (int i = 0; i < 50 && input.getAdapter().getCount() == 0; i++) {
			AppHost.idle(100);
		}
		// The drop-down row's click (the window has no focus under Robolectric, so the drop-down does not show).
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Fragment f = shown();
		assertTrue(f instanceof SearchMovieDetailFragment);
		assertTrue(shows(f.getView(), "功夫"));
	}

	@Test
	public void hotMovies() {
		// A hot-movie topic as the backend sends it (get_content_list): its movies come from the local catalogue.
		HotMovieListFragment hot = new HotMovieListFragment();
		hot.setArguments(new Bundle());
		// The content field lists movie ids separated by "<br />". Two ids give two grid entries,
		// expected in the same order as in the content.
		hot.getArguments().putSerializable("hotmovie", new Gson().fromJson("{\"title\":\"港片\",\"content\":\"20003<br />20007<br />\"}", NewSongEntity.class));
		// Added to the back stack, replacing the movie home that movies() shows.
		FragmentHolder.MusicAddToBackReplaceFragment(movies(), hot);
		Fragment f = shown();
		// The movies are looked up on a thread of the fragment's own.
		for (int i = 0; i < 50 && names(f, R.id.gv_viewing_gridview).isEmpty(); i++) {
			AppHost.idle(100);
		}
		assertTrue(shows(f.getView(), "港片"));
		// Comparing the list's string form checks both the names and their order at once.
		assertEquals("[功夫, 无间道]", names(f, R.id.gv_viewing_gridview).toString());
	}
}
