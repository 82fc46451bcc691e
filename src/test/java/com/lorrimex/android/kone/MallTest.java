/*
 * Drives the app's member centre, points mall, feedback page and bill payment screen through
 * Robolectric against an in-process backend, starting every job from the app's launch. The
 * userTab, members and mall helpers build on one another: each test first gets a fresh account
 * whose profile, points and redeemed goods are set directly on the server, then logs in through
 * the real login screen. Assertions read both the screens and the server's Store records, so a
 * test checks what the user sees and what the server kept. Waits poll until an asynchronous answer
 * changes the view, toast or dialog being watched.
 */
package com.lorrimex.android.kone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrimex.android.kone.activity.main.BindActivity;
import com.lorrimex.android.kone.activity.main.PaymentActivity;
import com.lorrimex.android.kone.activity.mall.HavefunNewActivity;
import com.lorrimex.android.kone.activity.mall.IntegralGradeActivity;
import com.lorrimex.android.kone.activity.mall.MallAndExchangeActivity;
import com.lorrimex.android.kone.activity.mall.MallDetailActivity;
import com.lorrimex.android.kone.activity.mall.MyMembersActivity;
import com.lorrimex.android.kone.activity.mall.NewFeedbackActivity;
import com.lorrimex.android.kone.activity.mall.PerfectUserActivity;
import com.stripe.android.Stripe;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stub.backend.BackendServer;
import stub.backend.MallRoutes;
import stub.backend.MinikRoutes;
import stub.backend.Store;

