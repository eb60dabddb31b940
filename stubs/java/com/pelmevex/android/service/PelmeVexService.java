// Stand-in for the Pelmevex ad SDK's service (service.PelmeVexService), which no registry serves.
// A plain object, not an android.app.Service: its callers only call methods on it. It keeps one
// AdControllerImpl per zone and forwards each controller's ready / failed / reward callbacks to
// the PelmevexAPI listener, on the main thread.
// It has no ad server: the real SDK gets the zone's creative (HTML, targets, assets) from
// Pelmevex's servers, which the app does not name, so here the creative request fails and the
// controller goes to DID_FAIL through its own notifyFailed(). Nothing is fetched.
package com.pelmevex.android.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.impl.AdControllerImpl;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.mdos.network.AdController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PelmeVexService
{
	private static PelmeVexService sInstance;

	/** zone -> controller of the last load for that zone. */
	private final Map<String, AdController> controllers = new HashMap<String, AdController>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PelmevexAPI.Listener listener;

	public static synchronized PelmeVexService getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new PelmeVexService();
		}
		return sInstance;
	}

	public void setListener(PelmevexAPI.Listener listener)
	{
		this.listener = listener;
	}

	public PelmevexAPI.Listener getListener()
	{
		return this.listener;
	}

	/** Starts loading an ad for the zone; the outcome arrives through the listener. */
	public AdController load(Context context, final String zone, HashMap<String, String> vars)
	{
		final AdControllerImpl controller = new AdControllerImpl(this);
		controller.setAd(zone);
		controller.setMbrixVars(vars);
		// where the zone's creative is kept once downloaded; AdViewActivity finds the ad by it
		controller.setLocalUrl(Uri.fromFile(
				new File(context.getCacheDir(), "pelmevex/" + zone + ".html")).toString());
		controller.setListener(new ZoneListener(zone));
		controllers.put(zone, controller);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The creative would come from Pelmevex's ad server; this stand-in has none.
				Loggy.controller("no ad server for zone " + zone + ": creative not available");
				controller.notifyFailed();
			}
		});
		return controller;
	}

	public AdController getController(String zone)
	{
		return controllers.get(zone);
	}

	/** The controller whose local URL is url (the "url" extra of AdViewActivity), or null. */
	public AdController findController(String url)
	{
		for (AdController c : controllers.values())
		{
			if (c.getLocalUrl() != null && c.getLocalUrl().equals(url))
			{
				return c;
			}
		}
		return null;
	}

	public void engineStop()
	{
		Loggy.controller("engineStop");
		controllers.clear();
	}

	public void notifyError(int code, String message)
	{
		Log.e("Pelmevex", "error " + code + ": " + message);
	}

	/** Service events from a controller ("ad-did-fail", "ad-did-load", "reward-confirmation"). */
	public void notify(String event, Bundle data)
	{
		Loggy.controller("event " + event + " " + data);
	}

	/** Forwards one controller's callbacks to the API listener, naming its zone. */
	private class ZoneListener implements AdController.AdControllerListener
	{
		private final String zone;

		ZoneListener(String zone)
		{
			this.zone = zone;
		}

		@Override
		public void onAdReady()
		{
			if (listener != null)
			{
				listener.onAdReady(zone);
			}
		}

		@Override
		public void onAdDidFail()
		{
			if (listener != null)
			{
				listener.onAdFailed(zone);
			}
		}

		@Override
		public void onRewardConfirmation(HashMap<String, String> targets)
		{
			if (listener != null)
			{
				listener.onReward(zone, targets != null
						? new HashMap<String, String>(targets)
						: new HashMap<String, String>());
			}
		}

		@Override
		public void onAdDidLoad() {}

		@Override
		public void onAdShow() {}

		@Override
		public void onAdClose() {}

		@Override
		public void onAdWillCleanup() {}

		@Override
		public void onAdDestroy() {}
	}
}
