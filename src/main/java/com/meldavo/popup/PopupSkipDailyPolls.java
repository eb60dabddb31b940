/*
 * Shows a full-width confirmation dialog about leaving the daily polls, with a skip control and a
 * continue button styled in bold PT Sans. It attaches no click handlers itself. Callers fetch the
 * two controls through the getters and wire their own, and the dialog registers itself as
 * StringConstant.dlgSkipDailyPolls while showing.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.StringConstant;

public class PopupSkipDailyPolls extends Dialog {
	private LinearLayout btn_skip;
	private Activity activity;
	private Button btn_continue;
	private TextView textView_popup_txt, textView_popup_title;
	private TextView textView_skip_txt, textView_donePolls_txt;
	
	/**
	 * Returns null until onCreate has run, which happens when the dialog is first shown, so
	 * listeners must be attached after show.
	 */
	public LinearLayout getSkipButton(){
		return btn_skip;
	}
	
	/**
	 * Same timing rule as getSkipButton: null before the dialog has been shown.
	 */
	public Button getContinueButton(){
		return btn_continue;
	}
	
	public PopupSkipDailyPolls(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_leaving_polls);
		
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		btn_skip = (LinearLayout) findViewById(R.id.btn_skip);
		btn_continue = (Button) findViewById(R.id.btn_continue);
		textView_popup_txt = (TextView)findViewById(R.id.textView_popup_txt);
		textView_popup_title = (TextView)findViewById(R.id.textView_popup_title);
		textView_skip_txt = (TextView)findViewById(R.id.textView_skip_txt);
		textView_donePolls_txt = (TextView)findViewById(R.id.textView_donePolls_txt);
		
		textView_popup_title.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		textView_popup_txt.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		textView_skip_txt.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		textView_donePolls_txt.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		btn_continue.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		
        setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Set on show and cleared on dismiss, so a non-null value means this dialog is on
				// screen.
				StringConstant.dlgSkipDailyPolls = PopupSkipDailyPolls.this;
			}
		});
        setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgSkipDailyPolls = null;
			}
		});
	}
	
    /**
     * Replaces the window attributes with a fresh set whose gravity is top-left, so the two
     * offsets are measured from that corner.
     */
    public void setPosition(int nDx, int nDy){		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.y = nDx;
        params.x = nDy;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        getWindow().setAttributes(params);
	}
}
