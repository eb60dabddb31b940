/*
 * Shows a full-screen how-it-works splash with the bonus sound, then after three seconds starts
 * HowItWorksActivity from the given activity and closes itself. The delay is scheduled in the
 * constructor, so it counts from creation rather than from show.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.meldavo.R;
import com.meldavo.info.HowItWorksActivity;
import com.meldavo.sound.PlaySoundEffects;

public class PopupHowItWorkSplash extends PopupWindow {

	private Activity activity;

	private Handler mHandler;

	private  View popupView;

	/**
	 * The runnable reads the activity field when it runs, which is after the constructor has set
	 * it.
	 */
	private Runnable openHowItWork = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(activity, HowItWorksActivity.class);

			// The runnable is never removed from the handler, so the activity starts three seconds
			// after construction even if the splash was not shown or was dismissed earlier.
			activity.startActivity(intent);
			PopupHowItWorkSplash.this.dismiss();
		}
	};

	public PopupHowItWorkSplash(Activity activity) {
		super(activity);
		popupView = LayoutInflater.from(activity).inflate(R.layout.splash_hiw, null, false);
		setContentView(popupView);
		this.activity = activity;

		PlaySoundEffects.playSound(activity, PlaySoundEffects.BONUS_SPLASH);

		setHeight(LayoutParams.FILL_PARENT);
		setWidth(LayoutParams.FILL_PARENT);

		setOutsideTouchable(false);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());

		// Open the "how it works" screen after three seconds
		mHandler = new Handler();
		// The Handler uses the constructing thread's Looper, so creation must happen on a thread
		// that has one, normally the UI thread.
		mHandler.postDelayed(openHowItWork, 3 * 1000);
	}

	public void show(int gravity, int x, int y) {		
		showAtLocation(activity.getWindow().getDecorView(), gravity, x, y);
	}
}
