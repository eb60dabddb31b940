package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;

/** The drawing comes while the free entry's daily poll is open (a class of its own: the Prizes clock is static). */
@RunWith(RobolectricTestRunner.class)
public class DrawingOnPollTest {

	@After
	public void dailyDrawings() {
		// The property outlives the test in this JVM, so it is cleared for the classes that run
		// after.
		System.clearProperty("meldavo.standin.drawingPeriodMs");
	}

	@Test
	public void theDrawingTakesTheUserFromThePollToThePrizesTab() throws Exception {
		// A 45 s period with at least 40 s left gives time to sign up and open the poll before
		// zero.
		DrawingTest.drawEvery(45000, 40000);
		Device d = PrizesTest.signUp(PrizesTest.dashboard(), "Dee", "dee.ortiz@example.com");
		d.click(R.id.btn_free_earn).run(1500);
		assertEquals("001", PrizesTest.counter(d));
		assertTrue(d.runUntil(() -> d.screen().contains("DashboardActivity / EarnEntriesDailyPoll"), 4000));
		// at zero the Prizes tab shows the drawing, then the winner, and the clock runs to the next drawing
		assertTrue(d.runUntil(() -> d.screen().contains("DashboardActivity / PrizesActivity: [DRAWING IN PROGRESS] [Your entries: 1]"), 45000));
		assertTrue(d.runUntil(() -> d.screen().contains(" [Dee B. Meldavo, US]"), 60000));
		// With a 45 s period the next drawing is under a minute away.
		assertTrue(d.runUntil(() -> PrizesTest.text(d, R.id.text_countDownClock).toString().matches("00:00:\\d\\d"), 2000));
	}
}
