/*
 * Welcome dialog that offers a how-it-works tour on start. Both buttons act only while the
 * activity is not finishing: they play the button sound, log the same "Welcome Popup" event and
 * dismiss the dialog if it is showing. The tour button then shows PopupHowItWorkSplash, while only
 * the close button records through AppPref that the first run is done. setPosition pins the dialog
 * to the bottom centre of the screen.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;

public class PopupHiwOnStart extends Dialog {

	private Activity activity;

	private Button btn_hiw;

	private ImageButton btn_close;

	private TextView textView_popup_title;

	public PopupHiwOnStart(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_welcome_hiw);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		btn_hiw = (Button) findViewById(R.id.btn_hiw);
		btn_close = (ImageButton) findViewById(R.id.btn_close);

		textView_popup_title = (TextView) findViewById(R.id.textView_popup_title);
		textView_popup_title.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));		
		
		btn_hiw.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_NARROW_BOLD));
		
		btn_hiw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or finishing activity makes the tap do nothing, so no sound, event or new
				// popup is tied to a closing screen.
				if (activity != null && !activity.isFinishing()) {
					PlaySoundEffects.playSound(activity, PlaySoundEffects.ALL_BUTTONS);
					AnalyticsManager.getInstance().LogEvent("Welcome Popup");
					// The isShowing check keeps dismiss from running on a dialog that is already
					// closed.
					if (PopupHiwOnStart.this.isShowing()) {
						PopupHiwOnStart.this.dismiss();
					}
					PopupHowItWorkSplash howItWorkSplashPopup = new PopupHowItWorkSplash(activity);
					// Gravity 0 with zero offsets; the splash fills the screen, so the position
					// has no visible effect.
					howItWorkSplashPopup.show(0, 0, 0);
				}
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity != null && !activity.isFinishing()) {
					PlaySoundEffects.playSound(activity, PlaySoundEffects.ALL_BUTTONS);
					AnalyticsManager.getInstance().LogEvent("Welcome Popup");
					if (PopupHiwOnStart.this.isShowing()) {
						PopupHiwOnStart.this.dismiss();
					}
					// The first-run status is set only on this close path, not when the tour
					// button is used.
					AppPref.getInstance().setAppFirstRunStatus();						
				}
			}
		});
	}

	/**
	 * A fresh LayoutParams replaces the window attributes with gravity bottom and centre, so y
	 * lifts the dialog from the bottom edge and x shifts it sideways.
	 */
	public void setPosition(int y, int x) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.y = y;
		params.x = x;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; 
		getWindow().setAttributes(params);
	}
}
