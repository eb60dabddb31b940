// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity, which no registry serves.
// A FragmentActivity whose support action bar passes every call on to the platform action bar
// (the app's Holo theme gives the window one). Lifecycle methods are not redeclared, so subclasses
// keep whatever visibility they choose.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private PlatformActionBar mSupportActionBar;

	/**
	 * The action bar of this activity. Never null: without a platform bar (a theme with no action
	 * bar) the calls are kept but nothing is shown, and tabs still tell their listeners.
	 */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		// Never null here, whereas appcompat gives null when there is no bar.
		if (mSupportActionBar == null || !mSupportActionBar.wraps(bar)) {
			mSupportActionBar = new PlatformActionBar(this, bar);
		}
		return mSupportActionBar;
	}
}