import static com.lorrimex.android.kone.Ui.click;
import static com.lorrimex.android.kone.Ui.me;
import static com.lorrimex.android.kone.Ui.next;
import static com.lorrimex.android.kone.Ui.text;
import static com.lorrimex.android.kone.Ui.toastOf;
import static com.lorrimex.android.kone.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The member centre and the points mall against the backend stand-in, each job from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	/**
	 * Counter shared by all tests in the class; the server starts once per class and keeps its
	 * accounts, so each call to userTab needs a phone number no earlier test has registered.
	 */
	private static int phones;
	/**
	 * The server-side record of the account made by the latest userTab call; tests change its
	 * points and read its store, integral and type fields directly.
	 */
	private Store.Account account;

	@BeforeClass
	public static void server() {
		// Starts once for the whole class, so server state outlives single tests; this is why
		// every test creates its own account.
		BackendServer.start();
	}

	@Before
	public void ranBefore() {
		Ui.ranBefore();
		// Granted before any screen opens, so the code-scanning screens find the camera permission
		// already held.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	// ---- helpers: what a user does on the screens

	/**
	 * An account with the member profile completed (on another phone), the points given and the goods of redeem codes
	 * redeemed (on another phone); the app from its start, logged in as it, on the User tab.
	 */
	private Activity userTab(boolean profileDone, int points, String... redeemed) throws Exception {
		// The counter is zero-padded to seven digits, so the first call gives 13550000001 and the
		// second gives 13550000002.
		String phone = String.format("1355%07d", ++phones);
		// Element 0 of the returned array is used as the account id; byId returns the record that
		// later lines change in place.
		account = Store.byId(Backend.account(phone, "secret", "会员")[0]);
		// Setting profileDone to false skips this step, so the member centre then forwards
		// straight to the profile form (see aNewMemberCompletesTheProfileAndGetsPoints).
		if (profileDone) {
			Backend.call("/web.php?r=Xinjiapo/Gather", "user_id", account.id + "", "user_name", "张三", "email", "z@k.example",
					"birthday", "1990-01-01", "gender", "男", "contact", phone, "nationality", "中国");
		}
		// Both balances are raised before the app starts, so the app first sees them at login;
		// only store is later checked going down after an exchange.
		account.store += points;
		account.integral += points;
		// Each code is redeemed in its own call, and repeats are allowed: twelve copies of the
		// same goods give twelve exchange rows.
		for (String goods : redeemed) {
			Backend.call("/web.php?r=Xinjiapo/Coupon", "code", MallRoutes.redeemCode(goods), "user_id", account.id + "");
		}
		Activity main = AppHost.start();
		click(main, R.id.layout_fragment_user);
		click(main, R.id.tv_into_login);
		Activity login = next(com.lorrimex.android.kone.activity.user.LoginActivity.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_psw_edit)).setText("secret");
		click(login, R.id.login_login_bt);
		// Login answers asynchronously; returning before the user and its store arrive would leave
		// later screens showing no points.
		waitFor(() -> me() != null && me().getStore() != null);
		return main;
	}

	/** The member centre, reached from the User tab. */
	private Activity members(int points, String... redeemed) throws Exception {
		// The profile is always completed here, so the member centre opens without detouring to
		// the profile form.
		Activity main = userTab(true, points, redeemed);
		click(main, R.id.layout_my_members);
		return next(MyMembersActivity.class);
	}

	/** The points mall, reached from the member centre. */
	private Activity mall(int points, String... redeemed) throws Exception {
		Activity mall = members(points, redeemed);
		click(mall, R.id.layout_integral_mall);
		return next(MallAndExchangeActivity.class);
	}

	private static RecyclerView list(Activity mall, int id, int rows) {
		RecyclerView list = (RecyclerView) mall.findViewById(id);
		// Waits for at least the expected row count, then the assert below catches a list that
		// overshot it.
		waitFor(() -> list.getAdapter().getItemCount() >= rows);
		assertEquals(rows, list.getAdapter().getItemCount());
		return list;
	}

	/** Scrolls the list to its end and lets it settle, as a fling does. */
	private static void scrollToEnd(RecyclerView list) {
		// Scrolling to the last row is what triggers the screen's load-more; an empty list would
		// give position -1.
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		// Gives the smooth scroll time to finish and the next page time to arrive before the
		// caller counts rows.
		AppHost.idle(2000);
	}

	// ---- the jobs

	@Test
	public void memberCentreShowsThePointsAndGradeTheServerKeeps() throws Exception {
		Activity members = members(1000);
		assertEquals("ID:" + account.id, text(members, R.id.tv_user_info_id));
		// 1000 points given plus the 100 earned by completing the profile gives 1100, which
		// reaches the gold tier (1000, per the grades test).
		assertEquals("1100积分|黄金会员", text(members, R.id.tv_user_grade));
	}

	@Test
	public void scanningAReceiptEarnsItsPointsOnce() throws Exception {
		Activity members = members(0);
		click(members, R.id.layout_exchange_integral);
		BindActivity scan = (BindActivity) next(BindActivity.class);
		assertEquals("扫描订单二维码", text(scan, R.id.tv_bind_title));
		String receipt = MallRoutes.orderCode(12800);
		// The previous toast is kept so the wait ends only on a new one, not on a toast left over
		// from login.
		Toast before = ShadowToast.getLatestToast();
		Ui.showCode(scan, receipt);
		waitFor(() -> ShadowToast.getLatestToast() != before);
		// A receipt code made for 12800 yields 128 points.
		assertEquals("消费128元，获得128积分", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
		waitFor(() -> text(members, R.id.tv_user_grade).startsWith("228"));
		// 100 from the profile plus 128 from the receipt gives 228, still below gold's 1000, so
		// the tier is silver.
		assertEquals("228积分|白银会员", text(members, R.id.tv_user_grade));
		// the same receipt again: refused
		click(members, R.id.layout_exchange_integral);
		BindActivity again = (BindActivity) next(BindActivity.class);
		// Same technique as the toast: the wait below ends only when a dialog other than this one
		// appears.
		Dialog shown = ShadowDialog.getLatestDialog();
		Ui.showCode(again, receipt);
		waitFor(() -> ShadowDialog.getLatestDialog() != shown);
		assertEquals("订单兑换失败，请确认二维码是否正确", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The refused second scan left the balance at 228.
		assertEquals(228, account.store);
	}

	@Test
	public void aNewMemberCompletesTheProfileAndGetsPoints() throws Exception {
		// No completed profile, so the member centre pushes the profile form right after it opens.
		Activity main = userTab(false, 0);
		click(main, R.id.layout_my_members);
		next(MyMembersActivity.class);
		Activity perfect = next(PerfectUserActivity.class);
		((EditText) perfect.findViewById(R.id.edt_updata_member_name)).setText("李四");
		((EditText) perfect.findViewById(R.id.edt_updata_member_email)).setText("li@k.example");
		((EditText) perfect.findViewById(R.id.edt_updata_member_phone)).setText("13712345678");
		click(perfect, R.id.tv_updata_member_birthday);
		// Confirms the date picker without changing it, so the birthday field gets whatever date
		// the picker opened on.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_picker_select));
		click(perfect, R.id.tv_updata_member_sex);
		click(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvbtn_user_male));
		click(perfect, R.id.tv_perfect_submit);
		// Completing the profile credits exactly 100 points, which the app shows once the server
		// answers.
		waitFor(() -> "100".equals(me().getStore()));
		// The server marks the account type "1" once the profile is completed.
		assertEquals("1", account.type);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(perfect.getString(R.string.text_get_point), Shadows.shadowOf(done).getMessage().toString());
		click(done.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(perfect.isFinishing());
	}

	@Test
	public void theProfileFormsBackButtonLeavesIt() throws Exception {
		Activity main = userTab(false, 0);
		click(main, R.id.layout_my_members);
		next(MyMembersActivity.class);
		Activity perfect = next(PerfectUserActivity.class);
		click(perfect, R.id.layout_my_member_back);
		assertTrue(perfect.isFinishing());
	}

	@Test
	public void gradesShowTheTiersAgainstTheMembersPoints() throws Exception {
		Activity members = members(1400);
		click(members, R.id.layout_member_grade);
		Activity grade;
		// While the test holds this lock the tier answer cannot come back, so a tap on the gold
		// tier finds no tier data and the hint stays empty; the lock is released before the wait
		// on the next line.
		synchronized (MallRoutes.class) { // the server answers the tiers late: a tap on a tier before then does nothing
			grade = next(IntegralGradeActivity.class);
			click(grade, R.id.layout_member_grade_gold);
			assertEquals("", text(grade, R.id.tv_grade_tishi_content));
		}
		waitFor(() -> text(grade, R.id.tv_grade_tishi_content).length() > 0);
		// With the tiers loaded, the hint starts with the first tier; only the tap after this
		// switches it to gold.
		assertEquals("满0积分即可成为白银会员", text(grade, R.id.tv_grade_tishi_content));
		click(grade, R.id.layout_member_grade_gold);
		assertEquals("满1000积分即可成为黄金会员", text(grade, R.id.tv_grade_tishi_content));
		assertTrue(text(grade, R.id.tv_grade_info_content).contains("黄金会员"));
		// 1400 given plus 100 from the profile sets the progress bar to 1500.
		assertEquals(1500, ((SeekBar) grade.findViewById(R.id.sbr_integral_grade_playprogress)).getProgress());
	}

	@Test
	public void theNewsInboxListsWhatHappenedAndMarksItRead() throws Exception {
		Activity members = members(0);
		click(members, R.id.layout_getui_news);
		Activity inbox = next(HavefunNewActivity.class);
		ListView news = (ListView) inbox.findViewById(R.id.lst_havefun_getui_news);
		waitFor(() -> news.getAdapter().getCount() > 0);
		// The only event so far is the profile-completion reward, so the inbox holds exactly one
		// item.
		assertEquals(1, news.getAdapter().getCount());
		assertTrue(AppHost.texts(inbox).contains("完善资料获得100积分"));
		assertEquals("{\"result\":true,\"data\":{}}", Backend.call("/web.php?r=Xinjiapo/Unread&user_id=" + account.id).toString());
		// Tapping the item opens the member centre; the inbox's read badge is hidden once the read
		// is recorded.
		news.performItemClick(news.getChildAt(0), 0, 0);
		next(MyMembersActivity.class);
		waitFor(() -> !inbox.findViewById(R.id.tv_news_already_read_status).isShown());
		assertEquals("{\"result\":false,\"data\":{}}", Backend.call("/web.php?r=Xinjiapo/Unread&user_id=" + account.id).toString());
	}

	@Test
	public void feedbackPageSendsWhatTheUserWrote() throws Exception {
		Activity members = members(0);
		click(members, R.id.layout_yijian_fankui);
		Activity feedback = next(NewFeedbackActivity.class);
		WebView web = (WebView) feedback.findViewById(R.id.pwebv_new_feedback);
		String page = Shadows.shadowOf(web).getLastLoadedUrl();
		// The page is whatever URL the screen loaded; the test only checks its route.
		assertTrue(page.endsWith("r=Xinjiapo/feedback"));
		// the page's form, submitted
		Toast before = ShadowToast.getLatestToast();
		// Stands in for the page's form post: the WebView client sees the create route with an
		// encoded content parameter, sends it to the server and shows a toast.
		Shadows.shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
				page.replace("r=Xinjiapo/feedback", "r=Xinjiapo%2FFeedback_create&content=%E5%A3%B0%E9%9F%B3%E5%A4%AA%E5%B0%8F"));
		waitFor(() -> ShadowToast.getLatestToast() != before);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[声音太小]", MallRoutes.feedbackOf(account.id + "").toString());
	}

	@Test
	public void goodsListLoadsMoreAtItsEndAndRefreshes() throws Exception {
		Activity mall = mall(0);
		RecyclerView goods = list(mall, R.id.crl_integral_mall_lst, 10);
		scrollToEnd(goods);
		// The first page holds 10 goods; the scroll to the end loads 3 more, 13 in all.
		list(mall, R.id.crl_integral_mall_lst, 13);
		// a pull from the top ends in the layout's refresh listener (its spinner animation does not run here)
		SwipeRefreshLayout pull = (SwipeRefreshLayout) mall.findViewById(R.id.pull_down_integral_mall_scroll_view);
		// The refresh listener is read from SwipeRefreshLayout's private field by reflection and
		// called directly.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		// A refresh reloads only the first page, so the 13 rows drop back to 10.
		waitFor(() -> goods.getAdapter().getItemCount() == 10);
		assertEquals(10, goods.getAdapter().getItemCount());
	}

	@Test
	public void searchResultsStayWhenScrolledToTheirEnd() throws Exception {
		Activity mall = mall(0);
		RecyclerView goods = list(mall, R.id.crl_integral_mall_lst, 10);
		((EditText) mall.findViewById(R.id.edt_search_goods)).setText("欢唱");
		// Setting the search text filters the list to the 5 matching goods.
		waitFor(() -> goods.getAdapter().getItemCount() == 5);
		scrollToEnd(goods);
		// no next page of all goods comes in their place
		assertFalse(waitFor(() -> goods.getAdapter().getItemCount() != 5));
	}

	@Test
	public void aKeywordTypedLetterByLetterShowsOnlyItsGoods() throws Exception {
		Activity mall = mall(0);
		RecyclerView goods = list(mall, R.id.crl_integral_mall_lst, 10);
		EditText search = (EditText) mall.findViewById(R.id.edt_search_goods);
		// each letter searches; the answer for "小" is still on its way when "包" is typed
		search.append("小");
		// The second letter goes in before the first letter's answer comes back.
		search.append("包");
		waitFor(() -> goods.getAdapter().getItemCount() == 1);
		// The late answer for the first letter must not replace the one-row result for both
		// letters.
		assertFalse(waitFor(() -> goods.getAdapter().getItemCount() != 1));
		assertTrue(AppHost.texts(mall).contains("小包房欢唱券"));
		assertFalse(AppHost.texts(mall).contains("欢唱一小时券"));
	}

	@Test
	public void goodsDetailExchangesForPoints() throws Exception {
		Activity mall = mall(400);
		RecyclerView goods = list(mall, R.id.crl_integral_mall_lst, 10);
		click(goods.findViewHolderForAdapterPosition(0).itemView);
		Activity detail = next(MallDetailActivity.class);
		assertEquals("欢唱一小时券", text(detail, R.id.tv_mall_detail_name));
		waitFor(() -> text(detail, R.id.tv_dianpu_name).length() > 0);
		assertEquals("金曲KTV", text(detail, R.id.tv_dianpu_name));
		// The profile's 100 plus 400 given makes 500; 200 remain after one exchange, so the goods
		// cost 300.
		assertEquals("兑换成功", toastOf(detail.findViewById(R.id.tvbtn_goods_duihuan)));
		assertEquals(200, account.store);
		// 200 is below the 300 price, so the second try is refused and the balance is untouched.
		assertEquals("积分不足", toastOf(detail.findViewById(R.id.tvbtn_goods_duihuan)));
		assertEquals(200, account.store);
	}

	@Test
	public void myExchangesLoadMoreAtTheirEnd() throws Exception {
		String[] codes = new String[12];
		// Twelve redemptions of the same goods, one more than a ten-row page holds, so a second
		// page is needed.
		java.util.Arrays.fill(codes, "果盘");
		Activity mall = mall(0, codes);
		click(mall, R.id.tv_my_change_btn);
		RecyclerView mine = list(mall, R.id.crl_my_exchange_lst, 10);
		scrollToEnd(mine);
		// The second page brings the 2 remaining rows.
		list(mall, R.id.crl_my_exchange_lst, 12);
	}

	@Test
	public void redeemingACodeAddsItToMyExchangesOnce() throws Exception {
		Activity mall = mall(0, "饮料套餐");
		click(mall, R.id.tv_my_change_btn);
		RecyclerView mine = list(mall, R.id.crl_my_exchange_lst, 1);
		click(mall, R.id.tv_btn_duihuan);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Shadows.shadowOf(ask).getView()).setText(MallRoutes.redeemCode("果盘"));
		click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> ShadowDialog.getLatestDialog() != ask);
		assertEquals("兑换成功", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		list(mall, R.id.crl_my_exchange_lst, 2);
		// Extra time for a second, late reload; the count must still be 2, so the code is listed
		// only once.
		AppHost.idle(1000);
		assertEquals(2, mine.getAdapter().getItemCount());
		assertTrue(AppHost.texts(mall).contains("果盘"));
	}

	@Test
	public void anExchangeIsWrittenOffWithItsShopsPassword() throws Exception {
		Activity mall = mall(0, "零食拼盘");
		click(mall, R.id.tv_my_change_btn);
		RecyclerView mine = list(mall, R.id.crl_my_exchange_lst, 1);
		click(mine.findViewHolderForAdapterPosition(0).itemView);
		Activity detail = next(MallDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_dianpu_name).length() > 0);
		assertEquals("星光量贩KTV", text(detail, R.id.tv_dianpu_name));
		click(detail, R.id.tvbtn_goods_duihuan);
		Dialog ask = ShadowDialog.getLatestDialog();
		EditText pwd = (EditText) ask.findViewById(R.id.et_input_cancel_pwd);
		pwd.setText("0000");
		// A wrong shop password is refused with a toast and nothing is written off.
		assertEquals("密码错误", toastOf(ask.findViewById(R.id.btn_commit_ok)));
		pwd.setText(MallRoutes.shopPassword("零食拼盘"));
		assertEquals("核销成功", toastOf(ask.findViewById(R.id.btn_commit_ok)));
		// After the write-off the first row of the exchange list shows its written-off marker.
		waitFor(() -> mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_is_already_cancel).isShown());
		assertEquals("已核销", ((TextView) mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_cancel_text)).getText().toString());
	}

	/** The User tab's scan row, the camera shown a Mini-K room bill: its payment page. */
	private static Activity payBill(Activity main, String bill) throws Exception {
		click(main, R.id.layout_saoma_bangding);
		// The code is the fixed prefix followed by the bill text; in the bill, '#' separates the
		// room from the amount.
		Ui.showCode(next(BindActivity.class), "MiNiK_Pay#" + bill);
		Activity pay = next(PaymentActivity.class);
		// The status is filled in only once billing answers, so waiting on it means the page has
		// loaded.
		waitFor(() -> text(pay, R.id.tv_payment_status).length() > 0);
		return pay;
	}

	@Test
	public void theMiniKPayCodeOpensItsBillUnpaidAndAPaidBillsTokenGoesToTheServer() throws Exception {
		// No login: the payment page works from the User tab without an account.
		Activity main = AppHost.start();
		click(main, R.id.layout_fragment_user);
		Activity pay = payBill(main, "KTV 101#88.00");
		// The bill's two '#'-separated parts are shown on separate lines.
		assertEquals("KTV 101\n88.00", text(pay, R.id.tv_payment_bill_info));
		assertEquals("未支付", text(pay, R.id.tv_payment_status));
		// An unpaid bill sends nothing to the payments route.
		assertFalse(MinikRoutes.payments().containsValue("KTV 101\n88.00"));
		// billing answers paid only when a test says so
		Field paid = Stripe.class.getDeclaredField("paid");
		paid.setAccessible(true);
		// A static field on the billing class, set with a null target, makes billing report the
		// bill as paid.
		paid.set(null, true);
		try {
			Activity paidBill = payBill(main, "KTV 102#66.00");
			assertEquals("已支付", text(paidBill, R.id.tv_payment_status));
			assertTrue(MinikRoutes.payments().containsValue("KTV 102\n66.00"));
		} finally {
			// Reset in finally, so a failed assertion cannot leave later tests with bills that pay
			// themselves.
			paid.set(null, false);
		}
	}
}
