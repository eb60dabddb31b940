/*
 * Shows a full-width, title-less winner dialog over the given activity and lets the user close it
 * or go on to choose a prize. onCreate wires both buttons and logs a "You Won" event each time it
 * runs. Both click handlers first check that the activity is not finishing. The prize button then
 * dismisses the dialog and starts PrizeChoiceOptionsActivity from that activity.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.meldavo.R;
import com.meldavo.info.PrizeChoiceOptionsActivity;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;

public class PopupWinnerPrize extends Dialog{
	
	private Button btn_won_prize;
	private ImageButton btn_close;
	private Activity mActivity;
	

	
	public PopupWinnerPrize(Activity activity)
	{
		super(activity);
		mActivity = activity;
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.popup_winner);
		
		// Touching outside the dialog does not close it, so the buttons are the way out.
		setCanceledOnTouchOutside(false);	
		
		//set background as transparent
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// set dialog expand
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		btn_won_prize = (Button) findViewById(R.id.btn_won_prize);
				
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				

				if (isShowing() && !mActivity.isFinishing()) 
				{
					PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
					dismiss();
				}

			}

		});
		
		btn_won_prize.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(mActivity.isFinishing())
					return;
				
				if (isShowing())
				{
					PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
					dismiss();
				}
				
			
				// This runs even when the dialog was no longer showing, as long as the activity is
				// not finishing.
				Intent i = new Intent(mActivity, PrizeChoiceOptionsActivity.class);
				mActivity.startActivity(i);
				
			
			}
			
		});

		 AnalyticsManager.getInstance().LogEvent("You Won");
		
	}
	
	/**
	 * The arguments are y then x. With TOP|LEFT gravity they are pixel offsets from the top-left
	 * corner, so setPosition(200, 40) puts the dialog 40 px from the left and 200 px from the top.
	 */
	public void setPosition(int yPosition, int xPosition)
	{
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		
		wmlp.y = yPosition;
		wmlp.x = xPosition;
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		
		getWindow().setAttributes(wmlp);
		
			
	}
}
