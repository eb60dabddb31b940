/*
 * Opens the Fyber offer wall when the action can be performed and the activity reports Fyber
 * ready. It then advances the compound or dynamic path state without running another action.
 * Otherwise it moves straight on: a compound path runs StringConstant.compoundPathAction, and a
 * dynamic path runs the actionList entry dynamic_path unless the action is excluded. The
 * five-argument execute first starts Fyber with the stored UUID if it has not been started.
 */
package com.meldavo.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.sponsorpay.publisher.SponsorPayPublisher;

public class OfferwallFyberActionController extends ActionController {
	
	Action moAction;
	private static String TAG = "OfferwallFyberActionController";

	@Override
	public void execute(View v, Action oAction) {
		moAction = oAction;
		
		if(oAction.CanPerform() && mActivity.isFyberReady() == true) {
			
			// The base execute runs only on this success path, before the offer wall is launched.
			super.execute(v, oAction);
			
			Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mActivity.getApplicationContext(), Boolean.valueOf(true));
			
			// The result for request code 511 comes back to the activity's onActivityResult, not
			// to this controller.
			mActivity.startActivityForResult(offerWallIntent, 511);
			
			if (StringConstant.onCompoundPath) {
				FunctionsHelper.PostNextCompoundPathState();

			} else if (moAction.isExcudleFromDynamicPath() == false) {
				if (StringConstant.onDynamicPath) {
					FunctionsHelper.PostNextDynamicPathState();
				}
			}
		} else {

			if (StringConstant.onCompoundPath) {
				FunctionsHelper.PostNextCompoundPathState();

				Action oAction1 = StringConstant.compoundPathAction;

				if (oAction1 != null) {

					if (StringConstant.actionControllerFactory == null) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}

					ActionController oActionController = StringConstant.actionControllerFactory
							.construct(mActivity, null,
									null, oAction1.getType());


					oActionController.execute(mActivity, null, null, null,
							oAction1);
				}

			} else if (moAction.isExcudleFromDynamicPath() == false) {
				if (StringConstant.onDynamicPath) {
					FunctionsHelper.PostNextDynamicPathState();
					Action oAction1 = StringConstant.actionList.get("dynamic_path");
					if (oAction1 != null) {

						if (StringConstant.actionControllerFactory == null) {
							StringConstant.actionControllerFactory = new ActionControllerFactory();
						}

						ActionController oActionController = StringConstant.actionControllerFactory
								.construct(mActivity, null,
										null, oAction1.getType());


						oActionController.execute(mActivity, null, null, null,
								oAction1);
					}
				}
			}

		}	
	}
	
	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack,
			ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		
		// Setup is requested before execute(View, Action) checks isFyberReady.
		if(activity.isFyberStarted() == false) {
			activity.setupFyber(AppPref.getInstance().getUUID());
		}

		execute(v, oAction);
	}
}
