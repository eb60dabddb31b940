/*
 * Shows a prize-claim confirmation screen built from the launching intent's extras and, on submit,
 * sends the claim to the server. onCreate binds and styles the views through init, then either
 * shows an invalid-date-of-birth panel when the "dob" extra is longer than five characters, or
 * copies the other extras into fields and fills the summary views. Missing extras become empty
 * strings. claimPrizeRequest later reads those same fields to build its request parameters, and
 * submitForm calls it. onActivityResult answers request code 1 by closing with RESULT_OK, whether
 * the child returned OK or canceled.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.httpclient.AsyncPrizeClaimRequest;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.RequestParams;

public class PrizeClaimPaypalActivity extends ActionBarActivity{
	
	/**
	 * View references looked up once in init; onCreate then fills or hides them depending on which
	 * panel is visible.
	 */
	private TextView textView_paypalName,textView_paypalEmail, textView_paypalAddress, textView_almost_done, 
	   textView_paypalAmountTxt, textView_email, textView_dobDate, textView_oh_no_dob, textView_long_error_msg;
	
	private Button btn_submit;
	
	/**
	 * Compared against the request code in onActivityResult; only results carrying this value
	 * close the screen.
	 */
	private final int submitPrizeRequestCode = 1;
	/**
	 * Claim details copied from intent extras in the valid-dob branch of onCreate, where each null
	 * becomes an empty string; claimPrizeRequest sends them as request parameters.
	 */
	private String method, paypalName,paypalEmail, paypalAddress, paypalCity, paypalState, paypalZip, daytimePhone, eveningPhone;
	/**
	 * Sent only when there is no stored access token; see claimPrizeRequest.
	 */
	private String password;
	private String paypalOptionAmount;
	
	/**
	 * Two alternative panels: exactly one is made visible in onCreate, the claim summary or the
	 * invalid date-of-birth message.
	 */
	private LinearLayout linearLayout_prizeClaimPaypal, LinearLayout_invalidDob;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_claim_from_paypal);
		init();
		// Get Extra Bundle Data
		Bundle claimBundle = getIntent().getExtras();
		
		// A null dob is turned into an empty string so the length check below cannot throw and the
		// normal claim panel is shown.
		String dob = claimBundle.getString("dob");
		if (dob == null)
			dob = "";
		
		// A value of six or more characters switches to the error panel; five or fewer, including
		// an empty string, shows the claim summary.
		if (dob.length() > 5) {
			linearLayout_prizeClaimPaypal.setVisibility(View.GONE);
			LinearLayout_invalidDob.setVisibility(View.VISIBLE);
			
			String invalidDobTxt = getResources().getString(R.string.invalid_dob);
			// The "%1$s" placeholder is replaced by plain string substitution, and the result is
			// rendered as HTML; the extra is read again but is known non-null here because its
			// length exceeded five.
			textView_dobDate.setText(Html.fromHtml(invalidDobTxt.replace("%1$s", claimBundle
					.getString("dob"))));
			
		} else {
		
			linearLayout_prizeClaimPaypal.setVisibility(View.VISIBLE);
			LinearLayout_invalidDob.setVisibility(View.GONE);
			
			method = claimBundle.getString("method");
			if (method == null)
				method = "";
			
			password = claimBundle.getString("password");
			if (password == null)
				password = "";
			
			paypalName = claimBundle.getString("paypalName");
			if (paypalName == null)
				paypalName = "";
			
			paypalAddress = claimBundle.getString("paypalAddress");
			if (paypalAddress == null)
				paypalAddress = "";
			
			paypalCity = claimBundle.getString("paypalCity");
			if (paypalCity == null)
				paypalCity = "";
			
			paypalState = claimBundle.getString("paypalState");
			if (paypalState == null)
				paypalState = "";
			
			paypalZip = claimBundle.getString("paypalZip");
			if (paypalZip == null)
				paypalZip = "";
		
				paypalEmail = claimBundle.getString("paypalEmail");
			
			if (paypalEmail == null)
				paypalEmail = "";
		
			paypalOptionAmount = claimBundle.getString("paypalOptionAmount");
			if (paypalOptionAmount == null)
				paypalOptionAmount = "";
			
			daytimePhone = claimBundle.getString("daytimePhone");
			if (daytimePhone == null)
				daytimePhone = "";
			
			eveningPhone = claimBundle.getString("eveningPhone");
			if (eveningPhone == null)
				eveningPhone = "";
			
			// The PayPal email row is shown only when the method equals "paypal" ignoring case;
			// any other method hides it.
			if(!method.equalsIgnoreCase("paypal")){
				textView_paypalEmail.setVisibility(TextView.GONE);
			}else{
				textView_paypalEmail.setText(paypalEmail);
			}
		
			
			String paypalOptionTxt = getResources().getString(R.string.paypal_option_txt);
			// Two placeholders are filled: "%1$s" with the capitalized method name and "%2$s" with
			// the option amount, then the text is rendered as HTML.
			textView_paypalAmountTxt.setText(Html.fromHtml(paypalOptionTxt.replace("%1$s", 
					FunctionsHelper.getCapitalizeString(method))
					.replace("%2$s", paypalOptionAmount)));
		
			textView_paypalName.setText(paypalName);
			// For paypal the street and city share one line; other methods break the line. With
			// address A, city C, state S and zip Z this gives "AC, S Z" or "A" then "C, S Z".
			textView_paypalAddress.setText(paypalAddress + ( (method.equalsIgnoreCase("paypal")) ? "" : "\n") + paypalCity + ", " + paypalState + " " + paypalZip);
			// The account email comes from the shared user info object, not from the intent
			// extras.
			textView_email.setText(StringConstant.userInfoInst.getUserEmail());
		}
		
		
		// Runs on both branches, so the action bar is set even when the invalid-dob panel is
		// showing.
		setActionBar(getResources().getString(R.string.heading_prize_claim));
		
		AnalyticsManager.getInstance().LogEvent("Prize Claim Confirm");
	}

	private void init() {
		linearLayout_prizeClaimPaypal = (LinearLayout) findViewById(R.id.linearLayout_prizeClaimPaypal);
		LinearLayout_invalidDob = (LinearLayout) findViewById(R.id.LinearLayout_invalidDob);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		textView_almost_done = (TextView) findViewById(R.id.textView_almost_done);
		textView_paypalAmountTxt = (TextView) findViewById(R.id.textView_paypalAmountTxt);
		textView_paypalName = (TextView) findViewById(R.id.textView_paypalName);
		textView_paypalEmail = (TextView) findViewById(R.id.textView_paypalEmail);
		textView_paypalAddress = (TextView) findViewById(R.id.textView_paypalAddress);
		textView_email = (TextView) findViewById(R.id.textView_email);
		
		textView_dobDate = (TextView) findViewById(R.id.textView_dobDate);
		textView_oh_no_dob = (TextView) findViewById(R.id.textView_oh_no_dob);
		textView_long_error_msg = (TextView) findViewById(R.id.textView_long_error_msg);
		
		
		btn_submit.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		textView_almost_done.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		textView_paypalAmountTxt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_paypalName.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_paypalEmail.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_paypalAddress.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_email.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		
		textView_dobDate.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_oh_no_dob.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		textView_long_error_msg.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
	}
	
	/**
	 * Takes a View so it can act as a click handler; plays the button sound before sending the
	 * claim.
	 */
	public void submitForm(View v){
		PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		claimPrizeRequest();
	}
	
	private void claimPrizeRequest() {
		String accessToken = AppPref.getInstance().getAccessToken();
		
		RequestParams claimPrizeParams = new RequestParams();
		claimPrizeParams.put("uuid", AppPref.getInstance().getUUID());
		claimPrizeParams.put("email", StringConstant.userInfoInst.getUserEmail());
		// An empty access token means the password is sent for authentication; otherwise the token
		// is sent as "fbToken" and the password is left out.
		if (accessToken.equalsIgnoreCase(""))
			claimPrizeParams.put("password", password);
		else
			claimPrizeParams.put("fbToken", accessToken);
		claimPrizeParams.put("method", method);
		claimPrizeParams.put("name", paypalName);
		claimPrizeParams.put("state", paypalState);
		claimPrizeParams.put("address", paypalAddress);
		claimPrizeParams.put("city", paypalCity);
		claimPrizeParams.put("zip", paypalZip);
		// Set Paypal Email or Tangible Phone Info
		if (method.equalsIgnoreCase("paypal"))
			claimPrizeParams.put("paypalEmail", paypalEmail);
		else if (method.equalsIgnoreCase("prize")) {
			claimPrizeParams.put("daytimePhone", daytimePhone);
			claimPrizeParams.put("eveningPhone", eveningPhone);
		}
		
		AsyncPrizeClaimRequest asyncPrizeClaimRequest = new AsyncPrizeClaimRequest(this);
		// The prize id comes from the shared user info and must be in the parameters before
		// ClaimPrize is called on the request object.
		claimPrizeParams.put("prizeId", StringConstant.userInfoInst.getPrizeId());
		asyncPrizeClaimRequest.ClaimPrize(claimPrizeParams);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both OK and canceled results are reported to the caller as RESULT_OK before finishing;
		// other result codes leave this screen open.
		if (requestCode == submitPrizeRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}
			if (resultCode == Activity.RESULT_CANCELED) {    
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}
		}
	}
	
	/***
	 * Set Actionbar
	 * @param title heading
	 */
	private void setActionBar(String title) {
    	// Wraps the support action bar in ActionBarMeldavo to set the title, the user's
    	// earned-entries count and the up button.
    	final ActionBar actionBar = getSupportActionBar();
    	ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
    	ltw_actionbar.setActionBarTitle(title);
    	ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
    	ltw_actionbar.setActionBarHomeUp(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Plays the button sound before closing, matching the submit button.
        case android.R.id.home:  // app icon in ActionBar clicked; close screen
        	PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
}
