/*
 * Runs the sign-up screen, which either posts a "register" request built from the form fields or
 * logs in through a Facebook session and then posts an "fbLogin" request. The Facebook session is
 * restored or created in onCreate. One shared statusCallback hears each of its state changes and
 * starts fbLoginRequest once the session is opened. On a successful server reply the uuid from
 * "user_status" is stored, the user status is refreshed, and usually SignUpNotificationActivity is
 * opened for a result. onActivityResult then turns that result, or the result of SignInActivity,
 * into this activity's result and finishes it.
 */
package com.meldavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.gcm.PushNotification;
import com.meldavo.httpclient.AsyncNotificationSettings;
import com.meldavo.httpclient.AsyncReferByRequest;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for every button and link on the screen and the
 * FormValidateDialogListener; onClick calls validateForm before any register request is sent.
 */
public class SignUpActivity extends ActionBarActivity implements View.OnClickListener ,FormValidateDialogListener{
	private TextView textView_signin_link,textView_signup_txt1 ;
	private TextView  textView_signup_txt2,textView_create_account,textView_forgot_pw_txt,	mtv_official,mtv_sweepstakes,mtv_privacy;
	private Button btn_fb_login,btn_sign_up;
	private EditText editText_refercode,editText_first_name,editText_last_initial,editText_email,editText_password;

	/**
	 * Set by validateForm from the trimmed inputs and read by signUpRequest, so they only hold
	 * current values after a validation pass.
	 */
	private String first_name,last_name,email,password;
	private PushNotification mPushNotification;
	/**
	 * Request codes that onActivityResult uses to tell the sign-in result from the notification
	 * result; any other request code is passed to the active Facebook session.
	 */
	private int REQUEST_CODE_SIGN_IN=1000;
	private int REQUEST_CODE_NOTIFICATION=1001;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks its views up by id.
		setContentView(R.layout.activity_signup);

		// set action bar
		setActionBar(getResources().getString(R.string.heading_sign_up),StringConstant.USER_EARNED_ENTRIES,false);
		mPushNotification=new PushNotification(this);

		// Assigns the view fields, so it has to run before the listeners below are attached.
		init();

		textView_signin_link.setOnClickListener(this);
		btn_fb_login.setOnClickListener(this);
		btn_sign_up.setOnClickListener(this);
		mtv_official.setOnClickListener(this);
		mtv_sweepstakes.setOnClickListener(this);
		mtv_privacy.setOnClickListener(this);

		// start Facebook Login
		Session session = Session.getActiveSession();
		
