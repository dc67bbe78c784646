/*
 * Implements login, logout and exit. Construction initializes the DefaultLBSDK singleton with
 * LBSDK's parameters, and each action calls DefaultLBSDK before the adapter's own method.
 */
package com.privoto.def.sdk;

import android.app.Activity;

import com.lb.sdk.LBSDK;
import com.lb.sdk.listener.impl.LBUserAdapter;
import com.lb.sdk.utils.Arrays;

public class DefaultLBUser extends LBUserAdapter {
	/**
	 * isSupportMethod answers true only for these three names.
	 */
	private String[] supportedMethods = {"login", "logout", "exit"};

	private Activity act;
	
	public DefaultLBUser(Activity act){
		this.act = act;
		DefaultLBSDK.getInstance().initSDK(act, LBSDK.getInstance().getSDKParams());
	}
	
	@Override
	public void login() {
		DefaultLBSDK.getInstance().login(LBSDK.getInstance().getContext());
		super.login();
	}
	
	@Override
	public void logout() {
		DefaultLBSDK.getInstance().logout();
		super.logout();
	}
	
	@Override
	public void exit() {
		DefaultLBSDK.getInstance().exit();
		super.exit();
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}
	
}
