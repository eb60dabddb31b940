/*
 * Shows a full-screen daily-poll splash that plays the bonus sound when it is constructed and
 * closes itself three seconds later. The timer starts in the constructor, not in show, so any
 * delay before show shortens how long the splash stays visible.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.meldavo.R;
import com.meldavo.sound.PlaySoundEffects;

public class PopupDailyPollSplash extends PopupWindow {

	private View popupView;

	private Handler mHandler;

	private Runnable openDailyPoll = new Runnable() {

		@Override
		public void run() {
			PopupDailyPollSplash.this.dismiss();
		}
	};

	public PopupDailyPollSplash(Activity activity) {
		super(activity);
		popupView = LayoutInflater.from(activity).inflate(R.layout.splash_daily_poll, null, false);
		setContentView(popupView);

		PlaySoundEffects.playSound(activity, PlaySoundEffects.BONUS_SPLASH);
		
		setHeight(LayoutParams.FILL_PARENT);
		setWidth(LayoutParams.FILL_PARENT);

		setOutsideTouchable(false);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());

		// Close the splash automatically after three seconds
		mHandler = new Handler();
		// The Handler binds to the Looper of the constructing thread, so the popup must be created
		// on a thread that has one, normally the UI thread.
		mHandler.postDelayed(openDailyPoll, 3 * 1000);
	}

	public void show(int gravity, int x, int y) {		
		// The inflated view's context must be an Activity for this cast to succeed.
		showAtLocation(((Activity) popupView.getContext()).getWindow().getDecorView(), gravity, x, y);
	}
}
