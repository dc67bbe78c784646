/*
 * Stand-in for the game SDK platform's LBSDK, the host that loads this channel plug-in; no registry
 * serves it. It holds only what the plug-in calls, plus what a game needs to play the host: init with
 * its Activity and SDKParams, a listener for the four results, and forwarding of its activity callbacks.
 */
package com.lb.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.lb.sdk.bean.LoginResult;
import com.lb.sdk.bean.Response;
import com.lb.sdk.bean.SDKParams;
import com.lb.sdk.listener.IActivityCallback;

public class LBSDK {

	/** What the game hears back from the channel. */
	public interface ResultListener {
		void onLoginResult(LoginResult result);

		void onPayResult(Response result);

		void onLogout(Response result);

		void onExit(Response result);
	}

	private static LBSDK instance;

	private Activity context;
	private SDKParams sdkParams;
	private ResultListener listener;
	private IActivityCallback activityCallback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static LBSDK getInstance() {
		if (instance == null) {
			instance = new LBSDK();
		}
		return instance;
	}

	public void init(Activity context, SDKParams params, ResultListener listener) {
		this.context = context;
		this.sdkParams = params;
		this.listener = listener;
	}

	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public void setActivityCallback(IActivityCallback callback) {
		this.activityCallback = callback;
	}

	public void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public void onLoginResult(LoginResult result) {
		if (listener != null) listener.onLoginResult(result);
	}

	public void onPayResult(Response result) {
		if (listener != null) listener.onPayResult(result);
	}

	public void onLogout(Response result) {
		if (listener != null) listener.onLogout(result);
	}

	public void onExit(Response result) {
		if (listener != null) listener.onExit(result);
	}

	// The game's activity forwards its lifecycle here; the channel receives it through its callback.

	public void onResume() {
		if (activityCallback != null) activityCallback.onResume();
	}

	public void onPause() {
		if (activityCallback != null) activityCallback.onPause();
	}

	public void onStop() {
		if (activityCallback != null) activityCallback.onStop();
	}

	public void onDestroy() {
		if (activityCallback != null) activityCallback.onDestroy();
	}

	public void onBackPressed() {
		if (activityCallback != null) activityCallback.onBackPressed();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
	}
}
