/*
 * Reports a run of the app to a remote tracking endpoint as soon as an instance is constructed.
 * The constructor fills RequestParams with an app id, the IP from
 * FunctionsHelper.getIPAddress(true), the getImei and getAndroidID values, and AppPref's getIDFA
 * value. It sends them as a GET through a shared static AsyncHttpClient, and both outcomes are
 * only logged.
 */
package com.meldavo.httpclient;

import android.app.Activity;

import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncNativeXAWR {
	
	/**
	 * Milliseconds: 20000 is 20 seconds.
	 */
	private static int timeoutConnection 		= 20000;
	/**
	 * Static, so all instances share one client, and the timeout set below applies to all its
	 * requests.
	 */
	private static AsyncHttpClient 	client 		= new AsyncHttpClient();
	
	public AsyncNativeXAWR(Activity activity) {
		RequestParams params = new RequestParams();
		params.put("AppId",				"YOUR_NATIVEX_APP_ID");
		params.put("clientIp",			FunctionsHelper.getIPAddress(true));
        params.put("AndroidDeviceID",	FunctionsHelper.getImei(activity));
        params.put("AndroidID",			FunctionsHelper.getAndroidID(activity));
        params.put("AndroidIDFA",		AppPref.getInstance().getIDFA());

        // Reapplied on each construction before the request is sent.
        client.setTimeout(timeoutConnection);       
        
        client.get(StringConstant.nativexUrl("https://api.w3i.com//PublicServices//MobileTrackingApiRestV1.svc//AppWasRun"), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(String response) {
		        FunctionsHelper.Log((byte) 2, "MeldaVo", response);
			}
			
			@Override
			public void onFailure(Throwable error, String responseStr) {
		        FunctionsHelper.Log((byte) 2, "MeldaVo", responseStr);
			}
		});
	}

}
