/*
 * Posts notification settings to the server, adding the ad-tracking flag to the caller's params. A
 * progress dialog is shown on the given Activity while the request runs. A returned user_status is
 * applied through AsyncUserStatusRequest, and set_notifications is only logged. Failures show an
 * error dialog chosen from the reply body, and no result is passed back to the caller.
 */
package com.meldavo.httpclient;

import android.app.Activity;

import com.meldavo.R;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AsyncUpdateNotificationSettings {
    private Activity mActivity;

    // to access UI elements
    public AsyncUpdateNotificationSettings(Activity activity){
        this.mActivity = activity;
    }
    
    /**
     * Adds only ad_tracking_disabled, as 0 when isLimitAdTrackingEnabled() is true and 1
     * otherwise; no uuid is added here.
     */
    public void setNotificationSettings(RequestParams params) {
        // set ad tracking enabled/disabled
        params.put("ad_tracking_disabled", Integer
                .toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0
                        : 1));
    	
    	MeldavoHttpClient.post("notificationSettings",params,new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
                LTWProgressDialog.show(mActivity);
			}

			@Override
			public void onSuccess(String response) {
                try {
                	FunctionsHelper.Log((byte)2, "MeldaVo", "SET_NOTIFICATION: " +response);
                    JSONObject mainJson = new JSONObject(response);
		            if (mainJson.has("user_status")){
		                AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), mActivity);
		            }
		            // A true set_notifications logs success and false logs failure. A missing key
		            // logs nothing, and no case changes local state.
		            if (mainJson.has("set_notifications")){
		            	boolean set = mainJson.getBoolean("set_notifications");
		            	if (set==true) {
		            		FunctionsHelper.Log((byte)2,"SET_NOTIFICATION: ", "Successfully Set Notification Settings");
		            		if (mainJson.has("updated_notification")) {
		                	}
		            	} else {
		            		FunctionsHelper.Log((byte)1,"SET_NOTIFICATION: ", "Failed to Set Notification Settings");
		            	}
		            }
                } catch(Exception e){
                	FunctionsHelper.Log((byte)1,"AsyncUpdateNotificationSettings:notificationSettings:",e);
                }
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// With http_error_code in the body, the server's message is shown; other JSON
				// shows a generic request error. A body that cannot be parsed is only logged, with
				// no dialog.
				try {
	                JSONObject mainJson = new JSONObject(response);
	                if (mainJson.has("http_error_code")){ //unknown error occurred
	                    try {
	                        FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), mActivity);
	                    } catch (Exception f){
	                        //do nothing..dont try to decipher any error occurred
	                    }
	                } else {
	                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
	                            mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
	                }

	            } catch (Exception f) {
	                //could not communicate to the internet..general error
	            	FunctionsHelper.Log((byte)1,"AsyncUpdateNotificationSettings:notificationSettings",f);
	            }
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the dialog opened in onStart is
				// closed either way.
				LTWProgressDialog.dismiss();
			}
    		
    	});
    }
}
