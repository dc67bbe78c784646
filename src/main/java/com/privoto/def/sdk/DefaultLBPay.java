/*
 * Implements IPay by forwarding each payment request, with the stored activity, to the
 * DefaultLBSDK singleton, and reports every method as supported.
 */
package com.privoto.def.sdk;

import android.app.Activity;

import com.lb.sdk.bean.PayParams;
import com.lb.sdk.listener.IPay;

public class DefaultLBPay implements IPay {
	private Activity act;
	
	public DefaultLBPay(Activity act){
		this.act = act;
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

	@Override
	public void pay(PayParams data) {
		DefaultLBSDK.getInstance().pay(act, data);
	}

}
