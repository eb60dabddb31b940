/*
 * Plays a twinkle on ten star images one after another, then picks the next screen from stored
 * user and app state and closes itself. Twinking chains three short animation stages per star
 * through end-of-animation listeners, and the last stage calls execute again to move on to the
 * next star, so the sequence runs on animation callbacks rather than in a loop. onNewIntent gives
 * a separate way to the welcome screen when the activity receives a new intent carrying a "finish"
 * or "firststart" extra.
 */
package com.meldavo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.meldavo.base.BaseActivity;
import com.meldavo.info.ReturningFacebookActivity;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.info.WelcomeBackReturning;
import com.meldavo.models.AppPref;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
	
	private String status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);
		
		// The order of this list, star1 through star10, is the order in which the stars twinkle.
		ArrayList<ImageView> aivStars = new ArrayList<ImageView>();
		
		aivStars.add((ImageView)this.findViewById(R.id.splash_star1));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star2));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star3));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star4));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star5));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star6));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star7));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star8));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star9));
		aivStars.add((ImageView)this.findViewById(R.id.splash_star10));
		
		Twinking twinkle = new Twinking(aivStars, this);
		twinkle.execute();
	}


	/**
	 * Either extra opens the welcome screen and closes this one; "firststart" also calls
	 * setAppFirstRunStatus on the preferences.
	 */
	@Override
	protected void onNewIntent(Intent i) {
		if (i.getBooleanExtra("finish", false)) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();

		} else if (i.getBooleanExtra("firststart", false)) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			AppPref.getInstance().setAppFirstRunStatus();
			finish();
		}
	}
	
	/**
	 * Holds the star list, the index of the next star and the star that is animating; the six
	 * animations are built once and reused for every star.
	 */
	private class Twinking {
		ArrayList<ImageView>	maImageViews;
		BaseActivity			mActivity;
		int						mnIndex;
		ImageView				mImageView;
		Animation				mAlpha1, mAlpha2, mAlpha3;
		Animation				mScale1, mScale2, mScale3;
		/**
		 * Each stage lasts 80 ms, so one star takes about 240 ms and ten stars about 2.4 s before
		 * navigation.
		 */
		int						mnAnimateDuration = 80;
		
		public Twinking(ArrayList<ImageView> aivStars, BaseActivity activity) {
			maImageViews = aivStars;
			mActivity = activity;

			// Stage one brightens from half to full opacity while doubling in size, stage two dims
			// to 0.2 and shrinks to half size, and stage three goes back to 0.5 opacity and the
			// original size.
			mAlpha1 = new AlphaAnimation(0.5f, 1f);
			mAlpha1.setInterpolator(new DecelerateInterpolator()); 
			mAlpha1.setDuration(mnAnimateDuration);

			// The arguments are from-X, to-X, from-Y, to-Y, with no pivot given, so scaling is
			// about the view's top-left corner.
			mScale1 = new ScaleAnimation(
					1, 2, 1, 2
					);
			mScale1.setInterpolator(new DecelerateInterpolator()); 
			mScale1.setDuration(mnAnimateDuration);
			
			mAlpha2 = new AlphaAnimation(1f, 0.2f);
			mAlpha2.setInterpolator(new DecelerateInterpolator()); 
			mAlpha2.setDuration(mnAnimateDuration);

			mScale2 = new ScaleAnimation(
					2, 0.5f, 2, 0.5f
					);
			mScale2.setInterpolator(new DecelerateInterpolator()); 
			mScale2.setDuration(mnAnimateDuration);

			mAlpha3 = new AlphaAnimation(0.2f, 0.5f);
			mAlpha3.setInterpolator(new DecelerateInterpolator()); 
			mAlpha3.setDuration(mnAnimateDuration);

			mScale3 = new ScaleAnimation(
					0.5f, 1, 0.5f, 1);
			mScale3.setInterpolator(new DecelerateInterpolator()); 			
			mScale3.setDuration(mnAnimateDuration);
			mnIndex = 0;
		}
		
		/**
		 * Takes the next star and starts its first stage; once all ten have played, it picks the
		 * next screen instead.
		 */
		public void execute() {
			if (mnIndex < maImageViews.size())
				mImageView = maImageViews.get(mnIndex++);
			else{
				// A null status opens the welcome screen when the stored first-run status is true;
				// otherwise the splash just closes.
				String pchstatus=StringConstant.userInfoInst.getPCHStatus(); 
				if(pchstatus==null){
					if(AppPref.getInstance().getAppFirstRunStatus())
					{
						//invoke WelcomeActivity with SSO login
						
						String ssoToken = AppPref.getInstance().getSSOToken();
						Log.d("AppPref SSO", String.valueOf(ssoToken));
						Boolean ssoconfirmed = false;
				        // The SSO flag is true only for a non-null, non-empty stored token, and is
				        // passed to the welcome screen as "SsoConfirmed".
				        if ((ssoToken != null && !ssoToken.isEmpty())) {
				            ssoconfirmed = true;
				        }
						Log.d("SplashSsoConfirmed", ssoconfirmed.toString());
						Intent intent = new Intent(mActivity,com.meldavo.info.WelcomeActivity.class);
						intent.putExtra("SsoConfirmed", ssoconfirmed);
						startActivity(intent);
						mActivity.finish();
						return;
					}
					else
					{
						//Do Exit
						SplashActivity.this.finish();
						return;
					}
					
				}
				else if (pchstatus.equals("ltw_only")) {
					String regType=StringConstant.userInfoInst.getRegistration();
					if(regType.equals("email-password")){
						Intent i=new Intent(mActivity, WelcomeBackReturning.class);
						i.putExtra("uuid",AppPref.getInstance().getUUID());
						i.putExtra("email",StringConstant.userInfoInst.getUserEmail());
						startActivity(i);
						SplashActivity.this.finish();
						return;
					}else if(regType.equals("facebook")){
						Intent i=new Intent(mActivity, ReturningFacebookActivity.class);
						i.putExtra("uuid",AppPref.getInstance().getUUID());
						i.putExtra("token",AppPref.getInstance().getAccessToken());
						startActivity(i);
						SplashActivity.this.finish();
						return;
					}
				}
			}
			// Reached after a new star was picked; the animation chain goes on from here.
			stage1();
		}
		
		private void stage1() {
			// Passing false lets each child keep its own DecelerateInterpolator; a new set is
			// built each time while the prebuilt alpha and scale animations are reused.
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(mAlpha1);
			animation.addAnimation(mScale1);
			animation.setRepeatCount(0);
			mImageView.setAnimation(animation);
			mImageView.startAnimation(animation);

			// Setting the listener after startAnimation still catches the end, because the
			// animation runs on later frames after this call returns.
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Moves on to stage two when stage one ends.
					stage2();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}

			});
		}
		
		private void stage2() {
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(mAlpha2);
			animation.addAnimation(mScale2);
			animation.setRepeatCount(0);
			mImageView.setAnimation(animation);
			mImageView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					stage3();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}

			});
		}

		private void stage3() {
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(mAlpha3);
			animation.addAnimation(mScale3);
			animation.setRepeatCount(0);
			mImageView.setAnimation(animation);
			mImageView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					// After the last stage, goes back to execute for the next star.
					execute();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}

			});
		}

	}

}
