/*
 * Lets the user turn daily notifications on or off and then move on to the refer-a-friend screen.
 * Email and password come from the launching intent's extras and are sent with each settings
 * request. Every change of the switch posts to "userSettings" with notifyWin, notifyPrizes and
 * notifyWays all set to the switch state. When the reply reports user_settings.updated as true,
 * the returned user_status goes to AsyncUserStatusRequest and the result is set to RESULT_OK. The
 * confirm button does not wait for any request; it starts ReferFriendPopup and finishes this
 * activity.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.meldavo.R;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRewardActivity extends Activity {

	/**
	 * email and password are null if the intent lacks those extras; they are sent as they are.
	 * sUuid holds the UUID picked in setNotifications.
	 */
	private String email, password, sUuid;
	/**
	 * on is assigned only in the switch listener just before setNotifications reads it; the three
	 * notify flags always copy its value.
	 */
	private Boolean on, notifyWin, notifyPrizes, notifyWays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_reward);

		Button confirm = (Button) findViewById(R.id.btn_confirm);
		Switch notifySwitch = (Switch) findViewById(R.id.switch_notifydaily);
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		password = intent.getStringExtra("password");

		// Every change of state, including unchecking, sends a new request.
		notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					on = true;
				} else {
					on = false;
				}
				setNotifications();

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Leaves without checking whether a settings request is still pending or
				// succeeded.
				final Intent intent = new Intent(DailyRewardActivity.this, ReferFriendPopup.class);
				startActivity(intent);
				DailyRewardActivity.this.finish();
			}
		});
	}

	private void setNotifications() {

		// Add the data in the URL Params
		RequestParams params = new RequestParams();
		sUuid = AppPref.getInstance().getUUID();
		// Fallback order is the saved UUID, then the temporary UUID, and only then a new random
		// one; the random value is not written to AppPref here, so each such call sends a
		// different UUID.
		if (sUuid == null || sUuid.isEmpty()) {
			// Check if there is a Tmp uuid for the user, otherwise generate it.
			String sTmpUUid = AppPref.getInstance().getTmpUUID();
			if (sTmpUUid != null && !sTmpUUid.isEmpty()) {
				sUuid = sTmpUUid;
			} else {
				sUuid = UUID.randomUUID().toString();
			}
		}
		// Add the data in the URL Params
		params.put("uuid", sUuid);

		params.put("email", email);
		params.put("password", password);

		if (on) {
			notifyPrizes = true;
			notifyWays = true;
			notifyWin = true;

		} else {
			notifyPrizes = false;
			notifyWays = false;
			notifyWin = false;
		}

		// String concatenation sends the flags as the text "true" or "false".
		params.put("notifyWin", "" + notifyWin);
		params.put("notifyPrizes", "" + notifyPrizes);
		params.put("notifyWays", "" + notifyWays);

		// Make RESTful webservice call using AsyncHttpClient object
		MeldavoHttpClient.post("userSettings", params, new AsyncHttpResponseHandler() {
			// Initiated the request
			@Override
			public void onStart() {
				// Show loading dialog
				LTWProgressDialog.show(DailyRewardActivity.this);
			}
			@Override
			public void onSuccess(final String response) {
				FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);
				try {
					JSONObject mainJson = new JSONObject(response);
					// If user_settings or updated is missing, or updated is false, nothing is
					// shown and the activity result stays unchanged.
					if (mainJson.has("user_settings")) {
						JSONObject uSettings = mainJson.getJSONObject("user_settings");
						if (uSettings.has("updated")) {
							if (uSettings.getBoolean("updated")) {
								// If user_status is absent, getJSONObject throws and the catch
								// below shows the generic error, even though the settings were
								// updated.
								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
								DailyRewardActivity.this.setResult(RESULT_OK);
							}
						}
					}

				} catch (JSONException e) {
					FunctionsHelper.Log((byte) 1, "DailyRewardActivity", e);
					//Show error to the user.
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_general_problem), DailyRewardActivity.this);
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, "DailyRewardActivity", e);
					//Show error to the user.
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_general_problem), DailyRewardActivity.this);
				}
			}

			@Override
			public void onFailure(final Throwable error, final String response) {
				try {
					// The failure body is parsed the same way as on the other screens: the
					// server's log_message and app_code if http_error_code is present, otherwise
					// the generic request-problem message.
					JSONObject mainUpdateFormJsonObj = new JSONObject(response);
					if (mainUpdateFormJsonObj.has("http_error_code")) {
						try {
							FunctionsHelper.showErrorDialog(mainUpdateFormJsonObj.getString("log_message"),
									mainUpdateFormJsonObj.getString("app_code"), DailyRewardActivity.this);
						} catch (Exception e) {
							//JSON Exception
						}
					} else {
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
								getResources().getString(R.string.error_httprequest_problem), DailyRewardActivity.this);
					}

				} catch (JSONException e) {
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem), DailyRewardActivity.this);
				} catch (Exception e) {
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem), DailyRewardActivity.this);
				}
			}

			// Request finished
			@Override
			public void onFinish() {
				// Called after success or failure, so the progress dialog never stays up.
				LTWProgressDialog.dismiss();
			}
		});

	}
}
