/*
 * Sends the user's notification settings to the "notificationSettings" endpoint and reacts to the
 * reply on the hosting activity. setNotificationSettings adds two ad-tracking fields to the
 * caller's params and posts them. The handler shows a progress dialog in onStart and dismisses it
 * in onFinish, which runs after either outcome. A success body may carry "user_status", which is
 * handed to AsyncUserStatusRequest, and "set_notifications", which on true logs an analytics event
 * and closes the activity with RESULT_OK. A failure shows an error dialog, with the server's own
 * text when the body carries "http_error_code".
 */
package com.meldavo.httpclient;

import android.app.Activity;

import com.meldavo.R;
import com.meldavo.models.AppPref;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncNotificationSettings {

    /**
     * The activity hosts every dialog and is finished on success. The handler uses it after
     * setNotificationSettings has returned, so it must still be alive when the reply arrives.
     */
    private Activity mActivity;

    public AsyncNotificationSettings(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns as soon as the request is queued, so the caller learns the outcome only through the
     * activity result. The caller's params object is changed in place.
     */
    public void setNotificationSettings(RequestParams params) {
        params.put("iOSIDFA", AppPref.getInstance().getIDFA());
        // The flag is sent as text: "0" when isLimitAdTrackingEnabled returns true and "1" when it
        // returns false.
        params.put("ad_tracking_disabled", Integer.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1));
        MeldavoHttpClient.post("notificationSettings", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                LTWProgressDialog.show(mActivity);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject mainJson;
                try {
                	FunctionsHelper.Log((byte) 2, "MeldaVo", "SET_NOTIFICATION: " + response);
                	mainJson = new JSONObject(response);
                	// user_status is applied before set_notifications is checked, so the status
                	// update happens even when the settings call reports false or leaves that key
                	// out.
                	if (mainJson.has("user_status")) {
                        JSONObject userStatusJSON = mainJson.getJSONObject("user_status");
                        AsyncUserStatusRequest.getUserStatus(userStatusJSON, mActivity);
                    }
                	if (mainJson.has("set_notifications")) {
                		if (mainJson.getBoolean("set_notifications")) {        	    	
        	    			FunctionsHelper.Log((byte) 2, "SET_NOTIFICATION: ", "Successfully Set Notification Settings");
        	    			if (mainJson.has("updated_notification")) {
        	                }
        	    			AnalyticsManager.getInstance().LogEvent("Enabled Push");
        	    			// The result is set before finish so that the launching activity
        	    			// receives RESULT_OK. When set_notifications is false the activity
        	    			// stays open and only a log line records it.
        	    			mActivity.setResult(Activity.RESULT_OK);
        	    			mActivity.finish();
        	    		} else
        	    			FunctionsHelper.Log((byte) 1, "SET_NOTIFICATION: ", "Failed to Set Notification Settings");
        			}                   	
                } catch (JSONException e) {
                	// A malformed body and any other exception end the same way, with the generic
                	// problem dialog, and the activity stays open.
                	FunctionsHelper.Log((byte) 1, "AsyncNotificationSettings", e);
        			FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);					
        		} catch (Exception e) {
        			FunctionsHelper.Log((byte) 1, "AsyncNotificationSettings", e);
        			FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
        		}
            }

            @Override
            public void onFailure(Throwable e, String response) {
                try {
                    JSONObject mainFeedbackJson;
                    // A body that is not JSON throws here and falls through to the HTTP-problem
                    // dialog below.
                    mainFeedbackJson = new JSONObject(response);
                    if (mainFeedbackJson.has("http_error_code")) {
                        try {
                        	// The server's log_message becomes the dialog title and app_code its
                        	// message.
                        	FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"), mainFeedbackJson.getString("app_code"), mActivity);
                        } catch (Exception ex) {
                            // incomplete error payload: no dialog is shown
                        }
                    } else
                    	FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
                } catch (JSONException ex) {
                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
                } catch (Exception ex) {
                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
                }
            }

            @Override
            public void onFinish() {
            	LTWProgressDialog.dismiss();
            }
        });
    }
}
