package com.meldavo.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge drawn over a corner of a target view. The target is moved into a FrameLayout
 * that takes its place and layout params in the parent, and the badge sits in that frame above
 * it. A new badge on a target that already has one replaces the old badge, so only the latest
 * count is shown. The badge starts hidden until show() is called.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	/**
	 * ARGB: alpha 0xCC (about 80% opaque) over pure red.
	 */
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	private int mBadgePosition = POSITION_TOP_RIGHT;
	private int mBadgeMargin;

	public BadgeView(Context context, View target) {
		super(context);
		mBadgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dipToPixels(DEFAULT_LR_PADDING_DIP);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// Hidden at first. show() makes the badge visible and builds its background if none was
		// set.
		setVisibility(View.GONE);
		applyTo(target);
	}

	/**
	 * Puts the badge in the frame around the target, creating the frame on the first badge and
	 * dropping a previous badge otherwise. A target without a parent gets no badge.
	 */
	private void applyTo(View target) {
		if (target == null)
			return;
		ViewParent parent = target.getParent();
		BadgeFrame frame;
		if (parent instanceof BadgeFrame) {
			frame = (BadgeFrame) parent;
			// Walks backwards so that removing a child does not shift the children still to be
			// checked.
			for (int i = frame.getChildCount() - 1; i >= 0; i--) {
				if (frame.getChildAt(i) instanceof BadgeView)
					frame.removeViewAt(i);
			}
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			// The params and the index are read before removeView, so the frame takes the target's
			// exact slot in the parent.
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			int index = group.indexOfChild(target);
			group.removeView(target);
			frame = new BadgeFrame(getContext());
			group.addView(frame, index, lp);
			// The frame took the target's size and margins; the target just fills the frame.
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// A target with no ViewGroup parent is left in place, and this badge stays unattached.
			return;
		}
		// Added after the target, so the badge draws above it.
		frame.addView(this);
		applyLayoutParams();
	}

	/**
	 * Sets the corner the badge sits in: 1 top left, 2 top right (the default), 3 bottom left, 4
	 * bottom right, 5 centre.
	 */
	public void setBadgePosition(int layoutPosition) {
		mBadgePosition = layoutPosition;
		// Values outside 1 to 5 fall through to the top-right layout.
		applyLayoutParams();
	}

	@SuppressWarnings("deprecation")
	public void show() {
		// The background is built only on the first show, and a background set by the caller is
		// kept.
		if (getBackground() == null) {
			int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
			float[] outerR = new float[] { r, r, r, r, r, r, r, r };
			ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			drawable.getPaint().setColor(DEFAULT_BADGE_COLOR);
			setBackgroundDrawable(drawable);
		}
		applyLayoutParams();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (mBadgePosition) {
			case POSITION_TOP_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.setMargins(mBadgeMargin, mBadgeMargin, 0, 0);
				break;
			case POSITION_BOTTOM_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				lp.setMargins(mBadgeMargin, 0, 0, mBadgeMargin);
				break;
			case POSITION_BOTTOM_RIGHT:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				lp.setMargins(0, 0, mBadgeMargin, mBadgeMargin);
				break;
			case POSITION_CENTER:
				// The centre position takes no margins.
				lp.gravity = Gravity.CENTER;
				break;
			case POSITION_TOP_RIGHT:
			default:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				lp.setMargins(0, mBadgeMargin, mBadgeMargin, 0);
				break;
		}
		setLayoutParams(lp);
	}

	private int dipToPixels(int dip) {
		// The cast truncates, so 5 dp at density 1.5 gives 7 px rather than 7.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	/** The frame a badged target is moved into; it marks a target that already has a badge. */
	private static class BadgeFrame extends FrameLayout {
		BadgeFrame(Context context) {
			super(context);
		}
	}
}
