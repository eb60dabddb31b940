/*
 * A configurable firework popup where the star drawable, a repeat factor and a stagger delay can
 * be set before show. show resets the completion count, then for each of mnRepeat passes schedules
 * fireStar for every rectangle at mnDelay times its index. Each fireStar call launches mnRepeat
 * stars at once along the same path. The listener that brings the count to the target schedules
 * the dismissal.
 */
package com.meldavo.animation;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meldavo.R;

import java.util.ArrayList;
import java.util.EventObject;

public class PopupFirework2 extends PopupWindow {
	private ArrayList<Rect> maStar;
	private View popupView;
	private int mnStarWidth;
	private int mnStarHeight;
	private int mnCompleted = 0;
	private int mnResourceID;
	/**
	 * Zero launches nothing; keep it non-negative, since both countdown loops stop only on exactly
	 * zero.
	 */
	private int mnRepeat = 1;
	/**
	 * Milliseconds between rectangles within a pass, and also the wait before dismissal.
	 */
	private int mnDelay = 100;
	
	public PopupFirework2(Context context, int nWidth, int nHeigth, int nStarWidth, int nStarHeight) {
		super(context);
		
		popupView = LayoutInflater.from(context).inflate(R.layout.popup_firework, null, false);
	
		setContentView(popupView);
		
		setHeight(nHeigth);
		setWidth(nWidth);
		
		mnStarWidth = nStarWidth;
		mnStarHeight = nStarHeight;
		mnResourceID =  R.drawable.star_sparkle_blue;
		
		setOutsideTouchable(true);
		setFocusable(false);
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setArray(ArrayList<Rect> al)
	{
		maStar = al;
	}

	public void setStar(int nResourceId)
	{
		mnResourceID = nResourceId;
	}

	public void setRepeat(int nRepeat)
	{
		this.mnRepeat = nRepeat;
	}
	
	public void setDelay(int nDelay)
	{
		this.mnDelay = nDelay;
	}

	public void show (int gravity, int x, int y)
	{
		// Setters must run before show: the dismissal target reads mnRepeat and the rectangle
		// count when stars finish.
		mnCompleted = 0;
		showAtLocation(popupView, gravity, x, y);
		
		if (maStar != null) {
			int nRepeat = mnRepeat;
			// Passes are not offset: with 3 rectangles, delay 100 and mnRepeat 2, each rectangle's
			// fireStar runs twice, at 0, 100 and 200 ms, launching 12 stars in all.
			while (nRepeat-- != 0) {
				int count = 0;
				for (final Rect rc : maStar) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
							fireStar(rc);
					    }
					}, mnDelay * count);
					
					count++;
				}
			}
		}
	}

	private void fireStar(final Rect rc)
	{
		int nCount = mnRepeat;
		while (nCount-- != 0) {
			ShootingStarAnimation firework = 
					new ShootingStarAnimation(	(ViewGroup)popupView,
												mnResourceID,
												new Point(rc.left, rc.top),
												new Point(rc.right, rc.bottom),
												mnStarWidth,
												mnStarHeight,
												1000, 500);
			
			firework.setOnShootingStarCompleteListener(new OnShootingStarCompleteListener() {
				@Override
				public void onShootingStarComplete(EventObject e) {
					mnCompleted++;
			
					// The count equals maStar.size() * mnRepeat * mnRepeat once all the stars
					// have ended; the popup then closes mnDelay ms later.
					if (mnCompleted == maStar.size() * mnRepeat * mnRepeat) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						    @Override
						    public void run() {
							    if (isShowing()) {
							    	dismiss();
							    }
						    }
						}, mnDelay);
					}
				}
			});
			
			firework.execute();
		}
	}
}
