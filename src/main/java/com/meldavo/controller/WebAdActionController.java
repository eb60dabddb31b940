/*
 * Handles a web ad action and stores it in StringConstant.curWebAdAction for other code to read.
 * An empty external link shows the ad inside the app in a WebAdFragment on the earn tab. A
 * non-empty link gets extra parameters appended, advances the compound or dynamic path and runs
 * its next action, then opens in a viewing intent.
 */
package com.meldavo.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.WebAdFragment;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.WebAdAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class WebAdActionController extends ActionController
{
    private static final String TAG = "WebAdActionController";

    @Override
    public void execute(View viewSender, Action oAction) {
        StringConstant.curWebAdAction = (WebAdAction) oAction;

        PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
        String sExternalLinkUrl = StringConstant.curWebAdAction.getExternalLinkUrl();
        // getExternalLinkUrl must not return null, since isEmpty is called on it. An empty string
        // means the ad is shown in the app.
        boolean bShowWithinApp = sExternalLinkUrl.isEmpty();
        if ( bShowWithinApp ) // not an external link - show within the app
		{
			Bundle bundle = new Bundle();
			// The fragment receives the exclusion flag so it can decide by itself whether to
			// advance the dynamic path.
			bundle.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());

            WebAdFragment newFragment = new WebAdFragment();
            newFragment.setArguments(bundle);
            mActivity.pushFragments("TAB_EARN", newFragment, true, true);
        } else  {
			sExternalLinkUrl = MeldavoHttpClient.appendAdditionParam(mActivity, sExternalLinkUrl);
			// The path is advanced and its next action started before the link opens, so the app
			// has moved on when the user returns.
			if (StringConstant.onCompoundPath) {
				FunctionsHelper.PostNextDynamicPathState();
				Action oNextAction = StringConstant.compoundPathAction;
				if (oNextAction != null) {
					if (StringConstant.actionControllerFactory == null) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}
					ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oNextAction.getType());
					oActionController.execute(mActivity, null, null, null, oNextAction);
				}
			} else {
				if (!oAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
					FunctionsHelper.PostNextDynamicPathState();
					Action oNextAction = StringConstant.actionList.get("dynamic_path");
					if(oNextAction!=null) {
						if (StringConstant.actionControllerFactory == null) {
							StringConstant.actionControllerFactory = new ActionControllerFactory();
						}
						ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oNextAction.getType());
						oActionController.execute(mActivity, null, null, null, oNextAction);
					}
				}
			}

			// ACTION_VIEW lets the system choose an app, usually a browser, to open the
			// parameterised URL.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sExternalLinkUrl));
			mActivity.startActivity(browserIntent);
		}

    }

	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction)
	{
		// The base class receives the context first, and then the two-argument execute does the
		// work.
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
