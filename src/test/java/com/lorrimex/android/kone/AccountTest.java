/*
 * Robolectric tests that drive the account screens by clicking views and typing into fields, then
 * check the outcome both on screen (toasts, shown views, started activities) and in the Store
 * records kept by BackendServer. The server starts once for the class and Ui.ranBefore runs before
 * every test, and every test uses phone numbers that no other test in the class uses. The helpers
 * chain the navigation: userTab opens the main screen on its User tab, loginScreen and
 * registerScreen walk on from there, and loggedIn combines them into a logged-in main screen. Work
 * that finishes later is awaited with waitFor conditions on views, toasts or Store state.
 */
package com.lorrimex.android.kone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lorrimex.android.kone.activity.user.AboutKoneActivity;
import com.lorrimex.android.kone.activity.user.AppSetActivity;
import com.lorrimex.android.kone.activity.user.BindEmailActivity;
import com.lorrimex.android.kone.activity.user.BindPhoneActivity;
import com.lorrimex.android.kone.activity.user.BlacklistActivity;
import com.lorrimex.android.kone.activity.user.ForgetPasswordActivity;
import com.lorrimex.android.kone.activity.user.LoginActivity;
import com.lorrimex.android.kone.activity.user.ModifyPasswordActivity;
import com.lorrimex.android.kone.activity.user.ModifyUserInfoActivity;
import com.lorrimex.android.kone.activity.user.MyReleaseWorkActivity;
import com.lorrimex.android.kone.activity.user.RegisterActivity;
import com.lorrimex.android.kone.common.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.backend.BackendServer;
import stub.backend.Store;

