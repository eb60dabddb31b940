/*
 * Runs one step of a stored multi-action sequence per call. The sequence and a step index live in
 * StringConstant, so consecutive calls walk the steps in order and then wrap back to the first.
 * Each step name is looked up in StringConstant.actionList, logged as a numbered analytics event,
 * and handed to a controller built by the shared ActionControllerFactory. The five-argument
 * execute passes the activity, callback and holder to the base class before the step runs.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.MultiAction;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.Collections;

public class MultiActionController extends ActionController {
	private static final String TAG = "MultiActionController";
	@Override
	public void execute(View v, Action oAction) {
		FunctionsHelper.Log((byte) 3, TAG, "Entered execute() method" + oAction.getName());

		// The sequence is captured only while StringConstant.multiAction is null, so a later call
		// keeps stepping through the stored sequence even if a different oAction is passed.
		if (StringConstant.multiAction == null) {
			StringConstant.multiAction = (MultiAction) oAction;
			StringConstant.curMultiActionIndex = 0;
			StringConstant.curMultiAction = null;
		}

		ArrayList<String> aActions = StringConstant.multiAction
				.getActionsSequence();

		// Wrapping happens before the empty check. With a three-step list, an index of 3 returns
		// to 0 and the first step runs again.
		if (StringConstant.curMultiActionIndex >= aActions.size()) {
			// Done.
			StringConstant.curMultiActionIndex = 0;
		}

		if (aActions.isEmpty()) {
			return;
		}

		String sAction = aActions.get(StringConstant.curMultiActionIndex);

		if (sAction == null || sAction.isEmpty()) {
			// Done
			StringConstant.curMultiActionIndex = 0;
		} else {
			Action oRealAction = StringConstant.actionList.get(sAction);

			if (oRealAction != null) {
				FunctionsHelper.Log((byte) 3, TAG, oRealAction.getName());

				try {

					// Step numbers are one-based and padded to two digits below ten: index 0 logs
					// Multi_ActionStep01 and index 9 logs Multi_ActionStep10.
					if (StringConstant.curMultiActionIndex < 0) {
						AnalyticsManager.getInstance().LogEvent(
								"Multi_ActionStepStarted");
					} else if (StringConstant.curMultiActionIndex + 1 < 10) {

						String sTmp = "Multi_ActionStep0"
								+ Integer.toString(StringConstant.curMultiActionIndex + 1);

						AnalyticsManager
								.getInstance()
								.LogEvent(sTmp);
					} else {
						String sTmp = "Multi_ActionStep"
								+ Integer.toString(StringConstant.curMultiActionIndex + 1);

						AnalyticsManager
								.getInstance()
								.LogEvent(sTmp);
					}

					if (StringConstant.actionControllerFactory == null) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}

					ActionController oActionController = StringConstant.actionControllerFactory
							.construct(mActivity, mfbCallBack, mHolder,
									oRealAction.getType());

					oActionController.execute(mActivity, mfbCallBack, mHolder,
							v, oRealAction);

					// The index advances only after the step's controller returns. If construction
					// or execution throws, the catch leaves the index unchanged, so the next call
					// retries the same step.
					++StringConstant.curMultiActionIndex;
					
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, "CompoundActionController ",
							e);
				}

			} else {
				// A step name not found in actionList is skipped by recursing to the next index in
				// the same call, while some step of the sequence is in actionList.
				++StringConstant.curMultiActionIndex;
				if (!Collections.disjoint(aActions, StringConstant.actionList.keySet())) {
					execute(v, oAction);
				}
			}
		}

	}
	
	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack, ProgressBar holder,
			View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		
		execute(v, oAction);
	}
}
