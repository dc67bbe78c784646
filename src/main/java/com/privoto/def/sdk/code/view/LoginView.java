/*
 * Runs the SDK login screen inside a host Activity. It inflates a layout looked up by name and
 * fills the account and password fields from the last login stored on the device, then sends the
 * credentials to the server on a background task. On first install it first asks the server for
 * accounts tied to the device's mac and imei, saves them in the local login table and clears the
 * first-install flag before it reads the stored user. A successful login updates or inserts the
 * local record, stores the user on LBAppService, notifies each listener and finishes the Activity;
 * a failure notifies listeners with an error. The static fields are replaced by every new instance
 * for the whole class.
 */
package com.privoto.def.sdk.code.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.AuthCode;
import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.Md5Util;
import com.lb.sdk.utils.NetworkImpl;
import com.lb.sdk.utils.T;
import com.lb.sdk.utils.ThreadPoolManager;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.bean.LoginErrorMsg;
import com.privoto.def.sdk.code.bean.LogincallBack;
import com.privoto.def.sdk.code.bean.UserInfo;
import com.privoto.def.sdk.code.component.MyListView;
import com.privoto.def.sdk.code.db.impl.UserLoginInfodao;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.ui.FloatWebActivity;
import com.privoto.def.sdk.code.ui.LoginActivity;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.tools.DefaultConfigs;
import com.privoto.def.sdk.tools.DefaultGetDataImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
@SuppressLint("NewApi")
public class LoginView extends BaseView {
	private TextView welcomeTv, loginTv, switchAccountTv, forgetPwdTv, // 登录页
			circleIcon; // 转圈动画
	private TextView loginUsernameLine, loginPasswordLine;
	private EditText accountEt, passwordEt;
	private RelativeLayout loginLayout, switchAccountLoading; // 正在切换账号
	private LinearLayout userSelectLayout;
	private LinearLayout registerLayout;
	private static List<OnSDKListener> listeners;
	/**
	 * Counts failed logins in this view; once it is above 5, the next failure calls show.show()
	 * instead of returning to the form.
	 */
	private int count = 0;
	public static Activity acontext;
	private SharedPreferences sp;
	private UserInfo userInfo;

	private UserLoginAsyTask loginTask;
	private List<UserInfo> user;
	private UserAdapter userAdapter;
	private PopupWindow popUserSelect;
	private UserInfo userSelect;
	/**
	 * Callback run when failures pass the limit held in count.
	 */
	private static LoginActivity.OnShowView show;// 接口回调

	// 为 true 时忽略本次登录结果的回调
	public static boolean ignoreLoginResult = false;

	/**
	 * The static fields are assigned before inflating because initUI resolves resource ids through
	 * acontext. initData reads the EditTexts, so it must run after initUI; loading runs
	 * asynchronously, so the fields are usually still empty then and the username and password
	 * stay null.
	 */
	public LoginView(Activity ctx, List<OnSDKListener> listenerList,
			LoginActivity.OnShowView showView) {
		acontext = ctx;
		listeners = listenerList;
		show = showView;
		// inflater and content_view are fields of BaseView; UserAdapter and userselect reuse this
		// inflater.
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(
				MResource.getIdByName(ctx, "layout", "default_lb_login"), null);
		initUI();
		initData();
	}

