package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.standin.BackendServer;

/** The Prizes tab's clock runs down to the drawing, which the stand-in holds, and then shows its winner. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	@After
	public void dailyDrawings() {
		System.clearProperty("meldavo.standin.drawingPeriodMs");
	}

	/** The stand-in draws every periodMs; waits until at least leftMs of the current period are left. */
	static void drawEvery(long periodMs, long leftMs) throws Exception {
		// Each wait sleeps past the current drawing, e.g. 8000 ms left of 20000: sleep 8100, then
		// about 19900 are left.
		System.setProperty("meldavo.standin.drawingPeriodMs", String.valueOf(periodMs));
		long left;
		while ((left = Device.request("dailyStatus", "").getJSONObject("daily_status").getJSONObject("drawing_info").getLong("time_to_drawing")) < leftMs)
			Thread.sleep(left + 100);
	}

	@Test
	public void theClockRunsDownToTheDrawingAndItsWinner() throws Exception {
		// the stand-in draws every 20 seconds; a new period begins, and in it Ann, on another
		// device, takes the free entry: the only entrant
		drawEvery(20000, 15000);
		// Ann enters only after the wait, so her entry falls in the new period.
		Device.request("register", "uuid=phone-ann&firstName=Ann&lastInitial=B&email=ann@example.com&password=secret1");
		Device.request("getDaily", "uuid=phone-ann");

		Device d = PrizesTest.dashboard();
		// Before the drawing no card names her.
		assertFalse(d.screen().contains("Ann B."));
		// The pattern means under 10 seconds are left.
		assertTrue(d.runUntil(() -> PrizesTest.text(d, R.id.text_countDownClock).toString().matches("00:00:0\\d"), 30000));
		assertTrue(d.runUntil(() -> PrizesTest.text(d, R.id.text_countDownClock).toString().equals("DRAWING IN PROGRESS"), 12000));
		// after the drawing's delay the app asks for the winner: a winner's card names her (the
		// latest, or the one before when the app's clock ran slower than the stand-in's), and the
		// clock runs down to the next drawing
		assertTrue(d.runUntil(() -> d.screen().contains(" [Ann B. Meldavo, US]"), 60000));
		// NOT_SEEN: the win is recorded, but Ann has not seen it on her own device.
		assertEquals("NOT_SEEN", BackendServer.start().user("phone-ann").getJSONObject("prize_status").getString("state"));
		// With a 20 s period the clock shows only seconds.
		assertTrue(d.runUntil(() -> PrizesTest.text(d, R.id.text_countDownClock).toString().matches("00:00:\\d\\d"), 2000));
	}
}
