/*
 * Opens the prize suggestion screen on the "TAB_EARN" stack, but only for a loaded user who has
 * not suggested a prize yet. In every case the tapped view is disabled afterward.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.earn.SuggestPrizeActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.StringConstant;

public class SuggestPriceActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		
		// A null user info or an existing suggestion skips both the sound and the screen. The view
		// is still disabled below, unless it is null, as it is when chained from a path step.
		if(StringConstant.userInfoInst != null && !StringConstant.userInfoInst.getPrizeSuggested())
		{
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
			mActivity.pushFragments("TAB_EARN", new SuggestPrizeActivity(), true, true);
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
