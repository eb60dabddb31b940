package com.meldavo.flipanimation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view around its vertical centre line with a Camera, giving the 3D turn of a card
 * face, and scales it between full size and SCALE_EDGE so the card seems to lift while turning.
 */
class FlipAnimation extends Animation {

	/** Size of a face when it is edge-on, in the middle of a flip. */
	private static final float SCALE_EDGE = 0.75f;

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final boolean mScaleUp;
	private Camera mCamera;

	/**
	 * @param scaleUp true for the incoming face (grows from SCALE_EDGE to full size), false for
	 *            the outgoing face (shrinks from full size to SCALE_EDGE)
	 */
	FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean scaleUp) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mScaleUp = scaleUp;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here rather than in the constructor. applyTransformation needs initialize to
		// have run first, or mCamera is null.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		// Example with SCALE_EDGE 0.75 at interpolatedTime 0.5: the incoming face is at 0.75 +
		// 0.25 * 0.5 = 0.875, and the outgoing face at 1 - 0.125 = 0.875.
		float scale = mScaleUp ? SCALE_EDGE + (1 - SCALE_EDGE) * interpolatedTime
				: 1 - (1 - SCALE_EDGE) * interpolatedTime;

		final Matrix matrix = t.getMatrix();
		// save and restore keep the rotations from adding up across frames, so each frame rotates
		// from the camera's initial state.
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Rotate and scale around the centre of the face instead of its top left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
		matrix.preScale(scale, scale, mCenterX, mCenterY);
	}
}
