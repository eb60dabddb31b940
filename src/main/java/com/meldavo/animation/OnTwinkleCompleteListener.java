/*
 * TwinkleAnimation calls this with a null event when a twinkle stage finishes.
 */
package com.meldavo.animation;

import java.util.EventObject;

public interface OnTwinkleCompleteListener {
	void onTwinkleComplete(EventObject e);
}
