/*
 * Exposes the SDK's game-facing calls through a singleton that is created on first use. init must
 * run first: it stores the Context, creates the listener list, starts LBAppService, installs the
 * crash handler and fills LBAppService's static device and id fields, which later calls and the
 * AsyncTasks read. Login and pay hand the shared listener list to LoginActivity and PayActivity
 * through their static fields, then launch them; pay first fetches member info in the background.
 * Logout and switch account report their outcome to every registered listener, while the version
 * check may open an update dialog.
 */
package com.privoto.def.sdk.code;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.lb.sdk.LBApplication;
import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.CrashHandler;
import com.lb.sdk.utils.LoadingUtil;
import com.lb.sdk.utils.Logger;
import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.NetworkImpl;
import com.lb.sdk.utils.SDKTools;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.bean.CallBackInfo;
import com.privoto.def.sdk.code.bean.DeviceMsg;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.ui.LoginActivity;
import com.privoto.def.sdk.code.ui.PayActivity;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.code.utils.FloatViewImpl;
import com.privoto.def.sdk.code.utils.UpdateManager;
import com.privoto.def.sdk.tools.DefaultGetDataImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * SDK调用管理,为游戏提供接口
 */
@SuppressLint("NewApi")
public class LBSDKManager {

	/**
	 * Sent in place of a mobile number to PayActivity when the member-info request returns null,
	 * an empty map or a non-200 code.
	 */
	public static final String NO_NETWORK_RESPONSE = "noresponse";
	
	private static LBSDKManager instance; 
	
	private Context context;

	/**
	 * Static and created in init, so setOnSDKListener and the listener loops need init to have run
	 * first.
	 */
	private static List<OnSDKListener> listeners;
	
	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private LBSDKManager() {
	}
	/**
	 * 初始化方法
	 * @param cont：在游戏的启动Activity中，启动的时候调用。
	 * @param sdkParams：
	 * 			    包含：
	 * 				appID:平台分配的額appID
	 * 				gameID:游戏分配的gameID'
	 * 				agent:分包号或者主包号，由游戏控制
	 */
	public void init(Context cont ,Map<String, Object> sdkParams) {
		context = cont;
		// A new list on each init drops any listeners registered before a repeated init.
		listeners = new ArrayList<OnSDKListener>();
		//开启辅助服务
		LBAppService.startService(context);
		//异常捕获
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);
		
