/*
 * Shows a non-focusable popup whose inflated layout is the canvas for shooting stars, one path per
 * rectangle given to setArray. show displays the popup and, if rectangles were set, firestar
 * schedules fire2star for each one, 200 ms apart. fire2star sends two identical stars along the
 * rectangle's path, the second 500 ms after the first. Each finished star bumps the shared
 * mnCompleted counter, and once it reaches twice the rectangle count the popup closes 400 ms
 * later.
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
import com.meldavo.util.FunctionsHelper;

import java.util.ArrayList;
import java.util.EventObject;

public class PopupFirework extends PopupWindow {
	private static final String TAG = "PopupFirework";
	
	private int mnStarWidth;
	private int mnStarHeight;
	
	private ArrayList<Rect> maStar;
	private View popupView;
	/**
	 * Finished-star count across both launches of every rectangle; only the second star's listener
	 * compares it with the target.
	 */
	private int mnCompleted = 0;
	
	public PopupFirework(Context context, int nWidth, int nHeigth, int nStarWidth, int nStarHeight) {
		super(context);
		
		LayoutInflater inflater=LayoutInflater.from(context);
		
		popupView = inflater.inflate(R.layout.popup_firework, null);
	
		setContentView(popupView);
		
		setHeight(nHeigth);
		setWidth(nWidth);
		
		mnStarWidth = nStarWidth;
		mnStarHeight = nStarHeight;
		
		setOutsideTouchable(true);
		setFocusable(false);
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setArray(ArrayList<Rect> al)
	{
		maStar = al;
	}

	public void show (int gravity, int x, int y)
	{
		showAtLocation(popupView, gravity, x, y);
		if (maStar != null)
			firestar();
	}
	
	/**
	 * Left/top is the start point; right/bottom becomes a translation offset from that start, not
	 * an absolute end point, because ShootingStarAnimation feeds it straight into a
	 * TranslateAnimation.
	 */
	public  void fire2star(final Rect rc)
	{
			// mnStarWidth fills the parameter named nHeight, which ShootingStarAnimation uses as
			// the layout width, so the star is still mnStarWidth wide.
			ShootingStarAnimation firework = 
					new ShootingStarAnimation(	(ViewGroup)popupView,
												R.drawable.star_sparkle_blue,
												new Point(rc.left, rc.top),
												new Point(rc.right, rc.bottom),
												mnStarWidth,
												mnStarHeight,
												1000, 500);
	   		
	   		// add listener
	   		firework.setOnShootingStarCompleteListener(new OnShootingStarCompleteListener() {
	   			@Override
	   			public void onShootingStarComplete(EventObject e) {
	   				mnCompleted++;
	   			}
	   		});

	   		// execute firework animation
	   		firework.execute();
	   		
	   		Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	ShootingStarAnimation firework = 
			    			new ShootingStarAnimation(	(ViewGroup)popupView,
			    										R.drawable.star_sparkle_blue,
			    										new Point(rc.left, rc.top),
			    										new Point(rc.right, rc.bottom),
			    										mnStarWidth,
			    										mnStarHeight,
			    										1000, 500);
			    	   		
	   				// add listener
			    	firework.setOnShootingStarCompleteListener(new OnShootingStarCompleteListener() {
			    		@Override
			    		public void onShootingStarComplete(EventObject e) {
			    			mnCompleted++;
			    			
			    			// Example: with 3 rectangles, the sixth completion schedules the
			    			// dismissal.
			    			if (mnCompleted == maStar.size() * 2)
			    			{
			    		   		Handler handler = new Handler();
			    				handler.postDelayed(new Runnable() {
			    				    @Override
			    				    public void run() {
			    					    // The popup is outside-touchable, so it may already be
			    					    // closed when this runs.
			    					    if (isShowing()) {
			    					    	try {
			    					    		dismiss();
			    					    	} catch (Exception ex) {
			    					    		FunctionsHelper.Log((byte)1, TAG, ":Tried dismissing firework", ex);
			    					    	}
			    					    }
			    				    }
			    				}, 400);			    		   		
			    			}
			    		}
			    	});

			    	// execute firework animation
					firework.execute();
			    }
			}, 500);
	}

	public void firestar()
	{
		int count = 0;
		for (final Rect rc : maStar) {
			// The no-argument Handler binds to the current thread's Looper, so show must be called
			// on a Looper thread such as the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	// fire
			    	fire2star(rc);
			    }
			}, 200 * count);
			count++;
		}
	}
}
