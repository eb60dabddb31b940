/*
 * Shows a prize claim form for delivery and contact details, checks it, and hands the entered
 * values on to PrizeClaimPaypalActivity. onCreate reads the prize amount and delivery time from
 * the launching extras. It also wires the claim button, the age checkbox and the date-of-birth
 * field, and seeds the date picker with today's date. A touch on the date field opens a
 * DatePickerDialog, and onDateSet writes the chosen date back as text. The claim button runs
 * validateForm, which copies every field into the string members, and onClick builds the outgoing
 * Bundle from them. When the claim screen returns RESULT_OK, this activity passes RESULT_OK to its
 * own caller and closes.
 */
package com.meldavo.info;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.interfaces.FormValidateDialogListener;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.Calendar;

public class PrizeChoiceAmazonActivity extends ActionBarActivity implements FormValidateDialogListener,View.OnClickListener,DatePickerDialog.OnDateSetListener
{
	/**
	 * paypalOptionAmount holds the amount from the extras and is never null after onCreate; it is
	 * forwarded unchanged. dob is refreshed on each validateForm call.
	 */
	private String paypalOptionAmount,dob;
	private TextView textView_paypalOption1Amount,textView_businessDaysTxt,textView_footer_txt1,textView_footer_txt2,txt_below_to_btn,textView_confrm_pw,textView_delivery_info,txt_right_to_btn;
	private EditText editText_password,editText_name,editText_address,editText_city,editText_state,editText_zipcode,editText_dob,editText_dayTimePhoneNum,editText_eveningPhoneNum;
	private Button btn_claimPrize;
	private CheckBox checkbox_validateAge;
	/**
	 * Mirrors the age checkbox and is updated only by its click handler. It starts false, so
	 * validateForm refuses the form until the box has been clicked to checked.
	 */
	private Boolean isChecked=false;
	/**
	 * Trimmed copies of the inputs. validateForm sets them and onClick reads them straight after,
	 * so they always reflect the latest submit attempt.
	 */
	private String password,name,address,city,state,zipcode,dayTimePhoneNum,eveningPhoneNum;
	private Bundle bundle;
	/**
	 * The request codes tell onActivityResult which launch finished. DATE_DIALOG_ID keys the
	 * managed date dialog in both showDialog and onCreateDialog.
	 */
	private final int claimPrizePrizeRequestCode=1,invalidDobRequestCode=2,DATE_DIALOG_ID=0;
	/**
	 * The date shown in the field and used to seed the picker. The month is 0-based as in
	 * Calendar, so January is 0.
	 */
	private int mYear,mMonth,mDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_amazon);		
		// A non-empty access token hides the password section. validateForm applies the same test
		// to skip the password check, so the two tests must stay in step.
		if(!AppPref.getInstance().getAccessToken().equalsIgnoreCase(""))
		{
			LinearLayout layout_confirmPassword=(LinearLayout)findViewById(R.id.layout_confirmPassword);
			layout_confirmPassword.setVisibility(View.GONE);
		}
		init();
		// The launching Intent must carry extras, because getExtras is dereferenced directly.
		// Missing keys fall back to empty strings, so setText never receives null.
		Bundle amazonBundle = getIntent().getExtras();
		paypalOptionAmount = amazonBundle.getString("PrizeAmount");
		if(paypalOptionAmount==null)
			paypalOptionAmount="";
		String prizeBusinessTime = amazonBundle.getString("PrizeBusinessTime");
		if(prizeBusinessTime==null)
			prizeBusinessTime="";
		// Example: a PrizeAmount of "$50" shows "MSRP: $50".
		textView_paypalOption1Amount.setText("MSRP: "+paypalOptionAmount);
		textView_businessDaysTxt.setText(prizeBusinessTime);
		btn_claimPrize.setOnClickListener(this);
		checkbox_validateAge.setOnClickListener(this);
		// Returning true consumes the touch, so the field acts as a trigger for the picker rather
		// than taking typed text. showDialog runs for each touch event delivered, but the managed
		// dialog is created once and then reused.
		editText_dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	showDialog(DATE_DIALOG_ID);
                return true;
            }
        });
		 
		// Today's date seeds the picker when it is first created; later onDateSet calls overwrite
		// these values.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		setActionBar(getResources().getString(R.string.heading_prize_claim));
		AnalyticsManager.getInstance().LogEvent("Prize Claim Form");
	}
	/**
	 * Must run after setContentView, because every lookup reads from the inflated activity_amazon
	 * layout. The typefaces are applied here once.
	 */
	private void init()
	{
		textView_paypalOption1Amount = (TextView)findViewById(R.id.textView_paypalOption1Amount);
		textView_businessDaysTxt = (TextView)findViewById(R.id.textView_businessDaysTxt);
		textView_footer_txt1 = (TextView)findViewById(R.id.textView_footer_txt1);
		textView_footer_txt2 = (TextView)findViewById(R.id.textView_footer_txt2);
		txt_below_to_btn = (TextView)findViewById(R.id.txt_below_to_btn);
		textView_confrm_pw = (TextView)findViewById(R.id.textView_confrm_pw);
		textView_delivery_info = (TextView)findViewById(R.id.textView_delivery_info);
		txt_right_to_btn = (TextView)findViewById(R.id.txt_right_to_btn);
		editText_password=(EditText)findViewById(R.id.editText_password);
		editText_name=(EditText)findViewById(R.id.editText_name);
		editText_address=(EditText)findViewById(R.id.editText_address);
		editText_city=(EditText)findViewById(R.id.editText_city);
		editText_state=(EditText)findViewById(R.id.editText_state);		
		editText_zipcode=(EditText)findViewById(R.id.editText_zipcode);
		editText_dob =(EditText)findViewById(R.id.editText_dob);
		editText_dayTimePhoneNum =(EditText)findViewById(R.id.editText_dayTimePhoneNum);
		editText_eveningPhoneNum =(EditText)findViewById(R.id.editText_eveningPhoneNum);
		btn_claimPrize =(Button)findViewById(R.id.btn_claimPrize);
		checkbox_validateAge=(CheckBox)findViewById(R.id.checkbox_validateAge);
		
		textView_paypalOption1Amount.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_businessDaysTxt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_footer_txt1.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_footer_txt2.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		txt_below_to_btn.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_confrm_pw.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		textView_delivery_info.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		txt_right_to_btn.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_password.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_name.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_address.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_city.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_state.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));	
		editText_zipcode.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_dob.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_dayTimePhoneNum.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_eveningPhoneNum.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		btn_claimPrize.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		checkbox_validateAge.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
	}
	@Override
	public void onClick(View v)
	{
		// The checkbox and the claim button share this listener and are told apart by view id.
		switch (v.getId())
		{
		case R.id.checkbox_validateAge:
			// Reads the state after the click has toggled it, so isChecked matches what the user
			// sees.
			isChecked=((CheckBox) v).isChecked();
			break;
		case R.id.btn_claimPrize:
			PlaySoundEffects.playSound(PrizeChoiceAmazonActivity.this, PlaySoundEffects.ALL_BUTTONS);
			if(validateForm())
			{
				// validateForm has just filled dob, so this parses the text written by
				// updateDisplay. The check admits an age of 13 or older, matching the age
				// checkbox.
				if(FunctionsHelper.getAgeFromDOB(dob)>=13)
				{
					// password may be empty when a logged-in session skipped it. method is set to
					// "prize" here, while the check form sends "check" under the same key.
					bundle = new Bundle();
					bundle.putString("paypalName", name);
					bundle.putString("paypalAddress", address);
					bundle.putString("paypalCity", city);
					bundle.putString("paypalState", state);
					bundle.putString("paypalZip", zipcode);
					bundle.putString("daytimePhone", dayTimePhoneNum);
					bundle.putString("eveningPhone", eveningPhoneNum);
					bundle.putString("password", password);
					bundle.putString("method", "prize");
					bundle.putString("paypalOptionAmount", paypalOptionAmount);
					Intent intent = new Intent(PrizeChoiceAmazonActivity.this,PrizeClaimPaypalActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, claimPrizePrizeRequestCode);
				}
				else
				{
					// Under 13, only dob goes to the claim screen, sent under
					// invalidDobRequestCode, whose result onActivityResult does not act on.
					Intent intent = new Intent(PrizeChoiceAmazonActivity.this,PrizeClaimPaypalActivity.class);
					bundle= new Bundle();
					bundle.putString("dob", dob);
					intent.putExtras(bundle);
					startActivityForResult(intent, invalidDobRequestCode);
				}
				
			}
			default:
			break;
		}
	}
	/**
	 * Tests the trimmed fields in a fixed order and shows only the first failure; blank name and
	 * blank city together yield just "Name is Required.". Whitespace-only input counts as empty.
	 * Returns true only when every test passes, including the age checkbox.
	 */
	@Override
	public boolean validateForm()
	{
		boolean checkForm=false;
		password = editText_password.getText().toString().trim();
		name = editText_name.getText().toString().trim();
		address = editText_address.getText().toString().trim();
		city =  editText_city.getText().toString().trim();
		state =  editText_state.getText().toString().trim();
		zipcode = editText_zipcode.getText().toString().trim();
		dob = editText_dob.getText().toString().trim();
		dayTimePhoneNum = editText_dayTimePhoneNum.getText().toString().trim();
		eveningPhoneNum = editText_eveningPhoneNum.getText().toString().trim();
		String errorTitle = getResources().getString(R.string.error_title_fields);
		// The password is required only when there is no access token, matching the section hidden
		// in onCreate.
		if(AppPref.getInstance().getAccessToken().equalsIgnoreCase("") && password.length()==0 )
			FunctionsHelper.showErrorDialog(errorTitle,"Password is Required.",PrizeChoiceAmazonActivity.this);
		else if(name.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Name is Required.",PrizeChoiceAmazonActivity.this);
		else if(address.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Address is Required.",PrizeChoiceAmazonActivity.this);
		else if(city.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"City is Required.",PrizeChoiceAmazonActivity.this);
		else if(state.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"State is Required.",PrizeChoiceAmazonActivity.this);
		else if(zipcode.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Zipcode is Required.",PrizeChoiceAmazonActivity.this);
		else if(dayTimePhoneNum.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Day Time Phone Number is Required.",PrizeChoiceAmazonActivity.this);
		else if(eveningPhoneNum.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Evening Phone Number is Required.",PrizeChoiceAmazonActivity.this);
		else if(dob.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Date Of Birth is Required.",PrizeChoiceAmazonActivity.this);
		else if(!isChecked)
			FunctionsHelper.showErrorDialog(errorTitle,"Certify that you are 13 years of age or older.",PrizeChoiceAmazonActivity.this);
		else
		checkForm=true;
		return checkForm;
	}
	/**
	 * Called by showDialog the first time DATE_DIALOG_ID is requested; the activity then reuses
	 * that dialog, so the seed date applies only at creation. Any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this, this, mYear,mMonth, mDay);
	    }
	    return null;
	}
	/**
	 * Example: picking 5 March 2001 arrives as monthOfYear 2 and is written as "3-5-2001 ".
	 * validateForm trims the trailing space before getAgeFromDOB parses the text.
	 */
	private void updateDisplay() {
		editText_dob.setText(new StringBuilder()
	                // Month is 0 based so add 1
	                .append(mMonth + 1).append("-")
	                .append(mDay).append("-")	
	                .append(mYear).append(" "));
	   
	}
	/**
	 * Stores the picked date in the members and refreshes the field text through updateDisplay.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
	{
		
		mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        updateDisplay();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a successful claim launched with claimPrizePrizeRequestCode closes this form and
		// passes RESULT_OK on to the caller. A cancel or the under-13 launch leaves the form open.
		if(requestCode==claimPrizePrizeRequestCode && resultCode==Activity.RESULT_OK)
		{
			Intent returnIntent = new Intent();
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}
	/**
	 * Sets up the action bar with the given title, the earned entries from
	 * StringConstant.USER_EARNED_ENTRIES, and the home-up arrow that onOptionsItemSelected
	 * handles.
	 */
	private void setActionBar(String heading)
	{
		ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar=new ActionBarMeldavo(PrizeChoiceAmazonActivity.this, actionBar);
		ltw_actionbar.setActionBarTitle(heading);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result=true;
		switch (item.getItemId()) 
		{
		// Home-up plays the button sound and closes without setting a result; other items go to
		// the superclass.
		case android.R.id.home:
			PlaySoundEffects.playSound(PrizeChoiceAmazonActivity.this, PlaySoundEffects.ALL_BUTTONS);
			finish();
			break;
		default:
		result=super.onOptionsItemSelected(item);
		}
		return result;
	}
}
