/*
 * Sends the app's analytics, attribution and push setup through one lazily created singleton that
 * drives Leanplum, Localytics and AppsFlyer. initApplication sets the libraries up from the
 * Application. init then stores an Activity as mContext and starts AppsFlyer tracking; it starts
 * Leanplum only when a stored device ID exists, then registers Localytics push. The Leanplum
 * activity helper is built lazily from mContext, so mContext should hold an Activity before the
 * resource, content-view and lifecycle hooks run. The Log methods turn app actions into named
 * events, mostly sent to both Leanplum and Localytics.
 */
package com.meldavo.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumDeviceIdMode;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.leanplum.LeanplumResources;
import com.leanplum.annotations.Parser;
import com.meldavo.models.AppPref;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager implements LeanplumPushNotificationCustomizer 
{
	private static final String TAG = "AnalyticsManager";

	private static AnalyticsManager instance = null;
	
	/**
	 * This is set by init, or by the first getActivityResources call if it is still null.
	 * getHelper, setIntent and startLeanPlum all cast it to Activity.
	 */
	public Context mContext = null;
	
	/**
	 * The helper is created once, on first use, and stays tied to whichever activity mContext held
	 * then. Later changes to mContext do not replace it.
	 */
	private LeanplumActivityHelper mhelper;
	
	protected AnalyticsManager() 
	{
		// Exists only to defeat instantiation.
	}
	
	public static AnalyticsManager getInstance() 
	{
		if(instance == null) 
		{
			instance = new AnalyticsManager();
		}
		return instance;
	}
	
	public void initApplication(Application application) 
	{
		Leanplum.setApplicationContext(application);
		Parser.parseVariables(application);
		LeanplumActivityHelper.enableLifecycleCallbacks(application);
		
		Localytics.setLoggingEnabled(false);
		Localytics.integrate(application);
		Localytics.setPushDisabled(false);
	}

	public Resources getResources(Resources src) 
	{

		return new LeanplumResources(src);
	}

	/**
	 * Only a null mContext is filled here, so the first context seen is the one kept. In test mode
	 * the resources are returned unwrapped.
	 */
	public Resources getActivityResources(Context context, Resources src) 
	{
		if(mContext == null)
			mContext = context;	
	
		boolean isInTestMode = Leanplum.isTestModeEnabled();
		return isInTestMode ? src : getHelper().getLeanplumResources(src);
	}
	
	public  void setContentView(Activity activity, int layoutResID) 
	{
		 // In test mode the layout is also set directly on the activity. The helper's
		 // setContentView is called in both modes.
		 boolean isInTestMode = Leanplum.isTestModeEnabled();
		 if (isInTestMode) 
			 	activity.setContentView(layoutResID);
	
		 getHelper().setContentView(layoutResID);
	}
	
	/**
	 * mContext is assigned first because startAppsFlyer and startLeanPlum both read it.
	 */
	public void init(Context context) 
	{
		mContext = context;

	    startAppsFlyer();
	    
	    // set user and device ID.
	    String sId = AppPref.getInstance().getIDFA();
		// With an empty stored ID, the device ID is not set and Leanplum is not started, but
		// Localytics push is still registered below.
		if (!sId.isEmpty())
		{
			// isIDFA decides whether the stored ID is reported as an advertising ID or as an
			// Android ID.
			if (AppPref.getInstance().isIDFA())
				updateDeviceId(LeanplumDeviceIdMode.ADVERTISING_ID, sId);
			else 
				updateDeviceId(LeanplumDeviceIdMode.ANDROID_ID, sId);
		

			AnalyticsManager.getInstance().startLeanPlum();	
		}
		
		startLocalytics();
	}

	/**
	 * value must be non-null; an empty string leaves the Leanplum user ID unchanged.
	 */
	public void updateUserId(String value)
	{

		if (!value.isEmpty()) Leanplum.setUserId(value);
		
	}
	
	public void updateDeviceId(LeanplumDeviceIdMode mode, String value)
	{
		if (!value.isEmpty())
		{
			Leanplum.setDeviceIdMode(mode);
			Leanplum.setDeviceId(value);
		}
	}

	public void LogInstall()
	{
	}

	public void LogFreeEntry()	
	{
	}

	/**
	 * For example, nOrder 3 and nChoice 2 send the event "Poll3Completed" with the attribute
	 * Choice = "2".
	 */
	public void LogPollAnswer(int nOrder, int nChoice)	
	{
		// one event per poll, carrying the chosen answer
		String sEvt = "Poll" + Integer.toString(nOrder) + "Completed";
		LogEvent(sEvt, "Choice", Integer.toString(nChoice));
		
	}
	
	public void LogOfferCompleted()
	{

		// The date attribute uses the pattern MMMM dd, yyyy: full month name, two-digit day and
		// four-digit year.
		LogEvent("Last Completed Offer", "Last Completed Offer", FunctionsHelper.getTime(FunctionsHelper.getTimeStamp(), "MMMM dd, yyyy"));
		LogEvent("Completed Offer Count");
	
	}
	
	public void LogVideoCompletedInDynamicPath()
	{
		// The event is sent twice: first tagged with the StringConstant.onDynamicPath flag, then
		// again with no attributes.
		LogEvent("Video Watched", "DynamicPath",  StringConstant.onDynamicPath ? "true" : "false");
		LogEvent("Video Watched");
	}
	
	public void LogFacebookShare()	
	{
	}

	public void LogGiftedSpins()	
	{
		LogEvent("Gifts Sent", "Gifts Sent", FunctionsHelper.getTime(FunctionsHelper.getTimeStamp(), "MMMM dd, yyyy"));
		
	}
	
	public void LogFriendsCount(int nCount)	
	{
		LogEvent("Friends Count", "Friends Count", Integer.toString(nCount));
	}
	
	public void LogPrizeWheelSpun()
	{
		LogEvent("Prize Wheel - Spin");
	}
	
	
	// nPartner is a bit mask: 0x8 sends to Leanplum, 0x10 to Localytics
	public void LogEvent(long nPartner, String name)
	{
		// For example, 0x18 sends to both services, 0x8 only to Leanplum, and 0x4 to neither.
		if (0 != (nPartner & 0x8L)) 
		{
			Leanplum.track(name);
		}
		
		if (0 != (nPartner & 0x10L)) 
		{
			Localytics.tagEvent(name);
		}
	}
	
	public void LogEvent(long nPartner, String name, String attribute, String value)
	{

		// Either bit sends the event through the three-argument overload, which always tags both
		// services.
		if (0 != (nPartner & 0x18L))
			LogEvent( name, attribute,  value);
	}

	public void LogEvent(long nPartner, String name, HashMap<String, String> map)
	{

		if (0 != (nPartner & 0x18L)) LogEvent( name, map);
	}
	

	public void LogEvent(String name) 
	{
		Leanplum.track(name);
		Localytics.tagEvent(name);
	}
	
	/**
	 * A null or empty attribute falls back to the plain event, and a null value is sent as an
	 * empty string. Each service gets its own one-entry map holding the same pair.
	 */
	public void LogEvent(String name, String attribute, String value) 
	{
		if (null==attribute || attribute.isEmpty()) 
		{
			LogEvent( name);
			return;
		}
		
		Map<String, Object> mapAttr = new HashMap<String, Object>();
		if (null==value)
			mapAttr.put(attribute, "");
		else
			mapAttr.put(attribute, value);

		Leanplum.track(name, mapAttr);
		
		Map<String, String> mapAttr1 = new HashMap<String, String>();
		if (null==value)
			mapAttr1.put(attribute, "");
		else
			mapAttr1.put(attribute, value);

		Localytics.tagEvent(name, mapAttr1);
		
	}
	
	public void LogEvent(String name, HashMap<String, String> map)
	{
		// A null or empty map sends the event with no attributes.
		if (null==map || map.isEmpty()) 
		{
			Leanplum.track(name);
			Localytics.tagEvent(name);
			return;
		}

		Leanplum.track(name, map);
		Localytics.tagEvent(name, map);
		
	}
	
	public void start(Context context) 
	{

	}

	public void stop(Context context) 
	{
		
	}
	
	// override activity

	public void mainActivityStop(Context context)
	{
		getHelper().onStop();
	}
	
	/**
	 * This is the counterpart of resume. The in-app message host is cleared only for a
	 * FragmentActivity, matching where resume set it, and the Localytics session is closed and
	 * uploaded.
	 */
	public void pause(Activity activity) 
	{
		getHelper().onPause();
		
		if (activity instanceof FragmentActivity) 
		{
			Localytics.dismissCurrentInAppMessage();// Dismisses any currently displayed in-app message.
			Localytics.clearInAppMessageDisplayActivity();
		}
		
		Localytics.closeSession();// Close Localytics session.
		Localytics.upload();// Upload any collected analytics to Localytics.
	}
	
	/**
	 * This replaces the intent of the activity held in mContext, not of whichever activity calls
	 * it.
	 */
	public void setIntent(Intent intent) 
	{
		((Activity)mContext).setIntent(intent);
	}
	
	/**
	 * Opens the Localytics session before uploading and makes a FragmentActivity the host for
	 * in-app messages. The activity's intent is passed to Localytics so it can check it for test
	 * mode.
	 */
	public void resume(Activity activity) 
	{
		getHelper().onResume();

		Localytics.openSession();// Open Localytics session.
		Localytics.upload();// Upload any collected analytics to Localytics.

		if (activity instanceof FragmentActivity) 
		{
			Localytics.setInAppMessageDisplayActivity((FragmentActivity) activity);
		}
		
		Localytics.handleTestMode(activity.getIntent());
	}
	
	// end override activity


	
	public void registration() 
	{
		AppPref.getInstance().getUUID();

		// send "registration" through AppsFlyer.
		AppsFlyerLib.sendTrackingWithEvent(mContext, "registration", "");
		

	}
	
	private void startAppsFlyer()
	{
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.setCurrencyCode("USD");

		// The stored UUID becomes the AppsFlyer user ID and is set before sendTracking is called.
		String uuid = AppPref.getInstance().getUUID();

		AppsFlyerLib.setAppUserId(uuid);

		AppsFlyerLib.sendTracking(mContext);

		//start listener here.
    	new ArrayList<Object>();
    	
        // Conversion and app-open attribution results arrive here. In both cases each attribute is
        // logged, with the encsso value masked as *** in the log and saved as the SSO token
        // through AppPref.
        AppsFlyerLib.registerConversionListener(mContext, new AppsFlyerConversionListener(){

			@Override
			public void onInstallConversionDataLoaded(
					Map<String, String> conversionData) 
			{

				for (String attrName : conversionData.keySet()) 
				{
					Log.d("AppsFlyerTest", "attribute: " + attrName + " = " + (attrName.equals("encsso") ? "***" : conversionData.get(attrName)));
					if (attrName.equals("encsso")) 
					{
					  Log.d("AppsFlyerTest", "An SSO token was found!");
					  Log.d("AppsFlyerTest", "SSO token will be set");

					  AppPref.getInstance().setSSOToken(conversionData.get(attrName).toString());
					}
				}
			}

			@Override
			public void onInstallConversionFailure(String s) {
				Log.d("AppsFlyerTest", "error getting conversion data: " + s);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
				for (String attrName : map.keySet()) {
					Log.d("AppsFlyerTest", "Attribution attribute: " + attrName + " = " + (attrName.equals("encsso") ? "***" : map.get(attrName)));
					if (attrName.equals("encsso")) 
					{
						Log.d("AppsFlyerSSO", "An SSO token was found!");
						// save this token.
						
						AppPref.getInstance().setSSOToken(map.get(attrName).toString());
					}
				}
			}

			@Override
			public void onAttributionFailure(String s) {
				Log.d("AppsFlyerTest", "Attribution error getting attribute data: " + s);
			}
        });
	
	}

	public void startLeanPlum()
	{
		Leanplum.setAppIdForProductionMode("YOUR_LEANPLUM_APP_ID", "YOUR_LEANPLUM_PRODUCTION_KEY");

		LeanplumPushService.setGcmSenderId("YOUR_GCM_SENDER_ID");
		// This instance's customize method is applied to Leanplum push notifications.
		LeanplumPushService.setCustomizer(this);
		
		try 
		{
			((Activity)mContext).runOnUiThread(new Runnable() 
			{    
					@Override
					public void run() 
					{    	 
						Leanplum.start(mContext);					
					}
			});
		} 
		catch (Exception e) 
		{
			FunctionsHelper.Log((byte) 1, TAG, "startLeanPlum", e);
		}
	}
	
	private LeanplumActivityHelper getHelper() {
		if(mhelper==null)
			mhelper = new LeanplumActivityHelper((Activity)mContext);
	    return mhelper;  
	  }
	
	private void startLocalytics()
	{
		FunctionsHelper.Log((byte) 1, TAG, "startLocalytics");
		
		Localytics.registerPush("YOUR_GCM_SENDER_ID");
		
	}

	@Override
	public void customize(NotificationCompat.Builder builder, Bundle notificationPayload) {
		  builder.setContentTitle("MeldaVo");
		
	}
}
