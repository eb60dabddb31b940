// Stand-in for appcompat-v7's android.support.v7.app.ActionBar, which no registry serves.
// Only the members the app calls. The working one comes from ActionBarActivity.getSupportActionBar(),
// which passes each call on to the activity's platform action bar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public abstract class ActionBar {

	/** Navigation modes, as in the platform action bar. */
	public static final int NAVIGATION_MODE_STANDARD = 0;
	public static final int NAVIGATION_MODE_LIST = 1;
	public static final int NAVIGATION_MODE_TABS = 2;

	public abstract void setDisplayShowTitleEnabled(boolean showTitle);

	public abstract void setDisplayShowCustomEnabled(boolean showCustom);

	public abstract void setDisplayUseLogoEnabled(boolean useLogo);

	public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

	public abstract void setDisplayShowHomeEnabled(boolean showHome);

	public abstract void setHomeButtonEnabled(boolean enabled);

	public abstract void setCustomView(View view);

	public abstract void setBackgroundDrawable(Drawable d);

	public abstract void setHomeAsUpIndicator(int resId);

	public abstract void setNavigationMode(int mode);

	/** In tab mode, selects the tab at this position (its listener is told). */
	public abstract void setSelectedNavigationItem(int position);

	public abstract Tab newTab();

	/** Adds the tab at the end; the first tab added is selected. */
	public abstract void addTab(Tab tab);

	/**
	 * One tab of the bar in {@link #NAVIGATION_MODE_TABS}.
	 */
	public static abstract class Tab {

		public abstract Tab setCustomView(View view);

		public abstract Tab setTabListener(TabListener listener);

		/** Position in the bar, or -1 while not added. */
		public abstract int getPosition();
	}

	/**
	 * Told when a tab is selected, unselected or selected again.
	 */
	public interface TabListener {

		void onTabSelected(Tab tab, FragmentTransaction ft);

		void onTabUnselected(Tab tab, FragmentTransaction ft);

		void onTabReselected(Tab tab, FragmentTransaction ft);
	}
}
