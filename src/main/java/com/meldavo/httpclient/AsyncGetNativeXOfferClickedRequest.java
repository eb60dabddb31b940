package com.meldavo.httpclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meldavo.models.NativexOffersInfo;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Records a click on an incentivized NativeX offer with NativeX (Device/Offer/Click/Put, within
 * the session the offer list was fetched in) and opens the store page NativeX redirects to. When
 * NativeX cannot be reached, or its reply has no redirect, the offer's own click URL from the
 * cached offer lists is opened instead. The callers mark the click themselves
 * (IS_NATIVEX_OFFER_CLICKED), so the Earn list refreshes the user status when the user comes back.
 */
public class AsyncGetNativeXOfferClickedRequest {

	private static final String TAG = "AsyncGetNativeXOfferClickedRequest";

	/** Same request code as AsyncGetAppStoreUrlRequest uses for the store page. */
	protected static final int REQUEST_CODE_STORE = 502;

	/** Reply keys that may hold the page to open, in the order they are tried. */
	private static final String[] REDIRECT_KEYS = { "RedirectUrl", "RedirectURL", "ClickUrl", "Url", "redirect_url" };

	protected Activity mActivity;
	protected String mUrl;

	public AsyncGetNativeXOfferClickedRequest(Activity activity) {
		this.mActivity = activity;
		this.mUrl = "http://api.w3i.com/PublicServices/AfppApiRestV1.svc/Device/Offer/Click/Put";
	}

	/**
	 * @param offerId             NativeX offer id
	 * @param publisherCurrencyId currency the reward is paid in (0x1001 entries, 0x121B spins, 0x121C tickets)
	 * @param sessionId           NativeX session the offer was listed in
	 */
	public void getPlayStoreLink(final int offerId, int publisherCurrencyId, long sessionId) {

		// If building the body fails, entity stays null and the cached link is opened without
		// contacting NativeX.
		StringEntity entity = null;
		try {
			JSONObject session = new JSONObject();
			session.put("SessionId", sessionId);
			JSONObject main = new JSONObject();
			main.put("Session", session);
			main.put("OfferId", offerId);
			main.put("PublisherCurrencyId", publisherCurrencyId);

			entity = new StringEntity(main.toString(), "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, "getPlayStoreLink: request body", e);
		}

		if (entity == null) {
			openCachedOfferLink(offerId);
			return;
		}

		FunctionsHelper.Log((byte) 3, TAG, "offer click: offerId=" + offerId + " currency=" + publisherCurrencyId
				+ " session=" + sessionId);

		MeldavoHttpClient.nativexPopostOfferRequest(mUrl, entity, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(String response) {
				FunctionsHelper.Log((byte) 2, TAG, "onSuccess: " + response);
				String sRedirect = null;
				try {
					sRedirect = findRedirectUrl(new JSONObject(response));
				} catch (JSONException e) {
					// The response isn't JSON, so look for the redirect in XML
					sRedirect = findRedirectUrlInXml(response);
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, "onSuccess", e);
				}

				// A missing or empty redirect falls back to the cached link rather than opening
				// nothing.
				if (sRedirect != null && !sRedirect.isEmpty()) {
					openLink(sRedirect);
				} else {
					openCachedOfferLink(offerId);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				FunctionsHelper.Log((byte) 1, TAG, "onFailure: error = "
						+ (error != null ? error.getMessage() : "") + " --> response = " + content);
				openCachedOfferLink(offerId);
			}

			@Override
			public void onFinish() {}
		});
	}

	/**
	 * The offer lists a click on this request can come from.
	 */
	protected List<NativexOffersInfo> getCachedOffers() {
		List<NativexOffersInfo> offers = new ArrayList<NativexOffersInfo>();
		// When two lists hold the same offer id, the order decides which one is used: the plain
		// list, then the spin list, then the featured offer.
		addAll(offers, StringConstant.nativeOfferList);
		addAll(offers, StringConstant.nativeIncentiveSpinOfferList);
		if (StringConstant.NativexOffersInfoFeatureIncentive != null) {
			offers.add(StringConstant.NativexOffersInfoFeatureIncentive);
		}
		return offers;
	}

	protected static void addAll(List<NativexOffersInfo> target, List<NativexOffersInfo> source) {
		if (source != null) {
			target.addAll(source);
		}
	}

	/**
	 * Opens the click URL that came with the offer itself (NativeX's SaveOfferClickUrl, or the
	 * store page built from the offer's package). Nothing is opened when the offer is not cached.
	 */
	protected void openCachedOfferLink(int offerId) {
		Iterator<NativexOffersInfo> it = getCachedOffers().iterator();
		while (it.hasNext()) {
			NativexOffersInfo offer = it.next();
			// Offers are matched by id only. A match with an empty URL is skipped and the search
			// goes on.
			if (offer != null && offer.getOfferId() == offerId) {
				String sUrl = offer.getSaveOfferClickUrl();
				if (sUrl != null && !sUrl.isEmpty()) {
					openLink(sUrl);
					return;
				}
			}
		}
		FunctionsHelper.Log((byte) 1, TAG, "No link to open for offer " + offerId);
	}

	protected void openLink(String sUrl) {
		// The reply can arrive after the user has left the screen, and nothing is started from a
		// finishing activity.
		if (mActivity == null || mActivity.isFinishing()) {
			FunctionsHelper.Log((byte) 1, TAG, "openLink: no activity for " + sUrl);
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(sUrl));
			// Started for a result, so the activity receives REQUEST_CODE_STORE when the user
			// comes back from the store.
			mActivity.startActivityForResult(intent, REQUEST_CODE_STORE);
		} catch (Exception e) {
			// When no app can handle the URL, ActivityNotFoundException lands here and nothing is
			// opened.
			FunctionsHelper.Log((byte) 1, TAG, "openLink", e);
		}
	}

	/** The redirect in a JSON reply, at the top level or one object down. */
	protected static String findRedirectUrl(JSONObject oJson) {
		String sUrl = findRedirectKey(oJson);
		if (sUrl != null) {
			return sUrl;
		}
		Iterator<?> keys = oJson.keys();
		while (keys.hasNext()) {
			// Only one level down is searched; optJSONObject gives null for keys whose values are
			// not objects.
			JSONObject oChild = oJson.optJSONObject(String.valueOf(keys.next()));
			if (oChild != null) {
				sUrl = findRedirectKey(oChild);
				if (sUrl != null) {
					return sUrl;
				}
			}
		}
		return null;
	}

	private static String findRedirectKey(JSONObject oJson) {
		for (String sKey : REDIRECT_KEYS) {
			if (oJson.has(sKey) && !oJson.isNull(sKey)) {
				String sValue = oJson.optString(sKey, "");
				// Only web or market URLs are accepted, so a key holding an id or a message is
				// passed over for the next key.
				if (sValue.startsWith("http") || sValue.startsWith("market:")) {
					return sValue;
				}
			}
		}
		return null;
	}

	protected static String findRedirectUrlInXml(String response) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
			Document doc = db.parse(stream);
			// Keys are tried in REDIRECT_KEYS order, and for each key only the first matching
			// element in the document counts.
			for (String sKey : REDIRECT_KEYS) {
				NodeList nl = doc.getElementsByTagName(sKey);
				if (nl != null && nl.getLength() > 0) {
					String sValue = nl.item(0).getTextContent();
					if (sValue != null) {
						sValue = sValue.trim();
						if (sValue.startsWith("http") || sValue.startsWith("market:")) {
							return sValue;
						}
					}
				}
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, "findRedirectUrlInXml", e);
		}
		return null;
	}
}
