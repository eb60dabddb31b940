package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.meldavo.host.Device;
import com.meldavo.models.AppPref;
import com.meldavo.standin.NativexServer;

/**
 * NativeX's incentivized spin offers (app_list_nativex_incentivized_spin), from NativeX's API (its
 * stand-in): the session and offer list fetched at sign-up, the click recorded and the store opened.
 * A class of its own, since the offer lists the app caches would stay for EarnOffersTest's guests.
 */
@RunWith(RobolectricTestRunner.class)
public class NativexOffersTest {

	@Test
	public void spinOfferListRecordsTheClickAndOpensTheStore() throws Exception {
		// The same sign-up and Earn tab as EarnOffersTest.
		Device d = EarnOffersTest.earnTab(EarnOffersTest.signUp(EarnOffersTest.started(), "spin@example.com"));
		d.tapEarn("app_list_nativex_incentivized_spin").run(500);
		assertTrue(d.screen(), d.screen().contains("NativexListAppPopup: [Free apps] [Tile Tower] [Install and reach level 5.] [Get 40 Entries]"
				+ " [Pocket Chef] [Install and cook one dish.] [Get 25 Entries] [Star Runner]"));
		d.touch("Get 25 Entries");
		assertTrue(d.runUntil(() -> d.external().toString().contains("market://details?id=com.example.pocketchef"), 3000));
		// The click reaches NativeX's API with the offer's id and the user's account id as
		// PublisherUserId.
		JSONObject click = NativexServer.start().clicks().getJSONObject(0);
		assertEquals(7102, click.getInt("OfferId"));
		assertEquals(AppPref.getInstance().getUUID(), click.getString("PublisherUserId"));
	}
}