	private void initUI() {
		switchAccountLoading = (RelativeLayout) content_view
				.findViewById(MResource.getIdByName(acontext, "id",
						"lb_switch_account_loading"));
		switchAccountTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_switch_account_tv"));
		circleIcon = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_circle_icon"));
		loginLayout = (RelativeLayout) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_login_layout")); // 账号密码
		accountEt = (EditText) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_account_et"));
		passwordEt = (EditText) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_password_et"));
		userSelectLayout = (LinearLayout) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_user_select_layout")); // 历史登录
		loginTv = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_login_tv"));
		registerLayout = (LinearLayout) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_register_layout"));
		forgetPwdTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_forget_pwd_tv"));
		welcomeTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_welcome_tv"));
		loginUsernameLine = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_login_username_line"));
		loginPasswordLine = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_login_password_line"));
		// The loading panel starts hidden; only showquick makes it visible.
		switchAccountLoading.setVisibility(View.GONE);
		forgetPwdTv.setOnClickListener(this);
		userSelectLayout.setOnClickListener(this);
		loginTv.setOnClickListener(this);
		switchAccountTv.setOnClickListener(this);
		// Register clicks have no branch in onClick; setRegisterOnClick replaces this listener.
		registerLayout.setOnClickListener(this);
		accountEt.setOnFocusChangeListener(change);

		passwordEt.setOnFocusChangeListener(change);
		// Starts asynchronous loading that fills the fields later and may trigger an automatic
		// login.
		loadUserLogin(); // 加载本地或服务器上的账号
	}

