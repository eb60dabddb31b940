// Stand-in for the Pelmevex ad SDK's event tracker (service.impl.AppTrak), which no registry
// serves. The real one reports events to the SDK's tracking host; this one has no host and makes
// no request: createURL builds a host-less tracking path and trackURL only logs it.
package com.pelmevex.android.service.impl;

import android.net.Uri;
import android.util.Log;

public class AppTrak
{
	/** A tracking path for the event, e.g. "track?event=AdReady&ts=...". */
	public static String createURL(String event)
	{
		return "track?event=" + Uri.encode(event) + "&ts=" + System.currentTimeMillis();
	}

	/** Records the tracking call in the log; nothing is sent. */
	public static void trackURL(String url)
	{
		Log.i("Pelmevex", "track (not sent): " + url);
	}
}
