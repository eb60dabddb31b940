// Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics), which no
// registry serves. Its static calls work without Fabric.with and do nothing (the app logs
// through android.util.Log itself).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
	public Crashlytics() {}

	public static void log(int priority, String tag, String msg) {}

	/**
	 * Unlike Crashlytics, nothing is reported.
	 */
	public static void logException(Throwable throwable) {}
}
