/*
 * Bridges the LBSDK framework to LBSDKManager through a lazily created singleton. initSDK must run
 * first: it reads appID, gameID and agent, stores a device JSON in preferences, uploads any
 * session saved in the last run, registers lifecycle hooks, and turns manager callbacks for login,
 * payment, logout and exit into LBSDK Response or LoginResult objects. Public actions post their
 * manager calls to the main thread, and data uploads hop further onto a thread pool. Lifecycle
 * hooks drive the float view and a session timer whose duration, logout time and login username
 * are kept in preferences until commitSessionTime sends them.
 */
package com.privoto.def.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lb.sdk.LBSDK;
import com.lb.sdk.bean.LoginResult;
import com.lb.sdk.bean.PayParams;
import com.lb.sdk.bean.Response;
import com.lb.sdk.bean.SDKParams;
import com.lb.sdk.bean.UserExtraData;
import com.lb.sdk.listener.IActivityCallback;
import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.JsonUtil;
import com.lb.sdk.utils.Logger;
import com.lb.sdk.utils.NetworkImpl;
import com.lb.sdk.utils.SPUtils;
import com.lb.sdk.utils.T;
import com.lb.sdk.utils.ThreadPoolManager;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.LBSDKManager;
import com.privoto.def.sdk.code.bean.CallBackInfo;
import com.privoto.def.sdk.code.bean.LoginErrorMsg;
import com.privoto.def.sdk.code.bean.LogincallBack;
import com.privoto.def.sdk.code.bean.PaymentCallbackInfo;
import com.privoto.def.sdk.code.bean.PaymentErrorMsg;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.tools.DefaultGetDataImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DefaultLBSDK {
	
	public static final String TAG = "privoto";

	/**
	 * Created on the first getInstance call and shared by the Data, Pay, User and Version
	 * adapters.
	 */
	private static DefaultLBSDK instance;
	
	private String appid;
	private String gameid;
	private String agent;
	
	/**
	 * Passed to LBSDKManager.init, and filled by parseSDKParams with the agent already resolved.
	 */
	private Map<String, Object> sdkParams;
	
	private DefaultLBSDK(){}
	
	public static DefaultLBSDK getInstance(){
		if (instance == null) {
			instance = new DefaultLBSDK();
		}
		return instance;
	}
	
	/**
	 * Order matters: the device JSON uses the ids parsed first, and commitSessionTime, called from
	 * initSession, reads that JSON from preferences, so it must already be stored.
	 */
	public void initSDK(Activity act, SDKParams params){
		parseSDKParams(act, params);
		initDevice(act);
		initSession(act);
		init(act);
	}
	
	private void parseSDKParams(Activity act, SDKParams params){
		appid = params.getString("appID");
		gameid = params.getString("gameID");
		agent = params.getString("agent");
		
 		sdkParams = new HashMap<String, Object>();
		
		// The raw agent is replaced by AppUtil's result before it is stored, so both sdkParams and
		// the device JSON use the resolved value.
		agent = AppUtil.getAgent(act, agent);
		sdkParams.put("appID", appid);
		sdkParams.put("gameID", gameid);
		sdkParams.put("agent", agent);
	}
	
	private void initSession(Activity act) {
		commitSessionTime(act); // 初始化的时候 提交保存的session数据
	}
	
	private void initDevice(final Activity act){
		// Any exception is only printed, and then no device entry is written to preferences.
		try {
			TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			JSONObject deviceJson = new JSONObject();
			deviceJson.put("imei", tm.getDeviceId());
			// Concatenation turns a null phone number into "null" rather than failing.
			deviceJson.put("deviceinfo", tm.getLine1Number() + "||android" + Build.VERSION.RELEASE);
			deviceJson.put("device",	"2");
			deviceJson.put("appid", appid);
			deviceJson.put("gameid", gameid);
			deviceJson.put("agent", agent);
			Logger.msg(act, "默认初始化设备信息：" + deviceJson);
			// Kept as a string so commitSessionTime can turn it back into a map, and onDestroy
			// deletes it.
			SPUtils.put(act, "device", deviceJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(final Activity act) {
		LBSDK.getInstance().setActivityCallback(new IActivityCallback() {
			
			@Override
			public void onStop() {
				Logger.msg(act, "(默认)MyLBSDK========onStop");
				hideFloat();
				stopSession(act);
			}
			
			@Override
			public void onStart() {
				Logger.msg(act, "(默认)MyLBSDK========onStart");
			}
			
			@Override
			public void onResume() {
				Logger.msg(act, "(默认)MyLBSDK========onResume");
				showFloat();
				startSession(act);
			}
			
			@Override
			public void onRestart() {
				Logger.msg(act, "(默认)MyLBSDK========onRestart");
			}
			
			@Override
			public void onPause() {
				Logger.msg(act, "(默认)MyLBSDK========onPause");
				// onPause clears isLeft before onStop sets it, so the next startSession sees
				// isLeft true only if the activity was stopped in between.
				setNotLeave();
			}
			
			@Override
			public void onNewIntent(Intent newIntent) {
				Logger.msg(act, "(默认)MyLBSDK========onNewIntent");
			}
			
			@Override
			public void onDestroy() {
				Logger.msg(act, "(默认)MyLBSDK========onDestroy");
				recycle();
				// This runs again after onStop's call, so the saved session time and logout time
				// reflect the moment of destruction.
				stopSession(act);
				SPUtils.remove(act, "device");
			}
			
			@Override
			public void onCreate() {
				Logger.msg(act, "(默认)MyLBSDK========onCreate");
			}
			
			@Override
			public void onBackPressed() {
				Logger.msg(act, "(默认)MyLBSDK========onBackPressed");
				exit();
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				Logger.msg(act, "(默认)MyLBSDK========onActivityResult");
			}
			
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				Logger.msg(act, "(默认)MyLBSDK========onConfigurationChanged");
				hideFloat();
			}
		});
		
		LBSDKManager.getInstance().init(act, sdkParams);
		
		// Success paths set code 1 themselves, while error, cancel, logout and exit paths pass the
		// manager's code and message through unchanged. Payment results also carry the amount as
		// data.
		LBSDKManager.getInstance().setOnSDKListener(new OnSDKListener() {
			
			@Override
			public void paymentSuccess(PaymentCallbackInfo info) {
				Response res = new Response();
				res.setCode(1); // 如果返回值是1时，表示成功。
				res.setMsg(info.getMsg());
				res.setData(info.getMoney());
				LBSDK.getInstance().onPayResult(res);
			}
			
			@Override
			public void paymentError(PaymentErrorMsg errorMsg) {
				Response res = new Response();
				res.setCode(errorMsg.getCode()); // 如果返回值是1时，表示成功。
				res.setMsg(errorMsg.getMsg());
				res.setData(errorMsg.getMoney());
				LBSDK.getInstance().onPayResult(res);
			}
			
			@Override
			public void logoutSuccess(CallBackInfo info) {
				Response res = new Response();
				res.setCode(info.getCode());
				res.setMsg(info.getMsg());
				LBSDK.getInstance().onLogout(res);
			}
			
			@Override
			public void logoutError(CallBackInfo info) {
				Response res = new Response();
				res.setCode(info.getCode());
				res.setMsg(info.getMsg());
				LBSDK.getInstance().onLogout(res);
			}
			
			@Override
			public void loginSuccess(LogincallBack info) {
				LoginResult res = new LoginResult();
				res.setCode(1); // 如果返回值是1时，表示成功。注意这里有sign字段  
				res.setLogintime(info.getLogintime());
				res.setMsg("登录成功");
				res.setSign(info.getSign());
				res.setUsername(info.getUsername());
				LBSDK.getInstance().onLoginResult(res);
				
				// This runs after the result is delivered. commitSessionTime needs this username
				// and returns early while it is empty.
				SPUtils.put(act, "session_username", info.getUsername()); // 登录成功进行保存用户名
			}
			
			@Override
			public void loginError(LoginErrorMsg errorMsg) {
				LoginResult res = new LoginResult();
				res.setCode(errorMsg.getCode());
				res.setMsg(errorMsg.getMsg());
				LBSDK.getInstance().onLoginResult(res);
			}
			
			@Override
			public void exitSuccess(CallBackInfo info) {
				Response res = new Response();
				res.setCode(info.getCode());
				res.setMsg(info.getMsg());
				LBSDK.getInstance().onExit(res);
			}
			
			@Override
			public void exitError(CallBackInfo info) {
				Response res = new Response();
				res.setCode(info.getCode());
				res.setMsg(info.getMsg());
				LBSDK.getInstance().onExit(res);
			}

			@Override
			public void loginCancel(LoginErrorMsg errorMsg) {
				LoginResult res = new LoginResult();
				res.setCode(errorMsg.getCode());
				res.setMsg(errorMsg.getMsg());
				LBSDK.getInstance().onLoginResult(res);
			}

			@Override
			public void paymentCancel(PaymentErrorMsg errorMsg) {
				Response res = new Response();
				res.setCode(errorMsg.getCode());
				res.setMsg(errorMsg.getMsg());
				res.setData(errorMsg.getMoney());
				LBSDK.getInstance().onPayResult(res);
			}
		});
	}
	
    /**
     * The activity argument is unused, and the manager's login screen is opened on the main
     * thread.
     */
    public void login(Activity act) {
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LBSDKManager.getInstance().showLogin(true);
			}
		});
    }
    
    public void pay(final Activity act, final PayParams params) {
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// Only role, price, server, product name, description and attach reach the
				// manager; other PayParams fields are not sent.
				LBSDKManager.getInstance().showPay(params.getRoleId(), params.getPrice(), params.getServerId(), params.getProductName(), params.getProductDesc(), params.getAttach());
			}
		});
    }
    
    public void submitUserData(final Activity act, final UserExtraData userData) {
		
    	// Both checks run on the caller's thread and end with a toast, dropping the data instead
    	// of queuing it.
    	if(!NetworkImpl.isNetWorkConneted(act)){
			T.showShort(act, "网络连接错误，请检查网络");
			return;
		}
    	
    	if(!LBAppService.isLogin){
			T.showShort(act, "请先登录！");
			return;
		}
		
		LBSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// The map is built and sent on a pool thread, so the upload does not block the
				// main thread.
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					
					@Override
					public void run() {
						Map<String, Object> dataMap = new HashMap<String, Object>();
					    dataMap.put("uid", userData.getUid());
					    dataMap.put("roleid", userData.getRoleID());
					    dataMap.put("datatype", userData.getDataType());
					    dataMap.put("rolename", userData.getRoleName());
					    dataMap.put("rolelevel", userData.getRoleLevel());
					    dataMap.put("serverid", userData.getServerID());
					    dataMap.put("servername", userData.getServerName());
					    dataMap.put("moneynum", userData.getMoneyNum());
					    // The account name comes from the logged-in user held by LBAppService, not
					    // from UserExtraData.
					    dataMap.put("username", LBAppService.userinfo.getUsername());
					    dataMap.put("attach", userData.getAttach()); // 透传参数
					    
					    // Device fields come from LBAppService, not from the device JSON kept in
					    // preferences.
					    dataMap.put("device", LBAppService.dm.getDevice());
					    dataMap.put("gameid", LBAppService.gameid);
					    dataMap.put("imei", LBAppService.dm.getImei());
					    dataMap.put("agent", LBAppService.agentid);
					    dataMap.put("appid", LBAppService.appid);
					    dataMap.put("deviceinfo", LBAppService.dm.getDeviceinfo());
					    Logger.debug(act, "(默认)数据统计：" + dataMap);
					    DefaultGetDataImpl.getInstance(act).submitUserData(dataMap);
					}
				});
				
			}
		});
		
		
	}
    
    public void checkVersion(){
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				LBSDKManager.getInstance().checkVersion();
			}
		});
    }
    
    public void exit() {
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LBSDKManager.getInstance().exit();
			}
		});
    }
    
    public void logout(){
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LBSDKManager.getInstance().logout();
			}
		});
    }
    
    public void switchAccount() {
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LBSDKManager.getInstance().switchAccount();
			}
		});
	}
    
    private void showFloat(){
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LBSDKManager.getInstance().showFloatView();
			}
		});
    }
    
    /**
     * Called on onStop and on configuration changes, and showFloat puts the view back on the next
     * onResume.
     */
    private void hideFloat(){
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LBSDKManager.getInstance().removeFloatView();
			}
		});
    }
    
    private void recycle(){
    	LBSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
				LBSDKManager.getInstance().recycle();
			}
		});
    	
    }
    
	/**
	 * session相关配置
	 */
	private long start_time = 0; // sessoin的开始时间
	private long end_time = 0; // session的结束时间
	/**
	 * Seconds from start_time to the latest stopSession, saved for the next commitSessionTime.
	 */
	private long session_time = 0; // session的持续时间
	
	/**
	 * In seconds, compared against times divided by 1000; a return within
	 * 30 seconds keeps the session.
	 */
	private long sessionContinueSeconds = 30; // 该时间（秒）允许SESSION会话持续,离开时间在本时间之内的时候session继续
	private boolean isContinue = true; // session是否是继续
	private boolean isFirstStart = true; // 是否是第一次开始
	/**
	 * True from onStop until the next onPause, telling startSession whether the activity came back
	 * from the background.
	 */
	private boolean isLeft = false; // 是否离开了
	
	/**
	 * 开启session会话  在onResume里点起始点
	 */
	public void startSession(Activity act) {
		// Example: a stop at 1000 s and a resume at 1020 s give an interval of 20, which is not
		// more than 30, so start_time is kept and the next stop counts the time away. A resume at
		// 1040 s gives 40, so the saved session is committed and timing restarts at 1040.
		if(isLeft){ // 当离开过
			long intervalTime = System.currentTimeMillis() / 1000 - end_time;
			
			if (intervalTime <= sessionContinueSeconds){ // session continue
				isContinue = true; // 继续session
				
			} else { // session new
				isContinue = false; // 新的session
				commitSessionTime(act);
				start_time = System.currentTimeMillis() / 1000; // 表示重新进入时，有了新的session
			}
		} else {
			// Without a prior stop, only the very first resume sets start_time, and later resumes
			// that follow only a pause leave it unchanged.
			if (isFirstStart) { // 第一次启动游戏，记录着情况
				start_time = System.currentTimeMillis() / 1000;
				isFirstStart = false;
			}
		}
	}

	/**
	 * 终止session会话  在onStop和onDestroy里调用
	 */
	public void stopSession(Activity act) {
		
		isLeft = true; // 离开
		end_time = System.currentTimeMillis() / 1000;
		// Because start_time survives short absences, a continued session's length includes the
		// time spent away.
		session_time = end_time - start_time;
		
		// 将session_time、logouttime 保存起来
		// A session marked new is saved on its first stop like a continued one, and continues
		// from then on.
		isContinue = true;
		
		// Each save overwrites the last one, so only the latest stop survives until
		// commitSessionTime sends it.
		SPUtils.put(act, "session_time", session_time);
		SPUtils.put(act, "logout_time", System.currentTimeMillis() / 1000);
	}
	
	public void setNotLeave(){ // 在onPause里设置
		isLeft = false;
	}

	/**
	 * 提交session时长
	 */
	@SuppressWarnings("unchecked")
	public void commitSessionTime(final Activity act) {
		try {
			// Values go through their string form so any boxed number from preferences parses to a
			// long, and a non-numeric value throws and is caught below.
			final long sp_session_time = Long.parseLong(String.valueOf(SPUtils.get(act, "session_time", 0L)));
			final long logout_time = Long.parseLong(String.valueOf(SPUtils.get(act, "logout_time", 0L)));
			final String session_username = (String) SPUtils.get(act, "session_username", ""); // 在登录成功后保存  用于初始化的时候提交
			// Nothing is sent without a completed stop and a saved login username, as on the first
			// launch before any login.
			if (sp_session_time == 0 || logout_time == 0 || "".equals(session_username)){
				return;
			}
			LBSDK.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						@Override
						public void run() {
							// Starts from the stored device JSON (ids, agent, imei, deviceinfo)
							// and adds the username and timing fields.
							Map<String, Object> dataMap = JsonUtil.jsonToMap((String) SPUtils.get(act, "device", ""));
							// 必传数据
							dataMap.put("username", SPUtils.get(act, "session_username", ""));
							
							dataMap.put("sessiontime", sp_session_time);
							dataMap.put("logouttime", logout_time);
								                    
							Logger.msg(act, "默认统计时长数据：" + dataMap);
							// 使用接口进行数据统计
							DefaultGetDataImpl.getInstance(act).collectUserNameTime(dataMap);
							// Removing the username after the upload stops the same session from
							// being committed again until the next login saves it; session_time
							// and logout_time stay stored.
							SPUtils.remove(act, "session_username");
						}
					});
				}
			});
		} catch (Exception e) {
			// Only errors while reading preferences are caught here, because the posted task runs
			// later on a pool thread.
			e.printStackTrace();
		}
		
	}
	
	
}
