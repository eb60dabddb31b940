// Stand-in for the NativeX monetization SDK's entry point (com.nativex.monetization.MonetizationManager).
// It serves no ads. After createSession, fetchAd marks the placement ready and posts FETCHED;
// showReadyAd on a ready placement posts BEFORE_DISPLAY, DISPLAYED and DISMISSED. Every event
// reaches the given OnAdEventV2 on the main looper. It grants nothing itself.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

import java.util.HashSet;
import java.util.Set;

public class MonetizationManager
{
	private static String msSessionAppId = null;
	private static final Set<String> sReadyPlacements = new HashSet<String>();

	private MonetizationManager() {}

	/**
	 * Opens a session for the app; calling it again keeps the session. Needed again after release().
	 */
	public static void createSession(Context context, String appId, String publisherUserId)
	{
		// Context and publisherUserId are ignored here; NativeX's createSession uses them to open
		// its session.
		msSessionAppId = (appId == null) ? "" : appId;
	}

	public static boolean isSessionCreated()
	{
		return msSessionAppId != null;
	}

	/**
	 * Posts FETCHED (the placement is then ready), or ERROR when no session is open.
	 */
	public static void fetchAd(Activity activity, String placement, OnAdEventV2 listener)
	{
		if (!isSessionCreated())
		{
			post(listener, AdEvent.ERROR, placement, "no session: call createSession first");
			return;
		}
		synchronized (sReadyPlacements)
		{
			sReadyPlacements.add(placement);
		}
		post(listener, AdEvent.FETCHED, placement, "ad fetched");
	}

	public static boolean isAdReady(String placement)
	{
		synchronized (sReadyPlacements)
		{
			return isSessionCreated() && sReadyPlacements.contains(placement);
		}
	}

	/**
	 * Shows (and uses up) the ready ad: posts BEFORE_DISPLAY, DISPLAYED, DISMISSED. Without a ready ad
	 * it posts NO_AD.
	 */
	public static void showReadyAd(Activity activity, String placement, OnAdEventV2 listener)
	{
		boolean bReady;
		synchronized (sReadyPlacements)
		{
			bReady = isSessionCreated() && sReadyPlacements.remove(placement);
		}
		if (!bReady)
		{
			post(listener, AdEvent.NO_AD, placement, "no ad ready");
			return;
		}
		post(listener, AdEvent.BEFORE_DISPLAY, placement, "ad will display");
		post(listener, AdEvent.DISPLAYED, placement, "ad displayed");
		post(listener, AdEvent.DISMISSED, placement, "ad dismissed");
	}

	/**
	 * Closes the session and forgets ready ads; events already posted are still delivered.
	 */
	public static void release()
	{
		msSessionAppId = null;
		synchronized (sReadyPlacements)
		{
			sReadyPlacements.clear();
		}
	}

	private static void post(final OnAdEventV2 listener, final AdEvent event, String placement, final String message)
	{
		if (listener == null)
			return;
		final AdInfo adInfo = new AdInfo(placement);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onEvent(event, adInfo, message);
			}
		});
	}
}
