package com.meldavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.info.ForgetPasswordActivity;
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
 * Sign-in screen for an existing account: email/password against "login", or Facebook login
 * against "fbLogin". Started for a result by PopupPreLogin and SignUpActivity; it finishes with
 * RESULT_OK once the user is signed in, and RESULT_CANCELED when the user leaves without signing in.
 */
public class SignInActivity extends ActionBarActivity implements View.OnClickListener, FormValidateDialogListener {

	private static final String TAG = "SignInActivity";

	private TextView textView_signin_txt, textView_forgot_pw_txt;
	private Button btn_sign_in, btn_fb_login;
	private EditText editText_email, editText_password;

	/**
	 * Set by validateForm(), trimmed. signInRequest() and the password kept after sign-in read
	 * these values.
	 */
	private String email, password;
	/**
	 * Supplies the push registration ID that setNotificationSettings() sends.
	 */
	private PushNotification mPushNotification;

	/**
	 * Request code of the notification opt-in opened for a new Facebook account. Any other code in
	 * onActivityResult belongs to the Facebook Session.
	 */
	private int REQUEST_CODE_NOTIFICATION = 1001;

	/**
	 * The same instance is used for openForRead, addCallback and removeCallback, so removeCallback
	 * in onStop can find it by identity.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);

		// false: the points counter animates only after a Facebook sign-in updates it.
		setActionBar(getResources().getString(R.string.signin_heading), StringConstant.USER_EARNED_ENTRIES, false);
		mPushNotification = new PushNotification(this);

		init();

		btn_sign_in.setOnClickListener(this);
		btn_fb_login.setOnClickListener(this);
		textView_forgot_pw_txt.setOnClickListener(this);

		// Leaving without signing in reports RESULT_CANCELED, so the caller stays where it is.
		setResult(RESULT_CANCELED);

		// Facebook session, set up as on the sign-up screen: an active session is reused, otherwise
		// one is restored or created and made active, so getActiveSession() is never null later.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			// A cached token is reopened without user interaction; statusCallback then sends
			// fbLogin on its own.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				// No permissions are passed, so the cached token is reopened with the permissions
				// it already holds.
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}
		AnalyticsManager.getInstance().LogEvent("Sign In");
	}

	private void init() {
		textView_signin_txt = (TextView) findViewById(R.id.textView_signin_txt);
		textView_forgot_pw_txt = (TextView) findViewById(R.id.textView_forgot_pw_txt);
		btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
		btn_fb_login = (Button) findViewById(R.id.btn_fb_login);
		editText_email = (EditText) findViewById(R.id.editText_email);
		editText_password = (EditText) findViewById(R.id.editText_password);

		textView_signin_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		textView_forgot_pw_txt.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_email.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		editText_password.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		btn_sign_in.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		btn_fb_login.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_BOLD));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			PlaySoundEffects.playSound(SignInActivity.this, PlaySoundEffects.ALL_BUTTONS);
			// The result stays RESULT_CANCELED from onCreate unless a sign-in has already set
			// RESULT_OK.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_in:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			if (validateForm()) {
				FunctionsHelper.closeSoftKeyboard(this, editText_password);
				signInRequest();
			}
			break;
		case R.id.btn_fb_login:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			loginToFacebook();
			break;
		case R.id.textView_forgot_pw_txt:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean validateForm() {
		boolean isFormValid = false;
		email = editText_email.getText().toString().trim();
		// The password is trimmed too, so leading and trailing spaces never reach the server.
		password = editText_password.getText().toString().trim();

		if (email.length() == 0) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is Required.", SignInActivity.this);
		} else if (!FunctionsHelper.isEmailValid(email)) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is invalid.", SignInActivity.this);
		} else if (password.length() == 0) {
			FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Password is Required.", SignInActivity.this);
		} else {
			// No minimum length here: an existing account's password is checked by the server.
			isFormValid = true;
		}
		return isFormValid;
	}

	/**
	 * The stored UUID, then the temporary one, then a random one. A random UUID is not saved here;
	 * the server's "uuid" in user_status is saved instead.
	 */
	private String getRequestUuid() {
		String sUuid = AppPref.getInstance().getUUID();
		if (sUuid == null || sUuid.isEmpty()) {
			sUuid = AppPref.getInstance().getTmpUUID();
			if (sUuid == null || sUuid.isEmpty()) {
				// A new value on every call, so two requests made without a stored UUID send
				// different uuids.
				sUuid = UUID.randomUUID().toString();
			}
		}
		return sUuid;
	}

	/**
	 * Uses the email and password fields set by validateForm, so this must run only after
	 * validation succeeds.
	 */
	private void signInRequest() {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", getRequestUuid());
		params.put("email", email);
		params.put("password", password);
		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		// The flag is inverted: limit-ad-tracking enabled sends "0" and disabled sends "1".
		params.put("ad_tracking_disabled", Integer.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1));

