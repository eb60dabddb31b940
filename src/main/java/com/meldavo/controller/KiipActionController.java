/*
 * Opens a Kiip screen on the earn tab for a KiipAction, passing the action's moment and
 * dynamic-path exclusion flag as fragment arguments.
 */
package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.KiipActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.KiipAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;

public class KiipActionController extends ActionController {

	private String TAG="KiipActionController";
	
	@Override
	public void execute(View v, Action oAction) {
	
		// Any exception here, including a failed cast to KiipAction, is logged through
		// FunctionsHelper.Log and swallowed. The caller sees no error, and no screen is pushed if
		// the failure happens before pushFragments.
		try{
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
			KiipAction oKiipAction = (KiipAction)oAction;
        	Bundle args = new Bundle();
        	args.putString("moment", oKiipAction.getMoment() );    	
        	args.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());
        	KiipActivity fKiip = new KiipActivity();
        	fKiip.setArguments(args);
        	mActivity.pushFragments("TAB_EARN", fKiip, true,true);
        }catch(Exception e){
			FunctionsHelper.Log((byte) 1, TAG, "execute",e);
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
