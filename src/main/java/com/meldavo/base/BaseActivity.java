/*
 * Base FragmentActivity that passes each lifecycle step to the shared AnalyticsManager after the
 * superclass step. Only onResume catches and logs exceptions; failures in onStart, onStop and
 * onPause reach the caller.
 */
package com.meldavo.base;

import android.support.v4.app.FragmentActivity;

import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;

public class BaseActivity extends FragmentActivity {

	private final static String TAG = "BaseActivity";

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.getInstance().start(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsManager.getInstance().stop(this);
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			AnalyticsManager.getInstance().resume(this);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, "onResume e=", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsManager.getInstance().pause(this);
	}
}
