/*
 * Shows the account and password from a one-key registration and turns a tap on the login button
 * into a completed login. oneKeyRegister opens a progress dialog and starts a background task that
 * generates a password, asks the server for an account, writes both into the text views, saves the
 * login record and copies the credentials into RegisterView's statics before calling the caller's
 * onRegisterBack. The static username, sign and time it fills are read later by onClick, so a
 * login tap carries real values only after a successful one-key registration.
 */
package com.privoto.def.sdk.code.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.AuthCode;
import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.bean.LogincallBack;
import com.privoto.def.sdk.code.bean.UserInfo;
import com.privoto.def.sdk.code.db.impl.UserLoginInfodao;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.ui.LoginActivity;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.tools.DefaultGetDataImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键注册后的显示界面
 *
 */
@SuppressLint("NewApi")
public class ShowView extends BaseView {
	private UserInfo userinfo;
	/**
	 * Static fields written by the task's onPostExecute and read by onClick.
	 */
	public static String  username, pwd,sign,time;
	private TextView loginTv;
	private TextView accountEt, passwordEt;
	/**
	 * Static like acontext, so each new ShowView replaces both for every instance.
	 */
	private static List<OnSDKListener> listeners = null;
	public static Activity acontext;

	public ShowView(Activity context, List<OnSDKListener> lis) {
		acontext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listeners = lis;
		content_view = inflater.inflate(MResource.getIdByName(context, "layout",
				"default_lb_show_user"), null);
		initUI();
		initData();
	}

	private void initUI() {
		loginTv = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_login_tv"));
		accountEt = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_account_et"));
		passwordEt = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_password_et"));

		loginTv.setOnClickListener(this);
	}

	private void initData() {
		userinfo = new UserInfo();
		userinfo.setAgent(LBAppService.agentid);

	}

	@Override
	public void onClick(View view) {
		// Publishes the login to LBAppService and to every listener, then finishes the activity
		// and resets LoginActivity.flag to 0.
		if (loginTv != null && view.getId() == loginTv.getId()) {
			LogincallBack loginCallback = new LogincallBack();
			LBAppService.isLogin = true;
			LBAppService.userinfo = userinfo;
			LBAppService.isFirstLogin = false;
			loginCallback.setLogintime(time);
			loginCallback.setSign(sign);
			loginCallback.setUsername(username);
			for (OnSDKListener listener : listeners) {				
				listener.loginSuccess(loginCallback);
			}
			acontext.finish();
			LoginActivity.flag=0;
		}

	}

	private class UserOneKeyRegisterTask extends
			AsyncTask<Void, Void, Map<String, Object>> {
		public LoginActivity.onRegisterBack onRegisterBack;

		public UserOneKeyRegisterTask(LoginActivity.onRegisterBack onRegisterBack) {
			this.onRegisterBack = onRegisterBack;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("appid", LBAppService.appid);
			// The generated password is kept in the static pwd so the same plain value can be
			// shown in passwordEt after the reply; only its AuthCode form is sent.
			pwd = AppUtil.randStr(6);
			map.put("password", AuthCode.authCode(pwd));
			map.put("device", LBAppService.dm.getDevice());
			map.put("gameid", LBAppService.gameid);
			map.put("imei", LBAppService.dm.getImei());
			map.put("agent", LBAppService.agentid);
			map.put("deviceinfo", LBAppService.dm.getDeviceinfo());
			map.put("fromflag", "1");
			map.put("mac", LBAppService.dm.getMac());

			return DefaultGetDataImpl.getInstance(acontext).oneRegister(map);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// 关闭加载框
			DialogUtil.dismissDialog();

			if (result == null || result.isEmpty()) {
				T.showShort(acontext, "网络请求失败请重试");
				return;
			}

			if ("200".equals(String.valueOf(result.get("code")))) {

				// The account name comes from the server; the shown password is the generated pwd,
				// while the stored and shared password is the server's password field.
				Map<String, Object> res = (Map<String, Object>) result.get("data");

				accountEt.setText(String.valueOf(res.get("username")));
				passwordEt.setText(pwd);
				username = String.valueOf(res.get("username"));
				sign = String.valueOf(res.get("sign"));
			    time = String.valueOf(res.get("time"));
			    String password = String.valueOf(res.get("password"));
				userinfo.setUsername(username);
				userinfo.setPassword(password);
				userinfo.setUid(String.valueOf(res.get("userid")));
				// 保存记住该账号信息密码
				if (UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(
						username)) {

					// Updates the record if one exists for the name, else saves a new one, so each
					// name is kept once.
					UserLoginInfodao.getInstance(acontext).updateUserLoginByName(
							username, password, res.get("loginImeiId"),
							res.get("gamename"));
				} else {
					UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(
							username, password, res.get("loginImeiId"),
							res.get("gamename"));
				}
				// Marks the account as self-registered so code reading RegisterView's statics sees
				// these credentials.
				RegisterView.isSelfRegister = true;
				RegisterView.username = username;
				RegisterView.pwd = password;
				// The caller's callback runs only on success; a failure shows only a toast.
				onRegisterBack.toRegister();

			} else {
				T.showShort(acontext, "一键注册失败");
			}

		}
	}

	/**
	 * Recreates userinfo if it is null, shows the dialog that onPostExecute closes, then runs the
	 * task.
	 */
	public void oneKeyRegister(LoginActivity.onRegisterBack onregister) {
		if (userinfo == null) {
			initData();
		}
		DialogUtil.showDialog(acontext, "正在加载中...");
		new UserOneKeyRegisterTask(onregister).execute();
	}

	@Override
	public View getContentView() {
		return content_view;
	}

}
