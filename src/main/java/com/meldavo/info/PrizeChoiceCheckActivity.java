/*
 * Shows a prize claim form for a check payout, asking for name, address, password and date of
 * birth, then hands the values on to PrizeClaimPaypalActivity. onCreate reads the amount and
 * delivery time from the CheckAmount and CheckBusinessTime extras, and wires the claim button, the
 * age checkbox and the date field. The date field opens a DatePickerDialog whose choice onDateSet
 * writes back as text. validateForm copies the fields into the string members, and onClick sends
 * them on. A RESULT_OK from the claim screen is passed to this activity's caller before it closes.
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

public class PrizeChoiceCheckActivity extends ActionBarActivity implements FormValidateDialogListener,View.OnClickListener,DatePickerDialog.OnDateSetListener
{
	/**
	 * paypalOptionAmount is never null after onCreate and is forwarded unchanged; dob is refreshed
	 * by each validateForm call.
	 */
	private String paypalOptionAmount,dob;
	private TextView textView_paypalOption1Amount,textView_businessDaysTxt,textView_confrm_pw,textView_delivery_info,txt_right_to_btn;
	private EditText editText_password,editText_name,editText_address,editText_city,editText_state,editText_zipcode,editText_dob;
	private Button btn_claim_prize;
	private CheckBox checkbox_validateAge;
	/**
	 * Follows the age checkbox through its click handler only. It starts false, so the form is
	 * refused until the box has been clicked to checked.
	 */
	private Boolean isChecked=false;
	/**
	 * Trimmed field values written by validateForm and read by onClick immediately after.
	 */
	private String password,name,address,city,state,zipcode;
	private Bundle bundle;
	/**
	 * claimPrizeCheckRequestCode is the only code onActivityResult acts on. DATE_DIALOG_ID keys
	 * the managed date dialog.
	 */
	private final int claimPrizeCheckRequestCode=1,invalidDobRequestCode=2,DATE_DIALOG_ID=0;
	/**
	 * Picker date with a 0-based month, as in Calendar.
	 */
	private int mYear,mMonth,mDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_cheque);	
		// Hiding the password section for a non-empty access token pairs with the same test in
		// validateForm; change both together.
		if(!AppPref.getInstance().getAccessToken().equalsIgnoreCase(""))
		{
			LinearLayout layout_confirmPassword=(LinearLayout)findViewById(R.id.layout_confirmPassword);
			layout_confirmPassword.setVisibility(View.GONE);
		}
		init();
		// getExtras is dereferenced directly, so the launching Intent must carry extras. Missing
		// keys become empty strings.
		Bundle checkBundle = getIntent().getExtras();
		paypalOptionAmount = checkBundle.getString("CheckAmount");
		if(paypalOptionAmount==null)
			paypalOptionAmount="";
		String prizeBusinessTime = checkBundle.getString("CheckBusinessTime");
		if(prizeBusinessTime==null)
			prizeBusinessTime="";
		// Unlike the Amazon form, the amount is shown as sent, with no prefix.
		textView_paypalOption1Amount.setText(paypalOptionAmount);
		textView_businessDaysTxt.setText(prizeBusinessTime);
		btn_claim_prize.setOnClickListener(this);
		checkbox_validateAge.setOnClickListener(this);
		// Consuming the touch makes the field open the picker instead of accepting typed text; the
		// managed dialog is built once and reused.
		editText_dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	showDialog(DATE_DIALOG_ID);
                return true;
            }
        });
		 
		// Today's date seeds the picker on its first creation only.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		setActionBar(getResources().getString(R.string.heading_prize_claim));
		AnalyticsManager.getInstance().LogEvent("Prize Claim Form");
	}
	/**
	 * Must follow setContentView, since every view is looked up in activity_cheque.
	 */
	private void init()
	{
		textView_paypalOption1Amount = (TextView)findViewById(R.id.textView_paypalOption1Amount);
		textView_businessDaysTxt = (TextView)findViewById(R.id.textView_businessDaysTxt);
		textView_confrm_pw = (TextView)findViewById(R.id.textView_confrm_pw);
		textView_delivery_info = (TextView)findViewById(R.id.textView_delivery_info);
		txt_right_to_btn = (TextView)findViewById(R.id.txt_right_to_btn);
		
		editText_password=(EditText)findViewById(R.id.editText_password);
		editText_name=(EditText)findViewById(R.id.editText_name);
		editText_address=(EditText)findViewById(R.id.editText_address);
		editText_city=(EditText)findViewById(R.id.editText_city);
		editText_state=(EditText)findViewById(R.id.editText_state);		
		editText_zipcode=(EditText)findViewById(R.id.editText_zipcode);
		editText_dob=(EditText)findViewById(R.id.editText_dob);
		btn_claim_prize =(Button)findViewById(R.id.btn_claim_prize);
		checkbox_validateAge=(CheckBox)findViewById(R.id.checkbox_validateAge);
		
		textView_paypalOption1Amount.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_businessDaysTxt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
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
		btn_claim_prize.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		checkbox_validateAge.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.checkbox_validateAge:
			// Read after the toggle, so isChecked matches the shown state.
			isChecked=((CheckBox) v).isChecked();
			break;
		case R.id.btn_claim_prize:
			PlaySoundEffects.playSound(PrizeChoiceCheckActivity.this, PlaySoundEffects.ALL_BUTTONS);
			if(validateForm())
			{
				
				// dob holds the trimmed text from updateDisplay. An age of 13 or more continues
				// the claim; a younger age goes to the date-of-birth path.
				if(FunctionsHelper.getAgeFromDOB(dob)>=13)
				{
					// method is set to "check", where the Amazon form sends "prize". This form
					// sends no phone numbers, and password may be empty for a logged-in session.
					bundle = new Bundle();
					bundle.putString("paypalName", name);
					bundle.putString("paypalAddress",address);
					bundle.putString("paypalOptionAmount", paypalOptionAmount);
					bundle.putString("paypalCity", city);
					bundle.putString("paypalState",state);
					bundle.putString("paypalZip", zipcode);
					bundle.putString("password", password);
					bundle.putString("method", "check");
					Intent intent = new Intent(PrizeChoiceCheckActivity.this,PrizeClaimPaypalActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, claimPrizeCheckRequestCode);
				}
				else
				{
					// Under 13, only dob is sent, under invalidDobRequestCode, and its result is
					// not acted on.
					Intent intent = new Intent(PrizeChoiceCheckActivity.this,PrizeClaimPaypalActivity.class);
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
	 * Tests the fields in a fixed order and shows only the first failure: password when no token,
	 * then name, address, city, state, zipcode, dob and the age box. Whitespace-only input counts
	 * as empty. Returns true only when all tests pass.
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
		String errorTitle = getResources().getString(R.string.error_title_fields);
		if(AppPref.getInstance().getAccessToken().equalsIgnoreCase("") && password.length()==0 )
			FunctionsHelper.showErrorDialog(errorTitle,"Password is Required.",PrizeChoiceCheckActivity.this);
		else if(name.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Name is Required.",PrizeChoiceCheckActivity.this);
		else if(address.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Address is Required.",PrizeChoiceCheckActivity.this);
		else if(city.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"City is Required.",PrizeChoiceCheckActivity.this);
		else if(state.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"State is Required.",PrizeChoiceCheckActivity.this);
		else if(zipcode.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Zipcode is Required.",PrizeChoiceCheckActivity.this);
		else if(dob.length()==0)
			FunctionsHelper.showErrorDialog(errorTitle,"Date Of Birth is Required.",PrizeChoiceCheckActivity.this);
		else if(!isChecked)
			FunctionsHelper.showErrorDialog(errorTitle,"Certify that you are 13 years of age or older.",PrizeChoiceCheckActivity.this);
		else
		checkForm=true;
		return checkForm;
	}
	/**
	 * Invoked once per id by showDialog; any id other than DATE_DIALOG_ID yields null.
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
	 * Example: 31 December 1999 arrives as month 11 and is written as "12-31-1999 ", and
	 * validateForm trims it to "12-31-1999".
	 */
	private void updateDisplay() {
		editText_dob.setText(new StringBuilder()
	                // Month is 0 based so add 1
	                .append(mMonth + 1).append("-")
	                .append(mDay).append("-")	
	                .append(mYear).append(" "));
	   
	}
	/**
	 * Saves the chosen date and rewrites the field through updateDisplay.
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
		// Only a successful claim closes the form with RESULT_OK; a cancel keeps it open for
		// corrections.
		if(requestCode==claimPrizeCheckRequestCode && resultCode==Activity.RESULT_OK)
		{
			Intent returnIntent = new Intent();
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}
	/**
	 * Title from the caller, points from StringConstant.USER_EARNED_ENTRIES, and a home-up arrow
	 * handled in onOptionsItemSelected.
	 */
	private void setActionBar(String heading)
	{
		ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar=new ActionBarMeldavo(PrizeChoiceCheckActivity.this, actionBar);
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
		// Home-up plays the button sound and finishes without a result; other items fall to the
		// superclass.
		case android.R.id.home:
			PlaySoundEffects.playSound(PrizeChoiceCheckActivity.this, PlaySoundEffects.ALL_BUTTONS);
			finish();
			break;
		default:
		result=super.onOptionsItemSelected(item);
		}
		return result;
	}
}
