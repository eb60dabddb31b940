package com.meldavo.httpclient;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meldavo.models.NativexOffersInfo;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Incentivized NativeX offers paid in spins: the same qualified-offers call as AsyncGetShowOfferWall,
 * made with the spin session that NativexAppOfTheDayWithSpin built the entity for. The offers go to
 * StringConstant.nativeIncentiveSpinOfferList, read by the spin offer list and the spin app of the
 * day; the request is repeated while that list is empty.
 */
public class AsyncGetNativeXIncentiveSpinOfferList {

	private static final String TAG = "AsyncGetNativeXIncentiveSpinOfferList";
	private static final String GOOGLE_PLAY_DETAILS = "https://play.google.com/store/apps/details?id=";

	private String 				mUrl;
	private Activity			mActivity;
	private StringEntity 		mEntity;
	/**
	 * The caller runs on the NativeX session thread, which has no looper, so retries and the
	 * request itself are posted to the main thread.
	 */
	private Handler				mMainHandler = new Handler(Looper.getMainLooper());

	public AsyncGetNativeXIncentiveSpinOfferList(Activity activity) {
		mActivity 		= activity;
		mUrl 			= "https://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get";
	}

	/**
	 * Replays the most recent entity until nativeIncentiveSpinOfferList holds offers.
	 */
	private Runnable retryGetShowOfferWall = new Runnable() {
		public void run() {
			// Checked again at run time, because another reply may have filled the list during the
			// delay.
			if (isListEmpty()) {
				getShowOfferWall(mEntity);
			}
		}
	};

