/*
 * Wraps the popup_counter layout in a wrap-content popup that closes on outside touch and is
 * placed at an absolute gravity and offset by show.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.meldavo.R;

public class PopupCounter extends PopupWindow {

	private View popupView;
	private Context context;

	public PopupCounter(Context context) {
		super(context);
		this.context = context;
		popupView = LayoutInflater.from(context).inflate(R.layout.popup_counter, null, false);
		setContentView(popupView);

		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void show(int gravity, int x, int y) {
		// showAtLocation needs a view attached to a window; the activity's decor view is used when
		// the context is an Activity, otherwise the popup's own content view.
		View parent = context instanceof Activity
				? ((Activity) context).getWindow().getDecorView() : popupView;
		showAtLocation(parent, gravity, x, y);
	}
}
