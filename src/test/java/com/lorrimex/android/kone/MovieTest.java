package com.lorrimex.android.kone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.dao.localmovie.LocalMovieDao;
import com.lorrimex.android.kone.dao.localmovie.YCMovieDao;
import com.lorrimex.android.kone.fragment.movie.*;
import com.lorrimex.android.kone.model.music.NewSongEntity;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.socket.UDPClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.backend.BackendServer;
import stub.backend.MovieRoutes;
import stub.box.KtvBox;

import static com.lorrimex.android.kone.Ui.names;
import static com.lorrimex.android.kone.Ui.pause;
import static com.lorrimex.android.kone.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The movie section, from the Music tab's movie tile, against the backend and box stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	private FragmentActivity main;

	@BeforeClass
	public static void servers() throws Exception {
		BackendServer.start();
		KtvBox.start();
	}

	@Before
	public void fresh() {
		UDPClient.ADDRESS = UDPClient.OTHERADDRESS = AppConfig.FTP_URL = System.getProperty("kone.box.address");
		KtvBox.reset();
		Ui.ranBefore();
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("kone_config", Context.MODE_PRIVATE);
	}

	/** Starts the app, opens the Music tab and its movie tile; returns the movie home. */
	private Fragment movies() {
		main = (FragmentActivity) AppHost.start();
		return intoMovies();
	}

	private Fragment intoMovies() {
		main.findViewById(R.id.layout_fragment_music).performClick();
		AppHost.idle(500);
		main.findViewById(R.id.layout_into_dianying).performClick();
		return shown();
	}

	private Fragment shown() {
		return Ui.shown(main);
	}

	private Fragment tap(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		return shown();
	}

	private Fragment tapItem(Fragment f, int gridId, int position) {
		grid(f, gridId).performItemClick(null, position, 0);
		return shown();
	}

	private static AdapterView<?> grid(Fragment f, int gridId) {
		return (AdapterView<?>) f.getView().findViewById(gridId);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void homeFromLocalMoviesAndTopicsAndReload() throws Exception {
		main = (FragmentActivity) AppHost.start();
		// The start copied the movie details cache (ycMovie_db.db) from the assets, beside the movie list.
		assertTrue(main.getDatabasePath("ycMovie_db.db").exists());
		final Fragment home = intoMovies();
		assertTrue(home instanceof ViewingFragment);
		assertEquals("[我不是药神, 午夜凶铃, 美丽人生, 无间道, 盗梦空间, 星际穿越]", names(home, R.id.gv_xinpian_viewing_gridview).toString());
		// The hot-movie topics come from the backend's content list (type 19).
		until(() -> grid(home, R.id.gv_viewing_gridview).getCount() == 2);
		assertEquals("诺兰的科幻", ((NewSongEntity) grid(home, R.id.gv_viewing_gridview).getItemAtPosition(0)).getTitle());
		// The catalogue refresh puts a new film in the movie database and says so: the new releases show it.
		LocalMovieEntity film = new Gson().fromJson("{\"movieId\":\"20011\",\"douBanId\":\"1292064\",\"movieName\":\"楚门的世界\",\"year\":\"1998\",\"cloud\":1}", LocalMovieEntity.class);
		new LocalMovieDao(main).saveLocalMovieFormList(Collections.singletonList(film));
		main.sendBroadcast(new Intent("com.ycsoft.kone.update_music_db_success_date"));
		AppHost.idle(500);
		assertEquals("楚门的世界", names(home, R.id.gv_xinpian_viewing_gridview).get(0));
		assertEquals("楚门的世界", ((LocalMovieEntity) tapItem(home, R.id.gv_xinpian_viewing_gridview, 0).getArguments().getSerializable("moviedetail")).getMovieName());
	}

	@Test
	public void homeWithoutMoviesShowsNewReleasesAfterTheCatalogueUpdate() throws Exception {
		main = (FragmentActivity) AppHost.start();
		// No films in the movie list yet: the new releases are hidden.
		new LocalMovieDao(main).deletleAllLocalMovie();
		Fragment home = intoMovies();
		View releases = home.getView().findViewById(R.id.layout_hot_movie);
		assertTrue(!releases.isShown());
		// The catalogue refresh brings a film and says so: the new releases show it.
		LocalMovieEntity film = new Gson().fromJson("{\"movieId\":\"20011\",\"douBanId\":\"1292064\",\"movieName\":\"楚门的世界\",\"year\":\"1998\",\"cloud\":1}", LocalMovieEntity.class);
		new LocalMovieDao(main).saveLocalMovieFormList(Collections.singletonList(film));
		main.sendBroadcast(new Intent("com.ycsoft.kone.update_music_db_success_date"));
		AppHost.idle(500);
		assertEquals("[楚门的世界]", names(home, R.id.gv_xinpian_viewing_gridview).toString());
		assertTrue(releases.isShown());
	}

	@Test
	public void hotMovieTopic() throws Exception {
		final Fragment home = movies();
		until(() -> grid(home, R.id.gv_viewing_gridview).getCount() == 2);
		final Fragment topic = tapItem(home, R.id.gv_viewing_gridview, 0);
		assertTrue(topic instanceof HotMovieListFragment);
		assertEquals("诺兰的科幻", text(topic, R.id.tv_viewing_title));
		until(() -> names(topic, R.id.gv_viewing_gridview).size() == 2);
		assertEquals("[星际穿越, 盗梦空间]", names(topic, R.id.gv_viewing_gridview).toString());
	}

	@Test
	public void genreRegionAndYearPickers() {
		Fragment home = movies();
		Fragment list = tap(tap(home, R.id.layout_fenlei_yingpian), R.id.layout_yingpian_fenlei_kehuan);
		assertTrue(list instanceof ViewingListFragment);
		assertEquals("科幻", text(list, R.id.tv_viewing_title));
		assertEquals("[星际穿越, 盗梦空间]", names(list, R.id.gv_viewing_gridview).toString());
		main.getSupportFragmentManager().popBackStackImmediate();
		main.getSupportFragmentManager().popBackStackImmediate();
		list = tap(tap(shown(), R.id.layout_diqu_dianying), R.id.layout_yingpian_diqu_xianggang);
		assertEquals("[功夫, 无间道, 大话西游]", names(list, R.id.gv_viewing_gridview).toString());
		main.getSupportFragmentManager().popBackStackImmediate();
		main.getSupportFragmentManager().popBackStackImmediate();
		list = tap(tap(shown(), R.id.layout_nianfen_dianying), R.id.layout_years_2014);
		assertEquals("2014", text(list, R.id.tv_viewing_title));
		assertEquals("[星际穿越]", names(list, R.id.gv_viewing_gridview).toString());
	}

	@Test
	public void searchPagesTheResults() throws Exception {
		Fragment search = tap(movies(), R.id.viewing_search_rl);
		assertTrue(search instanceof SearchMovieFragment);
		assertEquals(10, names(search, R.id.gv_viewing_gridview).size());
		final AutoCompleteTextView input = (AutoCompleteTextView) search.getView().findViewById(R.id.mysearch_input_content_et);
		Ui.say(search.getView(), "道");
		assertEquals("道", input.getText().toString());
		until(() -> input.getAdapter().getCount() == 1);
		// The user scrolls the grid to its end: the first page of the results replaces the list.
		AbsListView grid = (AbsListView) grid(search, R.id.gv_viewing_gridview);
		Ui.scrollToEnd(grid, 15, 15);
		AppHost.idle(500);
		assertEquals("[无间道]", names(search, R.id.gv_viewing_gridview).toString());
		// At the end again: no second page.
		ShadowToast.reset();
		Ui.scrollToEnd(grid, 6, 6);
		AppHost.idle(500);
		assertEquals(main.getString(R.string.no_more_data_remind), ShadowToast.getTextOfLatestToast());
		assertEquals("[无间道]", names(search, R.id.gv_viewing_gridview).toString());
		// Another keyword, and the grid scrolled to its end: its first page replaces the old results.
		Ui.say(search.getView(), "星");
		Ui.scrollToEnd(grid, grid.getCount(), grid.getCount());
		AppHost.idle(500);
		assertEquals("[星际穿越]", names(search, R.id.gv_viewing_gridview).toString());
	}

	@Test
	public void searchHistorySearchesAgainAndDeletes() throws Exception {
		Fragment search = tap(movies(), R.id.viewing_search_rl);
		final AutoCompleteTextView input = (AutoCompleteTextView) search.getView().findViewById(R.id.mysearch_input_content_et);
		input.setText("道");
		until(() -> input.getAdapter().getCount() == 1);
		// The user picks the film found: its details open and the keyword is kept.
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertTrue(shown() instanceof SearchMovieDetailFragment);
		main.getSupportFragmentManager().popBackStackImmediate();
		search = shown();
		final AutoCompleteTextView again = (AutoCompleteTextView) search.getView().findViewById(R.id.mysearch_input_content_et);
		again.setText("");
		ListView history = (ListView) search.getView().findViewById(R.id.lv_search_movie_history);
		assertTrue(history.isShown());
		assertEquals("道", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.txt_adapter_searchitem_search_name)).getText().toString());
		// A tap searches it again.
		Ui.clickItem(search.getView(), R.id.lv_search_movie_history, 0);
		until(() -> again.getAdapter().getCount() == 1);
		assertEquals("道", again.getText().toString());
		again.setText("");
		history.getAdapter().getView(0, null, history).findViewById(R.id.img_music_search_history_delete).performClick();
		AppHost.idle(100);
		assertEquals(0, history.getCount());
		// A film opened from the grid of matches keeps the keyword too.
		again.setText("间");
		Ui.scrollToEnd((AbsListView) grid(search, R.id.gv_viewing_gridview), 15, 15);
		AppHost.idle(500);
		assertTrue(tapItem(search, R.id.gv_viewing_gridview, names(search, R.id.gv_viewing_gridview).indexOf("无间道")) instanceof MovieDetailFragment);
		main.getSupportFragmentManager().popBackStackImmediate();
		((AutoCompleteTextView) shown().getView().findViewById(R.id.mysearch_input_content_et)).setText("");
		history = (ListView) shown().getView().findViewById(R.id.lv_search_movie_history);
		assertEquals("间", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.txt_adapter_searchitem_search_name)).getText().toString());
	}

	@Test
	public void detailFromDoubanThenFromTheJsonStore() throws Exception {
		Fragment home = movies();
		final Fragment detail = tapItem(home, R.id.gv_xinpian_viewing_gridview, 1);
		assertTrue(detail instanceof MovieDetailFragment);
		until(() -> text(detail, R.id.tv_moviedetail_daoyan).equals("中田秀夫 "));
		assertEquals("午夜凶铃", text(detail, R.id.tv_moviedetail_pianming));
		assertEquals("松岛菜菜子 ", text(detail, R.id.tv_moviedetail_tv_zhuyan));
		assertEquals("恐怖 悬疑 ", text(detail, R.id.tv_moviedetail_leixing));
		// Douban's answer went to the JSON store, and the poster the grid could not find went up from Douban's image.
		until(() -> MovieRoutes.stored("movieinfo", "1298624.json") != null);
		assertEquals("午夜凶铃", new JsonParser().parse(new String(MovieRoutes.stored("movieinfo", "1298624.json"), "UTF-8")).getAsJsonObject().get("title").getAsString());
		until(() -> MovieRoutes.stored("movieimage", "1298624.jpg") != null);
		// A phone without the cached details (a new install) reads them from the JSON store.
		new YCMovieDao(main).close();
		main.deleteDatabase("ycMovie_db.db");
		main.getSupportFragmentManager().popBackStackImmediate();
		final Fragment again = tapItem(shown(), R.id.gv_xinpian_viewing_gridview, 1);
		until(() -> text(again, R.id.tv_moviedetail_daoyan).equals("中田秀夫 "));
	}

	/** Binds the app to the box stand-in as a saved single-mode box does, and opens the movie home. */
	private Fragment boundMovies() {
		prefs().edit().putBoolean("kone_model_nowmodel", true).putString("kone_offlinemodel_nowip", KtvBox.HOST).commit();
		Fragment home = movies();
		assertTrue(AppConfig.IS_BIND);
		return home;
	}

	@Test
	public void playAMovieOnTheBox() throws Exception {
		// 本店推荐: the films the shop has (cloud 1), played without a download.
		Fragment list = tap(boundMovies(), R.id.layout_bendian_tuijian);
		assertEquals("[千与千寻]", names(list, R.id.gv_viewing_gridview).toString());
		Fragment detail = tapItem(list, R.id.gv_viewing_gridview, 0);
		pause();
		ShadowToast.reset();
		detail.getView().findViewById(R.id.tv_to_play).performClick();
		until(() -> KtvBox.orderedIds().contains("20004"));
		assertEquals("千与千寻", KtvBox.ordered.get(0).title);
		assertEquals("电影", KtvBox.ordered.get(0).singer);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The box's answer shows: queued.
		assertEquals(detail.getString(R.string.play_add_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderAMovieFirstAfterTheCloudDownloadConfirm() throws Exception {
		Fragment home = boundMovies();
		final Fragment detail = tapItem(home, R.id.gv_xinpian_viewing_gridview, 5);
		until(() -> text(detail, R.id.tv_moviedetail_pianming).equals("星际穿越"));
		pause();
		detail.getView().findViewById(R.id.tv_to_first).performClick();
		AppHost.idle(200);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.textshow_movie_need_cloud_download), ((TextView) confirm.findViewById(R.id.tv_cloud_download_title)).getText().toString());
		assertTrue(KtvBox.ordered.isEmpty());
		confirm.findViewById(R.id.btn_choice_yes).performClick();
		until(() -> KtvBox.orderedIds().contains("20005"));
		assertTrue(!confirm.isShowing());
		// Ordered first only: the tap did not go on to play the film as well.
		AppHost.idle(500);
		assertEquals("[INSERT==>20005\t0\t星际穿越\t8\t3\t4\t20005\t电影\tXJCY\t0\t0\n]", commands().toString());
	}

	/** The movie orders the box received. */
	private static List<String> commands() {
		List<String> out = new ArrayList<String>();
		synchronized (KtvBox.received) {
			for (String c : KtvBox.received) {
				if (c.startsWith("ADD==>") || c.startsWith("INSERT==>")) {
					out.add(c);
				}
			}
		}
		return out;
	}
}
