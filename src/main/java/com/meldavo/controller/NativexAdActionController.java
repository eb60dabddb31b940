/*
 * Shows a NativeX ad for an AdNativexAction when the activity reports one ready, and otherwise
 * falls back according to the path mode. Outside a dynamic path it covers the earn tab with an
 * empty fragment and a no-offer popup. On a compound path it advances the compound state and runs
 * StringConstant.compoundPathAction. On a dynamic path it advances that state and runs the
 * actionList entry dynamic_path, unless the action is excluded from dynamic paths. The action is
 * kept in moAction so that showNoOfferPopup can read it.
 */
package com.meldavo.controller;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.EmptyFragment;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AdNativexAction;
import com.meldavo.popup.PopupVideoFinished;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.nativex.monetization.MonetizationManager;

public class NativexAdActionController extends ActionController{

	private String TAG = "NativexAdActionController";
	private AdNativexAction moAction;
	
	@Override
	public void execute(View v, Action oAction) {
		
		moAction = (AdNativexAction) oAction;
		
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		
		if(mActivity.isNativeXAdReady()) {
			mActivity.initNativeAd(oAction);
			
			// An action with 0 entries is shown with the Incentive placement; any other entry
			// count uses Non-incentive.
			MonetizationManager.showReadyAd(mActivity, (0L == moAction.getEntries() ? "Incentive" : "Non-incentive"), mActivity);
			
		} else {
			// Execute None if fail show ad
			if(StringConstant.onDynamicPath == false) {
				// push an empty fragment then show the no-offer popup
				showNoOfferPopup();

			} else if(StringConstant.onCompoundPath) {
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

			} else if(oAction!= null && oAction.isExcudleFromDynamicPath() == false) {
				// This is reached only with onDynamicPath true and onCompoundPath false. An action
				// flagged as excluded from dynamic paths gets no fallback at all.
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
		execute(v, oAction);
	}
	
	private void showNoOfferPopup() {
		EmptyFragment frg = new EmptyFragment();
		// The fragment pushed here is popped again either when show throws or when the popup is
		// dismissed, so the earn tab returns to its previous fragment in both cases.
		mActivity.pushFragments("TAB_EARN", frg, true, true);
        PopupVideoFinished loginPopup = new PopupVideoFinished(mActivity, 3, moAction.isExcudleFromDynamicPath());
        try {
            loginPopup.show();
        } catch (Exception e) {
        	FunctionsHelper.Log((byte) 1, TAG , e);
			mActivity.popFragments();
        }
        loginPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
        	@Override
        	public void onDismiss(DialogInterface dialog) {
				mActivity.popFragments();
        	}
        });
	}
}
