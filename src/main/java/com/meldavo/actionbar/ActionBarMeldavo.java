/*
 * Builds and drives a custom action bar. The constructor inflates a layout, installs it as the
 * bar's custom view, and then wires up ten digit text views and two link images. Callers push a
 * score through setActionBarPoints, which spreads the characters of a padded string across the
 * text views, hides unused slots and makes the counter open a popup when tapped. animateCounter
 * plays a firework popup and a sound, then twinkles the counter once the firework is dismissed,
 * using the mFireworkPopup field as the hand-off between the two steps. Errors during setup and
 * updates are caught and logged instead of being thrown to the caller.
 */
package com.meldavo.actionbar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.animation.PopupFirework;
import com.meldavo.popup.PopupCounter;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;

public class ActionBarMeldavo 
{
	private static final String TAG = "ActionBarMeldavo";

	/**
	 * Supplies resources, theme, fonts and sounds, and starts the link intents.
	 */
	private Activity activity;	
	/**
	 * Custom layout inflated in the constructor; every child view lookup in this class goes
	 * through it.
	 */
	private View view;
	private ActionBar actionBar;	

	/**
	 * Set by fireTopCornerFirework and cleared by the dismiss listener in animateCounter, which
	 * reads it to decide whether the twinkle must wait.
	 */
	private PopupFirework mFireworkPopup;

	/**
	 * Digit slots: setActionBarPoints writes the final character it reads to slot 10 and the
	 * leading ones to slots 1 upward, and it toggles visibility only for slots 3 to 9, so slots 1,
	 * 2 and 10 stay as the layout declares them.
	 */
	private LinearLayout layout_counter;
	private TextView textView_counter_1;
	private TextView textView_counter_2;
	private TextView textView_counter_3;
	private TextView textView_counter_4;
	private TextView textView_counter_5;
	private TextView textView_counter_6;
	private TextView textView_counter_7;
	private TextView textView_counter_8;
	private TextView textView_counter_9;
	private TextView textView_counter_10;	

	public ActionBarMeldavo(Activity activity, ActionBar actionBar) 
	{
		this.activity = activity;
		this.actionBar = actionBar;

		// Inflated with no parent, so the view only gets real layout parameters once the action
		// bar takes it as its custom view.
		view = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom, null, false);

