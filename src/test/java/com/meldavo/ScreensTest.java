package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldavo.controller.ModalWebActionController;
import com.meldavo.host.Device;
import com.meldavo.info.*;
import com.meldavo.util.StringConstant;

/**
 * Every screen has its resources: the dashboard's tabs, and each activity of the manifest
 * started over the dashboard as its callers start it, with their extras, comes to the top and shows
 * its texts (a missing resource or a view of another class would stop it).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Device dashboard() {
		Device d = Device.boot().launch();
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		return d.click(R.id.get_started).run(1000);
	}

	@Test
	public void theTabsShowTheirListsUnderTheCounter() {
		Device d = dashboard();
		String[][] tabs = { { "Prizes", "PrizesActivity: " }, { "Earn", "EarnListActivity: [EARN FREE ENTRIES]" },
				{ "Winners", "WinnersActivity: [WINNERS] [MAP] [VIDEOS]" }, { "Friends", "FriendsActivity: [ADD FRIENDS]" } };
		for (String[] tab : tabs)
			assertTrue(d.screen(), d.tap(tab[0]).run(1000).screen().contains(tab[1]));
		// a guest has no friends list: the server's refusal is shown; then the prize cards, and the
		// entries counter of the action bar (none yet)
		assertTrue(d.screen(), d.screen().contains("[Please sign up or sign in first.]"));
		d.tap("OK").tap("Prizes").run(1000);
		assertTrue(d.screen(), d.screen().contains("[CURRENT PRIZE]") && d.screen().contains("[0] [0] [0]"));
		// the four tab labels sit side by side in the bar below the cards
		int bottom = rect(d.view(R.id.viewpager_wheel)).bottom, right = 0;
		for (String[] tab : tabs) {
			Rect r = rect(d.find(tab[0]));
			assertTrue(tab[0] + " at " + r, r.top >= bottom && r.left >= right && r.width() > 0);
			right = r.right;
		}
	}

	private static Rect rect(View v) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		return r;
	}

	/** The screens and a text each shows, with their callers' extras (a web screen shows its page: the text is its URL). */
	private static final Object[][] SCREENS = {
		{ SignUpActivity.class, "[Create your account]" }, { SignInActivity.class, "[Sign in to your account]" },
		{ SignUpNotificationActivity.class, "[Stay up to date]" },
		{ SimpleWebViewActivity.class, "http://www.sweepsapp.example/mobile/info/rules/", "url", "http://www.sweepsapp.example/mobile/info/rules/" },
		{ SubmitReferCodeActivity.class, "[Were you referred by a friend?]" },
		{ WebAdActivity.class, "http://www.sweepsapp.example/mobile/info/facts/", "isexcludedfromdynamicpath", false,
				"url", "http://www.sweepsapp.example/mobile/info/facts/" },
		{ ReferFriendActivity.class, "[Refer a friend] [SHARE ON FACEBOOK] [SEND A TEXT] [SEND AN EMAIL] [TWEET]", "isexcludedfromdynamicpath", false },
		{ OutOfSpinActivity.class, "[You are out of spins!]" },
		{ ContactUsActivity.class, "[SEND MY NOTE]" },
		{ DailyRewardActivity.class, "[Daily reward] [Remind me every day]", "email", "ann@example.com", "password", "secret1" },
		{ EmailVerifiedPopup.class, "[Email verified]" },
		{ FaqsActivity.class, "[How do I win?]" },
		{ ForgetPasswordActivity.class, "[SUBMIT]" },
		{ HowItWorksActivity.class, "[It's EASY!]" },
		{ LegalStuffActivity.class, "[OFFICIAL RULES] [SWEEPSTAKES FACTS] [TERMS AND CONDITIONS] [PRIVACY POLICY]" },
		{ MRForgotPassword.class, "[Enter your password]", "user_email", "ann@example.com", "pch_forgot_pwd", "" },
		{ MiniRegActivity.class, "[LOG IN WITH FACEBOOK] [or] [SIGN UP]" },
		{ MiniRegRecycler.class, "[ann@example.com] [ann.b@example.com]", "array", new ArrayList<String>(Arrays.asList("ann@example.com", "ann.b@example.com")) },
		{ MiniregResetPassword.class, "[Reset your password]", "user_email", "ann@example.com" },
		{ MyAccountActivity.class, "[Account info]" },
		{ MyEntriesActivity.class, new SimpleDateFormat("[MMM d, yyyy]", Locale.US).format(new Date()) },
		{ PchLogin.class, "[Log in]" },
		{ PreMyEntriesActivity.class, "[Your entries today] [My entry history]" },
		{ PrizeChoiceAmazonActivity.class, "[MSRP: $500]", "PrizeAmount", "$500", "PrizeBusinessTime", "2 weeks" },
		{ PrizeChoiceCheckActivity.class, "[$500] [4-6 weeks]", "CheckAmount", "$500", "CheckBusinessTime", "4-6 weeks" },
		{ PrizeChoicePayPalActivity.class, "[$500] [3-5 business days]", "PayalAmount", "$500", "PayalBusinessTime", "3-5 business days" },
		{ PrizeClaimFBShareActivity.class, "[SHARE ON FACEBOOK] [No thanks]", "condition", StringConstant.kScratchTicket },
		{ PrizeClaimPaypalActivity.class, "[Almost done! Please check your details.]", "paypalName", "Ann B", "paypalAddress", "1 Main St",
				"paypalCity", "Austin", "paypalState", "TX", "paypalZip", "73301", "password", "secret1", "method", "paypal",
				"paypalEmail", "ann@example.com", "paypalOptionAmount", "$500" },
		{ PrizeStatusActivity.class, "[Drawing date] [Prize]" },
		{ ReferFriendPopup.class, "[Were you referred by a friend?]" },
		{ ReturningFacebookActivity.class, "[LOG IN WITH FACEBOOK] [LOG IN WITH EMAIL]", "uuid", "phone-ann", "token", "fb-token" },
		{ SetPassword.class, "[Choose a password]", "uuid", "phone-ann", "email", "ann@example.com" },
		{ TimeToPlayActivity.class, "[Time to play!]" },
		{ UpdateInfoActivity.class, "[SUBMIT]", "newTitle", "Ann B.", "newEmail", "ann@example.com", "newPassword", "secret1",
				"notifyWin", 1, "notifyPrizes", 1, "notifyWays", 0, "notifySendGift", 0 },
		{ WelcomeBackReturning.class, "[Confirm the email address of your account to continue.]", "uuid", "phone-ann", "email", "ann@example.com" },
	};

	/*
	 * Not here: DashboardActivity, SplashActivity and WelcomeActivity (StartupTest), the screens that open
	 * only in a state their jobs build: ScratchTicketActivity (a held ticket: ScratchTicketTest) and
	 * PrizeChoiceOptionsActivity (a won prize: PrizeClaimTest), and the SDK stand-ins' AdViewActivity and
	 * OfferWallActivity.
	 */
	@Test
	public void eachScreenOpensAsItsCallersStartIt() {
		Device d = dashboard();
		for (Object[] s : SCREENS) {
			Intent intent = new Intent(d.top(), (Class<?>) s[0]);
			for (int k = 2; k < s.length; k += 2)
				put(intent, (String) s[k], s[k + 1]);
			d.top().startActivity(intent);
			shows(d.run(1000), (Class<?>) s[0], (String) s[1]);
		}
		// the web ad's screen, as its controller starts it for the server's web offer
		new ModalWebActionController().execute((DashboardActivity) d.top(), null, null, null, StringConstant.actionList.get("web_offer"));
		shows(d.run(1000), ModalWebActivity.class, "[Today's offer]");
	}

	private static void put(Intent intent, String key, Object value) {
		if (value instanceof Integer)
			intent.putExtra(key, (int) (Integer) value);
		else if (value instanceof Boolean)
			intent.putExtra(key, (boolean) (Boolean) value);
		else if (value instanceof ArrayList)
			intent.putStringArrayListExtra(key, (ArrayList<String>) value);
		else
			intent.putExtra(key, (String) value);
	}

	/** The screen is on top and shows the text (or loaded the page); then it is closed. */
	private static void shows(Device d, Class<?> screen, String text) {
		assertEquals(d.screen(), screen, d.top().getClass());
		if (text.startsWith("http"))
			assertEquals(text, shadowOf(web(d.top().getWindow().getDecorView())).getLastLoadedUrl());
		else
			assertTrue(d.screen(), d.screen().contains(text));
		List<Activity> above = d.activities();
		for (Activity a : above.subList(1, above.size()))
			a.finish();
		d.run(300);
	}

	private static WebView web(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (web(((ViewGroup) v).getChildAt(i)) != null)
				return web(((ViewGroup) v).getChildAt(i));
		return null;
	}
}
