/*
 * Launches the app from the manifest's launcher twice over. On a first run the splash leads to the
 * welcome screen above a dashboard already started, and the first-run flag stays set. With the
 * flag set beforehand, the splash goes, any welcome screen is passed, and the dashboard ends alone
 * on the stack.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.util.StringConstant;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void firstRunShowsSplashThenWelcome() {
		Device device = Device.boot().launch();
		assertTrue(device.runUntil(() -> device.top() instanceof WelcomeActivity, 10000));
		// The dashboard is the launcher entry; it started the splash, which started the welcome
		// screen.
		assertEquals(java.util.Arrays.asList(DashboardActivity.class, SplashActivity.class, WelcomeActivity.class), device.started);
		assertTrue(device.screen().contains("GET STARTED"));
		// the dashboard beneath has the server's data, and the saved DEV server was applied
		assertEquals(StringConstant.Server.DEV, StringConstant.CURRENT_SERVER);
		assertNotNull(StringConstant.earnRow);
		// the first run lasts until the first sign-up or sign-in attempt
		assertTrue(AppPref.getInstance().getAppFirstRunStatus());

		device.click(R.id.get_started);
		assertTrue(device.top() instanceof DashboardActivity);
	}

	@Test
	public void secondRunEndsOnTheDashboard() {
		Device device = Device.boot();
		// Set after boot(), which clears the AppPref singleton, and before launch() so the app
		// reads it.
		AppPref.getInstance().setAppFirstRunStatus();
		device.launch();
		// Waits until the splash has come and gone, whichever screen follows it.
		assertTrue(device.runUntil(() -> device.started.contains(SplashActivity.class) && !(device.top() instanceof SplashActivity), 10000));
		if (device.top() instanceof WelcomeActivity)
			device.click(R.id.get_started);
		device.run(3000);
		assertTrue(device.top() instanceof DashboardActivity);
		// The splash and any welcome screen have finished and left the stack.
		assertEquals(1, device.activities().size());
	}
}
