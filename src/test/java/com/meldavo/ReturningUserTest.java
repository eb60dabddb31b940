package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.info.DailyRewardActivity;
import com.meldavo.info.PchLogin;
import com.meldavo.info.ReturningFacebookActivity;
import com.meldavo.info.WelcomeBackReturning;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;

/**
 * Start-up of a returning user. Precondition: an account made by an app version before 5.0 (not
 * yet linked to PCH), which the stand-in keeps "ltw_only": it is registered over HTTP with that
 * version, and its uuid (and Facebook token) saved in the preferences as that install saved them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {

	private static Device returning(String path, String form, String fbToken) throws Exception {
		Device d = Device.boot();
		// The form is sent with "version=4.2.0" ahead of it, so the server treats the account as
		// made by that old version.
		JSONObject status = Device.request(path, "version=4.2.0&" + form).getJSONObject("user_status");
		assertEquals("ltw_only", status.getString("pch_status"));
		AppPref.getInstance().setUUID(status.getString("uuid"));
		AppPref.getInstance().setAccessToken(fbToken);
		AppPref.getInstance().setAppFirstRunStatus();
		// All preferences are written before launch(), so start-up already finds them.
		return d.launch();
	}

	@Test
	public void emailUserConfirmsEmailAndSetsPassword() throws Exception {
		Device d = returning("register", "uuid=old-ann&firstName=Ann&lastInitial=B&email=ann@example.com&password=oldpass1", "");
		assertTrue(d.runUntil(() -> d.top() instanceof WelcomeBackReturning, 10000));
		// d.started holds the started activity classes in order: the dashboard, the splash, then
		// the screen chosen for an email account.
		assertEquals(Arrays.asList(DashboardActivity.class, SplashActivity.class, WelcomeBackReturning.class), d.started);
		assertTrue(d.screen().contains("[ann@example.com]"));

		// "ann@example" has no dot after the "@", so the form rejects it; OK closes the error
		// dialog before the retry.
		d.type(R.id.return_email, "ann@example").click(R.id.confirm_return);
		assertTrue(d.screen().contains("[Email is invalid.]"));
		d.tap("OK").type(R.id.return_email, "ann.b@example.com").click(R.id.confirm_return);
		// "abc" has 3 characters, under the 6 the form requires; "newpass1" has 8 and passes.
		d.type(R.id.editText_forgotpw, "abc").click(R.id.btn_sign_up);
		assertTrue(d.screen().contains("[Password is too short, minimum 6 characters required]"));
		d.tap("OK").type(R.id.editText_forgotpw, "newpass1").click(R.id.btn_sign_up);

		assertTrue(d.runUntil(() -> d.top() instanceof DailyRewardActivity, 5000));
		JSONObject user = BackendServer.start().user("old-ann");
		// Linking changes the account from "ltw_only" to "ltw_pch" and saves the newly confirmed
		// email.
		assertEquals("ltw_pch", user.getString("pch_status"));
		assertEquals("ann.b@example.com", user.getString("email"));
		// the password goes in the request's body, not in its address
		assertEquals("POST", BackendServer.start().lastRequest("updateReg").getString("http_method"));
		// A login with the new password proves the server stored it.
		assertTrue(Device.request("login", "email=ann.b@example.com&password=newpass1").getBoolean("login_success"));
	}

	@Test
	public void facebookUserLogsInWithFacebook() throws Exception {
		Device d = returning("fbLogin", "uuid=old-fb&fbToken=standin-old", "standin-old");
		assertTrue(d.runUntil(() -> d.top() instanceof ReturningFacebookActivity, 10000));
		assertEquals(Arrays.asList(DashboardActivity.class, SplashActivity.class, ReturningFacebookActivity.class), d.started);
		d.click(R.id.fb_log);
		assertTrue(d.runUntil(() -> d.top() instanceof DailyRewardActivity, 5000));
		// No progress dialog is left open after the Facebook login.
		assertFalse(d.screen(), d.screen().contains("[Please wait...]"));
		assertEquals("ltw_pch", BackendServer.start().user("old-fb").getString("pch_status"));
		assertEquals("old-fb", AppPref.getInstance().getUUID());
	}

	@Test
	public void facebookUserMayLogInWithEmailInstead() throws Exception {
		Device d = returning("fbLogin", "uuid=old-fb2&fbToken=standin-old2", "standin-old2");
		assertTrue(d.runUntil(() -> d.top() instanceof ReturningFacebookActivity, 10000));
		d.tap("LOG IN WITH EMAIL");
		assertTrue(d.top() instanceof PchLogin);
		// Only opening the email login does not link the account.
		assertEquals("ltw_only", BackendServer.start().user("old-fb2").getString("pch_status"));
	}
}
