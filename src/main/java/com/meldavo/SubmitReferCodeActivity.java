/*
 * Lets the user enter a referral code and sends it to the server's "setReferrer" endpoint along
 * with the stored UUID. A successful setup applies the user status from the response and closes
 * the screen, while a rejected code or a failed request shows an error dialog. The close button
 * and the action bar home button both just close the screen.
 */
package com.meldavo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldavo.base.BaseActivity;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SubmitReferCodeActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView mbtnClose;
	private Button mbtnSubmit;
	private EditText medCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_submitrefercode);
		
		mbtnClose = (ImageView) this.findViewById(R.id.btn_close);
		mbtnClose.setOnClickListener(this);
		
		mbtnSubmit=(Button)this.findViewById(R.id.btn_rafcode);
		mbtnSubmit.setOnClickListener(this);
		
		medCode=(EditText)this.findViewById(R.id.edit_rafcode);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
	            finish();
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);           
	    }
	    
	    return result;
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every click, before the view ID is checked.
		PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
			
		case R.id.btn_rafcode:
			String sCode=medCode.getText().toString();
			
			// An empty code sends nothing; the text is not trimmed, so whitespace-only input is
			// sent as typed.
			if (!sCode.isEmpty()) {
				ReferFriendRequest(sCode);
			}
			break;

		default:
			break;
		}
	}
	
	public void ReferFriendRequest(String referCode){
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid",AppPref.getInstance().getUUID());
		params.put("referredBy",referCode);
		// Sends a GET with version, uuid and referredBy; the handler lives inside this activity so
		// it can show dialogs and finish the screen.
		MeldavoHttpClient.get("setReferrer", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onStart() {
				
			}
			@Override
		    public void onSuccess(String response) {
		        
				//{"referrer_result":{"setup":true} }
				try{
					// Any exception while parsing or reading these keys is caught below and closes
					// the screen with no message.
					JSONObject oResponse=new JSONObject(response);
					// The status is applied and the screen closed only when "setup" is true and
					// "user_status" is present.
					if(oResponse.has("referrer_result")){
						JSONObject oReferrerResult = oResponse.getJSONObject("referrer_result");
						if(oReferrerResult.has("setup")){
							if(oReferrerResult.getBoolean("setup")==true){
								//Code processed
								if(oResponse.has("user_status")){
									JSONObject user_status =oResponse.getJSONObject("user_status");
									AsyncUserStatusRequest.getUserStatus(user_status,null);
									finish();
								}
							}else{//not validated return from server
								// A false setup shows the server's "error" text when one is given,
								// or else the general problem message.
								if(oReferrerResult.has("error")){
									FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),oReferrerResult.getString("error"), SubmitReferCodeActivity.this);
								}else{
									FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.error_general_problem), SubmitReferCodeActivity.this);
								}
							}
						}else{
							FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.error_general_problem), SubmitReferCodeActivity.this);
						}
					}
				}catch(Exception e){
					
					//Json parsing error
					finish();
				}
		    }
			
			// A body that is not JSON, or JSON without "http_error_code", shows the generic
			// request problem message and returns.
			@Override
			public void onFailure(Throwable e, String content) {
				JSONObject mainUpdateFormJsonObj;
				try{
					mainUpdateFormJsonObj=new JSONObject(content);
					if(!mainUpdateFormJsonObj.has("http_error_code")){
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.error_httprequest_problem), SubmitReferCodeActivity.this);
						return;
					}
				}
				catch(Exception ex){
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.error_httprequest_problem), SubmitReferCodeActivity.this);
					return;
				}
				// Otherwise "log_message" becomes the dialog title and "app_code" its text; if
				// either key is missing, the exception is swallowed and no dialog appears.
				try{
					FunctionsHelper.showErrorDialog(mainUpdateFormJsonObj.getString("log_message"), mainUpdateFormJsonObj.getString("app_code"), SubmitReferCodeActivity.this);
				}catch(Exception ex){
					
				}
		    }
		});
	}

}
