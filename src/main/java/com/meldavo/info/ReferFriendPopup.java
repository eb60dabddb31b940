/*
 * Popup activity where the user enters a referral code that is sent to the server's "setReferrer"
 * call. The close and no-thanks buttons only finish the popup, while submit sends the code if it
 * is non-empty. A successful response is parsed as JSON: when referrer_result.setup is true and
 * user_status is present, user_status is handed to AsyncUserStatusRequest.getUserStatus and the
 * popup closes. A false setup shows an error dialog. A failed request shows either the server's
 * error fields or a generic HTTP-problem message.
 */
package com.meldavo.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldavo.R;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ReferFriendPopup extends Activity implements View.OnClickListener {

	/**
	 * Text field holding the referral code read on submit.
	 */
	private EditText medCode;
	private ImageButton mbtnClose;
	private Button mbtnNoThanks, mbtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_friend_popup);
		
		mbtnClose = (ImageButton) findViewById(R.id.raf_close);
		mbtnClose.setOnClickListener(this);

		mbtnNoThanks = (Button) findViewById(R.id.no_thanks);
		mbtnNoThanks.setOnClickListener(this);

		mbtnSubmit = (Button) findViewById(R.id.raf_submit);
		mbtnSubmit.setOnClickListener(this);
		
		medCode = (EditText) findViewById(R.id.enter_code);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // app icon in ActionBar clicked; close popup
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		// The click sound plays for every button, including close and no thanks.
		PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		switch (view.getId()) {
		case R.id.raf_close:
			finish();
			break;
		case R.id.no_thanks:
			finish();
			break;
		case R.id.raf_submit:
			String sCode = medCode.getText().toString();
			// An empty code is ignored silently with no message; a code of only spaces is not
			// empty and is sent.
			if (!sCode.isEmpty()) {
				ReferFriendRequest(sCode);
			}
			break;
		}
	}

	/*** Refer a friend Webservice Request */
	public void ReferFriendRequest(String referCode) {

		// Request carries the latest API version, the device UUID and the entered code as
		// "referredBy".
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());
		params.put("referredBy", referCode);

		MeldavoHttpClient.get("setReferrer", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						JSONObject oResponse;
						try {
							oResponse = new JSONObject(response);
							// ------- Parsing referrer_result JSON -------
							if (oResponse.has("referrer_result")) {
								JSONObject oReferrerResult = oResponse
										.getJSONObject("referrer_result");
								// ------- If 'setup' exist in
								// referrer_result
								// JSON -------
								if (oReferrerResult.has("setup")) {
									// ------- If 'setup' is true in referrer_result
									if (oReferrerResult.getBoolean("setup")) {
										// ------- If 'user_status' exist in current
										// JSON -------
										if (oResponse.has("user_status")) {
											// ------- Pass 'user_status' JSON Object
											// on for further processing -------
											AsyncUserStatusRequest.getUserStatus(
													oResponse.getJSONObject("user_status"),null);
											// The popup closes only after user_status has been
											// passed on.
											finish();
										}
									} else {
										
										// ------- Else error in referrer_result -------
										if (oReferrerResult.has("error")) {
											// The server's own "error" text is shown under the
											// oops title.
											FunctionsHelper
													.showErrorDialog(
															getResources()
																	.getString(
																			R.string.error_title_oops),
															oReferrerResult
																	.getString("error"),
															ReferFriendPopup.this);
										} else {
											// ------- Else show general error
											// -------
											FunctionsHelper
													.showErrorDialog(
															getResources()
																	.getString(
																			R.string.error_title_oops),
															getResources()
																	.getString(
																			R.string.error_general_problem),
															ReferFriendPopup.this);
										}
									}
								} else {
									// ------- Else show general error -------
									FunctionsHelper.showErrorDialog(
											getResources().getString(
													R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_general_problem),
											ReferFriendPopup.this);
								}
							}
						} catch (Exception error1) {
							// Any exception while handling a success response closes the popup
							// without a message.
							ReferFriendPopup.this.finish();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// The failure body is parsed as JSON; a null or non-JSON body goes to the
						// outer catch and shows the generic HTTP-problem dialog.
						JSONObject mainUpdateFormJsonObj;
						try {
							mainUpdateFormJsonObj = new JSONObject(response);
							// A body with "http_error_code" shows "log_message" as the title and
							// "app_code" as the message; if either key is missing, the inner catch
							// swallows the error and no dialog appears.
							if (mainUpdateFormJsonObj.has("http_error_code")) {
								try {
									FunctionsHelper.showErrorDialog(
											mainUpdateFormJsonObj
													.getString("log_message"),
											mainUpdateFormJsonObj
													.getString("app_code"),
											ReferFriendPopup.this);

								} catch (Exception error1) {
								}
							} else {

								// ------- Else show Internal server error -------
								FunctionsHelper
										.showErrorDialog(
												getResources()
														.getString(
																R.string.error_title_oops),
												getResources()
														.getString(
																R.string.error_httprequest_problem),
												ReferFriendPopup.this);
							}
						} catch (Exception error1) {
							// ------- Else show Internal server error -------
							FunctionsHelper
									.showErrorDialog(
											getResources()
													.getString(
															R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_httprequest_problem),
											ReferFriendPopup.this);
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}
}
