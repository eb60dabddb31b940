/*
 * Drives the app through Robolectric as a user would, one account flow per test: sign-up, sign-in
 * with a wrong password, Facebook login, the daily reward, referral codes and password reset. Each
 * test starts a new device with dashboard(), which boots, waits for the welcome screen and taps
 * past it. signUpScreen() and preLogin() then branch to the two sign-up entry points. Some tests
 * first register accounts with Device.request to act as accounts from other devices. After each
 * flow, user() reads the account the server stored under the UUID the app saved in AppPref, so the
 * assertions check what the app sent.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.provider.Settings;

import com.meldavo.host.Device;
import com.meldavo.info.DailyRewardActivity;
import com.meldavo.info.MRForgotPassword;
import com.meldavo.info.MiniRegActivity;
import com.meldavo.info.MiniRegRecycler;
import com.meldavo.info.ReferFriendPopup;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;
import com.meldavo.standin.NativexServer;

/** Sign up, sign in, Facebook, the account email, the daily reward, a referral code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** First run up to the dashboard. */
	private static Device dashboard() {
		com.facebook.Session.setActiveSession(null); // a new process: no Facebook session of an earlier test
		Device d = Device.boot().launch();
		// The boolean from runUntil is ignored here, so a slow boot surfaces as the following
		// click failing rather than as an assertion.
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		return d.click(R.id.get_started);
	}

	/** The Prizes tab's free entry asks a new user to sign up. */
	private static Device signUpScreen() {
		Device d = dashboard().click(R.id.btn_free_earn);
		// Every test built on this helper starts on the mini registration form.
		assertTrue(d.top() instanceof MiniRegActivity);
		return d;
	}

	/** The Prizes tab's Facebook card offers a new user to sign up or sign in. */
	private static Device preLogin() {
		return dashboard().tap("SHARE ON FACEBOOK");
	}

	private static JSONObject user() {
		// The account is whichever UUID the app holds now, so this only means something after the
		// app has saved one.
		return BackendServer.start().user(AppPref.getInstance().getUUID());
	}

	@Test
	public void signUpFromThePrizesTab() throws Exception {
		Device d = signUpScreen();
		// "Ann2" is refused and "Ann" is later accepted, which shows the first-name check rejects
		// the digit.
		d.type(R.id.editText_first_name, "Ann2").type(R.id.editText_last_initial, "B")
				.type(R.id.editText_email, "new.ann@example.com").type(R.id.editText_password, "secret1").click(R.id.btn_sign_up);
		// the name check shows its reason, then the form's own dialog over it
		assertTrue(d.screen().contains("[Invalid First Name.]"));
		// The error dialog must be closed with OK before retyping; only the first name changes,
		// and the other three fields keep their values.
		d.tap("OK").type(R.id.editText_first_name, "Ann").click(R.id.btn_sign_up);

		// a fresh install's first sign-up attempt is its first launch: the run is reported once to each
		// server, and the new account goes on to the daily reward, then the referral code
		assertTrue(d.runUntil(() -> d.top() instanceof DailyRewardActivity, 5000));
		// Both ids are read once the daily reward shows, which is when the app has already used
		// them for its run reports.
		String idfa = AppPref.getInstance().getIDFA(), device = Settings.Secure.getString(d.top().getContentResolver(), Settings.Secure.ANDROID_ID);
		assertEquals(1, BackendServer.start().runs().optInt(idfa));
		// NativeX runs are keyed by ANDROID_ID and IDFA joined by a slash, with a null ANDROID_ID
		// becoming "", giving "/" plus the IDFA. Unlike the backend count above, this one is
		// polled, because it may land after the screen changes.
		assertTrue(d.runUntil(() -> NativexServer.start().runs().optInt((device == null ? "" : device) + "/" + idfa) == 1, 3000));
		d.click(R.id.btn_confirm).click(R.id.no_thanks);
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity, 5000));
		JSONObject user = user();
		// The stored name is the first name, a space, the last initial and a period: "Ann" and "B"
		// give "Ann B.".
		assertEquals("Ann B.", user.getString("name"));
		assertEquals("new.ann@example.com", user.getString("email"));
		assertEquals("email-password", user.getString("registration"));
		assertEquals("ltw_pch", user.getString("pch_status"));
	}

	@Test
	public void signInAfterAWrongPasswordThenDailyRewardAndReferralCode() throws Exception {
		// accounts made on other devices: the user's own and a friend's
		Device.request("register", "uuid=phone-ann&firstName=Ann&lastInitial=B&email=ann@example.com&password=secret1");
		// Bo's referral code comes from the register reply and is typed into Ann's referral popup
		// later.
		String code = Device.request("register", "uuid=phone-bo&firstName=Bo&lastInitial=C&email=bo@example.com&password=secret2")
				.getJSONObject("user_status").getString("referral_code");
		Device d = signUpScreen();
		d.click(R.id.textView_signin_link);
		d.type(R.id.editText_email, "ann@example.com").type(R.id.editText_password, "wrong1").click(R.id.btn_login);
		// A wrong password leads to MRForgotPassword, where the password is entered again, rather
		// than to an inline error.
		assertTrue(d.runUntil(() -> d.top() instanceof MRForgotPassword, 5000));
		d.click(R.id.btn_confirm);
		// Confirming with the password field empty shows the required-field dialog.
		assertTrue(d.screen().contains("[Password is Required.]"));
		d.tap("OK").type(R.id.editText_forgotpw, "secret1").click(R.id.btn_confirm);
		assertTrue(d.runUntil(() -> d.top() instanceof DailyRewardActivity, 5000));
		// Signing in adopts the existing account's UUID instead of creating a new one.
		assertEquals("phone-ann", AppPref.getInstance().getUUID());

		// daily reward: reminders on, then off again; each change is sent
		d.click(R.id.switch_notifydaily).run(500).click(R.id.switch_notifydaily).run(500);
		// Two toggles return the switch to where it started, so both flags being false shows the
		// second change reached the server too.
		assertFalse(user().getJSONObject("notification_settings").getBoolean("win"));
		assertFalse(user().getJSONObject("notification_settings").getBoolean("new_prize"));

		// referral: an empty code is ignored, an unknown one refused, the friend's accepted
		d.click(R.id.btn_confirm).click(R.id.raf_submit);
		assertTrue(d.top() instanceof ReferFriendPopup);
		d.type(R.id.enter_code, "NOPE").click(R.id.raf_submit).run(500);
		assertTrue(d.screen().contains("[Unknown referral code \"NOPE\".]"));
		d.tap("OK").type(R.id.enter_code, code).click(R.id.raf_submit);
		assertTrue(d.runUntil(() -> !(d.top() instanceof ReferFriendPopup), 5000));
		assertEquals("Bo C.", user().getString("referrer_name"));
		// Accepting the code records Bo as Ann's referrer and raises Bo's friends_count from 0 to
		// 1.
		assertEquals(1, BackendServer.start().user("phone-bo").getInt("friends_count"));
	}

	@Test
	public void facebookSignInPicksTheAccountEmail() throws Exception {
		Device d = signUpScreen();
		// two accounts made by earlier installs on this device (same advertising id)
		String idfa = AppPref.getInstance().getIDFA();
		// The IDFA is read after boot, and both accounts carry it, so the Facebook login treats
		// them as earlier accounts on this device and lists their emails.
		Device.request("register", "uuid=old-1&firstName=Ann&lastInitial=B&email=fb.ann@example.com&password=secret1&iOSIDFA=" + idfa);
		Device.request("register", "uuid=old-2&firstName=Ann&lastInitial=B&email=fb.work@example.com&password=secret1&iOSIDFA=" + idfa);

		d.click(R.id.btn_fb_login);
		assertTrue(d.runUntil(() -> d.top() instanceof MiniRegRecycler, 5000));
		assertTrue(d.screen().contains("[fb.ann@example.com] [fb.work@example.com]"));
		// Confirming with no row checked shows the required-email dialog.
		d.click(R.id.btn_confirm).run(500);
		assertTrue(d.screen().contains("[Email is Required.]"));
		d.tap("OK");
		((android.view.View) d.find("fb.work@example.com").getParent()).findViewById(R.id.email_checkbox).performClick();
		d.click(R.id.btn_confirm);

		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity, 5000));
		assertEquals("old-2", AppPref.getInstance().getUUID());
		assertEquals("ltw_pch", user().getString("pch_status"));
		// the Facebook login now signs in to that account
		String token = AppPref.getInstance().getAccessToken();
		// A fbLogin sent with an unrelated uuid still resolves to old-2, so the Facebook token is
		// now tied to that account.
		assertEquals("old-2", Device.request("fbLogin", "uuid=x&fbToken=" + token).getJSONObject("user_status").getString("uuid"));
	}

	@Test
	public void signUpFromThePreLoginPopupThenNotifications() throws Exception {
		// Sign-up from the pre-login popup goes to the notification choices rather than the daily
		// reward.
		Device d = preLogin().click(R.id.prelogin_signup);
		d.type(R.id.editText_first_name, "Cy").type(R.id.editText_email, "cy@example.com").type(R.id.editText_password, "secret3")
				.click(R.id.btn_sign_up);
		assertTrue(d.screen().contains("[Last Name is Required.]"));
		d.tap("OK").type(R.id.editText_last_initial, "D").click(R.id.btn_sign_up);

		assertTrue(d.runUntil(() -> d.top() instanceof SignUpNotificationActivity, 5000));
		// Toggling new_ways turns only that option off; win stays on, as asserted below.
		d.click(R.id.switch_notifyWays).click(R.id.btn_confirm_selection);
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity, 5000));
		JSONObject user = user();
		assertEquals("Cy D.", user.getString("name"));
		assertFalse(user.getJSONObject("notification_settings").getBoolean("new_ways"));
		assertTrue(user.getJSONObject("notification_settings").getBoolean("win"));
		assertEquals(10, user.getInt("cumulative_entries")); // the bonus for notifications
	}

	@Test
	public void facebookSignUpWithAReferralCode() throws Exception {
		String code = Device.request("register", "uuid=phone-di&firstName=Di&lastInitial=E&email=di@example.com&password=secret4")
				.getJSONObject("user_status").getString("referral_code");
		Device d = preLogin().click(R.id.prelogin_signup);
		// Only the referral code is typed; Facebook supplies the rest, and the registration is
		// stored as "facebook".
		d.type(R.id.editText_raf_code, code).click(R.id.btn_fb_login);
		assertTrue(d.runUntil(() -> d.top() instanceof SignUpNotificationActivity, 5000));
		d.click(R.id.btn_confirm_selection);
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity, 5000));
		assertEquals("facebook", user().getString("registration"));
		assertEquals("Di E.", user().getString("referrer_name"));
	}

	@Test
	public void forgottenPasswordFromSignIn() throws Exception {
		Device.request("register", "uuid=phone-ed&firstName=Ed&lastInitial=F&email=ed@example.com&password=secret5");
		Device d = preLogin().click(R.id.prelogin_signin).click(R.id.textView_forgot_pw_txt);
		// "ed@" fails the format check before any request is made.
		d.type(R.id.editText_email, "ed@").click(R.id.btn_submit);
		assertTrue(d.screen().contains("[Email is invalid.]"));
		// A well-formed address with no account gets the server's refusal, shown in a dialog.
		d.tap("OK").type(R.id.editText_email, "nobody@example.com").click(R.id.btn_submit).run(500);
		assertTrue(d.screen().contains("[No account uses nobody@example.com.]"));
		d.tap("OK").type(R.id.editText_email, "ed@example.com").click(R.id.btn_submit);
		// On success the app returns to SignInActivity and shows a toast.
		assertTrue(d.runUntil(() -> d.top() instanceof SignInActivity, 5000));
		assertEquals("Check your email for a link to reset your password.", ShadowToast.getTextOfLatestToast());
	}
}
