// Stand-in for the Pollfish SDK's indicator position (com.pollfish.constants.Position).
package com.pollfish.constants;

public enum Position
{
	/**
	 * Only TOP_LEFT here; Pollfish's Position offers more indicator placements.
	 */
	TOP_LEFT
}
