/*
 * Carries out an app offer action by picking one offer from the global incentivized or
 * non-incentivized list, optionally narrowed to the action's partner, and showing it either as a
 * modal popup or as a fragment on the earn tab. When the list is null or empty, or no offer
 * matches the partner, a no-offer popup appears over an empty fragment and offers are requested
 * again. Dismissing a popup re-enables the triggering view, runs the action's post action and then
 * advances the compound or dynamic path, which can start another controller through the shared
 * factory.
 */
package com.meldavo.controller;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.EmptyFragment;
import com.meldavo.OurAppOfTheDayFragment;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppAction;
import com.meldavo.models.AppOfferInfo;
import com.meldavo.popup.OurAppOfTheDayPopup;
import com.meldavo.popup.PopupVideoFinished;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.List;

public class AppActionController extends ActionController {
	private final static String TAG = "AppActionController";	
	/**
	 * Kept in fields because the dismiss listeners read them later; a later execute on this shared
	 * instance replaces both.
	 */
	private AppAction moAction;
	private View mView;

	public AppActionController() {
		super();
	}

	@Override
	public void execute(View view, Action oAction) {
		mView = view;		
		// The cast throws ClassCastException if this controller is handed an action of another
		// class.
		moAction = (AppAction) oAction;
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
				// In both branches lmt ends up as an index into targetOfferList.
				int lmt;
				String sPartner = moAction.getPartner();
				int nLen = targetOfferList.size();

				if (sPartner != null && !sPartner.isEmpty()) {
					// We have a partner, select the offer randomly from the sub list
					ArrayList<Integer> aTmp = new ArrayList<Integer>();
					aTmp.clear();
					for (int i = 0; i < nLen; i++) {
						AppOfferInfo a = targetOfferList.get(i);
						if (sPartner.equals(a.getPartner())) {
							// The index into the full list is stored rather than the offer, so the
							// chosen lmt can go straight to targetOfferList.get.
							aTmp.add(i);
						}
					}

					// This early return also skips the setEnabled(false) at the end, so the view
					// stays enabled in this case.
					if (aTmp.size() == 0) {
						showNoOfferPopup();
						return;
					}
					// getRandomNumber(n) gives 0 to n-1, so with three matches it picks one of
					// aTmp's indexes 0 to 2.
					lmt = aTmp.get(FunctionsHelper.getRandomNumber(aTmp.size()));
				} else {
					// No partner, select the offer randomly from the whole list
					lmt = FunctionsHelper.getRandomNumber(nLen);
				}

				if (moAction.isModal()) {
					// Preferred UI means
					OurAppOfTheDayPopup popup = new OurAppOfTheDayPopup(mActivity, targetOfferList.get(lmt), moAction);
					try {
						// A failed show is only logged; the dismiss listener is still attached
						// afterwards.
						popup.show();
					} catch (Exception e) {
						FunctionsHelper.Log((byte) 1, TAG, e);
					}
					popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
							if (mView != null) {
								mView.setEnabled(true);								
							}
							mActivity.ExecutePostAction(moAction);
							forceNextDynamicAction();
						}
					});
				} else {
					// When not preferred UI means
					OurAppOfTheDayFragment fragment = new OurAppOfTheDayFragment();
					// This path attaches no dismiss listener, so no post action or path step runs
					// from this controller here.
					fragment.init(mActivity, targetOfferList.get(lmt), moAction);
					mActivity.pushFragments("TAB_EARN", fragment, true, true);					
				}
			}
		} else {
			showNoOfferPopup();
		}

		// Disabled on every branch except the partner-without-match return; only a dismiss
		// listener turns it back on.
		if (view != null) {
			view.setEnabled(false);
		}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

	/**
	 * The compound path takes priority; the dynamic path is followed only when the post action is
	 * not POPFRAGMENTS, the action is not excluded and onDynamicPath is set.
	 */
	private void forceNextDynamicAction() {
		// Force transition to the compound path, or to the dynamic path if PostAction is not PopFragments
		if (StringConstant.onCompoundPath) {
			FunctionsHelper.PostNextCompoundPathState();
			Action oAction = StringConstant.compoundPathAction;
			if (oAction != null) {
				// The factory is created lazily and kept in StringConstant, so all controllers
				// share one instance and one map.
				if (StringConstant.actionControllerFactory == null)
					StringConstant.actionControllerFactory = new ActionControllerFactory();

				ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
				// construct can return null for an unregistered type, and this call is then
				// skipped.
				if (oActionController != null)
					oActionController.execute(mActivity, null, null, null, oAction);
			}
		} else if (Action.PostAction.POPFRAGMENTS != moAction.getPostAction() && !moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
			// The "dynamic_path" entry of actionList is run through whatever controller its type
			// maps to.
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
	 * Pushes an empty fragment behind the popup; if show throws it is popped at once, otherwise
	 * the dismiss listener pops it.
	 */
	private void showNoOfferPopup() {
		EmptyFragment fragment = new EmptyFragment();
		mActivity.pushFragments("TAB_EARN", fragment, true, true);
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
