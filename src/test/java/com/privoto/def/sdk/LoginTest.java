/*
 * Drives the channel's login screen end to end through the example game. Each case types into the
 * form, clicks views by resource name, and reads back toasts, the game's last login result, the
 * local account store and the server's records. Accounts seeded under this device's IMEI make the
 * first start log in by itself, while accounts tied to another device leave the form waiting for
 * input. Answers that arrive asynchronously are awaited with waitFor, and delayed steps are first
 * released with later, because waitFor does not move the looper's clock.
 */
package com.privoto.def.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.AuthCode;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.bean.UserInfo;
import com.privoto.def.sdk.code.db.impl.UserLoginInfodao;
import com.privoto.def.sdk.code.utils.CloseWindowJavaScriptInterface;
import com.privoto.def.sdk.code.utils.Code;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.code.view.LoginView;
import com.privoto.def.sdk.tools.DefaultConfigs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class LoginTest extends SdkTest {

	/**
	 * The device identifier the SDK reads for this application; accounts registered under it count
	 * as this device's own.
	 */
	private String imei() {
		return AppUtil.getMobileImei(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rightPasswordLogsInAndSavesTheAccount() {
		login();
		// A code of 1 marks success; the cases below expect 1001 for a wrong password and -1 for a
		// cancelled login.
		assertEquals(1, game.loginResult.getCode());
		assertEquals("player01", game.loginResult.getUsername());
		assertEquals(32, game.loginResult.getSign().length());
		assertTrue(LBAppService.isLogin);
		// A successful login also stores the account in the local database.
		assertTrue(UserLoginInfodao.getInstance(game).findUserLoginInfoByName("player01"));
	}

	@Test
	public void emptyFieldWrongPasswordAndOfflineAreRefused() {
		// The account is tied to another device, so the first start does not find it, no automatic
		// login runs, and the form stays open.
		server.addAccount("player01", AuthCode.authCode("secret01"), "another-device");
		Activity login = startGame();
		// Nothing has been typed yet, and the toast is read straight after the click with no wait,
		// so this check runs on the device before any request.
		click(login, "lb_login_tv");
		assertEquals("用户名不能为空", toast());

		type(login, "lb_account_et", "player01");
		type(login, "lb_password_et", "wrong01");
		click(login, "lb_login_tv");
		// The wrong password goes to the server, and waitFor idles until its answer reaches the
		// game.
		waitFor(() -> game.loginResult != null);
		assertEquals(1001, game.loginResult.getCode());
		assertEquals("用户名或密码错误", toast());
		assertFalse(LBAppService.isLogin);

		// With no active network the toast is again checked at once, so this refusal also happens
		// before any request.
		offline();
		click(login, "lb_login_tv");
		assertEquals("网络连接错误，请检查当前网络状态！", toast());
	}

	private static void autoLoginStarts(Activity login) {
		// The loading view becomes visible once the first start has found this device's accounts
		// and begun logging in.
		waitFor(() -> find(login, "lb_switch_account_loading").getVisibility() == View.VISIBLE);
	}

	@Test
	public void firstStartSavesTheDevicesAccountsAndLogsTheLastInByItself() {
		server.addAccount("first01", AuthCode.authCode("secret01"), imei());
		server.addAccount("last02", AuthCode.authCode("secret02"), imei());
		// Both accounts are tied to this device, and the test expects the one added last to be
		// logged in.
		autoLoginStarts(startGame());
		// The automatic login has steps posted with a delay, which run only when the clock moves,
		// so one second is passed before waiting.
		later(1000);
		waitFor(() -> game.loginResult != null);
		assertEquals(1, game.loginResult.getCode());
		assertEquals("last02", game.loginResult.getUsername());
		// first01 was not the account logged in, yet it is saved too, so the first start stores
		// the device's accounts and not just the one used.
		assertTrue(UserLoginInfodao.getInstance(game).findUserLoginInfoByName("first01"));
	}

	/** Starts with two accounts on the device and stops their auto login with "switch account". */
	private Activity switchAccount() {
		server.addAccount("first01", AuthCode.authCode("secret01"), imei());
		server.addAccount("last02", AuthCode.authCode("secret02"), imei());
		Activity login = startGame();
		autoLoginStarts(login);
		// Clicked while the loading view shows, so the automatic login is still under way.
		click(login, "lb_switch_account_tv");
		// Lets the delayed login finish, so that its answer arrives and can be dropped.
		later(1000);
		waitFor(() -> !LoginView.ignoreLoginResult); // the auto login's answer came and was dropped
		return login;
	}

	@Test
	public void switchAccountStopsTheAutoLoginAndShowsTheForm() {
		Activity login = switchAccount();
		// The dropped answer never reached the game, so there is still no login result.
		assertNull(game.loginResult);
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, find(login, "lb_login_layout").getVisibility());
		assertEquals(View.GONE, find(login, "lb_switch_account_loading").getVisibility());
	}

	/**
	 * The saved-account dropdown is a PopupWindow outside the activity's view tree, so the list is
	 * found through the latest popup that Robolectric recorded.
	 */
	private ListView openAccountList(Activity login) {
		click(login, "lb_user_select_layout");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) find(popup.getContentView(), "lb_user_list");
	}

	/**
	 * Looks an account up by name instead of relying on list order; a missing name fails the test
	 * with that name in the message.
	 */
	private int position(ListView list, String username) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((UserInfo) list.getAdapter().getItem(i)).getUsername().equals(username)) return i;
		}
		throw new AssertionError(username + " not listed");
	}

	@Test
	public void savedAccountsFillTheFormAndDeleteLocallyAndOnTheServer() {
		Activity login = switchAccount();
		ListView list = openAccountList(login);
		assertEquals(2, list.getAdapter().getCount());
		int first = position(list, "first01");
		// The row view comes from the adapter, and the click passes the same value as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		assertEquals("first01", text(login, "lb_account_et"));
		// The password field receives the encoded value handed to addAccount, not the plain
		// secret01.
		assertEquals(AuthCode.authCode("secret01"), text(login, "lb_password_et"));

		list = openAccountList(login);
		// The delete control sits inside the row, so the row view built by the adapter is searched
		// and clicked directly.
		click(list.getAdapter().getView(position(list, "last02"), null, list), "lb_delete_layout");
		// A confirmation dialog asks first; its view is reached through DialogUtil's static field.
		assertEquals("确认删除吗？", ((TextView) find(DialogUtil.view, "lb_msg_tv")).getText().toString());
		click(DialogUtil.view, "lb_confirm_tv");
		// The local record is removed at once, but the server deletes asynchronously, hence the
		// wait on the server's list for this device.
		assertFalse(UserLoginInfodao.getInstance(game).findUserLoginInfoByName("last02"));
		waitFor(() -> !server.deviceAccounts(imei()).contains("last02"));
		// The same adapter goes from two accounts to one.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void captchaAfterTooManyFailuresChecksTheCode() {
		server.addAccount("player01", AuthCode.authCode("secret01"), "another-device");
		Activity login = startGame();
		type(login, "lb_account_et", "player01");
		type(login, "lb_password_et", "wrong01");
		// Six wrong logins in a row. The result is cleared before each one, so waitFor sees every
		// new answer and not the previous one.
		for (int i = 0; i < 6; i++) {
			game.loginResult = null;
			click(login, "lb_login_tv");
			waitFor(() -> game.loginResult != null);
		}
		// After six failures there is still no code field; the seventh attempt brings it up.
		assertNull(find(login, "lb_code_et"));
		click(login, "lb_login_tv");
		waitFor(() -> find(login, "lb_code_et") != null);

		// Confirming an empty code shows the empty-code toast.
		click(login, "lb_confrim_tv");
		assertEquals("验证码不能为空", toast());
		String code = Code.getInstance().getCode();
		// Refresh must draw a new code, compared here with the one read before it.
		click(login, "lb_refresh_iv");
		assertNotEquals(code, Code.getInstance().getCode());
		// The leading question mark guarantees the typed code differs from the current one.
		type(login, "lb_code_et", "?" + Code.getInstance().getCode());
		click(login, "lb_confrim_tv");
		assertEquals("验证码不正确", toast());
		type(login, "lb_code_et", Code.getInstance().getCode());
		click(login, "lb_confrim_tv");
		// Once the right code is entered, the form returns still holding the typed account.
		assertEquals("player01", text(login, "lb_account_et"));
	}

	@Test
	public void registerChecksTheFormAndTheServer() {
		server.addAccount("taken01", AuthCode.authCode("secret01"), "another-device");
		Activity login = startGame();
		click(login, "lb_register_layout");
		// "ab_1" is too short and contains an underscore, so the local rule of 6 to 12 letters or
		// digits rejects it; the toast is read at once, before any server call.
		type(login, "lb_account_random_et", "ab_1");
		type(login, "lb_password_random_et", "secret01");
		click(login, "lb_commit_tv");
		assertEquals("账号只能是6至12位英文数字组成", toast());

		type(login, "lb_account_random_et", "taken01");
		click(login, "lb_commit_tv");
		// The duplicate check needs the server's answer, so the toast is awaited, and no login
		// result follows.
		waitFor(() -> "该账号已被注册".equals(toast()));
		assertNull(game.loginResult);

		// A free, valid name registers, logs in, is stored locally, and closes the login screen.
		type(login, "lb_account_random_et", "newbie01");
		click(login, "lb_commit_tv");
		waitFor(() -> game.loginResult != null);
		assertEquals(1, game.loginResult.getCode());
		assertEquals("newbie01", game.loginResult.getUsername());
		assertTrue(UserLoginInfodao.getInstance(game).findUserLoginInfoByName("newbie01"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void oneKeyRegisterShowsTheAccountSavesAPictureAndEnters() {
		Activity login = startGame();
		click(login, "lb_register_layout");
		// With one-key register the server creates the account, and the form fills with its name
		// and plain password.
		click(login, "lb_register_tv");
		waitFor(() -> find(login, "lb_account_et") != null && !text(login, "lb_account_et").isEmpty());
		String username = text(login, "lb_account_et");
		// The server keeps the encoded form of the password that the form shows.
		assertEquals(server.accounts.get(username).password, AuthCode.authCode(text(login, "lb_password_et")));
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The picture is written after a delay on the looper clock, so the clock is moved before
		// waiting for exactly one file.
		later(1000);
		waitFor(() -> pictures.list() != null && pictures.list().length == 1);

		click(login, "lb_login_tv");
		assertEquals(1, game.loginResult.getCode());
		assertEquals(username, game.loginResult.getUsername());
		assertTrue(UserLoginInfodao.getInstance(game).findUserLoginInfoByName(username));
	}

	@Test
	public void webPagesOpenAtTheirAddressesGoBackThroughTheirHistoryAndClose() {
		Activity login = startGame();
		click(login, "lb_forget_pwd_tv");
		Activity page = launchNext();
		WebView web = (WebView) find(page, "lb_content_wv");
		assertEquals("忘记密码", text(page, "lb_title_tv"));
		// The address is the configured page with a random query parameter appended.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(DefaultConfigs.DEFAULT_URL_Forgetpwd + "?random="));
		// The page's JavaScript bridge, registered under the name lb_web, is called directly, as
		// page script would call it.
		CloseWindowJavaScriptInterface bridge = (CloseWindowJavaScriptInterface) shadowOf(web).getJavascriptInterface("lb_web");
		bridge.changeTitle("找回密码");
		assertEquals("找回密码", text(page, "lb_title_tv"));
		shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages now load as on a device
		// The relative path is resolved against the SDK's web base, which gives the full step1
		// address checked below.
		bridge.goByUrlNoCache("page/step1.html");
		idle();
		assertEquals("http://sdk.example/page/step1.html", shadowOf(web).getLastLoadedUrl());
		// A link followed inside the page adds step2 to the history.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://sdk.example/page/step2.html");
		idle();
		// Back returns to step1 and keeps the screen open; a second back, with no earlier page
		// left, closes it.
		click(page, "lb_go_back_tv");
		assertEquals("http://sdk.example/page/step1.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		click(page, "lb_go_back_tv");
		assertTrue(page.isFinishing());

		click(login, "lb_register_layout");
		click(login, "lb_agreement_tv");
		page = launchNext();
		// The agreement address is loaded as configured, with no query added.
		assertEquals(DefaultConfigs.DEFAULT_URL_USER_AGREMENT, shadowOf((WebView) find(page, "lb_content_wv")).getLastLoadedUrl());
		click(page, "lb_cancel_iv");
		assertTrue(page.isFinishing());
	}

	@Test
	public void backCancelsTheLoginAndLeavesTheRegisterScreen() {
		Activity login = startGame();
		click(login, "lb_register_layout");
		// The first back only leaves the register screen for the login form, and gives no result.
		login.onBackPressed();
		assertEquals(View.VISIBLE, find(login, "lb_forget_pwd_tv").getVisibility());
		assertNull(game.loginResult);
		// The second back cancels: the game receives code -1 and the login screen closes.
		login.onBackPressed();
		assertEquals(-1, game.loginResult.getCode());
		assertTrue(login.isFinishing());
	}
}
