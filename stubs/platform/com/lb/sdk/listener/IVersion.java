/* Stand-in for the game SDK platform's interface of this name (host code, not served by any registry). */
package com.lb.sdk.listener;

public interface IVersion {
	boolean isSupportMethod(String methodName);

	void checkVersion();
}
