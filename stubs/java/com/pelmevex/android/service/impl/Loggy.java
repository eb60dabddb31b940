// Stand-in for the Pelmevex ad SDK's logger (service.impl.Loggy), which no registry serves.
package com.pelmevex.android.service.impl;

import android.util.Log;

public class Loggy
{
	private static final String TAG = "Pelmevex";

	/** Logs a controller message. */
	public static void controller(String msg)
	{
		Log.d(TAG, "controller: " + msg);
	}
}
