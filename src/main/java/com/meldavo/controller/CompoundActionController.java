package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;

/**
 * Runs the step at the current index of the compound path's action sequence, handing it to the
 * controller built for that step's own action type.
 */
public class CompoundActionController extends ActionController {
	private final static String TAG = "CompoundActionController";

	@Override
	public void execute(View v, Action oAction) {
		FunctionsHelper.Log((byte) 3, 
				TAG, 
				"Entered execute() method" + oAction.getName());
		String sAction = "";
		if ( null != StringConstant.compoundPathAction ) {
			ArrayList<String> aCompoundActions = 
					StringConstant.compoundPathAction.getActionsSequence();
			// Past the last step the index goes back to 0 and nothing runs, so the next visit
			// starts again at the first step.
			if ( StringConstant.curCompoundPathIndex >= aCompoundActions.size() ) {
				// reset current compound path action to the first action
				// in the next visit to the compound page
				StringConstant.curCompoundPathIndex = 0;
				return;
			}
			sAction = aCompoundActions.get(StringConstant.curCompoundPathIndex);
		}
		// An empty name means no compound path is set; the index is then reset to 0.
		if ( null != sAction && !sAction.isEmpty() ) {
			// execute the next reward in the compound reward
			Action oRealAction = StringConstant.actionList.get(sAction);
			if ( null != oRealAction ) {
				FunctionsHelper.Log((byte) 3, 
						TAG,
						oRealAction.getName());
				try {
					// Send Google Analytics compound path data
					// track starting of compound path completion
					if ( StringConstant.curCompoundPathIndex < 0 ) {
						// A negative index logs the start event; steps below 10 are padded to two
						// digits, so index 0 logs "CompoundStep01" and index 11 logs
						// "CompoundStep12".
						AnalyticsManager.getInstance().LogEvent("CompoundStepStarted");
					} else if ( (StringConstant.curCompoundPathIndex + 1) < 10 ) {
						String sTmp = "CompoundStep0" + Integer.toString(StringConstant.curCompoundPathIndex + 1);
						AnalyticsManager.getInstance().LogEvent(sTmp);
					} else {
						String sTmp = "CompoundStep" + Integer.toString(StringConstant.curCompoundPathIndex + 1);
						AnalyticsManager.getInstance().LogEvent(sTmp);
					}
					// construct the controller for the action type
					if ( null == StringConstant.actionControllerFactory ) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}
					ActionController oActionController = StringConstant.actionControllerFactory.
							construct(mActivity,mfbCallBack, mHolder, oRealAction.getType());
					// Set before the inner execute so the step's controller can see it is on a
					// compound path and post the next state itself.
					StringConstant.onCompoundPath = true;
					// execute the action
					oActionController.execute(mActivity, mfbCallBack, mHolder, v, oRealAction);
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, 
							TAG + " ", 
							e);
					// A failed step clears the flag, so later controllers no longer advance the
					// compound path.
					StringConstant.onCompoundPath = false;
				}
			} else {
				// update the next state of the compound path
				FunctionsHelper.PostNextCompoundPathState();
				// jump to the next compound action and execute it
				execute(v, oAction);
			}
		} else {
			// reset current compound path action to the first action
			StringConstant.curCompoundPathIndex = 0;
		}
	}
	
	/**
	 * Stores the shared fields through the base class before running, since the no-context execute
	 * reads mActivity, mfbCallBack and mHolder.
	 */
	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder,
			View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}
	
}
