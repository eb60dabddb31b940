/*
 * Polls the dailyStatus endpoint and refreshes the dashboard's action bar entry counter from the
 * shared StringConstant.USER_EARNED_ENTRIES. getDailyRequest() saves the raw response as a backup
 * and applies it through AsyncDailyStatusRequest. getUserstatusOnlyRequest() reads the same
 * endpoint but applies only its user_status. Both then compare the shared count with mnEntries,
 * the count last shown, and call Update() to redraw. Failed requests schedule another attempt
 * through a Handler.
 */
package com.meldavo.httpclient;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.ActionBar;

import com.meldavo.DashboardActivity;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AsyncGetDailyStatus {
	private final static String TAG = "AsyncGetDailyStatus";
	/**
	 * The constructor casts its argument, so it must be given a DashboardActivity.
	 */
	private DashboardActivity mActivity;
	/**
	 * Starts at the shared count when the object is created, so an animated refresh reacts only to
	 * entries earned after that.
	 */
	private int mnEntries;

	public AsyncGetDailyStatus(Activity activity) {
		mActivity = (DashboardActivity)activity;
		mnEntries = StringConstant.USER_EARNED_ENTRIES;
	}
	
	public void getDailyRequest(final boolean bAnimated) {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		
		params.put("uuid", AppPref.getInstance().getUUID());
			
		MeldavoHttpClient.get("dailyStatus", params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String response)
			{
				try {
					JSONObject mainFeedbackJson = new JSONObject(response);
					
					if(mainFeedbackJson.has("daily_status")) {
						// The backup is saved only when daily_status is present, and it is written
						// before the response is applied.
						AppPref.getInstance().setDailyStatusBackup(response);
						AsyncDailyStatusRequest.getDailyStatus(mainFeedbackJson);
					}
					
					// Animated mode redraws only on an increase. With mnEntries at 40 and a shared
					// count of 45 after the response is applied, mnEntries becomes 45 and the
					// counter animates, while a count of 40 or less leaves the bar unchanged.
					// Non-animated mode always syncs and redraws.
					if(bAnimated) {
						if(StringConstant.USER_EARNED_ENTRIES > mnEntries) {
							mnEntries = StringConstant.USER_EARNED_ENTRIES;
					        Update(bAnimated);
						}
					} else {
						mnEntries = StringConstant.USER_EARNED_ENTRIES;
					    Update(bAnimated);
					}		        

				} catch (Exception e) {
		        	FunctionsHelper.Log((byte) 1, TAG, ":dailyStatus:response=" + response, e);
				}
			}
			
            @Override
            public void onFailure(Throwable e, String response) {
            	try {
            		// Retries every 30 seconds with the same bAnimated flag for as long as the
            		// request keeps failing.
            		final Handler hretryGetDailyRequest = new Handler();
                    hretryGetDailyRequest.postDelayed(new Runnable() {
                          public void run() {
                              getDailyRequest(bAnimated);
                          }
                    }, 30000); 
            		FunctionsHelper.Log((byte) 3, TAG, response);
				} catch (Exception e2) {
		        	FunctionsHelper.Log((byte) 3, TAG, ":dailyStatus:response=" + response, e2);
				}
            }

			@Override
			public void onFinish() {

			}
		});
	}

	public void getUserstatusOnlyRequest(final boolean bAnimated) {
		FunctionsHelper.Log((byte) 3, TAG, "getDailyRequest");
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		
		params.put("uuid", AppPref.getInstance().getUUID());
			
		MeldavoHttpClient.get("dailyStatus", params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String response)
			{
				try {
					JSONObject mainFeedbackJson = new JSONObject(response);

					if(mainFeedbackJson.has("user_status")) {
						JSONObject js_user_status = mainFeedbackJson.getJSONObject("user_status");
						// Unlike getDailyRequest, this passes the activity along and saves no
						// backup of the response.
						AsyncUserStatusRequest.getUserStatus(js_user_status, mActivity);
					}
					
					// Same rule as in getDailyRequest: when animated, only a larger shared count
					// updates mnEntries and redraws.
					if(bAnimated) {
						if(StringConstant.USER_EARNED_ENTRIES > mnEntries) {
							mnEntries = StringConstant.USER_EARNED_ENTRIES;
						    Update(bAnimated);
						}
					} else {
						mnEntries = StringConstant.USER_EARNED_ENTRIES;
					    Update(bAnimated);
					}

				} catch (Exception e) {
		        	FunctionsHelper.Log((byte) 1, TAG, ":dailyStatus:response=" + response, e);
				}
			}
			
            @Override
            public void onFailure(Throwable e, String response) {
            	try {
            		final Handler hretryGetDailyRequest = new Handler();
                    hretryGetDailyRequest.postDelayed(new Runnable() {
                          public void run() {
                              getDailyRequest(bAnimated);
                          }
                    }, 3000);
				} catch (Exception e2) {
		        	FunctionsHelper.Log((byte) 1, TAG, ":dailyStatus:response=" + response, e2);
				}
            }

			@Override
			public void onFinish() {

			}
		});
	}
	
	/**
	 * Builds a new ActionBarMeldavo wrapper around the current support action bar on every call.
	 * It sets the counter to mnEntries, enables home-up, animates only when asked, and then has
	 * the dashboard run its own Update().
	 */
	private void Update(boolean bAnimate){
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);
		
		ltw_actionbar.setActionBarPoints(mnEntries);
		ltw_actionbar.setActionBarHomeUp(true);
	
		if(bAnimate)
			ltw_actionbar.animateCounter();
		mActivity.Update();
	}
}
