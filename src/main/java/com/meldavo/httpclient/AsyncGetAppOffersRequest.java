/*
 * Fetches partner app offers from the partnerApps endpoint and stores them in one of two shared
 * lists on StringConstant, chosen by the incentivized flag passed to the constructor. getOffers()
 * fills the caller's RequestParams with user and device fields, keeps that object for retries, and
 * issues an asynchronous GET. A successful reply first applies any user_status, then rebuilds the
 * matching list from the offers array. A failed request schedules the same call again after 30
 * seconds.
 */
package com.meldavo.httpclient;

import android.os.Handler;

import com.meldavo.models.AppOfferInfo;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncGetAppOffersRequest {
	/**
	 * Fixed for each instance. It decides both the incentivized parameter and which shared list
	 * gets replaced.
	 */
	private boolean mbIncentive;
	/**
	 * Holds the params from the last call so the retry can resend the same object, which already
	 * contains the fields added below.
	 */
	private RequestParams mParams = null;
	private final static String TAG = "AsyncGetAppOffersRequest";
	
	public AsyncGetAppOffersRequest(boolean bIncentive) {
		mbIncentive = bIncentive;
	}

	public void getOffers(RequestParams params) {
		mParams = params;
		
		params.put("incentivized", (mbIncentive == true)? "1":"0");
		
		params.put("uuid", AppPref.getInstance().getUUID());
		
		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		
		params.put("userIp", FunctionsHelper.getIPAddress(true));
		// onCellular is "1" only when the shared protocol string equals "cell" exactly.
		params.put("onCellular", StringConstant.sProtocol.equals("cell")?"1":"0");

		MeldavoHttpClient.get("partnerApps", params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {

			}
			
			@Override
			public void onSuccess(int requestCode, String response)
			{
				try {
					JSONObject oData = new JSONObject(response);
					if(oData.has("user_status")) {
						
						JSONObject oUserStatus = oData.getJSONObject("user_status");
						
						AsyncUserStatusRequest.getUserStatus(oUserStatus, null);
					}
					
					if(oData.has("offers")){
						JSONArray aOffers = oData.getJSONArray("offers");
						int nLen = aOffers.length();
						// A missing or empty offers array returns before either list is touched,
						// so the previous offers stay in place.
						if(nLen<=0)
							return;
						if(mbIncentive) {
							if(StringConstant.IncentiveOfferList != null) {
								// remove the list, free up the memory;
								StringConstant.IncentiveOfferList = null;
							}
							// A fresh list replaces the old one rather than being cleared in
							// place. If building an offer throws partway through, the exception is
							// logged and the shared list keeps only the offers added before it.
							StringConstant.IncentiveOfferList = new ArrayList<AppOfferInfo>();
							for(int i=0; i<nLen; i++) {
								JSONObject oOffer = aOffers.getJSONObject(i); 
								AppOfferInfo offerInfo = new AppOfferInfo(oOffer);
								StringConstant.IncentiveOfferList.add(offerInfo);
							}
							
							FunctionsHelper.Log((byte) 3, TAG, "StringConstant." + "IncentiveOfferList size=" + StringConstant.IncentiveOfferList.size());
						} else {
							if(StringConstant.NonincentiveOfferList != null) {
								// remove the list, free up the memory;
								StringConstant.NonincentiveOfferList = null;
							}
							
							StringConstant.NonincentiveOfferList = new ArrayList<AppOfferInfo>();
							for(int i=0; i<nLen; i++) {
								JSONObject oOffer = aOffers.getJSONObject(i); 
								AppOfferInfo offerInfo = new AppOfferInfo(oOffer);
								StringConstant.NonincentiveOfferList.add(offerInfo);
							}
							
							FunctionsHelper.Log((byte) 3, TAG, "StringConstant." + "NonincentiveOfferList size=" + StringConstant.NonincentiveOfferList.size());
						}
					}
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, "getOffers-success:" + response, e);
				}
			}
			@Override
			public void onFailure(Throwable e, String response)
			{
				// retry case
				try {
					// The Handler binds to the looper of the thread running this callback. Each
					// failure schedules another attempt, so retries continue every 30 seconds
					// until a request succeeds.
					final Handler hretryGetOffers = new Handler();
					hretryGetOffers.postDelayed(new Runnable() {
						public void run() {
							getOffers(mParams);
						}
					}, 30000);
					FunctionsHelper.Log((byte) 3, TAG, "onFailure retry");
				} catch (Exception e2) {
					FunctionsHelper.Log((byte) 3, TAG, "getOffers-fail:", e2);
				}
			}
		});
	}
}
