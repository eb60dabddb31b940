// Stand-in for the Localytics analytics SDK (com.localytics.android.Localytics), which no registry
// serves. Nothing is sent and the app relies on no callback, so every call is a no-op.
package com.localytics.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.Map;

public class Localytics
{
	private Localytics() {}

	public static void setLoggingEnabled(boolean enabled) {}

	public static void integrate(Context context) {}

	public static void setPushDisabled(boolean disabled) {}

	public static void registerPush(String senderId) {}

	public static void tagEvent(String event) {}

	public static void tagEvent(String event, Map<String, String> attributes) {}

	public static void openSession() {}

	public static void closeSession() {}

	public static void upload() {}

	public static void setInAppMessageDisplayActivity(FragmentActivity activity) {}

	public static void clearInAppMessageDisplayActivity() {}

	public static void dismissCurrentInAppMessage() {}

	public static void handleTestMode(Intent intent) {}
}
