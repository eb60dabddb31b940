// Stand-in for the Pelmevex ad SDK's public API (api.PelmevexAPI), which no registry serves.
// load() and show() go through the SDK's own AdControllerImpl (via PelmeVexService). The
// Listener tells the host when a zone's ad is ready, has failed, or its reward is confirmed;
// callbacks arrive on the main thread. Each load gets the stand-in's own creative (see PelmeVexService).
package com.pelmevex.android.api;

import android.app.Activity;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdController;

import java.util.HashMap;

public class PelmevexAPI
{
	/** Host callbacks, one zone at a time. */
	public interface Listener
	{
		/** The zone's ad is READY: show(activity, zone) may be called. */
		void onAdReady(String zone);
		/** The zone's ad could not be loaded or shown. */
		void onAdFailed(String zone);
		/** The user was rewarded for the zone's ad; targets is the ad's target map (may be empty). */
		void onReward(String zone, HashMap<String, String> targets);
	}

	private static PelmevexAPI sInstance;

	private final PelmeVexService service = PelmeVexService.getInstance();

	private PelmevexAPI() {}

	public static synchronized PelmevexAPI getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new PelmevexAPI();
		}
		return sInstance;
	}

	public void setListener(Listener listener)
	{
		service.setListener(listener);
	}

	public void load(Activity activity, String zone, HashMap<String, String> vars)
	{
		service.load(activity.getApplicationContext(), zone, vars);
	}

	public void show(Activity activity, String zone)
	{
		AdController controller = service.getController(zone);
		if (controller == null || controller.isFailed())
		{
			// nothing loaded for the zone, or its load already failed (the controller drops a
			// second failure without telling anyone)
			Listener listener = service.getListener();
			if (listener != null)
			{
				listener.onAdFailed(zone);
			}
		}
		else
		{
			// the controller starts AdViewActivity when READY, else it fails the ad
			controller.show(activity);
		}
	}
}
