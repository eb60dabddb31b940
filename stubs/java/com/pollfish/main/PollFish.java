// Stand-in for the Pollfish survey SDK (com.pollfish.main.PollFish), which no registry serves.
// It holds no real surveys. customInit makes one survey available and tells the activity (if it
// implements PollfishSurveyReceivedListener) on the main looper; an empty key reports
// PollfishSurveyNotAvailableListener instead. show() uses the survey up and reports
// PollfishSurveyCompletedListener; show() without a survey reports not-available. Grants nothing.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

import java.lang.ref.WeakReference;

public class PollFish
{
	private static WeakReference<Activity> sActivity = new WeakReference<Activity>(null);
	private static boolean sbSurveyAvailable = false;

	private PollFish() {}

	/**
	 * Position and padding are ignored here; Pollfish uses them to place its survey indicator.
	 */
	public static void customInit(Activity activity, String apiKey, Position position, int padding)
	{
		sActivity = new WeakReference<Activity>(activity);
		sbSurveyAvailable = (apiKey != null && apiKey.length() > 0);
		if (sbSurveyAvailable)
			postReceived();
		else
			postNotAvailable();
	}

	/**
	 * Opens the available survey, which counts as completed at once.
	 */
	public static void show()
	{
		if (!sbSurveyAvailable)
		{
			postNotAvailable();
			return;
		}
		sbSurveyAvailable = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = sActivity.get();
				if (activity instanceof PollfishSurveyCompletedListener)
					((PollfishSurveyCompletedListener) activity).onPollfishSurveyCompleted();
			}
		});
	}

	/** Hides the Pollfish indicator; the survey stays available. */
	public static void hide()
	{
	}

	/** True while a survey is available (after customInit, until show()). */
	public static boolean isPollfishPresent()
	{
		return sbSurveyAvailable;
	}

	private static void postReceived()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = sActivity.get();
				if (sbSurveyAvailable && activity instanceof PollfishSurveyReceivedListener)
					((PollfishSurveyReceivedListener) activity).onPollfishSurveyReceived();
			}
		});
	}

	private static void postNotAvailable()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = sActivity.get();
				if (activity instanceof PollfishSurveyNotAvailableListener)
					((PollfishSurveyNotAvailableListener) activity).onPollfishSurveyNotAvailable();
			}
		});
	}
}
