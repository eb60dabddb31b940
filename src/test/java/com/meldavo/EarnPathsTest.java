package com.meldavo;

import static com.meldavo.EarnOffersTest.earnTab;
import static com.meldavo.EarnOffersTest.signUp;
import static com.meldavo.EarnOffersTest.started;
import static com.meldavo.EarnOffersTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.Session;
import com.meldavo.host.Device;
import com.meldavo.models.AppPref;

/**
 * The earn list's social offers (Facebook, refer a friend) and its actions that run other actions
 * (bonus, next server action, dynamic path, compound, multi action), each tapped as a person does.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnPathsTest {

	@Test
	public void facebookOffersShareOnce() throws Exception {
		Device d = earnTab(signUp(started(), "fb@example.com"));
		// the modal offer only logs in to Facebook
		d.tapEarn("facebook_connect").run(500);
		// Logging in leaves an open Facebook session and an access token saved in the preferences.
		assertTrue(Session.getActiveSession().isOpened());
		assertFalse(AppPref.getInstance().getAccessToken().isEmpty());
		assertTrue(d.screen().contains("EarnListActivity"));

		// the share page posts the feed, and the server credits the share
		d.tapEarn("facebook_share").run(500);
		assertTrue(d.screen().contains("FacebookNonModalActivity: [Share with your friends on Facebook to earn free entries.] [SHARE ON FACEBOOK]"));
		d.click(R.id.btn_fb_share).run(500);
		assertTrue(d.runUntil(() -> user().getBoolean("fb_share_completed"), 3000));
		// A fresh account, so its whole total is the 5 entries of the share.
		assertEquals(5, user().getInt("cumulative_entries"));

		// shared already: the offer opens nothing more
		d.tapEarn("facebook_share").run(500);
		assertTrue(d.screen().contains("EarnListActivity"));
	}

	@Test
	public void referAFriendSharesTheCodeOnEachChannel() throws Exception {
		Device d = earnTab(signUp(started(), "raf@example.com"));
		d.tapEarn("raf");
		assertTrue(d.top() instanceof ReferFriendActivity);
		assertTrue(d.screen().contains("[Refer a friend] [Your referral code: " + user().getString("referral_code")
				+ "] [SHARE ON FACEBOOK] [SEND A TEXT] [SEND AN EMAIL] [TWEET]"));
		// Each channel hands an intent to another app: the text and e-mail go as SENDTO with
		// smsto: and mailto:, and the tweet goes to the Twitter app's package.
		d.click(R.id.btn_raf_sms).click(R.id.btn_raf_email).click(R.id.btn_raf_twitter);
		String sent = d.external().toString();
		assertTrue(sent, sent.contains("SENDTO dat=smsto:") && sent.contains("SENDTO dat=mailto:") && sent.contains("pkg=com.twitter.android"));

		// the Facebook invitation is a feed post the server credits
		d.click(R.id.btn_raf_facebook);
		assertTrue(d.runUntil(() -> user().getBoolean("fb_share_completed"), 3000));
		// Again 5: the Facebook invitation is credited as the share.
		assertEquals(5, user().getInt("cumulative_entries"));
		d.click(R.id.raf_close);
		assertTrue(d.screen().contains("DashboardActivity / EarnListActivity"));
	}

	@Test
	public void bonusRunsItsSuccessOrFailureAction() throws Exception {
		Device d = earnTab(started());
		// a guest has no account to give a bonus to: the request fails
		d.tapEarn("bonus_spins").run(1000);
		assertTrue(d.screen().contains("[We couldn't reach the server. Please try again later.]"));
		d.tap("OK");

		earnTab(signUp(d, "bonus@example.com")).tapEarn("bonus_spins");
		// awarded: 3 spins, then the wheel
		assertTrue(d.runUntil(() -> d.screen().contains("PrizeWheelActivity"), 3000));
		// Sign-up gives 3 spins, and the bonus adds 3, so 3 + 3 = 6 available.
		assertEquals(3, user().getInt("number_of_bonus_spins"));
		assertEquals(6, user().getInt("number_of_available_spins"));
		// once a day: the failure action, a video, instead
		d.run(500).back().run(500).tapEarn("bonus_spins");
		assertTrue(d.runUntil(() -> d.screen().contains("PopupWatchVideo"), 3000));
		// Still 6: the second tap gave no bonus.
		assertEquals(6, user().getInt("number_of_available_spins"));
	}

	@Test
	public void pollPathsStartAtTheFirstUnansweredPoll() throws Exception {
		Device d = earnTab(signUp(started(), "path@example.com"));
		d.tapEarn("dynamic_path").run(500);
		assertTrue(d.screen().contains("EarnEntriesDailyPoll: [DAILY POLL]"));
		String first = question(d);
		d.click(R.id.btn_option1);
		assertTrue(d.runUntil(() -> d.screen().contains("PollResultActivity"), 3000));
		// the path goes on to its next element, the wheel
		d.run(500).tap("NEXT >").run(500).touch("NEXT").run(500);
		assertTrue(d.screen(), d.screen().contains("PrizeWheelActivity"));

		// back on the list, the path and the server's next action both start at the second poll
		d.back().run(500).tapEarn("dynamic_path").run(500);
		String second = question(d);
		// The first poll is answered, so the path now starts at a different question.
		assertFalse(second.equals(first));
		d.back().run(500).tapEarn("next_server_action");
		assertTrue(d.runUntil(() -> d.screen().contains("EarnEntriesDailyPoll"), 3000));
		assertEquals(second, question(d));
	}

	@Test
	public void sequencesAdvanceThroughTheirElements() throws Exception {
		Device d = earnTab(started());
		// the compound row runs its elements in turn: a web ad, then an interstitial
		d.tapEarn("compound").run(500);
		assertTrue(d.screen().contains("PopupWebDialog: [Today's offer]"));
		d.click(R.id.btn_close).run(500);
		assertTrue(d.screen().contains("InterstitialInlineActivity"));
		d.tap("NEXT").run(500);
		assertTrue(d.screen().contains("EarnListActivity") && !d.screen().contains("PopupWebDialog"));
		d.tapEarn("compound").run(500);
		assertTrue(d.screen().contains("PopupWebDialog: [Today's offer]"));
		// Closing both elements leaves the compound row back on the list for the next test steps.
		d.click(R.id.btn_close).run(500).tap("NEXT").run(500);

		// the multi action runs one element a tap, and starts over after the last
		d.tapEarn("multi_action").run(500);
		assertTrue(d.screen().contains("PrizeRateActivity"));
		d.back().run(500).tapEarn("multi_action").run(500);
		assertTrue(d.screen().contains("SuggestPrizeActivity"));
		d.back().run(500).tapEarn("multi_action").run(500);
		// With two elements, the third tap starts over at the first.
		assertTrue(d.screen().contains("PrizeRateActivity"));
	}

	private static String question(Device d) {
		return String.valueOf(((android.widget.TextView) d.view(R.id.poll_question)).getText());
	}
}
