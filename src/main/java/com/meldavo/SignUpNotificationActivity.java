/*
 * Lets the user pick which of four kinds of push notification to receive, then sends those choices
 * and device identifiers to the server when the confirm button is pressed. Each switch change is
 * copied into an int flag of 1 or 0 by onCheckedChanged, and the click handler reads those flags
 * to build the request, so the flags are the state the two paths share. On creation the screen
 * also sets up the action bar and fonts, shows a popup with the user's earned entries, and logs an
 * analytics event.
 */
package com.meldavo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.gcm.PushNotification;
import com.meldavo.httpclient.AsyncNotificationSettings;
import com.meldavo.jazzyviewpager.Util;
import com.meldavo.models.AppPref;
import com.meldavo.popup.EntriesPopup;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.RequestParams;

/**
 * Listens to all four switches itself, so the single callback has to tell them apart by view ID.
 */
public class SignUpNotificationActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {

	//layout variables
	private CompoundButton switch_notifyWin;
	private CompoundButton switch_notifyPrizes;
	private CompoundButton switch_notifyWays;
	private CompoundButton switch_notifySendGift;
	
	private TextView textView_prize_update;
	private TextView textView_notification_txt1;
	private TextView textView_notification_txt2;
	private TextView textView_notification_txt3;
	private TextView textView_notification_txt4;
	private TextView textView_customer_email;
	private Button btn_confirm_selection;
	
	//Push notification
	private PushNotification mPushNotification;
	
	//global variables
	private int notifyWin = 1;
	/**
	 * Each flag holds 1 for enabled and 0 for disabled, and starts at 1 to agree with the
	 * switches, which onCreate sets checked.
	 */
	private int notifyPrizes = 1;
	private int notifyWays = 1;
	private int notifySendGift = 1;
	
