/*
 * Shows the welcome screen and, when launched with a true SsoConfirmed extra, greets the user by
 * name from the shared StringConstant.userInfoInst and sends a confirmSSO GET request. The request
 * carries a device identifier taken from stored preferences, the latest API version and
 * advertising details. A progress dialog is shown from onStart until onFinish, and failures are
 * reported through FunctionsHelper error dialogs. Both buttons close this activity, and one first
 * opens HowItWorksActivity.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	
	/**
	 * Greeting name, set only on the confirmed single sign-on path and null otherwise.
	 */
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Intent intent = getIntent();
		
		TextView welcomeText1 = (TextView)findViewById(R.id.welcometext1);
		TextView welcome2 = (TextView)findViewById(R.id.welcometext2);
		Button button1 = (Button)findViewById(R.id.get_started);
		Button button2 = (Button)findViewById(R.id.how_it_works);
		

		// Greeting and request happen only when the extra is present and true; a missing or false
		// extra leaves the layout text and sends nothing.
		if(intent.hasExtra("SsoConfirmed")) {
			Boolean confirmSSO = intent.getBooleanExtra("SsoConfirmed", false);
		    Log.d("SsoConfirmed", confirmSSO.toString());
		    if(confirmSSO){
		    	// Needs StringConstant.userInfoInst filled before this activity starts; a null
		    	// instance here throws NullPointerException.
		    	name = StringConstant.userInfoInst.getUserName();
		    	welcome2.setText("Welcome, " + name + ", keep going for your shot to win our GUARANTEED daily prize or $500 cash!");
		    	confirmSSO();
		    }
		}

		button2.setOnClickListener(new View.OnClickListener() {
			
	        public void onClick(View v) {
	            Intent intent = new Intent(WelcomeActivity.this, HowItWorksActivity.class);
	            startActivity(intent);
	            // Finishing removes the welcome screen from the back stack, so pressing back in
	            // HowItWorksActivity does not return here.
	            finish();
	        }
	    });
	
		button1.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				finish();
			}
		});
	    
	}
	
	private void confirmSSO() {
		RequestParams params = new RequestParams();

		// Identifier fallback order is the stored UUID, then the temporary UUID, then a new random
		// one; null and empty both count as missing.
		String sUuid = AppPref.getInstance().getUUID();

		// Check if UUID is not present then get TmpUUID
		if (sUuid == null || sUuid.isEmpty() ) {
			String sTmpUUid = AppPref.getInstance().getTmpUUID();

			if (sTmpUUid == null || sTmpUUid.isEmpty() ) {
				sUuid = UUID.randomUUID().toString();
			} else {
				sUuid = sTmpUUid;
			}
		}
		String version = StringConstant.VERSION_API_LATEST;
		
		params.put("uuid", sUuid);
		params.put("version", version);
		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		params.put("ad_tracking_disabled", Integer.toString((AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1)));

		// The call is asynchronous; onFinish runs after both success and failure, so the dialog
		// shown in onStart is always dismissed.
		MeldavoHttpClient.get("confirmSSO", params, new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onStart() {
				LTWProgressDialog.show(WelcomeActivity.this);
			}

			@Override
			public void onSuccess(String response) {
				FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);

				try {
					// A body that fails to parse falls to the catch blocks, which show the general
					// problem dialog instead of crashing.
					JSONObject mainJson = new JSONObject(response);
					
					if (mainJson.has("sso_confirmed")) {
						Boolean confirmSSO = mainJson.getBoolean("sso_confirmed");
					}

				} catch (JSONException jsonerror) {
					FunctionsHelper.Log((byte) 1, "WelcomeActivity", jsonerror);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), 
							getResources().getString(R.string.error_general_problem), 
							WelcomeActivity.this);

				} catch (Exception throwable) {
					FunctionsHelper.Log((byte) 1, "WelcomeActivity", throwable);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), 
							getResources().getString(R.string.error_general_problem), 
							WelcomeActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {

				// Logs the raw body when the server sent one, otherwise the exception message.
				if(response != null) {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "Response : " + response.toString());
				} else {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "error : " + e.getMessage());
				}

				try {
					JSONObject mainJson = new JSONObject(response);

					// A body with http_error_code is a server error: log_message becomes the
					// dialog title and app_code the message; other bodies get the generic HTTP
					// problem text.
					if (mainJson.has("http_error_code")) {
						FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-5");
						// If either key is missing, getString throws JSONException, which falls to
						// the generic dialog below.
						FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), 
									mainJson.getString("app_code"), 
									WelcomeActivity.this);
					} else {
						FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-6");
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), 
								getResources().getString(R.string.error_httprequest_problem), 
								WelcomeActivity.this);
					}

				} catch (JSONException jsonerror) {
					FunctionsHelper.Log((byte) 1, "WelcomeActivity", jsonerror);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), 
							getResources().getString(R.string.error_httprequest_problem), 
							WelcomeActivity.this);

				} catch (Exception throwable) {
					FunctionsHelper.Log((byte) 1, "WelcomeActivity", throwable);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), 
							getResources().getString(R.string.error_httprequest_problem), 
							WelcomeActivity.this);
				}
			}

			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});
	}

}
