/*
 * Opens the prize wheel screen when its action runs. It plays the button sound, creates a
 * PrizeWheelActivity with the tapped view and the exclusion flag, and pushes it onto the
 * "TAB_EARN" fragment stack.
 */
package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.PrizeWheelActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;

public class PrizeWheelActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());
		
		PrizeWheelActivity prizeWheel = new PrizeWheelActivity();
		// The tapped view is handed over before the arguments are attached. It may be null when
		// this controller is chained from a path step.
		prizeWheel.init(v);
		prizeWheel.setArguments(bundle);
		
		// The argument bundle carries only the exclusion flag.
		mActivity.pushFragments("TAB_EARN", prizeWheel, true, true);
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
