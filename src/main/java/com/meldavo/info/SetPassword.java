/*
 * Final step of an email sign-up: the user types a password, which is checked locally and then
 * posted with the uuid and email from the launching Intent to the updateReg endpoint. The button
 * runs updateReg only when validateForm passes. validateForm stores the typed text in the password
 * field, which updateReg then reads, so the two must run in that order. On an account_updated
 * reply, the returned uuid is saved to AppPref, analytics events are logged and
 * DailyRewardActivity is opened with the email and password as extras.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class SetPassword extends Activity{
	private EditText editpass;
	private Button setPass;
	private String uuid;
	private String password;
	private String emailExtra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		editpass=(EditText)findViewById(R.id.editText_forgotpw);
		setPass=(Button)findViewById(R.id.btn_sign_up);
		Intent i=getIntent();
		uuid=i.getStringExtra("uuid");
		emailExtra=i.getStringExtra("email");
		setPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validateForm())
					updateReg();
			}
		});
	}
	/**
	 * Shows a dialog and returns false for an empty or short password: "" gets the required
	 * message, "abc" (length 3) the too-short one, and any 6-character entry passes. The text is
	 * not trimmed, so spaces count toward the length.
	 */
	private Boolean validateForm(){
		password=editpass.getText().toString();
		if(password.length()==0){
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Password is Required." , SetPassword.this);
			return false;
		}else if(password.length()<6){
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Password is too short, minimum 6 characters required" , SetPassword.this);
			return false;
		}
		return true;
	}
	/**
	 * Unlike ReturningFacebookActivity, this sends the fields as a POST; password holds whatever
	 * the most recent validateForm call read.
	 */
	private void updateReg(){
		RequestParams newParams = new RequestParams();
		newParams.put("version", "5.0.2");
        newParams.put("uuid", uuid);
        newParams.put("email", emailExtra);
        newParams.put("password", password);
        MeldavoHttpClient.post("updateReg", newParams, new AsyncHttpResponseHandler() {
               	
            // onFinish follows both success and failure, so the dialog shown when the request
            // starts is always dismissed.
            @Override
            public void onStart() {
            	LTWProgressDialog.show(SetPassword.this);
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
					 // The has() check keeps getBoolean from throwing on a reply without the key;
					 // a non-boolean value throws JSONException, caught below.
					 if(updateReg.has("account_updated") && updateReg.getBoolean("account_updated")){
						 JSONObject userStatusObj = updateReg.getJSONObject("user_status");
						 // The stored UUID comes from the server's user_status, not from the
						 // Intent extra sent in the request.
						 AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
						 AsyncUserStatusRequest.getUserStatus(updateReg.getJSONObject("user_status"), null);
						 AnalyticsManager.getInstance().registration();
						 
						 //LogEvent sign up completion
						 HashMap<String, String> mapAttr = new HashMap<String, String>();
						 mapAttr.put("Type", "Email");
						 AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
						 
						 Intent i = new Intent(SetPassword.this, DailyRewardActivity.class);
						 i.putExtra("email", emailExtra);
						 i.putExtra("password", password);
						 startActivity(i);
						 // finish() only marks this activity to close; the statements after it in
						 // this callback still execute.
						 finish();
						  AsyncUserStatusRequest.getUserStatus(updateReg.getJSONObject("user_status"),null);
						  FunctionsHelper.getAppOffers(SetPassword.this);
					 }
                             
                 } catch (JSONException e) {
                     FunctionsHelper.Log((byte) 1,"SetPassword", e);
         			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_general_problem), SetPassword.this );
                 } catch (Exception e) {
                     FunctionsHelper.Log((byte) 1,"SetPassword", e);
                     FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_general_problem), SetPassword.this);
          }
             }
             
             @Override
             public void onFailure(Throwable e, String response) {
                 // No body may accompany a failure, in which case only the throwable's message can
                 // be logged.
                 if(response != null) {
                     FunctionsHelper.Log((byte) 1, "MeldaVo", "Response : "+response.toString());
                 }else{
                     FunctionsHelper.Log((byte) 1, "MeldaVo", "error : "+e.getMessage());
                 }   
                 try {
                     // Parsing a null or non-JSON body throws, so the catch blocks show the
                     // generic HTTP problem dialog.
                     JSONObject mainJson = new JSONObject(response);
                     if(mainJson.has("http_error_code")) {
                         FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-5");
                         // A body with http_error_code supplies its own title (log_message) and
                         // message (app_code); a missing key throws JSONException and falls back
                         // to the generic dialog.
                         FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), SetPassword.this);
                     }else{
                         FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-6");
                         FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), SetPassword.this);
                     }
             } catch (JSONException e1) {
                 FunctionsHelper.Log((byte) 1,"SetPassword", e1);
      			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), SetPassword.this);
             } catch (Exception e1) {
                 FunctionsHelper.Log((byte) 1,"SetPassword", e1);
                 FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), SetPassword.this);
                 }
             }
         });

	}
}
