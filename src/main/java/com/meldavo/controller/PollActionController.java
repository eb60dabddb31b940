/*
 * Plays the button sound and opens a daily poll fragment on the earn tab, initialised with the
 * given action. A null action plays the sound but opens nothing. The five-argument execute passes
 * the activity to the base class first.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.earn.EarnEntriesDailyPoll;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;

public class PollActionController extends ActionController {

	@Override
	public void execute(final View v, Action oAction) {
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		
		if (oAction != null) {
			EarnEntriesDailyPoll frg = new EarnEntriesDailyPoll();
			frg.init(oAction);
			mActivity.pushFragments("TAB_EARN", frg, true, true);
		}
	}	
	
	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack,
			ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}
}
