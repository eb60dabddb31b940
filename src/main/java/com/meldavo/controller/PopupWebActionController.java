/*
 * Handles a web ad action in one of two ways, depending on whether it carries an external link
 * URL. An empty URL shows an in-app PopupWebDialog. Otherwise the URL gets extra parameters and
 * opens in a web view activity. The path then moves on: on a compound path the stored compound
 * action runs next. Otherwise, on a dynamic path, the action stored under "dynamic_path" runs
 * next, unless this action is excluded from dynamic paths. The current action is kept in a static
 * field, and the controller factory is shared through StringConstant.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.WebAdAction;
import com.meldavo.popup.PopupWebDialog;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PopupWebActionController extends ActionController {

	private final static String TAG = "PopupWebActionController";
	
	@Override
	public void execute(View v, Action oAction) {
		// Stored in a shared static field so other code can read the active web ad. The cast
		// throws if the action is not a WebAdAction.
		StringConstant.curWebAdAction = (WebAdAction) oAction;
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		
		String sExternalLinkUrl = StringConstant.curWebAdAction.getExternalLinkUrl();
		// A null URL would throw here. Only an empty string selects the in-app popup branch.
		if(sExternalLinkUrl.isEmpty())
		{			
			PopupWebDialog popupWeb = new PopupWebDialog(mActivity, oAction);
			popupWeb.show();
		}
		else
		{
			// Extra parameters are appended before launch. The exclusion flag travels with the web
			// view so it knows whether this step belongs to the dynamic path.
			sExternalLinkUrl = MeldavoHttpClient.appendAdditionParam(mActivity, sExternalLinkUrl);
			FunctionsHelper.spawnWebviewActivity(mActivity, oAction.isExcudleFromDynamicPath(), sExternalLinkUrl);
			
			// Advance to the next step of the active compound or dynamic path
			if(StringConstant.onCompoundPath)
			{
				// The next compound state is posted first. The shared compoundPathAction is read
				// only after that call.
				FunctionsHelper.PostNextCompoundPathState();
				
				Action oNextAction = StringConstant.compoundPathAction;
				if (oNextAction != null) {
	                
	                // The factory is created lazily on first use and kept in a static field, so
	                // every controller reuses one instance.
	                if (StringConstant.actionControllerFactory == null)
	                {
	                    StringConstant.actionControllerFactory = new ActionControllerFactory();
	                }
	                
	                ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oNextAction.getType());
	                
	                // Callback, holder and view are passed as null. The next controller's own
	                // execute chains the path further.
	                oActionController.execute(mActivity, null, null, null, oNextAction);
				}
			}
			else 
			{
				// The compound path takes precedence. The dynamic path is only followed when no
				// compound path is active and this action is not excluded.
				if(!oAction.isExcudleFromDynamicPath())
				{
	                if (StringConstant.onDynamicPath) {
	                    FunctionsHelper.PostNextDynamicPathState();
	                    // A missing "dynamic_path" entry gives null, and then no further action
	                    // runs.
	                    Action oNextAction = StringConstant.actionList.get("dynamic_path");
	                    if (oNextAction != null) {
	                        
	                        if (StringConstant.actionControllerFactory == null)
	                        {
	                            StringConstant.actionControllerFactory = new ActionControllerFactory();
	                        }
	                        
	                        ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oNextAction.getType());
	                        
	                        oActionController.execute(mActivity, null, null, null, oNextAction);
	                    }
	                }
				}
			}
		}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}
}
