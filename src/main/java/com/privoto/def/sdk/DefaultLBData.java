/*
 * Implements IData by forwarding each user-data submission, with the activity given at
 * construction, to the DefaultLBSDK singleton, and claims support for every method.
 */
package com.privoto.def.sdk;

import android.app.Activity;

import com.lb.sdk.bean.UserExtraData;
import com.lb.sdk.listener.IData;

public class DefaultLBData implements IData {
	private Activity act;
	
	public DefaultLBData(Activity act){
		this.act = act;
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

	@Override
	public void submitUserData(UserExtraData data) {
		DefaultLBSDK.getInstance().submitUserData(act, data);
	}

}
