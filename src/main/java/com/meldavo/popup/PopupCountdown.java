/*
 * Shows a small tip bubble beside an anchor view, using the good-luck background while
 * StringConstant.isDrawing is set and the countdown background otherwise. Being focusable and
 * outside-touchable with a background drawable lets outside touches close it. show drops the
 * bubble below the anchor when the anchor is in the upper half of the screen and otherwise hands
 * placement to PopupHelper.showLikeQuickAction.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.meldavo.R;
import com.meldavo.util.StringConstant;

public class PopupCountdown extends PopupWindow {

	private View popupView;

	private Activity mActivity;
	
	public PopupCountdown(Activity mActivity) {
		super(mActivity);
		popupView = LayoutInflater.from(mActivity).inflate(R.layout.popup_countdown, null, false);
		setContentView(popupView);
		this.mActivity = mActivity;

		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());

		LinearLayout popup_countdown = (LinearLayout) popupView.findViewById(R.id.popup_countdown);
		// The background is chosen once, at construction; later changes to isDrawing do not affect
		// an existing instance.
		if(StringConstant.isDrawing)        	
			popup_countdown.setBackgroundResource(R.drawable.tip_goodluck);
		else        	
			popup_countdown.setBackgroundResource(R.drawable.tip_countdown);

		setOnDismissListener(new  PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				PopupCountdown.this.dismiss();
				PopupCountdown.this.setAnimationStyle(android.R.anim.fade_out);
			}
		});
	}

	public void show(View v) {

		// Example: on a 1920-pixel-tall display an anchor at y 900 is above 960 and drops down,
		// while one at y 1000 goes through PopupHelper.
		int totalHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Drop down below the anchor when it sits in the upper half of the screen
		if (location[1] < (totalHeight / 2.0)) {
			showAsDropDown(v);
		} else {
			PopupHelper.showLikeQuickAction(this, popupView, v, mActivity.getWindowManager(), 0, 0);
		}
	}
}
