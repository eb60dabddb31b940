/*
 * Loads a PelmevexAPI placement for a PelmevexAction. It builds a map of display texts chosen by
 * the action's zone, shows a progress dialog while loading and saves the action in
 * StringConstant.curPelmeVexAction. The five-argument execute gives its arguments to the base
 * class before running the two-argument execute.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.PelmevexAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.pelmevex.android.api.PelmevexAPI;

import java.util.HashMap;

public class PelmevexActionController extends ActionController {

	@Override
	public void execute(View v, Action oAction) {
    		PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
			 HashMap<String, String> vars = new HashMap<String, String>();
			 PelmevexAction oPelmevexAction = (PelmevexAction)oAction;

			 // The entry count is turned into text for the messages; for example, 25 becomes "25"
			 // in "Tap to get 25 entries".
			 String sEntries = Long.toString(oPelmevexAction.getEntries());
			 // Zone names are matched exactly and case-sensitively. A null zone throws
			 // NullPointerException here, and any zone not matched gets only loadingText.
			 if(oPelmevexAction.getZone().equals("Android_Views")){
				 
			    vars.put("optinbuttonText", "Tap to get "+ sEntries +" entries");
			    vars.put("enticeText", "Watch the short message and");
			    vars.put("rescueTitle", "earn entries");
			    vars.put("rescueText", "Earn "+ sEntries +" entries after the short message");
			    vars.put(
						"rewardText",
								oPelmevexAction.getRewardTxt());
	
				vars.put("rewardIcon", "http://img.sample.example/app/logo_icon.png");
			 }else if(oPelmevexAction.getZone().equals("Android_Rewards")){
				 
				vars.put("rewardText", oPelmevexAction.getRewardTxt());
				vars.put("achievementText", oPelmevexAction.getAchievementTxt());
				vars.put("rewardIcon", "http://img.sample.example/app/logo_icon.png");
			    vars.put("gameName", "http://img.sample.example/app/logo_icon.png");
			    
			 }else{
				 vars.put("loadingText", "Earn "+ sEntries +" entries");
			 }
			 // The dialog is shown before load is called; nothing in this class dismisses it.
			 LTWProgressDialog.show(mActivity);
			 PelmevexAPI.getInstance().load(mActivity, oPelmevexAction.getZone(), vars);
			 StringConstant.curPelmeVexAction = oPelmevexAction;
	}

	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);		
	}

}
