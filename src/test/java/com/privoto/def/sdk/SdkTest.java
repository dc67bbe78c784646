/*
 * Gives the Robolectric tests a shared setup and a set of helpers. Before each test the SDK's
 * static state is reset by reflection and a server is started; subclasses then drive the example
 * game through helpers that find views by resource name, click them, type into them and read
 * toasts. waitFor idles the main looper at the current time and sleeps between checks so other
 * threads can answer, while later moves the looper's clock so delayed tasks can run. startGame and
 * launchNext turn each started activity into a created, resumed one, because Robolectric only
 * records the start.
 */
package com.privoto.def.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.lb.sdk.LBApplication;
import com.lb.sdk.LBSDK;
import com.lb.sdk.utils.AuthCode;
import com.lb.sdk.utils.MResource;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.LBSDKManager;
import com.privoto.def.sdk.code.db.impl.UserLoginInfodao;
import com.privoto.def.sdk.code.ui.FloatWebActivity;
import com.privoto.def.sdk.code.ui.LoginActivity;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.code.utils.DownloadService;
import com.privoto.def.sdk.code.utils.FloatViewImpl;
import com.privoto.def.sdk.code.utils.UpdateManager;
import com.privoto.def.sdk.code.view.LoginView;
import com.privoto.def.sdk.code.view.RegisterView;
import com.privoto.def.sdk.tools.DefaultGetDataImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Runs each job from the example game against a fresh server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	/**
	 * Holds the accounts and orders that tests seed and inspect.
	 */
	protected SdkServer server;
	protected ActivityController<GameActivity> gameController;
	/**
	 * Set by startGame; its loginResult and payResult fields hold what the SDK last reported.
	 */
	protected GameActivity game;

	@Before
	public void startServer() throws Exception {
		// Statics are cleared before the server starts, so no singleton or flag from an earlier
		// test is reused.
		resetStatics();
		server = SdkServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Robolectric keeps classes between tests: the singletons and flags start over as in a new process. */
	private static void resetStatics() throws Exception {
		// Each of these classes keeps its singleton in a static field named instance.
		for (Class<?> type : new Class<?>[] { DefaultLBSDK.class, LBSDKManager.class, LBSDK.class,
				UserLoginInfodao.class, FloatViewImpl.class }) {
			set(type, "instance", null);
		}
		set(DefaultGetDataImpl.class, "getdataImpl", null);
		set(UpdateManager.class, "updateManager", null);
		for (String field : new String[] { "mFloatLayout", "menuFloatlayout", "popWindow", "floatHidePlace",
				"placeParams", "sensor" }) {
			set(FloatViewImpl.class, field, null);
		}
		set(FloatViewImpl.class, "isShow", false);
		set(DialogUtil.class, "mDialog", null);
		set(DialogUtil.class, "ISSHOW", false);
		set(LBAppService.class, "userinfo", null);
		set(LBAppService.class, "isLogin", false);
		set(LBAppService.class, "isFirstLogin", true);
		set(LoginView.class, "ignoreLoginResult", false);
		set(RegisterView.class, "isSelfRegister", false);
		set(LoginActivity.class, "flag", 0);
		set(DownloadService.class, "currentInfo", null);
		// Public, so it is set directly, back to the value its declaration gives.
		LBApplication.STATUS = 0;
		FloatWebActivity.loadHistoryUrls.clear();
	}

	/**
	 * Works only on static fields, since null is passed as the target. A misspelled name throws
	 * NoSuchFieldException, and a static final field cannot be set this way; either one breaks
	 * every test's setup.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper, its clock standing still, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Up to 1000 rounds with a 10 ms sleep each, so at least about ten seconds of real time
		// pass before it times out.
		for (int i = 0; i < 1000; i++) {
			// Idles before the first check, so queued tasks run even when the condition already
			// holds.
			idle();
			if (condition.getAsBoolean()) return;
			try {
				// The sleep gives background threads, such as network calls, time to answer, while
				// the looper clock stays where it is.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper's clock. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates and shows the activity that was started last, as the device would. */
	protected static Activity launchNext() {
		// Takes and removes the latest started intent; when nothing was started it is null and the
		// lookup below fails.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			// setup runs the activity through create, start and resume with that intent, as a
			// launch on a device would.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static View find(View root, String id) {
		// The id is resolved by name at run time; an absent view gives null, which the captcha
		// test relies on.
		return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
	}

	protected static View find(Activity activity, String id) {
		return find(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, String id) {
		return ((TextView) find(root, id)).getText().toString();
	}

	protected static String text(Activity activity, String id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(Activity activity, String id, String text) {
		((TextView) find(activity, id)).setText(text);
	}

	protected static void click(View root, String id) {
		find(root, id).performClick();
	}

	protected static void click(Activity activity, String id) {
		find(activity, id).performClick();
	}

	/** Presses the example game's button with this label. */
	protected void press(String label) {
		// Expects the game's content view to hold one ViewGroup whose children are the buttons.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof Button && label.equals(((Button) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the SDK sees the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected static String toast() {
		// Returns the latest toast, so an older message still matches until another toast is
		// shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the game, shows the login window that it asks for and waits out the first start's account search. */
	protected Activity startGame() {
		// setup creates and resumes the game, whose start asks the SDK for the login screen.
		gameController = Robolectric.buildActivity(GameActivity.class).setup();
		game = gameController.get();
		Activity login = launchNext();
		// The search runs under a dialog, so the dialog closing marks the form as ready.
		waitFor(() -> !DialogUtil.isShowing());
		return login;
	}

	/** Logs player01 in through the login form. */
	protected Activity login() {
		// Tied to another device, so the account signs in through the form rather than by an
		// automatic login.
		server.addAccount("player01", AuthCode.authCode("secret01"), "another-device");
		Activity login = startGame();
		type(login, "lb_account_et", "player01");
		type(login, "lb_password_et", "secret01");
		click(login, "lb_login_tv");
		waitFor(() -> game.loginResult != null);
		return login;
	}
}
