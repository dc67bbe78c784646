/* Stand-in for the game SDK platform's utility of this name (host code, not served by any registry). */
package com.lb.sdk.utils;

import android.content.Context;
import android.util.Log;

public class Logger {
	private static final String TAG = "LBSDK";

	public static void msg(Context context, String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(Context context, String msg) {
		Log.d(TAG, msg);
	}
}
