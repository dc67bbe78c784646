/*
 * A sticky, unbound Android service whose class also serves as a static holder for session and
 * device state: user info, device data, the app, game and agent ids, and login flags, which
 * LBSDKManager reads and writes. startService launches it only when the ActivityManager's
 * running-service list does not already hold this class.
 */
package com.privoto.def.sdk.code;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.privoto.def.sdk.code.bean.DeviceMsg;
import com.privoto.def.sdk.code.bean.UserInfo;

import java.util.List;

public class LBAppService extends Service{
	/**
	 * Set only when startService actually launches the service; it keeps its earlier value if the
	 * service was already running.
	 */
	public static Context context;
	public static UserInfo userinfo;
	public static DeviceMsg dm;
	public static boolean isLogin = false;
	public static String appid;
	public static String gameid;
	public static boolean isFirstLogin =true;
	public static String agentid;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void startService(Context in){
		if(!isServiceRunning(in)){
			context = in;
			Intent intent_service = new Intent(in, LBAppService.class);
			intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.startService(intent_service);
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is ignored.
		return START_STICKY;
	}
	/**
	 * 判断service是否正在运行
	 */
	public static boolean isServiceRunning(Context in) {
		ActivityManager am = (ActivityManager) in.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runServices = am.getRunningServices(Integer.MAX_VALUE);
		if (runServices == null || runServices.size() == 0) {
			return false;
		}
		for (int i = 0; i < runServices.size(); i++) {
			if (runServices.get(i).service.getClassName().equals(LBAppService.class.getName())) {
				return true;
			}
		}
		return false;
	}
	
	
}
