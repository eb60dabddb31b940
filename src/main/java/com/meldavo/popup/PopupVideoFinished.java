/*
 * Shows a titleless, full-width dialog whose icon, title and message depend on the integer type it
 * was built with, and whose OK button advances whichever scripted path is active. The constructor
 * only stores the activity, the type and the exclusion flag. onCreate fills the views by type,
 * logs analytics for types 1 and 2, and wires the listeners. While shown, the dialog stores itself
 * in StringConstant.dlgVideoFinshed and clears that field on dismiss. The OK handler reads shared
 * StringConstant flags to pick the compound path, the dynamic path, or neither.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.models.Action;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PopupVideoFinished extends Dialog {

	private Activity activity;
	private Button btn_ok;
	private TextView textView_popup_txt;
	private TextView textView_popup_title;
	private int popupType = 0;
	/**
	 * When true, the dynamic path counts as inactive both in the analytics values and on OK, even
	 * if StringConstant.onDynamicPath is set.
	 */
	boolean mbisExcludedFromDynamicPath = false;
	
	/**
	 * @param activity
	 * @param popupType - 1:- Daily video completed 2:- Video Search Progress
	 * 					3:- Apps Search in progress
	 */
	public PopupVideoFinished(Activity activity, int popupType, boolean isExcludedFromDynamicPath) {
		super(activity);
		this.activity = activity;
		this.popupType = popupType;
		mbisExcludedFromDynamicPath = isExcludedFromDynamicPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_video_completed);
		
		this.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_poll));
		// Only outside touches are blocked; setCancelable is left at its default, so the back key
		// can still cancel the dialog.
		this.setCanceledOnTouchOutside(false);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		ImageView img_video = (ImageView)this.findViewById(R.id.img_video);
		btn_ok = (Button)this.findViewById(R.id.btn_ok);
		textView_popup_txt = (TextView)this.findViewById(R.id.textView_popup_txt);	
		textView_popup_title = (TextView)this.findViewById(R.id.textView_popup_title);
		
		textView_popup_title.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		textView_popup_txt.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		btn_ok.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		
		// A type other than 1, 2 or 3 leaves the icon and texts as the layout defines them and
		// logs nothing.
		switch(popupType)
		{
			case 1:
			{
				Drawable res = activity.getResources().getDrawable(R.drawable.video_icon); 
	    	    img_video.setImageDrawable(res);
	    	    
	    	    // Stays 0 when no daily entries are loaded, so the message is then formatted with
	    	    // 0.
	    	    int videoEntries = 0;
	    	    if(StringConstant.dailyVideoEntries != null)
	    	    {
	    	    	videoEntries = StringConstant.dailyVideoEntries.getVideoEntries();    		
	    	    }
	    	    
	    		String videoCompleted = activity.getResources().getString(R.string.video_completed); 
	    		// video_completed is a format string that takes the entry count; with 50 entries
	    		// the 50 is placed into the message.
	    		String videoMsg = String.format(videoCompleted, videoEntries);
	    		
	    		textView_popup_txt.setText(videoMsg);
	    		textView_popup_title.setText(activity.getResources().getString(R.string.video_completed_banner_text));
	    		
	    		// The value is "true" only when the dialog is not excluded and the dynamic path is
	    		// on; for example, excluded=true with onDynamicPath=true logs "false".
	    		AnalyticsManager.getInstance().LogEvent("Video Prompt", "DynamicPath", mbisExcludedFromDynamicPath || !StringConstant.onDynamicPath ? "false":"true");
	    		AnalyticsManager.getInstance().LogEvent("Video Prompt", "CompoundPath", !StringConstant.onCompoundPath ? "false":"true");
	    		break;
			}
			case 2:
			{
				Drawable res = activity.getResources().getDrawable(R.drawable.video_search_icon); 
	    	    img_video.setImageDrawable(res);
	    	    
	    		textView_popup_txt.setText(activity.getResources().getString(R.string.searching_video));
	    		textView_popup_title.setText(activity.getResources().getString(R.string.searching_video_banner_text));
	    		
	    		AnalyticsManager.getInstance().LogEvent("Video Prompt", "DynamicPath", mbisExcludedFromDynamicPath || !StringConstant.onDynamicPath ? "false":"true");	
	    		AnalyticsManager.getInstance().LogEvent("Video Prompt", "CompoundPath", !StringConstant.onCompoundPath ? "false":"true");
	    		break;
			}
			// The app search case logs no analytics.
			case 3:
			{
				Drawable res = activity.getResources().getDrawable(R.drawable.popup_icon_appsearch); 
	    	    img_video.setImageDrawable(res);
	    	    
	    		textView_popup_txt.setText(activity.getResources().getString(R.string.searching_apps));
	    		textView_popup_title.setText(activity.getResources().getString(R.string.searching_apps_banner_text));
	    		break;
			}
		}
		
		btn_ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Ignores a click that arrives after the host activity has gone or is finishing.
				if(activity == null || activity.isFinishing())
					return;
				
				if(PopupVideoFinished.this.isShowing())
					PopupVideoFinished.this.dismiss();				
				
				// The compound path takes precedence, so if both path flags are set, only the
				// compound path state is advanced.
				if(StringConstant.onCompoundPath)
				{
					// The next state is posted before the stored compound action is read and run.
					FunctionsHelper.PostNextCompoundPathState();
					
					Action oAction = StringConstant.compoundPathAction;
					
					if(oAction != null)
					{ 
						// The factory is created lazily and kept in shared state, so later callers
						// reuse the same instance.
						if(StringConstant.actionControllerFactory == null)
							StringConstant.actionControllerFactory = new ActionControllerFactory();

						// The cast assumes the host is a DashboardActivity; any other Activity
						// throws ClassCastException here.
						ActionController oActionController = StringConstant.actionControllerFactory.construct(
								(DashboardActivity)activity, null, null, oAction.getType());
						oActionController.execute((DashboardActivity)activity, null, null, v, oAction);
					}
				}
				else if(!mbisExcludedFromDynamicPath && StringConstant.onDynamicPath)
				{
					FunctionsHelper.PostNextDynamicPathState();
					
					// The action comes from the shared map under the key "dynamic_path"; if the
					// entry is missing, the state is still posted but nothing is executed.
					Action oAction = StringConstant.actionList.get("dynamic_path");
					
					if(oAction != null)
					{ 
						if(StringConstant.actionControllerFactory == null)
							StringConstant.actionControllerFactory = new ActionControllerFactory();

						ActionController oActionController = StringConstant.actionControllerFactory.construct(
								(DashboardActivity)activity, null, null, oAction.getType());
						oActionController.execute((DashboardActivity)activity, null, null, v, oAction);
					}
				}			
			}
		});
		
		this.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Exposes the visible dialog to other code through shared state; the dismiss
				// listener resets the field to null so it never keeps a closed dialog.
				StringConstant.dlgVideoFinshed = PopupVideoFinished.this;
			}
		});

		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
					StringConstant.dlgVideoFinshed = null;				
			}
		});
	}
	
	/**
	 * Replaces the window attributes with fresh LayoutParams that set only x, y and centered
	 * gravity, so x and y act as offsets from the center; all other attributes, including size,
	 * take the LayoutParams defaults instead of the layout set in onCreate.
	 */
	public void setPosition(int y, int x)
	{
		LayoutParams params = new LayoutParams();  
		params.y = y;
		params.x = x;
		
		params.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(params);	   
	}
}
