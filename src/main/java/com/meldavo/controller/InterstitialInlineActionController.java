/*
 * Opens an inline interstitial screen on the earn tab for an InterstitialInlineAction. After
 * playing the button sound, it passes the action's image URL and dynamic-path exclusion flag in
 * the fragment arguments. The five-argument execute gives its arguments to the base class before
 * this runs.
 */
package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.InterstitialInlineActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.InterstitialInlineAction;
import com.meldavo.sound.PlaySoundEffects;

public class InterstitialInlineActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
        	PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
        	Bundle args = new Bundle();
        	// The action must be an InterstitialInlineAction. Any other subtype makes this cast
        	// throw ClassCastException, which nothing here catches.
        	args.putString("image_url", ((InterstitialInlineAction)oAction).getImageUrl() );
        	args.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());
        	InterstitialInlineActivity fITInAd = new InterstitialInlineActivity();
        	fITInAd.setArguments(args);
        	mActivity.pushFragments("TAB_EARN", fITInAd, true,true);
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
