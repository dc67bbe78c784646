/* Stand-in for the game SDK platform's interface of this name (host code, not served by any registry). */
package com.lb.sdk.listener;

import com.lb.sdk.bean.UserExtraData;

public interface IData {
	boolean isSupportMethod(String methodName);

	void submitUserData(UserExtraData data);
}
