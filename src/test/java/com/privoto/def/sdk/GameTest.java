/*
 * Drives the example game under Robolectric against the test server and checks each SDK feature
 * end to end. The features covered are role data, the update download with pause, resume, cancel
 * and install, logout and account switching, exit confirmation, and the floating ball and its
 * menu. It also covers session timing and which methods each plug-in supports. The tests read
 * outcomes from the game's public result fields, the server's recorded requests, toasts,
 * notifications and the windows added to the window manager.
 */
package com.privoto.def.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.game.GameActivity;
import com.lb.sdk.LBApplication;
import com.lb.sdk.utils.SPUtils;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.code.utils.DownloadService;
import com.privoto.def.sdk.code.utils.UpdateManager;
import com.privoto.def.sdk.tools.DefaultConfigs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;

public class GameTest extends SdkTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void roleDataReachesTheServerWithTheUserAndOfflineOnlyToasts() {
		// After login, the role-data button posts the sample role with the user's name. Offline,
		// the same button only shows a toast, and the server still holds a single entry.
		login();
		press("角色数据");
		waitFor(() -> !server.roleData.isEmpty());
		assertEquals("player01", server.roleData.get(0).get("username"));
		assertEquals("role1", server.roleData.get(0).get("roleid"));
		offline();
		press("角色数据");
		assertEquals("网络连接错误，请检查网络", toast());
		assertEquals(1, server.roleData.size());
	}

	/** A text of the download's progress notification. */
	private String notice(String id) {
		// Reads the view with the given id from the content layout of notification 200. It returns
		// null when that notification is absent, which tests use to check that it was cancelled.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(200);
		return notification == null ? null : text(notification.contentView.apply(app, null), id);
	}

	/** Checks for a newer version and shows its update dialog. */
	private View updateDialog() {
		// Version 2 is newer than the running one. The 32 KiB of bytes seeded with 1 are the same
		// on every run, and the download test compares them byte for byte.
		server.latestVersion = 2;
		server.updateFile = new byte[32 * 1024];
		new Random(1).nextBytes(server.updateFile);
		// The service is created here so that its onBind binder can be handed to Robolectric for
		// the later bind.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null)); // the device's part: connecting the bound service
		press("检查更新");
		waitFor(() -> UpdateManager.getInstance().view != null);
		return UpdateManager.getInstance().view;
	}

	/** Checks for a newer version and starts its download, pausing it at once. */
	private View pausedDownload() {
		View dialog = updateDialog();
		click(dialog, "lb_update_now");
		synchronized (server) { // the download waits for the server until the test has paused it
			idle();
			// The pause click happens while the server is held, so the download is paused before
			// it can progress.
			click(dialog, "lb_update_version_percent");
		}
		// The pause shows in the notification text and in the dialog's resume button becoming
		// visible.
		waitFor(() -> "已暂停，".equals(notice("lb_pause_update")));
		assertEquals(View.VISIBLE, find(dialog, "lb_update_version_pause").getVisibility());
		return dialog;
	}

	@Test
	public void newerVersionDownloadsPausesResumesAndOffersInstall() throws Exception {
		startGame();
		// With the same version as the server, only the check's busy dialog appears, and the test
		// waits for it to close.
		press("检查更新");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(UpdateManager.getInstance().view); // the same version: nothing shows

		View dialog = pausedDownload();
		// Resuming finishes the download: the cancel button becomes the install button, the
		// notification offers install, and the file on /sdcard matches the server's bytes.
		click(dialog, "lb_update_version_pause");
		waitFor(() -> "马上安装".equals(text(dialog, "lb_update_cancel")) && "点击安装".equals(notice("lb_go_update")));
		assertArrayEquals(server.updateFile, Files.readAllBytes(Paths.get("/sdcard/UpdateRelease.apk")));
		click(dialog, "lb_update_cancel");
		// The install click starts an activity for the APK MIME type, pointing at the saved file's
		// path.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("/sdcard/UpdateRelease.apk", install.getData().getPath());
	}

	@Test
	public void cancellingTheDownloadClosesItsDialogAndNotification() {
		startGame();
		View dialog = pausedDownload();
		// Cancelling a paused download removes the notification and the dialog and leaves
		// LBApplication.STATUS at -4.
		click(dialog, "lb_update_cancel");
		idle();
		assertNull(notice("lb_pause_update"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(-4, LBApplication.STATUS);
	}

	@Test
	public void aDownloadThatCannotReachTheServerStopsAsPaused() {
		startGame();
		View dialog = updateDialog();
		// With the server stopped before the download starts, the failure ends in the paused
		// state.
		server.stop();
		click(dialog, "lb_update_now");
		waitFor(() -> "已暂停，".equals(notice("lb_pause_update")));
		assertEquals(View.VISIBLE, find(dialog, "lb_update_version_pause").getVisibility());
	}

	@Test
	public void logoutTellsTheServerAndNeedsLoginAgain() {
		login();
		// A successful logout reports code 1, clears the login flag and is recorded on the server
		// under the user's name; pay then asks for login again.
		press("注销");
		waitFor(() -> game.logoutResult != null);
		assertEquals(1, game.logoutResult.getCode());
		assertFalse(LBAppService.isLogin);
		assertEquals("player01", server.logouts.get(0).get("username"));
		press("支付");
		assertEquals("请先登录！", toast());
	}

	@Test
	public void logoutThatTheServerRefusesGivesCodeZero() {
		login();
		// Removing the account makes the server refuse the logout, so the code is 0 and the login
		// flag stays set.
		server.accounts.remove("player01");
		press("注销");
		waitFor(() -> game.logoutResult != null);
		assertEquals(0, game.logoutResult.getCode());
		assertTrue(LBAppService.isLogin);
	}

	@Test
	public void switchAccountLogsOut() {
		login();
		// Switching account runs a logout and reports through onLogout with code 1.
		DefaultLBSDK.getInstance().switchAccount();
		waitFor(() -> game.logoutResult != null);
		assertEquals(1, game.logoutResult.getCode());
		assertFalse(LBAppService.isLogin);
	}

	@Test
	public void exitAsksFirst() {
		startGame();
		// Back goes to the SDK, which asks for confirmation. Cancel reports 0 and keeps the game
		// open; confirm reports 1 and finishes it.
		game.onBackPressed();
		assertEquals("是否确认退出？", text(DialogUtil.view, "lb_msg_tv"));
		click(DialogUtil.view, "lb_cancel_tv");
		assertEquals(0, game.exitResult.getCode());
		assertFalse(game.isFinishing());
		press("退出");
		click(DialogUtil.view, "lb_confirm_tv");
		assertEquals(1, game.exitResult.getCode());
		assertTrue(game.isFinishing());
	}

	/**
	 * Searches every view added to the window manager and returns the root of the first one
	 * holding a view with this id, or null if none does.
	 */
	private View floatWindow(String id) {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (find(view, id) != null) return view;
		}
		return null;
	}

	/**
	 * Sends one touch event, with down time and event time 0, straight to the view.
	 */
	private static void touch(View ball, int action, int x, int y) {
		ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Shows the floating ball as the game comes back, taps it at the screen's edge and clicks a menu item. */
	private void floatMenu(String item) {
		// pause then resume brings the ball up. A down and an up at the same point near the left
		// edge, with no move between them, count as a tap that opens the menu.
		gameController.pause().resume();
		View ball = floatWindow("lb_float_btn");
		touch(ball, MotionEvent.ACTION_DOWN, 1, 100);
		touch(ball, MotionEvent.ACTION_UP, 1, 100);
		click(floatWindow(item), item);
	}

	@Test
	public void floatingBallShowsWhileTheGameRunsAndItsMenuWorks() {
		login();
		// The ball is absent right after login, appears on resume and is removed on stop.
		assertNull(floatWindow("lb_float_btn"));
		gameController.pause().resume();
		assertNotNull(floatWindow("lb_float_btn"));
		gameController.pause().stop();
		assertNull(floatWindow("lb_float_btn"));
		gameController.restart();

		// Help opens the pay help page. User centre opens the user page with gameid 2001 from
		// GameActivity's params and the logged-in name. Logout asks for confirmation and then
		// reports code 1.
		floatMenu("lb_float_help_layout");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals("帮助", page.getStringExtra("title"));
		assertEquals(DefaultConfigs.DEFAULT_URL_PAY_HELP, page.getStringExtra("url"));
		floatMenu("lb_float_user_center_layout");
		page = shadowOf(app).getNextStartedActivity();
		assertEquals("个人中心", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").startsWith(DefaultConfigs.DEFAULT_URL_Float_USER + "?gameid=2001&username=player01"));

		floatMenu("lb_float_logout_layout");
		click(floatWindow("lb_confirm_tv"), "lb_confirm_tv");
		waitFor(() -> game.logoutResult != null);
		assertEquals(1, game.logoutResult.getCode());
	}

	@Test
	public void draggingTheBallOntoTheHideAreaAsksBeforeHiding() {
		login();
		gameController.pause().resume();
		View ball = floatWindow("lb_float_btn");
		touch(ball, MotionEvent.ACTION_DOWN, 1, 100);
		// The ball is dragged to (100, 300) and released 10 px inside the hide area's window
		// position. This removes the ball and the area and opens a confirmation, and confirming
		// leaves the ball hidden.
		touch(ball, MotionEvent.ACTION_MOVE, 100, 300);
		WindowManager.LayoutParams area = (WindowManager.LayoutParams) floatWindow("lb_hide").getLayoutParams();
		touch(ball, MotionEvent.ACTION_UP, area.x + 10, area.y + 10);
		assertNull(floatWindow("lb_float_btn"));
		assertNull(floatWindow("lb_hide"));
		View ask = floatWindow("lb_alert_msg_tv");
		assertEquals(View.VISIBLE, find(ask, "lb_alert_msg_tv").getVisibility());
		click(ask, "lb_confirm_tv");
		assertNull(floatWindow("lb_alert_msg_tv"));
		assertNull(floatWindow("lb_float_btn"));
	}

	@Test
	public void sessionLengthIsKeptAndSentWithTheUserAtTheNextStart() throws Exception {
		login();
		Thread.sleep(1100); // the session is timed by the real clock, in seconds
		// Stopping stores a session length of at least 1 s under session_time. The next game start
		// sends it with the user name, the length and app id 1001.
		gameController.pause().stop();
		assertTrue((Long) SPUtils.get(game, "session_time", 0L) >= 1);
		Robolectric.buildActivity(GameActivity.class).setup();
		waitFor(() -> !server.sessions.isEmpty());
		Map<String, String> session = server.sessions.get(0);
		assertEquals("player01", session.get("username"));
		assertTrue(Long.parseLong(session.get("sessiontime")) >= 1);
		assertEquals("1001", session.get("appid"));
	}

	@Test
	public void aSessionStartedAfterALongAbsenceIsKeptWhenItStops() throws Exception {
		login();
		gameController.pause().stop();
		// end_time is private, so reflection moves it 31 s back, and the restart then counts as a
		// new session.
		Field endTime = DefaultLBSDK.class.getDeclaredField("end_time");
		endTime.setAccessible(true);
		endTime.set(DefaultLBSDK.getInstance(), System.currentTimeMillis() / 1000 - 31); // away for 31 s
		gameController.restart().resume(); // a new session: the one kept so far is sent
		// Removing the stored value first shows that the following stop writes a new one, because
		// -1 is only the default.
		SPUtils.remove(game, "session_time");
		gameController.pause().stop();
		assertNotEquals(-1L, SPUtils.get(game, "session_time", -1L));
	}

	@Test
	public void onlyTheUserPluginLimitsItsMethods() {
		startGame();
		// The user plug-in supports login, logout and exit but not pay; the other three plug-ins
		// each support their own method.
		for (String method : new String[] { "login", "logout", "exit" }) {
			assertTrue(game.user.isSupportMethod(method));
		}
		assertFalse(game.user.isSupportMethod("pay"));
		assertTrue(game.pay.isSupportMethod("pay") && game.data.isSupportMethod("submitUserData")
				&& game.version.isSupportMethod("checkVersion"));
	}
}
