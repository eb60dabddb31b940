// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib), which no registry serves.
// Nothing is tracked. registerConversionListener posts onInstallConversionDataLoaded with an
// empty map on the main looper: an organic install, so no "encsso" token.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AppsFlyerLib
{
	private AppsFlyerLib() {}

	public static void setAppsFlyerKey(String key) {}

	public static void setCurrencyCode(String currencyCode) {}

	public static void setAppUserId(String userId) {}

	/**
	 * Sends nothing; the SDK reports the launch to its servers.
	 */
	public static void sendTracking(Context context) {}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {}

	public static void registerConversionListener(Context context, final AppsFlyerConversionListener listener)
	{
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onInstallConversionDataLoaded(new HashMap<String, String>());
			}
		});
	}
}
