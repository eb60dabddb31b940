// Stand-in for recyclerview-v7's android.support.v7.widget.LinearLayoutManager, which no registry
// serves. It only holds the orientation; RecyclerView lays its item views out one after another
// in that direction.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	int mOrientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	/** HORIZONTAL or VERTICAL (the default). */
	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("invalid orientation: " + orientation);
		}
		mOrientation = orientation;
	}
}
