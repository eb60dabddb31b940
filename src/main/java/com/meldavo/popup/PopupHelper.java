package com.meldavo.popup;

import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Placement of popups relative to an anchor view when a plain drop-down does not fit.
 */
public class PopupHelper {

	/**
	 * Shows the window like a quick-action tip: centred horizontally on the anchor and kept
	 * inside the screen, above the anchor when the popup fits there, otherwise below it. The
	 * offsets are added to the final position. For example, a 200 px wide popup on a 60 px wide
	 * anchor at x=400 is placed at x=330.
	 *
	 * @param root the popup's content view, measured here to find the popup's size
	 */
	@SuppressWarnings("deprecation")
	public static void showLikeQuickAction(PopupWindow window, View root, View anchor, WindowManager windowManager,
			int xOff, int yOff) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		// UNSPECIFIED on both axes gives the content's natural size, and the placement below is
		// computed from that size.
		root.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();

		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();

		int xPos = anchorRect.centerX() - rootWidth / 2;
		// Kept on screen. With a 200 px popup on a 720 px screen, x stays between 0 and 520, so an
		// anchor centred at 700 gives 520. A popup wider than the screen starts at 0.
		xPos = Math.max(0, Math.min(xPos, screenWidth - rootWidth));

		int yPos;
		// Above is preferred whenever the whole popup fits between the top of the screen and the
		// anchor.
		if (anchorRect.top - rootHeight >= 0) {
			yPos = anchorRect.top - rootHeight;
		} else {
			yPos = anchorRect.bottom;
		}

		// With NO_GRAVITY the coordinates are the screen position of the popup's top-left corner.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos + xOff, yPos + yOff);
	}
}
