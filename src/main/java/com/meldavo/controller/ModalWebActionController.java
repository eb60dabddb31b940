/*
 * Launches ModalWebActivity as a separate activity for a web ad action and expects a result under
 * request code 504. The action itself goes only into the shared StringConstant.curWebAdAction
 * field; the intent extras carry just the dynamic-path exclusion flag.
 */
package com.meldavo.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.ModalWebActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.WebAdAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.StringConstant;

public class ModalWebActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
	   		// The cast requires a WebAdAction. Because it runs first, a wrong subtype throws
	   		// before any sound or launch.
	   		StringConstant.curWebAdAction = (WebAdAction) oAction;
	   		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
			// Launch Activity using intent and pass values
			Bundle args = new Bundle();
			args.putBoolean("isexcludedfromdynamicpath", oAction.isExcudleFromDynamicPath());
			Intent intent = new Intent(mActivity, ModalWebActivity.class);
			mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			intent.putExtras(args);
			// Android delivers the result for request code 504 back to DashboardActivity's
			// onActivityResult.
			mActivity.startActivityForResult(	intent, 504);
		}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
