/*
 * Fetches an offer for an action asynchronously while a progress dialog is shown. On success it
 * pushes a PretioFragment onto the "TAB_EARN" stack, carrying the reward URL and the exclusion
 * flag. On failure it advances whichever path is active. Compound paths run the stored compound
 * action. Dynamic paths, for non-excluded actions, run the action stored under "dynamic_path".
 * Completion arrives through an OnPretioCompleteListener, which must be attached before getOffer
 * is called.
 */
package com.meldavo.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.PretioFragment;
import com.meldavo.httpclient.AsyncPretioOffer;
import com.meldavo.interfaces.OnPretioCompleteListener;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.PretioAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;

public class PretioActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
		// Declared final so the anonymous listener below can read the action's exclusion flag.
		final PretioAction oPretioAction = (PretioAction) oAction;
		
		// The dialog stays up for the whole request and is dismissed at the end of onComplete on
		// both branches.
		LTWProgressDialog.show(mActivity);
		// Also final because the listener reads the reward URL back from this same request object
		// after it completes.
		final AsyncPretioOffer pretioReq = new AsyncPretioOffer(mActivity, oPretioAction);
		pretioReq.setOnCompleteListener(new OnPretioCompleteListener() {
			
			@Override
			public void onComplete(boolean bSucceeded) {
				if(bSucceeded)
				{
					final Bundle bundle = new Bundle();
					// The reward URL is only read on success, after the request has filled it in.
					bundle.putString("url", pretioReq.getRewardUrl());
					bundle.putBoolean("isexcludedfromdynamicpath", oPretioAction.isExcudleFromDynamicPath());
					
					final PretioFragment fragment = new PretioFragment();
					fragment.setArguments(bundle);
					// The fragment is added to the "TAB_EARN" stack. The two true flags are passed
					// exactly as the other controllers pass them.
					mActivity.pushFragments("TAB_EARN", fragment, true, true);
				}
				else
				{
					// No offer: advance to the next step of the active compound or dynamic path
					if(StringConstant.onCompoundPath)
					{
						// Posting happens before reading compoundPathAction, so the action that
						// runs is whatever the shared field holds after the post.
						FunctionsHelper.PostNextCompoundPathState();
						
						Action oNextAction = StringConstant.compoundPathAction;
						if (oNextAction != null) {
			                
			                // The shared factory is created lazily here, the same way as in the
			                // other path-advancing controllers.
			                if (StringConstant.actionControllerFactory == null)
			                {
			                    StringConstant.actionControllerFactory = new ActionControllerFactory();
			                }
			                
			                ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oNextAction.getType());
			                
			                oActionController.execute(mActivity, null, null, null, oNextAction);
						}
					}
					else 
					{
						// Excluded actions never advance the dynamic path. When neither path
						// applies, a failed offer just dismisses the dialog.
						if(!oPretioAction.isExcudleFromDynamicPath())
						{
			                if (StringConstant.onDynamicPath) {
			                    FunctionsHelper.PostNextDynamicPathState();
			                    // If no action is stored under this key, nothing runs and only the
			                    // dialog is dismissed.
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
				
				// Dismissal comes after any chained execute, so a following action starts while
				// this dialog is still showing.
				LTWProgressDialog.dismiss();
			}
		});
		// Called only after the listener is set, so the completion callback cannot be missed.
		pretioReq.getOffer();
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction) {
		
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}
	

}
