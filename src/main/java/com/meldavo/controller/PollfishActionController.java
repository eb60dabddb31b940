/*
 * Decides how to present a Pollfish survey for an action. If the action cannot be performed, or no
 * survey is available, the compound or dynamic path moves on to its next action instead. An
 * available survey is shown through PopupPollfish on a dynamic path, or directly through PollFish
 * elsewhere. oAction must be non-null, since it is dereferenced before any check.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.PollfishAction;
import com.meldavo.popup.PopupPollfish;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.pollfish.main.PollFish;

public class PollfishActionController extends ActionController{

	@Override
	public void execute(View v, Action oAction) {
		// The base execute runs before any check, so it runs even when the action is then skipped.
		super.execute(v, oAction);
		
		// A failed CanPerform skips the survey entirely and, like the no-survey case, hands
		// control to the next path action.
		if(!oAction.CanPerform()) {
			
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

			} else if(oAction.isExcudleFromDynamicPath() == false) {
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
		
		else {
        	if (!mActivity.isPollFishSurveyAvailible()) {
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

				} else if(oAction.isExcudleFromDynamicPath() == false) {
					// This branch covers the no-survey case on a non-compound path. An excluded
					// action does nothing here, a dynamic path continues to dynamic_path, and off
					// any dynamic path a PopupPollfish built with true is shown.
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
					} else {
						PopupPollfish loginPopup = new PopupPollfish(mActivity, oAction, true);
						loginPopup.show();
					}
				}
        	} else {
        		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
        		
        		// With a survey available, a dynamic path shows a PopupPollfish built with false
        		// rather than calling PollFish.show here.
        		if (StringConstant.onDynamicPath) {
		        	PopupPollfish loginPopup = new PopupPollfish(mActivity, oAction, false);
		            loginPopup.show();
        		} else {
					// The action is kept in StringConstant.curPollfishAction after the survey is
					// shown. The cast throws ClassCastException unless oAction is a
					// PollfishAction.
					PollFish.show();
					StringConstant.curPollfishAction = (PollfishAction)oAction;
				}
        	}
		}
	}	
	
	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack,
			ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

	
}
