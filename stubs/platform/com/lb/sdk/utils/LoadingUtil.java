/* Stand-in for the game SDK platform's utility of this name (host code, not served by any registry). */
package com.lb.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingUtil {
	private static ProgressDialog dialog;

	public static void showLoading(Context context) {
		hideLoading();
		dialog = ProgressDialog.show(context, null, "加载中...", true, false);
	}

	public static void hideLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
