/*
 * Starts ReferFriendActivity as a separate activity instead of pushing a fragment. It plays the
 * button sound and passes the exclusion flag as an intent extra. The five-argument execute runs
 * the base version and then delegates.
 */
package com.meldavo.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.ReferFriendActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;

public class ReferFriendActionController extends ActionController {

	
	@Override
	public void execute(View v, Action oAction) {
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		
		Bundle bundle = new Bundle();
		// Key "isexcludedfromdynamicpath" is the same one the fragment-based controllers use. The
		// receiving activity can read it from its intent extras.
		bundle.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());
		
		final Intent intent = new Intent(mActivity, ReferFriendActivity.class);
		// Requests the fade-in and fade-out animation pair for the transition.
		mActivity.overridePendingTransition(R.anim.fadein1, R.anim.fadeout1);
	    intent.putExtras(bundle);
	    // The bundle is attached with putExtras, so the flag reaches the new activity.
	    mActivity.startActivity(intent);
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
