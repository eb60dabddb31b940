/*
 * Signs a user in with either an email and password or a Facebook session, posts to the server's
 * "login" or "fbLogin" endpoint, and routes to the next screen from the returned user status. Both
 * paths store the server's uuid, refresh user status, log analytics, then pass the "pch_status"
 * string to checkPchStatus, which opens an activity or a browser page and usually finishes this
 * one. Fields carry state between steps: validateForm fills email and password before
 * signUpRequest reads them, and firstLaunchCheck sets firstLaunch before any response arrives. The
 * Facebook response also fills list, regType and the URL fields that checkPchStatus reads. The
 * session status callback is attached in onStart and removed in onStop, and when it sees an opened
 * session it builds the fbLogin request.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and supplies validateForm for the FormValidateDialogListener
 * contract, so the click handler and the form check share the same email and password fields.
 */
public class PchLogin extends Activity implements View.OnClickListener, FormValidateDialogListener {

    private TextView createnew;
    private EditText editText_email, editText_password;
    private Button btn_fb_login, btn_login;
    /**
     * REQUEST_CODE_NOTIFICATION is used when DailyRewardActivity is started for a result on the
     * returning email user path. REQUEST_CODE_SIGN_IN is only compared in onActivityResult. Any
     * other request code is forwarded to the Facebook session there.
     */
    private int REQUEST_CODE_SIGN_IN = 1000, REQUEST_CODE_NOTIFICATION = 1001;
    /**
     * email and password hold the trimmed form text written by validateForm. sUuid is the
     * identifier chosen in signUpRequest; the Facebook callback uses its own local copy instead.
     */
    private String email, password, sUuid;
    /**
     * One callback instance is shared by session restore, open requests and the add and remove
     * calls in onStart and onStop, so removeCallback finds the same object that addCallback
     * registered.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * False for the email flow and true for the Facebook flow; checkPchStatus opens the email
     * suggestion screen only when it is true.
     */
    private Boolean emailOrFacebook = false;
    /**
     * Both pch_status and regType are filled from the response's user_status object just before
     * checkPchStatus runs, which compares regType with equals and so needs it set.
     */
    private String pch_status;
    private String regType;
    /**
     * Filled only from "email_suggestions" in a Facebook response and handed to MiniRegRecycler;
     * it stays null until such a response arrives.
     */
    private ArrayList<String> list;
    private PushNotification mPushNotification;
    /**
     * These three URLs start from StringConstant defaults; a Facebook response may replace them,
     * and checkPchStatus rewrites the registration and password URLs in place before opening them.
     */
    private String pch_reg_url = StringConstant.pch_reg_url;
    private String pch_pwd_url = StringConstant.pch_specify_pwd_url;
    private String pch_forgot_pwd = StringConstant.pch_forgot_pwd_url;
    /**
     * Set by firstLaunchCheck at the start of each request; checkPchStatus reads it to decide
     * whether DailyRewardActivity is opened.
     */
    private Boolean firstLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pch_login);

        // Crash reporting is started before the rest of setup, so failures during view and session
        // setup are reported too.
        Fabric.with(this, new Crashlytics());
        // Created here because setNotificationSettings later reads the push registration id from
        // this object.
        mPushNotification = new PushNotification(this);
        // init must run before the listeners are set, since the view fields are null until
        // findViewById fills them.
        init();
        createnew.setOnClickListener(this);
        btn_fb_login.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        // Adds an SDK logging behavior that includes access tokens in its own log output.
        com.facebook.Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS); //Facebook
        Session session = Session.getActiveSession();
        // With no active session, a saved session is restored if there is state to restore,
        // otherwise a new one is created. If that session already holds a cached token
        // (CREATED_TOKEN_LOADED), it is opened for reading at once, so the status callback can
        // start the fbLogin request without a button press.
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
        } else {
            // An existing active session is closed and its token cleared first, then the same
            // restore or create steps run as in the branch above.
            session.closeAndClearTokenInformation();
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

        //Log Event for Analytics.
        AnalyticsManager.getInstance().LogEvent("Sign Up");
    }

    private void init() {
        createnew = (TextView) findViewById(R.id.create_new_link);
        btn_fb_login = (Button) findViewById(R.id.btn_fb_login);
        btn_login = (Button) findViewById(R.id.btn_login);
        editText_email = (EditText) findViewById(R.id.editText_email);
        editText_password = (EditText) findViewById(R.id.editText_password);
    }

    /**
     * Starts the Facebook login asking for the "email" permission. A session that is neither
     * opened nor closed, such as a freshly created one, is opened directly. Otherwise
     * openActiveSession opens a new active session and may show the login UI. Either way
     * statusCallback receives the result and calls fbLoginRequest.
     */
    private void loginToFacebook() {

        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("email"))
                    .setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, Arrays.asList("email"), statusCallback);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button plays the shared click sound first; the email button sends a request only
        // when validateForm returns true, so email and password are filled before signUpRequest
        // reads them.
        switch (v.getId()) {
            //Mini-Reg
            case R.id.btn_fb_login:
                PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
                loginToFacebook();
                break;
            case R.id.btn_login:
                PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
                if (validateForm()) {
                    signUpRequest(); //Mini-reg - Sign-Up Request.
                }
                break;
            case R.id.create_new_link:
                // The create link replaces this screen with the registration screen instead of
                // stacking it.
                startActivity(new Intent(this, MiniRegActivity.class));
                finish();
                break;
        }
    }

    //Mini-reg "signUpRequest"
    private void signUpRequest() {

        // Marks the email flow and records whether this is the first run before the request goes
        // out, because the response handlers read both values later.
        emailOrFacebook = false;
        firstLaunchCheck();

        RequestParams params = new RequestParams();

        // The uuid falls back from the stored value to the temporary one and then to a new random
        // value. The random value is not saved here; on success the uuid from the server response
        // is stored instead.
        sUuid = AppPref.getInstance().getUUID();
        if (sUuid == null || sUuid.isEmpty()) {
            sUuid = AppPref.getInstance().getTmpUUID();
            if (sUuid == null || sUuid.isEmpty())
                sUuid = UUID.randomUUID().toString();
        }

        params.put("uuid", sUuid);
        params.put("email", email);
        params.put("password", password);
        params.put("iOSIDFA", AppPref.getInstance().getIDFA());
        // Sends "0" when isLimitAdTrackingEnabled returns true and "1" when it returns false.
        params.put("ad_tracking_disabled", Integer.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1));
        // onStart shows the progress dialog and onFinish dismisses it, so the dialog brackets the
        // request whether it succeeds or fails.
        MeldavoHttpClient.post("login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LTWProgressDialog.show(PchLogin.this);
            }

            @Override
            public void onSuccess(String response) {
                FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);

                try {
                    final JSONObject mainJson = new JSONObject(response);
                    // A response without "login_success" leaves the screen as it is, apart from
                    // the progress dialog being dismissed in onFinish.
                    if (mainJson.has("login_success")) {
                        if (mainJson.getBoolean("login_success")) {

                            // A true "login_success" is handled as a completed sign-up: the uuid
                            // is saved, user status refreshed, registration and "Sign Up Completed
                            // v2" events logged, offers loaded, and the password kept in the
                            // shared user info before routing.
                            if (mainJson.has("user_status")) {
                                JSONObject userStatusObj = mainJson.getJSONObject("user_status");

                                AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
                                AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
                                AnalyticsManager.getInstance().registration();

                                HashMap<String, String> mapAttr = new HashMap<>();
                                mapAttr.put("Type", "Email");
                                AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
                                AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
                                FunctionsHelper.getAppOffers(PchLogin.this);

                                StringConstant.userInfoInst.setUserPassword(password);

                                // get().toString() turns non-string JSON values into text. A
                                // missing "pch_status" or "registration" key throws a
                                // JSONException, which the catch below turns into the general
                                // problem dialog.
                                pch_status = userStatusObj.get("pch_status").toString();
                                regType = userStatusObj.get("registration").toString();

                                checkPchStatus(pch_status);
                            } else {
                                // When "user_status" is absent, the same request is posted again
                                // with the same email and password fields.
                                signUpRequest();
                            }
                        } else {

                            // A false "login_success" together with "user_status" is handled as an
                            // existing user signing in. The uuid and password are stored, "Signed
                            // In" is logged, and DailyRewardActivity opens with the credentials
                            // before this screen finishes.
                            if (mainJson.has("user_status")) { // Just for an extra check.

                                JSONObject userStatusObj = mainJson.getJSONObject("user_status");
                                AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
                                AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);

                                HashMap<String, String> mapAttr = new HashMap<>();
                                mapAttr.put("Type", "Email");
                                AnalyticsManager.getInstance().LogEvent("Signed In", mapAttr);

                                StringConstant.userInfoInst.setUserPassword(password);

                                Intent i = new Intent(PchLogin.this, DailyRewardActivity.class);
                                i.putExtra("email", email);
                                i.putExtra("password", password);
                                startActivityForResult(i, REQUEST_CODE_NOTIFICATION);
                                finish();
                                FunctionsHelper.getAppOffers(PchLogin.this);
                            }

                        }
                    }
                } catch (JSONException ex) {
                    // Any parse or processing error in the success handler ends in the same
                    // general problem dialog.
                    FunctionsHelper.Log((byte) 1, "PchLogin", ex);
                    FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_general_problem),  PchLogin.this);
                } catch (Exception ex) {
                    FunctionsHelper.Log((byte) 1, "PchLogin", ex);
                    FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_general_problem),  PchLogin.this);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The body is logged when present; otherwise only the Throwable's message is
                // logged.
                if (content != null) {
                    FunctionsHelper.Log((byte) 1, "MeldaVo", "Response : " + content.toString());
                } else {
                    FunctionsHelper.Log((byte) 1, "MeldaVo", "error : " + error.getMessage());
                }
                try {
                    // A body that does not parse as JSON falls into one of the catch blocks below,
                    // both of which show the HTTP problem dialog.
                    JSONObject mainJson = new JSONObject(content);
                    if (mainJson.has("http_error_code")) {

                        // An "app_code" containing "Password Authentication" opens the forgot
                        // password screen with the email and the forgot password URL and finishes
                        // this one. The error dialogs below are then shown as well.
                        if (mainJson.getString("app_code").contains("Password Authentication")) {

                            Intent i = new Intent(PchLogin.this, MRForgotPassword.class);
                            i.putExtra("user_email", email);
                            i.putExtra("pch_forgot_pwd", pch_forgot_pwd);
                            startActivity(i);
                            finish();
                        }

                        FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-5");
                        // Shows "log_message" under the generic title, then a second dialog titled
                        // with "log_message" and showing "app_code".
                        FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), mainJson.getString("log_message"), PchLogin.this);
                        FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"),  PchLogin.this);
                    } else {
                        // An error body without "http_error_code" gets the generic HTTP problem
                        // dialog.
                        FunctionsHelper.Log((byte) 1, "MeldaVo", "catch-6");
                        FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem),  PchLogin.this);
                    }
                } catch (JSONException ex) {
                    FunctionsHelper.Log((byte) 1, "PchLogin", ex);
                    FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem),  PchLogin.this);
                } catch (Exception ex) {
                    FunctionsHelper.Log((byte) 1, "PchLogin", ex);
                    FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem),  PchLogin.this);
                }
            }

            @Override
            public void onFinish() {
                LTWProgressDialog.dismiss();
            }
        });

    }

    //Method to determine what next steps to take.
    private void checkPchStatus(String status) {

        // For "ltw_pch", regType picks the path. "facebook" only finishes this screen.
        // "email-password" and any other value open DailyRewardActivity with the credentials on a
        // first launch, and otherwise just finish. Example: regType "email-password" with
        // firstLaunch false simply finishes. A status that matches no branch below leaves this
        // screen open.
        if (status.equals("ltw_pch")) {

            if (regType.equals("email-password")) {
                if (firstLaunch) {
                    Intent i = new Intent(PchLogin.this, DailyRewardActivity.class);
                    i.putExtra("email", email);
                    i.putExtra("password", password);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
            } else if (regType.equals("facebook")) {
                finish();
            } else {
                if (firstLaunch) {
                    Intent i = new Intent(PchLogin.this, DailyRewardActivity.class);
                    i.putExtra("email", email);
                    i.putExtra("password", password);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
            }

        } else if (status.equals("sso_complete")) {

            // A completed SSO opens the welcome screen with the "SsoConfirmed" flag set.
            Intent i = new Intent(this, WelcomeActivity.class);
            i.putExtra("SsoConfirmed", true);
            startActivity(i);
            finish();

        } else if (status.equals("pch_email_required")) {

            //Only a Facebook login shows the email suggestions.
            if (emailOrFacebook) {

                // Only the Facebook flow reaches this screen. For the email flow,
                // "pch_email_required" leaves this screen open with nothing launched.
                Intent intent = new Intent(PchLogin.this, MiniRegRecycler.class);
                intent.putStringArrayListExtra("array", list);
                startActivity(intent);
                finish();
            }

        } else if (status.equals("pch_password_required")) {

            // Opens the forgot password screen with the email and the forgot password URL, which a
            // Facebook response may have replaced.
            Intent i = new Intent(PchLogin.this, MRForgotPassword.class);
            i.putExtra("user_email", email);
            i.putExtra("pch_forgot_pwd", pch_forgot_pwd);
            startActivity(i);
            finish();
        } else if (status.equals("pch_specify_password_required")) {

            //Launch PCH specify Password Web URL
            String[] split = pch_pwd_url.split(":");
            pch_pwd_url = "https:" + split[1];

            // The URL is opened in whatever app handles ACTION_VIEW, and this screen finishes.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(pch_pwd_url));
            startActivity(view);
            finish();

        } else if (status.equals("pch_registration_required")) {

            //Launch PCH Full Registration Web URL.

            String[] split = pch_reg_url.split(":");
            // Same scheme rewrite as above, applied to the full registration URL.
            pch_reg_url = "https:" + split[1];

            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(pch_reg_url));
            startActivity(view);
            finish();
        }
    }

    //FB "fbLoginRequest"
    private void fbLoginRequest(RequestParams params) {

        // params already hold uuid, version and fbToken from the session callback; this method
        // marks the Facebook flow, runs the first-run check, and adds the two ad fields.
        emailOrFacebook = true;
        firstLaunchCheck();

        params.put("iOSIDFA", AppPref.getInstance().getIDFA());
        params.put("ad_tracking_disabled", Integer.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0 : 1));
        MeldavoHttpClient.post("fbLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LTWProgressDialog.show(PchLogin.this);
            }

            @Override
            public void onSuccess(String response) {

                try {
                    FunctionsHelper.Log((byte) 2, "FB LOGIN SUCCESS:", response);
                    final JSONObject mainJson = new JSONObject(response);

                    if (mainJson.has("login_success")) {
                        if (mainJson.getBoolean("login_success")) {

                            if (mainJson.has("user_status")) {
                                JSONObject userStatusObj = mainJson.getJSONObject("user_status");
                                AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
                                AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);

                                // The three branches for "is_user_new" being true, false or
                                // missing do nearly the same work: store the uuid, refresh status,
                                // log "Sign Up Completed v2", load offers, take any custom URLs
                                // and email suggestions, then route. They differ in notifications:
                                // the true branch sends no notification settings, the false branch
                                // sends them after routing, and the missing branch sends them
                                // before.
                                if (mainJson.has("is_user_new")) {

                                    if (mainJson.getBoolean("is_user_new")) {

                                        // userStatus is the same "user_status" object as
                                        // userStatusObj, read a second time.
                                        JSONObject userStatus = mainJson.getJSONObject("user_status");
                                        AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
                                        AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);

                                        AnalyticsManager.getInstance().registration();
                                        HashMap<String, String> mapAttr = new HashMap<>();
                                        mapAttr.put("Type", "Facebook");
                                        AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
                                        AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
                                        FunctionsHelper.getAppOffers(PchLogin.this);
                                        
                                        //Set PCH Registration Custom URL if has it.
                                        if (userStatusObj.has("pch_registration_url")) {
                                            pch_reg_url = userStatusObj.getString("pch_registration_url");
                                        }
                                        //Set PCH Specify Password Custom URL if has it.
                                        if (userStatusObj.has("pch_specify_password_url")) {
                                            pch_pwd_url = userStatusObj.getString("pch_specify_password_url");
                                        }
                                        //Set PCH Forgot Password Custom URL if has it.
                                        if (userStatusObj.has("pch_forgot_password_url")) {
                                            pch_forgot_pwd = userStatusObj.getString("pch_forgot_password_url");
                                        }

                                        // Each suggestion is copied into a new list. Without the
                                        // key, list keeps its earlier value, which is null on the
                                        // first response.
                                        if (userStatus.has("email_suggestions")) {
                                            JSONArray array = userStatus.getJSONArray("email_suggestions");
                                            list = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                list.add(array.get(i).toString());
                                                Log.d("AddedToList", "New RecyclerInfo added to list with email: " + array.get(i).toString());
                                            }
                                        }

                                        // getString throws if "pch_status" is missing, and the
                                        // outer catch then shows the Facebook login problem dialog
                                        // instead of routing.
                                        pch_status = userStatus.getString("pch_status");
                                        regType = userStatus.get("registration").toString();

                                        checkPchStatus(pch_status);
                                    } else {

                                        JSONObject userStatus = mainJson.getJSONObject("user_status");
                                        AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
                                        AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);

                                        AnalyticsManager.getInstance().registration();
                                        HashMap<String, String> mapAttr = new HashMap<>();
                                        mapAttr.put("Type", "Facebook");
                                        AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
                                        AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
                                        FunctionsHelper.getAppOffers(PchLogin.this);

                                        //Set PCH Registration Custom URL if has it.
                                        if (userStatusObj.has("pch_registration_url")) {
                                            pch_reg_url = userStatusObj.getString("pch_registration_url");
                                        }
                                        //Set PCH Specify Password Custom URL if has it.
                                        if (userStatusObj.has("pch_specify_password_url")) {
                                            pch_pwd_url = userStatusObj.getString("pch_specify_password_url");
                                        }
                                        //Set PCH Forgot Password Custom URL if has it.
                                        if (userStatusObj.has("pch_forgot_password_url")) {
                                            pch_forgot_pwd = userStatusObj.getString("pch_forgot_password_url");
                                        }

                                        if (userStatus.has("email_suggestions")) {
                                            JSONArray array = userStatus.getJSONArray("email_suggestions");
                                            list = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                list.add(array.get(i).toString());
                                                Log.d("AddedToList", "New RecyclerInfo added to list with email: " + array.get(i).toString());
                                            }
                                        }

                                        pch_status = userStatus.getString("pch_status");
                                        regType = userStatus.get("registration").toString();

                                        checkPchStatus(pch_status);
                                        // Notification settings are sent after routing;
                                        // checkPchStatus may already have called finish, but this
                                        // call still runs in the same handler.
                                        setNotificationSettings();

                                    }

                                } else {

                                    // Sent before the rest of the handling. The uuid it reads was
                                    // already stored a few lines above when "user_status" was
                                    // first read.
                                    setNotificationSettings();

                                    JSONObject userStatus = mainJson.getJSONObject("user_status");
                                    AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
                                    AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);

                                    AnalyticsManager.getInstance().registration();
                                    HashMap<String, String> mapAttr = new HashMap<>();
                                    mapAttr.put("Type", "Facebook");
                                    AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);
                                    AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), null);
                                    FunctionsHelper.getAppOffers(PchLogin.this);

                                    //Set PCH Registration Custom URL if has it.
                                    if (userStatusObj.has("pch_registration_url")) {
                                        pch_reg_url = userStatusObj.getString("pch_registration_url");
                                    }
                                    //Set PCH Specify Password Custom URL if has it.
                                    if (userStatusObj.has("pch_specify_password_url")) {
                                        pch_pwd_url = userStatusObj.getString("pch_specify_password_url");
                                    }
                                    //Set PCH Forgot Password Custom URL if has it.
                                    if (userStatusObj.has("pch_forgot_password_url")) {
                                        pch_forgot_pwd = userStatusObj.getString("pch_forgot_password_url");
                                    }

                                    if (userStatus.has("email_suggestions")) {
                                        JSONArray array = userStatus.getJSONArray("email_suggestions");
                                        list = new ArrayList<>();
                                        for (int i = 0; i < array.length(); i++) {
                                            list.add(array.get(i).toString());
                                            Log.d("AddedToList", "New RecyclerInfo added to list with email: " + array.get(i).toString());
                                        }
                                    }

                                    // This branch reads "registration" with getString, while the
                                    // other two use get().toString().
                                    regType = userStatus.getString("registration");
                                    pch_status = userStatus.getString("pch_status");

                                    checkPchStatus(pch_status);
                                }
                            }

                            // Offers are loaded again after whichever branch ran, and also when
                            // "user_status" is absent.
                            FunctionsHelper.getAppOffers(PchLogin.this);
                        }
                    }
                } catch (Exception ex) {
                    // Every exception in the success handler, including JSON errors and missing
                    // keys, shows the Facebook login problem dialog.
                    FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), PchLogin.this);
                }


            }

            @Override
            public void onFailure(Throwable error, String content) {
                try {
                    // An error body with "http_error_code" shows its "log_message" and "app_code";
                    // if either field is missing, the inner catch swallows the error and no dialog
                    // appears. A body that is not JSON shows the Facebook problem dialog, and any
                    // other exception shows the connection problem dialog.
                    FunctionsHelper.Log((byte) 1, "FB LOGIN FAILED:", content);
                    JSONObject mainJson = new JSONObject(content);
                    if (mainJson.has("http_error_code")) {
                        try {
                            FunctionsHelper.showErrorDialog(mainJson.getString("log_message"), mainJson.getString("app_code"), PchLogin.this);
                        } catch (Exception ex) {
                            // No dialog when the error fields are missing.
                        }
                    } else {
                        FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), PchLogin.this);
                    }
                } catch (JSONException ex) {
                    FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_fb_login_problem), PchLogin.this);
                } catch (Exception ex) {
                    FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_internet_connection_problem), PchLogin.this);
                }
            }

            @Override
            public void onFinish() {
                LTWProgressDialog.dismiss();
            }

        });

    }

    /**
     * Runs on each session state change; only an opened session leads to a request.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        public void call(Session session, SessionState state, Exception exception) {
            boolean isSessionOpen = session.isOpened();
            if (isSessionOpen) {
                FunctionsHelper.Log((byte) 2, "MeldaVo", "access_token = [hidden]");
                // The token is saved to preferences before the request and also sent in it as
                // "fbToken".
                AppPref.getInstance().setAccessToken(session.getAccessToken());

                RequestParams params = new RequestParams();
                // Same uuid fallback as signUpRequest, but kept in a local variable, so the sUuid
                // field is left unchanged.
                String sUuid = AppPref.getInstance().getUUID();
                if (sUuid == null || sUuid.isEmpty()) {
                    sUuid = AppPref.getInstance().getTmpUUID();
                    if (sUuid == null || sUuid.isEmpty())
                        sUuid = UUID.randomUUID().toString();
                }
                params.put("uuid", sUuid);
                params.put("version", StringConstant.VERSION_API_LATEST);
                params.put("fbToken", session.getAccessToken());

                // The server response from this request drives the rest of the Facebook flow
                // through checkPchStatus.
                fbLoginRequest(params); //Mini-Reg

           } else {
                // A session that is not open is only logged, using the session's string form.
                FunctionsHelper.Log((byte) 2, "MeldaVo", "access_token = failed" + session);
            }
        }
    }

    //Validation
    @Override
    public boolean validateForm() {
        boolean isValid = false;
        email = editText_email.getText().toString().trim();
        password = editText_password.getText().toString().trim();
        if (email.length() == 0) {
            FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is Required.", this);
        } else if (!FunctionsHelper.isEmailValid(email)) {
            FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is invalid.", this);
        } else if (password.length() == 0) {
            FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Password is Required.", this);
        } else if (password.length() < 6) {
            FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Password is too short, minimum 6 characters required", this);
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FunctionsHelper.Log((byte) 2, "MeldaVo", "SIGNUP - RESULT CODE:" + requestCode);
        // For the sign-in code, RESULT_OK is passed up and the screen finishes, while a cancel
        // sets RESULT_CANCELED and keeps the screen open.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                FunctionsHelper.Log((byte) 3, "MeldaVo", "Successfully Login");
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                FunctionsHelper.Log((byte) 3, "MeldaVo", "Login Failed");
                setResult(RESULT_CANCELED);
            }
        } else if (requestCode == REQUEST_CODE_NOTIFICATION) {
            // For the notification code, both OK and cancel report RESULT_OK to the caller and
            // finish.
            if (resultCode == RESULT_OK) {
                FunctionsHelper.Log((byte) 3, "MeldaVo", "Successfully Login");
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                FunctionsHelper.Log((byte) 3, "MeldaVo", "Login Failed");
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Every other result goes to the Facebook session, which needs it to complete a login
            // started by openForRead or openActiveSession.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // An exception from the superclass save is logged and swallowed, so the session below
            // is still saved.
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            FunctionsHelper.Log((byte) 1, "PchLogin", ex);
        }
        Session session = Session.getActiveSession();
        if (session != null) {
            // The saved session is what restoreSession reads back in onCreate when the activity is
            // recreated.
            Session.saveSession(session, outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Facebook
        Session session = Session.getActiveSession();
        // Only logs; it relies on the active session set in onCreate being non-null.
        if (session.isOpened()) {
            FunctionsHelper.Log((byte) 2, "MeldaVo", "access_token = [hidden]");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching here and detaching in onStop ties the callback to the visible period of the
        // activity.
        Session.getActiveSession().addCallback(statusCallback);   //Facebook

    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);  //Facebook
    }

    //SetNotification Settings
    private void setNotificationSettings() {

        // The uuid comes from preferences, and both call sites run after the response's uuid has
        // been stored there.
        Context context = getApplicationContext();
        String uuid = AppPref.getInstance().getUUID();
        final String pushToken = mPushNotification.getRegistrationId(context);
        // The MAC address is sent as "udid"; when it is null, the Android ID is used instead.
        String macAdd = FunctionsHelper.getMacAddress(this);
        if (macAdd == null)
            macAdd = FunctionsHelper.getAndroidID(this);

        RequestParams params1 = new RequestParams();

        params1.put("version", StringConstant.VERSION_API_LATEST);
        params1.put("uuid", uuid);
        params1.put("udid", macAdd);
        params1.put("pushToken", pushToken);
        params1.put("tokenType", "android");

        //Default is 0 for "no" setting
        params1.put("notifyWin", "" + (StringConstant.userInfoInst.getWin() ? 1 : 0));
        params1.put("notifyPrizes", "" + (StringConstant.userInfoInst.getNewPrize() ? 1 : 0));
        params1.put("notifyWays", "" + (StringConstant.userInfoInst.getNewWays() ? 1 : 0));
        params1.put("notifySendGift", "" + (StringConstant.userInfoInst.getGift() ? 1 : 0));

        FunctionsHelper.Log((byte) 1, "MeldaVo", "notifyWin: " + StringConstant.userInfoInst.getWin());
        FunctionsHelper.Log((byte) 1, "MeldaVo", "notifyPrizes : " + StringConstant.userInfoInst.getNewPrize());
        FunctionsHelper.Log((byte) 1, "MeldaVo", "notifyWays : " + StringConstant.userInfoInst.getNewWays());

        // Building and sending the request is handed to AsyncNotificationSettings.
        AsyncNotificationSettings mAsyncNotificationSettings = new AsyncNotificationSettings(this);
        mAsyncNotificationSettings.setNotificationSettings(params1);

    }

    //Call Install on first launch (firstLaunchCheck).
    private void firstLaunchCheck() {

        // When the stored first-run status is true, firstLaunch is set, setAppFirstRunStatus is
        // called, the install is logged, and the AsyncNativeXAWR and appWasRun calls are made. Any
        // other status only clears firstLaunch.
        boolean firstRun = AppPref.getInstance().getAppFirstRunStatus();

        if (firstRun) {

            firstLaunch = true;
            //Initializing api calls.
            AppPref.getInstance().setAppFirstRunStatus();
            AnalyticsManager.getInstance().LogInstall();
            new AsyncNativeXAWR(this);
            AsyncRequest req = new AsyncRequest(this);
            req.appWasRun(this);

        } else {
            // Reset on each call so a value from an earlier request cannot carry over.
            firstLaunch = false;
        }

    }


}
