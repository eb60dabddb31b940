/*
 * ShootingStarAnimation calls this with a null event once its animation set ends.
 */
package com.meldavo.animation;

import java.util.EventObject;

public interface OnShootingStarCompleteListener {
	void onShootingStarComplete(EventObject e);
}
