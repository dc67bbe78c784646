/* Stand-in for the game SDK platform's interface of this name (host code, not served by any registry). */
package com.lb.sdk.listener;

import com.lb.sdk.bean.PayParams;

public interface IPay {
	boolean isSupportMethod(String methodName);

	void pay(PayParams data);
}