		// These device fields, together with the ids below, are sent in the logout request built
		// by UserLogout.
		DeviceMsg dm = new DeviceMsg();
		dm.setMac(AppUtil.getMobileMacAddr(context));
		dm.setImei(AppUtil.getMobileImei(context));
		dm.setDeviceinfo(AppUtil.getMobile(context) + "||android" + Build.VERSION.RELEASE);
		dm.setUserua(SDKTools.getUserUa(context));
		LBAppService.dm = dm;
		// String.valueOf turns a missing key into the text "null" rather than a null field; for
		// example, params without "agent" give agentid "null".
		LBAppService.appid = String.valueOf(sdkParams.get("appID"));
		LBAppService.gameid = String.valueOf(sdkParams.get("gameID"));
		LBAppService.agentid = String.valueOf(sdkParams.get("agent"));
	}
	/**
	 * 设置回调监听
	 * 该方法需要在init()之后调用
	 * @param l OnSDKListener接口
	 */
	public void setOnSDKListener(OnSDKListener l){
		if(null != l){
			// Duplicates, compared with equals, are skipped, so each listener is called once per
			// event.
			if(!listeners.contains(l)){
				listeners.add(l);
			}
		}
	}
	/**
	 * 获取单例
	 * @return LBSDKManager 实例
	 */
	public static LBSDKManager getInstance() {
		// Created on the first call and reused on every later call.
		if(instance == null){
			instance = new LBSDKManager();
		}
		return instance;
	}
	/**
	 * 显示登录界面
	 * 该方法需要在init()之后调用
	 * @param isShowQuikLogin 是否快速登录
	 */
	public void showLogin(boolean isShowQuikLogin){
		// The same list object is shared, so listeners added later through setOnSDKListener are
		// also seen by LoginActivity.
		LoginActivity.listeners = listeners;
		if(!NetworkImpl.isNetWorkConneted(context)){
			T.showShort(context, "网络连接错误，请检查网络");
			// Without a network, a toast appears and quick login is forced off, but the login
			// screen still opens.
			isShowQuikLogin = false;
		}
		// Leftover userinfo from an earlier session triggers recycle, which clears isLogin,
		// removes the float and stops LBAppService before the new login screen opens.
		if(null != LBAppService.userinfo){
			//如果已经登录过，就回收资源
			recycle();
		}
		Intent in = new Intent(context, LoginActivity.class);
		in.putExtra("isShowQuikLogin", isShowQuikLogin);
		// Android requires NEW_TASK when an activity is started from a Context that is not an
		// Activity.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
	
	/***
	 * 显示充值界面
	 * @param roleid 游戏角色id
	 * @param money 充值金额
	 * @param serverid 游戏区服id
	 * @param productname 充值商品名称
	 * @param productdesc 商品描述
	 * @param attach 支付成功或者失败的回掉附加信息
	 */
	public void showPay(String roleid, String money, String serverid ,String productname, String productdesc ,String attach) {
		if(!NetworkImpl.isNetWorkConneted(context)){
			T.showShort(context, "网络连接错误，请检查网络");
			return;
		}
		if(!LBAppService.isLogin){
			T.showShort(context, "请先登录！");
			return;
		}
		// Money must be digits only: "10" passes, while "10.5", "-5" and " 10" are rejected. A
		// digit string beyond int range, such as "3000000000", passes here, and Integer.parseInt
		// below then throws NumberFormatException.
		if(money == null || "".equals(money) || !money.matches("[0-9]+")){
			T.showShort(context, "请输入金额,金额为数字");
			return;
		}
		if(productname == null || "".equals(productname)){
			T.showShort(context, "请输入购买的商品名称");
			return;
		}
		if(productdesc == null || "".equals(productdesc)){
			T.showShort(context, "请输入购买的商品描述");
			return;
		}
		//获取用户的手机号和支付密码信息 memberinfo
		int moneys = Integer.parseInt(money);
		// The dialog is dismissed in TokenMemberInfo.onPostExecute, and the floating view is
		// removed before the pay screen opens.
		DialogUtil.showDialog(context, "正在载入中...");
		FloatViewImpl.removeFloat();
		// roleid, serverid and attach are not checked and may be null or empty.
		new TokenMemberInfo(roleid, moneys, serverid ,productname,productdesc ,attach).execute();
		
		
	}
	
	private void goPayActivityView(String roleid, int moneys, String serverid ,String productname, String productdesc ,String attach,String mobile,String payPassword){
		// 跳转到充值界面
		Intent in = new Intent(context, PayActivity.class);
		// Listeners go to PayActivity through its static field, and the pay data goes in as intent
		// extras.
		PayActivity.listeners = listeners;
		in.putExtra("roleid", roleid);
		in.putExtra("money", moneys);
		in.putExtra("serverid", serverid);
		in.putExtra("productname", productname);
		in.putExtra("productdesc", productdesc);
		in.putExtra("attach", attach);
		in.putExtra("mobile", mobile);
		in.putExtra("payPassword", payPassword);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
	/***
	 * 切换用户，该方法用于登录成功后,
	 * 注销当前账号，回收sdk的资源
	 */
	public void switchAccount() {
		if(!NetworkImpl.isNetWorkConneted(context)){
			T.showShort(context, "网络连接错误，请检查网络");
			return;
		}
		if(!LBAppService.isLogin){
			T.showShort(context, "请先登录！");
			return;
		}
		// switchAccount and logout both run UserLogout; logout differs only in the toast it shows
		// first.
		LoadingUtil.showLoading(this.context);
		new UserLogout().execute();
	}
	
	/***
	 * 退出游戏，该方法为游戏提供退出回调接口
	 */
	public void exit() {
		// Confirm reports exitSuccess with code 1, and cancel reports exitError with code 0. The
		// dialog is dismissed only for those two ids, so other clicks leave it open.
		DialogUtil.showDialog(context, "是否确认退出？",true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallBackInfo info = new CallBackInfo();
				// View ids are looked up by resource name at click time through MResource.
				if (v.getId() == MResource.getIdByName(context, "id", "lb_confirm_tv")) {
					info.setCode(1);
					info.setMsg("退出成功");
					for(OnSDKListener l:listeners){
						l.exitSuccess(info);
					}
					DialogUtil.dismissDialog();
				}else if(v.getId() == MResource.getIdByName(context, "id", "lb_cancel_tv")){
					info.setCode(0);
					info.setMsg("取消退出");
					for(OnSDKListener l:listeners){
						l.exitError(info);
					}
					DialogUtil.dismissDialog();
				}
				
			}
		});
		
	}
	/***
	 * 登录成功后,
	 * 点击注销，收回浮点，注销当前
	 */
	public void logout() {
		// This toast is shown even when a check below returns early.
		T.showShort(context, "注销账号");
		if(!NetworkImpl.isNetWorkConneted(context)){
			T.showShort(context, "网络连接错误，请检查网络");
			return;
		}
		if(!LBAppService.isLogin){
			T.showShort(context, "请先登录！");
			return;
		}
		
		LoadingUtil.showLoading(context);
		new UserLogout().execute();
	}
	
	public void checkVersion() {
		if(!NetworkImpl.isNetWorkConneted(context)){
			T.showShort(context, "网络连接错误，请检查网络");
			return;
		}
		LoadingUtil.showLoading(context);
		new CheckVersion().execute();
	
	}
	
	/***
	 * 如果已经登录，显示浮点
	 */
	public void showFloatView() {
		// The float needs a login, is not shown twice, and stays hidden while a DialogUtil dialog
		// is up.
		if(!LBAppService.isLogin)return;
		//如果已经显示，则不重复显示
		if(FloatViewImpl.isShow)return;
		//如果提示框已经显示，则不显示浮点
		if(DialogUtil.ISSHOW)return;
		Logger.msg(context, "浮点启动");
		FloatViewImpl.getInstance(context);
	}
	/***
	 * 销毁浮点
	 */
	public void removeFloatView() {
		FloatViewImpl.removeFloat();
	}
	/**
	 * 回收用户登录的资料和浮点
	 */
	public void recycle(){
		Logger.msg(context, "回收资源");
		// Only isLogin is cleared; userinfo keeps its value, so a later showLogin calls recycle
		// again.
		if(null != LBAppService.userinfo){
			LBAppService.isLogin = false;
		}
		removeFloatView();
		//关闭辅助服务
		Intent intent = new Intent(context, LBAppService.class);
		context.stopService(intent);
	}
	
	/**
	 * Carries the pay arguments that showPay has already checked across the background member-info
	 * request, so they can be forwarded to PayActivity.
	 */
	private class TokenMemberInfo extends AsyncTask<Void, Void, Map<String, Object>>{
		private String roleid, serverid ,productname,productdesc ,attach;
		private int moneys ;
		
		public TokenMemberInfo(String roleid, int moneys, String serverid ,String productname, String productdesc ,String attach) {
			this.roleid = roleid;
			this.moneys = moneys;
			this.serverid = serverid;
			this.productname = productname;
			this.productdesc = productdesc;
			this.attach = attach;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Reads userinfo on the worker thread; showPay starts this task only after its isLogin
			// check.
			dataMap.put("username", LBAppService.userinfo.getUsername());
			dataMap.put("userid", LBAppService.userinfo.getUid());
			dataMap.put("password", LBAppService.userinfo.getPassword());
			return DefaultGetDataImpl.getInstance(context).getMemberInfo(dataMap);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			DialogUtil.dismissDialog();
			// The code is compared as text, so both a numeric 200 and the string "200" count as
			// success.
			if(result == null || result.isEmpty() || !"200".equals(String.valueOf(result.get("code")))){
				//请求失败时，mobile传noresponse
				goPayActivityView( roleid,  moneys,  serverid , productname,  productdesc ,attach,NO_NETWORK_RESPONSE,null);
			}else {
				// A missing or empty mobile or pay_password becomes "", which keeps it distinct
				// from NO_NETWORK_RESPONSE.
				goPayActivityView( roleid,  moneys,  serverid , productname,  productdesc ,attach,(result.get("mobile") == null || "".equals(String.valueOf(result.get("mobile"))))?"":String.valueOf(result.get("mobile")),(result.get("pay_password") == null || "".equals(String.valueOf(result.get("pay_password"))))?"":String.valueOf(result.get("pay_password")));
			}
			super.onPostExecute(result);
		}
		
		
		
	}
	
	
	/**
	 * Sends the logout request on a worker thread and reports the result to listeners on the UI
	 * thread.
	 */
	private class UserLogout extends AsyncTask<Void, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("username", LBAppService.userinfo.getUsername());
			dataMap.put("device", LBAppService.dm.getDevice());
			dataMap.put("gameid", LBAppService.gameid);
			dataMap.put("imei",LBAppService.dm.getImei());
			dataMap.put("agent", LBAppService.agentid);
			dataMap.put("appid", LBAppService.appid);
			dataMap.put("deviceinfo", LBAppService.dm.getDeviceinfo());
			return DefaultGetDataImpl.getInstance(context).logout(dataMap);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			LoadingUtil.hideLoading();
			CallBackInfo info = new CallBackInfo();
			// Failure covers a null result, an empty map or any code other than "200"; listeners
			// get logoutError with code 0 and the session is kept.
			if(result == null || result.isEmpty() || !"200".equals(String.valueOf(result.get("code")))){
				info.setCode(0);
				info.setMsg("注销账号失败");
				for(OnSDKListener l:listeners){
					l.logoutError(info);
				}
			}else {
				// On success the order is: recycle the session and service, then kill activities
				// through LBApplication, then tell listeners logoutSuccess with code 1.
				recycle();//如果退出成功，回收掉资源
				LBApplication.killActivity();
				info.setCode(1);
				info.setMsg("注销账号成功");
				for(OnSDKListener l:listeners){
					l.logoutSuccess(info);
				}
			}
			super.onPostExecute(result);
		}
		
		
		
	}
	
	
	
	/**
	 * Sends the game, app and agent ids with the installed version code and name, then offers an
	 * update when the server reports one.
	 */
	private class CheckVersion extends AsyncTask<Void, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("gameid", LBAppService.gameid);
			dataMap.put("appid", LBAppService.appid);
			dataMap.put("agent", LBAppService.agentid);
			dataMap.put("version", AppUtil.getVersion(context));
			dataMap.put("versionname", AppUtil.getVersionName(context));
			Logger.debug(context, "(默认)升级数据："+dataMap);
			return DefaultGetDataImpl.getInstance(context).checkVersion(dataMap);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			LoadingUtil.hideLoading();
			if(result != null && !result.isEmpty()){
				//result为true且有下载地址时，打开更新程序
				if(Boolean.parseBoolean(String.valueOf(result.get("result"))) && !"".equals(result.get("url"))){
					UpdateManager.getInstance().showDialog(context, String.valueOf(result.get("url")));
				}
			}
			super.onPostExecute(result);
		}
		
		
		
	}

}
