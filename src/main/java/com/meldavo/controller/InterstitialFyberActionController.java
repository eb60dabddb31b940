/*
 * Shows a Fyber interstitial for an action and then advances whichever path is active, with the
 * compound path taking priority over the dynamic path. When the ad cannot be shown, it requests a
 * new one and still advances the path state. It then re-runs the compound action or the
 * "dynamic_path" action through the factory, so the path moves on to its next step. The
 * five-argument execute starts Fyber with the stored UUID, if needed, before running the
 * two-argument execute.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class InterstitialFyberActionController extends ActionController {

	private static String TAG = "InterstitialFyberActionController";
	private static final int OFFERWALL_REQUEST_CODE = 879510;
	
	/**
	 * Holds the action last passed to execute; the dynamic-path checks below read its exclusion
	 * flag.
	 */
	Action moAction;
	
	@Override
	public void execute(View v, Action oAction) {
				moAction = oAction;
				super.execute(v, oAction);
				// The ad is shown only if the action's own CanPerform check passes and an
				// interstitial is ready. If either fails, the code takes the fetch-and-skip branch
				// instead.
				if ( oAction.CanPerform() && mActivity.isInterstitialFyberReady() ) {
					mActivity.initInterstitialFyberAction(oAction);
					PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
					mActivity.showInterstitialFyber();
					if ( StringConstant.onCompoundPath ) {
						FunctionsHelper.PostNextCompoundPathState();
					} else if ( (false == moAction.isExcudleFromDynamicPath()) &&
							(StringConstant.onDynamicPath) ) {
						// update dynamic path state
						FunctionsHelper.PostNextDynamicPathState();
					}
				} else {
					mActivity.fretchInterstitialFyber();
					// update the state of the compound path
					if ( StringConstant.onCompoundPath ) {
						FunctionsHelper.PostNextCompoundPathState();
						Action oActionTmp = StringConstant.compoundPathAction;
						if ( null != oActionTmp ) {
							if ( null == StringConstant.actionControllerFactory ) {
								StringConstant.actionControllerFactory = new ActionControllerFactory();
							}
							// The re-run gets a null callback, holder and view, so the path
							// controller runs without them.
							ActionController oActionController = StringConstant.actionControllerFactory.
								construct(mActivity,null, null, oActionTmp.getType());
							oActionController.execute(mActivity, null, null, null, oActionTmp);
						}
					} else if ( (false == moAction.isExcudleFromDynamicPath()) &&
							(StringConstant.onDynamicPath) ) {
						// update dynamic path state
						FunctionsHelper.PostNextDynamicPathState();
						Action oActionTmp = StringConstant.actionList.get("dynamic_path");
						if ( null != oActionTmp ) {
							if ( null == StringConstant.actionControllerFactory ) {
								StringConstant.actionControllerFactory = new ActionControllerFactory();
							}
							ActionController oActionController = StringConstant.actionControllerFactory.
								construct(mActivity,null, null, oActionTmp.getType());
							oActionController.execute(mActivity, null, null, null, oActionTmp);
						}
					}
				}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		// setupFyber is called only when isFyberStarted reports false; otherwise the existing
		// setup is reused.
		if (!activity.isFyberStarted()) {
			activity.setupFyber(AppPref.getInstance().getUUID());
		}
		execute(v, oAction);
	}

}
