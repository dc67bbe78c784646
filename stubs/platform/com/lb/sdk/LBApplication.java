/*
 * Stand-in for the game SDK platform's application class (host code, not served by any registry):
 * the shared download status and closing the SDK's own screens.
 */
package com.lb.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LBApplication extends Application {

	/** Download status shared by the update dialog and DownloadService: -1 running, -2 paused, -3 done, -4 cancelled. */
	public static int STATUS = 0;

	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** Finishes every open screen but the game's own activity. */
	public static void killActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != LBSDK.getInstance().getContext()) {
				activity.finish();
			}
		}
	}
}
