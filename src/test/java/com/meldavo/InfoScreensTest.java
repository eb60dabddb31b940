/*
 * Drives the Info menu on a simulated device: each test boots the app, passes the welcome screen
 * to reach the dashboard, then opens the FAQ list or the How It Works pager and checks the text
 * shown. The pager helpers read the page from the pager's current item on every call, so each
 * check follows whichever page has slid into view after a tap and the second of run time that lets
 * the slide finish.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.info.FaqsActivity;
import com.meldavo.info.HowItWorksActivity;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.jazzyviewpager.JazzyViewPager;

/** The Info menu's FAQ list and the How it works tour. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/**
	 * Boots and launches the app, then waits up to 10 s for the welcome screen; the wait's result
	 * isn't asserted here, only the later checks are.
	 */
	private static Device dashboard() {
		Device d = Device.boot().launch();
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		return d.click(R.id.get_started);
	}

	@Test
	public void faqListShowsTheServersQuestions() {
		Device d = dashboard().tap("Info").tap("FAQs");
		assertTrue(d.top() instanceof FaqsActivity);
		// The FAQ text arrives from the server, so the test waits up to 5 s for the first question
		// and answer before reading the whole screen once.
		assertTrue(d.runUntil(() -> d.screen().contains("[How do I win?] [Every entry you earn counts"), 5000));
		String s = d.screen();
		assertTrue(s.contains("[How do I earn entries?]"));
		assertTrue(s.contains("[When is the drawing?]"));
		assertTrue(s.contains("[How do I claim a prize?] [Winners choose PayPal"));
		// The action bar's home item is the way back to the dashboard.
		d.menu(android.R.id.home);
		assertTrue(d.top() instanceof DashboardActivity);
	}

	/** The tour page in view: the one of the pager's current item (the pager slides to it as frames are drawn). */
	private static View page(Device d) {
		JazzyViewPager pager = (JazzyViewPager) d.view(R.id.pager);
		// Looks up the view the pager keeps for its current item's position.
		return pager.findViewFromObject(pager.getCurrentItem());
	}

	private static String title(Device d) {
		return ((TextView) page(d).findViewById(R.id.parent_txt)).getText().toString();
	}

	private static Device tapOnPage(Device d, int id) {
		page(d).findViewById(id).performClick();
		// One second of run time lets the slide end, so the next title is read from the new page.
		return d.run(1000);
	}

	@Test
	public void howItWorksPagesByNextBackAndTabs() {
		Device d = dashboard().tap("Info").tap("How It Works");
		assertTrue(d.top() instanceof HowItWorksActivity);
		assertEquals("Daily Giveaway: PRIZE or $500", title(d));
		// On the first page the back control is invisible rather than gone, so it still holds its
		// place.
		assertEquals(View.INVISIBLE, page(d).findViewById(R.id.hiwback).getVisibility());

		tapOnPage(d, R.id.hiwnext);
		assertEquals("It's EASY!", title(d));
		tapOnPage(d, R.id.hiwnext);
		assertEquals("Earn MORE!", title(d));
		tapOnPage(d, R.id.hiwback);
		assertEquals("It's EASY!", title(d));

		// each tab opens the page it names
		d.tap("Spin to Win").run(1000);
		// A tab jumps straight to its page, whatever page was in view; Grand Prize leads back to
		// the first one.
		assertEquals("SPIN to WIN!", title(d));
		d.tap("Countdown").run(1000);
		assertEquals("COUNTDOWN!", title(d));
		d.tap("Grand Prize").run(1000);
		assertEquals("Daily Giveaway: PRIZE or $500", title(d));

		tapOnPage(d, R.id.btn_close);
		assertTrue(d.top() instanceof DashboardActivity);
	}
}
