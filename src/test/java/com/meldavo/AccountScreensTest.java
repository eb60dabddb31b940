/*
 * Robolectric tests that drive the info menu's screens end to end through chained Device calls.
 * Each test builds a dashboard with PrizesTest, signs a user up when the screen needs one, opens a
 * screen with info(), and then clicks, types and lets time pass with run(ms) before checking the
 * visible text, the top activity or view states. Server-side effects are checked by reading
 * PrizesTest.user() after the actions. The steps within a test depend on the state left by the
 * steps before them, so their order matters.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.meldavo.host.Device;
import com.meldavo.info.ContactUsActivity;
import com.meldavo.info.LegalStuffActivity;
import com.meldavo.info.MyAccountActivity;
import com.meldavo.info.MyEntriesActivity;

/** The info menu's screens: my account, my entries by day, contact us, the legal pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Opens the info menu, clicks the given button and lets 500 ms pass so that the chosen screen
	 * starts; the result of run is returned so that calls can be chained.
	 */
	private static Device info(Device d, int button) {
		return d.menu(R.id.menu_info).click(button).run(500);
	}

	@Test
	public void myAccountShowsTheUserAndSendsTheDailySwitch() throws Exception {
		Device d = info(PrizesTest.signUp(PrizesTest.dashboard(), "Ann", "ann@example.com"), R.id.btn_myaccount);
		assertTrue(d.top() instanceof MyAccountActivity);
		// The expected day is formatted with the app's short date format from the user's
		// date_registered value, so it matches the format the screen shows.
		String day = DateFormat.getDateFormat(RuntimeEnvironment.getApplication()).format(PrizesTest.user().getLong("date_registered"));
		assertTrue(d.screen(), d.screen().contains("[Ann B.] [Playing since " + day + "]"));
		assertTrue(d.screen().contains("[ann@example.com]") && d.screen().contains("[v5.0.2(5.0.2)]"));
		// not referred by anyone: the refer-a-friend button instead
		assertEquals(View.VISIBLE, d.view(R.id.btn_raf).getVisibility());
		assertEquals(View.GONE, d.view(R.id.textView_app_referby).getVisibility());

		// The first click must set win on in the user record; the second must turn win, new_prize
		// and new_ways off together, as the assertions below check.
		d.click(R.id.switch_notifydaily).run(500);
		assertTrue(PrizesTest.user().getJSONObject("notification_settings").getBoolean("win"));
		d.click(R.id.switch_notifydaily).run(500);
		JSONObject settings = PrizesTest.user().getJSONObject("notification_settings");
		assertFalse(settings.getBoolean("win") || settings.getBoolean("new_prize") || settings.getBoolean("new_ways"));

		// switched on again and left; opened and left without touching the switch, the server keeps it on
		d.click(R.id.switch_notifydaily).run(500).menu(android.R.id.home).run(500);
		// info returns the device with my account open, so the home step leaves straight away
		// without touching the switch.
		info(d, R.id.btn_myaccount).menu(android.R.id.home).run(500);
		assertTrue(PrizesTest.user().getJSONObject("notification_settings").getBoolean("win"));
	}

	@Test
	public void myEntriesDayByDayButNotPastToday() throws Exception {
		Device d = PrizesTest.signUp(PrizesTest.dashboard(), "Bo", "bo@example.com");
		// The free earn button, given 4000 ms, yields one daily entry, which appears as the last
		// of the three counts and later as the history's Daily entry row.
		d.click(R.id.btn_free_earn).run(4000);
		info(d.tap("Prizes"), R.id.btn_myentries);
		assertTrue(d.screen(), d.screen().contains("[Your entries today] [0] [0] [1]"));

		d.click(R.id.btn_myhistory).run(1000);
		assertTrue(d.top() instanceof MyEntriesActivity);
		// c starts at the current time and is moved one day back below; the checks after that,
		// including the one after reopening, expect it to stay on yesterday.
		Calendar c = Calendar.getInstance();
		String today = DateFormat.getMediumDateFormat(d.top()).format(c.getTime());
		assertTrue(d.screen(), d.screen().contains("[" + today + "]") && d.screen().contains("[Daily entry] [1]"));
		// On today's page the next button is INVISIBLE, not GONE, because history cannot move past
		// today.
		assertEquals(View.INVISIBLE, d.view(R.id.myentriesnext).getVisibility());

		d.click(R.id.myentriesback).run(1000);
		c.add(Calendar.DATE, -1);
		assertTrue(d.screen(), d.screen().contains("[" + DateFormat.getMediumDateFormat(d.top()).format(c.getTime()) + "]"));
		assertFalse(d.screen().contains("[Daily entry]"));
		d.click(R.id.myentriesnext).run(1000);
		assertTrue(d.screen(), d.screen().contains("[" + today + "]") && d.screen().contains("[Daily entry] [1]"));
		assertEquals(View.INVISIBLE, d.view(R.id.myentriesnext).getVisibility());

		// a day back, left and opened again: the screen still shows that day
		d.click(R.id.myentriesback).run(1000).back();
		info(d, R.id.btn_myentries).click(R.id.btn_myhistory).run(1000);
		assertTrue(d.screen(), d.screen().contains("[" + DateFormat.getMediumDateFormat(d.top()).format(c.getTime()) + "]")
				&& !d.screen().contains("[Daily entry]"));
		// Back on yesterday's page, next shows again because a later day exists.
		assertEquals(View.VISIBLE, d.view(R.id.myentriesnext).getVisibility());
	}

	@Test
	public void contactUsNeedsASubjectAndAMessage() {
		Device d = info(PrizesTest.signUp(PrizesTest.dashboard(), "Cy", "cy@example.com"), R.id.btn_contactus);
		d.click(R.id.btn_sendMyNote);
		// The subject is checked before the feedback, so only the subject message appears while
		// both fields are empty.
		assertTrue(d.screen().contains("[Required Fields] [Subject is Required.]"));
		d.tap("OK").type(R.id.editText_subject, "Prize photos").click(R.id.btn_sendMyNote);
		assertTrue(d.screen().contains("[Feedback is Required.]"));
		d.tap("OK").type(R.id.editText_comment, "Where can I see last week's prizes?").click(R.id.btn_sendMyNote).run(1000);
		// The toast text serves as the failure message, so a mismatch shows what was actually
		// displayed.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Thanks! We got your message"));
		// After a successful send the contact screen is no longer on top.
		assertFalse(d.top() instanceof ContactUsActivity);
	}

	@Test
	public void legalPagesOpenOneAtATime() {
		// The legal pages are reached without signing up.
		Device d = info(PrizesTest.dashboard(), R.id.btn_legalstuff);
		assertTrue(d.screen(), d.screen().contains("[OFFICIAL RULES] [SWEEPSTAKES FACTS] [TERMS AND CONDITIONS] [PRIVACY POLICY]"));
		// The terms button is kept before leaving, so its enabled state can still be read while
		// the web view screen is on top.
		View terms = d.view(R.id.btn_terms);
		d.click(R.id.btn_rules);
		assertEquals("http://www.prizeapp.example/mobile/info/rules/", url(d));
		// the other buttons wait until the legal screen shows again
		assertFalse(terms.isEnabled());
		d.back();
		assertTrue(d.top() instanceof LegalStuffActivity);
		assertTrue(terms.isEnabled());
		d.click(R.id.btn_privacyPolicy);
		assertEquals("http://www.prizeapp.example/mobile/info/privacy/", url(d));
		// the action bar's rules icon opens the browser
		d.click(R.id.official_rules);
		// The action bar icon opens the page outside the app; external() lists what was opened,
		// and the first entry is checked.
		assertTrue(d.external().toString(), d.external().get(0).contains("http://www.sweepsapp.example/mobile/info/rules/"));
	}

	/** The page the web view shows (the legal site is not reachable here: the address it loads). */
	private static String url(Device d) {
		// Reading the shadow's last loaded URL checks the requested address without needing the
		// page to load.
		assertTrue(d.top() instanceof SimpleWebViewActivity);
		return shadowOf((WebView) d.view(R.id.simpleWebView)).getLastLoadedUrl();
	}
}
