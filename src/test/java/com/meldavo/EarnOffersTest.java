package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldavo.host.Device;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;

/**
 * The offers of the earn list (controller/ActionControllerFactory): the app of the day and the app
 * lists (partnerApps → getAppStoreURL → the store, credited when the user comes back), web ads,
 * native ads and interstitials with their hotspots, and the TrialPay offer wall, each tapped as a
 * person does.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnOffersTest {

	/** A first run on the dashboard. */
	static Device started() {
		Device d = Device.boot().launch();
		assertTrue(d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000));
		return d.click(R.id.get_started);
	}

	/** Signs up through the free entry's mini registration, from the dashboard. */
	static Device signUp(Device d, String email) {
		d.tap("Prizes").click(R.id.btn_free_earn);
		d.type(R.id.editText_first_name, "Ann").type(R.id.editText_last_initial, "B").type(R.id.editText_email, email)
				.type(R.id.editText_password, "secret1").click(R.id.btn_sign_up);
		PrizesTest.dailyReward(d);
		// The account id comes back from the server after sign-up; user() looks the user up by it,
		// so the wait needs it set as well as the dashboard on top.
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity && !AppPref.getInstance().getUUID().isEmpty(), 10000));
		return d.run(1000);
	}

	/**
	 * Opens the Earn tab and waits up to 3 s for the earn list to show.
	 */
	static Device earnTab(Device d) {
		d.tap("Earn").run(500);
		assertTrue(d.runUntil(() -> d.screen().contains("EarnListActivity"), 3000));
		return d;
	}

	static JSONObject user() {
		return BackendServer.start().user(AppPref.getInstance().getUUID());
	}

	@Test
	public void appOfTheDayOpensTheStoreAndCreditsOnReturn() throws Exception {
		Device d = earnTab(started());
		// a guest has no offers cached yet: the app searches for them
		d.tapEarn("app").run(500);
		assertTrue(d.screen().contains("[Searching Apps]"));
		d.tap("OK").run(500);
		assertTrue(d.screen().contains("EarnListActivity"));

		earnTab(signUp(d, "app@example.com")).tapEarn("app").run(500);
		// The reward is read from the popup's button, e.g. "[Get 25 entries]" gives n = 25, so the
		// credit is checked against what the offer showed rather than a fixed number.
		Matcher get = Pattern.compile("\\[Get (\\d+) entries\\]").matcher(d.screen());
		assertTrue(d.screen(), d.screen().contains("OurAppOfTheDayPopup") && get.find());
		int n = Integer.parseInt(get.group(1));
		d.touch("Get " + n + " entries");
		assertTrue(d.runUntil(() -> d.external().toString().contains("page/app?offer=o"), 3000));
		// back from the store, the user's status tells of the reward
		d.away();
		assertTrue(d.runUntil(() -> d.screen().contains("[You earned " + n + " entries from offers!]"), 3000));
		// The new account's total is exactly this one reward.
		assertEquals(n, user().getInt("cumulative_entries"));

		// a non-incentivized offer is a page of its own and earns nothing
		d.tapEarn("app_nativex_nonincentivized").run(500);
		assertTrue(d.screen(), d.screen().contains("OurAppOfTheDayFragment") && d.screen().contains("[Get 0 entries]"));
		d.touch("Get 0 entries");
		// Two pages handed outside the app: the first offer's store page and this one.
		assertTrue(d.runUntil(() -> d.external().size() == 2, 3000));
		d.away().run(1000);
		assertTrue(d.screen().contains("EarnListActivity"));
		// The total is unchanged, so the non-incentivized offer earned nothing.
		assertEquals(n, user().getInt("cumulative_entries"));
	}

	@Test
	public void appListsOpenTheStoreAndCreditOnReturn() throws Exception {
		Device d = earnTab(signUp(started(), "list@example.com"));
		d.tapEarn("apps_list").run(500);
		assertTrue(d.screen(), d.screen().contains("[Free apps] [Block Blast] [Install and open the app.] [Get 50 ENTRIES] [Word Garden]"
				+ " [Install and finish level 1.] [Get 30 ENTRIES] [Solitaire Sun] [Install and play one game.] [Get 20 ENTRIES]"));
		d.touch("Get 30 ENTRIES");
		assertTrue(d.runUntil(() -> d.external().toString().contains("page/app?offer=o2"), 3000));
		d.away().back().run(500);
		assertTrue(d.runUntil(() -> d.screen().contains("[You earned 30 entries from offers!]"), 3000));
		assertEquals(30, user().getInt("cumulative_entries"));

		// the non-incentivized list offers nothing to earn; closing it opens nothing
		d.tapEarn("app_list_nativex_nonincentivized").run(500);
		assertTrue(d.screen().contains("[Get 0 ENTRIES]"));
		d.click(R.id.btn_close).run(500);
		assertTrue(d.screen().contains("EarnListActivity") && !d.screen().contains("OurListAppPopup"));
		// Still only the store page of "Get 30 ENTRIES"; closing the list added none.
		assertEquals(1, d.external().size());
	}

	@Test
	public void webAdsFollowTheirLinks() throws Exception {
		Device d = earnTab(signUp(started(), "web@example.com"));
		d.tapEarn("web_offer").run(500);
		assertTrue(d.screen().contains("PopupWebDialog: [Today's offer]"));
		// the ad's link runs an action of the app
		d.loaded().link("meldavo://action/prize_wheel");
		assertTrue(d.runUntil(() -> d.screen().contains("PrizeWheelActivity"), 3000));
		assertFalse(d.run(500).screen().contains("PopupWebDialog"));

		// an ad with an outside page opens it in its own screen, until its "done" link
		d.back().run(500).tapEarn("web_page").run(500);
		assertTrue(d.top() instanceof WebAdActivity);
		// The shadow records the last URL the WebView was asked to load.
		assertTrue(Shadows.shadowOf(web(d)).getLastLoadedUrl().contains("page/sponsor?"));
		d.loaded().link("meldavo://done");
		assertTrue(d.screen().contains("DashboardActivity / EarnListActivity"));
	}

	@Test
	public void nativeAdsAndInterstitialsOpenTheirHotspots() throws Exception {
		Device d = earnTab(started());
		// a hotspot with a link opens it: here the prizes tab
		d.tapEarn("ad_native").run(500);
		assertTrue(d.screen().contains("PopupInterstitialInteractiveDialog: [Sponsored]"));
		hotspot(d);
		assertTrue(d.screen().contains("DashboardActivity / PrizesActivity"));

		// From the prizes tab back to the Earn tab.
		earnTab(d).tapEarn("interstitial_inline").run(500);
		assertTrue(d.screen().contains("InterstitialInlineActivity: [NEXT]"));
		d.tap("NEXT").run(500);
		assertTrue(d.screen().contains("EarnListActivity"));

		// a hotspot with a target runs that action
		d.tapEarn("interstitial_interactive").run(500);
		hotspot(d);
		assertTrue(d.screen().contains("PrizeWheelActivity"));

		// TrialPay's wall is a page of trialpay.com, which can't be reached: its error page ends the wait
		d.back().run(500).back().run(500).tapEarn("deals_trialpay").run(500);
		assertTrue(d.screen().contains("OfferWallActivity") && d.screen().contains("[Please wait...]"));
		assertTrue(Shadows.shadowOf(web(d)).getLastLoadedUrl().startsWith("https://www.trialpay.com/dispatch/"));
		// Finishing the load, here of the unreachable wall's error page, is what takes the wait
		// message away.
		d.loaded();
		assertFalse(d.screen().contains("[Please wait...]"));
		d.back().run(500);
		assertTrue(d.screen().contains("EarnListActivity"));
	}

	/** Taps the hotspot that the ad lays over its image, once the image has loaded. */
	private static void hotspot(Device d) {
		// The hotspot is added over the image as a further child once the image has loaded, so
		// more than one child means it is there; it is the last child.
		assertTrue(d.runUntil(() -> ((ViewGroup) d.view(R.id.AdNativeLayout)).getChildCount() > 1, 3000));
		ViewGroup layout = (ViewGroup) d.view(R.id.AdNativeLayout);
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		d.run(500);
	}

	private static WebView web(Device d) {
		// The WebView of whichever screen is on top: the web ad's or the offer wall's.
		return (WebView) d.view(d.top() instanceof WebAdActivity ? R.id.AdWebView : R.id.offerWallWebView);
	}
}
