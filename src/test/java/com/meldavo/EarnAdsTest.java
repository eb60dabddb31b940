package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.webkit.WebView;

import com.meldavo.host.Device;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;
import com.meldavo.standin.PretioServer;
import com.pelmevex.android.service.AdViewActivity;
import com.sponsorpay.publisher.OfferWallActivity;

/**
 * The ad and offer actions of the earn list (controller/ActionControllerFactory): videos, NativeX,
 * Pollfish, Kiip, the Fyber interstitial and offer wall, Pelmevex, Pretio's offer for the device's
 * place, and Brightroll's video that can't load here, each tapped as a person does.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnAdsTest {

	/** A first run on the dashboard. */
	static Device started() {
		Device d = Device.boot().launch();
		// Unlike the other classes' helpers, the wait here is asserted.
		assertTrue(d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000));
		return d.click(R.id.get_started);
	}

	/** A user who signed up through the free entry's mini registration, back on the dashboard. */
	static Device signedUp(String email) {
		Device d = started().click(R.id.btn_free_earn);
		d.type(R.id.editText_first_name, "Ann").type(R.id.editText_last_initial, "B").type(R.id.editText_email, email)
				.type(R.id.editText_password, "secret1").click(R.id.btn_sign_up);
		PrizesTest.dailyReward(d);
		// Both checks are needed: user() below looks the account up by the UUID saved once sign-up
		// returns.
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity && !AppPref.getInstance().getUUID().isEmpty(), 10000));
		return d;
	}

	static Device earnTab(Device d) {
		d.tap("Earn");
		assertTrue(d.runUntil(() -> d.screen().contains("EarnListActivity"), 3000));
		return d;
	}

	static JSONObject user() {
		return BackendServer.start().user(AppPref.getInstance().getUUID());
	}

	@Test
	public void videosAreRewardedWithSignedCompletions() throws Exception {
		Device d = earnTab(signedUp("video@example.com"));

		// AdColony rewards the video, the app reports it with its MD5 verifier and offers another
		d.tapEarn("video_adcolony");
		assertTrue(d.runUntil(() -> d.screen().contains("[Thanks for watching! You earned 5 entries.]"), 3000));
		// One video is 5 entries.
		assertTrue(d.runUntil(() -> user().getInt("cumulative_entries") == 5, 3000));
		d.run(3000).click(R.id.layout_nextVideo); // the next video: a new transaction, seconds later
		assertTrue(d.runUntil(() -> user().getInt("videos_watched") == 2, 3000));
		d.click(R.id.btn_skip);
		assertFalse(d.screen().contains("dialog PopupWatchVideo"));

		// Fyber's video, through the dashboard's bridge
		d.tapEarn("video_fyber");
		assertTrue(d.runUntil(() -> user().getInt("videos_watched") == 3, 3000));
		// Three videos at 5 entries each make 15.
		assertEquals(15, user().getInt("cumulative_entries"));
		// The dashboard's counter must follow the server's total.
		assertTrue(d.runUntil(() -> d.counter() == 15, 3000));
	}

	@Test
	public void nativeXAdCreditsAgainAfterTheEarnListWasLeft() throws Exception {
		Device d = earnTab(signedUp("nativex@example.com"));
		d.tapEarn("ad_nativex");
		// Each NativeX ad credits 2 entries, so 4 after the second.
		assertTrue(d.runUntil(() -> user().getInt("cumulative_entries") == 2, 3000));
		assertTrue(d.runUntil(() -> d.counter() == 2, 3000));

		// leaving the earn list releases NativeX; back on it, an ad is fetched again
		d.tap("Prizes").run(2000);
		earnTab(d).tapEarn("ad_nativex");
		assertTrue(d.runUntil(() -> user().getInt("cumulative_entries") == 4, 3000));
		assertTrue(d.screen().contains("EarnListActivity"));
	}

	@Test
	public void pelmevexAdCreditsItsEntriesWhenFinished() throws Exception {
		Device d = earnTab(signedUp("pelmevex@example.com"));
		d.tapEarn("pelmevex").run(500);
		assertTrue(d.screen(), d.top() instanceof AdViewActivity);
		d.back(); // watched to its end
		assertTrue(d.runUntil(() -> user().getInt("cumulative_entries") == 3, 3000));
		// The last completeOffer request names the partner the credit came from.
		assertEquals("Pelmevex", BackendServer.start().lastRequest("completeOffer").getString("partner"));
		assertTrue(d.runUntil(() -> d.counter() == 3, 3000));
		assertTrue(d.screen().contains("EarnListActivity"));
	}

	@Test
	public void pollfishSurveyCreditsOnceThenThereIsNone() throws Exception {
		Device d = earnTab(signedUp("pollfish@example.com"));
		d.tapEarn("pollfish");
		// A survey credits 10 entries; the second tap finds none.
		assertTrue(d.runUntil(() -> user().getInt("cumulative_entries") == 10, 3000));

		d.tapEarn("pollfish");
		assertTrue(d.screen().contains("dialog PopupPollfish")); // its "no survey" picture
		d.run(3500);
		// The "no survey" dialog closes itself within the 3.5 s run.
		assertFalse(d.screen().contains("dialog PopupPollfish"));
		assertEquals(10, user().getInt("cumulative_entries"));
	}

	@Test
	public void pretioOfferIsChosenForTheDevicesPlaceAndShowsItsRewardPage() throws Exception {
		Device d = earnTab(signedUp("pretio@example.com"));
		d.tapEarn("pretio");
		assertTrue(d.runUntil(() -> d.screen().contains("PretioFragment"), 3000));
		// the Pretio stand-in got the device's fix and its geocoder's address, and the app shows the reward's page
		JSONObject claim = PretioServer.start().claims(AppPref.getInstance().getUUID()).getJSONObject(0);
		// The coordinates and address are those the Device's location fix and geocoder supply.
		assertEquals("30.2672,-97.7431 Austin, Texas US 78701", claim.getString("lat") + "," + claim.getString("lng") + " " + claim.getString("city")
				+ ", " + claim.getString("state") + " " + claim.getString("country_code") + " " + claim.getString("zip"));
		assertEquals(claim.getString("url"), Shadows.shadowOf((WebView) d.view(R.id.AdWebView)).getLastLoadedUrl());
	}

	@Test
	public void adsWithoutEntriesShowOrFailAndReturnToTheEarnList() {
		// No sign-up: these actions credit no entries, so only where the user ends up is checked.
		Device d = earnTab(started());

		d.tapEarn("kiip");
		assertTrue(d.screen(), d.screen().contains("KiipActivity") && d.screen().contains("[You earned a reward: daily_reward]"));
		d.run(500).tap("OK"); // read, then closed
		assertTrue(d.screen().contains("EarnListActivity"));

		// The interstitial leaves nothing on top, so the offer wall can be tapped at once.
		d.tapEarn("interstitial_fyber");
		d.tapEarn("offer_wall_fyber");
		assertTrue(d.top() instanceof OfferWallActivity);
		d.tap("Close");
		assertTrue(d.top() instanceof DashboardActivity);

		// no Brightroll video here: it gives up
		d.tapEarn("video_brightroll").run(1000);
		assertTrue(d.top() instanceof DashboardActivity);
		assertTrue(d.screen().contains("EarnListActivity"));
		assertFalse(d.screen().contains("| dialog")); // the loading dialogs closed
	}
}
