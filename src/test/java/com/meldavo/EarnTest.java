package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.info.MiniRegActivity;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;

/** The Earn tab: the server's rows, and the prize wheel, the daily polls, rating and suggesting a prize they run. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest {

	/** First run, signed up through the free entry's form (the server gives 3 spins), on the Earn tab. */
	private static Device earnTab(String email) {
		// Signs up through the free entry's form; the server gives 3 spins, which the spin tests
		// use up.
		Device d = Device.boot().launch();
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		d.click(R.id.get_started).click(R.id.btn_free_earn);
		assertTrue(d.top() instanceof MiniRegActivity);
		d.type(R.id.editText_first_name, "Ann").type(R.id.editText_last_initial, "B").type(R.id.editText_email, email)
				.type(R.id.editText_password, "secret1").click(R.id.btn_sign_up);
		PrizesTest.dailyReward(d);
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity, 5000));
		return d.tap("Earn").run(500);
	}

	private static JSONObject user() {
		return BackendServer.start().user(AppPref.getInstance().getUUID());
	}

	/** The action bar's entries counter as its three digits show it. */
	private static String counter(int entries) {
		// Three digits, e.g. 5 → "[0] [0] [5]" and 127 → "[1] [2] [7]"; from 1000 up, only the
		// last three digits are kept.
		return String.format("[%d] [%d] [%d]", entries / 100 % 10, entries / 10 % 10, entries % 10);
	}

	@Test
	public void theEarnListShowsTheServersRows() throws Exception {
		Device d = earnTab("rows@example.com");
		// The rows are fetched from the server directly, to compare with what the list shows.
		JSONArray rows = Device.request("dailyStatus", "uuid=" + AppPref.getInstance().getUUID()).getJSONObject("daily_status").getJSONArray("earn_screen");
		android.widget.ListView list = (android.widget.ListView) d.view(R.id.listView_earn);
		StringBuilder seen = new StringBuilder();
		// shown counts only the titled rows checked, and the list scrolls to position 1, 2, … as
		// they are met, so each is on screen when read.
		for (int i = 0, shown = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i).optJSONObject("data");
			// the titled rows, each in view in turn; the scratch ticket's shows only while the user holds one
			if (row == null || !row.has("title") || row.getString("action").equals("scratch_ticket"))
				continue;
			list.setSelection(++shown);
			seen.append(d.run(100).screen());
			assertTrue(row.getString("title"), d.screen().contains("[" + row.getString("title") + "] [" + row.getString("subtitle") + "]"));
		}
		// The user holds no scratch ticket, so its row never showed while scrolling.
		assertFalse(seen.toString().contains("SCRATCH & WIN"));
	}

	@Test
	public void spinThePrizeWheelUntilOutOfSpins() throws Exception {
		Device d = earnTab("spin@example.com");
		d.tap("SPIN TO WIN").run(500);
		assertTrue(d.screen(), d.screen().contains("/ PrizeWheelActivity"));
		for (int spins = 0; !(d.top() instanceof OutOfSpinActivity); spins++) {
			// Won spins add to the 3 given at sign-up; the bound of 15 stops a loop that never
			// runs out of spins.
			assertTrue("spins " + spins, spins < 15);
			// a spin lasts up to 4 s (a full turn while the button is held, then the slow-down)
			d.press(R.id.wheel_btn_spin).run(4500);
			// the wheel shows the stand-in's outcome: the win beside the wheel, its entries on the counter
			JSONObject user = user(), last = user.getJSONObject("last_spin_results");
			String units = last.getString("units"), s = d.screen();
			int n = last.getInt("quantity");
			// The win as the wheel shows it, by units: entries as "] [n] [", spins as "n Spin" or
			// "n Spins" (e.g. "] [2 Spins] ["), anything else from "AUTO".
			String win = units.equals("ENTRIES") ? "] [" + n + "] [" : units.equals("SPINS") ? "] [" + n + (n == 1 ? " Spin] [" : " Spins] [") : "] [AUTO";
			// The last spin may lead straight to the out-of-spin screen, where the wheel's text is
			// not checked.
			assertTrue(s, d.top() instanceof OutOfSpinActivity || s.contains("[Last win:" + win) && s.contains(counter(user.getInt("entries_earned_today"))));
		}
		assertEquals(0, user().getInt("number_of_available_spins"));
		// done for now: back on the list; the wheel again, with no spins left, says so at once
		d.click(R.id.btn_done).run(1500);
		assertTrue(d.screen(), d.screen().contains("/ EarnListActivity") && d.screen().contains(counter(user().getInt("entries_earned_today"))));
		// With no spins left, pressing the button opens the out-of-spin screen without a spin or a
		// wait.
		d.tap("SPIN TO WIN").run(500).press(R.id.wheel_btn_spin);
		assertTrue(d.top() instanceof OutOfSpinActivity);
	}

	@Test
	public void autoSpinGoesOnAfterALosingSpin() throws Exception {
		Device d = earnTab("autospin@example.com");
		d.tap("SPIN TO WIN").run(500);
		// every spin lands on a losing segment; auto mode spins on until no spins are left
		System.setProperty("meldavo.standin.wheelPosition", "3");
		try {
			d.click(R.id.wheel_btn_autospin);
			assertTrue(d.screen(), d.runUntil(() -> d.top() instanceof OutOfSpinActivity, 20000));
		} finally {
			System.clearProperty("meldavo.standin.wheelPosition");
		}
		assertEquals(0, user().getInt("number_of_available_spins"));
	}

	@Test
	public void answerTheDailyPollsOnThePath() throws Exception {
		Device d = earnTab("polls@example.com");
		d.tap("DAILY POLLS").run(500);
		String first = d.screen();
		assertTrue(first, first.contains("/ EarnEntriesDailyPoll: [DAILY POLL]"));
		String choice = ((android.widget.TextView) d.view(R.id.btn_option2)).getText().toString();
		d.click(R.id.btn_option2).run(500);
		assertTrue(d.screen(), d.screen().contains("/ PollResultActivity: [POLL RESULTS]") && d.screen().contains("[" + choice + "] [100%]")
				&& d.screen().contains("[1 Votes] [NEXT >]") && d.screen().contains(counter(5)));
		d.tap("NEXT >").run(500);
		assertTrue(d.screen(), d.screen().contains("/ PollAnswerActivity: [You said: " + choice + "] [100% of 1 players agree with you.]"));

		// the path goes on: the wheel, then the next poll
		d.click(R.id.iv_next).run(500);
		assertTrue(d.screen(), d.screen().contains("/ PrizeWheelActivity"));
		d.tap("SKIP").run(500);
		String second = d.screen();
		assertTrue(second, second.contains("/ EarnEntriesDailyPoll: [DAILY POLL]") && !second.equals(first));
		// left, and started again: the poll answered is not asked again
		d.back().run(500).tap("DAILY POLLS").run(500);
		// The same screen as after SKIP: the second poll, not the first again.
		assertEquals(second, d.screen());
		JSONObject user = user();
		assertEquals(5, user.getInt("entries_earned_today"));
		// Only the first of the three polls is completed.
		assertEquals("[{\"completed\":true},{\"completed\":false},{\"completed\":false}]", user.getJSONArray("polls_status").toString());
		// back leaves the path
		d.back().run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnListActivity"));
	}

	@Test
	public void rateAndSuggestAPrize() throws Exception {
		Device d = earnTab("rate@example.com");
		d.tap("RATE THE PRIZE").run(500).tap("Like it").run(500);
		assertTrue(d.screen(), d.screen().contains("/ PrizeRateResultActivity: [PRIZE RATINGS]") && d.screen().contains("[4 stars] [100%]")
				&& d.screen().contains("[1 Votes]"));
		d.tap("EARN MORE").run(500);
		// rated once: the row opens nothing more
		d.tap("RATE THE PRIZE").run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnListActivity"));

		d.tap("SUGGEST A PRIZE").run(500).click(R.id.btn_prize_submit);
		// An empty description is refused before anything is sent.
		assertTrue(d.screen(), d.screen().contains("dialog AlertDialog: [Required Field] [Prize Description is Required.]"));
		d.tap("OK").type(R.id.editText_prizeDesc, "A canoe").click(R.id.btn_prize_submit).run(500);
		assertTrue(d.screen(), d.screen().contains("/ PrizeSubmittedActivity: [SUGGEST A PRIZE] [Thanks for your suggestion!]")
				&& d.screen().contains(counter(10)));
		assertEquals("A canoe", BackendServer.start().lastRequest("suggestPrize").getString("text"));
		JSONObject user = user();
		assertEquals(10, user.getInt("entries_earned_today"));
		assertEquals("[{\"name\":\"rate_prize\"},{\"name\":\"suggest_prize\"}]", user.getJSONArray("completed_actions").toString());
		d.back().run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnListActivity"));
	}
}
