/*
 * Runs a video ad action through the dashboard activity only when the action reports it can be
 * performed. Otherwise it posts the next path state without executing any follow-up action itself.
 * On a compound path it posts regardless of the exclusion flag. Otherwise it posts only on an
 * active dynamic path for non-excluded actions.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class VideoBrightrollActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		// CanPerform decides between starting the ad and just moving the path on.
		if(oAction.CanPerform())
		{
			// Base handling runs only when the action can run. The skipped branch below never
			// calls it.
			super.execute(v, oAction);
			
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
			// Ad setup is delegated to the dashboard activity with the action, inherited holder
			// and view.
			mActivity.initBrightrollAdparameter(oAction, mHolder, v);
		}
		else
		{
			// Action can't be performed: advance the active path state
			if(StringConstant.onCompoundPath)
			{
				// On a compound path, this branch posts through PostNextDynamicPathState and does
				// not construct or run a next action.
				FunctionsHelper.PostNextDynamicPathState();
			}
			else if(!oAction.isExcudleFromDynamicPath())
			{
                // Excluded actions, or no active dynamic path, leave all path state untouched.
                if (StringConstant.onDynamicPath) {
                    FunctionsHelper.PostNextDynamicPathState();
                }		        	
			}
		}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
