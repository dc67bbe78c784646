/* Stand-in for the game SDK platform's utility of this name (host code, not served by any registry). */
package com.lb.sdk.utils;

import android.content.Context;

public class SDKTools {
	/** The user agent that this device's HTTP client sends. */
	public static String getUserUa(Context context) {
		return System.getProperty("http.agent");
	}
}
