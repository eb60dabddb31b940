/*
 * Tests a drawing winner's prize claim, one claim option per test. winner() sets a system property
 * so the server draws every 10 s, registers a user over the API and shares once so she is the only
 * entrant, polls the server until her prize state is NOT_SEEN, restores day-long drawings, then
 * boots the device with her uuid already stored so the app opens as her account. Each test fills
 * the claim form, meeting its required-field dialogs one at a time, and submit() confirms and
 * declines the share. The results are checked against the server's prize_status for that uuid.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.meldavo.host.Device;
import com.meldavo.info.MyAccountActivity;
import com.meldavo.info.PrizeChoiceOptionsActivity;
import com.meldavo.info.PrizeClaimFBShareActivity;
import com.meldavo.info.PrizeClaimPaypalActivity;
import com.meldavo.info.PrizeStatusActivity;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;

/** A winner claims today's prize by PayPal, check or as the prize itself. */
@RunWith(RobolectricTestRunner.class)
public class PrizeClaimTest {

	/**
	 * Runs after every test, even when winner() throws before its own clear, so later tests keep
	 * day-long drawings.
	 */
	@After
	public void dailyDrawings() {
		System.clearProperty("meldavo.standin.drawingPeriodMs");
	}

	/**
	 * The winner: the stand-in draws every 10 seconds; she has an account on this phone (its
	 * preferences keep her account id) and shares the app on Facebook (5 entries), the only
	 * entrant, so the period's drawing picks her. The period is set back to a day, and she opens
	 * the app again.
	 */
	private static Device winner(String uuid, String first) throws Exception {
		System.setProperty("meldavo.standin.drawingPeriodMs", "10000");
		// Registers through the API rather than the screens, so the account and its entries exist
		// before the device boots; the email built from the uuid keeps each winner distinct.
		Device.request("register", "uuid=" + uuid + "&firstName=" + first + "&lastInitial=B&email=" + uuid + "@example.com&password=secret1");
		Device.request("shareFB", "uuid=" + uuid);
		// Polls at most 60 times at 250 ms, 15 s in all, long enough for one 10 s period to end
		// and its drawing to pick her.
		for (int i = 0; i < 60 && !status(uuid).getString("state").equals("NOT_SEEN"); i++)
			Thread.sleep(250);
		// Fails here if no drawing named her within that time.
		assertEquals("NOT_SEEN", status(uuid).getString("state"));
		System.clearProperty("meldavo.standin.drawingPeriodMs");

		Device d = Device.boot();
		// Both preferences are written before launch, so the app starts as a returning user who
		// owns this account.
		AppPref.getInstance().setUUID(uuid);
		AppPref.getInstance().setAppFirstRunStatus();
		// Waits until the splash screen has been started and replaced; the welcome screen can
		// still follow, so it is passed when it shows.
		d.launch().runUntil(() -> d.started.contains(SplashActivity.class) && !(d.top() instanceof SplashActivity), 10000);
		if (d.top() instanceof WelcomeActivity)
			d.click(R.id.get_started);
		return d.run(1000);
	}

	private static JSONObject status(String uuid) throws Exception {
		return BackendServer.start().user(uuid).getJSONObject("prize_status");
	}

	/** Picks the date of birth in the form's date picker. */
	private static void dob(Device d, int year, int month, int day) {
		// The date field opens its picker on a touch, so a single ACTION_DOWN is dispatched rather
		// than a click.
		d.view(R.id.editText_dob).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 2 is March, which the confirmation shows as 3-5-2015.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.run(200);
	}

	private static void address(Device d) {
		d.type(R.id.editText_name, "Ann Baker").type(R.id.editText_address, "1 Main St").type(R.id.editText_city, "Austin")
				.type(R.id.editText_state, "TX").type(R.id.editText_zipcode, "78701");
	}

	/** Submits the confirmed claim and declines to share it: the claim screens close. */
	private static void submit(Device d) {
		d.click(R.id.btn_submit);
		assertTrue(d.runUntil(() -> d.top() instanceof PrizeClaimFBShareActivity, 5000));
		d.click(R.id.textView_nothanksTxt);
		// Waits up to 2 s until the top screen is no longer one of the info package's Prize
		// screens.
		assertTrue(d.runUntil(() -> !d.top().getClass().getName().contains(".info.Prize"), 2000));
	}

