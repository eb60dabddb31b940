/*
 * Shows a placeholder UnderConstructionActivity fragment on the "TAB_EARN" stack for an action.
 * The fragment receives the action's name and type so it can identify which feature was requested.
 */
package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.UnderConstructionActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;

public class UnderConstructionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		final Bundle bundle = new Bundle();
		// The keys "name" and "type" are what the placeholder fragment receives. Either value may
		// be null if the action lacks it.
		bundle.putString("name", oAction.getName());
		bundle.putString("type", oAction.getType());
		final UnderConstructionActivity fragment = new UnderConstructionActivity();
		fragment.setArguments(bundle);
		// The fragment is pushed with the same two true flags used by the other fragment-based
		// controllers.
		mActivity.pushFragments("TAB_EARN", fragment, true, true);				
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
