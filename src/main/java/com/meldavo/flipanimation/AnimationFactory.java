package com.meldavo.flipanimation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewAnimator;

/**
 * Card flips for ViewAnimator based cards (the prize cards and the prize choice card). A flip
 * turns the shown face away around the vertical axis and turns the next face in, and the
 * animator really switches its displayed child.
 */
public class AnimationFactory {

	/** Length of each half of a flip: the outgoing face turns away, then the next face turns in. */
	private static final long FLIP_HALF_DURATION = 500;

	/**
	 * Direction in which the card turns: LEFT_RIGHT sweeps it from left to right, RIGHT_LEFT from
	 * right to left.
	 */
	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT;

		/** End angle of the outgoing face; the incoming face starts at the opposite angle. */
		float getEndDegreeForFirstView() {
			return this == LEFT_RIGHT ? 90 : -90;
		}

		FlipDirection theOtherDirection() {
			return this == LEFT_RIGHT ? RIGHT_LEFT : LEFT_RIGHT;
		}
	}

	/**
	 * Flips the animator from its current child to the next one, (current + 1) % count, so a two
	 * faced card alternates between front and back. Turning back to a lower index turns the card
	 * the other way, as a card turned back over would.
	 */
	public static void flipTransition(final ViewAnimator viewAnimator, FlipDirection dir) {
		final int childCount = viewAnimator.getChildCount();
		// With no children there is nothing to flip, and the modulo below would divide by zero.
		if (childCount == 0)
			return;

		final View fromView = viewAnimator.getCurrentView();
		final int currentIndex = viewAnimator.getDisplayedChild();
		// Example: with two children, index 0 goes to 1 and index 1 wraps to 0.
		final int nextIndex = (currentIndex + 1) % childCount;

		// For a two faced card, front to back turns in dir and back to front turns the other way.
		FlipDirection direction = (nextIndex < currentIndex) ? dir.theOtherDirection() : dir;
		// The pivot is the centre of the outgoing face. With no current view, or one not yet laid
		// out, it is 0, the left or top edge.
		float centerX = fromView != null ? fromView.getWidth() / 2.0f : 0;
		float centerY = fromView != null ? fromView.getHeight() / 2.0f : 0;
		float endDegrees = direction.getEndDegreeForFirstView();

		// The outgoing face turns from flat to edge-on while shrinking a little.
		Animation outFlip = new FlipAnimation(0, endDegrees, centerX, centerY, false);
		outFlip.setDuration(FLIP_HALF_DURATION);
		outFlip.setInterpolator(new AccelerateInterpolator());

		// The incoming face starts edge-on from the other side once the first half has ended.
		Animation inFlip = new FlipAnimation(-endDegrees, 0, centerX, centerY, true);
		inFlip.setDuration(FLIP_HALF_DURATION);
		// Without the offset both halves would run at once and the two faces would overlap
		// mid-turn.
		inFlip.setStartOffset(FLIP_HALF_DURATION);
		inFlip.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(outFlip);
		viewAnimator.setInAnimation(inFlip);
		viewAnimator.setDisplayedChild(nextIndex);
	}
}
