package com.meldavo.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.meldavo.DashboardActivity;

/**
 * 
 * @brief Base of every screen hosted in a tab of DashboardActivity.
 *
 */
public class BaseFragment extends Fragment {

	/** The host, set on attach so that it is there before a subclass's onCreate body runs. */
	protected DashboardActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when attached to any activity other than DashboardActivity;
		// subclasses use mActivity as that type.
		mActivity = (DashboardActivity) activity;
	}

	/**
	 * @return true when the fragment handled back itself, false to let the host do its default.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
