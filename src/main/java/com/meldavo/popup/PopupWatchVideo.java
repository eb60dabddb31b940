/*
 * Shows a titleless dialog that offers free entries for watching a video, or, when built with
 * isNext true, reports a finished video and offers a next one. The class only builds and styles
 * its views. Callers attach click handling through the getters, which return useful views only
 * after onCreate has run. While shown, the dialog stores itself in StringConstant.dlgWatchVideo
 * and clears that field on dismiss.
 */
package com.meldavo.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.StringConstant;

public class PopupWatchVideo extends Dialog {

	private DashboardActivity activity;
	private Button btn_play;
	private Button btn_skip;
	private LinearLayout layoutNextVideo;
	private TextView textView_popup_txt;
	private TextView textView_nextVideo;
	private TextView textView_keepEarning;
	private TextView textView_popup_title;
	/**
	 * Selects between the video-completed layout (true) and the earn-entries offer (false) in
	 * onCreate.
	 */
	private boolean isNext = false;
	
	public PopupWatchVideo(DashboardActivity activity, boolean isNext) {
		super(activity);
		this.isNext = isNext;
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_earn_free_entries);
		
		this.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_poll));
		this.setCanceledOnTouchOutside(false);
		
		// Falls back to 1000 when no daily entries are loaded, so the message then shows 1000.
		int videoEntries = 1000;
	    if(StringConstant.dailyVideoEntries != null)
	    	videoEntries = StringConstant.dailyVideoEntries.getVideoEntries();
		
		btn_skip = (Button) this.findViewById(R.id.btn_skip);
		btn_play = (Button) this.findViewById(R.id.btn_play);
		textView_popup_title = (TextView) this.findViewById(R.id.textView_popup_title);
		textView_popup_txt = (TextView) this.findViewById(R.id.textView_popup_txt);
		textView_nextVideo = (TextView) this.findViewById(R.id.textView_nextVideo);
		textView_keepEarning = (TextView) this.findViewById(R.id.textView_keepEarning);
		
		textView_popup_title.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		textView_popup_txt.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		textView_nextVideo.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		textView_keepEarning.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));		
		btn_skip.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		btn_play.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		
		// In next mode the play button is hidden, the next-video layout is shown and the skip
		// button is relabelled; otherwise the play button stays as the layout defines it.
		if(isNext){
			String videoCompleted = activity.getResources().getString(R.string.video_completed); 
    		String videoMsg = String.format(videoCompleted, videoEntries);
			textView_popup_txt.setText(videoMsg);
	        btn_play.setVisibility(View.GONE);	        
	        // layoutNextVideo is assigned only in this branch, so getNextVideoButton returns null
	        // when isNext is false.
	        layoutNextVideo = (LinearLayout) this.findViewById(R.id.layout_nextVideo);
	        layoutNextVideo.setVisibility(View.VISIBLE);
	        btn_skip.setText("Cool, I'm done");
	        textView_popup_title.setText(activity.getResources().getString(R.string.video_completed_banner_text));
	        // Each branch applies its own text appearance styles after setting the text, so the
	        // popup text and the skip button are styled differently in the two modes.
	        textView_popup_txt.setTextAppearance(activity.getApplicationContext(), R.style.EarnEntriesPopupText);
	        btn_skip.setTextAppearance(activity.getApplicationContext(), R.style.EarnEntriesPopupBtn);
		}else{
			btn_skip.setText("SKIP");
			textView_popup_title.setText(activity.getResources().getString(R.string.earn_free_entries_banner_text));
			String earnEntriesTxt = activity.getResources().getString(R.string.earn_free_entries);
        	String videoMsg = String.format(earnEntriesTxt, videoEntries);
        	textView_popup_txt.setText(videoMsg);
        	textView_popup_txt.setTextAppearance(activity.getApplicationContext(), R.style.VideoCompPopupText);
        	btn_skip.setTextAppearance(activity.getApplicationContext(), R.style.VideoCompPopupBtn);
		}			
		
		this.setCanceledOnTouchOutside(false);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		this.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				StringConstant.dlgWatchVideo = PopupWatchVideo.this;
			}
		});

		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
					StringConstant.dlgWatchVideo = null;				
			}
		});
	}
	
	/**
	 * These getters return null until onCreate has found the views.
	 */
	public Button getSkipButton() {
		return btn_skip;
	}
	
	public Button getPlayButton() {
		return btn_play;
	}
	
	public LinearLayout getNextVideoButton() {
		return layoutNextVideo;
	}

	/**
	 * Unlike PopupVideoFinished, the gravity is top-left, so x and y are offsets from the top-left
	 * corner; the fresh LayoutParams replace every other window attribute with its default.
	 */
	public void setPosition(int y, int x)
	{
		LayoutParams params = new LayoutParams();  
		params.y = y;
		params.x = x;
		
		params.gravity = Gravity.TOP | Gravity.LEFT;
		this.getWindow().setAttributes(params);	   
	}
}
