/*
 * Checks what the SDK does when the example game starts: the first activity started is the login
 * screen, device details are saved to shared preferences as JSON, and the background service is
 * started unless the activity manager already lists it as running.
 */
package com.privoto.def.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.lb.sdk.utils.SPUtils;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class StartupTest extends SdkTest {
	@Test
	public void startRecordsTheDeviceStartsTheServiceAndAsksForLogin() throws Exception {
		assertTrue(startGame() instanceof LoginActivity);
		// An empty default would make the JSONObject constructor throw, failing the test when
		// nothing was saved.
		JSONObject device = new JSONObject((String) SPUtils.get(game, "device", ""));
		assertEquals("1001", device.get("appid"));
		assertEquals("2001", device.get("gameid"));
		assertEquals("lb_agent_01", device.get("agent"));
		assertEquals(LBAppService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aServiceThatRunsAlreadyIsNotStartedAgain() {
		// A fake running-service entry for LBAppService, so the SDK's check finds the service
		// already running.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), LBAppService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		startGame();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
