package com.meldavo.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * ViewPager with a selectable page transition. It also remembers the object an adapter built for
 * each position, so the adapter can find that page's view again when it destroys the item.
 * Pages are added as the adapter gives them; adapters still accept a page wrapped in an
 * OutlineContainer.
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * Page transitions. Standard is the plain ViewPager slide, so it applies no transformation of
	 * its own to the pages.
	 */
	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/**
	 * Keyed by position. Nothing here removes an entry, so a position keeps its last object until
	 * it is recorded again.
	 */
	private HashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * Records the object instantiated for a position; a later call for the same position replaces
	 * it.
	 */
	public void setObjectForPosition(Object obj, int position) {
		// A null obj stored here reads back as "nothing recorded", so findViewFromObject returns
		// null for that position.
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * Returns the child that the adapter matches to the object recorded for the position, or
	 * null when nothing was recorded or the page is no longer a child of the pager.
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		if (o == null || adapter == null) {
			return null;
		}
		// Linear scan over the current children. The adapter's isViewFromObject decides the match,
		// so a page wrapped in an OutlineContainer matches only if the adapter unwraps it.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (adapter.isViewFromObject(v, o))
				return v;
		}
		return null;
	}
}
