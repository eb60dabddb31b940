/*
 * Confirms a pending account-settings change: the caller passes the new name, email, password and
 * four notification flags as Intent extras, and the user re-enters the current email and password.
 * On submit, validateForm copies and checks those credentials, then submitForm posts old and new
 * values together to the userSettings endpoint. A response reporting the update as applied
 * refreshes the user status, returns RESULT_OK and closes the screen, while most errors appear in
 * dialogs. The up button closes the screen without setting a result, so the caller sees the
 * default RESULT_CANCELED.
 */
package com.meldavo.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.httpclient.AsyncUserStatusRequest;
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

public class UpdateInfoActivity extends ActionBarActivity implements FormValidateDialogListener{
	private static final String TAG = "UpdateInfoActivity";
	private TextView textView_get_new_one, textView_forgot_pw_txt, textView_security_txt;
	private Button btn_submit;
	private EditText editText_updateInfoEmail,editText_updateInfoPassword;
	private Bundle bundle;
	
	/**
	 * The replacement values come from the launching Intent and are sent unchanged.
	 */
	private String newName;
	private String newEmail;
	private String newPassword;
	
	/**
	 * Filled only by validateForm from the form fields, so they are current only after a
	 * validation pass.
	 */
	private String oldEmail;
	private String oldPassword;
	
