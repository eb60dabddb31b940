// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric), which no registry serves.
// with() needs no setup and starts nothing; no kit reports anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	private static final Fabric sInstance = new Fabric();

	private Fabric() {}

	/**
	 * Kits are ignored here; the real Fabric.with initializes each one.
	 */
	public static Fabric with(Context context, Kit... kits)
	{
		return sInstance;
	}
}
