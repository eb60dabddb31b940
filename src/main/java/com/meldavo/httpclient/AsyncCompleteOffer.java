/*
 * Reports a completed offer to the completeOffer endpoint and signs the request with an MD5
 * verifier built from the values it sends. get() gathers the parameters, derives the verifier and
 * posts asynchronously. When the reply has reward_forced true and carries user_status, that status
 * is applied through AsyncUserStatusRequest and the dashboard's action bar handler is told to
 * refresh. The constructor's Activity is cast to DashboardActivity only in that path, inside the
 * try, so any other Activity type just leads to a log entry.
 */
package com.meldavo.httpclient;

import android.app.Activity;

import com.meldavo.DashboardActivity;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class AsyncCompleteOffer {
	private static String TAG = "AsyncCompleteOffer";
	Activity mActivity;

	public AsyncCompleteOffer(Activity dashboardActivity) {
		mActivity = dashboardActivity;
	}
	
	/**
	 * A payout of 0 sends no payout parameter. An empty transactionId is replaced by a
	 * timestamp-based id, and that generated id is both sent and hashed.
	 */
	public void get(int nPayout, String transactionId, long nReward, String sPartner) {

		RequestParams jsonParams = new RequestParams();
		jsonParams.put("version", StringConstant.VERSION_API_LATEST);
		
		String uuid = AppPref.getInstance().getUUID();
		// An empty UUID is left out of the parameters but still appears as an empty field inside
		// the verifier string, as in URL::t9:p:5.
		if(!uuid.equalsIgnoreCase(""))
			jsonParams.put("uuid", uuid);

		if(transactionId.isEmpty()) {
			// Generate transaction ID
			transactionId = "LTWMobileReward-" +FunctionsHelper.getTimeStamp();
		}
		jsonParams.put("transId", transactionId);
		jsonParams.put("partner", sPartner);
		if(nPayout != 0)
			jsonParams.put("payout", Integer.toString(nPayout));
		jsonParams.put("entries", Long.toString(nReward));

		// MD5 Hash( URL + uuid + transID + partner + reward )
		String sVerifier = StringConstant.kAppStoreURL 
				+ ":" + uuid
				+ ":" + transactionId 
				+ ":" + sPartner
				+ ":" + Long.toString(nReward);
		
		byte[] thedigest = null;
	    byte[] bytesOfMessage;
		try {
			bytesOfMessage = sVerifier.getBytes("UTF-8");

			MessageDigest md = MessageDigest.getInstance("MD5");
		    thedigest = md.digest(bytesOfMessage);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		   
		// hex-encode the digest
		StringBuffer sb = new StringBuffer();
		// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. For example,
		// byte 0x0a becomes 0x10a, then "10a", then "0a", so each byte always contributes exactly
		// two characters.
		for(int i=0; i < thedigest.length; i++) { 
		    sb.append(Integer.toString((thedigest[i] &0xff) + 0x100, 16).substring(1));
		} 

		jsonParams.put("verifier", sb.toString());
		
		MeldavoHttpClient.post("completeOffer", jsonParams, new AsyncHttpResponseHandler (){
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response)
			{
				try{
					JSONObject mainJson= new JSONObject(response);
					
					// reward_forced = 1, refresh dashboard
					if(mainJson.has("reward_forced") && mainJson.getBoolean("reward_forced")) {
						
						if(mainJson.has("user_status")) {
							JSONObject js_user_status = mainJson.getJSONObject("user_status");
							AsyncUserStatusRequest.getUserStatus(js_user_status, mActivity);
							DashboardActivity dashboard = (DashboardActivity)mActivity;
							dashboard.getUpdateActionbarHandler().sendEmptyMessage(0);
						}
					}
				}
		        catch(Exception e){
		        	FunctionsHelper.Log((byte) 3, TAG, e);
		        }
			}
			// Failures are only logged, and no retry is scheduled here, unlike the offers and
			// daily status requests.
			@Override
			public void onFailure(Throwable e, String response)
			{
				try {
					if(response != null)
						FunctionsHelper.Log((byte) 1, TAG, response);
				}  catch (Exception e2) {
				}
			}
			@Override
			public void onFinish() {
			}
		});
	}
}