	/**
	 * Each flag is overwritten from the extras; Bundle.getInt yields 0 when a key is absent.
	 */
	private int notifyWin = 0;
	private int notifyPrizes = 0;
	private int notifyWays = 0;
	private int notifySendGift = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);
		init();
		
		// The launching Intent must carry extras, because getExtras returns null otherwise and the
		// next line would throw.
		bundle = getIntent().getExtras();
		newName = bundle.getString("newTitle");
		newEmail = bundle.getString("newEmail");
		newPassword = bundle.getString("newPassword");
		
		notifyWin = bundle.getInt("notifyWin");
		notifyPrizes = bundle.getInt("notifyPrizes");
		notifyWays = bundle.getInt("notifyWays");
		notifySendGift = bundle.getInt("notifySendGift");
		FunctionsHelper.Log((byte) 2, TAG, "-"+notifyWin);
		FunctionsHelper.Log((byte) 2, TAG, "--"+notifyPrizes);
		FunctionsHelper.Log((byte) 2, TAG, "---"+notifyWays);
		
		// Prefills the stored email, so the user normally only has to type the current password.
		editText_updateInfoEmail.setText(StringConstant.userInfoInst.getUserEmail());
		 
		textView_get_new_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Opens password recovery on top of this screen; the activity stays on the stack
				 // and no result is awaited.
				 Intent intent = new Intent(UpdateInfoActivity.this, ForgetPasswordActivity.class);
				    startActivity(intent);
				
			}
		});
		
		setActionBar(getResources().getString(R.string.heading_update_info));	
		
		//Log Event 
		AnalyticsManager.getInstance().LogEvent("Authorize");
	}
	
	private void init(){
		editText_updateInfoEmail = (EditText) findViewById(R.id.editText_updateInfoEmail);
		editText_updateInfoPassword = (EditText) findViewById(R.id.editText_updateInfoPassword);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		textView_get_new_one = (TextView) findViewById(R.id.textView_get_new_one);
		textView_forgot_pw_txt = (TextView) findViewById(R.id.textView_forgot_pw_txt);
		textView_security_txt = (TextView) findViewById(R.id.textView_security_txt);
		
		
		editText_updateInfoEmail.setTypeface(FontsUtil.setFontFace(UpdateInfoActivity.this, FontsUtil.HELVETICA));
		editText_updateInfoPassword.setTypeface(FontsUtil.setFontFace(UpdateInfoActivity.this, FontsUtil.HELVETICA));
		
		btn_submit.setTypeface(FontsUtil.setFontFace(UpdateInfoActivity.this, FontsUtil.PT_SANS_NARROW_BOLD));
		
		textView_security_txt.setTypeface(FontsUtil.setFontFace(UpdateInfoActivity.this, FontsUtil.HELVETICA_BOLD));
		textView_get_new_one.setTypeface(FontsUtil.setFontFace(UpdateInfoActivity.this, FontsUtil.HELVETICA));
		textView_forgot_pw_txt.setTypeface(FontsUtil.setFontFace(UpdateInfoActivity.this, FontsUtil.HELVETICA));
	}

	/*
	 * This is onClickListener for Submit button
	 */
	public void submitForm(View v){
        // The sound plays on every press, even when validation then fails.
        PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		// Must run before the params are built, because it is what copies the typed credentials
		// into oldEmail and oldPassword.
		if(validateForm()) {

			RequestParams params = new RequestParams();
			params.put("uuid", AppPref.getInstance().getUUID());
			
			// The current credentials go under the plain keys and the replacements under the new*
			// keys, so the server can authenticate before applying the change.
			params.put("email", oldEmail);
			params.put("password", oldPassword);
			
			params.put("name", newName);
			params.put("newEmail", newEmail);
			params.put("newPassword", newPassword);
			
			
			
			params.put("notifyWin", "" +notifyWin);
			params.put("notifyPrize", "" +notifyPrizes);
			params.put("notifyWays", "" +notifyWays);
			params.put("notifySendGift", "" +notifySendGift);
			// Only a flag equal to exactly 1 counts: with notifyWin 0 and notifyPrizes 1 the bonus
			// is "10", and with all four at 0 it is "1".
			if(1 == notifyWin || 1 == notifyPrizes || 1 == notifyWays || 1 == notifySendGift){
				params.put("grantBonus", "10");
			} else {
				params.put("grantBonus", "1");
			}
			
			MeldavoHttpClient.post("userSettings/", params, new AsyncHttpResponseHandler() {
				
				@Override
	            public void onStart() {
	            	// Paired with the dismiss in onFinish, which the handler runs after success or
	            	// failure.
	            	LTWProgressDialog.show(UpdateInfoActivity.this);
	            }
		    	
				 @Override
	             public void onSuccess(String response) {
	                 try {
						JSONObject mainUpdateFormJsonObj = new JSONObject(response);
						FunctionsHelper.Log((byte) 3, TAG, "response "+response.toString());
						// If user_settings is missing or updated is false, nothing happens and the
						// screen stays open with no message.
						if(mainUpdateFormJsonObj.has("user_settings") && mainUpdateFormJsonObj.getJSONObject("user_settings").getBoolean("updated")){
							// Refreshes the cached user status from the response before the caller
							// is told the change succeeded.
							AsyncUserStatusRequest.getUserStatus(mainUpdateFormJsonObj.getJSONObject("user_status"), null);
							setResult(RESULT_OK);
							finish();
						}
	                             
	                 } catch (JSONException e) {
	         			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_general_problem), UpdateInfoActivity.this);
	                 } catch (Exception e) {
	                	 FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_general_problem), UpdateInfoActivity.this);
	          }
	             }
	             
	             @Override
	             public void onFailure(Throwable e, String response) {
	            	 try {
	                    // A null or non-JSON body throws here and falls through to the generic
	                    // HTTP-problem dialog below.
	                    JSONObject mainJson = new JSONObject(response);
	                    if(mainJson.has("http_error_code")) {
	                        // a malformed error body is ignored silently
	                        try {
	                            // The server's log_message becomes the dialog title and app_code
	                            // its message.
	                            FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), UpdateInfoActivity.this);
	                        } catch (Exception e2) {
	                        }
	                    }else{
	                        FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), UpdateInfoActivity.this);
	                    }
	            } catch (JSONException e1) {
	    			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), UpdateInfoActivity.this);
	            } catch (Exception e1) {
	            	FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString( R.string.error_httprequest_problem), UpdateInfoActivity.this);
	                }
	            }
	            
		        @Override
		        public void onFinish() {
		        	LTWProgressDialog.dismiss();
		        }
	            });
		}
	}	
	
	@Override
    public boolean validateForm() {
		// Checks run in order and stop at the first failure, so only one dialog is shown per
		// attempt: an empty email, then a malformed email, then an empty password.
		boolean isValid = false;
    	// Storing the text in fields is a side effect that submitForm relies on for the request.
    	oldEmail = editText_updateInfoEmail.getText().toString();
    	oldPassword = editText_updateInfoPassword.getText().toString();
    	 if(oldEmail.length() == 0) {
    		 FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is Required." , this);
    	 } else if(!FunctionsHelper.isEmailValid(oldEmail)){
    		 FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is invalid." , this);
    	 }else if(oldPassword.length() == 0) {
    		 FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Password is Required." , this);
    	 } else {
    		 isValid = true;
    	 }
    	 return isValid;
	}	
	
	/*
	 * This is used for the action bar setting
     */
    private void setActionBar(String title) {
    	ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(UpdateInfoActivity.this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		// The action bar shows the points total as held in StringConstant when the screen opens.
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		// The up arrow shown here produces the android.R.id.home item handled below.
		ltw_actionbar.setActionBarHomeUp(true);
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:

			// Finishing here sets no result, unlike the success path in submitForm.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
