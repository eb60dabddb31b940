/*
 * Handles a deals action by playing the button sound and pushing a new OfferWallActivity fragment
 * onto the TAB_EARN stack, with the action's dynamic-path exclusion flag passed as an argument.
 * The five-argument execute hands its arguments to the base class first, then calls the
 * two-argument execute, which uses mActivity.
 */
package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.offerwall.OfferWallActivity;
import com.meldavo.sound.PlaySoundEffects;

public class DealsTrialPayActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
			Bundle args = new Bundle();
			args.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());
			OfferWallActivity fOffer = new OfferWallActivity();
			fOffer.setArguments(args);
			mActivity.pushFragments("TAB_EARN", fOffer, true,true);
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);		
	}

}
