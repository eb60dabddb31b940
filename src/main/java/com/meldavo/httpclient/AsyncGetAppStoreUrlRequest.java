/*
 * Asks the getAppStoreURL endpoint where to send the user, then opens the returned redirect_url
 * with an ACTION_VIEW intent started from the constructor's Activity. Any user_status in the reply
 * is applied first. get() only adds the UUID to the caller's params and starts the request, so its
 * true return value says nothing about whether the request or the redirect succeeded.
 */
package com.meldavo.httpclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AsyncGetAppStoreUrlRequest {

	private Activity mActivity;

	private static final String TAG = "AsyncGetAppStoreUrlRequest";

	public AsyncGetAppStoreUrlRequest(Activity activity) {
		this.mActivity = activity;
	}

	public boolean get(RequestParams params, boolean bPartnerOffers) {
		String sUUid = AppPref.getInstance().getUUID();
		params.put("uuid", sUUid);
		
		MeldavoHttpClient.get("getAppStoreURL", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int nStatus, String response) {

						try {
							JSONObject oData = new JSONObject(response);
							
							if(oData.has("user_status")) {
								JSONObject js_user_status = oData.getJSONObject("user_status");
								AsyncUserStatusRequest.getUserStatus(js_user_status, null);
							}							
							
							if(oData.has("redirect_url")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(oData.getString("redirect_url")));
								// The result comes back to this Activity's onActivityResult with
								// request code 502. A reply without redirect_url opens nothing.
								mActivity.startActivityForResult(intent, 502);
							}
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, TAG,
									"onSuccess", e);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// Failure only logs the response body. Nothing is retried or shown to the
						// user.
						try {
							FunctionsHelper
									.Log((byte) 1, TAG,
											response);
						} catch (Exception e2) {
							FunctionsHelper.Log((byte) 1, TAG,
									"onFailure", e2);
						}
					}
				});
		return true;
	}
}
