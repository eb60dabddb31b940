package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.InterstitialInteractiveActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.InterstitialInteractiveAction;
import com.meldavo.sound.PlaySoundEffects;

/**
 * Opens an interactive interstitial screen on the earn tab. The fragment receives the action's
 * image URL, its hotspot list as a parcelable list and the dynamic-path exclusion flag. The
 * five-argument execute gives its arguments to the base class before calling the two-argument
 * execute.
 */
public class InterstitialInteractiveActionController extends
		ActionController {
	@Override
	public void execute(View v, Action oAction) {
		        PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		        // Requires an InterstitialInteractiveAction; any other subtype throws
		        // ClassCastException here, after the sound has played but before the fragment is
		        // made.
		        InterstitialInteractiveAction iAction = ((InterstitialInteractiveAction)oAction);
		    	Bundle args = new Bundle();
		    	args.putString("image_url", iAction.getImageUrl() );
		    	// putParcelableArrayList needs getHotSpots to return an ArrayList of Parcelable
		    	// items.
		    	args.putParcelableArrayList("hotspots", iAction.getHotSpots());
		    	args.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());
		    	InterstitialInteractiveActivity fITInAd = new InterstitialInteractiveActivity();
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
