/*
 * Shows a brief notification dialog that reports how many entries the user earned and closes
 * itself after five seconds. The constructor only stores the text, the count and the third-party
 * flag. onCreate inflates the layout, chooses the background and formatting from the flag, and
 * starts the timer. setPosition can move the window and also makes its background transparent.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.util.FontsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EntriesPopup extends Dialog {

	private TextView textView_notification;
	private int entries;
	private String notification_text;
	private Activity activity;
	private boolean thirdParty;
	
	public EntriesPopup(final Activity activity, String text, int entries, boolean thirdParty) {
		super(activity);
		this.entries = entries;
		this.notification_text = text;
		this.thirdParty = thirdParty;
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_popup_for_entries);		
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		LinearLayout rootView_notification = (LinearLayout) findViewById(R.id.rootView_notification);
		
		textView_notification = (TextView) findViewById(R.id.textView_notification);
		
		textView_notification.setTypeface(FontsUtil.setFontFace(activity, FontsUtil.PT_SANS_BOLD));
		// The third-party branch swaps the literal "%1$d" token for an underlined, colored HTML
		// count and renders it with Html.fromHtml; for example, 3 entries become "<font
		// color='#f2e404'><u> 3</u></font>". The other branch relies on String.format, so its text
		// needs an int format specifier.
		if(thirdParty) {
			rootView_notification.setBackgroundResource(R.drawable.popup_3rdparty);
			String tempEntries = "<font color='#f2e404'><u> " + entries + "</u></font>";
			textView_notification.setText(Html.fromHtml(
					notification_text.replace("%1$d", tempEntries)));
		}
		else
		{
			rootView_notification.setBackgroundResource(R.drawable.popup_ltw);
			textView_notification.setText(String.format( notification_text, entries) );
		}
		
		// Dismiss runs on the Timer thread, not the UI thread, five seconds after onCreate, unless the
		// activity is finishing and its windows go with it; cancelling afterwards ends the timer thread.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				if (!activity.isFinishing())
					dismiss(); // when the task active then close the dialog
				t.cancel(); // also stop the timer thread
			}
		}, 5000);
		
	}
	/**
	 * The window background becomes transparent only when this method is called, because onCreate
	 * leaves the background as it is.
	 */
	public void setPosition(int y,int x){
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.y = y;
		params.x = x;
		params.gravity = Gravity.TOP;
		getWindow().setAttributes(params);
		// Transparent window background
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
