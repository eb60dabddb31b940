/*
 * Base type for controllers that carry out an Action, holding the dashboard activity, popup
 * callback and progress bar for subclasses. Subclasses override the five-argument execute, call it
 * through super to store these and log the analytics event, then run the two-argument execute.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.util.AnalyticsManager;

public class ActionController {
	protected DashboardActivity mActivity;
	protected ProgressBar mHolder; 
	protected PopupCallBack<String> mfbCallBack;	
	
	public ActionController(){}
	
	/**
	 * Only the activity is stored here; the callback and progress bar stay null until their
	 * setters or the five-argument execute set them.
	 */
	public ActionController(DashboardActivity activity, PopupCallBack<String> fbCallBack, ProgressBar holder){
		mActivity = activity;
	}	
	
	public void setActivity(DashboardActivity activity){
		mActivity = activity;
	}

	public void setPopupCallback(PopupCallBack<String> fbCallBack) {
		mfbCallBack = fbCallBack;		
	}	
	public void setProgressBar(ProgressBar holder) {
		mHolder = holder;		
	}
	
	public void execute(View v, Action oAction){
		
	}

	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack, ProgressBar holder, View v, Action oAction){
		mActivity = activity;
		mfbCallBack = fbCallBack;
		mHolder = holder;
		// The action's name is the event name and its type is logged under the "Type" key.
		AnalyticsManager.getInstance().LogEvent(oAction.getName(), "Type", oAction.getType());
	}
}
