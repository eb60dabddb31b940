/*
 * Shows an image that the user scratches away by touch and reports when most of it is gone. The
 * setters keep a mutable ARGB_8888 copy of the image (mOverlay), drawn through mC2. Touch events
 * add to one Path that is never reset. On every frame, onDraw repaints the full image into the
 * overlay, clears it along that path with a CLEAR-mode paint, and draws the overlay to the screen.
 * When the finger lifts, the stroke is drawn into the overlay and a sample of its pixels decides
 * whether the completion listener is called. A looping sound plays from touch down until the touch
 * ends.
 */
package com.meldavo.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meldavo.interfaces.OnScratchCompleteListener;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;

public class ErasableImageView extends ImageView implements View.OnTouchListener {

	private static final String TAG = "ErasableImageView";

	/**
	 * Moves shorter than 4 px on both axes are ignored: going from (10,10) to (12,13) adds nothing
	 * to the path, while going to (14,10) does.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private Paint mPaint;
	private Path mPath;
	private float mX, mY;

	/**
	 * Mutable copy of the image. It stays null until an image is set, and until then onDraw draws
	 * nothing.
	 */
	private Bitmap mOverlay;
	/**
	 * Canvas that draws into mOverlay. It is replaced together with mOverlay.
	 */
	private Canvas mC2;
	Bitmap mbmpFullsize;

	/**
	 * Set to true at touch start and back to false when the touch ends.
	 */
	private boolean mbRunning = false;

	private OnScratchCompleteListener mCompleteListenter = null;

	public ErasableImageView(Context context) {
		super(context);
		initialize();
	}

	public ErasableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ErasableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		mPaint = new Paint();
		mPath = new Path();
		setOnTouchListener(this);
		// CLEAR mode sets every pixel under the stroke to fully transparent, whatever the paint
		// color is.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// Each stroke is 100 px wide, measured in bitmap pixels, because the overlay is drawn
		// unscaled.
		mPaint.setStrokeWidth(100);
		mPaint.setAntiAlias(true);
		// Makes the view draw with a software layer instead of hardware acceleration.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setOnScratchCompleteListener(
			OnScratchCompleteListener listener) {
		this.mCompleteListenter = listener;
	}

	/**
	 * Each setter that changes the image rebuilds the overlay from the new bitmap. The scratched
	 * path is kept, so onDraw clears it again. The drawable must be a BitmapDrawable or the cast
	 * throws.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		
		if (getDrawable() != null) {
			Bitmap fullSizeBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			// The copy is made mutable with true because a Canvas can only draw into a mutable
			// bitmap.
			mOverlay = fullSizeBitmap.copy(Bitmap.Config.ARGB_8888, true);
			mC2 = new Canvas(mOverlay);
		}
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
			
		if (drawable != null) {
			Bitmap fullSizeBitmap = ((BitmapDrawable) drawable).getBitmap();
			mOverlay = fullSizeBitmap.copy(Bitmap.Config.ARGB_8888, true);
			mC2 = new Canvas(mOverlay);
		}
	}

	public void setImageURI(Uri uri) {
		super.setImageURI(uri); 
		if (getDrawable() != null) {
			Bitmap fullSizeBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			mOverlay = fullSizeBitmap.copy(Bitmap.Config.ARGB_8888, true);
			mC2 = new Canvas(mOverlay);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = (Drawable) getDrawable();
		if (drawable == null)
			return;

		Bitmap fullSizeBitmap = ((BitmapDrawable) drawable).getBitmap();
		if (fullSizeBitmap == null || mC2 == null)
			return;
		canvas.drawColor(Color.TRANSPARENT);
		// Repainting the full image first restores every pixel. Only the accumulated path is then
		// cleared, so everything scratched so far stays erased.
		mC2.drawBitmap(fullSizeBitmap, 0, 0, null);

		if(mPath != null){
			verifyPaintIsTransparent();
			mC2.drawPath(mPath, mPaint);
		}
			
		// Draws the overlay at (0,0) at its own pixel size, so touch coordinates line up one to
		// one with bitmap pixels.
		canvas.drawBitmap(mOverlay, 0, 0, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			touch_up();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();

			/** Completion is only checked when the finger is lifted **/
			if (mOverlay != null && percentTransparent(mOverlay, 10) > 0.78f) {
				if (mCompleteListenter != null) {
					mCompleteListenter.onComplete();
				}
			}
			break;
		}
		return true;
	}

	private void touch_start(float x, float y) {
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		mbRunning = true;
		// The context must be an Activity, or this cast throws ClassCastException.
		PlaySoundEffects.playLoopingSound((Activity) getContext(),PlaySoundEffects.ST_SCRATCH);
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is the control point and the midpoint is the end, which smooths
			// the curve: moving from (0,0) to (10,0) ends the segment at (5,0).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		try{
			// Finishes the stroke at the last accepted point and draws it into the overlay, so the
			// sampling on ACTION_UP sees it. A failure here, such as no image having been set, is
			// only logged, and the sound is still released.
			mPath.lineTo(mX, mY);
			verifyPaintIsTransparent();
			mC2.drawPath(mPath, mPaint);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1,TAG,e);
		}
		mbRunning = false;
		PlaySoundEffects.releaseSound();
	}

	/**
	 * Check how much transparency there currently is
	 * @param downsampleBy : How much to compress the bitmap for analysis
	 * @return share of sampled pixels that are transparent or black
	 */
	private float percentTransparent(Bitmap bm, int downsampleBy) {
		// Example for a 500x300 bitmap with downsampleBy 10: the steps are 30 and 50, y runs
		// 15..285 and x runs 25..475. That gives 10 by 10 samples, matching the divisor of 100.
		float pct = 0.0f;
		int height = bm.getHeight();
		int width = bm.getWidth();
		int h_samples = height / downsampleBy;
		int w_samples = width / downsampleBy;
		int start_y = h_samples / 2;
		int start_x = w_samples / 2;
		int end_y = height - start_y;
		int end_x = width - start_x;
		int numTransparent = 0;
		for (int y = start_y; y <= end_y; y += h_samples) {
			for (int x = start_x; x <= end_x; x += w_samples) {
				// Both fully transparent and opaque black pixels count as scratched.
				if (bm.getPixel(x, y) == Color.TRANSPARENT
						|| bm.getPixel(x, y) == Color.BLACK) {
					numTransparent++;
				}
			}
		}
		pct = ((float) numTransparent) / ((float) downsampleBy * downsampleBy);
		return pct;
	}
	
	/**
	 * Check paint before drawing; a black paint is reset to transparent.
	 */
	private void verifyPaintIsTransparent() {
		// Any color other than transparent is logged, but only black is reset.
		if(mPaint.getColor() != Color.TRANSPARENT ) {
			Log.e(TAG,"********************PAINT COLOR IS NOT TRANSPARENT*********************");
		}
		if(mPaint.getColor() == Color.BLACK) {
			mPaint.setColor(Color.TRANSPARENT);
			Log.e(TAG, "Paint was black, setting to transparent");
		}
	}
}
