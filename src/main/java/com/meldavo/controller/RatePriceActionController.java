/*
 * Opens the prize rating screen on the "TAB_EARN" stack, but only for a loaded user who has not
 * rated a prize yet. Whether or not the screen opens, the tapped view is disabled.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.earn.PrizeRateActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.StringConstant;

public class RatePriceActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		
		// A null user info skips the screen and the sound entirely. The view is still disabled
		// below, and a null view, as passed by chained path steps, is skipped.
		if(StringConstant.userInfoInst != null && !StringConstant.userInfoInst.getPrizeRated())
		{
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
			mActivity.pushFragments("TAB_EARN", new PrizeRateActivity(), true, true);
		}
		
		//Disable feature
		if(v != null)
			v.setEnabled(false);
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
