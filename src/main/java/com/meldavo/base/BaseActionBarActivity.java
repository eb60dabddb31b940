/*
 * Base activity built on ActionBarActivity that reports each lifecycle step to the shared
 * AnalyticsManager after calling the superclass step. onStart, onStop and onResume catch and log
 * any exception, but onPause has no try block, so a failure there reaches the caller.
 */
package com.meldavo.base;

import android.support.v7.app.ActionBarActivity;

import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;

public class BaseActionBarActivity extends ActionBarActivity{
	private final static String TAG = "BaseActionBarActivity";

	@Override
	protected void onStart() {
		try {
			// If the superclass step throws, the analytics call after it is skipped and only the
			// log entry remains.
			super.onStart();
			AnalyticsManager.getInstance().start(this);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, "BaseActionBarActivity:onStart e=" , e);			
		}

	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			AnalyticsManager.getInstance().stop(this);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, "BaseActionBarActivity:onStop e=" , e);			
		}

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
