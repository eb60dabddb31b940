package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.standin.BackendServer;

/** The Winners tab (list and map) and the Friends tab with its gift spins. */
@RunWith(RobolectricTestRunner.class)
public class WinnersFriendsTest {

	@Test
	public void pastWinnersInTheListAndOnTheMap() throws Exception {
		JSONArray past = Device.request("getPastPrizes", "").getJSONArray("prizes");
		JSONObject last = past.getJSONObject(0), winner = last.getJSONObject("winner");
		Device d = PrizesTest.dashboard();
		d.tap("Winners").run(1000);
		String s = d.screen();
		// screen() wraps each text in brackets, so adjacent texts of one row join as "] [".
		assertTrue(s, s.contains(": " + last.getString("description1") + "] [" + winner.getString("name") + "] [| " + winner.getString("location") + "]"));

		// the map: a marker for each past winner; a tap opens its balloon
		d.click(R.id.btnmap);
		ViewGroup map = (ViewGroup) d.view(R.id.ltw_layout_map);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(past.length(), map.getChildCount());
		View marker = map.getChildAt(0);
		assertEquals(winner.getString("name"), marker.getContentDescription());
		marker.performClick();
		d.run(500);
		// The opened balloon is one more child of the map layout.
		assertEquals(past.length() + 1, map.getChildCount());

		// the videos: the channel's page (a host not reached here)
		d.click(R.id.btnvideos);
		WebView videos = (WebView) d.view(R.id.winner_videos);
		assertEquals(View.VISIBLE, videos.getVisibility());
		// Only the loaded address is checked; the page itself is never fetched.
		assertTrue(shadowOf(videos).getLastLoadedUrl().startsWith("http://www.youtube.com/"));
	}

	@Test
	public void giftSpinsGoToTheSelectedFriends() throws Exception {
		Device d = PrizesTest.signUp(PrizesTest.dashboard(), "Ann", "ann@example.com");
		// no friends yet: sending spins sends nothing
		d.tap("Friends").run(1000);
		assertTrue(d.screen(), d.screen().contains("[Add a Friend] [If they win, you win too!]"));
		d.click(R.id.imageview_sendspin);
		assertTrue(d.screen().contains("[SEND SPINS]"));

		// Bo and Cy join with Ann's code on their phones
		String code = PrizesTest.user().getString("referral_code");
		for (String f : new String[] { "Bo", "Cy" }) {
			Device.request("register", "uuid=phone-" + f + "&firstName=" + f + "&lastInitial=C&email=" + f + "@example.com&password=secret1");
			Device.request("setReferrer", "uuid=phone-" + f + "&referredBy=" + code);
		}
		// Switching tabs away and back lets the Friends tab show the friends that joined
		// meanwhile.
		d.tap("Prizes").tap("Friends").run(1000);
		assertTrue(d.screen(), d.screen().contains("[Bo C.] [Entered today] [Cy C.] [Entered today] [Add a Friend]"));
		int spins = spins("phone-Bo");

		// none selected: nothing is sent; all selected: a spin each, and the footer waits for tomorrow
		d.click(R.id.imageview_selectall).click(R.id.imageview_sendspin).run(500);
		assertEquals(spins, spins("phone-Bo"));
		d.click(R.id.imageview_selectall).click(R.id.imageview_sendspin).run(1000);
		assertEquals(spins + 1, spins("phone-Bo"));
		assertEquals(spins + 1, spins("phone-Cy"));
		assertEquals(View.VISIBLE, d.view(R.id.layout_wait_footer).getVisibility());
		assertEquals(View.GONE, d.view(R.id.layout_spendspin_footer).getVisibility());
	}

	private static int spins(String uuid) throws Exception {
		return BackendServer.start().user(uuid).getInt("number_of_available_spins");
	}
}
