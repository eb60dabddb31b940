package com.meldavo.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Adapter backed list that lays its item views out side by side in one row, left to right, and
 * scrolls them horizontally: by setScrollX or by dragging and flinging. Every item view is built
 * once per data change (the app's lists are short); positions for which the adapter returns no
 * view are left out. The list keeps no selection: items handle their own clicks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Set when the item views must be rebuilt from the adapter before the next measure. */
	private boolean mItemsChanged = true;
	/** Pixels taken off the width the list would otherwise get from its parent. */
	private int mWidthReduction = 0;
	/** Largest scroll offset that still shows content, known after layout. */
	private int mMaxScrollX = 0;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mIsDragging = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only sets the flag. The views are replaced at the next measure, so several changes
			// in a row cause a single rebuild.
			mItemsChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set is treated like a change, and all the item views are
			// rebuilt.
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered first, so its later changes no longer trigger
			// layouts here.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mItemsChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Makes the list px pixels narrower than the width its parent gives it; repeated calls add
	 * up. For example, in a 720 px wide popup, reduceWidthBy(100) leaves a 620 px wide list.
	 */
	public void reduceWidthBy(int px) {
		// A negative px undoes part of the reduction. The width that results is floored at 0 in
		// onMeasure.
		mWidthReduction += px;
		requestLayout();
	}

	/**
	 * Replaces the children with a fresh view for every adapter position that has one.
	 */
	private void rebuildItemViews() {
		// Cleared before the adapter check, so a null adapter still leaves an empty list that is
		// not rebuilt again.
		mItemsChanged = false;
		// The InLayout variants do not request a layout. That matters because this runs inside
		// onMeasure, where a new request would come back on every pass.
		removeAllViewsInLayout();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// convertView is always null: no views are reused, and every item is built anew on
			// each rebuild.
			View child = mAdapter.getView(i, null, this);
			// The offer adapters return null for positions past the number of offers to show.
			if (child == null)
				continue;
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// By default an item is as wide as it wants to be and as tall as the list.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mItemsChanged)
			rebuildItemViews();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();

		// The parent's size minus the reduction. Under AT_MOST the list still takes this whole
		// width rather than its content width.
		int width = widthSize - mWidthReduction;
		int itemMaxWidth = Math.max(0, width - hPadding);
		int contentWidth = 0;
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			LayoutParams lp = child.getLayoutParams();
			// Heights follow the usual child-spec rules, taking the list's padding into account;
			// widths come from getItemWidthSpec.
			child.measure(getItemWidthSpec(lp, widthMode, itemMaxWidth),
					getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
			// The summed widths can exceed the list width, and that excess is what scrolling
			// covers.
			contentWidth += child.getMeasuredWidth();
			contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
		}

		// With no width from the parent, the list is as wide as its row of items.
		if (widthMode == MeasureSpec.UNSPECIFIED)
			width = contentWidth + hPadding;
		// Floored at 0, since a reduction larger than the parent's width would make the width
		// negative.
		width = Math.max(0, width);

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// For example, with an AT_MOST height of 300 px, 20 px of padding and a 400 px tall
			// item, the height is 300, and MATCH_PARENT items are measured again at 280 px.
			height = contentHeight + vPadding;
			if (heightMode == MeasureSpec.AT_MOST)
				height = Math.min(height, heightSize);
			// Items that fill the height are measured again against the height found.
			int exactHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - vPadding), MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != View.GONE
					&& child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
					// The width is kept as already measured, so only the height changes.
					child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
							exactHeight);
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Item width spec: a fixed width as given, MATCH_PARENT the list's inner width, WRAP_CONTENT
	 * the item's own width up to the list's inner width.
	 */
	private int getItemWidthSpec(LayoutParams lp, int widthMode, int itemMaxWidth) {
		if (lp.width >= 0)
			return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		if (widthMode == MeasureSpec.UNSPECIFIED)
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (lp.width == LayoutParams.MATCH_PARENT)
			return MeasureSpec.makeMeasureSpec(itemMaxWidth, MeasureSpec.EXACTLY);
		return MeasureSpec.makeMeasureSpec(itemMaxWidth, MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			int childWidth = child.getMeasuredWidth();
			child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
			x += childWidth;
		}
		// The content's right edge plus the padding, minus the view's width. Five 200 px items
		// with no padding in a 720 px list give 1000 - 720 = 280.
		mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mLastX = mDownX;
				// A touch during a fling stops it and keeps the gesture for scrolling.
				mIsDragging = !mScroller.isFinished();
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only horizontal movement starts a drag; vertical moves are never intercepted.
				if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mIsDragging = true;
					// mLastX restarts at the point past the slop, so the scroll does not jump by
					// the slop distance. onTouchEvent does the same.
					mLastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsDragging = false;
				break;
		}
		// Once the finger moves sideways the row scrolls, and the item under it gets no click.
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created on the first event of a gesture and released in endTouch.
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mLastX = mDownX;
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mIsDragging = true;
					mLastX = ev.getX();
				}
				if (mIsDragging) {
					// Moving the finger left gives a positive delta, which scrolls toward later
					// items. The result is clamped to 0..mMaxScrollX.
					scrollTo(clampScrollX(getScrollX() + (int) (mLastX - ev.getX())), 0);
					mLastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging) {
					// Pixels per second, capped at the system maximum.
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityX = (int) mVelocityTracker.getXVelocity();
					if (Math.abs(velocityX) > mMinimumVelocity) {
						// Negated because a finger moving right scrolls toward 0. The fling bounds
						// match clampScrollX.
						mScroller.fling(getScrollX(), 0, -velocityX, 0, 0, mMaxScrollX, 0, 0);
						invalidate();
					}
				}
				endTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				endTouch();
				break;
		}
		// Every event is consumed, ACTION_DOWN included, so the rest of the gesture is delivered
		// here.
		return true;
	}

	private void endTouch() {
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Clamped again because mMaxScrollX can shrink during a fling after a relayout.
			scrollTo(clampScrollX(mScroller.getCurrX()), 0);
			// Keeps computeScroll running each frame until the fling ends.
			postInvalidate();
		}
	}

	private int clampScrollX(int x) {
		return Math.max(0, Math.min(x, mMaxScrollX));
	}
}