	@Test
	public void byPayPalWithTheFormsChecksThenThePrizeStatus() throws Exception {
		Device d = winner("phone-ann", "Ann");
		JSONObject prize = status("phone-ann").getJSONObject("prize");
		assertTrue(d.screen(), d.screen().contains("dialog PopupWinnerPrize"));
		d.click(R.id.btn_won_prize);
		assertTrue(d.top() instanceof PrizeChoiceOptionsActivity);
		assertTrue(d.screen(), d.screen().contains("[Congratulations! You have 6 days left to choose how to receive your prize.]"));
		assertTrue(d.screen().contains("[OPTION 1] [Amount: $" + prize.getString("msrp") + "]"));
		assertTrue(d.screen().contains("[" + prize.getString("description1") + " or " + prize.getString("description2") + "]"));

		// Option 1 is picked first; claiming with an empty form shows the password check before
		// any other.
		d.click(R.id.btn_option1Paypal).click(R.id.btn_claim_prize);
		assertTrue(d.screen(), d.screen().contains("[Required Fields] [Password is Required.]"));
		d.tap("OK").type(R.id.editText_password, "secret1");
		address(d);
		d.type(R.id.editText_paypalEmail, "ann.pay@").click(R.id.btn_claim_prize);
		assertTrue(d.screen().contains("[Invalid Email Address.]"));
		d.tap("OK").type(R.id.editText_paypalEmail, "ann.pay@example.com").click(R.id.btn_claim_prize);
		assertTrue(d.screen().contains("[Date Of Birth is Required.]"));
		d.tap("OK");
		dob(d, 2015, 2, 5);
		d.click(R.id.btn_claim_prize);
		assertTrue(d.screen().contains("[Certify that you are 13 years of age or older.]"));
		// ticked, but born in 2015: too young to claim
		d.tap("OK").click(R.id.checkbox_validateAge).click(R.id.btn_claim_prize);
		assertTrue(d.top() instanceof PrizeClaimPaypalActivity);
		assertTrue(d.screen(), d.screen().contains("3-5-2015"));
		// Back returns to the filled form with its fields kept, so only the date is picked again.
		d.back();

		dob(d, 1990, 2, 5);
		d.click(R.id.btn_claim_prize);
		assertTrue(d.screen(), d.screen().contains("[Ann Baker] [ann.pay@example.com] [1 Main StAustin, TX 78701]"));
		submit(d);
		assertTrue(d.top() instanceof DashboardActivity);
		JSONObject status = status("phone-ann");
		assertEquals("COMPLETED", status.getString("state"));
		// The server stores the delivery method as one string joining the method and the PayPal
		// address.
		assertEquals("PayPal to ann.pay@example.com", status.getJSONObject("claim_info").getString("delivery_method"));

		// my account now leads to the prize's status
		d.menu(R.id.menu_info).click(R.id.btn_myaccount).click(R.id.btn_claimPrize);
		assertTrue(d.top() instanceof PrizeStatusActivity);
		assertTrue(d.screen(), d.screen().contains("[PayPal to ann.pay@example.com]") && d.screen().contains("[" + prize.getString("description1") + "]"));
	}

	@Test
	public void byCheckFromMyAccount() throws Exception {
		Device d = winner("phone-bo", "Bo");
		// Closes the winner popup, so this claim starts from the account screen.
		d.click(R.id.btn_close);
		d.menu(R.id.menu_info).click(R.id.btn_myaccount);
		assertTrue(d.screen(), d.screen().contains("[Congratulations! You're a winner!] [Claim Prize]"));
		d.click(R.id.btn_claimPrize).click(R.id.btn_option2Check);
		d.type(R.id.editText_password, "secret1").click(R.id.btn_claim_prize);
		// With the password filled, the name is the next field checked; the address and date
		// follow in turn.
		assertTrue(d.screen().contains("[Name is Required.]"));
		d.tap("OK");
		address(d);
		dob(d, 1990, 2, 5);
		d.click(R.id.checkbox_validateAge).click(R.id.btn_claim_prize);
		assertTrue(d.screen(), d.screen().contains("[Ann Baker] [1 Main St Austin, TX 78701]"));
		submit(d);
		// back on my account, which now offers the prize's status
		assertTrue(d.top() instanceof MyAccountActivity);
		assertTrue(d.screen(), d.screen().contains("[Prize Status]"));
		assertEquals("check", status("phone-bo").getJSONObject("claim_info").getString("claim_option"));
	}

	@Test
	public void asThePrizeWithItsPhoneNumbers() throws Exception {
		Device d = winner("phone-cy", "Cy");
		d.click(R.id.btn_won_prize).click(R.id.btn_option3Prize);
		d.type(R.id.editText_password, "secret1");
		address(d);
		// This option's form submits with btn_claimPrize, a different id from the other two forms'
		// btn_claim_prize.
		d.click(R.id.btn_claimPrize);
		assertTrue(d.screen().contains("[Day Time Phone Number is Required.]"));
		// Both phone numbers are typed; only the daytime one has been shown to be required.
		d.tap("OK").type(R.id.editText_dayTimePhoneNum, "512-555-0100").type(R.id.editText_eveningPhoneNum, "512-555-0199");
		dob(d, 1990, 2, 5);
		d.click(R.id.checkbox_validateAge).click(R.id.btn_claimPrize);
		// The prize option also confirms on PrizeClaimPaypalActivity before submit() runs.
		assertTrue(d.top() instanceof PrizeClaimPaypalActivity);
		submit(d);
		JSONObject status = status("phone-cy");
		assertEquals("COMPLETED", status.getString("state"));
		assertEquals("prize", status.getJSONObject("claim_info").getString("claim_option"));
	}
}
