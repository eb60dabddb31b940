/*
 * Opens an interactive interstitial popup for an action after playing the shared button sound. The
 * five-argument execute runs the base class version first and then hands off to the two-argument
 * execute. That overload builds a PopupInterstitialInteractiveDialog from mActivity and the
 * action.
 */
package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.InterstitialInteractiveAction;
import com.meldavo.popup.PopupInterstitialInteractiveDialog;
import com.meldavo.sound.PlaySoundEffects;

public class PopupInterstitialInteractiveActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		// The cast throws ClassCastException if the factory routed a different Action subtype
		// here.
		InterstitialInteractiveAction iAction = (InterstitialInteractiveAction)oAction;
		Bundle bundle = new Bundle();
		bundle.putString("image_url", iAction.getImageUrl());
		bundle.putParcelableArrayList("hotspots", iAction.getHotSpots());
        bundle.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());

		// The dialog is given the activity and the whole action object.
		PopupInterstitialInteractiveDialog popupWeb = new PopupInterstitialInteractiveDialog(mActivity, oAction);
		popupWeb.show();
	}
	
	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		// The base handling runs before the popup so inherited state such as mActivity is in place
		// when the other overload uses it.
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}
}