		MeldavoHttpClient.post("login", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LTWProgressDialog.show(SignInActivity.this);
			}

			@Override
			public void onSuccess(String response) {
				// Logs the whole login response body.
				FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);
				try {
					JSONObject mainJson = new JSONObject(response);
					// As on the other login screens, login_success false with a user_status is the
					// server signing in an existing account too, so user_status decides.
					if (mainJson.has("login_success") && mainJson.has("user_status")) {
						JSONObject userStatusObj = mainJson.getJSONObject("user_status");
						// The UUID sent by the server replaces whatever was posted.
						AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
						AsyncUserStatusRequest.getUserStatus(userStatusObj, null);
						// Kept for the requests that send the password again (e.g. a prize claim).
						if (StringConstant.userInfoInst != null) {
							StringConstant.userInfoInst.setUserPassword(password);
						}

						HashMap<String, String> mapAttr = new HashMap<String, String>();
						mapAttr.put("Type", "Email");
						AnalyticsManager.getInstance().LogEvent("Signed In", mapAttr);
						FunctionsHelper.getAppOffers(SignInActivity.this);

						// Set before finish() so the caller receives RESULT_OK.
						setResult(RESULT_OK);
						finish();
					} else {
						// No account to sign in to. The other login screens resend the request when
						// user_status is missing; this one reports it instead of looping.
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_general_problem), SignInActivity.this);
					}
				} catch (JSONException e) {
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_general_problem), SignInActivity.this);
				} catch (Exception e2) {
					FunctionsHelper.Log((byte) 1, TAG, e2);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_general_problem), SignInActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// The response is null when no body arrived, for example on a connection failure.
				// In that case only the exception message is logged.
				if (response != null) {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "Response : " + response);
				} else if (e != null) {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "error : " + e.getMessage());
				}
				try {
					// A null or non-JSON body throws JSONException here and falls through to the
					// general HTTP error dialog.
					JSONObject mainJson = new JSONObject(response);
					if (mainJson.has("http_error_code")) {
						// The server's log_message is the dialog title and app_code its text, e.g.
						// a wrong password.
						FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), SignInActivity.this);
					} else {
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignInActivity.this);
					}
				} catch (JSONException e2) {
					FunctionsHelper.Log((byte) 1, TAG, e2);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignInActivity.this);
				} catch (Exception e3) {
					FunctionsHelper.Log((byte) 1, TAG, e3);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignInActivity.this);
				}
			}

			@Override
			public void onFinish() {
				// Runs after success and after failure alike, so the progress dialog always
				// closes.
				LTWProgressDialog.dismiss();
			}
		});
	}

	private void loginToFacebook() {
		Session session = Session.getActiveSession();
		// A session that is neither opened nor closed can still be opened directly, asking for the
		// "email" read permission. A closed session cannot be reopened, so openActiveSession
		// replaces it.
		if (session != null && !session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(statusCallback));
		} else {
			// The true flag allows the Facebook login UI to be shown. The new session replaces the
			// active one.
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Runs on every session state change while the activity is between onStart and onStop, and
	 * sends fbLogin each time the session reports open.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Every call made while the session is open posts a new fbLogin. Several open-state
			// changes therefore send several requests.
			if (session.isOpened()) {
				FunctionsHelper.Log((byte) 2, "MeldaVo", "access_token received");
				// The token is stored before the server confirms it, so it is kept even if fbLogin
				// fails.
				AppPref.getInstance().setAccessToken(session.getAccessToken());

				RequestParams params = new RequestParams();
				params.put("uuid", getRequestUuid());
				params.put("version", StringConstant.VERSION_API_LATEST);
				params.put("fbToken", session.getAccessToken());
				fbLoginRequest(params);
			} else {
				FunctionsHelper.Log((byte) 2, "MeldaVo", "access_token = failed" + session);
			}
		}
	}

	/**
	 * Adds the ad-tracking fields to params already holding uuid, version and fbToken.
	 */
	private void fbLoginRequest(RequestParams params) {
		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		params.put("ad_tracking_disabled", Integer.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1));
		MeldavoHttpClient.post("fbLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LTWProgressDialog.show(SignInActivity.this);
			}

			@Override
			public void onSuccess(String response) {
				try {
					FunctionsHelper.Log((byte) 2, "FB LOGIN SUCCESS:", response);
					JSONObject mainJson = new JSONObject(response);
					// A missing login_success counts as false and shows the Facebook error dialog.
					if (mainJson.has("login_success") && mainJson.getBoolean("login_success")) {
						if (mainJson.has("user_status")) {
							JSONObject userStatusObj = mainJson.getJSONObject("user_status");
							AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
							AsyncUserStatusRequest.getUserStatus(userStatusObj, null);

							// Signed in from here on, whatever the notification step below does.
							setResult(RESULT_OK);
							// true animates the counter to the points that the new user status
							// brought.
							setActionBar(getResources().getString(R.string.signin_heading), StringConstant.USER_EARNED_ENTRIES, true);

							if (mainJson.has("is_user_new") && mainJson.getBoolean("is_user_new")) {
								// Facebook made a new account: ask for notifications as sign-up does.
								AnalyticsManager.getInstance().registration();
								HashMap<String, String> mapAttr = new HashMap<String, String>();
								mapAttr.put("Type", "Facebook");
								AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
								Intent notificationIntent = new Intent(SignInActivity.this, SignUpNotificationActivity.class);
								// The result comes back with REQUEST_CODE_NOTIFICATION, and
								// onActivityResult then finishes with RESULT_OK.
								startActivityForResult(notificationIntent, REQUEST_CODE_NOTIFICATION);
							} else {
								HashMap<String, String> mapAttr = new HashMap<String, String>();
								mapAttr.put("Type", "Facebook");
								AnalyticsManager.getInstance().LogEvent("Signed In", mapAttr);
								// Sends the current settings and push token; AsyncNotificationSettings
								// finishes this screen with RESULT_OK when the server confirms.
								setNotificationSettings();
							}
						} else {
							// login_success without user_status leaves the screen open and the
							// result at RESULT_CANCELED.
							FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), SignInActivity.this);
						}
						// Runs whenever login_success is true, even when user_status is missing.
						FunctionsHelper.getAppOffers(SignInActivity.this);
					} else {
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), SignInActivity.this);
					}
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), SignInActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					FunctionsHelper.Log((byte) 1, "FB LOGIN FAILED:", response);
					JSONObject mainJson = new JSONObject(response);
					if (mainJson.has("http_error_code")) {
						// A missing log_message or app_code shows no dialog.
						try {
							FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), SignInActivity.this);
						} catch (Exception e2) {
						}
					} else {
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), SignInActivity.this);
					}
				} catch (JSONException e2) {
					// A body that is not JSON gets the Facebook error text. Any other failure gets
					// the connection text.
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), SignInActivity.this);
				} catch (Exception e3) {
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_internet_connection_problem), SignInActivity.this);
				}
			}

			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});
	}

	private void setNotificationSettings() {
		Context mContext = getApplicationContext();
		String pushToken = mPushNotification.getRegistrationId(mContext);
		String macAdd = FunctionsHelper.getMacAddress(this);
		// Falls back to the Android ID when no MAC address is available, so "udid" is filled in.
		if (macAdd == null)
			macAdd = FunctionsHelper.getAndroidID(this);
		RequestParams settingsParams = new RequestParams();
		settingsParams.put("version", StringConstant.VERSION_API_LATEST);
		// By now this holds the uuid saved from user_status, not the one that was posted.
		settingsParams.put("uuid", AppPref.getInstance().getUUID());
		settingsParams.put("udid", macAdd);
		settingsParams.put("pushToken", pushToken);
		settingsParams.put("tokenType", "android");
		// Each flag is sent as "1" or "0". For example, getWin() true gives notifyWin=1.
		settingsParams.put("notifyWin", "" + (StringConstant.userInfoInst.getWin() ? 1 : 0));
		settingsParams.put("notifyPrizes", "" + (StringConstant.userInfoInst.getNewPrize() ? 1 : 0));
		settingsParams.put("notifyWays", "" + (StringConstant.userInfoInst.getNewWays() ? 1 : 0));
		settingsParams.put("notifySendGift", "" + (StringConstant.userInfoInst.getGift() ? 1 : 0));

		AsyncNotificationSettings mAsyncNotificationSettings = new AsyncNotificationSettings(SignInActivity.this);
		mAsyncNotificationSettings.setNotificationSettings(settingsParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FunctionsHelper.Log((byte) 2, "MeldaVo", "SIGNIN - RESULT CODE:" + requestCode);
		if (requestCode == REQUEST_CODE_NOTIFICATION) {
			// The account exists whatever the user chose for notifications.
			setResult(RESULT_OK);
			finish();
		} else {
			// Every other request code belongs to the Facebook login flow and must reach the
			// session to finish authorization.
			Session session = Session.getActiveSession();
			if (session != null) {
				// Without this call, a Facebook login that runs in another activity never
				// completes the session open.
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Failures in the superclass save are logged and dropped so the session is still saved.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.saveSession(session, outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with removeCallback in onStop, so session changes reach this activity only while
		// it is started.
		Session session = Session.getActiveSession();
		if (session != null) {
			// The same instance that onStop removes. Adding it again on each onStart does not
			// stack callbacks, because onStop removed the previous one.
			session.addCallback(statusCallback);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(statusCallback);
		}
	}

	// Action bar methods
	private void setActionBar(String title, int points, boolean pointsInc) {
		ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(points);
		ltw_actionbar.setActionBarHomeUp(true);
		if (pointsInc)
			ltw_actionbar.animateCounter();
	}
}
