/*
 * Offers sign-in or sign-up in a full-width popup window placed over the activity's decor view.
 * Each choice logs an analytics event, starts the matching activity for a result and closes the
 * popup. Cancel just closes it.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.SignInActivity;
import com.meldavo.SignUpActivity;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;

public class PopupPreLogin extends PopupWindow {
	
	private Activity mActivity;
	private View mView;
	
	public PopupPreLogin(Activity activity) {
		super(activity);
		mView = LayoutInflater.from(activity).inflate(R.layout.popup_prelogin, null, false);
		setContentView(mView);
		mActivity = activity;
		// The sound plays when the popup is constructed, not when it is shown.
		PlaySoundEffects.playSound(activity, PlaySoundEffects.BONUS_SPLASH);
		
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	    this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(false);
        // Being focusable lets the popup receive key events such as back.
        this.setFocusable(true);
        
        TextView tvCancel = (TextView)mView.findViewById(R.id.prelogin_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
       	ImageView ivSignup = (ImageView)mView.findViewById(R.id.prelogin_signup);
       	ivSignup.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Goto sign up page
				AnalyticsManager.getInstance().LogEvent("Welcome - Sign Up");
				Intent intent = new Intent(mActivity, SignUpActivity.class);
        		// Request code 500 marks the sign-up result and 1000 the sign-in result when they
        		// come back to the activity's onActivityResult.
        		mActivity.startActivityForResult(intent, 500);
				
				dismiss();
			}
		});
        
       	ImageView ivSignin = (ImageView)mView.findViewById(R.id.prelogin_signin);
        ivSignin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Goto sign in page
				AnalyticsManager.getInstance().LogEvent("Welcome - Sign In");
				Intent intent = new Intent(mActivity, SignInActivity.class);
        		mActivity.startActivityForResult(intent, 1000);
				
				dismiss();
			}
		});
	}
	
	public void show(int nGravity, int nDx, int nDy) {
		// The decor view only supplies the window to attach to; nGravity and the offsets decide
		// where the popup appears.
		showAtLocation(mActivity.getWindow().getDecorView(), nGravity, nDx, nDy);
	}
}