		// All bar setup, including init, sits in one try, so a missing view or resource is logged
		// instead of crashing the activity; any fields init had not reached stay null.
		try 
		{
    		// The title is turned off so that only the custom view shows in the bar.
    		actionBar.setDisplayShowTitleEnabled(false);
    		
    		actionBar.setCustomView(view);  
    		actionBar.setDisplayShowCustomEnabled(true);   
    		
    		actionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_top_slice));    		
			
    		init();
			
		} 
		catch (Exception e) 		
		{
			FunctionsHelper.Log((byte) 1, TAG + " e=", e);
		}
	}
	
	private void init()
	{		
        // Cached here; setActionBarPoints and setCounterVisibility look it up again only when they
        // need to.
        layout_counter = (LinearLayout) view.findViewById(R.id.layout_counter);
        textView_counter_1 = (TextView) view.findViewById(R.id.textView_counter_1);
        textView_counter_2 = (TextView) view.findViewById(R.id.textView_counter_2);
        textView_counter_3 = (TextView) view.findViewById(R.id.textView_counter_3);
        textView_counter_4 = (TextView) view.findViewById(R.id.textView_counter_4);
        textView_counter_5 = (TextView) view.findViewById(R.id.textView_counter_5);
        textView_counter_6 = (TextView) view.findViewById(R.id.textView_counter_6);
        textView_counter_7 = (TextView) view.findViewById(R.id.textView_counter_7);
        textView_counter_8 = (TextView) view.findViewById(R.id.textView_counter_8);
        textView_counter_9 = (TextView) view.findViewById(R.id.textView_counter_9);
        textView_counter_10 = (TextView) view.findViewById(R.id.textView_counter_10);
        
        // Each of the ten slots gets the same bold typeface from FontsUtil.
        textView_counter_1.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_2.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_3.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_4.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_5.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_6.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_7.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_8.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_9.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        textView_counter_10.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
        
        // Both images open a fixed web page through an ACTION_VIEW intent, which the system
        // resolves to an app that can show the link.
        ImageView ivSweepFact = (ImageView)view.findViewById(R.id.sweeps_facts);
        ivSweepFact.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sweepsapp.example/mobile/info/facts/"));
                activity.startActivity(intent);
			}
		});
        
        ImageView ivOfficalRules = (ImageView)view.findViewById(R.id.official_rules);
        ivOfficalRules.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sweepsapp.example/mobile/info/rules/"));
                activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE; fetching the layout
	 * again first lets it work even when init did not set the field.
	 */
	public void setCounterVisibility(int nVisibility)
	{
		layout_counter = (LinearLayout) view.findViewById(R.id.layout_counter);
		
		layout_counter.setVisibility(nVisibility);
	}
	
	public void setActionBarTitle(String title)
	{
	}
	
	/**
	 * Shows points digit by digit in the counter slots. Negative values leave the digits unchanged
	 * and only restore the logo. Any other value picks a case from its decimal length. Either way,
	 * the tap listener is attached at the end.
	 */
	public void setActionBarPoints(int points)
	{
		try
		{
			String pad = "";
			
			if (points >= 0)
			{			
				// Fetched again here in case init stopped before setting it.
				if(layout_counter == null)
					layout_counter = (LinearLayout) view.findViewById(R.id.layout_counter);
				
				// This is the plain decimal string, and its length, not the padded string's,
				// selects the case. For 123456 the length is 6, so the logo is hidden; for 12345
				// it stays shown.
				String _points = points + "";    
				
				// Hide the logo when the counter needs more than five digits
				if (_points.length() > 5)
					actionBar.setDisplayUseLogoEnabled(false);
				else
					actionBar.setDisplayUseLogoEnabled(true);

				// Lengths 0 to 3 share one layout: three characters of the padded string go to
				// slots 1, 2 and 10, and slots 3 to 9 are hidden. From length 4 up, each extra
				// digit reveals one more slot, starting at slot 3, and the last character lands in
				// slot 10. Example: for 12345 (length 5), characters 0 to 4 go to slots 1, 2, 3, 4
				// and 10, slots 3 and 4 are shown, and 5 to 9 are hidden.
				switch (_points.length())
				{
					case 1:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");					
						textView_counter_10.setText(pad.charAt(2) + "");
						
						textView_counter_3.setVisibility(View.GONE);
						textView_counter_4.setVisibility(View.GONE);
						textView_counter_5.setVisibility(View.GONE);
						textView_counter_6.setVisibility(View.GONE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 0:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");					
						textView_counter_10.setText(pad.charAt(2) + "");
						
						textView_counter_3.setVisibility(View.GONE);
						textView_counter_4.setVisibility(View.GONE);
						textView_counter_5.setVisibility(View.GONE);
						textView_counter_6.setVisibility(View.GONE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 2:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");					
						textView_counter_10.setText(pad.charAt(2) + "");
						
						textView_counter_3.setVisibility(View.GONE);
						textView_counter_4.setVisibility(View.GONE);
						textView_counter_5.setVisibility(View.GONE);
						textView_counter_6.setVisibility(View.GONE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 3:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");					
						textView_counter_10.setText(pad.charAt(2) + "");
						
						textView_counter_3.setVisibility(View.GONE);
						textView_counter_4.setVisibility(View.GONE);
						textView_counter_5.setVisibility(View.GONE);
						textView_counter_6.setVisibility(View.GONE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 4:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");	
						textView_counter_3.setText(pad.charAt(2) + "");
						textView_counter_10.setText(pad.charAt(3) + "");
						
						textView_counter_3.setVisibility(View.VISIBLE);
						textView_counter_4.setVisibility(View.GONE);
						textView_counter_5.setVisibility(View.GONE);
						textView_counter_6.setVisibility(View.GONE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 5:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");
						textView_counter_3.setText(pad.charAt(2) + "");
						textView_counter_4.setText(pad.charAt(3) + "");		
						textView_counter_10.setText(pad.charAt(4) + "");
						
						textView_counter_3.setVisibility(View.VISIBLE);
						textView_counter_4.setVisibility(View.VISIBLE);
						textView_counter_5.setVisibility(View.GONE);
						textView_counter_6.setVisibility(View.GONE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 6:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");	
						textView_counter_3.setText(pad.charAt(2) + "");
						textView_counter_4.setText(pad.charAt(3) + "");	
						textView_counter_5.setText(pad.charAt(4) + "");
						textView_counter_10.setText(pad.charAt(5) + "");
						
						textView_counter_3.setVisibility(View.VISIBLE);
						textView_counter_4.setVisibility(View.VISIBLE);
						textView_counter_5.setVisibility(View.VISIBLE);
						textView_counter_6.setVisibility(View.GONE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 7:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");
						textView_counter_3.setText(pad.charAt(2) + "");
						textView_counter_4.setText(pad.charAt(3) + "");	
						textView_counter_5.setText(pad.charAt(4) + "");
						textView_counter_6.setText(pad.charAt(5) + "");
						textView_counter_10.setText(pad.charAt(6) + "");
						
						textView_counter_3.setVisibility(View.VISIBLE);
						textView_counter_4.setVisibility(View.VISIBLE);
						textView_counter_5.setVisibility(View.VISIBLE);
						textView_counter_6.setVisibility(View.VISIBLE);
						textView_counter_7.setVisibility(View.GONE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 8:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");
						textView_counter_3.setText(pad.charAt(2) + "");
						textView_counter_4.setText(pad.charAt(3) + "");	
						textView_counter_5.setText(pad.charAt(4) + "");
						textView_counter_6.setText(pad.charAt(5) + "");
						textView_counter_7.setText(pad.charAt(6) + "");
						textView_counter_10.setText(pad.charAt(7) + "");
						
						textView_counter_3.setVisibility(View.VISIBLE);
						textView_counter_4.setVisibility(View.VISIBLE);
						textView_counter_5.setVisibility(View.VISIBLE);
						textView_counter_6.setVisibility(View.VISIBLE);
						textView_counter_7.setVisibility(View.VISIBLE);
						textView_counter_8.setVisibility(View.GONE);
						textView_counter_9.setVisibility(View.GONE);
						break;
					case 9:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");
						textView_counter_3.setText(pad.charAt(2) + "");
						textView_counter_4.setText(pad.charAt(3) + "");	
						textView_counter_5.setText(pad.charAt(4) + "");
						textView_counter_6.setText(pad.charAt(5) + "");
						textView_counter_7.setText(pad.charAt(6) + "");
						textView_counter_8.setText(pad.charAt(7) + "");	
						textView_counter_10.setText(pad.charAt(8) + "");
						
						textView_counter_3.setVisibility(View.VISIBLE);
						textView_counter_4.setVisibility(View.VISIBLE);
						textView_counter_5.setVisibility(View.VISIBLE);
						textView_counter_6.setVisibility(View.VISIBLE);
						textView_counter_7.setVisibility(View.VISIBLE);
						textView_counter_8.setVisibility(View.VISIBLE);
						textView_counter_9.setVisibility(View.GONE);
						break;	
					// Reached for ten-digit values, the most a non-negative int can have (up to
					// 2147483647); ten characters fill every slot and all slots are shown.
					default:
						pad = StringConstant.pad(points);
						textView_counter_1.setText(pad.charAt(0) + "");
						textView_counter_2.setText(pad.charAt(1) + "");
						textView_counter_3.setText(pad.charAt(2) + "");
						textView_counter_4.setText(pad.charAt(3) + "");	
						textView_counter_5.setText(pad.charAt(4) + "");
						textView_counter_6.setText(pad.charAt(5) + "");
						textView_counter_7.setText(pad.charAt(6) + "");
						textView_counter_8.setText(pad.charAt(7) + "");	
						textView_counter_9.setText(pad.charAt(8) + "");	
						textView_counter_10.setText(pad.charAt(9) + "");
						
						textView_counter_3.setVisibility(View.VISIBLE);
						textView_counter_4.setVisibility(View.VISIBLE);
						textView_counter_5.setVisibility(View.VISIBLE);
						textView_counter_6.setVisibility(View.VISIBLE);
						textView_counter_7.setVisibility(View.VISIBLE);
						textView_counter_8.setVisibility(View.VISIBLE);
						textView_counter_9.setVisibility(View.VISIBLE);
						break;
				}			
			}
			else 
				actionBar.setDisplayUseLogoEnabled(true);
			
			// Set on every call, replacing any earlier listener, so the counter only responds to
			// taps after the first update.
			layout_counter.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View v) 
				{					
					// The sound plays before the popup is built.
					PlaySoundEffects.playSound(activity, PlaySoundEffects.POPUP);
					
					PopupCounter countdownPopup = new PopupCounter(activity);
					
					// The popup is placed from the counter's position, raised by one action bar
					// height taken from the theme.
					Point p = FunctionsHelper.getViewPosition(layout_counter);
					// The x and y arguments are absolute screen positions, not offsets from the
					// anchor view.
					countdownPopup.showAtLocation(layout_counter, Gravity.NO_GRAVITY, p.x, (p.y - getActionBarHeight()));
				}
			});
		} 
		catch (Exception e) 		
		{
			FunctionsHelper.Log((byte) 1, TAG, "setActionBarPoints e=",e);
		}	
	}
	
	/**
	 * Resolves the theme's actionBarSize attribute to its dimension resource and converts it to
	 * whole pixels for the current density; this is the theme value, not the bar's measured
	 * height.
	 */
	public int getActionBarHeight() {	
	    
		TypedValue tv = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		int actionBarHeight = activity.getResources().getDimensionPixelSize(tv.resourceId);
		
		return actionBarHeight;
	}
	
	/**
	 * Starts a new firework first and then chooses when to twinkle: if a firework popup is held,
	 * the twinkle waits for its dismissal; otherwise it runs at once.
	 */
	public void animateCounter()
	{		
		fireTopCornerFirework();
		
		PlaySoundEffects.playSound(activity, PlaySoundEffects.ENTRY_COUNTER);
		
		if(mFireworkPopup != null)
		{
			// Setting the listener replaces any earlier one, so only the most recent firework
			// popup triggers the twinkle.
			mFireworkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() 
			{
				@Override
				public void onDismiss() 
				{
					Animation counter_twinkling = AnimationUtils.loadAnimation(activity, R.anim.counter_twinkling);
					// A repeat count of 1 plays the animation twice in total.
					counter_twinkling.setRepeatCount(1);
			   	    
					layout_counter.startAnimation(counter_twinkling);
					
					// Clearing the field means the next call does not treat this firework as still
					// pending.
					mFireworkPopup = null;
				}
			});		
		}
		else
		{
			// Used when no firework popup is held, for example when building one failed and no
			// earlier one is pending.
			Animation counter_twinkling = AnimationUtils.loadAnimation(activity, R.anim.counter_twinkling);
			counter_twinkling.setRepeatCount(1);
		   	    
			layout_counter.startAnimation(counter_twinkling);
		}
	}
	
	/**
	 * Turns on the home-as-up arrow and swaps in the app's own back drawable; failures are logged
	 * rather than thrown.
	 */
	public void setActionBarHomeUp(boolean value)
	{
		try
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
	    	actionBar.setDisplayShowHomeEnabled(true);
	    	actionBar.setHomeAsUpIndicator(R.drawable.ltw_logo_back);
		}
		catch (Exception e) 		
		{
			FunctionsHelper.Log((byte) 1, TAG + " e=", e);
		}		
	}
	
	/**
	 * Builds a firework popup centered on half the screen width and a quarter of the screen
	 * height, hands it three rectangles computed from the screen size, and shows it. Any exception
	 * is logged and leaves mFireworkPopup as it was.
	 */
	private void fireTopCornerFirework()
	{	
		try 
		{
			mFireworkPopup = new PopupFirework(view.getContext(), StringConstant.nScreenX/2, StringConstant.nScreenY/4, 70, 70);				
            
            ArrayList<Rect> aStar = new ArrayList<Rect>();
            
            // Multiplying before dividing keeps integer precision. On a 1080 by 1920 screen, x =
            // 1080*5/18 = 300 and y = 1920*5/96 = 100.
            int x = StringConstant.nScreenX * 5/18;
            int y = StringConstant.nScreenY * 5/96;
            double degree = 30.0;
            
            // Each Rect carries four numbers for PopupFirework, and the fourth is x times an angle
            // in radians. With x = 300, 2*30 degrees is about 1.047 rad, giving 314, and 4*30
            // degrees gives 628.
            aStar.add(new Rect(x, y, -x, 0));
            aStar.add(new Rect(x, y, -x, (int)(Math.toRadians(2*degree) * x)));
            aStar.add(new Rect(x, y, x, (int)(Math.toRadians(4*degree) * x)));
            
            mFireworkPopup.setArray(aStar);
            // The middle argument is nScreenX minus half of it, which is half the width rounded up
            // for odd widths: 1081 gives 1081 - 540 = 541.
            mFireworkPopup.show(0, StringConstant.nScreenX - StringConstant.nScreenX/2, 0);
		} catch (Exception e) {
			// Logged with the same level as the other handlers in this class, so a failed firework
			// never reaches the caller.
			FunctionsHelper.Log((byte) 1, TAG, "fireTopCornerFirework e=",e);
		}            
	}
}
