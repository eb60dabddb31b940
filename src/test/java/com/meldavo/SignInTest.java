package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;

/** Email sign-in from the pre-login popup of the Prizes tab's Facebook card. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signInWithAWrongThenTheRightPassword() throws Exception {
		// the account, made on the user's other phone
		Device.request("register", "uuid=phone-ann&firstName=Ann&lastInitial=B&email=ann@example.com&password=secret1");

		Device d = Device.boot().launch();
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		d.click(R.id.get_started).tap("SHARE ON FACEBOOK");
		assertTrue(d.screen().contains("popup PopupPreLogin"));
		d.click(R.id.prelogin_signin);
		assertTrue(d.top() instanceof SignInActivity);

		// "ann@example" has no top-level domain; the password is right, so only the email is at
		// fault.
		d.type(R.id.editText_email, "ann@example").type(R.id.editText_password, "secret1").click(R.id.btn_sign_in);
		// Checked right after the click's 200 ms, without runUntil, unlike the server's answer
		// below.
		assertTrue(d.screen().contains("[Email is invalid.]"));
		d.tap("OK").type(R.id.editText_email, "ann@example.com").type(R.id.editText_password, "secret2").click(R.id.btn_sign_in);
		assertTrue(d.runUntil(() -> d.screen().contains("[Sign in failed] [Password Authentication failed]"), 5000));
		assertTrue(d.top() instanceof SignInActivity);

		// Only the password is retyped; the email field keeps the corrected address.
		d.tap("OK").type(R.id.editText_password, "secret1").click(R.id.btn_sign_in);
		assertTrue(d.runUntil(() -> d.top() instanceof DashboardActivity, 5000));
		// The device takes over the uuid of the phone that registered.
		assertEquals("phone-ann", AppPref.getInstance().getUUID());
		assertEquals("Ann B.", BackendServer.start().user("phone-ann").getString("name"));
		// the dashboard took the result (1000): it fetched the day's status again, now for Ann
		assertTrue(d.runUntil(() -> "phone-ann".equals(BackendServer.start().lastRequest("dailyStatus").optString("uuid")), 5000));
	}
}
