package com.meldavo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.meldavo.host.Device;

/**
 * The start command (mvn -Pstart test): the app from its launcher against the backend stand-in,
 * each screen printed and saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() {
		Device device = Device.boot();
		device.print = true;
		device.launch();
		// The start.ms system property sets how long the app's clock runs before the first look at
		// the top screen; it is 8000 ms if unset.
		device.run(Long.getLong("start.ms", 8000));
		if (device.top() instanceof com.meldavo.info.WelcomeActivity) {
			// a person taps "Get started"
			device.click(R.id.get_started);
			device.run(3000);
		}
		if (device.top() instanceof DashboardActivity) {
			// and looks at the ways to earn entries
			device.tap("Earn");
			device.run(3000);
		}
		System.out.println("now showing: " + device.screen());
	}
}
