// Stand-in for the Pelmevex ad SDK's local-storage helpers (mdos.local.Utils), which no registry
// serves. Only the two members AdControllerImpl calls.
package com.pelmevex.android.service.mdos.local;

import android.os.Bundle;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class Utils
{
	/** True if external storage (where ad assets are kept) is mounted. */
	public static boolean isSdCardPresent()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Copies the map into a Bundle of strings; null gives an empty Bundle. */
	public static Bundle hashMapToBundle(HashMap<String, String> map)
	{
		Bundle b = new Bundle();
		if (map != null)
		{
			for (Map.Entry<String, String> e : map.entrySet())
			{
				b.putString(e.getKey(), e.getValue());
			}
		}
		return b;
	}
}
