/*
 * Claims a prize by posting the caller's params, plus the latest API version, to the "claimPrize"
 * endpoint while a progress dialog is shown. A success body is parsed: any "user_status" is
 * applied through AsyncUserStatusRequest and logged to analytics, and the result flag is set.
 * onFinish, which runs after success or failure, dismisses the dialog and opens the share screen
 * when the claim succeeded. A failure shows an error dialog, taken from the server body when it
 * carries "http_error_code".
 */
package com.meldavo.httpclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldavo.R;
import com.meldavo.info.PrizeClaimFBShareActivity;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPrizeClaimRequest {
	private static final String TAG = "AsyncPrizeClaimRequest";
    private FragmentActivity mActivity;
    /**
     * Reset to false at the start of each claim and set true in onSuccess. onFinish reads it to
     * decide whether to open the share screen.
     */
    private boolean result;
    /**
     * Starts as kDailyPrice. The two-argument ClaimPrize overwrites it, and the new value stays
     * for later one-argument calls on the same instance.
     */
    private int mnCondition; 
	public AsyncPrizeClaimRequest(FragmentActivity activity) {
		mActivity = activity;
		mnCondition = StringConstant.kDailyPrice;
	}
	
	public boolean ClaimPrize(RequestParams params, int nCondition) {
		mnCondition = nCondition;
		return ClaimPrize(params);
	}
	
	public boolean ClaimPrize(RequestParams params) {
		result = false;
        // Overwrites any "version" the caller put in params.
        params.put("version", StringConstant.VERSION_API_LATEST);
        MeldavoHttpClient.post("claimPrize", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                LTWProgressDialog.show(mActivity);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject mainJson;
                try {
                    mainJson = new JSONObject(response);
                    if (mainJson.has("user_status")) {
                        JSONObject userStatusJSON = mainJson.getJSONObject("user_status");
                        // The analytics event is logged only when user_status is present, but
                        // result becomes true for any body that parses as JSON, even one without
                        // user_status.
                        AsyncUserStatusRequest.getUserStatus(userStatusJSON, mActivity);
                        AnalyticsManager.getInstance().LogEvent("Prize Claimed");
                    }
                    result = true;
                } catch (JSONException e) {
                	// A body that is not JSON shows the entries problem message, other exceptions
                	// show the general one, and in both cases result stays false so no share
                	// screen opens.
                	FunctionsHelper.Log((byte) 1, TAG, ":AsyncPrizeClaimRequest:user_status", e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.entries_problem), mActivity);					
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, ":AsyncPrizeClaimRequest:user_status", e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				}
            }

            @Override
            public void onFailure(Throwable e, String response) {
				try {
					// The raw failure body is logged before parsing, so it is recorded even when
					// it is not JSON.
					FunctionsHelper.Log((byte) 3, "MeldaVo", response);

					JSONObject mainFeedbackJson;
					mainFeedbackJson = new JSONObject(response);

					if (mainFeedbackJson.has("http_error_code")) {
						try {
							// The server's log_message becomes the dialog title and app_code its
							// message.
							FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"), mainFeedbackJson.getString("app_code"), mActivity);
						} catch (Exception ex) {
							// incomplete error payload: no dialog is shown
						}
					} else {
						FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
					}
				} catch (JSONException ex) {
					// A body that is not JSON ends here with the generic HTTP-problem dialog.
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
				} catch (Exception ex) {
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
				}
			}

            @Override
            public void onFinish() {
            	LTWProgressDialog.dismiss();
            	// The share screen is started from onFinish, so it opens only after a successful
            	// claim. The only exception is kScratchTicketNoFBShare. The condition is passed
            	// as the "condition" extra with request code 1.
            	if (result && StringConstant.kScratchTicketNoFBShare != mnCondition) {
                	Bundle b = new Bundle();
                	b.putInt("condition", mnCondition);
        		    Intent openDetails = new Intent(mActivity, PrizeClaimFBShareActivity.class);
        		    openDetails.putExtras(b);
        		    mActivity.startActivityForResult(openDetails, 1);
            	}
            }
        });
        return result;
	}

}