import static com.lorrimex.android.kone.Ui.me;
import static com.lorrimex.android.kone.Ui.click;
import static com.lorrimex.android.kone.Ui.next;
import static com.lorrimex.android.kone.Ui.string;
import static com.lorrimex.android.kone.Ui.text;
import static com.lorrimex.android.kone.Ui.toastOf;
import static com.lorrimex.android.kone.Ui.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account jobs against the backend stand-in: register, log in, bind, passwords, profile, settings, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Started once for the whole class; the per-test reset is Ui.ranBefore below.
	 */
	@BeforeClass
	public static void server() {
		BackendServer.start();
	}

	@Before
	public void ranBefore() {
		Ui.ranBefore();
	}

	// ---- helpers: what a user does on the screens, and the server seen from another device

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The main screen on its User tab. */
	private static Activity userTab() {
		// The User tab is reached by clicking its layout on the main screen that AppHost.start
		// returns.
		Activity main = AppHost.start();
		click(main, R.id.layout_fragment_user);
		return main;
	}

	/** From the User tab's login prompt to the login screen. */
	private static Activity loginScreen(Activity main) {
		click(main, R.id.tv_into_login);
		return next(LoginActivity.class);
	}

	/** Logs in on the login screen: the toast it shows, or null when it closed. */
	private static String logIn(final Activity login, String phone, String password) {
		type(login, R.id.login_user_edit, phone);
		type(login, R.id.login_psw_edit, password);
		// The toast present before the click is remembered so that the wait can tell a new toast
		// from one left by an earlier step.
		final Toast before = ShadowToast.getLatestToast();
		click(login, R.id.login_login_bt);
		// Login either closes its screen on success or shows a toast on failure; waiting for
		// either covers both.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != before);
		return login.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	/** The app from its start, logged in as phone on the User tab. */
	private static Activity loggedIn(String phone, String password) {
		final Activity main = userTab();
		Activity login = loginScreen(main);
		// A null result means the login screen closed with no error toast.
		assertEquals(null, logIn(login, phone, password));
		// The logged-in part of the User tab appearing marks that the main screen has taken the
		// new session.
		waitFor(() -> main.findViewById(R.id.user_person_boom).isShown());
		return main;
	}

	/** Asks for the captcha dialog with the button and waits for its image: answers the dialog. */
	private static Dialog captchaDialog(Activity a, int button) {
		click(a, button);
		// The captcha dialog is taken to be the latest dialog shown after the click.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The captcha image arriving means the server has answered, and only then does Store hold
		// the captcha to type.
		waitFor(() -> ((ImageView) dialog.findViewById(R.id.img_show_code)).getDrawable() != null);
		return dialog;
	}

	/** Asks for the captcha dialog with the button, types the captcha the image shows and confirms: the SMS goes out. */
	private static void getSmsCode(Activity a, int button, final String phone) {
		Dialog dialog = captchaDialog(a, button);
		((EditText) dialog.findViewById(R.id.edt_input_code)).setText(Store.captcha(phone));
		// Confirming with the right captcha makes the app request the SMS code, which Store
		// records for the phone.
		click(dialog.findViewById(R.id.tvbtn_code_determine));
		waitFor(() -> Store.smsCode(phone) != null);
		AppHost.idle(500);
	}

	// ---- the jobs

	@Test
	public void registerWithCaptchaAndSmsCodeThenTheProfileEditor() {
		String phone = "13900000001";
		Activity main = userTab();
		Activity register = registerScreen(main, phone);
		// On this screen the field with id register_again_psw_edit takes the SMS code and
		// register_psw_edit takes the password.
		type(register, R.id.register_again_psw_edit, Store.smsCode(phone));
		type(register, R.id.register_psw_edit, "secret1");
		assertEquals(string(R.string.register_success), toastOf(register, R.id.tv_register_submit));
		// Successful registration must start the profile editor with isneededit set, which is
		// launched by hand below.
		Intent editor = AppHost.nextStarted(5000);
		assertEquals(ModifyUserInfoActivity.class.getName(), editor.getComponent().getClassName());
		assertTrue(editor.getBooleanExtra("isneededit", false));
		assertEquals("secret1", Store.byName(phone).password);
		// the new account's profile, with the session the registration gave
		Activity edit = AppHost.launch(editor);
		type(edit, R.id.activity_updata_area_name, "新人");
		type(edit, R.id.activity_updata_area_city, "北京");
		toastOf(edit, R.id.activity_updata_area_submit_bt);
		// The editor saved the profile with the session that registration gave, since no login has
		// happened.
		assertEquals("新人 北京", Store.byName(phone).nickname + " " + Store.byName(phone).address);
		// the new account is logged in: its works open, not the login screen
		click(main, R.id.user_info_my_work);
		// next fails unless the works screen opens, which it does only for a logged-in user.
		next(MyReleaseWorkActivity.class);
	}

	/** From the start to the register screen with the SMS code sent to phone. */
	private static Activity registerScreen(Activity main, String phone) {
		Activity login = loginScreen(main);
		click(login, R.id.login_register_bt);
		Activity register = next(RegisterActivity.class);
		type(register, R.id.register_mobile_edit, phone);
		getSmsCode(register, R.id.register_get_mobile_code_again, phone);
		// The latest toast at this point is the one the SMS request produced.
		assertEquals(string(R.string.text_get_code_success), ShadowToast.getTextOfLatestToast());
		return register;
	}

	@Test
	public void anExistingAccountOnRegisterGivesItsMessage() throws Exception {
		String phone = "13900000002";
		// Creates the account in Store beforehand; element 0 of the returned array is the user id,
		// used by other tests.
		Backend.account(phone, "secret2", "old");
		Activity register = registerScreen(userTab(), phone);
		type(register, R.id.register_again_psw_edit, Store.smsCode(phone));
		type(register, R.id.register_psw_edit, "secret9");
		assertEquals(string(R.string.register_exists_error), toastOf(register, R.id.tv_register_submit));
		// The rejected registration left the old password in place.
		assertEquals("secret2", Store.byName(phone).password);
	}

	@Test
	public void loginShowsTheUserOnTheUserTab() throws Exception {
		String id = Backend.account("13900000003", "secret3", "小明")[0];
		Activity main = loggedIn("13900000003", "secret3");
		// The login request must have reached the server over https.
		assertEquals("https", BackendServer.scheme("/api/login"));
		assertEquals("小明", text(main, R.id.user_info_name));
		assertEquals("ID:" + id, text(main, R.id.tv_user_info_id));
		final Store.Account a = Store.byName("13900000003");
		// The session key the app now holds maps to this account in Store.
		assertEquals(a, Store.bySession(me().getSessionKey()));
		// The push client id reaches the server later than the login, so the test waits for it
		// before comparing with the app's own id.
		waitFor(() -> a.cid.length() > 0);
		assertEquals(PushManager.getInstance().getClientid(main), a.cid);
	}

	@Test
	public void aWrongPasswordGivesTheLoginScreensMessage() throws Exception {
		Backend.account("13900000004", "secret4", "x");
		Activity login = loginScreen(userTab());
		assertEquals(string(R.string.login_up_error), logIn(login, "13900000004", "wrong44"));
		// A failed login leaves no current user.
		assertEquals(null, me());
	}

	@Test
	public void thirdPartyLoginOnEachPlatformReachesThePhoneBindingWhichBindsAPhone() throws Exception {
		Activity login = loginScreen(userTab());
		// no platform account on the phone: the sign-in fails
		assertEquals(string(R.string.auth_error), toastOf(login, R.id.login_third_weixin_ll));
		assertEquals(null, me());
		// A comma-separated id, nickname and picture address that every platform button returns as
		// the signed-in user.
		System.setProperty("kone.sharesdk.user", "tp-31,三方用户,http://img.example/tp.png");
		try {
			// Parallel arrays: index i pairs a platform key in the account's thirdParty map with
			// its login button.
			String[] types = {"weixin", "sina", "facebook", "line"};
			int[] buttons = {R.id.login_third_weixin_ll, R.id.login_third_weibo_ll, R.id.login_third_facebook_ll, R.id.login_third_Line_ll};
			for (int i = 0; i < buttons.length; i++) {
				click(login, buttons[i]);
				final Activity bind = next(BindPhoneActivity.class);
				// Each platform login logs the app in as the account the server keeps for that
				// platform user.
				Store.Account a = Store.byId(me().getUserId());
				assertEquals("三方用户", a.nickname);
				// every platform, Weibo too, sends the account id
				assertEquals("tp-31", a.thirdParty.get(types[i]));
				// Every platform but the last only checks the login and closes the binding screen;
				// the last one binds a phone.
				if (i < buttons.length - 1) {
					bind.finish();
					continue;
				}
				type(bind, R.id.et_bind_phone, "13900000055");
				getSmsCode(bind, R.id.btn_get_phone_code_again, "13900000055");
				type(bind, R.id.et_input_phone_code, Store.smsCode("13900000055"));
				click(bind, R.id.tv_bind_phone_submit);
				waitFor(() -> bind.isFinishing());
				// The bound phone now names the same account the platform login created.
				assertEquals(a, Store.byName("13900000055"));
			}
		} finally {
			// Cleared in finally so that later tests see no platform user even if an assertion
			// fails.
			System.clearProperty("kone.sharesdk.user");
		}
	}

	@Test
	public void bindEmailFromTheUserTab() throws Exception {
		Backend.account("13900000006", "secret6", "x");
		Activity main = loggedIn("13900000006", "secret6");
		click(main, R.id.user_personal_bind_email);
		Activity bind = next(BindEmailActivity.class);
		type(bind, R.id.et_bind_email_input_email, "six@mail.example");
		assertEquals(string(R.string.bind_email_success), toastOf(bind, R.id.btn_bind_email_submit));
		// The bind screen closes itself after the success toast.
		assertTrue(bind.isFinishing());
		assertEquals("six@mail.example", Store.byName("13900000006").email);
	}

	@Test
	public void changePasswordFromTheUserTab() throws Exception {
		Backend.account("13900000007", "secret7", "x");
		Activity main = loggedIn("13900000007", "secret7");
		click(main, R.id.user_personal_modify_password);
		Activity modify = next(ModifyPasswordActivity.class);
		// The old password, then the new one and its repeat.
		type(modify, R.id.modifypsw_psw_edit, "secret7");
		type(modify, R.id.modifypsw_new_psw_edit, "newpass7");
		type(modify, R.id.et_modifypsw_re_new_psw_edit, "newpass7");
		assertEquals(string(R.string.updatepwd_success), toastOf(modify, R.id.modifypsw_submit_bt));
		assertEquals("newpass7", Store.byName("13900000007").password);
	}

	@Test
	public void profileRowOfTheUserTabOpensTheProfileEditor() throws Exception {
		Backend.account("13900000014", "secret14", "小红");
		click(loggedIn("13900000014", "secret14"), R.id.user_personal_modify_info);
		// The editor opens filled with the nickname stored on the server.
		assertEquals("小红", text(next(ModifyUserInfoActivity.class), R.id.activity_updata_area_name));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		Backend.account("13900000008", "secret8", "x");
		Activity login = loginScreen(userTab());
		click(login, R.id.login_forget_bt);
		Activity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.forget_pw_mobile_et, "13900000008");
		// a wrong captcha first: the screen says so
		Dialog wrong = captchaDialog(forget, R.id.forget_pw_login_bt);
		((EditText) wrong.findViewById(R.id.edt_input_code)).setText("0");
		// Confirming with the captcha "0" shows the error toast, then the right captcha is sent on
		// the same screen.
		assertEquals(string(R.string.text_get_code_error), toastOf(wrong.findViewById(R.id.tvbtn_code_determine)));
		getSmsCode(forget, R.id.forget_pw_login_bt, "13900000008");
		// Sending the SMS code reveals the code entry section, and the next step reveals the
		// new-password section.
		assertTrue(forget.findViewById(R.id.validate_pw_edit_ll).isShown());
		type(forget, R.id.validate_pw_et, Store.smsCode("13900000008"));
		click(forget, R.id.validate_pw_next_step_bt);
		assertTrue(forget.findViewById(R.id.Re_validate_pw_edit_ll).isShown());
		type(forget, R.id.reset_pw_et, "again88");
		type(forget, R.id.reset_pw_comfirm_et, "again88");
		assertEquals(string(R.string.updatepwd_forget_success), toastOf(forget, R.id.validate_pw_submit_bt));
		assertTrue(forget.isFinishing());
		assertEquals("again88", Store.byName("13900000008").password);
	}

	@Test
	public void editProfileAndAvatarFromTheSettings() throws Exception {
		String id = Backend.account("13900000009", "secret9", "x")[0];
		final Activity main = loggedIn("13900000009", "secret9");
		click(main, R.id.img_user_to_set);
		Activity set = next(AppSetActivity.class);
		click(set, R.id.layout_xiugaiziliao);
		Activity edit = next(ModifyUserInfoActivity.class);
		// the avatar: the gallery gives a picture, the crop screen a 300x300 bitmap
		click(edit, R.id.tv_updata_avatar);
		// The avatar choices appear in a popup, found through the application's shadow.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(R.id.photo_btn));
		ShadowActivity shadow = Shadows.shadowOf(edit);
		// The gallery pick is answered with a content uri, after which the app must start the crop
		// screen.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		final Toast before = ShadowToast.getLatestToast();
		// The crop result carries the bitmap in the "data" extra.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		waitFor(() -> ShadowToast.getLatestToast() != before);
		assertEquals(string(R.string.modified_dateactivity_update_succeed), ShadowToast.getTextOfLatestToast());
		// The avatar is saved locally under the user id and the uploaded file on the server must
		// hold the same bytes.
		byte[] saved = Files.readAllBytes(new File(AppConfig.AVATAR_PATH + id + ".png").toPath());
		assertArrayEquals(saved, Store.file(Store.byName("13900000009").avatar));
		// the profile
		type(edit, R.id.activity_updata_area_name, "小红");
		type(edit, R.id.activity_updata_area_city, "深圳");
		type(edit, R.id.activity_updata_area_signature, "唱歌");
		// Choosing this sex row stores 2 in the account, as the string check below expects.
		click(edit, R.id.layout_user_sex_nv);
		assertEquals(string(R.string.updateprofile_success), toastOf(edit, R.id.activity_updata_area_submit_bt));
		assertTrue(edit.isFinishing());
		Store.Account a = Store.byName("13900000009");
		assertEquals("小红 深圳 唱歌 2", a.nickname + " " + a.address + " " + a.sign + " " + a.sex);
		// The User tab refreshes the nickname later, so the test waits for it.
		waitFor(() -> "小红".equals(text(main, R.id.user_info_name)));
		assertEquals("小红", text(main, R.id.user_info_name));
	}

	@Test
	public void logOutFromTheUserTab() throws Exception {
		Backend.account("13900000010", "secret10", "x");
		Activity main = loggedIn("13900000010", "secret10");
		// Kept before logout so the test can check the server dropped that session.
		String key = me().getSessionKey();
		click(main, R.id.user_personal_exit);
		// Logout asks for confirmation; the positive button performs it.
		Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.updateprofile_logouting_success), toastOf(yes));
		// Logging out also starts the login screen.
		assertEquals(LoginActivity.class.getName(), AppHost.nextStarted(5000).getComponent().getClassName());
		assertTrue(main.findViewById(R.id.tv_into_login).isShown());
		assertEquals(null, me());
		assertEquals(null, Store.bySession(key));
	}

	@Test
	public void theUserTabCountsFollowsAndFans() throws Exception {
		String me = Backend.account("13900000011", "secret11", "x")[0];
		String b = Backend.account("13900000111", "secret11", "b")[0];
		String c = Backend.account("13900000112", "secret11", "c")[0];
		// Before the login: b and c follow the user and the user follows b, so the tab must show 2
		// fans and 1 follow.
		Backend.call("/api/add_follow?user_id=" + b + "&follow_id=" + me);
		Backend.call("/api/add_follow?user_id=" + c + "&follow_id=" + me);
		Backend.call("/api/add_follow?user_id=" + me + "&follow_id=" + b);
		final Activity main = loggedIn("13900000011", "secret11");
		waitFor(() -> "2".equals(text(main, R.id.tv_user_fans_num)));
		assertEquals("1", text(main, R.id.tv_user_follow_num));
		assertEquals("2", text(main, R.id.tv_user_fans_num));
	}

	@Test
	public void settingsShowTheBindState() throws Exception {
		Backend.account("13900000012", "secret12", "x");
		Activity main = loggedIn("13900000012", "secret12");
		click(main, R.id.img_user_to_set);
		final Activity set = next(AppSetActivity.class);
		// The bind state arrives from the server, so the test waits for its text.
		waitFor(() -> text(set, R.id.tv_bangding_zhuangtai).length() > 0);
		assertEquals(string(R.string.user_info_bingdweixin), text(set, R.id.tv_bind_mode));
		assertEquals(string(R.string.wei_bangding), text(set, R.id.tv_bangding_zhuangtai));
		// Clearing the cache from the settings shows its success toast.
		assertEquals(string(R.string.user_info_qingli_success), toastOf(set, R.id.layout_qingli_huancun));
	}

	@Test
	public void aboutShowsTheVersionsAndChecksForUpdates() {
		Activity main = userTab();
		click(main, R.id.img_user_to_set);
		click(next(AppSetActivity.class), R.id.layout_about_kone);
		final Activity about = next(AboutKoneActivity.class);
		waitFor(() -> text(about, R.id.tv_new_version).length() > 0);
		// Current and latest versions are both 1.0, so the update check reports no new version.
		assertEquals("1.0", text(about, R.id.tv_current_version));
		assertEquals("1.0", text(about, R.id.tv_new_version));
		assertEquals(string(R.string.app_client_update_noversion_message), toastOf(about, R.id.tv_upapp_button));
	}

	@Test
	public void blacklistListsAndDeletes() throws Exception {
		final String me = Backend.account("13900000013", "secret13", "x")[0];
		String other = Backend.account("13900000113", "secret13", "讨厌鬼")[0];
		// The blacklist entry is created on the server before the login.
		Backend.call("/web.php?r=new/Add_black&user_id=" + me + "&black_id=" + other);
		Activity main = loggedIn("13900000013", "secret13");
		click(main, R.id.img_user_to_set);
		click(next(AppSetActivity.class), R.id.layout_leimingdan_shezhi);
		Activity black = next(BlacklistActivity.class);
		final ListView list = (ListView) black.findViewById(R.id.lst_black_list);
		// The list fills only after the server answers.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The first row is built straight from the adapter to reach its name and delete button.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("讨厌鬼", ((TextView) row.findViewById(R.id.tv_lahei_user_name)).getText().toString());
		click(row.findViewById(R.id.imgbtn_delete_lahei_user));
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
		// Deleting the row also emptied the user's blacklist on the server.
		assertEquals(0, Store.blacklist(Integer.parseInt(me)).size());
	}
}