	/**
	 * 提示文字的设置 ，移除，移上事件
	 */
	private View.OnFocusChangeListener change = new View.OnFocusChangeListener() {

		// The focused field's underline gets one colour and the other field's underline the second
		// colour, and the hint is hidden while the field has focus.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText) v;
			if (hasFocus) {
				if (et.getId() == accountEt.getId()) {
					loginUsernameLine.setBackgroundColor(Color
							.parseColor("#f0e125"));
					loginPasswordLine.setBackgroundColor(Color
							.parseColor("#bebeb9"));
				}
				if (et.getId() == passwordEt.getId()) {
					loginUsernameLine.setBackgroundColor(Color
							.parseColor("#bebeb9"));
					loginPasswordLine.setBackgroundColor(Color
							.parseColor("#f0e125"));
				}
				// The hint is kept in the view's tag so the focus-loss branch can put it back;
				// that branch depends on this tag having been set first.
				String hint = et.getHint().toString();
				et.setTag(hint);
				et.setHint(null);
			} else {
				et.setHint(et.getTag().toString());
			}

		}
	};

	/**
	 * An empty or blank field becomes null rather than an empty string; the agent id is fixed here
	 * and kept through later logins.
	 */
	private void initData() {
		userInfo = new UserInfo();
		userInfo.setAgent(LBAppService.agentid);
		String username = accountEt.getText().toString().trim();
		String pwd = passwordEt.getText().toString().trim();
		userInfo.setUsername(TextUtils.isEmpty(username) ? null : username);
		userInfo.setPassword(TextUtils.isEmpty(pwd) ? null : pwd);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	@Override
	public void onClick(View v) {
		// 如果判断的网络不可用
		if (!NetworkImpl.isNetWorkConneted(acontext)) {
			T.showShort(acontext, "网络连接错误，请检查当前网络状态！");
			return;
		}
		if (loginTv != null && v.getId() == loginTv.getId()) {
			String username = accountEt.getText().toString().trim();
			String password = passwordEt.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				T.showShort(acontext, "用户名不能为空");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				T.showShort(acontext, "密码不能为空");
				return;
			}

			// Clearing the flag lets this result reach the listeners, and clearing isSelfRegister
			// makes getSqliteUser use the stored record instead of the register view's values.
			ignoreLoginResult = false;
			RegisterView.isSelfRegister = false;
			DialogUtil.showDialog(LoginView.acontext, "正在登录中...");
			login(username, password);

		} else if (switchAccountTv != null
				&& v.getId() == switchAccountTv.getId()) {
			// A pending automatic login still runs, but its result is only saved locally and then
			// dropped; the form is shown at once.
			ignoreLoginResult = true;
			showlogin();
		} else if (userSelectLayout != null
				&& v.getId() == userSelectLayout.getId()) {
			userselect(v);
		} else if (forgetPwdTv != null && v.getId() == forgetPwdTv.getId()) {
			web("忘记密码", url(DefaultConfigs.DEFAULT_URL_Forgetpwd));
		}
	}

	/**
	 * A new task is needed for every attempt because an AsyncTask can execute only once.
	 */
	public void login(String username, String password) {
		loginTask = new UserLoginAsyTask(username, password);
		loginTask.execute();
	}

	private void loadUserLogin() {
		/**
		 * 判断是否第一次安装。 true 是第一次安装 false 不是第一次安装
		 */
		sp = acontext.getSharedPreferences(DefaultConfigs.DEFAULT_CONFIG, Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install queries the server first.
		boolean isfirstinstall = sp.getBoolean(DefaultConfigs.DEFAULT_ISFIRST_INSTALL, true);
		if (isfirstinstall) {
			DialogUtil.showDialog(acontext, "正在查询您是否有账号！");

			new SearchUserInfo().execute();

		} else {
			getSqliteUser();
		}
	}

	/**
	 * Removes the server-side record on the thread pool; the result is not checked.
	 */
	private void deleteUserInfo(final String id) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> deleteMap = new HashMap<String, Object>();
				deleteMap.put("id", id);
				DefaultGetDataImpl.getInstance(acontext).deleteUserByImei(
						deleteMap);
			}
		});
	}

	/**
	 * 自动登录
	 * 
	 */
	private void autoLogin() {
		// The login uses the field values read after the 1000 ms delay, so a switch-account click
		// in that second sets ignoreLoginResult before the request starts.
		welcomeTv.setText(accountEt.getText().toString().trim());
		showquick();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				login(accountEt.getText().toString().trim(), passwordEt
						.getText().toString().trim());
			}
		}, 1000);

	}

	/**
	 * 显示账号登录页
	 */
	private void showlogin() {
		loginLayout.setVisibility(View.VISIBLE);
		switchAccountLoading.setVisibility(View.GONE);
	}

	/**
	 * 显示切换动画
	 */
	private void showquick() {
		loginLayout.setVisibility(View.GONE);
		circleIcon.startAnimation(DialogUtil.rotaAnimation());
		switchAccountLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 查询本地用户信息
	 */
	private void getSqliteUser() {
		// Reads the most recent login off the main thread; any exception yields null, which shows
		// the empty form and hides the account selector.
		new AsyncTask<Void, Void, UserInfo>() {
			@Override
			protected UserInfo doInBackground(Void... params) {
				try {
					return UserLoginInfodao.getInstance(acontext)
							.getUserInfoLast();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(UserInfo result) {
				if (result == null
						|| TextUtils.isEmpty(result.getUsername())) {
					userSelectLayout.setVisibility(View.INVISIBLE);
					showlogin();
				} else {
					// Right after self-registration, the static RegisterView values take
					// precedence over the stored record.
					if (RegisterView.isSelfRegister) {
						accountEt.setText(RegisterView.username);
						passwordEt.setText(RegisterView.pwd);
						welcomeTv.setText(RegisterView.username);
					} else {
						accountEt.setText(result.getUsername());
						passwordEt.setText(result.getPassword());
						welcomeTv.setText(result.getUsername());
					}
					// Auto-login needs both the service's first-login flag and a non-empty stored
					// password; the check uses the stored record's password even when the fields
					// came from RegisterView.
					if (LBAppService.isFirstLogin) {
						if (!TextUtils.isEmpty(result.getPassword())) {
							LoginView.ignoreLoginResult = false;
							autoLogin();
						} else {
							showlogin();
						}
					} else {
						showlogin();
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 用户登录
	 */
	public class UserLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private String username, pwd;

		public UserLoginAsyTask(String username, String pwd) {
			this.username = username;
			this.pwd = pwd;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			String password = pwd;
			// Passwords shorter than 13 characters go through AuthCode.authCode; one of 12
			// characters is transformed, while one of 13 or more is sent unchanged.
			if (password.length() < 13) {
				password = AuthCode.authCode(password);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", username);
			map.put("password", password);
			map.put("fromflag", "1");
			map.put("gameid", LBAppService.gameid);
			map.put("imei", LBAppService.dm.getImei());
			map.put("agent", LBAppService.agentid);
			map.put("appid", LBAppService.appid);
			map.put("device", LBAppService.dm.getDevice());
			map.put("deviceinfo", LBAppService.dm.getDeviceinfo());
			map.put("mac", LBAppService.dm.getMac());
			// A null or empty map from this call is treated in onPostExecute as a network failure.
			return DefaultGetDataImpl.getInstance(acontext).login(map);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			DialogUtil.dismissDialog();
			// The local record is written before the ignore check, so even an ignored login keeps
			// its account in the history list.
			if (result != null && !result.isEmpty()) {
				if ("200".equals(String.valueOf(result.get("code")))) {
					Map<String, Object> selectMap = (Map<String, Object>) result
							.get("data");
					String usernameTmp = String.valueOf(selectMap
							.get("username"));
					String passwordTmp = String.valueOf(selectMap
							.get("password"));
					String lineTmp = String
							.valueOf(selectMap.get("loginImeiId"));
					String gamenameTmp = String.valueOf(selectMap
							.get("gamename"));
					// Looking up by username decides between update and insert, keeping one row
					// per account.
					boolean selectUser = UserLoginInfodao
							.getInstance(acontext).findUserLoginInfoByName(
									usernameTmp);
					if (selectUser) {
						UserLoginInfodao.getInstance(acontext)
								.updateUserLoginByName(usernameTmp,
										passwordTmp, lineTmp, gamenameTmp);
					} else {
						UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(
								usernameTmp, passwordTmp, lineTmp, gamenameTmp);
					}
				}
			}
			if (ignoreLoginResult) {
				// Resetting the flag makes only this one result ignored; the next login is
				// delivered normally.
				ignoreLoginResult = false;
				return;
			}
			LogincallBack loginCallback = new LogincallBack();
			if (result != null && !result.isEmpty()) {
				if ("200".equals(String.valueOf(result.get("code")))) {
					Map<String, Object> res = (Map<String, Object>) result
							.get("data");
					String username = String.valueOf(res.get("username"));
					String password = String.valueOf(res.get("password"));
					// The shared userInfo keeps the agent set in initData and takes the server's
					// username, password and user id.
					userInfo.setUsername(username);
					userInfo.setPassword(password);
					userInfo.setUid(String.valueOf(res.get("userid")));
					LBAppService.userinfo = userInfo;
					LBAppService.isLogin = true;
					LBAppService.isFirstLogin = false;
					loginCallback.setLogintime(String.valueOf(res.get("time")));
					loginCallback.setSign(String.valueOf(res.get("sign")));
					loginCallback.setUsername(username);
					for (OnSDKListener listener : listeners) {
						listener.loginSuccess(loginCallback);
					}
					// Finishing the host Activity closes the login screen after the listeners ran.
					acontext.finish();
				} else {
					T.showShort(acontext, String.valueOf(result.get("msg")));
					// Trace: count goes 0→1 on the first failure and reaches 6 on the sixth; on
					// the seventh 6 > 5, so show.show() runs and the method returns without
					// notifying listeners or incrementing.
					if (count > 5) {
						show.show();
						return;
					} else {
						count++;
						showlogin();
					}
					// The server code must be numeric text here or Integer.parseInt throws.
					LoginErrorMsg errorMsg = new LoginErrorMsg(Integer
							.parseInt(String.valueOf(result.get("code"))),
							String.valueOf(result.get("msg")));
					for (OnSDKListener listener : listeners) {
						listener.loginError(errorMsg);
					}
				}
			} else {
				T.showShort(acontext, "网络请求失败请重试");
				if (count > 5) {
					show.show();
					return;
				} else {
					count++;
					showlogin();

				}
				// Code 0 marks a failure with no usable server response.
				LoginErrorMsg errorMsg = new LoginErrorMsg(0, "网络请求失败请重试");
				for (OnSDKListener listener : listeners) {
					listener.loginError(errorMsg);
				}
			}
		}
	}

	/**
	 * Returns "success" even when the request or the save throws, so the first-install flag is
	 * cleared and the server search is never retried.
	 */
	private class SearchUserInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			try {
				Map<String, Object> json = new HashMap<String, Object>();

				json.put("mac", LBAppService.dm.getMac());
				json.put("imei", LBAppService.dm.getImei());
				Map<String, Object> result = DefaultGetDataImpl
						.getInstance(acontext).searchUserByImei(json);
				if (result != null && !result.isEmpty()
						&& "200".equals(String.valueOf(result.get("code")))) {
					// The data entry is cast to a list of UserInfo and written in one batch.
					UserLoginInfodao.getInstance(acontext)
							.saveDataBatch(
									(List<UserInfo>) result.get("data"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}

		@Override
		protected void onPostExecute(String res) {
			DialogUtil.dismissDialog();
			super.onPostExecute(res);
			if ("success".equals(res)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(DefaultConfigs.DEFAULT_ISFIRST_INSTALL, false);
				// commit writes synchronously on the main thread before the local lookup starts.
				editor.commit();
				getSqliteUser();
			}
		}
	}

	/**
	 * 用户列表适配器
	 */
	private class UserAdapter extends BaseAdapter {
		/**
		 * Serves the outer user list, which userselect reloads each time the popup opens.
		 */
		private RelativeLayout delete;

		@Override
		public int getCount() {
			if (user == null) {
				return 0;
			} else if (user.isEmpty()) {
				return 0;
			} else {
				return user.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (user == null) {
				return null;
			} else if (user.isEmpty()) {
				return null;
			} else {
				return user.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			if (user == null) {
				return 0;
			} else if (user.isEmpty()) {
				return 0;
			} else {
				return position;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their views, but the delete listener is set again on each call so
			// it captures the current position.
			if (convertView == null) {
				convertView = inflater.inflate(MResource.getIdByName(acontext,
						"layout", "default_lb_user_list_item"), null);
			}
			TextView username_tv = (TextView) convertView
					.findViewById(MResource.getIdByName(acontext, "id",
							"lb_username_tv"));

			TextView later_game_name_tv = (TextView) convertView
					.findViewById(MResource.getIdByName(acontext, "id",
							"lb_later_game_name_tv"));
			delete = (RelativeLayout) convertView.findViewById(MResource
					.getIdByName(acontext, "id", "lb_delete_layout"));
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 删除
					DialogUtil.showDialog(acontext, "确认删除吗？", true,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (v.getId() == MResource.getIdByName(
											acontext, "id", "lb_confirm_tv")) {
										// If the deleted account is the one shown in the form,
										// both fields are cleared.
										if (accountEt.getText().toString()
												.trim().equals(
														user.get(position)
																.getUsername())) {
											accountEt.setText("");
											passwordEt.setText("");
										}
										String id = user.get(position)
												.getLoginImeiId();
										// Only accounts with a login id are also removed on the
										// server; the local row is removed in every case.
										if (id != null && !"".equals(id)) {
											deleteUserInfo(id);

										}
										UserLoginInfodao.getInstance(acontext)
												.deleteUserLoginByName(
														user.get(position)
																.getUsername());
										// Removal comes after every lookup by position, because
										// those lookups would read the next entry once the list
										// shifts.
										user.remove(position);
										// When the last account is deleted, the selector is hidden
										// and the popup closed; otherwise the list is redrawn.
										if (user.size() == 0) {
											userSelectLayout
													.setVisibility(View.INVISIBLE);
											popUserSelect.dismiss();
										} else {
											if (userAdapter != null) {
												userAdapter
														.notifyDataSetChanged();
											}
										}
										DialogUtil.dismissDialog();
									} else if (v.getId() == MResource
											.getIdByName(acontext, "id",
													"lb_cancel_tv")) {
										DialogUtil.dismissDialog();
									}
								}
							});

				}
			});
			username_tv.setText(user.get(position).getUsername());
			later_game_name_tv.setText("最近登录："
					+ user.get(position).getGamename());
			View circle = convertView.findViewById(MResource.getIdByName(
					acontext, "id", "lb_select_circle_tv"));
			// The circle marks the row whose username equals the current account text.
			if (String.valueOf(username_tv.getText()).equals(
					String.valueOf(accountEt.getText()))) {
				circle.setVisibility(View.VISIBLE);
			} else {
				circle.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Acts as a toggle: a second tap closes the open popup, and each opening reloads the accounts
	 * from the local table.
	 */
	private void userselect(View v) {
		if (popUserSelect != null && popUserSelect.isShowing()) {
			popUserSelect.dismiss();
			return;
		} else {
			if (user != null) {
				// The old list is cleared before the new one replaces it.
				user.clear();
			}
			user = UserLoginInfodao.getInstance(acontext)
					.getUserLoginInfo();
			if (user == null || user.isEmpty()) {
				return;
			}
			if (userAdapter == null) {
				userAdapter = new UserAdapter();
			}
			// Example: the popup is 244 dp wide and is placed 244 − 36 = 208 dp left of the
			// anchor's left edge and 3 dp below it.
			int pwidth = AppUtil.dip2px(244);

			// The popup and its list are built once; later openings only refresh the adapter.
			if (popUserSelect == null) {
				View view = inflater.inflate(MResource.getIdByName(acontext,
						"layout", "default_lb_user_list"), null);
				MyListView userList = (MyListView) view
						.findViewById(MResource.getIdByName(acontext, "id",
								"lb_user_list"));
				userList.setListViewHeight(AppUtil.dip2px(180));
				userList.setCacheColorHint(Color.TRANSPARENT);
				userList.setAdapter(userAdapter);
				userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int position, long row) {
						popUserSelect.dismiss();
						// The selected account is copied both into the fields and into userInfo.
						userSelect = user.get(position);
						accountEt.setText(userSelect.getUsername());
						passwordEt.setText(userSelect.getPassword());
						accountEt.setEnabled(true);
						userInfo.setUsername(userSelect.getUsername());
						userInfo.setPassword(userSelect.getPassword());
						view.findViewById(
								MResource.getIdByName(acontext, "id",
										"lb_select_circle_tv")).setVisibility(
								View.VISIBLE);
					}
				});
				// Being focusable with a background drawable lets a touch outside the popup close
				// it.
				popUserSelect = new PopupWindow(view, pwidth,
						LinearLayout.LayoutParams.WRAP_CONTENT, true);
				popUserSelect.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popUserSelect.setContentView(view);
			}else {
				userAdapter.notifyDataSetChanged();
			}
			popUserSelect.showAsDropDown(v, -pwidth + AppUtil.dip2px(36),
					AppUtil.dip2px(3));
		}
	}

	/**
	 * Example: random 42 gives "?random=42&sign=" plus the MD5 of "42" followed by the app key.
	 * The value is 0 to 999, and if signing throws, the URL is returned without parameters.
	 */
	public String url(String url) {
		try {
			String random = "" + (int) (Math.random() * 1000);
			String sign = Md5Util.md5(random + AuthCode.appkey);
			url += "?random=" + random + "&sign=" + sign;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public void web(String name, String url) {
		Intent intent_view = new Intent(acontext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// FLAG_ACTIVITY_NEW_TASK starts the web page in a new task.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		acontext.startActivity(intent_view);
	}

	/**
	 * Replaces this view as the register button's listener.
	 */
	public void setRegisterOnClick(View.OnClickListener onclick) {
		registerLayout.setOnClickListener(onclick);
	}
}
