/*
 * Converts density-independent pixels to pixels; the cast truncates, so 3 dp at density 1.5 gives
 * 4.
 */
package com.meldavo.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources r, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}
}
