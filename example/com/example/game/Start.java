/*
 * Runs the example game under Robolectric with native graphics and opens the login activity the
 * game asks for. It then waits for the busy dialog to close and writes a PNG of the game with the
 * login window centred over it. The SdkServer runs for the whole test and is stopped in finally,
 * even when a step throws.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.privoto.def.sdk.code.utils.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import sdkserver.SdkServer;

/**
 * Starts the example game as a device would, against the server stand-in, and saves a picture of the
 * screen (the login window over the game) to target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		SdkServer server = SdkServer.start();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
			// Robolectric records started activities instead of launching them, so the login
			// activity is built by hand from the intent sent by the game's login call.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Activity login = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// At most 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all,
			// before drawing whatever is showing.
			for (int i = 0; i < 500 && DialogUtil.isShowing(); i++) { // the first start's account search
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();

			View screen = game.getWindow().getDecorView();
			View window = login.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			canvas.drawARGB(100, 0, 0, 0); // the dialog window's dim
			// Centres the window; for a 480×800 screen and a 400×300 window the offset is (40,
			// 250).
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			server.stop();
		}
	}
}
