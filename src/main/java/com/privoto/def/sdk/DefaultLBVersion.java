/*
 * Implements IVersion by handing version checks to the DefaultLBSDK singleton, and reports every
 * method as supported.
 */
package com.privoto.def.sdk;

import android.app.Activity;

import com.lb.sdk.listener.IVersion;

public class DefaultLBVersion implements IVersion {
	private Activity act;
	
	public DefaultLBVersion(Activity act){
		this.act = act;
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

	@Override
	public void checkVersion() {
		DefaultLBSDK.getInstance().checkVersion();
	}

}
