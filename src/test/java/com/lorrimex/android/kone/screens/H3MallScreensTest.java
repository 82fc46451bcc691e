/*
 * Opens the H3 box screens, the member and mall screens and the recording screens, each either by
 * clicking the control that starts it or by launching the intent it expects with the extras it
 * reads. open() clicks a view and hands the next started intent to launched(), which starts it,
 * lets 1000 ms pass so its first requests can fail, and asserts the screen did not finish itself.
 * Every screen reached this way is therefore checked to survive with no network. h3() sets up the
 * state the H3 screens read before launching the H3 main screen. userTab() stores a user before
 * starting the app and switching to the User tab. The tests then check a class, a text or an
 * adapter count on the opened screen.
 */
package com.lorrimex.android.kone.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lorrimex.android.kone.AppHost;
import com.lorrimex.android.kone.Ui;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.H3.H3ControlActivity;
import com.lorrimex.android.kone.activity.H3.H3MoreSearchSingerActivity;
import com.lorrimex.android.kone.activity.H3.H3MusicAndSingerSearchActivity;
import com.lorrimex.android.kone.activity.H3.H3MusicClassActivity;
import com.lorrimex.android.kone.activity.H3.H3MusicLanguageActivity;
import com.lorrimex.android.kone.activity.H3.H3SingerActivity;
import com.lorrimex.android.kone.activity.H3.H3SingerHomePageActivity;
import com.lorrimex.android.kone.activity.H3.H3SingerListActivity;
import com.lorrimex.android.kone.activity.H3.H3YidianActivity;
import com.lorrimex.android.kone.activity.mall.HavefunNewActivity;
import com.lorrimex.android.kone.activity.mall.IntegralGradeActivity;
import com.lorrimex.android.kone.activity.mall.MallAndExchangeActivity;
import com.lorrimex.android.kone.activity.mall.MallDetailActivity;
import com.lorrimex.android.kone.activity.mall.MyMembersActivity;
import com.lorrimex.android.kone.activity.mall.NewFeedbackActivity;
import com.lorrimex.android.kone.activity.mall.PerfectUserActivity;
import com.lorrimex.android.kone.activity.slideview.MiniKEditWorkActivity;
import com.lorrimex.android.kone.activity.slideview.MiniKEntity;
import com.lorrimex.android.kone.activity.slideview.MiniKLuyinActivity;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.H3Config;
import com.lorrimex.android.kone.fragment.H3MainActivity;
import com.lorrimex.android.kone.model.Song.SingerEntity;
import com.lorrimex.android.kone.model.mall.GoodsEntity;
import com.lorrimex.android.kone.model.user.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import static com.lorrimex.android.kone.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The H3 box screens, the member and mall screens and the MiniK recordings, opened the way the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class H3MallScreensTest {

	/**
	 * Returns the current test's application as a Context, for intents and shared preferences.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clicks the view and opens the screen that the click starts. */
	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		// The next intent started after the click is the one opened; checking its class is left to
		// the caller.
		return opened();
	}

	private static Activity opened() {
		// Waits up to 5000 ms for the next started intent and launches it, so the screen is
		// actually created and not only recorded as started.
		return launched(AppHost.nextStarted(5000));
	}

	/** Opens the screen and lets its first requests fail, as they do with no network; it must stay. */
	private static Activity launched(Intent intent) {
		Activity screen = AppHost.launch(intent);
		// Gives the screen's start-up requests time to come back as failures before the screen is
		// checked.
		AppHost.idle(1000);
		// A screen that closes itself after a failed request fails the test here.
		assertFalse(screen.isFinishing());
		return screen;
	}

	/** The H3 main screen, as BindScanHodler leaves the app after scanning an H3 box's code. */
	private static Activity h3() {
		// Set before any H3 screen is created, so each screen started in the test sees this base
		// URL.
		H3Config.H3_BASE_URL = "http://h3.example/";
		// The bound flag and the stored model "H3" are both set, so the app's config reads as an
		// H3 box whichever of the two a screen checks.
		AppConfig.IS_BIND = true;
		// commit() rather than apply() writes the preference synchronously, so it is in place
		// before the activity launches on the next line.
		app().getSharedPreferences("kone_config", Context.MODE_PRIVATE).edit().putString("kone_ycsoft_model", "H3").commit();
		return AppHost.launch(new Intent(app(), H3MainActivity.class));
	}

	/** The User tab of the main screen, with a user stored as the login leaves it (type "0": profile not completed). */
	private static Activity userTab(String type) {
		Ui.ranBefore();
		// Gson sets the user's fields by their JSON names; the members tests later read the id
		// back as "ID:42" and the store "80" as the start of the grade text.
		AboutPreferences.setUser(app(), new Gson().fromJson("{\"userId\":\"42\",\"store\":\"80\",\"integral\":\"1200\",\"type\":\"" + type + "\"}", UserEntity.class), 2);
		// The user is stored before the app starts, so the User tab is built with it.
		Activity main = AppHost.start();
		main.findViewById(R.id.layout_fragment_user).performClick();
		// Lets the tab switch settle before the caller clicks a view inside the tab.
		AppHost.idle(500);
		return main;
	}

	private static Activity members() {
		// With type "1" the members row leads straight to the members page; the class check makes
		// any other screen fail here.
		Activity members = open(userTab("1"), R.id.layout_my_members);
		assertEquals(MyMembersActivity.class, members.getClass());
		return members;
	}

	@Test
	public void h3OrderTabOpensYidian() {
		// Checks for a fixed text among all the texts the order screen shows.
		Activity yidian = open(h3(), R.id.layout_h3_music_yidian);
		assertEquals(H3YidianActivity.class, yidian.getClass());
		assertTrue(AppHost.texts(yidian).contains("已点歌曲"));
	}

	@Test
	public void h3OrderTabOpensSearch() {
		Activity search = open(h3(), R.id.layout_h3_music_search);
		assertEquals(H3MusicAndSingerSearchActivity.class, search.getClass());
		assertTrue(search.findViewById(R.id.search_input_content_et).isShown());
	}

	@Test
	public void h3OrderTabOpensSingersAndAClassOfThem() {
		Activity singers = open(h3(), R.id.layout_into_h3_singer);
		assertEquals(H3SingerActivity.class, singers.getClass());
		AdapterView<?> classes = (AdapterView<?>) singers.findViewById(R.id.singer_H3_imageshow_gv);
		// Checked after launched() has let the requests fail, so these entries do not depend on
		// the network; the class and language counts below are checked the same way.
		assertEquals(10, classes.getAdapter().getCount());
		// Clicks position 1 with a null view and id 1; opened() then launches the screen the click
		// starts and checks that it stays open.
		classes.performItemClick(null, 1, 1);
		assertEquals(H3SingerListActivity.class, opened().getClass());
	}

	@Test
	public void h3OrderTabOpensMusicClasses() {
		Activity classes = open(h3(), R.id.layout_into_h3_class);
		assertEquals(H3MusicClassActivity.class, classes.getClass());
		assertEquals(9, ((AdapterView<?>) classes.findViewById(R.id.hlst_h3_music_class)).getAdapter().getCount());
	}

	@Test
	public void h3OrderTabOpensLanguages() {
		Activity languages = open(h3(), R.id.layout_into_h3_language);
		assertEquals(H3MusicLanguageActivity.class, languages.getClass());
		assertEquals(8, ((AdapterView<?>) languages.findViewById(R.id.gv_H3_music_language_class)).getAdapter().getCount());
	}

	@Test
	public void h3OrderTabOpensControl() {
		Activity control = open(h3(), R.id.imgbtn_into_h3_control);
		assertEquals(H3ControlActivity.class, control.getClass());
		assertTrue(AppHost.texts(control).contains("切歌"));
	}

	@Test
	public void h3SingerRowOpensHisHomePage() {
		// Called only for the H3 state it sets up; the singer page is then launched directly, with
		// the entity under the extra key it reads.
		h3();
		SingerEntity singer = new SingerEntity();
		singer.setSinger_id("7");
		singer.setName("周杰伦");
		Activity page = launched(new Intent(app(), H3SingerHomePageActivity.class).putExtra("key_Intent_h3_singer", singer));
		// The header name comes from the passed entity, since no request is answered.
		assertEquals("周杰伦", text(page, R.id.singer_personal_headname_tv));
	}

	@Test
	public void h3MoreSingersOfASearch() {
		h3();
		// The search keyword goes in under the extra key the screen reads; only the screen's fixed
		// heading is checked.
		Activity more = launched(new Intent(app(), H3MoreSearchSingerActivity.class).putExtra("key_Intent_h3_keyword_search", "周"));
		assertTrue(AppHost.texts(more).contains("更多歌手"));
	}

	@Test
	public void userTabOpensMembersWithTheStoredUser() {
		Activity members = members();
		// The stored user id is shown with an "ID:" prefix.
		assertEquals("ID:42", text(members, R.id.tv_user_info_id));
		// Only the start of the text is checked, because the grade text carries more after the
		// store value.
		assertTrue(text(members, R.id.tv_user_grade).startsWith("80"));
	}

	@Test
	public void newUserIsAskedToCompleteTheProfile() {
		// With type "0" the click starts a first screen that in turn starts the profile form:
		// open() launches the first, and opened() picks up the second.
		open(userTab("0"), R.id.layout_my_members);
		Activity perfect = opened();
		assertEquals(PerfectUserActivity.class, perfect.getClass());
		assertTrue(perfect.findViewById(R.id.tv_perfect_submit).isShown());
	}

	@Test
	public void membersOpenGrade() {
		Activity grade = open(members(), R.id.layout_member_grade);
		assertEquals(IntegralGradeActivity.class, grade.getClass());
		// The grade page shows the same stored user as the members page.
		assertEquals("ID:42", text(grade, R.id.tv_user_info_id));
	}

	@Test
	public void membersOpenMall() {
		Activity mall = open(members(), R.id.layout_integral_mall);
		assertEquals(MallAndExchangeActivity.class, mall.getClass());
		// The pager's adapter must hold both pages even though no request is answered.
		assertEquals(2, ((ViewPager) mall.findViewById(R.id.vp_mall_and_exchang_fragment)).getAdapter().getCount());
	}

	@Test
	public void membersOpenFeedback() {
		Activity feedback = open(members(), R.id.layout_yijian_fankui);
		assertEquals(NewFeedbackActivity.class, feedback.getClass());
		// Only part of the URL is checked, because the WebView shadow records the URL without
		// loading it.
		assertTrue(Shadows.shadowOf((WebView) feedback.findViewById(R.id.pwebv_new_feedback)).getLastLoadedUrl().contains("feedback"));
	}

	@Test
	public void userTabOpensHavefunNews() {
		Activity news = open(userTab("1"), R.id.imgbtn_news);
		assertEquals(HavefunNewActivity.class, news.getClass());
		assertTrue(news.findViewById(R.id.lst_havefun_getui_news).isShown());
	}

	@Test
	public void mallRowOpensGoodsDetail() {
		// Gson fills the goods fields by their JSON names, with attachs as a one-item list.
		GoodsEntity goods = new Gson().fromJson("{\"id\":\"3\",\"goods_name\":\"麦克风\",\"integral\":\"500\",\"attachs\":[\"goods/3.jpg\"]}", GoodsEntity.class);
		// The detail screen gets both the goods entity and an int type, here 1, under its own
		// extra keys.
		Activity detail = launched(new Intent(app(), MallDetailActivity.class)
				.putExtra("key_Intent_good_entity", goods).putExtra("key_Intent_good_type", 1));
		assertEquals("麦克风", text(detail, R.id.tv_mall_detail_name));
	}

	@Test
	public void userTabOpensMiniKRecordings() {
		Activity luyin = open(userTab("1"), R.id.user_info_my_luyin);
		assertEquals(MiniKLuyinActivity.class, luyin.getClass());
		assertTrue(luyin.findViewById(R.id.tv_to_share_minik_audio).isShown());
	}

	@Test
	public void selectedRecordingsOpenTheEditor() {
		// Only the id and title are set; the title is what the editor is expected to show.
		MiniKEntity work = new MiniKEntity();
		work.setId("5");
		work.setTitle("海阔天空");
		ArrayList<MiniKEntity> list = new ArrayList<MiniKEntity>();
		list.add(work);
		// The ArrayList goes through putExtra's Serializable overload, under the key the editor
		// reads.
		Activity edit = launched(new Intent(app(), MiniKEditWorkActivity.class).putExtra("key_tempList", list));
		assertEquals("海阔天空", text(edit, R.id.tv_show_minik_song));
	}
}
