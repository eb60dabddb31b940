/*
 * Collects the winner's PayPal and mailing details for a prize claim and passes them on to the
 * claim screen. onCreate fills the amount and delivery-time labels from the launching intent and
 * wires the claim button, the age checkbox and a date-picker-only birth-date field. Pressing claim
 * runs validateForm, which copies the trimmed inputs into the string fields; onClick then reads
 * them to build the extras. Users aged 13 or more and younger users are sent to the same next
 * screen under different request codes, and only a successful result for the full claim closes
 * this screen with RESULT_OK.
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

public class PrizeChoicePayPalActivity extends ActionBarActivity implements FormValidateDialogListener,
        View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "PrizeChoicePayPalActivity";

    /**
     * View references looked up once in init; every later method expects init to have run from
     * onCreate first.
     */
    private TextView textView_paypalOption1Amount, textView_businessDaysTxt, textView_confrm_pw, textView_delivery_info, txt_right_to_btn;
    private CheckBox checkbox_validateAge;
    private Button btn_claim_prize;
    private EditText editText_password, editText_name, editText_address, editText_city, editText_state, editText_zipcode, editText_paypalEmail,
            editText_dob;

    private String paypalOptionAmount;
    /**
     * Trimmed form values, refreshed by each validateForm call and read by onClick right after it
     * returns true.
     */
    private String name, address, city, state, zipcode, paypalEmail, dob, password;
    /**
     * Mirrors the age checkbox and is updated on each tap of it; validateForm refuses the form
     * while it is false.
     */
    private Boolean isChecked = false;

    private Bundle bundle;

    /**
     * Request codes that tell the two launches of the claim screen apart in onActivityResult.
     */
    private final int claimPrizePaypalRequestCode = 1;
    private final int invalidDobRequestCode = 2;
    /**
     * Id passed to showDialog by the birth-date field's touch listener and matched in
     * onCreateDialog.
     */
    private final int DATE_DIALOG_ID = 0;

    /**
     * Date shown when the picker opens: today at first, then the last date the user chose.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);
        init();

        // A stored access token means the user is already signed in, so the password row is
        // hidden; validateForm drops the password check under the same test.
        if (!AppPref.getInstance().getAccessToken().equalsIgnoreCase("")) {
            ((LinearLayout) findViewById(R.id.layout_confirmPassword)).setVisibility(View.GONE);
        }

        Bundle paypalBundle = getIntent().getExtras();
        // The extra keys must match the ones the launching screen uses; a missing value becomes an
        // empty label instead of null.
        paypalOptionAmount = paypalBundle.getString("PayalAmount");
        if (paypalOptionAmount == null) {
            paypalOptionAmount = "";
        }

        String businessDaysTxt = paypalBundle.getString("PayalBusinessTime");
        if (businessDaysTxt == null) {
            businessDaysTxt = "";
        }
        textView_paypalOption1Amount.setText(paypalOptionAmount);
        textView_businessDaysTxt.setText(businessDaysTxt);

        btn_claim_prize.setOnClickListener(this);
        checkbox_validateAge.setOnClickListener(this);

        // The birth date is only entered through the picker; returning true consumes the touch, so
        // the field never handles it itself.
        editText_dob.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Activity-managed dialog: onCreateDialog builds it the first time this id is
                // shown, and later calls reuse that dialog.
                showDialog(0);
                return true;
            }
        });

        // The picker starts at today's date until onDateSet replaces these values.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        setActionBar(getResources().getString(R.string.heading_prize_claim));

        AnalyticsManager.getInstance().LogEvent("Prize Claim Form");
    }

    private void init() {
        textView_paypalOption1Amount = (TextView) findViewById(R.id.textView_paypalOption1Amount);

        textView_businessDaysTxt = (TextView) findViewById(R.id.textView_businessDaysTxt);
        textView_confrm_pw = (TextView) findViewById(R.id.textView_confrm_pw);
        textView_delivery_info = (TextView) findViewById(R.id.textView_delivery_info);
        txt_right_to_btn = (TextView) findViewById(R.id.txt_right_to_btn);

        editText_password = (EditText) findViewById(R.id.editText_password);
        editText_name = (EditText) findViewById(R.id.editText_name);
        editText_address = (EditText) findViewById(R.id.editText_address);
        editText_city = (EditText) findViewById(R.id.editText_city);
        editText_state = (EditText) findViewById(R.id.editText_state);
        editText_zipcode = (EditText) findViewById(R.id.editText_zipcode);
        editText_paypalEmail = (EditText) findViewById(R.id.editText_paypalEmail);
        editText_dob = (EditText) findViewById(R.id.editText_dob);

        btn_claim_prize = (Button) findViewById(R.id.btn_claim_prize);
        checkbox_validateAge = (CheckBox) findViewById(R.id.checkbox_validateAge);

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
        editText_paypalEmail.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
        editText_dob.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
        btn_claim_prize.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
        checkbox_validateAge.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.checkbox_validateAge:
            // The checkbox state is cached here instead of being read at submit time.
            isChecked = ((CheckBox) view).isChecked();
            break;

        case R.id.btn_claim_prize:
            PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
            // validateForm must run first, since it is what fills name, dob and the other fields
            // used below.
            if (validateForm()) {

                // only users aged 13 or older go on to claim the prize
                if (FunctionsHelper.getAgeFromDOB(dob) >= 13) {
                    bundle = new Bundle();
                    bundle.putString("paypalName", name);
                    bundle.putString("paypalAddress", address);
                    bundle.putString("paypalCity", city);
                    bundle.putString("paypalState", state);
                    bundle.putString("paypalZip", zipcode);
                    bundle.putString("password", password);
                    bundle.putString("method", "paypal");
                    bundle.putString("paypalEmail", paypalEmail);
                    bundle.putString("paypalOptionAmount", paypalOptionAmount);
                    Intent intent = new Intent(this, PrizeClaimPaypalActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, claimPrizePaypalRequestCode);
                } else {

                    // Underage path: only the birth date is sent, under request code 2, and
                    // onActivityResult ignores that result, so this screen stays open.
                    Intent intent = new Intent(this, PrizeClaimPaypalActivity.class);

                    bundle = new Bundle();
                    bundle.putString("dob", dob);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, invalidDobRequestCode);
                }
            }

            break;

        }

    }

    @Override
    public boolean validateForm() {
        // Checks run in a fixed order and stop at the first empty or invalid field, so one error
        // dialog at most is shown per submit.
        boolean status = false;

        // Trimming also strips the trailing space updateDisplay adds to the birth date.
        password = editText_password.getText().toString().trim();
        name = editText_name.getText().toString().trim();
        address = editText_address.getText().toString().trim();
        city = editText_city.getText().toString().trim();
        state = editText_state.getText().toString().trim();
        zipcode = editText_zipcode.getText().toString().trim();
        paypalEmail = editText_paypalEmail.getText().toString().trim();
        dob = editText_dob.getText().toString().trim();

        String errorMessage = getResources().getString(R.string.error_title_fields);

        // The password is required only when no access token is stored, the same rule that hides
        // its row in onCreate.
        if (AppPref.getInstance().getAccessToken().equalsIgnoreCase("") && password.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "Password is Required.", this);
        } else if (name.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "Name is Required.", this);
        } else if (address.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "Address is Required.", this);
        } else if (city.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "City is Required.", this);
        } else if (state.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "State is Required.", this);
        } else if (zipcode.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "Zipcode is Required.", this);
        } else if (paypalEmail.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "Paypal Email is Required.", this);
        } else if (!FunctionsHelper.isEmailValid(paypalEmail)) {
            FunctionsHelper.showErrorDialog(errorMessage, "Invalid Email Address.", this);
        } else if (dob.length() == 0) {
            FunctionsHelper.showErrorDialog(errorMessage, "Date Of Birth is Required.", this);
        } else if (isChecked == false) {
            FunctionsHelper.showErrorDialog(errorMessage, "Certify that you are 13 years of age or older.", this);
        } else {
            status = true;
        }

        return status;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DATE_DIALOG_ID:
            // The activity acts as its own date listener, so a confirmed choice arrives in
            // onDateSet.
            dialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
            break;
        }
        // Null is returned for any id other than DATE_DIALOG_ID.
        return dialog;
    }

    private void updateDisplay() {
        // DatePicker months are zero-based, so one is added; picking 5 March 2001 gives
        // monthOfYear 2 and the text "3-5-2001 " as month-day-year with a trailing space.
        editText_dob.setText(new StringBuilder().append(mMonth + 1).append("-").append(mDay).append("-").append(mYear).append(" "));
    }

    @Override
    public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
        // Storing the choice makes the next time the picker opens start from it.
        mYear = yearSelected;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        updateDisplay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful full claim closes this screen and passes RESULT_OK back; cancelled
        // claims and underage results leave the form open.
        if (requestCode == claimPrizePaypalRequestCode && resultCode == Activity.RESULT_OK) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        }

    }

    private void setActionBar(String title) {

        ActionBar actionBar = getSupportActionBar();
        // Shows the given title, the earned-entries count and an up arrow in the support action
        // bar.
        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);

        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

        // The up arrow plays the button sound and closes the screen without setting a result.
        case android.R.id.home:

            PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
            this.finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

}
