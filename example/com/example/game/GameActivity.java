/*
 * Runs a sample game screen that initialises LBSDK with app, game and agent ids and registers
 * itself as the result listener. It then creates the four default plug-ins for user, pay, data and
 * version. Each button calls one plug-in method, and login also runs once as the screen opens.
 * Outcomes come back through the four listener methods, which keep them in public fields and print
 * the code and message in the text view. Activity lifecycle, back and configuration events are
 * passed on to LBSDK.
 */
package com.example.game;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.sdk.LBSDK;
import com.lb.sdk.bean.LoginResult;
import com.lb.sdk.bean.PayParams;
import com.lb.sdk.bean.Response;
import com.lb.sdk.bean.SDKParams;
import com.lb.sdk.bean.UserExtraData;
import com.privoto.def.sdk.DefaultLBData;
import com.privoto.def.sdk.DefaultLBPay;
import com.privoto.def.sdk.DefaultLBUser;
import com.privoto.def.sdk.DefaultLBVersion;

/** An example game: it plays the host's part, loads the channel's four plug-in classes and calls them. */
public class GameActivity extends Activity implements LBSDK.ResultListener {
	/**
	 * Latest result of each kind, null until its first callback; GameTest reads these to wait for
	 * and check outcomes.
	 */
	public LoginResult loginResult;
	public Response payResult, logoutResult, exitResult;
	/**
	 * Plug-ins are created in onCreate right after LBSDK.init; the buttons and GameTest call them
	 * directly.
	 */
	public DefaultLBUser user;
	public DefaultLBPay pay;
	public DefaultLBData data;
	public DefaultLBVersion version;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKParams params = new SDKParams();
		params.put("appID", "1001");
		params.put("gameID", "2001");
		params.put("agent", "lb_agent_01");
		// The activity is both the context and the listener, so login, pay, logout and exit
		// outcomes arrive in the on… methods below.
		LBSDK.getInstance().init(this, params, this);
		user = new DefaultLBUser(this);
		pay = new DefaultLBPay(this);
		data = new DefaultLBData(this);
		version = new DefaultLBVersion(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		resultText = new TextView(this);
		resultText.setText("示例游戏");
		layout.addView(resultText);
		// Each lambda runs on click, so samplePay and sampleRole build fresh parameters on every
		// press, and sampleRole picks up the username once login has answered.
		button(layout, "登录", v -> user.login());
		button(layout, "支付", v -> pay.pay(samplePay()));
		button(layout, "角色数据", v -> data.submitUserData(sampleRole()));
		button(layout, "检查更新", v -> version.checkVersion());
		button(layout, "注销", v -> user.logout());
		button(layout, "退出", v -> user.exit());
		setContentView(layout);

		// Asks for login as soon as the screen is built; Start relies on this to find the login
		// window as the next started activity.
		user.login();
	}

	private void button(LinearLayout layout, String text, View.OnClickListener click) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(click);
		layout.addView(button);
	}

	public static PayParams samplePay() {
		PayParams params = new PayParams();
		params.setRoleId("role1");
		params.setPrice("6");
		params.setServerId("s1");
		params.setProductName("60钻石");
		params.setProductDesc("60颗钻石");
		params.setAttach("attach-1");
		return params;
	}

	/**
	 * Role data for submitUserData; uid is the logged-in username, or an empty string while no
	 * login result has arrived.
	 */
	private UserExtraData sampleRole() {
		UserExtraData role = new UserExtraData();
		role.setDataType(1);
		role.setUid(loginResult == null ? "" : loginResult.getUsername());
		role.setRoleID("role1");
		role.setRoleName("勇者");
		role.setRoleLevel("10");
		role.setServerID("s1");
		role.setServerName("一区");
		role.setMoneyNum("100");
		return role;
	}

	/**
	 * Writes "label：code msg" in the text view; for example, label 注销 with code 1 gives "注销：1 "
	 * followed by the message.
	 */
	private void show(String what, Response result) {
		resultText.setText(what + "：" + result.getCode() + " " + result.getMsg());
	}

	/**
	 * LoginResult is passed to show, so it carries a code and message like any Response; the
	 * username is added to the label.
	 */
	@Override
	public void onLoginResult(LoginResult result) {
		loginResult = result;
		show("登录 " + result.getUsername(), result);
	}

	@Override
	public void onPayResult(Response result) {
		payResult = result;
		show("支付", result);
	}

	@Override
	public void onLogout(Response result) {
		logoutResult = result;
		show("注销", result);
	}

	/**
	 * Only code 1 closes the game; any other code, such as the 0 GameTest sees after cancelling
	 * the confirmation, keeps it running.
	 */
	@Override
	public void onExit(Response result) {
		exitResult = result;
		show("退出", result);
		if (result.getCode() == 1) {
			finish();
		}
	}

	/**
	 * Each lifecycle callback runs the platform's handling first and then forwards the same event
	 * to LBSDK.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LBSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LBSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LBSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LBSDK.getInstance().onDestroy();
	}

	/**
	 * super is not called, so back never closes the activity by itself; LBSDK decides, and
	 * GameTest shows this opens an exit confirmation.
	 */
	@Override
	public void onBackPressed() {
		LBSDK.getInstance().onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LBSDK.getInstance().onConfigurationChanged(newConfig);
	}
}
