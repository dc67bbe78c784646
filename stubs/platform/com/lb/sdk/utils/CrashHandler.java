/* Stand-in for the game SDK platform's utility of this name (host code, not served by any registry). */
package com.lb.sdk.utils;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler previous;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** Logs every uncaught exception, then hands it on to the handler that was there before. */
	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e("LBSDK", "crash in " + thread.getName(), e);
		if (previous != null) previous.uncaughtException(thread, e);
	}
}
