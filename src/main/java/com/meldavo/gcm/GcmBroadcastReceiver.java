/*
 * Routes incoming push intents. A push whose extras carry origin "helpshift" goes to the Helpshift
 * library and handling ends there. Every other non-null intent is redirected to GcmIntentService
 * and started as a wakeful service, which keeps the device awake while the service starts.
 */
package com.meldavo.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.helpshift.Helpshift;
import com.meldavo.DashboardActivity;
import com.meldavo.util.FunctionsHelper;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = "GcmBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			String packageName = context.getPackageName();
			Bundle bExtra = intent.getExtras();
			if(bExtra != null) {
				String sKey = bExtra.getString("origin");
				// if we've gotten a push from helpshift, hand it to helpshift and
				// refresh the in app notification
				if(sKey != null && sKey.equals("helpshift")) {
	                Helpshift.handlePush(context, intent);
	                try {
		                // The cast succeeds only when the receiver was given a DashboardActivity
		                // as its context. Otherwise the exception is logged and the method still
		                // returns, so this push never reaches GcmIntentService.
		                DashboardActivity dashboardActivity = (DashboardActivity)context;
		                dashboardActivity.upDateInAppNotication();
	                } catch(Exception e) {
	    				FunctionsHelper.Log((byte) 1, TAG, "helpshift", e);	                	
	                }
	                
					FunctionsHelper.Log((byte) 1, TAG, "3");
	                return;
				}
			}
	        ComponentName comp = new ComponentName(packageName, GcmIntentService.class.getName());

	        //start the service, keeping device awake while it launches
	        startWakefulService(context, (intent.setComponent(comp)));
	        setResultCode(Activity.RESULT_OK); 
		} else {
			FunctionsHelper.Log((byte) 1, TAG, "Intent was null");
		}
	}

}
