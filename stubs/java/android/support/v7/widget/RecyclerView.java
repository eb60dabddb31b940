// Stand-in for recyclerview-v7's android.support.v7.widget.RecyclerView, which no registry serves.
// A plain list: one ViewHolder is made and bound per adapter item, and the item views are laid out
// one after another in the layout manager's orientation (no recycling and no scrolling).
// notifyDataSetChanged binds every item again; notifyItemChanged binds that one item again.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

	private Adapter mAdapter;
	private LayoutManager mLayout;
	/** The holder of each adapter position, in order; their views are this view's children. */
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Sets how the items are laid out; without one nothing is laid out. */
	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		requestLayout();
	}

	/** Shows this adapter's items, replacing the previous adapter's. */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null && mAdapter.mRecyclerView == this) {
			mAdapter.mRecyclerView = null;
		}
		mAdapter = adapter;
		removeAllViews();
		mHolders.clear();
		if (adapter != null) {
			// An adapter tells only the last view it was set on; the library lets several
			// RecyclerViews share one adapter.
			adapter.mRecyclerView = this;
		}
		// Every item is bound here at once, off screen too; the library binds only the visible
		// ones, during layout.
		bindAll();
	}

	/** Makes or rebinds a holder for every item of the adapter and drops the extra ones. */
	void bindAll() {
		int count = mAdapter != null ? mAdapter.getItemCount() : 0;
		while (mHolders.size() > count) {
			ViewHolder extra = mHolders.remove(mHolders.size() - 1);
			removeView(extra.itemView);
		}
		for (int i = 0; i < count; i++) {
			bind(i);
		}
		requestLayout();
	}

	/** Binds the item at this position again; a new holder is made if its view type changed. */
	@SuppressWarnings("unchecked")
	void bind(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getItemCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
		if (holder == null || holder.mViewType != type) {
			ViewHolder made = mAdapter.onCreateViewHolder(this, type);
			made.mViewType = type;
			if (holder != null) {
				removeView(holder.itemView);
				mHolders.set(position, made);
			} else {
				mHolders.add(made);
			}
			addView(made.itemView, position);
			holder = made;
		}
		mAdapter.onBindViewHolder(holder, position);
		requestLayout();
	}

	private boolean isVertical() {
		return !(mLayout instanceof LinearLayoutManager)
				|| ((LinearLayoutManager) mLayout).mOrientation == LinearLayoutManager.VERTICAL;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean vertical = isVertical();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int along = 0;
		int across = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (mLayout == null || child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			if (vertical) {
				measureChildWithMargins(child, widthMeasureSpec, 0, unspecified, 0);
				along += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				across = Math.max(across, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			} else {
				measureChildWithMargins(child, unspecified, 0, heightMeasureSpec, 0);
				along += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				across = Math.max(across, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
		}
		int width = (vertical ? across : along) + getPaddingLeft() + getPaddingRight();
		int height = (vertical ? along : across) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLayout == null) {
			return;
		}
		boolean vertical = isVertical();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			if (vertical) {
				y = top + child.getMeasuredHeight() + lp.bottomMargin;
			} else {
				x = left + child.getMeasuredWidth() + lp.rightMargin;
			}
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
				: new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	/**
	 * Makes the item views (one holder per item) and binds the items to them.
	 */
	public static abstract class Adapter<VH extends ViewHolder> {

		/** The list showing this adapter, told of changes. */
		RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		/** The view type of an item; one type unless overridden. */
		public int getItemViewType(int position) {
			return 0;
		}

		/** Binds all items again (and adds or drops holders if the count changed). */
		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) {
				// Rebinds before returning; the library rebinds in a later layout pass.
				mRecyclerView.bindAll();
			}
		}

		/** Binds the item at this position again. */
		public final void notifyItemChanged(int position) {
			if (mRecyclerView != null) {
				mRecyclerView.bind(position);
			}
		}
	}

	/**
	 * Holds one item view and whatever the adapter looks up in it.
	 */
	public static abstract class ViewHolder {

		public final View itemView;
		int mViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}
	}

	/**
	 * Decides how the item views are placed; see LinearLayoutManager.
	 */
	public static abstract class LayoutManager {
	}
}
