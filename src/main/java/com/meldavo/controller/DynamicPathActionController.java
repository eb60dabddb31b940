package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.DynamicPathAction;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the next action of a dynamic path and runs it through the controller for that action's
 * type.
 */
public class DynamicPathActionController extends ActionController {
	private final static String TAG = "DynamicPathActionController";
	private ArrayList<String> maAnchorDynamicPathType;
	
	public DynamicPathActionController() {
		maAnchorDynamicPathType = new ArrayList<String>();
		// Only "poll" actions are anchor points, where a resumed path picks up.
		String[] asType = {"poll"};
		maAnchorDynamicPathType.addAll( Arrays.asList(asType) );
	}
	
	@Override
	public void execute(View v, Action oAction) {
		FunctionsHelper.Log((byte) 3, 
				TAG, 
				"Entered execute() method");
		StringConstant.dynamicPathAction = (DynamicPathAction)oAction;
		// execute the next reward in the dynamic path
		ArrayList<String> aDynamicPathActions = 
				StringConstant.dynamicPathAction.getActionsSequence();
		ArrayList<String> aCompletedActions = 
				StringConstant.userInfoInst.getCompletedActions();
		String sAction = "";
		// With no completed actions the current index is used as it stands, so it must lie within
		// the sequence.
		if ( 0 == aCompletedActions.size() ) {
			// nothing completed so do the dynamic path action at the current index
			sAction = aDynamicPathActions.get( StringConstant.curDynamicPathIndex );
		} else if ( null == StringConstant.curDynamicPathAction ) {
			// search for the next dynamic path action anchor point
			FunctionsHelper.Log((byte) 3,
					TAG,
					"Searching for next anchor point in dynamic path..." );
			// Takes the first action that is not completed, is in the action list and has an
			// anchor type; completed or non-anchor actions are passed over. If none match, sAction
			// stays empty and the path ends.
			for ( String sActionTmp : aDynamicPathActions ) {
				FunctionsHelper.Log((byte) 3,
						TAG,
						"Verifying completion of " + sActionTmp + " action..." );
				if ( -1 == aCompletedActions.indexOf(sActionTmp) ) {
					// not completed, so see if action is anchor type
					Action oActionTmp = StringConstant.actionList.get(sActionTmp);
					if ( null != oActionTmp ) {
						String sType = oActionTmp.getType();
						if ( -1 != maAnchorDynamicPathType.indexOf(sType) ) {
							// this is the next anchor point for the 
							// dynamic path
							FunctionsHelper.Log((byte) 3,
									TAG,
									sActionTmp + " action IS NEXT UP." );
							sAction = sActionTmp;
							StringConstant.curDynamicPathIndex = aDynamicPathActions.indexOf(sAction);
							break;
						}
						FunctionsHelper.Log((byte) 3,
								TAG,
								sActionTmp + " action not an anchor." );
					}
				}
				FunctionsHelper.Log((byte) 3,
						TAG,
						sActionTmp + " action is complete." );
			}
		} else {
			// A remembered current action overrides both the index and the anchor search.
			sAction = StringConstant.curDynamicPathAction.getName();
		}
		// Empty here means no action was left to run, so the path is closed and the user is sent
		// to tab 1.
		if ( sAction.isEmpty() ) {
			// everything completed, so set dynamic path flag to false
			// so page can be reset
			StringConstant.onDynamicPath = false;
			// switch to main menu tab 1
			mActivity.setCurrentTab(1);
		} else {
			Action oRealAction = StringConstant.actionList.get(sAction);
			// execute the action
			if ( null != oRealAction ) {
				try {
					// track starting of dynamic path completion
					if ( StringConstant.curDynamicPathIndex < 0 ) {
						// Event names carry the path version; index 0 gives "Step01", index 9
						// gives "Step10".
						AnalyticsManager.getInstance().LogEvent("DynamicPath" + StringConstant.dynamicPathAction.getVer() + "StepStarted");
					} else if ( (StringConstant.curDynamicPathIndex + 1) < 10 ) {
						String sTmp = "DynamicPath" + StringConstant.dynamicPathAction.getVer() + "Step0" + Integer.toString(StringConstant.curDynamicPathIndex + 1);
						AnalyticsManager.getInstance().LogEvent(sTmp);
					} else {
						String sTmp = "DynamicPath" + StringConstant.dynamicPathAction.getVer() + "Step" + Integer.toString(StringConstant.curDynamicPathIndex + 1);
						AnalyticsManager.getInstance().LogEvent(sTmp);
					}
					if ( null == StringConstant.actionControllerFactory ) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}
					ActionController oActionController = StringConstant.actionControllerFactory.
							construct(mActivity,mfbCallBack, mHolder, oRealAction.getType());
					// Both set before the inner execute so that controller posts the next dynamic
					// path state.
					StringConstant.onDynamicPath = true;
					oRealAction.SetExcludeFromDynamicPath(false);
					oActionController.execute(mActivity, mfbCallBack, mHolder, v, oRealAction);
				} catch(Exception e) {
					FunctionsHelper.Log((byte) 1, 
							TAG + " ", 
							e);
					StringConstant.onDynamicPath = false;
					// switch to main menu tab 1
					mActivity.setCurrentTab(1);
				}
			} else {
				// An action name missing from the list also ends the path rather than skipping
				// ahead.
				StringConstant.onDynamicPath = false;
				// switch to main menu tab 1
				mActivity.setCurrentTab(1);
			}
		}
	}
	
	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder,
			View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}
	
}
