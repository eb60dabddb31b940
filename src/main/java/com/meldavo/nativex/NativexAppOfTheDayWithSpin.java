/*
 * Builds a JSON description of the device and user and posts it through an async session request,
 * then builds a second JSON request for a window of offers. The constructor starts this chain at
 * once. The second step begins when getSessionComplete is called, and it reads the session id from
 * the shared StringConstant.spinSessionId, so that field must be filled before then. The offer
 * list is requested only while the shared StringConstant.nativeIncentiveSpinOfferList is null or
 * empty.
 */
package com.meldavo.nativex;

import android.app.Activity;
import android.os.Build;

import com.meldavo.httpclient.AsyncGetNativeXIncentiveSpinOfferList;
import com.meldavo.httpclient.AsyncGetNativeXSpinOfferSession;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nativex Offer Wall
 */
public class NativexAppOfTheDayWithSpin {
	
	private static final String TAG = "NativexAppOfTheDayWithSpin";
	
	/**
	 * The activity is handed to both async requests and used to read the Android ID.
	 */
	private Activity mActivity;
	
	public NativexAppOfTheDayWithSpin( Activity activity) {
		mActivity = activity;
		// Creating an instance is enough to send the session request.
		getNativeXSessionId();
	}
	
	
	/**
	 * Nativex Session Id
	 */
	public void getNativeXSessionId() {
		
		JSONObject oMain = new JSONObject();
		JSONArray oaUdid = new JSONArray();
		try {
			// Each identifier entry in the UDIDs array is a Value plus a numeric Type code.
			JSONObject oUdid = new JSONObject();
			
			// Generate UDID
			oUdid.put("Value", AppPref.getInstance().getIDFA());
			oUdid.put("Type", 12);
			//Generate Android ID 
			JSONObject oUdid2 = new JSONObject();
			oaUdid.put(oUdid);
			oUdid2.put("Value", FunctionsHelper.getAndroidID(mActivity));
			oUdid2.put("Type", 3);

			oaUdid.put(oUdid2);
			oMain.put("DeviceGenerationInfo", android.os.Build.MODEL);
			oMain.put("PublisherSDKVersion", "API");
			// Flags are sent as the strings "true" or "false", not as JSON booleans.
			oMain.put("IsUsingSdK", "false");
			oMain.put("PublisherUserId",
					AppPref.getInstance().getUUID());
			oMain.put("OSVersion", android.os.Build.VERSION.RELEASE);
			// sIP is only logged; ClientIp below makes its own call.
			String sIP = FunctionsHelper.getIPAddress(true);
			
			FunctionsHelper.Log((byte) 1, TAG,
					"sIP=" + sIP);
			// ip address
			oMain.put("ClientIp", FunctionsHelper.getIPAddress(true));
			oMain.put("AppId", Integer.toString(21390));
			// Only a protocol of exactly "cell" gives "true"; any other value gives "false".
			oMain.put("IsOnCellular", StringConstant.sProtocol.equals("cell") ? "true"
					: "false");
			oMain.put("UDIDs", oaUdid);
		} catch (JSONException e3) {
			// If any put throws, the fields after it are skipped and the partly filled object is
			// still sent below.
			e3.printStackTrace();
		}

		StringEntity entityEntity = null;

		try {
			entityEntity = new StringEntity(oMain.toString());
			entityEntity.setContentEncoding("UTF-8");
			entityEntity.setContentType("application/json");

		} catch (UnsupportedEncodingException e) {
			// If this is hit, entityEntity stays null and null is what reaches getSession.
			e.printStackTrace();

			FunctionsHelper.Log((byte) 2, TAG,
					"catch-4:", e);

		}
		// This object is passed in so the request can report back to it.
		AsyncGetNativeXSpinOfferSession oGetSession = new AsyncGetNativeXSpinOfferSession(this, mActivity);
		oGetSession.getSession(entityEntity);
	}
	
	
	/**
	 * Get Offer Wall sessions
	 */
	public void getSessionComplete() {
		// This public callback is the entry point of the second step.
		showOfferWall();
	}
	
	
	/**
	 * Flow to Offer Wall
	 */
	private void showOfferWall() {
		FunctionsHelper.Log((byte) 2, TAG,
				"getNativeXSessionId : " + StringConstant.spinSessionId);
		// The session id goes under Session, and the paging and sort inputs go under
		// GetQualifiedOffersInputs.
		JSONObject mainOfferObject = new JSONObject();
		JSONObject sessionObject = new JSONObject();
		JSONObject qualifiedOffersInputs = new JSONObject();

		try {
			sessionObject.put("SessionId", StringConstant.spinSessionId);

			// The offer window runs from index 0 to 50, with sort column and direction both 0.
			qualifiedOffersInputs.put("OfferIndexStart", 0);
			qualifiedOffersInputs.put("OfferIndexStop", 50);
			qualifiedOffersInputs.put("SortColumn", 0);
			qualifiedOffersInputs.put("SortDirection", 0);

			mainOfferObject.put("Session", sessionObject);
			mainOfferObject
					.put("GetQualifiedOffersInputs", qualifiedOffersInputs);

		} catch (JSONException e3) {
			FunctionsHelper.Log((byte) 2, TAG, "e3=",
					e3);
		}

		StringEntity entityEntity = null;

		try {
			entityEntity = new StringEntity(mainOfferObject.toString());
			entityEntity.setContentEncoding("UTF-8");
			entityEntity.setContentType("application/json");

		} catch (UnsupportedEncodingException e) {
			FunctionsHelper.Log((byte) 2, TAG, "e2=", e);

		}
		// A list already filled by an earlier run is reused, and no request is made; in that case
		// the entity built above goes unused.
		if (StringConstant.nativeIncentiveSpinOfferList==null||
				StringConstant.nativeIncentiveSpinOfferList.isEmpty()) {
			AsyncGetNativeXIncentiveSpinOfferList oGetSession = new AsyncGetNativeXIncentiveSpinOfferList(
				mActivity);
		oGetSession.getShowOfferWall(entityEntity);
		}
	}
}
