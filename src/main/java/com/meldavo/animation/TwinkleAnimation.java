/*
 * Makes a list of views twinkle by pairing an alpha fade from 0.2 to 1 with a scale from 0.3 to 1,
 * replayed back and forth mnRepeat times. execute starts every view after the same delay.
 * sequenceExecute runs views in pairs that share one animation set, with the final view run by
 * endStage. randomExecute gives each view its own random duration. When mbEndVisible is set, a
 * finished view gets one more single-run fade and grow from the mAlpha3/mScale3 pair, and the
 * completion listener is reached either directly or after that step.
 */
package com.meldavo.animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TwinkleAnimation {
	
	/**
	 * Base leg length in ms; with mnRepeat 3 a reversing stage set plays four 200 ms legs, about
	 * 800 ms.
	 */
	private int mnAnimateDuration = 200;
	private int mnDelay;
	/**
	 * Repeat count for the reversing pair; with REVERSE mode an even count ends a run at full
	 * opacity and size, an odd one back at the start values.
	 */
	private int mnRepeat ;
	
	/**
	 * Repeating pair shared by every set built in stage, endStage and start; the same instances
	 * are added to each new set.
	 */
	private Animation mAlpha1;
	private Animation mScale1;
	/**
	 * Single-run pair for the closing fade and grow in the end stages.
	 */
	private Animation mAlpha3;
	private Animation mScale3;

	private boolean mbEndVisible;
	
	private OnTwinkleCompleteListener mOnCompleteListener;
	
	private List<View> mlViews;
	/**
	 * Animation sets in the same order as mlViews, rebuilt on each randomExecute so index i
	 * belongs to view i.
	 */
	private ArrayList<AnimationSet> mViewAnimationSetMap;
	
	public TwinkleAnimation(List<View> views, int delay, int repeat, boolean endVisible) {
		mbEndVisible = endVisible;
		
		mnRepeat = repeat;
		mnDelay = delay;
		
		mAlpha1 = new AlphaAnimation(0.2f, 1.0f);
		mAlpha1.setInterpolator(new DecelerateInterpolator());
		mAlpha1.setDuration(mnAnimateDuration);
		mAlpha1.setRepeatCount(mnRepeat);
		mAlpha1.setRepeatMode(Animation.REVERSE);
		
		mScale1 = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f);
		mScale1.setInterpolator(new DecelerateInterpolator());
		mScale1.setDuration(mnAnimateDuration);
		mScale1.setRepeatCount(mnRepeat);
		mScale1.setRepeatMode(Animation.REVERSE);
		
		mAlpha3 = new AlphaAnimation(0.3f, 1.0f);
		mAlpha3.setInterpolator(new DecelerateInterpolator());
		mAlpha3.setDuration(mnAnimateDuration);
		
		mScale3 = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f);
		mScale3.setInterpolator(new DecelerateInterpolator());
		mScale3.setDuration(mnAnimateDuration);
		
		mlViews = views;
	}

	public void setOnTwinkleCompleteListener(OnTwinkleCompleteListener listener)
	{
		mOnCompleteListener = listener;
	}
	
	public void execute()
	{
		// Every view gets the same delay, so all start together, and each one's end reaches the
		// listener.
		for (final View v : mlViews)
		{
		   	Handler handle = new Handler();
		   	final View vTmp = v;
		   	handle.postDelayed(new Runnable() {
		   		public void run() {
		   			start(vTmp);
		   		}
		   	}, mnDelay);
		}
	}
	
	/**
	 * Trace: 5 views run stage(0,1), stage(2,3), endStage(4); 3 views run stage(0,1), endStage(2);
	 * one view goes straight to endStage; an empty list does nothing.
	 */
	public void sequenceExecute()
	{
		int nCount = mlViews.size();
		View v2 = null;
		
		for (int i = 0; i < nCount; i++) {
			View v1 = mlViews.get(i);
			
			if (i == nCount - 1) {
				endStage(v1);
				break;
			} 

			v2 = null;
			// The pre-increment consumes the partner index, and the loop's own i++ then moves to
			// the next pair.
			if (++i < nCount) {
				v2 = mlViews.get(i);
			}

			// With an even count, the second view of the last pair goes to endStage and its
			// partner v1 gets the ordinary stage.
			if (i == nCount - 1) {
				stage(v1, null);
				endStage(v2);
				break;
			}
			
			stage(v1, v2);
			
		}
	}
	
	public void randomExecute()
	{
		// generate animation randomly
		generateViewAnimationSet();
		
		int nCount = mViewAnimationSetMap.size();
		for (int i = 0; i < nCount; i++) {
			View v = mlViews.get(i);

			AnimationSet animation = mViewAnimationSetMap.get(i);
			v.setAnimation(animation);
			v.startAnimation(animation);
			// Only the last view's set reports completion to the listener.
			if (i == nCount - 1)
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						if (mbEndVisible)
							endVisibleCompleteStage(v);
						else if (mOnCompleteListener != null)
							mOnCompleteListener.onTwinkleComplete(null);
					}
				});
			else 
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						if (mbEndVisible)
							endVisibleStage(v);
					}
				});
		}
	}
	
	/**
	 * Same closing step as end, used for the last view of randomExecute.
	 */
	private void endVisibleCompleteStage(View v)
	{
		if (mbEndVisible) {
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(mAlpha3);
			animation.addAnimation(mScale3);
			animation.setRepeatCount(0);

			v.setAnimation(animation);
			v.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (mOnCompleteListener != null)
						mOnCompleteListener.onTwinkleComplete(null);
				}
			});
		}
	}
	
	/**
	 * Closing step for the other views of randomExecute; it never notifies the listener.
	 */
	private void endVisibleStage(View v)
	{
		if (mbEndVisible) {
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(mAlpha3);
			animation.addAnimation(mScale3);
			animation.setRepeatCount(0);

			v.setAnimation(animation);
			v.startAnimation(animation);
		}
	}
	
	private void generateViewAnimationSet()
	{
		mViewAnimationSetMap = new ArrayList<AnimationSet>();
		for (View view : mlViews) {
			int nMin = -100;
			Random rn = new Random();
			// Java's remainder keeps the dividend's sign, so it lies in -200..200; minus 100 gives
			// -300..100, making nDur -100..300. For example, a remainder of 49 yields 149, which
			// is raised to 200, so durations fall between 200 and 300 ms.
			int nRandomNum = rn.nextInt() % (200 + 1) + nMin;
			int nDur = mnAnimateDuration + nRandomNum;
			if (nDur < 200)
				nDur = 200;
			
			AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
			alpha.setInterpolator(new DecelerateInterpolator());
			alpha.setDuration(nDur);
			alpha.setRepeatCount(mnRepeat);
			alpha.setRepeatMode(Animation.REVERSE);
			
			ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f);
			scale.setInterpolator(new DecelerateInterpolator());
			scale.setDuration(nDur);
			scale.setRepeatCount(mnRepeat);
			scale.setRepeatMode(Animation.REVERSE);
			
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(alpha);
			animation.addAnimation(scale);
			animation.setRepeatCount(mnRepeat);
			animation.setRepeatMode(Animation.REVERSE);
			
			mViewAnimationSetMap.add(animation);
		}
	}

	/**
	 * Starts one set on v1 and, when given, on v2, so a pair shares timing; only v1 is passed to
	 * end.
	 */
	private void stage(final View v1, View v2)
	{
		// combine alpha with scale
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(mAlpha1);
		animation.addAnimation(mScale1);
		animation.setRepeatCount(mnRepeat);
		animation.setRepeatMode(Animation.REVERSE);
		
		// add onto view
		v1.setAnimation(animation);
		v1.startAnimation(animation);
		// Setting the listener after startAnimation still catches the end, since the animation
		// begins on the next drawing pass.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mbEndVisible)
					end(v1);
			}
		});
		
		if (v2 != null) {
			v2.setAnimation(animation);
			v2.startAnimation(animation);
		}
		
		// Replaces the listener above, since an Animation holds one; both call end(v1), so v2 gets
		// no closing step.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mbEndVisible)
					end(v1);
			}
		});
	}
	
	/**
	 * Runs the final view of sequenceExecute; its end leads to the listener either directly or
	 * through end.
	 */
	private void endStage(final View v1)
	{
		// combine alpha with scale
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(mAlpha1);
		animation.addAnimation(mScale1);
		animation.setRepeatCount(mnRepeat);
		animation.setRepeatMode(Animation.REVERSE);

		v1.setAnimation(animation);
		v1.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mbEndVisible)
					end(v1);
				else if (mOnCompleteListener != null)
					mOnCompleteListener.onTwinkleComplete(null);
			}
		});
		
	}
	/**
	 * Used by execute for each view; each call can notify the listener, so it may fire once per
	 * view.
	 */
	private void start(final View v)
	{
		// combine alpha with scale
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(mAlpha1);
		animation.addAnimation(mScale1);
		animation.setRepeatCount(mnRepeat);
		animation.setRepeatMode(Animation.REVERSE);
		
		// add onto view
		v.setAnimation(animation);
		v.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mbEndVisible)
					end(v);
				else if (mOnCompleteListener != null)
					mOnCompleteListener.onTwinkleComplete(null);
			}
		});
	}
	
	/**
	 * Plays the single-run closing fade and grow from 0.3 to full, then notifies the listener;
	 * with mbEndVisible unset it does nothing.
	 */
	private void end(View v)
	{
		if (mbEndVisible) {
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(mAlpha3);
			animation.addAnimation(mScale3);
			animation.setRepeatCount(0);

			v.setAnimation(animation);
			v.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (mOnCompleteListener != null)
						mOnCompleteListener.onTwinkleComplete(null);
				}
			});
		}
	}

}
