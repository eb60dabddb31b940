package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.meldavo.host.Device;
import com.meldavo.info.PrizeChoicePayPalActivity;
import com.meldavo.info.PrizeClaimFBShareActivity;
import com.meldavo.info.WelcomeActivity;

/**
 * The scratch ticket: it pops up when the app opens (PrizesActivity), is scratched off
 * (ScratchTicketActivity; the cover is drawn, hence native graphics) and claimed; its result goes to
 * the dashboard (506–509): entries or spins are credited, cash is taken by PayPal or traded for
 * spins (ScratchTicketClaimActivity), and another ticket is offered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTicketTest {

	/** The stand-in makes tickets of this kind from now on. */
	private static void tickets(String units) {
		System.setProperty("meldavo.standin.ticketUnits", units);
	}

	/** Closes the app with Back and opens it again: a ticket the user holds pops up. */
	private static Device reopen(Device old) {
		for (int i = 0; i < 5 && old.top() != null; i++)
			old.back();
		Device d = Device.boot().launch();
		assertTrue(d.runUntil(() -> d.top() instanceof WelcomeActivity || d.screen().contains("dialog PopupScratchTicket"), 10000));
		if (d.top() instanceof WelcomeActivity)
			d.click(R.id.get_started);
		assertTrue(d.runUntil(() -> d.screen().contains("[You got a scratch ticket! Tap to play]"), 5000));
		return d;
	}

	/** A signed-up user who took the earn list's bonus ticket, with the app opened again. */
	private static Device bonusTicket(String email, String units) throws Exception {
		tickets(units);
		Device d = EarnAdsTest.earnTab(EarnAdsTest.signedUp(email)).tapEarn("bonus_ticket");
		assertTrue(d.runUntil(() -> EarnAdsTest.user().has("scratch_ticket"), 3000));
		return reopen(d);
	}

	private static int quantity() throws Exception {
		return EarnAdsTest.user().getJSONObject("scratch_ticket").getJSONObject("prize").getInt("quantity");
	}

	/** Opens the ticket, ticks or leaves the Facebook box, scratches it off and claims it. */
	private static Device scratchAndClaim(Device d, boolean share) {
		d.click(R.id.img_scratchticket);
		assertTrue(d.top() instanceof ScratchTicketActivity);
		if (share)
			d.click(R.id.stwfbcheckgroup);
		d.rub(R.id.stbg_scratch);
		assertTrue(d.view(R.id.claim_btn).isShown());
		d.click(R.id.claim_btn);
		assertTrue(d.runUntil(() -> !(d.top() instanceof ScratchTicketActivity), 3000));
		return d;
	}

	@Test
	public void sharedEntriesTicketIsCreditedAndOffersTheShare() throws Exception {
		Device d = bonusTicket("scratch@example.com", "ENTRIES");
		int entries = quantity();

		// Back is ignored, and Claim shows only once the ticket is scratched off
		d.click(R.id.img_scratchticket).back();
		assertTrue(d.top() instanceof ScratchTicketActivity);
		assertFalse(d.view(R.id.claim_btn).isShown());
		d.click(R.id.stwfbcheckgroup).rub(R.id.stbg_scratch);
		assertTrue(d.screen().contains("[" + entries + " ENTRIES]"));
		d.click(R.id.claim_btn);
		assertTrue(d.runUntil(() -> d.top() instanceof PrizeClaimFBShareActivity && d.screen().contains("[Play another scratch ticket?]"), 3000));
		assertEquals(entries, EarnAdsTest.user().getInt("cumulative_entries"));
		assertFalse(EarnAdsTest.user().has("scratch_ticket"));
		d.click(R.id.btn_fbShare);
		assertTrue(d.top() instanceof DashboardActivity);
		assertEquals(entries, d.counter());
	}

	@Test
	public void ticketClaimedFromTheEarnListLeavesItsRows() throws Exception {
		tickets("ENTRIES");
		Device d = EarnAdsTest.earnTab(EarnAdsTest.signedUp("earnrows@example.com")).tapEarn("bonus_ticket");
		assertTrue(d.runUntil(() -> EarnAdsTest.user().has("scratch_ticket"), 3000));
		d.draws = true;
		d.tap("SPIN TO WIN").run(500).back();
		assertTrue(d.runUntil(() -> d.find("SCRATCH & WIN") != null, 3000));
		d.tap("SCRATCH & WIN");
		assertTrue(d.runUntil(() -> d.screen().contains("[You got a scratch ticket! Tap to play]"), 3000));
		scratchAndClaim(d, false);
		assertTrue(d.runUntil(() -> d.screen().contains("[Play another scratch ticket?]"), 3000));
		assertTrue(d.screen(), d.runUntil(() -> d.find("SPIN TO WIN") != null, 3000));
	}

	@Test
	public void sharedCashTicketIsTradedForSpins() throws Exception {
		Device d = bonusTicket("trade@example.com", "DOLLARS");
		int cash = quantity(), spins = EarnAdsTest.user().getInt("number_of_available_spins");
		scratchAndClaim(d, true);
		assertTrue(d.screen(), d.screen().contains("ScratchTicketClaimActivity") && d.screen().contains("[You won $" + cash + " cash!]")
				&& d.screen().contains("[Trade for " + 2 * cash + " Spins]"));
		d.click(R.id.prizeclaim_button2);
		assertTrue(d.runUntil(() -> d.top() instanceof PrizeClaimFBShareActivity, 3000));
		JSONObject user = EarnAdsTest.user();
		assertEquals(spins + 2 * cash, user.getInt("number_of_available_spins"));
		assertEquals("COMPLETED", user.getJSONObject("prize_status").getString("state"));
		d.click(R.id.textView_nothanksTxt);
		assertTrue(d.runUntil(() -> d.screen().contains("PrizesActivity") && d.screen().contains("[Play another scratch ticket?]"), 3000));
	}

	@Test
	public void cashTicketIsTakenByPayPal() throws Exception {
		Device d = bonusTicket("cash@example.com", "DOLLARS");
		int cash = quantity();
		scratchAndClaim(d, false).click(R.id.prizeclaim_button1);
		assertTrue(d.top() instanceof PrizeChoicePayPalActivity);
		assertTrue(d.screen().contains("[" + cash + "]"));
		// the claim is sent from the PayPal form: the prize waits for it
		assertEquals("NOT_SEEN", EarnAdsTest.user().getJSONObject("prize_status").getString("state"));
	}
}
