// Part of the stand-in for appcompat-v7 (see ActionBar.java): the ActionBar that
// ActionBarActivity.getSupportActionBar() hands out. Each call goes to the activity's platform
// android.app.ActionBar; when the window has none, the calls are no-ops, except that tabs are
// still kept and selected here so their listeners run as they would with a bar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class PlatformActionBar extends ActionBar {

	private static final int SELECTED = 0;
	private static final int UNSELECTED = 1;
	private static final int RESELECTED = 2;

	private final FragmentActivity mActivity;
	/** The platform bar, or null when the window has none. */
	private final android.app.ActionBar mBar;

	// Used only without a platform bar.
	private int mNavigationMode = NAVIGATION_MODE_STANDARD;
	private final List<TabImpl> mTabs = new ArrayList<TabImpl>();
	private TabImpl mSelectedTab;

	PlatformActionBar(FragmentActivity activity, android.app.ActionBar bar) {
		mActivity = activity;
		mBar = bar;
	}

	/** Whether this passes its calls on to that platform bar. */
	boolean wraps(android.app.ActionBar bar) {
		return mBar == bar;
	}

	@Override
	public void setDisplayShowTitleEnabled(boolean showTitle) {
		if (mBar != null) {
			mBar.setDisplayShowTitleEnabled(showTitle);
		}
	}

	@Override
	public void setDisplayShowCustomEnabled(boolean showCustom) {
		if (mBar != null) {
			mBar.setDisplayShowCustomEnabled(showCustom);
		}
	}

	@Override
	public void setDisplayUseLogoEnabled(boolean useLogo) {
		if (mBar != null) {
			mBar.setDisplayUseLogoEnabled(useLogo);
		}
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (mBar != null) {
			mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	@Override
	public void setDisplayShowHomeEnabled(boolean showHome) {
		if (mBar != null) {
			mBar.setDisplayShowHomeEnabled(showHome);
		}
	}

	@Override
	public void setHomeButtonEnabled(boolean enabled) {
		if (mBar != null) {
			mBar.setHomeButtonEnabled(enabled);
		}
	}

	@Override
	public void setCustomView(View view) {
		if (mBar != null) {
			mBar.setCustomView(view);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		if (mBar != null) {
			mBar.setBackgroundDrawable(d);
		}
	}

	@Override
	public void setHomeAsUpIndicator(int resId) {
		if (mBar != null) {
			mBar.setHomeAsUpIndicator(resId);
		}
	}

	@Override
	public void setNavigationMode(int mode) {
		mNavigationMode = mode;
		if (mBar != null) {
			mBar.setNavigationMode(mode);
		}
	}

	@Override
	public void setSelectedNavigationItem(int position) {
		if (mBar != null) {
			mBar.setSelectedNavigationItem(position);
		} else if (mNavigationMode == NAVIGATION_MODE_TABS && position >= 0 && position < mTabs.size()) {
			select(mTabs.get(position));
		}
	}

	@Override
	public Tab newTab() {
		return new TabImpl(mBar != null ? mBar.newTab() : null);
	}

	@Override
	public void addTab(Tab tab) {
		TabImpl t = (TabImpl) tab;
		if (mBar != null) {
			mBar.addTab(t.mPlatformTab);
			return;
		}
		t.mPosition = mTabs.size();
		mTabs.add(t);
		// As with a real bar, the first tab is selected once the bar shows tabs.
		if (mSelectedTab == null && mNavigationMode == NAVIGATION_MODE_TABS) {
			select(t);
		}
	}

	/** Tab selection without a platform bar. */
	private void select(TabImpl tab) {
		if (tab == mSelectedTab) {
			tab.dispatch(RESELECTED);
			return;
		}
		TabImpl old = mSelectedTab;
		mSelectedTab = tab;
		if (old != null) {
			old.dispatch(UNSELECTED);
		}
		tab.dispatch(SELECTED);
	}

	/**
	 * A tab that wraps a platform tab (when there is a bar) and is that tab's listener, so the
	 * platform's selections reach the app's support-library TabListener.
	 */
	private final class TabImpl extends Tab implements android.app.ActionBar.TabListener {

		final android.app.ActionBar.Tab mPlatformTab;
		private TabListener mListener;
		int mPosition = -1;

		TabImpl(android.app.ActionBar.Tab platformTab) {
			mPlatformTab = platformTab;
			if (platformTab != null) {
				// The platform bar refuses tabs without a listener.
				platformTab.setTabListener(this);
			}
		}

		@Override
		public Tab setCustomView(View view) {
			if (mPlatformTab != null) {
				mPlatformTab.setCustomView(view);
			}
			return this;
		}

		@Override
		public Tab setTabListener(TabListener listener) {
			mListener = listener;
			return this;
		}

		@Override
		public int getPosition() {
			return mPlatformTab != null ? mPlatformTab.getPosition() : mPosition;
		}

		@Override
		public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			dispatch(SELECTED);
		}

		@Override
		public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			dispatch(UNSELECTED);
		}

		@Override
		public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			dispatch(RESELECTED);
		}

		/** Tells the app's listener, with a support transaction committed if it was used. */
		void dispatch(int what) {
			if (mListener == null) {
				return;
			}
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			switch (what) {
			case SELECTED:
				mListener.onTabSelected(this, ft);
				break;
			case UNSELECTED:
				mListener.onTabUnselected(this, ft);
				break;
			default:
				mListener.onTabReselected(this, ft);
				break;
			}
			if (!ft.isEmpty()) {
				ft.commit();
			}
		}
	}
}
