/*
 * Shows a list of app offers in a popup, taking up to the action's count of offers in list order
 * from the global incentivized or non-incentivized list, optionally only those of the action's
 * partner. An empty fragment is pushed on the earn tab under the popup. When the source list is
 * null or empty, a no-offer popup appears instead and offers are requested again. Dismissing
 * either popup re-enables the triggering view, runs the post action and advances the compound or
 * dynamic path.
 */
package com.meldavo.controller;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.EmptyFragment;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppOfferInfo;
import com.meldavo.models.AppsListAction;
import com.meldavo.popup.OurListAppPopup;
import com.meldavo.popup.PopupVideoFinished;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.List;

public class AppsListActionController extends ActionController {
	private final static String TAG = "AppsListActionController";
	private AppsListAction moAction;
	private View mView;

	@Override
	public void execute(View view, Action oAction) {
		mView = view;
		moAction = (AppsListAction) oAction;
		List<AppOfferInfo> targetOfferList;
		if (moAction.isIncentivized())
			targetOfferList = StringConstant.IncentiveOfferList;
		else
			targetOfferList = StringConstant.NonincentiveOfferList;
		
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		
		if (targetOfferList != null) {
			if (targetOfferList.isEmpty()) {
				showNoOfferPopup();
			} else {
				String sPartner = moAction.getPartner();
				int nCount = moAction.getCount();
				// Holds the selected offers in source order, capped at the count; with a count of
				// 3 and five matching offers it keeps the first three.
				ArrayList<AppOfferInfo> targetOfferList1 = new ArrayList<AppOfferInfo>();

				if (sPartner != null && !sPartner.isEmpty()) {
					for (AppOfferInfo a : targetOfferList) {
						// nCount goes down only on a match, so offers of other partners do not use
						// up the count.
						if (a.getPartner().equals(sPartner))  {
							targetOfferList1.add(a);
							nCount--;
							// The test is for exactly zero, so a count of 0 becomes -1 and never
							// stops the loop, and every offer, or every matching one, is taken.
							if (nCount == 0) 
								break;
						}
					}
				} else {
					for (AppOfferInfo a : targetOfferList) {
						targetOfferList1.add(a);
						nCount--;
						if (nCount == 0) 
							break;
					}
				}
								
				// When no offer matched the partner, the popup below still opens, with an empty
				// list.
				EmptyFragment fragment = new EmptyFragment();
				mActivity.pushFragments("TAB_EARN", fragment, true, true);

				OurListAppPopup popup = new OurListAppPopup(mActivity, targetOfferList1, moAction);
				popup.show();
				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mView != null) {
							mView.setEnabled(true);
						}
						mActivity.ExecutePostAction(moAction);
						forceNextDynamicAction();
					}
				});
			}
		} else {
			showNoOfferPopup();
		}
		
		// Disabled after the popup is set up; the dismiss listeners enable it again.
		if (view != null) {
			view.setEnabled(false);
		}
	}

	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

	/**
	 * Same transition as in the single-app controller: compound path first, otherwise the dynamic
	 * path unless the post action is POPFRAGMENTS or the action is excluded.
	 */
	private void forceNextDynamicAction() {
		// Force transition to the compound path, or to the dynamic path if PostAction is not PopFragments
		if (StringConstant.onCompoundPath) {
			FunctionsHelper.PostNextCompoundPathState();
			Action oAction = StringConstant.compoundPathAction;
			if (oAction != null) {
				if (StringConstant.actionControllerFactory == null) 
					StringConstant.actionControllerFactory = new ActionControllerFactory();
				
				ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
				oActionController.execute(mActivity, null, null, null, oAction);
			}			
		} else if (Action.PostAction.POPFRAGMENTS != moAction.getPostAction() && !moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
			Action oAction = StringConstant.actionList.get("dynamic_path");
			
			if (oAction != null) {
				if (StringConstant.actionControllerFactory == null) 
					StringConstant.actionControllerFactory = new ActionControllerFactory();
				
				ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
				oActionController.execute(mActivity, null, null, null, oAction);
			}
		}
	}
	
	/**
	 * An empty fragment is pushed here and popped again when the popup is dismissed.
	 */
	private void showNoOfferPopup() {
		mActivity.pushFragments("TAB_EARN", new EmptyFragment(), true, true);
		// The popup takes this action's exclusion flag, the same as the single-app controller
		// passes.
		PopupVideoFinished popup = new PopupVideoFinished(mActivity, 3, moAction.isExcudleFromDynamicPath());

		try {
			popup.show();
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
			mActivity.popFragments();
		}
		// Offers are requested again whether or not the popup was shown.
		FunctionsHelper.getAppOffers(mActivity);
		popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mView != null) {
					mView.setEnabled(true);
				}
				mActivity.popFragments();
				mActivity.ExecutePostAction(moAction);
				forceNextDynamicAction();
			}
		});
	}
}
