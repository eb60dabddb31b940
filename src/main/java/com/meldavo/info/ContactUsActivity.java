/*
 * Lets the user send a note with a subject and a comment to the "feedback" endpoint, together with
 * the stored UUID, and reports how the server answered. validateForm trims both inputs and stores
 * them in fields. contactFormSubmit reads those fields, so it always calls validateForm first and
 * only posts if it passes. A server reply with http_error_code 200 shows the server's log_message
 * in a toast and closes the screen. Any other reply shows an error dialog. The progress dialog
 * opens in onStart and closes in onFinish, which runs after both success and failure.
 */
package com.meldavo.info;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.FormValidateDialogListener;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends ActionBarActivity implements FormValidateDialogListener {

	private static final String TAG = "ContactUsActivity";
	private EditText editText_subject, editText_comment;
	private TextView contact_us_question, customer_email;
	private Button btn_sendMyNote;
	/**
	 * Trimmed input written by validateForm and read while the request parameters are built, so
	 * they hold current values only right after a validateForm call.
	 */
	private String subject, comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		// init has to run after setContentView on the line above, because findViewById returns
		// null until the layout is inflated.
		init();
		setActionBar(getResources().getString(R.string.heading_contact_us));
		
		//contact us opened
		AnalyticsManager.getInstance().LogEvent("Contact");
	}

	/**
	 * Initializing all the views
	 */
	private void init() {
		editText_subject = (EditText) findViewById(R.id.editText_subject);
		editText_comment = (EditText) findViewById(R.id.editText_comment);
		contact_us_question = (TextView) findViewById(R.id.contact_us_question);
		customer_email = (TextView) findViewById(R.id.customer_email);
		btn_sendMyNote = (Button) findViewById(R.id.btn_sendMyNote);
		btn_sendMyNote.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		contact_us_question.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		customer_email.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_ITALIC));
		editText_subject.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_comment.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
	}

	/**
	 * On click event of Send Button. Sends the feedback if the form is valid.
	 * 
	 * @param view
	 */
	public void contactFormSubmit(final View view) {
		// The click sound plays on every tap, even when validation then fails.
		PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		// On failure validateForm has already shown its own dialog, so nothing more is done here.
		if (validateForm()) {
			// Add the data in the URL Params
			RequestParams params = new RequestParams();
			params.put("uuid", AppPref.getInstance().getUUID());
			// If adding subject or contents throws, the error is only logged and the request is
			// still posted with whatever parameters were added.
			try {
				params.put("subject", subject);
				params.put("contents", comment);
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 1, "contactFormSubmit", e);
			}
			// The call returns at once; the callbacks below run later, with onStart and onFinish
			// bracketing the progress dialog.
			MeldavoHttpClient.post("feedback", params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					LTWProgressDialog.show(ContactUsActivity.this);
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject mainFeedbackJson = new JSONObject(response);
						// A JSON body without http_error_code falls through silently: no message
						// appears and the screen stays open.
						if (mainFeedbackJson.has("http_error_code")) {

							if (mainFeedbackJson.getInt("http_error_code") == 200) {
								//feedback success
								AnalyticsManager.getInstance().LogEvent("Feedback Submitted");
								// The toast text is the server's log_message; finish then closes
								// the form so the user returns to the previous screen.
								Toast.makeText(ContactUsActivity.this, mainFeedbackJson.getString("log_message"), 6).show();
								ContactUsActivity.this.finish();
							} else {
								// For any code other than 200 the server's log_message and
								// app_code go to the dialog; if either key is missing, getString
								// throws, the exception is swallowed, and no dialog appears.
								try {
									FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"), mainFeedbackJson.getString("app_code"), ContactUsActivity.this);
								} catch (Exception e) {
									//JSON Exception
								}
							}
						}

					} catch (JSONException e) {
						// A body that is not valid JSON, or any other exception, ends in the same
						// generic error dialog.
						FunctionsHelper.Log((byte) 1, TAG + ":feedback:JSONException", e);
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
								getResources().getString(R.string.error_general_problem), ContactUsActivity.this);
					} catch (Exception e) {
						FunctionsHelper.Log((byte) 1, TAG + ":feedback", e);
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
								getResources().getString(R.string.error_general_problem), ContactUsActivity.this);
					}
				}

				@Override
				public void onFailure(Throwable error, String response) {
					try {
						// The raw failure body is logged before any attempt to parse it.
						FunctionsHelper.Log((byte) 3, TAG, response);
						JSONObject mainFeedbackJson = new JSONObject(response);
						// An error body carrying http_error_code shows the server's own texts; a
						// JSON body without it shows the generic request-problem message.
						if (mainFeedbackJson.has("http_error_code")) {
							try {
								FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"), mainFeedbackJson.getString("app_code"), ContactUsActivity.this);
							} catch (Exception e) {
								//JSON Exception
							}
						} else {
							FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
									getResources().getString(R.string.error_httprequest_problem), ContactUsActivity.this);
						}

					} catch (JSONException e) {
						// A failure body that cannot be parsed as JSON gets the generic
						// request-problem dialog, as does any other exception on the next branch.
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
								getResources().getString(R.string.error_httprequest_problem), ContactUsActivity.this);
					} catch (Exception e) {
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
								getResources().getString(R.string.error_httprequest_problem), ContactUsActivity.this);
					}
				}

				@Override
				public void onFinish() {
					// Runs after either onSuccess or onFailure, so the dialog is closed on both
					// paths.
					LTWProgressDialog.dismiss();
				}
			});
		}
	}

	@Override
	public boolean validateForm() {
		boolean isValid = false;
		subject = editText_subject.getText().toString().trim();
		comment = editText_comment.getText().toString().trim();

		if (subject.length() == 0) {
			// Required subject.
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Subject is Required.", this);
		} else if (comment.length() == 0) {
			// Required feedback.
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Feedback is Required.", this);
		}

		else {
			isValid = true;
		}
		return isValid;
	}


	/**
	 * Setting up the ActionBar
	 * 
	 * @param title
	 */
	private void setActionBar(String title) {
		final ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item plays the click sound and closes the screen; all other items go to the
		// default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