	/**
	 * Posts the entity and fills StringConstant.nativeIncentiveSpinOfferList from a JSON or XML
	 * reply, then retries while the list is null or empty: 1000 ms after an empty success,
	 * StringConstant.NativexOfferretry after a failure.
	 */
	public void getShowOfferWall(final StringEntity entity) {

		// Kept even when null, so a pending retry replays this latest entity. With null, the retry
		// stops at the check below.
		mEntity = entity;
		if (entity == null) {
			FunctionsHelper.Log((byte) 1, TAG, "getShowOfferWall: no request entity");
			return;
		}

		// On a thread without the main looper, the call is reposted to the main thread and returns
		// at once; the reposted call runs this method again there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					getShowOfferWall(entity);
				}
			});
			return;
		}

		// The response handler is created here on the main thread, so its callbacks are delivered
		// there as well.
		MeldavoHttpClient.nativexPopostOfferRequest(mUrl, entity, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(String response) {
				ArrayList<NativexOffersInfo> offers = null;
				try {
					// JSON is tried first. Any JSONException, whether from a body that is not JSON
					// or from a bad field, falls through to the XML parser.
					offers = parseJson(new JSONObject(response));
				} catch (JSONException e) {
					// The response isn't JSON, so parse it as XML
					try {
						offers = parseXml(response);
					} catch (Exception e1) {
						FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onSuccess() --> XML Exception = ", e1);
					}
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onSuccess() --> Exception = ", e);
				}

				// The list is replaced only when the reply holds offers; otherwise the earlier
				// list is kept.
				if (offers != null && !offers.isEmpty()) {
					StringConstant.nativeIncentiveSpinOfferList = offers;
					FunctionsHelper.Log((byte) 3, TAG, "nativeIncentiveSpinOfferList size : " + offers.size());
				}

				// A reply with offers, or an earlier list that is not empty, ends the retry loop.
				if (isListEmpty()) {
					// No offers loaded yet, retry later
					mMainHandler.postDelayed(retryGetShowOfferWall, 1000);
				}
			}

			@Override
			public void onFailure(Throwable error, String responseStr) {
				FunctionsHelper.Log((byte) 1, TAG, "getShowOfferWall() --> onFailure() --> error = "
						+ (error != null ? error.getMessage() : "") + " --> response = " + responseStr);

				// Retries go on as long as the list stays empty; there is no limit on the number
				// of attempts.
				if (isListEmpty()) {
					// No offers loaded yet, retry later
					mMainHandler.postDelayed(retryGetShowOfferWall, StringConstant.NativexOfferretry);
				}
			}

			@Override
			public void onFinish() {}
		});
	}

	private static boolean isListEmpty() {
		return StringConstant.nativeIncentiveSpinOfferList == null
				|| StringConstant.nativeIncentiveSpinOfferList.isEmpty();
	}

	/**
	 * Reads "Offers". Only offers with a Currencies array are kept, as in the other offer walls.
	 */
	private static ArrayList<NativexOffersInfo> parseJson(JSONObject mainObject) throws JSONException {
		ArrayList<NativexOffersInfo> list = new ArrayList<NativexOffersInfo>();
		// A missing or null Offers gives an empty list, which the caller treats like no offers and
		// retries.
		if (!mainObject.has("Offers") || mainObject.isNull("Offers")) {
			return list;
		}
		JSONArray offersArray = mainObject.getJSONArray("Offers");
		for (int i = 0; i < offersArray.length(); i++) {
			JSONObject offerObject = offersArray.getJSONObject(i);
			if (!offerObject.has("Currencies")) {
				continue;
			}
			String offerName = offerObject.optString("DisplayName", "");
			String offerImage = offerObject.optString("SmallIconUrl", "");
			String offerMessage = offerObject.optString("ShortMessage", "");
			// ShortConversionActionMessage, when present, takes the place of ShortMessage.
			if (offerObject.has("ShortConversionActionMessage")) {
				offerMessage = offerObject.getString("ShortConversionActionMessage");
			}
			// The external id is never null, because the app of the day calls isEmpty on it.
			String externalId = offerObject.isNull("ExternalId") ? "" : offerObject.optString("ExternalId", "");
			String saveOfferClickUrl = offerObject.optString("SaveOfferClickUrl", "");
			// Without a click URL, the store page is built from the package. For example,
			// ExternalId "com.example.app" gives GOOGLE_PLAY_DETAILS + "com.example.app".
			if (saveOfferClickUrl.isEmpty() && !externalId.isEmpty()) {
				saveOfferClickUrl = GOOGLE_PLAY_DETAILS + externalId;
			}
			int offerId = offerObject.has("Id") ? offerObject.getInt("Id") : -1;

			HashMap<Integer, Integer> hsCurrency = new HashMap<Integer, Integer>();
			JSONArray currencies = offerObject.getJSONArray("Currencies");
			for (int j = 0; j < currencies.length(); j++) {
				JSONObject currency = currencies.getJSONObject(j);
				int offerReward = currency.has("DevicePayoutAmount") ? currency.getInt("DevicePayoutAmount") : 0;
				int publisherCurrencyId = currency.has("Id") ? currency.getInt("Id") : 0;
				// If a currency Id repeats, the last payout is kept. A missing Id or amount is
				// stored as 0.
				hsCurrency.put(Integer.valueOf(publisherCurrencyId), Integer.valueOf(offerReward));
			}

			list.add(new NativexOffersInfo(offerImage, offerName, offerMessage, saveOfferClickUrl,
					offerId, hsCurrency, externalId));
		}
		return list;
	}

	/**
	 * XML form of the same reply (GetQualifiedOffersResultsDCv1).
	 */
	private static ArrayList<NativexOffersInfo> parseXml(String response) throws Exception {
		ArrayList<NativexOffersInfo> list = new ArrayList<NativexOffersInfo>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Blocks DOCTYPE declarations when the parser supports the feature.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException pce) {
		}
		// Entity references are left unexpanded whether or not the DOCTYPE feature above was
		// accepted.
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputStream stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
		Document doc = db.parse(stream);

		XPathExpression expr = XPathFactory.newInstance().newXPath()
				.compile("//GetQualifiedOffersResultsDCv1/Offers/OfferBasicDCv1");
		NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element elt = (Element) node;
			// getElementsByTagName searches all descendants, so a Currencies element nested deeper
			// inside the offer also counts.
			NodeList currencies = elt.getElementsByTagName("Currencies");
			if (currencies == null || currencies.getLength() == 0) {
				continue;
			}

			String offerName = childText(elt, "DisplayName", "");
			String offerImage = childText(elt, "SmallIconUrl", "");
			String offerMessage = childText(elt, "ShortConversionActionMessage", childText(elt, "ShortMessage", ""));
			String externalId = childText(elt, "ExternalId", "");
			String saveOfferClickUrl = childText(elt, "SaveOfferClickUrl", "");
			if (saveOfferClickUrl.isEmpty() && !externalId.isEmpty()) {
				saveOfferClickUrl = GOOGLE_PLAY_DETAILS + externalId;
			}
			int offerId = -1;
			// This needs a direct child: childText would find a currency's Id first if Currencies
			// came before the offer's own Id.
			Element idElt = firstDirectChild(elt, "Id");
			if (idElt != null) {
				// A non-numeric Id throws NumberFormatException, which drops the whole XML reply.
				offerId = Integer.parseInt(idElt.getTextContent().trim());
			}

			HashMap<Integer, Integer> hsCurrency = new HashMap<Integer, Integer>();
			for (int j = 0; j < currencies.getLength(); j++) {
				Element currency = (Element) currencies.item(j);
				// Two shapes are accepted: amount and Id written directly inside Currencies, or
				// one child element per currency.
				if (firstDirectChild(currency, "DevicePayoutAmount") != null) {
					// A single currency written straight inside Currencies
					putCurrency(hsCurrency, currency);
					continue;
				}
				// Otherwise Currencies holds one element per currency
				NodeList entries = currency.getChildNodes();
				for (int k = 0; k < entries.getLength(); k++) {
					if (entries.item(k).getNodeType() == Node.ELEMENT_NODE) {
						putCurrency(hsCurrency, (Element) entries.item(k));
					}
				}
			}

			list.add(new NativexOffersInfo(offerImage, offerName, offerMessage, saveOfferClickUrl,
					offerId, hsCurrency, externalId));
		}
		return list;
	}

	private static void putCurrency(HashMap<Integer, Integer> hsCurrency, Element entry) {
		// Missing fields count as 0. Non-numeric text throws and ends the whole parse.
		int offerReward = Integer.parseInt(childText(entry, "DevicePayoutAmount", "0").trim());
		int publisherCurrencyId = Integer.parseInt(childText(entry, "Id", "0").trim());
		hsCurrency.put(Integer.valueOf(publisherCurrencyId), Integer.valueOf(offerReward));
	}

	/** Text of the first descendant named sTag, or sDefault when there is none. */
	private static String childText(Element elt, String sTag, String sDefault) {
		NodeList nl = elt.getElementsByTagName(sTag);
		if (nl == null || nl.getLength() == 0) {
			return sDefault;
		}
		String sText = nl.item(0).getTextContent();
		return sText != null ? sText : sDefault;
	}

	/** First direct child element named sTag (the offer's own Id, not a currency's Id). */
	static Element firstDirectChild(Element elt, String sTag) {
		NodeList children = elt.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && sTag.equals(((Element) child).getTagName())) {
				return (Element) child;
			}
		}
		return null;
	}
}
