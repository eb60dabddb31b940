// Stand-in for the Pelmevex ad SDK's service (service.PelmeVexService), which no registry serves.
// A plain object, not an android.app.Service: its callers only call methods on it. It keeps one
// AdControllerImpl per zone and forwards each controller's ready / failed / reward callbacks to
// the PelmevexAPI listener, on the main thread.
// It has no ad server (the real SDK gets the zone's creative from Pelmevex's servers, which the
// app does not name): each load gets a plain creative of its own, a small HTML page built from
// the vars the app passes (their texts), with one asset, its style sheet, kept in the app's cache.
// The controller is moved on through its own methods, as a download would: setHtml, setTargets
// ("adunit" = the zone), setTotalNumberOfAsset(1) and fetchDone for the style sheet, which loads
// it (DID_LOAD, then READY: onAdReady). AdViewActivity shows it and confirms the reward.
// Nothing is fetched from another host.
package com.pelmevex.android.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.impl.AdControllerImpl;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.mdos.network.AdController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
		final File dir = new File(context.getCacheDir(), "pelmevex");
		dir.mkdirs();
		controller.setLocalUrl(Uri.fromFile(new File(dir, zone + ".html")).toString());
		controller.setListener(new ZoneListener(zone));
		controllers.put(zone, controller);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				HashMap<String, String> targets = new HashMap<String, String>();
				targets.put("adunit", zone);
				controller.setTargets(targets);
				controller.setHtml(creative(controller.getSocialVars()));
				controller.setTotalNumberOfAsset(1);
				File css = new File(dir, zone + ".css");
				try
				{
					FileOutputStream out = new FileOutputStream(css);
					out.write("body{font-family:sans-serif;text-align:center;padding:2em}".getBytes("UTF-8"));
					out.close();
					controller.fetchDone("ad.css", css.getPath(), 0, 0);
				}
				catch (IOException e)
				{
					controller.fetchDone("ad.css", css.getPath(), -1, 0);
				}
			}
		});
		return controller;
	}

	/** The creative's page: each text of the vars (not the image URLs), and its style sheet. */
	private static String creative(Map<String, String> vars)
	{
		StringBuilder page = new StringBuilder("<html><head><link rel=\"stylesheet\" href=\"ad.css\"></head><body>");
		for (String text : vars.values())
		{
			if (!text.startsWith("http"))
			{
				page.append("<p>").append(TextUtils.htmlEncode(text)).append("</p>");
			}
		}
		return page.append("</body></html>").toString();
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
