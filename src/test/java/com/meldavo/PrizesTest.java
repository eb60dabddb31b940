package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.info.DailyRewardActivity;
import com.meldavo.info.MiniRegActivity;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;

/** The Prizes tab: the cards and their flip, the countdown and counter tips, the free daily entry, a Facebook share. */
@RunWith(RobolectricTestRunner.class)
public class PrizesTest {

	/** First run, up to the Prizes tab. */
	static Device dashboard() {
		Device d = Device.boot().launch();
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		return d.click(R.id.get_started);
	}

	/** Signs up through the app's own form (the free entry asks a new user to), back on the dashboard. */
	static Device signUp(Device d, String first, String email) {
		d.click(R.id.btn_free_earn);
		assertTrue(d.top() instanceof MiniRegActivity);
		d.type(R.id.editText_first_name, first).type(R.id.editText_last_initial, "B").type(R.id.editText_email, email)
				.type(R.id.editText_password, "secret1").click(R.id.btn_sign_up);
		dailyReward(d);
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity, 5000));
		return d;
	}

	/** A fresh install's first sign-up goes on to the daily reward: confirmed, then no referral code. */
	static Device dailyReward(Device d) {
		assertTrue(d.runUntil(() -> d.top() instanceof DailyRewardActivity, 5000));
		return d.click(R.id.btn_confirm).click(R.id.no_thanks);
	}

	static JSONObject user() {
		return BackendServer.start().user(AppPref.getInstance().getUUID());
	}

	static String counter(Device d) {
		return "" + text(d, R.id.textView_counter_1) + text(d, R.id.textView_counter_2) + text(d, R.id.textView_counter_10);
	}

	static CharSequence text(Device d, int id) {
		return ((android.widget.TextView) d.view(id)).getText();
	}

	@Test
	public void browseTheCardsFlipOneAndOpenTheTips() throws Exception {
		JSONObject prizes = Device.request("dailyStatus", "").getJSONObject("daily_status").getJSONObject("prizes");
		JSONObject today = prizes.getJSONObject("current"), yesterday = prizes.getJSONArray("previous").getJSONObject(0);
		Device d = dashboard();
		String s = d.screen();
		// yesterday's winner, older winners, today's prize and the coming days', as the stand-in serves them
		assertTrue(s, s.contains(" [" + today.getString("description1") + " " + today.getString("description2") + "] [Tap for prize details]"));
		assertTrue(s, s.contains("[LATEST WINNER] [" + yesterday.getJSONObject("winner").getString("name") + " ") && s.contains("[WINNER: "));
		assertTrue(s, s.contains(prizes.getJSONArray("future").getJSONObject(0).getString("description1")));

		// away from today's card the button leads back to it
		assertEquals(View.VISIBLE, d.view(R.id.btn_free_earn).getVisibility());
		d.click(R.id.img_btn_next).run(1000);
		assertEquals(View.VISIBLE, d.view(R.id.btn_current_prize).getVisibility());
		assertEquals(View.GONE, d.view(R.id.btn_free_earn).getVisibility());
		d.click(R.id.btn_current_prize).run(1000);
		assertEquals(View.VISIBLE, d.view(R.id.btn_free_earn).getVisibility());

		// a tap turns today's card over to its details, its close button back
		View card = d.view(R.id.viewpager_wheel).findViewWithTag(2);
		card.findViewById(R.id.click_area).performClick();
		d.run(1500);
		assertTrue(d.screen(), d.screen().contains("[PRIZE DETAILS] [•  " + today.getString("details").split("\n\n")[0]));
		card.findViewById(R.id.btn_close).performClick();
		d.run(1500);
		assertFalse(d.screen().contains("[PRIZE DETAILS]"));

		d.click(R.id.text_countDownClock);
		assertTrue(d.screen().contains("popup PopupCountdown: [Countdown to the next drawing."));
		d.outside().click(R.id.layout_counter);
		assertTrue(d.screen().contains("popup PopupCounter: [These are your entries for the current drawing."));
		assertEquals("000", counter(d));
	}

	@Test
	public void theFreeDailyEntryAsksForAnAccountThenCountsOnce() throws Exception {
		Device d = dashboard();
		// no account yet: the free entry leads to the sign-up form
		signUp(d, "Ann", "ann@example.com");
		assertEquals("000", counter(d));

		d.click(R.id.btn_free_earn).run(1500);
		JSONObject user = user();
		assertEquals(1, user.getInt("entries_earned_today"));
		assertTrue(user.getBoolean("daily_entry_awarded"));
		assertEquals("001", counter(d));
		assertTrue(d.screen(), d.screen().contains("dialog PopupPollSplash: [DAILY POLL]"));
		// the poll popup closes by itself, on the Earn tab's first poll
		assertTrue(d.runUntil(() -> d.screen().contains("/ EarnEntriesDailyPoll: [DAILY POLL]"), 4000));

		// taken once a day: a second tap only opens the polls again
		d.tap("Prizes").click(R.id.btn_free_earn).run(1500);
		assertTrue(d.screen(), d.screen().contains("dialog PopupPollSplash: [DAILY POLL]"));
		assertEquals(1, user().getInt("entries_earned_today"));
		assertEquals("001", counter(d));
	}

	@Test
	public void shareTodaysPrizeOnFacebook() throws Exception {
		Device d = dashboard();
		// the last card shares today's prize; without an account it offers sign-up or sign-in
		d.tap("SHARE ON FACEBOOK");
		assertTrue(d.screen(), d.screen().contains("popup PopupPreLogin"));
		d.click(R.id.prelogin_cancel);

		signUp(d, "Bo", "bo@example.com");
		d.tap("SHARE ON FACEBOOK").run(1500);
		JSONObject user = user();
		assertTrue(user.getBoolean("fb_share_completed"));
		assertEquals(5, user.getInt("entries_earned_today"));
		assertEquals("005", counter(d));
		// the shared card: today's prize, the after-entry line and the share name of the daily status
		JSONObject status = Device.request("dailyStatus", "").getJSONObject("daily_status"), flavor = status.getJSONObject("flavor_text");
		JSONObject today = status.getJSONObject("prizes").getJSONObject("current");
		assertTrue(d.screen(), d.screen().contains("[" + today.getString("description1") + "] [" + today.getString("description2") + "] ["
				+ flavor.getString("after_daily_entry") + "] [" + flavor.getString("facebook_share_name") + "]"));
		d.click(R.id.btn_fb_share);
		assertTrue(d.screen(), d.screen().contains("popup PopupPreLogin"));
	}
}