		// Runs only when no session is active yet: it restores one from the saved state if it can,
		// otherwise it makes a new one. If a cached token is already loaded, it opens the session
		// without a button press, which fires statusCallback and so fbLoginRequest.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}
		AnalyticsManager.getInstance().LogEvent("Sign Up");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The up arrow plays the button sound and finishes without setting a result.
		case android.R.id.home:
			PlaySoundEffects.playSound(SignUpActivity.this, PlaySoundEffects.ALL_BUTTONS);
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Finds each view and applies the fonts. It then gives the three legal labels link styling;
	 * the actual pages are opened by the click listeners set in onCreate, not by the spans.
	 */
	private void init(){
		textView_signin_link=(TextView) findViewById(R.id.textView_signin_link);
		textView_signup_txt1=(TextView) findViewById(R.id.textView_signup_txt1);
		textView_signup_txt2=(TextView) findViewById(R.id.textView_signup_txt2);
		textView_create_account=(TextView) findViewById(R.id.textView_create_account);
		textView_forgot_pw_txt=(TextView) findViewById(R.id.textView_forgot_pw_txt);
		mtv_official=(TextView)findViewById(R.id.tv_official);
		mtv_sweepstakes=(TextView)findViewById(R.id.tv_sweepstakes);
		mtv_privacy=(TextView)findViewById(R.id.tv_privacy);
		
		btn_fb_login=(Button) findViewById(R.id.btn_fb_login);
		btn_sign_up=(Button) findViewById(R.id.btn_sign_up);
		editText_refercode=(EditText) findViewById(R.id.editText_raf_code);
		editText_first_name=(EditText) findViewById(R.id.editText_first_name);
		editText_last_initial=(EditText) findViewById(R.id.editText_last_initial);
		editText_email=(EditText) findViewById(R.id.editText_email);
		editText_password=(EditText) findViewById(R.id.editText_password);

		textView_signin_link.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_signup_txt1.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_signup_txt2.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_forgot_pw_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_create_account.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		mtv_official.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		mtv_privacy.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_first_name.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_last_initial.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_email.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_password.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));

		btn_sign_up.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		btn_fb_login.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_BOLD));
		
		
		
		SpannableStringBuilder cs = new SpannableStringBuilder();
		cs.append("OFFICIAL RULES");
		// The span covers the whole text, from 0 to its length (14 characters for "OFFICIAL
		// RULES"), with exclusive ends so later appended text would not inherit it.
		cs.setSpan(new URLSpan("#"), 0, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mtv_official.setText(cs, TextView.BufferType.SPANNABLE);
		
		
		SpannableStringBuilder cs1 = new SpannableStringBuilder();
		cs1.append("SWEEPSTAKES FACTS");
		cs1.setSpan(new URLSpan("#"), 0, cs1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mtv_sweepstakes.setText(cs1, TextView.BufferType.SPANNABLE);
		
		mtv_privacy.setClickable(true);
		SpannableStringBuilder cs2 = new SpannableStringBuilder();
		cs2.append("PRIVACY POLICY");
		cs2.setSpan(new URLSpan("#"), 0, cs2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mtv_privacy.setText(cs2, TextView.BufferType.SPANNABLE);

	}

	/**
	 * A session that is neither opened nor closed, such as the fresh one from onCreate, is opened
	 * here with the "email" read permission. Otherwise openActiveSession is used with the login UI
	 * allowed, and this branch passes no permission list. Both paths report back through
	 * statusCallback.
	 */
	private void loginToFacebook() {

		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}

	}

	/**
	 * Invoked on every session state change. Only an opened session leads to a request: its access
	 * token is saved to AppPref and sent as "fbToken" together with a uuid and the API version.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			boolean opened = session.isOpened();
			if (opened) {
				FunctionsHelper.Log((byte) 2,"MeldaVo", "access_token received");
				AppPref.getInstance().setAccessToken(session.getAccessToken());
				// call validation login request

				RequestParams params = new RequestParams();
				// The uuid is chosen in order: the stored uuid, then the temporary uuid, then a
				// new random one. A random value is only sent, not saved here; the uuid the server
				// returns in "user_status" is the one stored on success.
				String sUuid=AppPref.getInstance().getUUID();
				if(sUuid==null || sUuid.isEmpty()){
					sUuid=AppPref.getInstance().getTmpUUID();
					if(sUuid==null || sUuid.isEmpty()){
						sUuid =  UUID.randomUUID().toString();
					}
				}
				params.put("uuid", sUuid);
				params.put("version", StringConstant.VERSION_API_LATEST);
				params.put("fbToken", session.getAccessToken());
				fbLoginRequest(params);

			} else {
				FunctionsHelper.Log((byte) 2,"MeldaVo", "access_token = failed" + session);
			}
		}
	}

	/**
	 * A field initializer, so it exists before onCreate passes it to the session. The same
	 * instance is added in onStart and removed in onStop.
	 */
	private Session.StatusCallback  statusCallback = new SessionStatusCallback();
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.btn_sign_up:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			// validateForm shows its own error dialog on failure, so nothing more is done here
			// when it returns false.
			if (validateForm()) {
				signUpRequest();
			}
			break;
		case R.id.textView_signin_link:
			intent=new Intent(this,SignInActivity.class);
			// Opened for a result so that onActivityResult can finish this screen when sign-in
			// succeeds.
			startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
			break;
		case R.id.btn_fb_login:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			loginToFacebook();
			break;
		case R.id.tv_official:
			// Each legal link logs an analytics event and opens SimpleWebViewActivity with the
			// page address in the "url" extra.
			intent = new Intent(SignUpActivity.this, SimpleWebViewActivity.class);
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - Rules");
			intent.putExtra("url", "http://www.sweepsapp.example/mobile/info/rules/");
			startActivity(intent);
			break;
		case R.id.tv_sweepstakes:
			intent = new Intent(SignUpActivity.this, SimpleWebViewActivity.class);
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - sweepstakes facts");
			intent.putExtra("url", "http://www.sweepsapp.example/mobile/info/facts/");
			startActivity(intent);
			break;
		case R.id.tv_privacy:
			intent = new Intent(SignUpActivity.this, SimpleWebViewActivity.class);
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - Privacy Policy");
			intent.putExtra("url", "http://www.sweepsapp.example/mobile/info/privacy/");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	

	/**
	 * Posts "register" with the version, uuid, validated form fields and advertising fields. The
	 * progress dialog is shown in onStart and dismissed in onFinish, so it closes whichever branch
	 * the reply takes.
	 */
	private void signUpRequest() {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		String sUuid=AppPref.getInstance().getUUID();
		if(sUuid==null || sUuid.isEmpty()){
			sUuid=AppPref.getInstance().getTmpUUID();
			if(sUuid==null || sUuid.isEmpty()){
				sUuid =  UUID.randomUUID().toString();
			}
		}
		params.put("uuid", sUuid);
		params.put("firstName", first_name);
		params.put("lastInitial", last_name);
		params.put("email", email);
		params.put("password", password);

		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		// Maps the limit flag inverted: a true isLimitAdTrackingEnabled sends "0", a false one
		// sends "1".
		params.put("ad_tracking_disabled", Integer.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1));
		MeldavoHttpClient.post("register", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LTWProgressDialog.show(SignUpActivity.this);
			}

			@Override
			public void onSuccess(String response) {

				FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);
				try {

					JSONObject mainJson = new JSONObject(response);
					// With "registration_worked" true and "user_status" present, a new account is
					// set up. True without "user_status" sends the same register request again.
					// False with "user_status" is handled as a sign-in of an existing account. A
					// missing key, or false without "user_status", shows nothing beyond the dialog
					// closing in onFinish.
					if (mainJson.has("registration_worked")) {
						if (mainJson.getBoolean("registration_worked")) {
							Intent notificationIntent = null;
							if (mainJson.has("user_status")) {
								JSONObject userStatusObj = mainJson.getJSONObject("user_status");
								// The server's uuid is stored first, so that later requests
								// reading AppPref.getUUID use the registered account.
								AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
								AnalyticsManager.getInstance().registration();
								HashMap<String, String> mapAttr = new HashMap<String, String>();
								mapAttr.put("Type", "Email");
								mapAttr.put("Referral Code", editText_refercode.getText().toString());
								AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
								// Passing true makes the action bar animate its points counter
								// after signing up.
								setActionBar(getResources().getString(R.string.heading_sign_up),StringConstant.USER_EARNED_ENTRIES,true);
								notificationIntent = new Intent(SignUpActivity.this, SignUpNotificationActivity.class);
								// The notification screen's result, OK or canceled, finishes this
								// activity with RESULT_OK in onActivityResult.
								startActivityForResult(notificationIntent, REQUEST_CODE_NOTIFICATION);

								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
								FunctionsHelper.getAppOffers(SignUpActivity.this);
							}else{
								// no user status in the response, so send the registration again
								signUpRequest();
							}
							
							
						} else {
							// everything went right, in this senario user is
							// already exist but he has tried to signUp with
							// email id
							if (mainJson.has("user_status")) {
								JSONObject userStatusObj = mainJson.getJSONObject("user_status");
								AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
								HashMap<String, String> mapAttr = new HashMap<String, String>();
								mapAttr.put("Type", "Email");
								AnalyticsManager.getInstance().LogEvent("Signed In", mapAttr);
								setActionBar(getResources().getString(R.string.heading_sign_up),StringConstant.USER_EARNED_ENTRIES,true);
								Intent notificationIntent = new Intent(SignUpActivity.this, SignUpNotificationActivity.class);
								startActivityForResult(notificationIntent, REQUEST_CODE_NOTIFICATION);
								FunctionsHelper.getAppOffers(SignUpActivity.this);
							}
						}

					}

				}catch (JSONException e) {
					// A parse error or any other exception in the success branch shows the
					// general-problem dialog.
					FunctionsHelper.Log((byte) 1, "SignUpActivity", e);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_general_problem), SignUpActivity.this);

				} catch (Exception e2) {
					FunctionsHelper.Log((byte) 1, "SignUpActivity", e2);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_general_problem), SignUpActivity.this);
				}

			}

			@Override
			public void onFailure(Throwable e, String response) {
				
				// Logs the body when there is one, otherwise the exception message. A null or
				// non-JSON body then fails in the parse below and ends in one of the catch blocks
				// with the request-problem dialog.
				if(response!=null){
					FunctionsHelper.Log((byte) 1, "MeldaVo","Response : " +response.toString());
				}else
					FunctionsHelper.Log((byte) 1, "MeldaVo","error : "+e.getMessage());
				try { 

					JSONObject mainJson = new JSONObject(response);
					if(mainJson.has("http_error_code")){
						FunctionsHelper.Log((byte) 1, "MeldaVo","catch-5");
						// The server's error body supplies the dialog: "log_message" becomes the
						// title and "app_code" the message.
						FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), SignUpActivity.this);

					}else{
						FunctionsHelper.Log((byte) 1, "MeldaVo","catch-6");
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignUpActivity.this);
					}
				} catch (JSONException e2) {
					FunctionsHelper.Log((byte) 1, "SignUpActivity", e2);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignUpActivity.this);

				} catch (Exception e3) {
					FunctionsHelper.Log((byte) 1, "SignUpActivity", e3);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignUpActivity.this);
				}
			}

			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}

		});

	}

	/**
	 * Completes the params that statusCallback built, adding the advertising id and the same
	 * inverted tracking flag as signUpRequest, then posts "fbLogin".
	 */
	private void fbLoginRequest(RequestParams params){
		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		params.put("ad_tracking_disabled", Integer.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1));
		MeldavoHttpClient.post("fbLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LTWProgressDialog.show(SignUpActivity.this);
			}
			@Override
			public void onSuccess(String response) {
				try {
					FunctionsHelper.Log((byte) 2,"FB LOGIN SUCCESS:",response);
					JSONObject mainJson = new JSONObject(response);
					// With "login_success" true and "user_status" present, the uuid is stored and
					// the status refreshed. "is_user_new" true then logs the sign-up and opens the
					// notification screen. False only sends notification settings and stays on
					// this screen. A missing key sends settings and logs "Signed In". A false
					// "login_success" shows the Facebook error; a missing one shows nothing.
					if(mainJson.has("login_success")){
						if(mainJson.getBoolean("login_success")){

							if(mainJson.has("user_status")){
								JSONObject userStatusObj = mainJson.getJSONObject("user_status");
								AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
								AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
								Intent notificationIntent;
								if(mainJson.has("is_user_new")){
									if(mainJson.getBoolean("is_user_new")){
										setActionBar(getResources().getString(R.string.heading_sign_up),StringConstant.USER_EARNED_ENTRIES,true);
										AnalyticsManager.getInstance().registration();
										HashMap<String, String> mapAttr = new HashMap<String, String>();
										mapAttr.put("Type", "Facebook");
										mapAttr.put("Referral Code", editText_refercode.getText().toString());
										AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
										notificationIntent = new Intent(SignUpActivity.this, SignUpNotificationActivity.class);
										startActivityForResult(notificationIntent, REQUEST_CODE_NOTIFICATION);
									}else{
										setNotificationSettings();
									}
								}else{
									setNotificationSettings();
									HashMap<String, String> mapAttr = new HashMap<String, String>();
									mapAttr.put("Type", "Facebook");
									AnalyticsManager.getInstance().LogEvent("Signed In", mapAttr);
								}
								// Any non-empty referral code is sent after a successful login,
								// whether or not the user is new.
								String sCode = editText_refercode.getText().toString();
								if(!sCode.isEmpty()){
									AsyncReferByRequest asyncReferByRequest=new AsyncReferByRequest(SignUpActivity.this);
									asyncReferByRequest.ReferBy(sCode);
								}

							}

							// Reached for every true "login_success", even when "user_status" is
							// absent.
							FunctionsHelper.getAppOffers(SignUpActivity.this);
						} else {
							FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), SignUpActivity.this);
						}

					}
				} catch (Exception e) {
					// Any exception here, including a JSON parse failure, shows the Facebook-login
					// error dialog.
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), SignUpActivity.this);
				}

			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					FunctionsHelper.Log((byte) 1,"FB LOGIN FAILED:",response);
					JSONObject mainJson = new JSONObject(response);
					if(mainJson.has("http_error_code")){
						// The empty catch means that an error body lacking "log_message" or
						// "app_code" shows no dialog at all.
						try {
							FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), SignUpActivity.this);
						} catch (Exception e2) {
						}

					}else{
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignUpActivity.this);
					}
				} catch (JSONException e2) {
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), SignUpActivity.this);

				}  catch (Exception e3) {
					// Exceptions other than JSON errors show the connection-problem dialog rather
					// than the Facebook one.
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_internet_connection_problem), SignUpActivity.this);
				}

			}
			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Trims each field and checks them in order, stopping at the first failure with a single
	 * dialog. For example, names "Ann" and "B", a valid email and password "abc12" pass until the
	 * length check; 5 is less than 6, so the too-short dialog appears and false is returned.
	 * Because of trimming, " abc123 " counts as 6 characters, and the trimmed value is what gets
	 * sent.
	 */
	@Override
	public boolean validateForm() {

		boolean isFormValid = false;

		first_name = editText_first_name.getText().toString().trim();
		last_name = editText_last_initial.getText().toString().trim();
		email = editText_email.getText().toString().trim();
		password = editText_password.getText().toString().trim();

		if (first_name.length() == 0) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields),"First Name is Required.",SignUpActivity.this);
		}else if (last_name.length() == 0) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields),"Last Name is Required.",SignUpActivity.this);
		}else if (email.length() == 0) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields),"Email is Required.",SignUpActivity.this);
		}else if (!FunctionsHelper.isEmailValid(email)) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields),"Email is invalid.",SignUpActivity.this);
		} else if (password.length() == 0) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields),"Password is Required.",SignUpActivity.this);
		} else if (password.length() < 6) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields),"Password is too short, minimum 6 characters required",SignUpActivity.this);
		} else {
			isFormValid = true;
		}

		return isFormValid;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FunctionsHelper.Log((byte) 2,"MeldaVo","SIGNUP - RESULT CODE:"+requestCode);
		// A successful sign-in passes RESULT_OK up and finishes. A canceled one sets
		// RESULT_CANCELED but keeps this screen open so the user can still sign up.
		if (requestCode == REQUEST_CODE_SIGN_IN) {
			if (resultCode == RESULT_OK) {
				FunctionsHelper.Log((byte) 3,"MeldaVo","Successfully Login");
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				FunctionsHelper.Log((byte) 3,"MeldaVo","Login Failed");
				setResult(RESULT_CANCELED);
			}
		}else if (requestCode == REQUEST_CODE_NOTIFICATION) {
			// Both outcomes finish with RESULT_OK, since the account was already created or signed
			// in before the notification screen opened.
			if (resultCode == RESULT_OK) {
				FunctionsHelper.Log((byte) 3,"MeldaVo","Successfully Login");
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				FunctionsHelper.Log((byte) 3,"MeldaVo","Login Failed");
				setResult(RESULT_OK);
				finish();
			}
		} else {
			// Other request codes come from the Facebook login UI, and the session needs them to
			// finish opening. This relies on onCreate having set an active session.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The super call is wrapped so that a failure there still lets the session be saved below;
		// onCreate restores from this saved state.
		try{
			super.onSaveInstanceState(outState);
		}catch(Exception e){
			FunctionsHelper.Log((byte) 1, "SignUpActivity", e);
		}
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.saveSession(session, outState);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		// Relies on the active session that onCreate sets; it only logs here.
		if (session.isOpened()) {
			FunctionsHelper.Log((byte) 2,"MeldaVo", "access_token present");
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so session changes reach this activity only between
		// onStart and onStop.
		Session.getActiveSession().addCallback(statusCallback);
	}
	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}
	
	/**
	 * Sends the stored uuid, the push registration id and a device id, using the MAC address or
	 * the Android ID when that is null. It also sends four notification flags read from
	 * StringConstant.userInfoInst at call time. Each flag is sent as "1" or "0"; for example, a
	 * true getWin sends notifyWin "1".
	 */
	private void setNotificationSettings(){
		Context mContext = getApplicationContext();
		String uuid=AppPref.getInstance().getUUID();
		String pushToken =mPushNotification.getRegistrationId(mContext);
		String macAdd =FunctionsHelper.getMacAddress(this);
		if(macAdd==null)
			macAdd=FunctionsHelper.getAndroidID(this);
		RequestParams settingsParams = new RequestParams();
		settingsParams.put("version",StringConstant.VERSION_API_LATEST);
		settingsParams.put("uuid",uuid);
		settingsParams.put("udid",macAdd);
		settingsParams.put("pushToken", pushToken);
		settingsParams.put("tokenType", "android");
		settingsParams.put("notifyWin",""+(StringConstant.userInfoInst.getWin()==true ? 1:0));
		settingsParams.put("notifyPrizes",""+(StringConstant.userInfoInst.getNewPrize()==true ? 1:0));
		settingsParams.put("notifyWays",""+(StringConstant.userInfoInst.getNewWays()==true ? 1:0));
		settingsParams.put("notifySendGift",""+(StringConstant.userInfoInst.getGift()==true ? 1:0));

		FunctionsHelper.Log((byte) 1,"MeldaVo", "notifyWin: " + StringConstant.userInfoInst.getWin());
		FunctionsHelper.Log((byte) 1,"MeldaVo", "notifyPrizes : " + StringConstant.userInfoInst.getNewPrize());
		FunctionsHelper.Log((byte) 1,"MeldaVo", "notifyWays : " + StringConstant.userInfoInst.getNewWays());

		AsyncNotificationSettings mAsyncNotificationSettings=new AsyncNotificationSettings(SignUpActivity.this);
		mAsyncNotificationSettings.setNotificationSettings(settingsParams);
		
	}

	// Action bar methods
	private void setActionBar(String title,int points,boolean pointsInc){

		// set Back button
		ActionBar actionBar = getSupportActionBar();
		// Builds a new helper on every call around the support action bar, setting the title, the
		// points and the up arrow. onCreate passes false, and the success paths pass true to
		// animate the counter.
		ActionBarMeldavo ltw_actionbar=new ActionBarMeldavo(this,actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(points);
		ltw_actionbar.setActionBarHomeUp(true);
		if(pointsInc)
			ltw_actionbar.animateCounter();
	}
}
