/*
 * Runs the Music tab of the main screen under Robolectric and checks what each screen opened from
 * it lists. The local backend and box servers start once for the class. Each test starts the app
 * through AppHost, reaches a view, and taps it with Ui.open or clickItem. It then waits with until
 * for a list to fill and compares titles read from the list's adapter, not from drawn rows. Tests
 * that need a user make a fresh account and store it as the app's logged-in user before opening
 * screens. The main field is set by each tab call and read afterwards by tests, ranked and
 * areaTop, so a tab call must come first.
 */
package com.lorrimex.android.kone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.Ui.Check;
import com.lorrimex.android.kone.activity.music.*;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.fragment.areatop.AreaTopFragment;
import com.lorrimex.android.kone.fragment.areatop.FriendTopFragment;
import com.lorrimex.android.kone.fragment.areatop.PopularityTopFragment;
import com.lorrimex.android.kone.fragment.areatop.ScoreTopFragment;
import com.lorrimex.android.kone.fragment.musc.MusicFragment;
import com.lorrimex.android.kone.fragment.user.UserFragment;
import com.lorrimex.android.kone.model.Song.SongEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.service.UpdateService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;
import stub.backend.WorksRoutes;
import stub.box.KtvBox;

import static com.lorrimex.android.kone.Ui.runServices;
import static com.lorrimex.android.kone.Ui.open;
import static com.lorrimex.android.kone.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Music tab and the screens it opens, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Shared by every test in the class; each account call bumps it first, so the first number is
	 * "1380000" + "0001" = 13800000001, the second 13800000002, and no two tests register the same
	 * phone.
	 */
	private static int phones;
	/**
	 * The Robolectric application, used for preferences and as the context when storing the
	 * logged-in user.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private FragmentActivity main;

	/**
	 * Static because JUnit calls BeforeClass methods without an instance; both servers then serve
	 * every test in the class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		BackendServer.start();
		KtvBox.start();
	}

	@Before
	public void laterRun() {
		// Ui's per-test preparation runs before every test, ahead of any AppHost.start.
		Ui.ranBefore();
	}

	// ---- helpers

	/** A tab of the main screen, the app started from its launcher icon. */
	private Fragment tab(int tabId, Class<? extends Fragment> cls) {
		// The cast requires the launcher activity to be a FragmentActivity; each call replaces
		// main, so later lookups through main use the newest main screen.
		main = (FragmentActivity) AppHost.start();
		return Ui.tab(main, tabId, cls);
	}

	private View music() {
		// Starts the app afresh on every call and returns the Music fragment's root view, so each
		// use begins from a new main screen.
		return tab(R.id.layout_fragment_music, MusicFragment.class).getView();
	}

	private static Activity clickItem(Activity a, int listId, int position) {
		Ui.clickItem(a.getWindow().getDecorView(), listId, position);
		// Launches the activity that the tap started, waiting for its intent with a bound of 5000.
		return AppHost.launch(AppHost.nextStarted(5000));
	}

	/** The row view of a list, as the list shows it. */
	private static View row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// A ListView counts its header views as the first adapter positions, so row 0 is adapter
		// index headers + 0; with one header it is index 1. Other AdapterViews are taken to have
		// none.
		int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
		// A null convertView makes the adapter build a new row rather than reuse the one on
		// screen; clicks on its child views still reach the adapter's listeners.
		return list.getAdapter().getView(headers + position, null, (ViewGroup) list);
	}

	/** The titles (or names) of what a list shows: songs' titles, singers' names, charts' and topics' titles. */
	private static List<String> titles(Activity a, int listId) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		List<String> out = new ArrayList<String>();
		// Items of any other type are skipped, so the result can be shorter than the adapter's
		// count, and empty for a list holding none of the three types.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SongEntity) {
				out.add(((SongEntity) item).getTitle());
			} else if (item instanceof com.lorrimex.android.kone.model.Song.SingerEntity) {
				out.add(((com.lorrimex.android.kone.model.Song.SingerEntity) item).getName());
			} else if (item instanceof com.lorrimex.android.kone.model.Song.TopicEntity) {
				out.add(((com.lorrimex.android.kone.model.Song.TopicEntity) item).getTitle());
			}
		}
		return out;
	}

	private static List<String> filled(final Activity a, final int listId) {
		until(new Check() {
			@Override
			public boolean ok() {
				// Reads the adapter afresh on each poll, since the screen fills it asynchronously.
				return !titles(a, listId).isEmpty();
			}
		});
		// Reads the titles again once the first poll finds some, so a list that fills in several
		// batches can return only the first.
		return titles(a, listId);
	}

	/**
	 * setText sends no key events, but the box's text watchers are still notified.
	 */
	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.search_input_content_et)).setText(text);
	}

	/** A new account: {user id, session key}. */
	private static String[] account() throws Exception {
		// The phone number comes from the shared counter, so repeated calls register distinct
		// accounts with the same password.
		return Backend.register("1380000" + String.format("%04d", ++phones), "pw1234");
	}

	/** A new account, logged in as the app stores it; answers its id. */
	private String loggedIn() throws Exception {
		String[] user = account();
		UserEntity u = new UserEntity();
		u.setUserId(user[0]);
		u.setSessionKey(user[1]);
		// Stored before the tests open any screen, so the screens opened afterwards find a user
		// with a valid session key.
		AboutPreferences.setUser(app, u, 2);
		return user[0];
	}

	// ---- the jobs

	@Test
	public void musicTabBannerAndHotSongs() {
		View tab = music();
		final AdapterView<?> banner = (AdapterView<?>) tab.findViewById(R.id.banner_gallery);
		// Waits for the banner's adapter to be set and filled; before that getAdapter can be null.
		until(new Check() {
			@Override
			public boolean ok() {
				return banner.getAdapter() != null && banner.getAdapter().getCount() > 0;
			}
		});
		// The banner holds the topics of the content list (newest first); a tap opens the topic's songs.
		banner.performItemClick(banner.getAdapter().getView(1, null, banner), 1, 1);
		// The banner's second entry opens a topic activity, launched here from its started intent.
		Activity topic = AppHost.launch(AppHost.nextStarted(5000));
		assertEquals("经典粤语", ((TextView) topic.findViewById(R.id.rank_details_title_text_tv)).getText().toString());
		assertEquals("[海阔天空, 富士山下, 光辉岁月, 上海滩]", filled(topic, R.id.rank_details_data_lv).toString());
		// The tab view stays alive under the topic activity, so its hot-song list can still be
		// read.
		final AdapterView<?> hot = (AdapterView<?>) tab.findViewById(R.id.noSlist_imageshow);
		until(new Check() {
			@Override
			public boolean ok() {
				return hot.getAdapter().getCount() > 0;
			}
		});
		// The hot list's adapter holds SongEntity items; the first must be the top song.
		assertEquals("海阔天空", ((SongEntity) hot.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void searchSongsAndSingersThenMoreSingers() {
		final Activity a = open(music().findViewById(R.id.layout_music_search));
		assertEquals("搜索歌曲、歌星、简拼", ((EditText) a.findViewById(R.id.search_input_content_et)).getHint().toString());
		// Ui.say enters the text; the assertion below checks it reached the search box.
		Ui.say(a.getWindow().getDecorView(), "周");
		assertEquals("周", ((EditText) a.findViewById(R.id.search_input_content_et)).getText().toString());
		final ViewGroup singers = (ViewGroup) a.findViewById(R.id.layout_singer_list_header);
		until(new Check() {
			@Override
			public boolean ok() {
				// Four children means the three singer entries and the "more" link have all been
				// added to the header.
				return singers.getChildCount() == 4;
			}
		});
		// three singers and the "more" link: 周杰伦, 周华健, 周深, 周传雄 (most sung first)
		assertTrue(AppHost.texts(a).containsAll(java.util.Arrays.asList("周杰伦", "周华健", "周深")));
		// Song results appear in the list below the header.
		assertTrue(filled(a, R.id.search_lv).contains("晴天"));
		// The "more" link opens the full singer list, in the same order, with the fourth singer
		// included.
		Activity more = open(a.findViewById(R.id.tv_singer_list_more));
		assertEquals("[周杰伦, 周华健, 周深, 周传雄]", filled(more, R.id.lv_more_search_singer).toString());
	}

	@Test
	public void singerCategoriesLettersAndSongsSearchedWithinTheSinger() {
		Activity singers = open(music().findViewById(R.id.layout_into_gexin));
		// its search box searches songs and singers (type 2)
		assertEquals("搜索歌曲、歌星、简拼", ((EditText) open(singers.findViewById(R.id.layout_search_singer)).findViewById(R.id.search_input_content_et)).getHint().toString());
		// hot singers, most sung first; a tap opens the singer's songs
		assertEquals("周杰伦", filled(singers, R.id.gv_singer_imageshow).get(0));
		// The first hot singer, once its grid has filled, opens that singer's song list.
		Activity jay = clickItem(singers, R.id.gv_singer_imageshow, 0);
		assertEquals("[晴天, 七里香, 稻香, 我的歌声里]", filled(jay, R.id.singer_persional_data_lv).toString());
		// the search bar above the singer's songs searches within them
		View bar = row(jay, R.id.singer_persional_data_lv, 0).findViewById(R.id.layout_search_singerormusic);
		// The bar sits inside the first row built by row, so it is read from that row rather than
		// from the activity.
		assertEquals("搜索歌星歌曲", ((TextView) bar.findViewById(R.id.tv_search_singerormusic)).getText().toString());
		Activity within = open(bar);
		assertEquals("搜索歌星歌曲", ((EditText) within.findViewById(R.id.search_input_content_et)).getHint().toString());
		// One letter narrows the singer's four songs to two.
		type(within, "Q");
		assertEquals("[晴天, 七里香]", filled(within, R.id.search_lv).toString());
		// 大陆男星, then the letter L and, before its singers have come, Z: only Z's show
		final Activity male = clickItem(singers, R.id.singer_imageshow_gv, 1);
		assertEquals("[朴树, 毛不易, 李健, 周深]", filled(male, R.id.singer_area_content_lv).toString());
		AdapterView<?> letters = (AdapterView<?>) male.findViewById(R.id.gv_search_singer_byletter);
		// With A at position 0, position 11 is L and 25 is Z; the two taps come back to back, so
		// L's request is still out when Z is asked.
		letters.performItemClick(null, 11, 11);
		letters.performItemClick(null, 25, 25);
		// Waits only for the category list to be replaced, not for which letter's list replaced
		// it.
		until(new Check() {
			@Override
			public boolean ok() {
				// the category's list has given way to a letter's
				return !titles(male, R.id.singer_area_content_lv).contains("朴树");
			}
		});
		// Gives a late answer for L 20 idle steps to arrive and overwrite the list before the
		// check below.
		for (int i = 0; i < 20; i++) {
			AppHost.idle(100);
		}
		assertEquals("[周深]", titles(male, R.id.singer_area_content_lv).toString());
	}

	@Test
	public void topicsAndTheirSongs() {
		Activity topics = open(music().findViewById(R.id.layout_into_gedan));
		assertEquals("[毕业季, 经典粤语]", filled(topics, R.id.topic_content_list_lv).toString());
		// The first topic, 毕业季, opens its six songs.
		Activity songs = clickItem(topics, R.id.topic_content_list_lv, 0);
		assertEquals("[十年, 勇气, 平凡之路, 那些花儿, 老男孩, 朋友]", filled(songs, R.id.rank_details_data_lv).toString());
	}

	@Test
	public void chartsAndTheHotChartDoesNotRepeatOnScroll() {
		Activity charts = open(music().findViewById(R.id.layout_into_rank));
		assertEquals("[新歌榜, KTV热歌榜, 华语金曲榜, 粤语金曲榜, 欧美金曲榜]", filled(charts, R.id.gv_music_gridview).toString());
		// Position 3 in the chart grid is 粤语金曲榜.
		Activity cantonese = clickItem(charts, R.id.gv_music_gridview, 3);
		assertEquals("[海阔天空, 光辉岁月, 富士山下, 上海滩]", filled(cantonese, R.id.top_details_data_lv).toString());
		assertEquals("[大鱼, 消愁, 像我这样的人, 小苹果, 老男孩, 平凡之路, 那些花儿, 贝加尔湖畔, My Love, 默]",
				filled(clickItem(charts, R.id.gv_music_gridview, 0), R.id.top_details_data_lv).toString());
		// the hot chart has no pages: scrolling to its end loads nothing more
		Activity hot = clickItem(charts, R.id.gv_music_gridview, 1);
		// count is the full first load; scrolling past it must leave it unchanged.
		AbsListView list = (AbsListView) hot.findViewById(R.id.top_details_data_lv);
		int count = filled(hot, R.id.top_details_data_lv).size();
		Ui.scrollToEnd(list, count + 2, count + 1);
		// 40 idle steps give any load-more request time to finish and append rows.
		for (int i = 0; i < 40; i++) {
			AppHost.idle(100);
		}
		assertEquals(count, titles(hot, R.id.top_details_data_lv).size());
	}

	@Test
	public void categoriesAndTheirSongs() {
		Activity classes = open(music().findViewById(R.id.layout_into_fenlei));
		// 粤语 in the languages
		Activity cantonese = clickItem(classes, R.id.gv_language_classify, 1);
		assertEquals("[海阔天空, 光辉岁月, 富士山下, 上海滩]", filled(cantonese, R.id.classify_musiclist_data_lv).toString());
		// 摇滚 in the 趣种 classes
		assertEquals("[海阔天空, 光辉岁月]", filled(clickItem(classes, R.id.gv_quzhong_classify, 1), R.id.classify_musiclist_data_lv).toString());
	}

	@Test
	public void kSongChartAndItsSearch() {
		Activity chart = open(music().findViewById(R.id.layout_k_song));
		assertEquals("海阔天空", filled(chart, R.id.kmusic_list_lv).get(0));
		Activity search = open(row(chart, R.id.kmusic_list_lv, 0).findViewById(R.id.layout_search_singerormusic));
		type(search, "晴");
		assertEquals("[晴天]", filled(search, R.id.search_lv).toString());
	}

	@Test
	public void favouriteAddedFromASongRowListedAndDeleted() throws Exception {
		// Logged in before the app starts, so adding to favourites has a session to use.
		loggedIn();
		Activity singers = open(music().findViewById(R.id.layout_into_gexin));
		filled(singers, R.id.gv_singer_imageshow);
		Activity jay = clickItem(singers, R.id.gv_singer_imageshow, 0);
		assertEquals("晴天", filled(jay, R.id.singer_persional_data_lv).get(0));
		// The like button on the first row of the singer's song list.
		row(jay, R.id.singer_persional_data_lv, 0).findViewById(R.id.singer_persional_listitem_like_ll).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Runs UpdateService's pending work before the user tab's favourites are opened.
		runServices(UpdateService.class);
		AppHost.idle(500);
		// main is the screen started by music() above; its user tab hosts the favourites entry.
		main.findViewById(R.id.layout_fragment_user).performClick();
		AppHost.idle(500);
		final Activity love = open(main.findViewById(R.id.user_info_my_favorite));
		assertEquals("[晴天]", filled(love, R.id.recordlist_lv).toString());
		// Deletes the only favourite through its row's delete button.
		row(love, R.id.recordlist_lv, 0).findViewById(R.id.singer_persional_listitem_delete_ll).performClick();
		until(new Check() {
			@Override
			public boolean ok() {
				return titles(love, R.id.recordlist_lv).isEmpty();
			}
		});
		// Checked after the list empties, so the toast comes from the deletion rather than the
		// earlier add.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// and it stays deleted: the list opened again shows none
		final Activity again = open(main.findViewById(R.id.user_info_my_favorite));
		until(new Check() {
			@Override
			public boolean ok() {
				// The empty-list image becomes visible once the reopened list has loaded with no
				// rows.
				return again.findViewById(R.id.container_empty_iv).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(titles(again, R.id.recordlist_lv).isEmpty());
	}

	@Test
	public void shareASong() {
		Activity singers = open(music().findViewById(R.id.layout_into_gexin));
		filled(singers, R.id.gv_singer_imageshow);
		Activity jay = clickItem(singers, R.id.gv_singer_imageshow, 0);
		assertEquals("晴天", filled(jay, R.id.singer_persional_data_lv).get(0));
		// The second title is read from the list rather than fixed, so the loop compares each row
		// with its own song.
		String[] songs = {"晴天", filled(jay, R.id.singer_persional_data_lv).get(1)};
		// each song of the list is shared as itself
		for (int i = 0; i < songs.length; i++) {
			row(jay, R.id.singer_persional_data_lv, i).findViewById(R.id.singer_persional_listitem_share_ll).performClick();
			AppHost.idle(100);
			// Each share click must raise a new dialog; if the first were shown again, the second
			// check would fail.
			String text = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertTrue(text, text.contains("“" + songs[i] + "”这首歌"));
		}
	}

	@Test
	public void eachSingerFoundFromASongHasItsOwnBackground() {
		Activity charts = open(music().findViewById(R.id.layout_into_rank));
		filled(charts, R.id.gv_music_gridview);
		Activity cantonese = clickItem(charts, R.id.gv_music_gridview, 3);
		assertEquals("[海阔天空, 光辉岁月, 富士山下, 上海滩]", filled(cantonese, R.id.top_details_data_lv).toString());
		// Beyond (singer 8) from 海阔天空, then 陈奕迅 (singer 6) from 富士山下: each gets its blurred portrait
		for (int[] rowAndSinger : new int[][] {{0, 8}, {2, 6}}) {
			Activity singer = open(row(cantonese, R.id.top_details_data_lv, rowAndSinger[0]).findViewById(R.id.layout_find_singer));
			// The blurred portrait is saved under the avatar path with the singer id and "_blur"
			// appended, e.g. singer 8 gives PERSIONAL_AVATAR_PATH + "8_blur".
			final java.io.File blurred = new java.io.File(AppConfig.PERSIONAL_AVATAR_PATH + rowAndSinger[1] + "_blur");
			until(new Check() {
				@Override
				public boolean ok() {
					return blurred.exists();
				}
			});
			// Then the singer screen's background must become a decoded bitmap, not a placeholder
			// of another drawable type.
			final ImageView background = (ImageView) singer.findViewById(R.id.singer_personal_headimage_bg_iv);
			until(new Check() {
				@Override
				public boolean ok() {
					return background.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
				}
			});
		}
	}

	@Test
	public void favouritesSyncedToTheBoundBox() throws Exception {
		loggedIn();
		// Adds song 10008 to favourites straight through the backend with the stored session key,
		// without going through the app.
		Backend.call("/api/add_favorite", "key", AboutPreferences.getUser(app).getSessionKey(), "type", "0", "data", "10008", "split", ",");
		// a box saved in single mode: the app starts bound to it
		app.getSharedPreferences("kone_config", Context.MODE_PRIVATE).edit()
				.putBoolean("kone_model_nowmodel", true).putString("kone_offlinemodel_nowip", KtvBox.HOST).commit();
		// Resets KtvBox before the app starts bound to it.
		KtvBox.reset();
		// Starts the app after the preferences are committed, so it starts in single mode bound to
		// the box.
		tab(R.id.layout_fragment_user, UserFragment.class);
		Activity love = open(main.findViewById(R.id.user_info_my_favorite));
		assertEquals("[晴天]", filled(love, R.id.recordlist_lv).toString());
		// The sync button sends the favourites to the bound box; the wait below ends once the box
		// holds 10008.
		love.findViewById(R.id.mylove_synchor_tv).performClick();
		until(new Check() {
			@Override
			public boolean ok() {
				return KtvBox.orderedIds().contains("10008");
			}
		});
	}

	/** The works a ranking tab shows, by title; taps the one titled open. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private List<String> ranked(Class<? extends Fragment> tab, String open) {
		RecyclerView list = null;
		// The ranking tabs are child fragments of the fragment shown in tab_show_music.
		Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.tab_show_music);
		for (Fragment f : top.getChildFragmentManager().getFragments()) {
			// If several child fragments match, the last one found supplies the list.
			if (tab.isInstance(f)) {
				list = (RecyclerView) f.getView().findViewById(R.id.crl_country_top_lst);
			}
		}
		List<String> out = new ArrayList<String>();
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Builds and binds a new holder for each position, so every row is read even if it is
			// not on screen.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			// Strips a leading rank prefix, so "1、区榜之歌" becomes "区榜之歌".
			out.add(((TextView) holder.itemView.findViewById(R.id.renqi_music_item_name)).getText().toString().replaceFirst("^\\d+、", ""));
			// With open null, equals(null) is false and nothing is tapped; each row whose title
			// matches gets its item layout clicked.
			if (out.get(i).equals(open)) {
				holder.itemView.findViewById(R.id.layout_area_top_bangdan_item).performClick();
			}
		}
		return out;
	}

	@Test
	public void areaRankingsWithTheirThreeTabs() throws Exception {
		// The author's account is registered but never logged in; the logged-in user is made
		// below.
		String[] author = account();
		final String work = WorksRoutes.publish(author[0], "区榜之歌", "80", new byte[] {'I', 'D', '3', 1});
		WorksRoutes.publish(author[0], "高分之歌", "95", new byte[] {'I', 'D', '3', 2});
		// 30 plays lift this work in the popularity ranking.
		for (int i = 0; i < 30; i++) {
			Backend.call("/api/playAudio", "audio_id", work);
		}
		// A second account, logged in, follows the author, so the friend tab has the author's
		// works to show.
		Backend.call("/api/add_follow", "user_id", loggedIn(), "follow_id", author[0]);
		Fragment top = areaTop();
		// Parallel arrays: tapping titles[i] shows the tab of class tabs[i].
		int[] titles = {R.id.tv_top_pingfen, R.id.tv_top_renqi, R.id.tv_top_about_friend};
		final Class<?>[] tabs = {ScoreTopFragment.class, PopularityTopFragment.class, FriendTopFragment.class};
		for (int i = 0; i < 3; i++) {
			top.getView().findViewById(titles[i]).performClick();
			AppHost.idle(300);
			final Class<? extends Fragment> cls = tabs[i].asSubclass(Fragment.class);
			until(new Check() {
				@Override
				public boolean ok() {
					return ranked(cls, null).contains("区榜之歌");
				}
			});
			// pulled down, and stopped at its end while that loads: the same rows come anew
			View page = null;
			// Picks the view of the tab checked in this round from the area fragment's children.
			for (Fragment f : top.getChildFragmentManager().getFragments()) {
				page = cls.isInstance(f) ? f.getView() : page;
			}
			RecyclerView list = (RecyclerView) page.findViewById(R.id.crl_country_top_lst);
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			AppHost.idle(300);
			List<String> rows = ranked(cls, null);
			// Reads the private listener fields of SwipeRefreshLayout and RecyclerView by name, so
			// refresh and load-more can be fired without gestures.
			SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(page.findViewById(R.id.pull_down_scroll_view), "mListener");
			pull.onRefresh();
			RecyclerView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mScrollListener");
			// The idle state at the list's end starts a next-page load while the pull's refresh is
			// still in flight.
			scroll.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
			for (int k = 0; k < 20; k++) {
				AppHost.idle(100);
			}
			// The rows after both loads settle must equal those before, with none added twice.
			assertEquals(rows, ranked(cls, null));
		}
		// the score tab ranks by score, not by plays; a tap on a work opens it
		top.getView().findViewById(R.id.tv_top_pingfen).performClick();
		AppHost.idle(300);
		// 95 for 高分之歌 against 80 for 区榜之歌: by score it must come first even though 区榜之歌 has the
		// plays; 区榜之歌 is also tapped.
		List<String> byScore = ranked(ScoreTopFragment.class, "区榜之歌");
		assertTrue(byScore.contains("高分之歌") && byScore.indexOf("高分之歌") < byScore.indexOf("区榜之歌"));
		// The tap started an activity carrying the work id returned by publish.
		assertEquals(work, AppHost.nextStarted(5000).getStringExtra("audio_id"));
		// opened again after going back, the score tab shows its rows once more
		main.onBackPressed();
		// Flushes the back-stack pop so areaTop finds the Music tab's own fragment again.
		main.getSupportFragmentManager().executePendingTransactions();
		areaTop();
		until(new Check() {
			@Override
			public boolean ok() {
				return ranked(ScoreTopFragment.class, null).contains("区榜之歌");
			}
		});
		// 区域榜 tapped twice in a row, then Back: the first rankings come back with their three tabs, not six
		View area = music().findViewById(R.id.imgbtn_break_main_page);
		// Two taps before any transaction runs.
		area.performClick();
		area.performClick();
		// Runs both queued replacements before Back pops one of them.
		main.getSupportFragmentManager().executePendingTransactions();
		main.onBackPressed();
		main.getSupportFragmentManager().executePendingTransactions();
		AppHost.idle(500);
		top = main.getSupportFragmentManager().findFragmentById(R.id.tab_show_music);
		// The area fragment's pager must hold exactly three pages.
		assertEquals(3, ((ViewPager) top.getView().findViewById(R.id.vp_area_top_fragment)).getAdapter().getCount());
	}

	@Test
	public void rankingsPulledDownWhileTheNextPageLoadsShowTheFirstPageAnew() throws Exception {
		String[] author = account();
		// 21 works: a first page of 20 rows, with one left for a second page.
		for (int i = 0; i < 21; i++) {
			WorksRoutes.publish(author[0], "翻页之歌" + i, "60", new byte[] {'I', 'D', '3', (byte) i});
		}
		Fragment top = areaTop();
		int[] titles = {R.id.tv_top_pingfen, R.id.tv_top_renqi};
		final Class<?>[] tabs = {ScoreTopFragment.class, PopularityTopFragment.class};
		for (int i = 0; i < 2; i++) {
			top.getView().findViewById(titles[i]).performClick();
			AppHost.idle(300);
			final Class<? extends Fragment> cls = tabs[i].asSubclass(Fragment.class);
			until(new Check() {
				@Override
				public boolean ok() {
					// The first page is in once the list shows 20 rows.
					return ranked(cls, null).size() == 20;
				}
			});
			// a new hit is sung meanwhile; the user scrolls to the end and, while the next page loads, pulls down
			final String title = "新榜之歌" + i;
			// Score 100 and the 100 plays below put this work first in both the score and the
			// popularity ranking.
			String hit = WorksRoutes.publish(author[0], title, "100", new byte[] {'I', 'D', '3', 9});
			for (int k = 0; k < 100; k++) {
				Backend.call("/api/playAudio", "audio_id", hit);
			}
			View page = null;
			for (Fragment f : top.getChildFragmentManager().getFragments()) {
				page = cls.isInstance(f) ? f.getView() : page;
			}
			RecyclerView list = (RecyclerView) page.findViewById(R.id.crl_country_top_lst);
			// Position 19 is the last row of the first page.
			list.scrollToPosition(19);
			AppHost.idle(300);
			RecyclerView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mScrollListener");
			// Here the next-page load starts first and the pull comes after it, the reverse of the
			// order in the three-tab test.
			scroll.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
			SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(page.findViewById(R.id.pull_down_scroll_view), "mListener");
			pull.onRefresh();
			// the first page comes anew, the new hit on top, not the page that was loading
			Ui.waitFor(new Check() {
				@Override
				public boolean ok() {
					return ranked(cls, null).contains(title);
				}
			});
			List<String> shown = ranked(cls, null);
			// A first row other than the hit means the loading page, not the refreshed first page,
			// is shown.
			assertEquals(shown.toString(), title, shown.get(0));
			// 20 rows: the first page alone, with no second page appended.
			assertEquals(20, shown.size());
		}
	}

	private Fragment areaTop() {
		// music() restarts the app, so the area rankings always open from a new main screen.
		music().findViewById(R.id.imgbtn_break_main_page).performClick();
		// The tap only queues the fragment replacement; running it now lets the lookup below see
		// the new fragment.
		main.getSupportFragmentManager().executePendingTransactions();
		AppHost.idle(500);
		Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.tab_show_music);
		assertTrue(top instanceof AreaTopFragment);
		return top;
	}
}
