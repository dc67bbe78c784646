/*
 * Builds the account registration screen from a layout looked up by name, checks the typed account
 * and password, and sends them to the server on a background task. Clicks on the commit button,
 * the agreement link and the password-visibility toggle all go through onClick, which first
 * refuses to act when the network is down. A successful registration saves the login record
 * through UserLoginInfodao, fills the shared LBAppService login state and the static username and
 * pwd, notifies each listener with loginSuccess and finishes the hosting activity. The register
 * and back views get their handler from the caller through setRegisterOnClick.
 */
package com.privoto.def.sdk.code.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.sdk.utils.AuthCode;
import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.NetworkImpl;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.bean.LogincallBack;
import com.privoto.def.sdk.code.bean.UserInfo;
import com.privoto.def.sdk.code.db.impl.UserLoginInfodao;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.ui.FloatWebActivity;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.tools.DefaultConfigs;
import com.privoto.def.sdk.tools.DefaultGetDataImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class RegisterView extends BaseView {
	private EditText accountRandomEt, passwordRandomEt;
	private TextView registerTv, commitTv;
	private LinearLayout goBackTv;
	private TextView agreementTv;

	private UserInfo userinfo;
	/**
	 * Static flag and credentials shared with ShowView, which also sets them after a one-key
	 * registration; they hold the last registered account rather than data of one instance.
	 */
	public static boolean isSelfRegister = false;
	public static String username, pwd;
	private TextView accountLine, passwordLine;

	private TextView switchIv;
	private LinearLayout switchPasswordLayout;
	private boolean isPasswordShown;
	/**
	 * Static, so each new RegisterView replaces the list that the tasks of every instance will
	 * notify.
	 */
	private static List<OnSDKListener> listeners = null;
	public Activity acontext;

	/**
	 * Views are inflated and bound before initData runs, and the listener list is stored before
	 * any click can start a task that reads it.
	 */
	public RegisterView(Activity context, List<OnSDKListener> lis) {
		acontext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listeners = lis;
		content_view = inflater.inflate(MResource.getIdByName(context, "layout",
				"default_lb_user_register"), null);
		initUI();
		initData();
	}

	private void initUI() {
		accountRandomEt = (EditText) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_account_random_et"));
		passwordRandomEt = (EditText) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_password_random_et"));
		registerTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_register_tv"));
		commitTv = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_commit_tv"));
		goBackTv = (LinearLayout) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_go_back_tv"));
		agreementTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_agreement_tv"));
		switchPasswordLayout = (LinearLayout) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_switch_password_layout"));
		switchIv = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_switch_iv"));
		accountLine = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_account_line"));
		passwordLine = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_password_line"));

		commitTv.setOnClickListener(this);
		agreementTv.setOnClickListener(this);
		accountRandomEt.setOnFocusChangeListener(change);
		passwordRandomEt.setOnFocusChangeListener(change);
		switchPasswordLayout.setOnClickListener(this);

	}

	private void initData() {
		userinfo = new UserInfo();

		userinfo.setAgent(LBAppService.agentid);
	}

	/**
	 * Shared by both edit texts; the underline of the focused field gets the highlight color and
	 * the other field's underline gets the neutral color.
	 */
	private View.OnFocusChangeListener change = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText) v;
			if (hasFocus) {
				if (et.getId() == accountRandomEt.getId()) {
					accountLine.setBackgroundColor(Color.parseColor("#f0e125"));
					passwordLine.setBackgroundColor(Color.parseColor("#bebeb9"));
				}
				if (et.getId() == passwordRandomEt.getId()) {
					accountLine.setBackgroundColor(Color.parseColor("#bebeb9"));
					passwordLine.setBackgroundColor(Color.parseColor("#f0e125"));
				}
				// On focus gain the hint is moved into the view's tag and cleared; on focus loss
				// it is read back from the tag, so restoring depends on an earlier focus gain
				// having stored it.
				String s = et.getHint().toString();
				et.setTag(s);
				et.setHint(null);
			} else {
				et.setHint(et.getTag().toString());
			}
		}
	};

	/**
	 * Sends the registration on a worker thread and handles the reply back on the UI thread.
	 */
	private class RegisterAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private String uname;
		private String password;

		public RegisterAsyTask(String username, String password) {
			this.uname = username;
			this.password = password;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", uname);

			// Only the password goes through AuthCode.authCode; the other fields are sent as read
			// from LBAppService and its device info.
			map.put("password", AuthCode.authCode(password));
			map.put("device", LBAppService.dm.getDevice());
			map.put("gameid", LBAppService.gameid);
			map.put("imei", LBAppService.dm.getImei());
			map.put("agent", LBAppService.agentid);
			map.put("appid", LBAppService.appid);
			map.put("deviceinfo", LBAppService.dm.getDeviceinfo());
			map.put("fromflag", "1");
			map.put("mac", LBAppService.dm.getMac());
			return DefaultGetDataImpl.getInstance(acontext).register(map);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// The progress dialog opened in onClick is closed before any branch, so it does not
			// stay open on failure.
			DialogUtil.dismissDialog();

			// A null or empty reply is treated as a network failure and shown as a short retry
			// toast.
			if (result == null || result.isEmpty()) {

				T.showShort(acontext, "网络请求失败请重试");

				return;
			}
			// The code is compared as a string, so both a numeric 200 and the text "200" match.
			if ("200".equals(String.valueOf(result.get("code")))) {

				RegisterView.isSelfRegister = true;
				// username and pwd are taken from the server's data map, not from the typed
				// fields.
				Map<String, Object> data = (Map<String, Object>) result.get("data");
				username = String.valueOf(data.get("username"));
				pwd = String.valueOf(data.get("password"));
				LogincallBack loginCallback = new LogincallBack();
				// An existing record for this name is updated, otherwise a new one is saved, so
				// each name is stored once.
				if (UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(
						username)) {
					UserLoginInfodao.getInstance(acontext).updateUserLoginByName(
							username, pwd, data.get("loginImeiId"),
							data.get("gamename"));
				} else {
					UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username,
							pwd, data.get("loginImeiId"), data.get("gamename"));
				}

				LBAppService.isLogin = true;
				userinfo.setUsername(username);
				userinfo.setPassword(pwd);
				userinfo.setUid(String.valueOf(data.get("userid")));
				LBAppService.userinfo = userinfo;
				LBAppService.isFirstLogin = false;

				loginCallback.setLogintime(String.valueOf(data.get("time")));
				loginCallback.setSign(String.valueOf(data.get("sign")));
				loginCallback.setUsername(username);
				// Every listener is told before the activity is finished.
				for (OnSDKListener listener : listeners) {
					listener.loginSuccess(loginCallback);
				}
				acontext.finish();

			} else {
				// Otherwise the server's msg is shown, or the retry text when that message is
				// empty.
				String msg = "";
				if ("".equals(String.valueOf(result.get("msg")))) {
					msg = "网络请求失败请重试";
				} else {
					msg = String.valueOf(result.get("msg"));
				}
				T.showShort(acontext, msg);
			}

		}
	}

	@Override
	public void onClick(View view) {
		// Runs before the view checks, so while offline every click here, including the password
		// toggle, only shows a toast.
		if (!NetworkImpl.isNetWorkConneted(acontext)) {
			T.showShort(acontext, "网络连接错误，请检查当前网络状态！");
			return;
		}
		if (commitTv != null && view.getId() == commitTv.getId()) {
			String username = accountRandomEt.getText().toString().trim();
			String password = passwordRandomEt.getText().toString().trim();
			// Both trimmed fields must be 6 to 12 ASCII letters or digits: "abc12" fails on
			// length, "abc_123" fails the pattern, "abc123" passes.
			Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
			Matcher usernameMatcher = p.matcher(username);
			Matcher passwordMatcher = p.matcher(password);
			// Empty checks come first so an empty field gets its own message instead of the length
			// message.
			if (TextUtils.isEmpty(username)) {
				T.showShort(acontext, "请输入账号");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				T.showShort(acontext, "请输入密码");
				return;
			}
			if (username.length() < 6 || username.length() > 12
					|| !usernameMatcher.matches()) {
				T.showShort(acontext, "账号只能是6至12位英文数字组成");
				return;
			}
			if (password.length() < 6 || password.length() > 12
					|| !passwordMatcher.matches()) {
				T.showShort(acontext, "密码只能是6至12位英文数字组成");
				return;
			}

			// 注册事件
			if (userinfo == null) {
				// Recreates the user info if it is missing, since the task fills it on success.
				initData();
			}

			// The dialog shown here is closed in onPostExecute.
			DialogUtil.showDialog(acontext, "正在注册账号...");
			new RegisterAsyTask(username, password).execute();
		} else if (agreementTv != null && view.getId() == agreementTv.getId()) {// 跳转到用户协议页面
			web("用户注册协议", DefaultConfigs.DEFAULT_URL_USER_AGREMENT);
		} else if (switchPasswordLayout != null
				&& view.getId() == switchPasswordLayout.getId()) {
			// isPasswordShown starts false, so the first tap shows the text with the on icon; each
			// later tap flips both back.
			if (!isPasswordShown) {
				switchIv.setBackgroundResource(MResource.getIdByName(acontext,
						"drawable", "default_lb_switch_password"));
				passwordRandomEt
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				switchIv.setBackgroundResource(MResource.getIdByName(acontext,
						"drawable", "default_lb_switch_password_off"));
				passwordRandomEt
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			isPasswordShown = !isPasswordShown;
			passwordRandomEt.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = passwordRandomEt.getText();
			// Selection needs a Spannable, so the cast is guarded.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}

		}

	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * Opens FloatWebActivity with the title and url as extras; used here for the user agreement
	 * page.
	 */
	public void web(String title, String url) {
		Intent intent_view = new Intent(acontext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", title);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		acontext.startActivity(intent_view);
	}

	/**
	 * The register and back views have no branch in onClick; the caller supplies their handler
	 * here, after the constructor has bound them.
	 */
	public void setRegisterOnClick(View.OnClickListener onclick) {
		registerTv.setOnClickListener(onclick);
		goBackTv.setOnClickListener(onclick);
	}
}