	/**
	 * Binds the views, applies fonts, sets switch state and listeners, wires the confirm button,
	 * then shows the entries popup; the push helper is created before the button is wired because
	 * the click handler reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_signup_notification);
		
		setActionBar(getResources().getString(R.string.heading_notifications));
		mPushNotification = new PushNotification(this);
		
		textView_prize_update = (TextView) this.findViewById(R.id.textView_prize_update);
		textView_notification_txt1 = (TextView) this.findViewById(R.id.textView_notification_txt1);
		textView_notification_txt2 = (TextView) this.findViewById(R.id.textView_notification_txt2);
		textView_notification_txt3 = (TextView) this.findViewById(R.id.textView_notification_txt3);
		textView_notification_txt4 = (TextView) this.findViewById(R.id.textView_notification_txt4);
		textView_customer_email = (TextView) this.findViewById(R.id.textView_customer_email);
		btn_confirm_selection = (Button) this.findViewById(R.id.btn_confirm_selection);
		
		textView_prize_update.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		textView_notification_txt1.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_notification_txt2.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_notification_txt3.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_notification_txt4.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_customer_email.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_ITALIC));
		btn_confirm_selection.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		
		switch_notifyPrizes = (CompoundButton) this.findViewById(R.id.switch_notifyPrizes);
		switch_notifyWin = (CompoundButton) this.findViewById(R.id.switch_notifyWin);
		switch_notifyWays = (CompoundButton) this.findViewById(R.id.switch_notifyWays);
		switch_notifySendGift = (CompoundButton) this.findViewById(R.id.switch_notifysendgift);
		
		// Checking the switches before the listeners are attached below fires no callback, so the
		// flags keep their starting value of 1.
		switch_notifyPrizes.setChecked(true);
		switch_notifyWin.setChecked(true);
		switch_notifyWays.setChecked(true);
		switch_notifySendGift.setChecked(true);
		
		switch_notifyPrizes.setOnCheckedChangeListener(this);
		switch_notifyWin.setOnCheckedChangeListener(this);
		switch_notifyWays.setOnCheckedChangeListener(this);
		switch_notifySendGift.setOnCheckedChangeListener(this);
		
		
		// Builds the request from the flags as they are at click time, so every toggle made before
		// the tap is included.
		btn_confirm_selection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlaySoundEffects.playSound(SignUpNotificationActivity.this, PlaySoundEffects.ALL_BUTTONS);
				Context context=getApplicationContext();
				
				//set input parameteres
				String uuid = AppPref.getInstance().getUUID();
				String pushToken = mPushNotification.getRegistrationId(context);
				String macAdd=FunctionsHelper.getMacAddress(SignUpNotificationActivity.this);
				// Falls back to the Android ID when no MAC address is returned, so the udid
				// parameter still gets a value.
				if(macAdd==null) macAdd=FunctionsHelper.getAndroidID(SignUpNotificationActivity.this);
				RequestParams params = new RequestParams();
				params.put("version",StringConstant.VERSION_API_LATEST);
				params.put("uuid", uuid);
				params.put("udid",macAdd);
				params.put("pushToken", pushToken);
				params.put("tokenType", "android");
				// Flags are sent as the strings "1" or "0".
				params.put("notifyWin", ""+notifyWin);
				params.put("notifyPrizes", ""+notifyPrizes);
				params.put("notifyWays", ""+notifyWays);
				params.put("notifySendGift", ""+notifySendGift);
				// Any enabled switch makes grantBonus "10"; only when all four are off is it "1".
				// For example, flags 0,1,0,0 give "10", and 0,0,0,0 give "1".
				if(1 == notifyWin || 1 == notifyPrizes || 1 == notifyWays || 1 == notifySendGift)
					params.put("grantBonus", "10");
				else
					params.put("grantBonus", "1");
				
				//invoke server call to save notification settings
				AsyncNotificationSettings mAsyncNotificationSettings = new AsyncNotificationSettings(SignUpNotificationActivity.this);
				// The request is handed to AsyncNotificationSettings; this handler neither waits
				// for nor reads the result.
				mAsyncNotificationSettings.setNotificationSettings(params);
				
				FunctionsHelper.Log((byte) 3, "MeldaVo", "notifyWin: " + notifyWin + " notifyPrizes : " + notifyPrizes + " notifyWays : " + notifyWays + " notifySendGift : " + notifySendGift);
			}
		});
		
		String tmpMsg = SignUpNotificationActivity.this.getResources().getString(R.string.entries_notif_popup_sign_up);
		// With 1 or fewer earned entries, every "entries" in the message becomes "entry", so 1
		// earned entry reads in the singular.
		if(StringConstant.USER_EARNED_ENTRIES <= 1) tmpMsg = tmpMsg.replace("entries", "entry");
		EntriesPopup entriesPopup = new EntriesPopup(this, tmpMsg, StringConstant.USER_EARNED_ENTRIES, false);
		// The first offset is 100 dp converted to pixels for the current screen density; the
		// second is 0.
		entriesPopup.setPosition(Util.dpToPx(this.getResources(), 100), 0);
		entriesPopup.show();
		AnalyticsManager.getInstance().LogEvent("Notification Settings");
	}
	
	/**
	 * Titles the support action bar, shows the user's earned entry count on it and turns on the
	 * home-up button, through the app's action bar wrapper.
	 */
	private void setActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}

	/**
	 * Maps the changed switch, by view ID, to its flag, with checked becoming 1 and unchecked 0;
	 * any other ID is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
		//toggle integer value based on switch's state
		switch (switchButton.getId()) {
        case R.id.switch_notifyWin:
        	notifyWin = (isChecked ? 1 : 0);
            break;
        case R.id.switch_notifyPrizes:
        	notifyPrizes = (isChecked ? 1 : 0);
            break;
        case R.id.switch_notifyWays:
        	notifyWays = (isChecked ? 1 : 0);
            break;
        case R.id.switch_notifysendgift:
        	notifySendGift = (isChecked ? 1 : 0);
            break;
		
		}
	}
}
