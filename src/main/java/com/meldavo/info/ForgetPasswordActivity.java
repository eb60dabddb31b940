/*
 * Lets a user request a password reset by email. validateForm checks the typed address and stores
 * it in the email field, then submitForm sends it with the API version to the "lostPassword"
 * endpoint through MeldavoHttpClient. A progress dialog is shown in onStart and dismissed in
 * onFinish. A JSON reply whose http_error_code is 200 shows its log_message as a toast and closes
 * the screen. Any other code, or a failed request, shows an error dialog built from the reply or
 * from generic strings.
 */
package com.meldavo.info;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.FormValidateDialogListener;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends ActionBarActivity implements FormValidateDialogListener{

	private TextView textView_forgot_ur_pw;
	private TextView textView_new_to_app;
	private EditText editText_email;
	private Button btn_submit;
	private static final String TAG = "ForgetPasswordActivity";
	/**
	 * Trimmed address written by validateForm and read by submitForm when it builds the request,
	 * so it only holds a checked value after validateForm returned true.
	 */
	private String email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_your_pw);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setActionBar(getResources().getString(R.string.heading_new_password));
		editText_email = (EditText) findViewById(R.id.editText_email);
		textView_forgot_ur_pw = (TextView) findViewById(R.id.textView_forgot_ur_pw);
		textView_new_to_app = (TextView) findViewById(R.id.textView_new_to_app);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		textView_new_to_app.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_forgot_ur_pw.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_email.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
	}
	
	private void setActionBar(String title) {
		ActionBar ab = getSupportActionBar();
		ActionBarMeldavo ltw_ab = new ActionBarMeldavo(this, ab);
		ltw_ab.setActionBarTitle(title);
		ltw_ab.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_ab.setActionBarHomeUp(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item is handled here: it plays the button sound and finishes, and every
        // other item goes to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
        	PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
        	finish();
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }


	/**
	 * Has the View-taking signature of a click handler. It plays the button sound on every tap,
	 * even when validation fails, and only sends the request once validateForm returns true.
	 */
	public void submitForm(View v) {
		PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		if (validateForm()) {

			RequestParams params = new RequestParams();
			params.put("version", StringConstant.VERSION_API_LATEST);
			params.put("email", email);

			MeldavoHttpClient.get("lostPassword", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							LTWProgressDialog.show(ForgetPasswordActivity.this);
						}

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject mainForgetPwJson = new JSONObject(
										response);
								// A reply that parses as JSON but has no http_error_code ends here
								// with no message, leaving the user on the form.
								if (!mainForgetPwJson.has("http_error_code")) {
									return;
								}
								// Only code 200 counts as success: the server's log_message
								// becomes a long toast and finish() leaves the screen. Any other
								// code, e.g. 400, is passed to showErrorDialog with log_message
								// and app_code.
								if (mainForgetPwJson.getInt("http_error_code") == 200) {
									Toast.makeText(ForgetPasswordActivity.this,
											mainForgetPwJson.getString("log_message"),
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									try {
										FunctionsHelper.showErrorDialog(mainForgetPwJson
												.getString("log_message"),
												mainForgetPwJson.getString("app_code"),
												ForgetPasswordActivity.this);
									} catch (Exception ignored) {
										// an incomplete error payload is ignored
									}
								}
							} catch (JSONException e) {
								// A body that is not valid JSON, or a 200 reply without
								// log_message, lands here. The exception is logged and a generic
								// problem dialog is shown.
								FunctionsHelper.Log(
										(byte) 1,
										"ForgetPasswordActivity:lostPassword:JSONException",
										e);
								FunctionsHelper
										.showErrorDialog(
												getResources()
														.getString(
																R.string.error_title_oops),
												getResources()
														.getString(
																R.string.error_general_problem),
												ForgetPasswordActivity.this);
								return;
							} catch (Exception e) {
								FunctionsHelper.Log(
										(byte) 1,
										"ForgetPasswordActivity:lostPassword",
										e);
								FunctionsHelper
										.showErrorDialog(
												getResources()
														.getString(
																R.string.error_title_oops),
												getResources()
														.getString(
																R.string.error_general_problem),
												ForgetPasswordActivity.this);
							}

						}

						@Override
						public void onFailure(Throwable error, String response) {
							// Logs the raw body, then tries to read it as the same JSON error
							// payload used in onSuccess.
							FunctionsHelper.Log((byte) 3,
									TAG, response);
							try {
								JSONObject mainFeedbackJson = new JSONObject(
										response);
								// Parsed JSON without http_error_code gets the request-problem
								// dialog. With it, the server's log_message and app_code are shown
								// instead, and the return keeps the fallback dialog below from
								// also appearing.
								if (!mainFeedbackJson.has("http_error_code")) {
									FunctionsHelper
											.showErrorDialog(
													getResources()
															.getString(
																	R.string.error_title_oops),
													getResources()
															.getString(
																	R.string.error_httprequest_problem),
													ForgetPasswordActivity.this);
									return;
								}
								try {
									FunctionsHelper.showErrorDialog(mainFeedbackJson
											.getString("log_message"),
											mainFeedbackJson.getString("app_code"),
											ForgetPasswordActivity.this);
								} catch (Exception ignored) {
									// an incomplete error payload is ignored
								}
								return;

							} catch (JSONException e) {
								// falls through to the generic error dialog
							} catch (Exception e) {
							}
							// Reached only when the body could not be parsed, e.g. an empty or
							// non-JSON body, and shows the request-problem dialog.
							FunctionsHelper.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources().getString(
											R.string.error_httprequest_problem),
									ForgetPasswordActivity.this);
						}

						@Override
						public void onFinish() {
							// Runs after either onSuccess or onFailure, so the dialog from onStart
							// is dismissed on both paths.
							LTWProgressDialog.dismiss();
						}
					});
		}
	}

	@Override
	public boolean validateForm() {
		// Stores the trimmed text in the email field, which submitForm relies on. A blank entry
		// like "   " becomes empty and hits the first check.
		email = editText_email.getText().toString().trim();
		if (email.length() == 0) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is Required.", this);
		} else if (!FunctionsHelper.isEmailValid(email)) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is invalid.", this);
		} else {
			return true;
		}
		// Each failing check shows its own dialog before returning false, so the caller only has
		// to skip the request.
		return false;
	}

}
