package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.info.ContactUsActivity;
import com.meldavo.info.FaqsActivity;
import com.meldavo.info.HowItWorksActivity;
import com.meldavo.info.LegalStuffActivity;
import com.meldavo.info.MyAccountActivity;
import com.meldavo.info.PreMyEntriesActivity;
import com.meldavo.info.WelcomeActivity;

/** The dashboard: its tabs and their stacks of screens, the info menu, meldavo:// links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** First run, up to the dashboard. */
	private static Device dashboard() {
		Device d = Device.boot().launch();
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		return d.click(R.id.get_started);
	}

	@Test
	public void eachTabShowsItsScreenThePrizesTabTheServersCards() throws Exception {
		JSONObject prizes = Device.request("dailyStatus", "").getJSONObject("daily_status").getJSONObject("prizes");
		Device d = dashboard();
		String s = d.screen();
		assertTrue(s, s.startsWith("DashboardActivity / PrizesActivity"));
		JSONObject current = prizes.getJSONObject("current");
		assertTrue(s, s.contains("[CURRENT PRIZE] [" + current.getString("description1") + " " + current.getString("description2") + "]"));
		JSONArray previous = prizes.getJSONArray("previous"), future = prizes.getJSONArray("future");
		for (int i = 0; i < previous.length(); i++) {
			JSONObject winner = previous.getJSONObject(i).getJSONObject("winner");
			assertTrue(s, s.contains((i == 0 ? "[LATEST WINNER] [" : "] [") + winner.getString("name") + " " + winner.getString("location") + "]"));
		}
		for (int i = 0; i < future.length(); i++)
			assertTrue(s, s.contains("] [" + future.getJSONObject(i).getString("description1") + " " + future.getJSONObject(i).getString("description2") + "]"));

		assertTrue(d.tap("Earn").screen().contains("/ EarnListActivity: [EARN FREE ENTRIES]"));
		assertTrue(d.tap("Winners").screen().contains("/ WinnersActivity"));
		// the server enables the friends tab
		assertTrue(d.tap("Friends").screen().contains("/ FriendsActivity"));
		assertTrue(d.tap("Prizes").screen().contains("/ PrizesActivity: "));
	}

	@Test
	public void theInfoMenuOpensEachScreen() {
		Device d = dashboard();
		Object[][] items = { { "How It Works", HowItWorksActivity.class }, { "FAQs", FaqsActivity.class },
				{ "Contact Us", ContactUsActivity.class }, { "Legal Stuff", LegalStuffActivity.class },
				{ "My Account", MyAccountActivity.class }, { "My Entries", PreMyEntriesActivity.class } };
		for (Object[] item : items) {
			d.tap("Info").tap((String) item[0]);
			assertEquals(item[0].toString(), item[1], d.top().getClass());
			d.back();
			assertTrue(d.screen(), d.screen().startsWith("DashboardActivity / PrizesActivity") && !d.screen().contains("popup PopupInfo"));
		}
		// the facts and the rules are web pages: the browser opens them
		d.tap("Info").tap("Sweepstakes Facts").tap("Info").tap("Official Rules");
		List<String> external = d.external();
		assertEquals(2, external.size());
		assertTrue(external.get(0), external.get(0).endsWith("/mobile/info/facts/"));
		assertTrue(external.get(1), external.get(1).endsWith("/mobile/info/rules/"));
		assertTrue(d.top() instanceof DashboardActivity);
	}

	@Test
	public void eachTabKeepsItsStackAndBackReturnsToItsList() {
		Device d = dashboard();
		// a link from outside shows the wheel on the Earn tab, not shown before
		d.open("meldavo://action/prize_wheel").run(500);
		assertTrue(d.screen(), d.screen().contains("/ PrizeWheelActivity"));
		d.tap("Prizes").run(500);
		assertTrue(d.screen().contains("/ PrizesActivity"));
		d.tap("Earn").run(500);
		assertTrue(d.screen(), d.screen().contains("/ PrizeWheelActivity"));
		d.back().run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnListActivity"));

		// a poll question and back: the list again, as its root
		d.tap("DAILY POLLS").run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnEntriesDailyPoll: [DAILY POLL]"));
		d.tap("Winners").run(500).tap("Earn").run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnEntriesDailyPoll: [DAILY POLL]"));
		d.back().run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnListActivity"));
		// back on a tab's root leaves the app
		d.back();
		assertTrue(d.activities().isEmpty());
	}

	@Test
	public void backOrATabSwitchWhileAScreenSlidesKeepsTheStack() {
		Device d = dashboard();
		// drawn as a phone draws its frames, the slides run
		d.draws = true;
		d.tap("Earn");
		assertTrue(d.runUntil(() -> d.find("SPIN TO WIN") != null, 3000));
		// Back on the next frame (20 ms), 100 and 300 ms after each tap: the screens still slide
		for (long ms : new long[] { 20, 100, 300 }) {
			d.tap("SPIN TO WIN", ms).top().onBackPressed();
			// the list, shown again, fills its rows; tapped once they show
			assertTrue(d.runUntil(() -> d.find("SPIN TO WIN") != null, 3000));
			d.tap("SPIN TO WIN", ms).top().onBackPressed();
			d.run(500);
			assertTrue(d.screen(), d.screen().contains("/ EarnListActivity: [EARN FREE ENTRIES]"));
		}
		// the Prizes tab and the Earn tab again while the list slides in, and while the wheel does
		d.tap("SPIN TO WIN").run(500).top().onBackPressed();
		d.run(100).tap("Prizes", 20).tap("Earn", 100).run(500);
		assertTrue(d.screen(), d.screen().contains("/ EarnListActivity: [EARN FREE ENTRIES]"));
		d.tap("SPIN TO WIN", 20).tap("Prizes", 20).tap("Earn", 20).run(500);
		assertTrue(d.screen(), d.screen().contains("/ PrizeWheelActivity"));
	}

	@Test
	public void linksOfTheServersPagesSwitchTabsAndRunActions() {
		Device d = dashboard().tap("Earn");
		d.tapEarn("web_offer");
		assertTrue(d.screen(), d.screen().contains("dialog PopupWebDialog: [Today's offer]"));
		d.link("meldavo://tabs/0").run(500);
		assertTrue(d.screen(), d.screen().startsWith("DashboardActivity / PrizesActivity") && !d.screen().contains("PopupWebDialog"));

		d.tap("Earn").run(500).tapEarn("web_offer").link("meldavo://action/prize_wheel").run(500);
		assertTrue(d.screen(), d.screen().startsWith("DashboardActivity / PrizeWheelActivity"));
		d.back();
		assertTrue(d.screen().contains("/ EarnListActivity"));
		assertEquals(1, d.activities().size());
	}
}
