/* Stand-in for the game SDK platform's interface of this name (host code, not served by any registry). */
package com.lb.sdk.listener;

import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback {
	void onCreate();

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent newIntent);

	void onBackPressed();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Configuration newConfig);
}
