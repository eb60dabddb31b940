/*
 * Shows the cached list of NativeX incentive spin offers in a popup, or a video-finished popup
 * when that cache is null or empty. The triggering view is disabled once a popup is shown. Each
 * popup's dismiss listener re-enables the view, reaching it through the mView field. Only the
 * empty-list popup, on dismiss, runs the activity's post action and then forceNextDynamicAction,
 * which moves a compound or dynamic path on to its next action. The empty and null cases also
 * request fresh offers through FunctionsHelper.getAppOffers.
 */
package com.meldavo.controller;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.popup.NativexListAppPopup;
import com.meldavo.popup.PopupVideoFinished;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class NativexListIncentivizedSpinActionController extends ActionController {
	
	/**
	 * Both fields are overwritten on each call and read later by the dismiss listeners. A second
	 * call before a dismiss therefore points the first popup's listener at the newer view and
	 * action.
	 */
	private View mView;
	private Action moAction;

	@Override
	public void execute(View v, Action oAction) {		
		mView = v;
		moAction = oAction;
		
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				
		if(StringConstant.nativeIncentiveSpinOfferList != null) {
			if(StringConstant.nativeIncentiveSpinOfferList.isEmpty()) {
				
				//send log
				AnalyticsManager.getInstance().LogEvent("Nativex cached incentive with spin app list is empty");
				
				// hien popup video finished
				PopupVideoFinished loginPopup = new PopupVideoFinished(mActivity, 3, oAction.isExcudleFromDynamicPath());
    	        loginPopup.show();
    	        
    	        // request lai app list, de lan sau dung
    	        FunctionsHelper.getAppOffers(mActivity);
    	        
    	        loginPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        	@Override
		        	public void onDismiss(DialogInterface dialog) {
		        		if (mView!= null) {
		        			mView.setEnabled(true);
		        		}

		        		// The post action runs before the path is advanced. forceNextDynamicAction
		        		// reads moAction, which holds the action of the latest call.
		        		mActivity.ExecutePostAction(moAction);

		        		forceNextDynamicAction();
		        	}
		        });
			} else {
				NativexListAppPopup loginPopup = new NativexListAppPopup(mActivity, StringConstant.nativeIncentiveSpinOfferList, oAction);
    	        loginPopup.show();
    	        
				AnalyticsManager.getInstance().LogEvent("Bonus - Non-incentivized");
				
				loginPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        	@Override
		        	public void onDismiss(DialogInterface dialog) {
		        		if (mView != null) {
		        			mView.setEnabled(true);
		        		}
		        	}
		        });
			}
			
		} else {
			//send log
			AnalyticsManager.getInstance().LogEvent("Nativex cached incentive with spin app list is empty");
			
			// hien popup video finished
			PopupVideoFinished loginPopup = new PopupVideoFinished(mActivity, 3, oAction.isExcudleFromDynamicPath());
	        loginPopup.show();
	        
	        // request lai app list, de lan sau dung
	        FunctionsHelper.getAppOffers(mActivity);
	        
	        loginPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	@Override
	        	public void onDismiss(DialogInterface dialog) {
	        		if (mView != null) {
	        			mView.setEnabled(true);
	        		}
	        	}
	        });
		}

		// The view is disabled after the popup is shown in every branch, including the null-list
		// case. A null view skips both this step and the later re-enable.
		if (v != null){
			v.setEnabled(false);
		}
	}
	
	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack,
			ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

	private void forceNextDynamicAction() {
		if (StringConstant.onCompoundPath) {
			FunctionsHelper.PostNextCompoundPathState();

			Action oAction = StringConstant.compoundPathAction;

			if (oAction != null) {

				if (StringConstant.actionControllerFactory == null) {
					StringConstant.actionControllerFactory = new ActionControllerFactory();
				}

				ActionController oActionController = StringConstant.actionControllerFactory
						.construct(mActivity, null,
								null, oAction.getType());


				oActionController.execute(mActivity, null, null, null,
						oAction);
			}

		} else if (Action.PostAction.POPFRAGMENTS != moAction.getPostAction() && moAction.isExcudleFromDynamicPath() == false) {
			// Compound paths take priority. Otherwise, an action whose post action is
			// POPFRAGMENTS, or that is excluded from dynamic paths, does not continue the dynamic
			// path.
			if (StringConstant.onDynamicPath) {
				Action oAction = StringConstant.actionList.get("dynamic_path");
				if (oAction != null) {

					if (StringConstant.actionControllerFactory == null) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}

					ActionController oActionController = StringConstant.actionControllerFactory
							.construct(mActivity, null,
									null, oAction.getType());


					oActionController.execute(mActivity, null, null, null,
							oAction);
				}
			}
		}
	}
}
