/*
 * Lets a user sign in by typing a password for an email passed in through the launching intent, or
 * open the forgot-password web page instead. onCreate wires the confirm button and the
 * forgot-password link to onClick. Confirm runs validateForm, which reads the typed password into
 * a field, and then signInRequest, which posts it to "login". A successful reply stores the server
 * uuid, refreshes user status, logs analytics and opens DailyRewardActivity. A failure whose
 * app_code mentions password authentication restarts this screen with the same email.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.gcm.PushNotification;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.FormValidateDialogListener;
import com.meldavo.models.AppPref;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MRForgotPassword extends Activity implements View.OnClickListener, FormValidateDialogListener {

	private static final String TAG = "MRForgotPassword";
	private int REQUEST_CODE_SIGN_IN = 1000;
	/**
	 * Request code given to startActivityForResult for both DailyRewardActivity launches in
	 * signInRequest.
	 */
	private int REQUEST_CODE_NOTIFICATION = 1001;
	private PushNotification mPushNotification;
	/**
	 * Set once in onCreate from the "user_email" extra, and null if the launching intent lacks it;
	 * sent to the server and forwarded to DailyRewardActivity.
	 */
	private String email;
	/**
	 * Filled only by validateForm, so signInRequest must run after it or it sends null.
	 */
	private String password;
	private EditText newPass;
	private Button confirm;
	private TextView forgotpass;
	private String pch_forgot_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrforgot_password);
		confirm = (Button) findViewById(R.id.btn_confirm);
		forgotpass = (TextView) findViewById(R.id.forgot_password);
		newPass = (EditText) findViewById(R.id.editText_forgotpw);
		// The restart in onFailure passes the email back under this same "user_email" key.
		email = getIntent().getStringExtra("user_email");

		// Keep everything after the scheme and force https
		String[] split = StringConstant.pch_forgot_pwd_url.split(":");
		pch_forgot_url = "https:" + split[1];

		Log.d("PCH_FORGOT_URL", pch_forgot_url);

		confirm.setOnClickListener(this);
		forgotpass.setOnClickListener(this);
		// Logged each time this screen is created, not when the sign-in succeeds.
		AnalyticsManager.getInstance().LogEvent("Sign Up");

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
			case R.id.btn_confirm:
				// validateForm shows its own error dialog on empty input, so nothing more is
				// needed when it returns false.
				if (validateForm()) {
					signInRequest();
				}
			break;
			case R.id.forgot_password:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pch_forgot_url));
				startActivity(intent);
				// The screen closes once the browser intent is started, so returning does not land
				// back here.
				finish();
			break;

		}
	}

	/**
	 * Builds the login request from the saved email, the password read by validateForm and the
	 * device identifiers, then posts it to "login".
	 */
	private void signInRequest() {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		String sUuid = AppPref.getInstance().getUUID();
		// The uuid falls back from the stored UUID to the temporary one, then to a fresh random
		// one that is not saved here; only the uuid from a successful reply is stored.
		if (sUuid == null || sUuid.isEmpty()) {
			String sTmpUUid = AppPref.getInstance().getTmpUUID();
			if (sTmpUUid != null && !sTmpUUid.isEmpty()) {
				sUuid = sTmpUUid;
			} else {
				sUuid = UUID.randomUUID().toString();
			}
		}

		params.put("uuid", sUuid);
		params.put("email", email);
		params.put("password", password);
		params.put("iOSIDFA", AppPref.getInstance().getIDFA());

		// Sends "0" when isLimitAdTrackingEnabled is true and "1" when it is false.
		params.put("ad_tracking_disabled", Integer.toString(
				(AppPref.getInstance().isLimitAdTrackingEnabled()) ? 0 : 1));

		MeldavoHttpClient.post("login", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Paired with the dismiss in onFinish, which runs after either onSuccess or
				// onFailure.
				LTWProgressDialog.show(MRForgotPassword.this);
			}

			@Override
			public void onSuccess(String response) {
				FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);

				try {
					JSONObject mainJson = new JSONObject(response);

					// A reply without "login_success" is only logged, and the user sees nothing.
					if (mainJson.has("login_success")) {
						if (mainJson.getBoolean("login_success")) {
							if (mainJson.has("user_status")) {
								JSONObject userStatusObj = mainJson.getJSONObject("user_status");
								// The server's uuid replaces the stored one before user status is
								// refreshed, so later requests send it.
								AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"),
										null);

								// A true "login_success" is logged as a completed sign-up, while a
								// false one with user_status is logged as "Signed In"; both open
								// DailyRewardActivity.
								AnalyticsManager.getInstance().registration();
								HashMap<String, String> mapAttr = new HashMap<String, String>();
								mapAttr.put("Type", "Email");
								AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);

								Intent i = new Intent(MRForgotPassword.this, DailyRewardActivity.class);
								i.putExtra("email", email);
								i.putExtra("password", password);
								startActivityForResult(i, REQUEST_CODE_NOTIFICATION);
								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"),
										null);
								FunctionsHelper.getAppOffers(MRForgotPassword.this);
							} else {
								// When "login_success" is true but "user_status" is missing, the
								// same request is sent again with the same parameters.
								signInRequest();
							}
						} else {
							// A false "login_success" without "user_status" leaves the screen
							// unchanged.
							if (mainJson.has("user_status")) {
								JSONObject userStatusObj = mainJson.getJSONObject("user_status");
								AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"),
										null);
								HashMap<String, String> mapAttr = new HashMap<String, String>();
								mapAttr.put("Type", "Email");
								AnalyticsManager.getInstance().LogEvent("Signed In", mapAttr);

								Intent i = new Intent(MRForgotPassword.this, DailyRewardActivity.class);
								i.putExtra("email", email);
								i.putExtra("password", password);
								startActivityForResult(i, REQUEST_CODE_NOTIFICATION);
								FunctionsHelper.getAppOffers(MRForgotPassword.this);
							}
						}
					}
				}
				catch (JSONException e1) {
					// Any parse error or other exception in the handling above ends in the
					// general-problem dialog.
					FunctionsHelper.Log((byte) 1, TAG, e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_general_problem), MRForgotPassword.this);
				}
				catch (Exception e1) {
					FunctionsHelper.Log((byte) 1, TAG, e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_general_problem), MRForgotPassword.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				JSONObject mainUpdateFormJsonObj;

				// With no response body, only the exception message is logged.
				if (response != null) {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "Response : "
							+ response.toString());
				} else {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "error : "
							+ e.getMessage());
				}

				try {
					mainUpdateFormJsonObj = new JSONObject(response);
					// Only a body carrying "http_error_code" is treated as a server error, and of
					// those only an app_code containing "Password Authentication" acts; other
					// codes show nothing.
					if (mainUpdateFormJsonObj.has("http_error_code")) {
						FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-5");
						// getString throws a JSONException if "app_code" is missing, which the
						// catch below turns into the request-problem dialog.
						if (mainUpdateFormJsonObj.getString("app_code").contains(
								"Password Authentication")) {
							// Restarts this screen with the same email, which clears the typed
							// password, then finishes the current one.
							Intent i = new Intent(MRForgotPassword.this, MRForgotPassword.class);
							i.putExtra("user_email", email);
							startActivity(i);
							MRForgotPassword.this.finish();
						}
					} else {
						FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-6");
						FunctionsHelper.showErrorDialog(getResources().getString(
								R.string.error_title_oops), getResources().getString(
								R.string.error_httprequest_problem), MRForgotPassword.this);
					}
				}
				catch (JSONException e1) {
					FunctionsHelper.Log((byte) 1, TAG, e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_httprequest_problem), MRForgotPassword.this);
				}
				catch (Exception e1) {
					FunctionsHelper.Log((byte) 1, TAG, e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_httprequest_problem), MRForgotPassword.this);
				}
			}

			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});
	}

	@Override
	public boolean validateForm() {
		boolean isValidFrom = true;
		password = newPass.getText().toString();

		// Only an empty string is rejected, so a password of spaces passes.
		if (password.length() == 0) {
			isValidFrom = false;
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields),
					"Password is Required.", MRForgotPassword.this);

		}

		return isValidFrom;

	}

}
