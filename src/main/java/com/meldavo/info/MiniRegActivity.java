/*
 * Runs the sign-up screen. It has a form for first name, last initial, email and password, a
 * Facebook login button and a link to the sign-in screen. Valid form input is posted to register.
 * An opened Facebook session reaches SessionStatusCallback, which posts the access token to
 * fbLogin through fbLoginRequest. The success handlers save the server's UUID and record
 * analytics; for new registrations and Facebook logins they pass the returned pch_status to
 * checkPchStatus, which picks the next screen and finishes this one. Several instance fields are
 * written by one step and read by a later one, so validateForm must run before signUpRequest, and
 * firstLaunchCheck must run before checkPchStatus.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.gcm.PushNotification;
import com.meldavo.httpclient.AsyncNativeXAWR;
import com.meldavo.httpclient.AsyncNotificationSettings;
import com.meldavo.httpclient.AsyncRequest;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.FormValidateDialogListener;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.fabric.sdk.android.Fabric;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own three controls and supplies validateForm for
 * FormValidateDialogListener.
 */
public class MiniRegActivity extends Activity implements View.OnClickListener,
		FormValidateDialogListener {
	/**
	 * Supplies the push registration ID that setNotificationSettings sends along with the
	 * notification preferences.
	 */
	private PushNotification mPushNotification;
	private TextView textView_signin_link;
	private EditText editText_first_name, editText_last_initial, editText_email,
			editText_password;
	private Button btn_fb_login,btn_sign_up;

	/**
	 * These start from the StringConstant defaults, and Facebook responses may overwrite them.
	 * checkPchStatus rewrites the registration and specify-password values to https before opening
	 * them.
	 */
	private String pch_reg_url = StringConstant.pch_reg_url;
	private String pch_pwd_url = StringConstant.pch_specify_pwd_url;
	private String pch_forgot_pwd = StringConstant.pch_forgot_pwd_url;

	/**
	 * REQUEST_CODE_NOTIFICATION is used when the daily reward screen is started for a result.
	 * onActivityResult also handles REQUEST_CODE_SIGN_IN and hands every other code to the
	 * Facebook session.
	 */
	private int REQUEST_CODE_SIGN_IN = 1000, REQUEST_CODE_NOTIFICATION = 1001;
	/**
	 * One callback instance is given to every session open, restore and openActiveSession call and
	 * is attached in onStart, so Facebook state changes are reported to
	 * SessionStatusCallback.call.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * The email, password and name fields are filled by validateForm from the trimmed form text.
	 * They are read later by signUpRequest and by the intents that the response handlers and
	 * checkPchStatus build.
	 */
	private String email;

	private String password;

	private String first_name;

	private String last_name;

	/**
	 * Holds the UUID sent with the latest register request; signUpRequest chooses it by the
	 * fallback order described there.
	 */
	private String sUuid;

	/**
	 * Both values are copied from the server's user_status and consumed by checkPchStatus. It
	 * branches on pch_status first and on the registration type only inside the ltw_pch case.
	 */
	private String pch_status;
	private String regType;
	/**
	 * False on the email path and true on the Facebook path. checkPchStatus sends
	 * pch_email_required to the suggestions screen only when this is true.
	 */
	private Boolean emailOrFacebook = false;
	/**
	 * Email suggestions from the latest Facebook response. The field stays unset until a response
	 * contains email_suggestions.
	 */
	private ArrayList<String> list;
	/**
	 * Set by firstLaunchCheck at the start of each request and read by checkPchStatus to choose
	 * between the daily reward screen and the other exits.
	 */
	private Boolean firstLaunch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mini_reg);
		// Starts Crashlytics through Fabric before the rest of the setup runs.
		Fabric.with(this, new Crashlytics());
		mPushNotification = new PushNotification(this);
		// init must run before the listener calls below, because they use the views it looks up.
		init();
		// SET LISTENER
		textView_signin_link.setOnClickListener(this);
		btn_fb_login.setOnClickListener(this);
		btn_sign_up.setOnClickListener(this);

		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		// onStart, onResume, onStop and loginToFacebook read the active session without a null
		// check, so both branches below end by calling setActiveSession.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			// A session created with a cached token is opened for reading straight away. A
			// returning user is logged in without the login dialog, and statusCallback fires.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		} else {
			// An already active session is closed and its token information cleared first, so an
			// earlier login is not reused. A session saved in the instance state can still be
			// restored below.
			session.closeAndClearTokenInformation();
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		// Records an analytics event each time the screen is created.
		AnalyticsManager.getInstance().LogEvent("Sign Up");
	}

	private void init() {
		textView_signin_link = (TextView) findViewById(R.id.textView_signin_link);
		btn_fb_login = (Button) findViewById(R.id.btn_fb_login);
		btn_sign_up = (Button) findViewById(R.id.btn_sign_up);

		editText_first_name = (EditText) findViewById(R.id.editText_first_name);
		editText_last_initial = (EditText) findViewById(R.id.editText_last_initial);
		editText_email = (EditText) findViewById(R.id.editText_email);
		editText_password = (EditText) findViewById(R.id.editText_password);

	}

	/**
	 * Asks Facebook for the email permission. A session that is neither opened nor closed, such as
	 * the fresh one from onCreate, is opened in place. Otherwise openActiveSession creates and
	 * opens a new active session with the login UI allowed. Either way the outcome reaches
	 * SessionStatusCallback.call.
	 */
	private void loginToFacebook() {

		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(
					Arrays.asList("email")).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true,
					Arrays.asList("email"), statusCallback);
		}

	}

	@Override
	public void onClick(View v) {
		// Every button plays the shared button sound first. Sign-up sends its request only when
		// validateForm passes, since signUpRequest reads the fields that validateForm fills. The
		// sign-in link opens PchLogin and finishes this screen.
		int id = v.getId();
		switch (id) {
		case R.id.btn_sign_up:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			if (validateForm()) {
				signUpRequest();
			}
			break;
		case R.id.btn_fb_login:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			loginToFacebook();
			break;
		case R.id.textView_signin_link:
			Intent intent = new Intent(MiniRegActivity.this, PchLogin.class);
			startActivity(intent);
			finish();


			break;

		default:
			break;
		}
	}

	// Registers the user with the entered details, or signs in an existing
	// user.
	private void signUpRequest() {

		// Marks the email path and fixes firstLaunch before the request goes out, because
		// checkPchStatus reads both when the response arrives.
		emailOrFacebook = false;
		firstLaunchCheck();
		// onStart shows the progress dialog and onFinish dismisses it, around both the success and
		// the failure callbacks.
		AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				LTWProgressDialog.show(MiniRegActivity.this);
			}

			@Override
			public void onSuccess(String response) {
				FunctionsHelper.Log((byte) Log.VERBOSE, "MeldaVo", response + "");
				try {
					JSONObject mainJson = new JSONObject(response);

					// Only responses carrying registration_worked are acted on. Any other JSON
					// body leaves the screen as it was once the progress dialog closes.
					if (mainJson.has("registration_worked")) {
						// registration_worked true means a new account. The server UUID is stored,
						// analytics record an email sign-up, and checkPchStatus picks the next
						// screen from pch_status and registration.
						if (mainJson.getBoolean("registration_worked")) {// User
																			// Trying
																			// to
																			// signup.
							if (mainJson.has("user_status")) {
								JSONObject userStatusObj = mainJson
										.getJSONObject("user_status");
								// Saving the UUID returned by the server.
								AppPref.getInstance().setUUID(
										userStatusObj.getString("uuid"));
								AsyncUserStatusRequest
										.getUserStatus(
												mainJson.getJSONObject("user_status"),
												null);

								AnalyticsManager.getInstance().registration(); 
								HashMap<String, String> mapAttr = new HashMap<>();
								mapAttr.put("Type", "Email");
								AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);

								AsyncUserStatusRequest
										.getUserStatus(
												mainJson.getJSONObject("user_status"),
												null);
								FunctionsHelper
										.getAppOffers(MiniRegActivity.this);

								// Keeps the trimmed password in the shared user info object.
								StringConstant.userInfoInst.setUserPassword(password);
								// registration and pch_status are read with get(...).toString(),
								// so non-string JSON values are accepted in their string form.
								regType = userStatusObj.get("registration")
										.toString();

								pch_status = userStatusObj.get("pch_status")
										.toString();
								checkPchStatus(pch_status);
							} else {
								signUpRequest();
							}
						} else if (mainJson.has("user_status")) {// User Trying to Login.

							// registration_worked false with a user_status is handled as a sign-in
							// to an existing account. The UUID is saved and the daily reward
							// screen is started for a result, without going through
							// checkPchStatus. onActivityResult then finishes this screen with
							// RESULT_OK whichever of the two results comes back.
							JSONObject userStatusObj = mainJson
									.getJSONObject("user_status");
							AppPref.getInstance().setUUID(
									userStatusObj.getString("uuid"));
							AsyncUserStatusRequest
									.getUserStatus(
											mainJson.getJSONObject("user_status"),
											null);

							HashMap<String, String> mapAttr = new HashMap<>();
							mapAttr.put("Type", "Email");
							AnalyticsManager.getInstance().LogEvent("Signed In", mapAttr);

							StringConstant.userInfoInst.setUserPassword(password);


							Intent i = new Intent(MiniRegActivity.this,
									DailyRewardActivity.class);
							// The email and password typed into the form travel to the daily
							// reward screen as extras.
							i.putExtra("email", email);
							i.putExtra("password", password);
							startActivityForResult(i,
									REQUEST_CODE_NOTIFICATION);

							FunctionsHelper
									.getAppOffers(MiniRegActivity.this);
						}
					}
				} catch (JSONException e) {
					// A user_status without uuid, registration or pch_status raises JSONException
					// here. Any other exception gets the same general-problem dialog.
					FunctionsHelper.Log((byte) 1, "MiniRegActivity", e);
					FunctionsHelper
							.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources()
											.getString(
													R.string.error_general_problem),
									MiniRegActivity.this);

				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, "MiniRegActivity", e);
					FunctionsHelper
							.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources()
											.getString(
													R.string.error_general_problem),
									MiniRegActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Logs the body when there is one, otherwise the exception message.
				if (response != null) {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "Response : "
							+ response.toString());
				} else {
					FunctionsHelper.Log((byte) 1, "MeldaVo", "error : "
							+ e.getMessage());
				}

				try {
					// A body that is not JSON, or a missing body, ends in one of the two catches
					// below, and both show the HTTP-problem dialog.
					JSONObject mainJson = new JSONObject(response);
					// Server errors carry http_error_code, and their log_message and app_code
					// become the dialog title and text. An app_code containing Password
					// Authentication also opens MRForgotPassword with the entered email and the
					// forgot-password URL.
					if (mainJson.has("http_error_code")) {
						if (mainJson.getString("app_code").contains(
								"Password Authentication")) {
							Intent i = new Intent(MiniRegActivity.this,
									MRForgotPassword.class);
							i.putExtra("user_email", email);
							i.putExtra("pch_forgot_pwd", pch_forgot_pwd);
							startActivity(i);
							finish();
						}
						FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-5");
						FunctionsHelper.showErrorDialog(
								mainJson.getString("log_message"),
								mainJson.getString("app_code"),
								MiniRegActivity.this);
					} else {
						FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-6");
						FunctionsHelper
								.showErrorDialog(
										getResources().getString(
												R.string.error_title_oops),
										getResources()
												.getString(
														R.string.error_httprequest_problem),
										MiniRegActivity.this);
					}
				} catch (JSONException e1) {
					FunctionsHelper.Log((byte) 1, "MiniRegActivity", e1);
					FunctionsHelper
							.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources()
											.getString(
													R.string.error_httprequest_problem),
									MiniRegActivity.this);
				} catch (Exception e1) {
					FunctionsHelper.Log((byte) 1, "MiniRegActivity", e1);
					FunctionsHelper
							.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources()
											.getString(
													R.string.error_httprequest_problem),
									MiniRegActivity.this);
				}

			}

			@Override
			public void onFinish() {

				LTWProgressDialog.dismiss();
			}

		};

		// Every form value sent here comes from the fields that validateForm set.
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);

		// Setting UUID With SUUID Saved or TMP UUID.
		sUuid = AppPref.getInstance().getUUID();
		// Picks the UUID in this order: the saved one, then the temporary one, then a new random
		// one. A random value is not stored here; the UUID that the server returns is saved on
		// success.
		if (sUuid == null || sUuid.isEmpty()) {
			String sTmpUUid = AppPref.getInstance().getTmpUUID();
			if (sTmpUUid != null && !sTmpUUid.isEmpty()) {
				sUuid = sTmpUUid;
			} else {
				sUuid = UUID.randomUUID().toString();
			}
		}

		params.put("uuid", sUuid);

		params.put("firstName", first_name);
		params.put("lastInitial", last_name);
		params.put("email", email);
		params.put("password", password);
		// The advertising ID and the ad-tracking flag are built the same way in fbLoginRequest.
		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		params.put("ad_tracking_disabled",
				Integer.toString(AppPref.getInstance()
						.isLimitAdTrackingEnabled() == true ? 0 : 1));

		MeldavoHttpClient.post("register", params, mAsyncHttpResponseHandler);

	}

	/**
	 * Each branch starts at most one screen and then finishes this one. For example, status
	 * ltw_pch with registration email-password opens the daily reward screen with email and
	 * password when firstLaunch is true; when it is false it only finishes. Statuses that match no
	 * branch, including pch_email_required on the email path, go to the daily reward screen on
	 * first launch and to the dashboard otherwise.
	 */
	private void checkPchStatus(String status) {
		if (status.equals("ltw_pch")) {
			if (regType.equals("email-password")) {
				if (firstLaunch) {
					Intent i = new Intent(MiniRegActivity.this,
							DailyRewardActivity.class);
					i.putExtra("email", email);
					i.putExtra("password", password);
					startActivity(i);
					finish();
				} else {
					finish();
				}
			} else if (regType.equals("facebook")) {
				// Facebook registrations under ltw_pch only close this screen, whatever
				// firstLaunch is.
				finish();
			} else if (firstLaunch) {
				// Registration types other than email-password and facebook follow the firstLaunch
				// rule.
				Intent i = new Intent(MiniRegActivity.this,
						DailyRewardActivity.class);
				i.putExtra("email", email);
				i.putExtra("password", password);
				startActivity(i);
				finish();

			} else {
				finish();
			}
		} else if (status.equals("sso_complete")) {
			// sso_complete opens WelcomeActivity with SsoConfirmed set to true.
			Intent i = new Intent(MiniRegActivity.this, WelcomeActivity.class);
			i.putExtra("SsoConfirmed", true);
			startActivity(i);
			finish();
		} else if (status.equals("pch_email_required") && emailOrFacebook) {
			// Let the user pick one of the suggested emails
			Intent intent = new Intent(MiniRegActivity.this,
					MiniRegRecycler.class);
			// Passes on the suggestions that fbLoginRequest gathered; the emailOrFacebook test
			// keeps this branch to the Facebook path.
			intent.putStringArrayListExtra("array", list);
			startActivity(intent);
			finish();
		} else if (status.equals("pch_password_required")) {
			Intent i = new Intent(MiniRegActivity.this, MRForgotPassword.class);
			i.putExtra("user_email", email);
			i.putExtra("pch_forgot_pwd", pch_forgot_pwd);
			startActivity(i);
			finish();
		} else if (status.equals("pch_specify_password_required")) {
			String[] split = pch_pwd_url.split(":");
			pch_pwd_url = "https:" + split[1];
			Intent view = new Intent("android.intent.action.VIEW",
					Uri.parse(pch_pwd_url));
			startActivity(view);
			finish();
		} else if (status.equals("pch_registration_required")) {
			// launch the URL Saved at Registration
			String[] split = pch_reg_url.split(":");
			// Applies the same https rewrite as the specify-password branch, this time to the
			// registration URL.
			pch_reg_url = "https:" + split[1];
			Intent view = new Intent("android.intent.action.VIEW",
					Uri.parse(pch_reg_url));
			startActivity(view);
			finish();
		} else if (firstLaunch) {
			// For any other status, a first launch goes to the daily reward screen and later
			// launches go to the dashboard.
			Intent i = new Intent(MiniRegActivity.this,
					DailyRewardActivity.class);
			i.putExtra("email", email);
			i.putExtra("password", password);
			startActivity(i);
			finish();

		} else {
			Intent i = new Intent(MiniRegActivity.this, DashboardActivity.class);
			startActivity(i);
			finish();
		}

	}

	// Fb Login method
	private void fbLoginRequest(RequestParams params) {

		// Marks the Facebook path and fixes firstLaunch before posting, since checkPchStatus reads
		// both. params already holds uuid, version and fbToken from SessionStatusCallback.
		emailOrFacebook = true;
		firstLaunchCheck();

		params.put("iOSIDFA", AppPref.getInstance().getIDFA());
		params.put("ad_tracking_disabled",
				Integer.toString(AppPref.getInstance()
						.isLimitAdTrackingEnabled() == true ? 0 : 1));

		AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LTWProgressDialog.show(MiniRegActivity.this);
			}

			@Override
			public void onSuccess(String response) {
				try {

					FunctionsHelper.Log((byte) Log.VERBOSE, "FB LOGIN SUCCESS:",
							response);

					JSONObject mainJson = new JSONObject(response);
					// Only login_success true is handled. A false or missing flag leaves the
					// screen open after the progress dialog closes.
					if (mainJson.has("login_success")) {
						if (mainJson.getBoolean("login_success")) {// User
																	// Logged
																	// In
																	// Successfully.

							if (mainJson.has("user_status")) {
								// The UUID is saved before the branches, so each branch and
								// setNotificationSettings read the server's value.
								JSONObject userStatusObj = mainJson
										.getJSONObject("user_status");
								AppPref.getInstance().setUUID(
										userStatusObj.getString("uuid"));
								AsyncUserStatusRequest
										.getUserStatus(
												mainJson.getJSONObject("user_status"),
												null); // Save User
														// UUId

								// New User Case
								if (mainJson.has("is_user_new")) {
									// is_user_new true marks a new Facebook account. False marks
									// an existing one, which also sends notification settings
									// after checkPchStatus, and a missing flag sends them first.
									// Apart from that, the three branches do the same work.
									if (mainJson.getBoolean("is_user_new")) { // New
																				// User
																				// / Sign
																				// up
																				// sent.
										JSONObject user_status = mainJson
												.getJSONObject("user_status");
										AppPref.getInstance().setUUID(
												userStatusObj.getString("uuid"));
										AsyncUserStatusRequest
												.getUserStatus(
														mainJson.getJSONObject("user_status"),
														null); // Save
																// User
																// UUID

										AnalyticsManager.getInstance()
												.registration();
										HashMap<String, String> mapAttr = new HashMap<>();
										mapAttr.put("Type", "Facebook");
										AnalyticsManager.getInstance().LogEvent(
												"Sign Up Completed v2", mapAttr);

										AsyncUserStatusRequest
												.getUserStatus(
														mainJson.getJSONObject("user_status"),
														null);

										FunctionsHelper
												.getAppOffers(MiniRegActivity.this);

										// fetching PCH reg and reset URLs.
										if (userStatusObj
												.has("pch_registration_url")) {
											// The URL fields must be updated before
											// checkPchStatus, which opens the registration or
											// specify-password URL, or hands the forgot-password
											// URL on, depending on pch_status. Keys that are
											// absent keep the StringConstant defaults.
											pch_reg_url = user_status
													.getString("pch_registration_url");
										}
										if (userStatusObj
												.has("pch_specify_password_url")) {
											pch_pwd_url = user_status
													.getString("pch_specify_password_url");
										}
										if (userStatusObj
												.has("pch_forgot_password_url")) {
											pch_forgot_pwd = user_status
													.getString("pch_forgot_password_url");
										}

										// Builds the suggestion list that checkPchStatus passes on
										// for pch_email_required. Each element is stored in its
										// string form, and the list is replaced, not appended to.
										if (user_status.has("email_suggestions")) {
											JSONArray array = user_status
													.getJSONArray("email_suggestions");
											list = new ArrayList<String>();

											for (int i = 0; i < array.length(); i++) {
												list.add(array.get(i).toString());
												Log.d("AddedToList",
														"New RecyclerInfo added to list with email: "
																+ array.get(i)
																		.toString());

											}

										}

										pch_status = user_status
												.getString("pch_status");
										regType = user_status.get("registration")
												.toString();

										// Routing comes last in the branch because it can finish
										// this activity; only the app-offers call after the
										// branches still runs.
										checkPchStatus(pch_status);

									} else {// old user /Sign Up not sent only Login
											// Done !!!
										JSONObject user_status = mainJson
												.getJSONObject("user_status");
										AppPref.getInstance().setUUID(
												userStatusObj.getString("uuid"));
										AsyncUserStatusRequest
												.getUserStatus(
														mainJson.getJSONObject("user_status"),
														null);

										AnalyticsManager.getInstance()
												.registration();
										HashMap<String, String> mapAttr = new HashMap<>();
										mapAttr.put("Type", "Facebook");
										AnalyticsManager.getInstance().LogEvent(
												"Sign Up Completed v2", mapAttr);

										AsyncUserStatusRequest
												.getUserStatus(
														mainJson.getJSONObject("user_status"),
														null);

										FunctionsHelper
												.getAppOffers(MiniRegActivity.this);

										if (userStatusObj
												.has("pch_registration_url")) {
											pch_reg_url = userStatusObj
													.getString("pch_registration_url");
										}
										if (userStatusObj
												.has("pch_specify_password_url")) {
											pch_pwd_url = userStatusObj
													.getString("pch_specify_password_url");
										}
										if (userStatusObj
												.has("pch_forgot_password_url")) {
											pch_forgot_pwd = userStatusObj
													.getString("pch_forgot_password_url");
										}

										if (user_status.has("email_suggestions")) {
											JSONArray array = user_status
													.getJSONArray("email_suggestions");
											list = new ArrayList<String>();

											for (int i = 0; i < array.length(); i++) {
												list.add(array.get(i).toString());
												Log.d("AddedToList",
														"New RecyclerInfo added to list with email: "
																+ array.get(i)
																		.toString());

											}

										}

										pch_status = user_status
												.getString("pch_status");
										regType = user_status.get("registration")
												.toString();

										checkPchStatus(pch_status);

										// The notification settings use the UUID saved above.
										setNotificationSettings();
									}
								} else {
									// Without is_user_new, the notification settings are sent
									// before the rest of the work.
									setNotificationSettings();

									JSONObject user_status = mainJson
											.getJSONObject("user_status");
									AppPref.getInstance().setUUID(
											userStatusObj.getString("uuid"));
									AsyncUserStatusRequest.getUserStatus(
											mainJson.getJSONObject("user_status"),
											null);

									AnalyticsManager.getInstance().registration();
									HashMap<String, String> mapAttr = new HashMap<>();
									mapAttr.put("Type", "Facebook");
									AnalyticsManager.getInstance().LogEvent(
											"Sign Up Completed v2", mapAttr);

									AsyncUserStatusRequest.getUserStatus(
											mainJson.getJSONObject("user_status"),
											null);

									FunctionsHelper.getAppOffers(MiniRegActivity.this);

									if (userStatusObj
											.has("pch_registration_url")) {
										pch_reg_url = userStatusObj
												.getString("pch_registration_url");
									}
									if (userStatusObj
											.has("pch_specify_password_url")) {
										pch_pwd_url = userStatusObj
												.getString("pch_specify_password_url");
									}
									if (userStatusObj
											.has("pch_forgot_password_url")) {
										pch_forgot_pwd = userStatusObj
												.getString("pch_forgot_password_url");
									}

									if (user_status.has("email_suggestions")) {
										JSONArray array = user_status
												.getJSONArray("email_suggestions");
										list = new ArrayList<String>();

										for (int i = 0; i < array.length(); i++) {
											list.add(array.get(i).toString());
											Log.d("AddedToList",
													"New RecyclerInfo added to list with email: "
															+ array.get(i)
																	.toString());

										}

									}

									regType = user_status.getString("registration");
									pch_status = user_status
											.getString("pch_status");

									checkPchStatus(pch_status);
								}
							}
							// Runs for every login_success true response, including one without
							// user_status, so offers are fetched again after each branch's own
							// call.
							FunctionsHelper
							.getAppOffers(MiniRegActivity.this);
						}
					}
					
				}catch (Exception e) {
					// Any failure while reading the response, including missing user_status keys,
					// shows the Facebook-login error.
					FunctionsHelper
							.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources().getString(
											R.string.error_fb_login_problem),
									MiniRegActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// A body with http_error_code first shows a dialog with its log_message. It then
				// shows a second dialog, titled by log_message with app_code as its text, and any
				// failure building that second dialog is ignored. Without http_error_code, the
				// HTTP-problem dialog is shown and the method returns.
				try {
					FunctionsHelper.Log((byte) 1, "FB LOGIN FAILED:", response);
					JSONObject mainJson = new JSONObject(response);
					if (mainJson.has("http_error_code")) {
						FunctionsHelper
								.showErrorDialog(
										getResources().getString(
												R.string.error_title_oops),
										mainJson.getString("log_message"),
										MiniRegActivity.this);
					} else {
						FunctionsHelper
								.showErrorDialog(
										getResources().getString(
												R.string.error_title_oops),
										getResources()
												.getString(
														R.string.error_httprequest_problem),
										MiniRegActivity.this);
						return;
					}

					try {
						FunctionsHelper.showErrorDialog(
								mainJson.getString("log_message"),
								mainJson.getString("app_code"),
								MiniRegActivity.this);
					} catch (Exception e1) {
					}
				} catch (JSONException je) {
					// A body that is not JSON gives the Facebook-login error; any other exception
					// gives the connection error.
					FunctionsHelper
							.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources().getString(
											R.string.error_fb_login_problem),
									MiniRegActivity.this);
				} catch (Exception ex) {
					FunctionsHelper
							.showErrorDialog(
									getResources().getString(
											R.string.error_title_oops),
									getResources()
											.getString(
													R.string.error_internet_connection_problem),
									MiniRegActivity.this);
				}
			}

			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}

		};

		MeldavoHttpClient.post("fbLogin", params, mAsyncHttpResponseHandler);
	}

	// Checks that a name is well formed, showing an error dialog when it is
	// not.
	public Boolean checkProperName(String name) {
		// The rules are tried in order, and only the first failure is reported. For example, -Ann
		// fails on the leading dash, -1 also reports the dash rather than the digit, Ann2 fails on
		// the digit, Jo--Ann on the repeated dash and Ann! on the special characters, while O'Neil
		// passes. The name must not be empty, since its first character is read; validateForm
		// checks the length before calling this.
		Boolean valid = true;
		// Normalizing Name
		String normalized = Normalizer.normalize(name, Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "");
		Log.d("Normalized Name", normalized);
		String firstchar = name.substring(0, 1);
		// Checking starting with - , ' or .
		if (firstchar.equals("-") || firstchar.equals("'")
				|| firstchar.equals(".")) {
			valid = false;
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Names cannot start with a dash, apostrophe, or period.",
					MiniRegActivity.this);
		}
		// Checking Contains numbers
		else if (Pattern.matches(".*[0-9].*", name)) {
			valid = false;
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Names cannot contain numbers.", MiniRegActivity.this);
		}
		// Checking Contains repeated - , ' or .
		else if (name.contains("--") || name.contains("''")
				|| name.contains("..")) {
			valid = false;
			FunctionsHelper
					.showErrorDialog(
							getResources().getString(R.string.error_title_fields),
							"Names cannot contain repeated dashes, apostrophes, or periods.",
							MiniRegActivity.this);
		}
		// Checking Name Contains some Special Characters
		else if (Pattern.matches(".*[?!@#$%^&*\\(\\)\\{\\}=+].*", name)) {
			// Reached when the name holds any of ? ! @ # $ % ^ & * ( ) { } = +. Other symbols,
			// such as an underscore or a comma, pass every rule.
			valid = false;
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Names cannot contain special characters",
					MiniRegActivity.this);
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public boolean validateForm() {
		// Checks the fields in order and reports only the first problem. Each value is trimmed and
		// stored in the fields that signUpRequest sends, so spaces around the password are dropped
		// as well. The six-character minimum applies after trimming, so a password typed as "
		// abc12  " counts as five characters and is rejected.
		boolean valid = false;
		first_name = editText_first_name.getText().toString().trim();
		last_name = editText_last_initial.getText().toString().trim();
		email = editText_email.getText().toString().trim();
		password = editText_password.getText().toString().trim();

		if (first_name.length() == 0) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"First Name is Required.", MiniRegActivity.this);
		} else if (first_name.length() < 2) {
			FunctionsHelper
					.showErrorDialog(
							getResources().getString(R.string.error_title_fields),
							"First Name must be at least 2 characters long.",
							MiniRegActivity.this);
		} else if (checkProperName(first_name) == false) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Invalid First Name.", MiniRegActivity.this);
		} else if (last_name.length() == 0) {
			FunctionsHelper
					.showErrorDialog(
							getResources().getString(R.string.error_title_fields),
							"Last Name is Required.",
							MiniRegActivity.this);
		} else if (first_name.length() < 2) {
			FunctionsHelper
					.showErrorDialog(
							getResources().getString(R.string.error_title_fields),
							"Last Name must be at least 2 characters long.",
							MiniRegActivity.this);
		} else if (checkProperName(last_name) == false) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Invalid Last Name.", MiniRegActivity.this);
		} else if (email.length() == 0) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Email is Required.", MiniRegActivity.this);
		} else if (FunctionsHelper.isEmailValid(email) == false) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Email is invalid.", MiniRegActivity.this);
		} else if (password.length() == 0) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Password is Required.", MiniRegActivity.this);
		} else if (password.length() < 6) {
			FunctionsHelper
					.showErrorDialog(
							getResources().getString(R.string.error_title_fields),
							"Password is too short, minimum 6 characters required",
							MiniRegActivity.this);
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from the daily reward screen finishes this screen with RESULT_OK, whether it
		// returned OK or CANCELED. Codes other than the two handled here go to the active Facebook
		// session, which completes its login dialog and then calls statusCallback.
		super.onActivityResult(requestCode, resultCode, data);
		FunctionsHelper.Log((byte) Log.VERBOSE, "MeldaVo", "SIGNUP - RESULT CODE:"
				+ requestCode);
		// A cancelled sign-in only records RESULT_CANCELED and keeps this screen open.
		if (requestCode == REQUEST_CODE_SIGN_IN) {
			if (resultCode == Activity.RESULT_OK) {
				FunctionsHelper.Log((byte) Log.DEBUG, "MeldaVo",
						"Successfully Login");
				setResult(Activity.RESULT_OK);
				finish();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				FunctionsHelper.Log((byte) Log.DEBUG, "MeldaVo", "Login Failed");

				setResult(Activity.RESULT_CANCELED);
			}
		} else if (requestCode == REQUEST_CODE_NOTIFICATION) {

			if (resultCode == Activity.RESULT_OK) {
				FunctionsHelper.Log((byte) Log.DEBUG, "MeldaVo",
						"Successfully Login");
				setResult(Activity.RESULT_OK);
				finish();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				FunctionsHelper.Log((byte) Log.DEBUG, "MeldaVo", "Login Failed");
				setResult(Activity.RESULT_OK);
				finish();
			}

		} else {
			Session session = Session.getActiveSession();
			session.onActivityResult(this, requestCode, resultCode, data);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A failure in the platform save is logged, so the Facebook session is still saved for
		// restoreSession in onCreate.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, "MiniRegActivity", e);
		}
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.saveSession(session, outState);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relies on the active session that onCreate set up.
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			FunctionsHelper.Log((byte) Log.VERBOSE, "MeldaVo",
					"access_token available");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with removeCallback in onStop.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	// Facebook session callback
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				Exception exection) {
			// Runs on each session state change. Each call that finds the session open stores the
			// token and sends a new fbLogin request. The UUID fallback matches the one in
			// signUpRequest but uses a local variable, so the sUuid field is left unchanged.
			boolean isOpened = session.isOpened();
			if (isOpened) {
				FunctionsHelper.Log((byte) Log.VERBOSE, "MeldaVo",
						"access_token received");

				AppPref.getInstance().setAccessToken(session.getAccessToken());
				Log.d("AccessToken", "Access token received");

				RequestParams params = new RequestParams();
				// Setting UUID With SUUID Saved or TMP UUID.
				String sUuid = AppPref.getInstance().getUUID();
				if (sUuid == null || sUuid.isEmpty()) {
					String sTmpUUid = AppPref.getInstance().getTmpUUID();
					if (sTmpUUid != null && !sTmpUUid.isEmpty()) {
						sUuid = sTmpUUid;
					} else {
						sUuid = UUID.randomUUID().toString();
					}
				}
				params.put("uuid", sUuid);
				params.put("version", StringConstant.VERSION_API_LATEST);
				params.put("fbToken", session.getAccessToken());
				fbLoginRequest(params);
			} else {
				// A session that is not open is only logged; no dialog is shown.
				FunctionsHelper.Log((byte) Log.VERBOSE, "MeldaVo",
						"access_token = failed" + session);
			}
		}

	}

	// Sends the notification and push token settings to the server.
	private void setNotificationSettings() {
		// Called from the Facebook login path after the server's UUID is saved, so the uuid read
		// below is that value.
		String macAdd;
		Context context = getApplicationContext();
		String uuid = AppPref.getInstance().getUUID();
		String pushToken = mPushNotification.getRegistrationId(context);
		// The device identifier is the MAC address from FunctionsHelper, or the Android ID when
		// that returns null.
		macAdd = FunctionsHelper.getMacAddress(this);
		if (macAdd == null) {
			macAdd = FunctionsHelper.getAndroidID(this);
		}
		RequestParams params1 = new RequestParams();
		params1.put("version", StringConstant.VERSION_API_LATEST);
		params1.put("uuid", uuid);
		params1.put("udid", macAdd);
		params1.put("pushToken", pushToken);
		params1.put("tokenType", "android");
		// Each preference is sent as 1 or 0; for example, getWin() returning true sends notifyWin
		// as 1.
		params1.put("notifyWin", ""
				+ (StringConstant.userInfoInst.getWin() == true ? 1 : 0));
		params1.put(
				"notifyPrizes",
				""
						+ (StringConstant.userInfoInst.getNewPrize() == true ? 1
								: 0));
		params1.put("notifyWays", ""
				+ (StringConstant.userInfoInst.getNewWays() == true ? 1 : 0));
		params1.put("notifySendGift", ""
				+ (StringConstant.userInfoInst.getGift() == true ? 1 : 0));

		FunctionsHelper.Log((byte) 1, "MeldaVo",
				"notifyWin: " + StringConstant.userInfoInst.getWin());
		FunctionsHelper
				.Log((byte) 1, "MeldaVo",
						"notifyPrizes : "
								+ StringConstant.userInfoInst.getNewPrize());
		FunctionsHelper.Log((byte) 1, "MeldaVo",
				"notifyWays : " + StringConstant.userInfoInst.getNewWays());

		// AsyncNotificationSettings sends the request; this method neither waits for nor reads the
		// result.
		AsyncNotificationSettings mAsyncNotificationSettings = new AsyncNotificationSettings(
				this);
		mAsyncNotificationSettings.setNotificationSettings(params1);
	}

	private void firstLaunchCheck() {
		// firstLaunch becomes true only when the stored first-run flag is set. In that case the
		// flag is changed through setAppFirstRunStatus, the install is logged and the first-run
		// requests are sent. Otherwise it is set to false, so the value reflects the check made at
		// the start of the latest request.
		if (AppPref.getInstance().getAppFirstRunStatus()) {
			firstLaunch = true;
			AppPref.getInstance().setAppFirstRunStatus();
			AnalyticsManager.getInstance().LogInstall();
			new AsyncNativeXAWR(this);
			AsyncRequest req = new AsyncRequest(this);
			req.appWasRun(this);
		} else {
			firstLaunch = false;
		}
	}
}
