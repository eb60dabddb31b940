/*
 * Shows the non-modal Facebook offer screen on the earn tab for a Facebook action, but only while
 * user info exists and the share is not yet completed.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.FacebookNonModalActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.StringConstant;

public class FacebookModelessActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		if (StringConstant.userInfoInst!=null && StringConstant.userInfoInst.getFbShareCompleted() != true) {
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				// This fragment receives the whole action through init rather than a Bundle of
				// arguments, unlike the other screens these controllers push.
				FacebookNonModalActivity fNMfbOfferAd = new FacebookNonModalActivity();
				fNMfbOfferAd.init(oAction);
				mActivity.pushFragments("TAB_EARN", 
						fNMfbOfferAd, 
						true,true);
		}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
