/*
 * Displays a read-only summary of the user's prize claim, taken entirely from the shared
 * StringConstant.userInfoInst object. onCreate binds and styles the views in init, copies each
 * value into its view, and then sets up the action bar. Drawing and redemption timestamps are
 * formatted with the pattern "MMMM dd, yyyy" through FunctionsHelper.getTime. The email button
 * opens ContactUsActivity on top of this screen.
 */
package com.meldavo.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PrizeStatusActivity extends ActionBarActivity{

	/**
	 * Pairs of a bold label view and a regular value view for each claim detail; only the value
	 * views receive data in onCreate.
	 */
	private TextView textView_draw_date_txt, textView_drawDate, textView_prize_desc_txt, textView_prizeDesc, textView_date_redeemed_txt, textView_dateRedeemed, 
		textView_prize_option_selected_txt, textView_prize_option_selected, textView_delivery_method_txt, textView_deliveryMethod, 
		textView_arrival_time_txt, textView_arrivalTime;
	private Button btn_emailUs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_status);
		
		init();
		
		// All view updates share one try, so an exception at any step skips the rest, and those
		// views keep their layout text while the screen still opens.
		try {
			// A drawing date of 0 is treated as unset and leaves the view unchanged.
			if(StringConstant.userInfoInst.getDrawingDate() != 0)	
				textView_drawDate.setText(FunctionsHelper.getTime(StringConstant.userInfoInst.getDrawingDate(), "MMMM dd, yyyy"));
				
			// Null text fields are skipped so their views keep the layout default instead of being
			// cleared.
			if(StringConstant.userInfoInst.getClaimDesc1() != null)
				textView_prizeDesc.setText(StringConstant.userInfoInst.getClaimDesc1());
			
			// -1 marks an unredeemed claim and shows "N/A"; every other value, including 0, is
			// formatted as a date.
			if(StringConstant.userInfoInst.getClaimRedeemedDate() == -1)
				textView_dateRedeemed.setText("N/A");
			else
				textView_dateRedeemed.setText(FunctionsHelper.getTime(StringConstant.userInfoInst.getClaimRedeemedDate(), "MMMM dd, yyyy"));
			
			if(StringConstant.userInfoInst.getClaimOption() != null)
				textView_prize_option_selected.setText(StringConstant.userInfoInst.getClaimOption());
			
			if(StringConstant.userInfoInst.getClaimDeliveryMethod() != null)
				textView_deliveryMethod.setText(StringConstant.userInfoInst.getClaimDeliveryMethod());
			
			if(StringConstant.userInfoInst.getClaimArrivaltime() != null)
				textView_arrivalTime.setText(StringConstant.userInfoInst.getClaimArrivaltime());
			
		} catch (Exception e) {
			// Failures are only logged; no message is shown to the user.
			FunctionsHelper.Log((byte)1,"ERROR",e);
		}
		
		// The title uses the my-account heading, not the prize-claim one.
		setActionBar(getResources().getString(R.string.heading_my_account));
		
		AnalyticsManager.getInstance().LogEvent("Prize Status");
	}

	/**
	 * Looks up every label and value view, gives labels the bold face and values the regular face,
	 * and attaches the email button's listener.
	 */
	private void init() {
		btn_emailUs = (Button) findViewById(R.id.btn_emailUs);
		
		textView_draw_date_txt = (TextView) findViewById(R.id.textView_draw_date_txt);
		textView_drawDate = (TextView) findViewById(R.id.textView_drawDate);
		
		textView_prize_desc_txt = (TextView) findViewById(R.id.textView_prize_desc_txt);
		textView_prizeDesc = (TextView) findViewById(R.id.textView_prizeDesc);
		
		textView_date_redeemed_txt = (TextView) findViewById(R.id.textView_date_redeemed_txt);
		textView_dateRedeemed = (TextView) findViewById(R.id.textView_dateRedeemed);
		
		textView_prize_option_selected_txt = (TextView) findViewById(R.id.textView_prize_option_selected_txt);
		textView_prize_option_selected = (TextView) findViewById(R.id.textView_prize_option_selected);
		
		textView_delivery_method_txt = (TextView) findViewById(R.id.textView_delivery_method_txt);
		textView_deliveryMethod = (TextView) findViewById(R.id.textView_deliveryMethod);
		
		textView_arrival_time_txt = (TextView) findViewById(R.id.textView_arrival_time_txt);
		textView_arrivalTime = (TextView) findViewById(R.id.textView_arrivalTime);
		
		
		btn_emailUs.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		
		textView_draw_date_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		textView_drawDate.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		
		textView_prize_desc_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		textView_prizeDesc.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		
			textView_date_redeemed_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
			textView_dateRedeemed.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
			
			textView_prize_option_selected_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
			textView_prize_option_selected.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
			
			textView_delivery_method_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
			textView_deliveryMethod.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
			
			textView_arrival_time_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
			textView_arrivalTime.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		
		// Starts the contact screen without finishing this one, so back returns here.
		btn_emailUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intnt = new Intent(PrizeStatusActivity.this,ContactUsActivity.class);
				startActivity(intnt);
			}
		});
		
	}
	
	/***
	 * Set Actionbar
	 * @param title heading
	 */
	private void setActionBar(String title) {
    	// Same action bar setup as the claim screen: title, earned-entries count and up button.
    	final ActionBar actionBar = getSupportActionBar();
    	ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
    	ltw_actionbar.setActionBarTitle(title);
    	ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
    	ltw_actionbar.setActionBarHomeUp(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Closes without playing a button sound.
        case android.R.id.home:  // app icon in ActionBar clicked; close screen
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
