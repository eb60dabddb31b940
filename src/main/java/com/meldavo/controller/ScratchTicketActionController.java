/*
 * Shows the scratch ticket popup with the win sound, but only if a ticket is available and has not
 * been shown yet. Otherwise it does nothing. The action and view are ignored; the ticket comes
 * from FunctionsHelper.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.ScratchTicket;
import com.meldavo.popup.PopupScratchTicket;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;

public class ScratchTicketActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
		
		// The ticket comes from shared helper state, not from the action argument.
		ScratchTicket oTicket = FunctionsHelper.getScratchTicket();

		// A null ticket or one already shown ends the call silently, with no sound or popup.
		if (oTicket != null && !oTicket.isShown()) {
			PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ST_WINPRICE);
			PopupScratchTicket popup = new PopupScratchTicket(mActivity);
			popup.show();
		}
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
