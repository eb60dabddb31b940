package com.meldavo.jazzyviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that holds one pager page as its first child, inset by 10 dp, and draws a 2 dp outline
 * 5 dp inside its edges around it. Adapters unwrap it with getChildAt(0) when they match pages
 * to their objects.
 */
public class OutlineContainer extends FrameLayout {

	private Paint mOutlinePaint;

	public OutlineContainer(Context context) {
		super(context);
		init();
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mOutlinePaint = new Paint();
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setStrokeWidth(Util.dpToPx(getResources(), 2));
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStyle(Style.STROKE);

		int padding = Util.dpToPx(getResources(), 10);
		// The padding keeps the page clear of the outline: the page starts 10 dp in, while the
		// stroke sits at 5 dp.
		setPadding(padding, padding, padding, padding);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the outline stays on top of the page.
		int offset = Util.dpToPx(getResources(), 5);
		// The rect is the measured size less the offset on each side. For example, a 300 px wide
		// frame with a 15 px offset gets a rect from x=15 to x=285.
		canvas.drawRect(offset, offset, getMeasuredWidth() - offset, getMeasuredHeight() - offset, mOutlinePaint);
	}
}
