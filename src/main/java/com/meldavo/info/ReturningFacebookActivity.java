/*
 * Lets a returning user either link a Facebook token to their account through the server's
 * updateReg endpoint or switch to PchLogin instead. onCreate copies the uuid and token extras into
 * fields and wires the two buttons. updateReg sends the request, and its response handler drives
 * what happens next. On an account_updated reply, the uuid from the server's user_status is saved
 * to AppPref, analytics events are logged and DailyRewardActivity replaces this screen. Any other
 * reply or failure shows an error dialog.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meldavo.R;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturningFacebookActivity extends Activity{
	private Button fblogin;
	private Button pchlogin;
	private String uuid;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returning_facebook);
		fblogin=(Button)findViewById(R.id.fb_log);
		pchlogin=(Button)findViewById(R.id.pch_log);
		// uuid and token are read once here and sent unchanged by updateReg; they are null if the
		// launching Intent lacked the extras.
		Intent i=getIntent();
		uuid=i.getStringExtra("uuid");
		token=i.getStringExtra("token");
		fblogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateReg();
				
			}
		});
		pchlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ReturningFacebookActivity.this,PchLogin.class);
				startActivity(i);
				// Calling finish() after startActivity takes this screen off the back stack, so
				// Back from PchLogin does not return here.
				finish();
				
			}
		});
	}
	
	/**
	 * Sends a GET with a fixed version string, the uuid and the fbToken, then returns at once; the
	 * handler callbacks run later as the asynchronous request progresses.
	 */
	private void updateReg(){
		RequestParams newParams = new RequestParams();
		newParams.put("version", "5.0.2");
        newParams.put("uuid", uuid);
        newParams.put("fbToken", token);
        MeldavoHttpClient.get("updateReg", newParams, new AsyncHttpResponseHandler() {
               	
            // The library calls onFinish after either onSuccess or onFailure, so the dialog shown
            // when the request starts is dismissed in both outcomes.
            @Override
            public void onStart() {
            	LTWProgressDialog.show(ReturningFacebookActivity.this);
            }

            @Override
            public void onFinish() {
            	LTWProgressDialog.dismiss();
            }
		    	
			 @Override
             public void onSuccess(String response) {
                 FunctionsHelper.Log((byte) 2, "MeldaVo", ""+response);
                 try {
					JSONObject updateReg = new JSONObject(response);
					 // The has() check lets a reply without the key reach the error dialog instead
					 // of throwing; a value that isn't a boolean still throws JSONException,
					 // caught below.
					 if(updateReg.has("account_updated") && updateReg.getBoolean("account_updated")){
						 JSONObject userStatusObj = updateReg.getJSONObject("user_status");
						 // The uuid stored is the one in the server's user_status, not the one
						 // from the Intent.
						 AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
						 
						 AsyncUserStatusRequest.getUserStatus(updateReg.getJSONObject("user_status"), null);
						 AnalyticsManager.getInstance().registration();
						 
						 //LogEvent sign up completion
						 HashMap<String, String> mapAttr = new HashMap<String, String>();
						 mapAttr.put("Type", "Email");
						 AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
						 
						 Intent i = new Intent(ReturningFacebookActivity.this, DailyRewardActivity.class);
						 startActivity(i);
						 // finish() does not stop this callback, so the calls after it still run
						 // once the next activity has been requested.
						 finish();
						  AsyncUserStatusRequest.getUserStatus(updateReg.getJSONObject("user_status"),null);
						  FunctionsHelper.getAppOffers(ReturningFacebookActivity.this);
					 } else {
						 FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_general_problem), ReturningFacebookActivity.this);
					 }
                             
                 } catch (JSONException e) {
                     FunctionsHelper.Log((byte) 1,"ReturningFacebookActivity", e);
         			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_general_problem), ReturningFacebookActivity.this);
                 } catch (Exception e) {
                     FunctionsHelper.Log((byte) 1,"ReturningFacebookActivity", e);
                     FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_general_problem), ReturningFacebookActivity.this);
          }
             }
             
             @Override
             public void onFailure(Throwable e, String response) {
                 // response can be null when no body came back, so the throwable's message is
                 // logged instead.
                 if(response != null) {
                     FunctionsHelper.Log((byte) 1, "MeldaVo", "Response : "+response.toString());
                 }else{
                     FunctionsHelper.Log((byte) 1, "MeldaVo", "error : "+e.getMessage());
                 }   
                 try {
                     // A null or non-JSON body makes this parse throw, and the catch blocks turn
                     // that into the generic HTTP problem dialog.
                     JSONObject mainJson = new JSONObject(response);
                     if(mainJson.has("http_error_code")) {
                         FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-5");
                         // For a structured server error, log_message becomes the dialog title and
                         // app_code the message; if either key is missing, getString throws and
                         // the generic dialog is shown.
                         FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), ReturningFacebookActivity.this);
                     }else{
                         FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-6");
                         FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), ReturningFacebookActivity.this);
                     }
             } catch (JSONException e1) {
                 FunctionsHelper.Log((byte) 1,"ReturningFacebookActivity", e1);
      			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), ReturningFacebookActivity.this);
             } catch (Exception e1) {
                 FunctionsHelper.Log((byte) 1,"ReturningFacebookActivity", e1);
                 FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), ReturningFacebookActivity.this);
                 }
             }
         });

	}
}
