package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.meldavo.host.Device;
import com.meldavo.info.MiniRegActivity;
import com.meldavo.models.AppPref;
import com.meldavo.util.StringConstant;
import com.meldavo.util.StringConstant.Server;

/** The info menu's debug panel (PRIZE_CLAIM_PRODUCTION_MODE is false): server switch, forced drawing, preference reset. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

	private static Device debug(Device d) {
		return d.menu(R.id.menu_info).click(R.id.btn_debug_settings);
	}

	private static Device server(Device d, int button) {
		return debug(d).click(R.id.btn_change_server).click(button);
	}

	@Test
	public void switchServerAwayAndBackToDev() {
		Device d = PrizesTest.dashboard();
		debug(d);
		assertTrue(d.screen(), d.screen().contains("[DEV]"));
		// the server in use: nothing to switch
		d.click(R.id.btn_change_server).click(R.id.btn_serverdev);
		// Choosing the server already in use leaves the saved choice at DEV.
		assertEquals(Server.DEV.ordinal(), AppPref.getInstance().getCurServer());

		// production: saved and applied at once (its replies are not awaited: no other host is reached here)
		server(d, R.id.btn_serverprod);
		assertEquals(Server.PRODUCTION.ordinal(), AppPref.getInstance().getCurServer());
		// BASE_URL is static and rewritten on every switch, so it is checked along with the saved
		// choice.
		assertEquals("http://xml.example/mobile/", StringConstant.BASE_URL);
		// and back: the app reloads from the DEV server and keeps working
		server(d, R.id.btn_serverdev);
		assertEquals(Server.DEV.ordinal(), AppPref.getInstance().getCurServer());
		assertEquals(Server.DEV.baseUrl, StringConstant.BASE_URL);
		// The run lets the reload from DEV finish before signing up; "001" shows the free entry
		// was credited.
		PrizesTest.signUp(d.run(1000), "Ann", "ann@example.com").click(R.id.btn_free_earn).run(1500);
		assertEquals("001", PrizesTest.counter(d));
	}

	@Test
	public void forcedDrawingTakesThePrizesTabThroughTheDrawing() {
		Device d = PrizesTest.dashboard();
		// The drawing must bring the user back to Prizes from another tab.
		d.tap("Winners");
		debug(d).click(R.id.btn_force_drawing);
		assertEquals("Drawing starts in 15 Seconds.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.screen(), d.screen().contains("/ PrizesActivity"));
		// The toast says 15 seconds, so 20 s leaves room for the drawing to start.
		assertTrue(d.runUntil(() -> PrizesTest.text(d, R.id.text_countDownClock).toString().equals("DRAWING IN PROGRESS"), 20000));
		assertTrue(d.runUntil(() -> !PrizesTest.text(d, R.id.text_countDownClock).toString().equals("DRAWING IN PROGRESS"), 30000));
		d.run(1500);
		assertTrue(PrizesTest.text(d, R.id.text_countDownClock).toString(), PrizesTest.text(d, R.id.text_countDownClock).toString().matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void resetPreferencesForgetsTheAccount() {
		Device d = PrizesTest.signUp(PrizesTest.dashboard(), "Bo", "bo@example.com");
		debug(d).click(R.id.btn_reset_app_pref);
		// An empty UUID and the first-run flag set are a fresh install's state.
		assertEquals("", AppPref.getInstance().getUUID());
		assertTrue(AppPref.getInstance().getAppFirstRunStatus());
		// the free entry asks for an account again
		d.click(R.id.btn_free_earn);
		assertTrue(d.top() instanceof MiniRegActivity);
	}
}
