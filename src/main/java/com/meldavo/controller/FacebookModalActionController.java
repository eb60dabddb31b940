/*
 * Starts the Facebook login flow for a Facebook action when the user's share is not yet completed.
 * It logs an analytics event, asks the stored callback for "fblogin" and plays the button sound.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.StringConstant;

public class FacebookModalActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
     	// Nothing happens, not even the sound, when no user info is loaded or the share is already
     	// completed.
     	if (StringConstant.userInfoInst!=null && StringConstant.userInfoInst.getFbShareCompleted() != true)
     	{
        		  	AnalyticsManager.getInstance().LogEvent("Earn - Facebook Button");
        		  	mfbCallBack.onRequestComplete("fblogin", 1);
        		  	PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
     	}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
