/*
 * Drives a single star image across a parent view group. The constructor adds an invisible
 * ImageView at the start point. execute runs a repeating fade-in and slide on it, then notifies
 * the listener, if any, when the set ends.
 */
package com.meldavo.animation;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ShootingStarAnimation {
	private Point mptStart;
	private Point mptEnd;
	private ImageView mivStar;
	private int mnFadeinDuration;
	private int mnFadeoutDuration;
	private OnShootingStarCompleteListener mOnShootingStarCompleteListener;
	
	/**
	 * Repeats after the first run, each restarting from the start point because of RESTART mode.
	 */
	private int mnRepeat = 3;
	private ViewGroup mView;
	
	public ShootingStarAnimation(ViewGroup v, int resid, Point ptStart, Point ptEnd, int nHeight, int nWidth, int nFadeinDuration, int nFadeoutDuration)
	{
		// start & end pts
		mptStart = new Point(ptStart);
		mptEnd = new Point(ptEnd);
		
		// animation duration
		mnFadeinDuration = nFadeinDuration;
		mnFadeoutDuration = nFadeoutDuration;
		
		// initialize view
		mView = v;
		Context context = mView.getContext();
		mivStar = new ImageView(context);
		
		// setup layout params & add into parent view
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nHeight, nWidth);
		// Top and left margins place the star's corner at the start point; the parent must honour
		// margins.
		params.setMargins(mptStart.x, mptStart.y, 0, 0);
		mivStar.setImageResource(resid);
		mivStar.setVisibility(View.INVISIBLE);
		mView.addView(mivStar, params);
	}
	
	public void setOnShootingStarCompleteListener(OnShootingStarCompleteListener listener)
	{
		mOnShootingStarCompleteListener = listener;
	}
	
	public void execute()
	{
		AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setDuration(mnFadeinDuration);
		alpha.setRepeatMode(Animation.RESTART);
		alpha.setRepeatCount(mnRepeat);
		
		// Deltas are relative to the start: start (100, 50) with end (40, 80) slides the star to
		// (140, 130).
		TranslateAnimation translate = new TranslateAnimation(0, mptEnd.x, 0, mptEnd.y);
		translate.setInterpolator(new DecelerateInterpolator());
		translate.setDuration(mnFadeinDuration);
		translate.setRepeatCount(mnRepeat);
		translate.setRepeatMode(Animation.RESTART);
		
		// With true, the children use the set's interpolator instead of the decelerate ones given
		// above.
		AnimationSet animation = new AnimationSet(true);
		animation.addAnimation(alpha);
		animation.addAnimation(translate);
		animation.setRepeatCount(mnRepeat);
		animation.setRepeatMode(Animation.RESTART);
		animation.setDuration(mnFadeinDuration);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation1) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mOnShootingStarCompleteListener != null)
					mOnShootingStarCompleteListener.onShootingStarComplete(null);
			}
		});
		
		mivStar.startAnimation(animation);
	}
}
