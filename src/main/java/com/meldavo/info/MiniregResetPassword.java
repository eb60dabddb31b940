/*
 * Lets the user ask the server for a password reset by email and reports the outcome. The confirm
 * button copies the text field into user_email, which both validateForm and resetPassword read,
 * and resetPassword validates again before sending the request. The asynchronous handler opens a
 * progress dialog in onStart and closes it in onFinish. It reads the JSON reply's own
 * http_error_code: 200 shows the server message in a toast and closes the screen, and any other
 * code shows the server's error fields in a dialog.
 */
package com.meldavo.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meldavo.R;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniregResetPassword extends Activity {
    private static final String TAG = "MiniregResetPassword";

    /**
     * email is the input box; user_email is the value that is validated and sent, and each confirm
     * tap overwrites it with the box's current text.
     */
    private EditText email;
    private String user_email;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minireg_reset_password);

        // This extra only prefills the text field; the request sends whatever the field holds
        // when the user taps confirm.
        user_email = getIntent().getStringExtra("user_email");

        confirm = (Button)findViewById(R.id.btn_confirm);
        email = (EditText)findViewById(R.id.editText_forgotpw);

        // Prefills the box with the extra.
        email.setText(user_email);

        //Set Onclick Listener
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the field here, not in onCreate, means edits made after the prefill are
                // what gets validated and sent.
                user_email = email.getText().toString();
                if(validateForm()){
                    resetPassword();
                }

            }
        });

    }

    public void resetPassword(){
        // The button sound plays on every call, including when validation then fails and no
        // request goes out.
        PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
        if (validateForm()) {
            // The request carries exactly two parameters, the API version constant and the entered
            // email, for the lostPassword call.
            RequestParams data_reset = new RequestParams();
            data_reset.put("version", StringConstant.VERSION_API_LATEST);
            data_reset.put("email", user_email);

            MeldavoHttpClient.get("lostPassword", data_reset, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    LTWProgressDialog.show(MiniregResetPassword.this);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject mainForgetPwJson = new JSONObject(response);
                        // A reply without http_error_code is dropped silently: no toast, no
                        // dialog, and the screen stays open.
                        if (!mainForgetPwJson.has("http_error_code"))
                            return;  // Doesn't have the field

                        // The status comes from the response body, not from the transport. For
                        // example, a body with "http_error_code":404 still arrives in onSuccess
                        // and takes the error-dialog branch below.
                        int statusCode = mainForgetPwJson.getInt("http_error_code");

                        //**Check status code and show popup if status code is not equals to 200
                        //**If ok, show the message and close this screen
                        if (statusCode == 200) {
                            // If log_message is missing, getString throws JSONException, so the
                            // generic error dialog appears and finish() is never reached.
                            Toast.makeText(MiniregResetPassword.this, mainForgetPwJson.getString("log_message"), Toast.LENGTH_LONG).show();
                            MiniregResetPassword.this.finish();
                        } else {
                            try {
                                FunctionsHelper.showErrorDialog(mainForgetPwJson.getString("log_message"), mainForgetPwJson.getString("app_code"), MiniregResetPassword.this);
                            } catch (Exception e) {
                                // missing error fields are ignored
                            }
                        }
                    } catch (JSONException j) {
                        // This path covers a body that does not parse as a JSON object and a
                        // missing field in the 200 branch. It logs at level 1 and shows the
                        // generic-problem text rather than server text.
                        FunctionsHelper.Log((byte) 1, "ForgetPasswordActivity:lostPassword:JSONException", j);
                        FunctionsHelper.showErrorDialog(MiniregResetPassword.this.getResources().getString(R.string.error_title_oops),
                                MiniregResetPassword.this.getResources().getString(R.string.error_general_problem), MiniregResetPassword.this);
                    } catch (Exception ex) {
                        FunctionsHelper.Log((byte) 1,
                                "ForgetPasswordActivity:lostPassword", ex);
                        FunctionsHelper.showErrorDialog(MiniregResetPassword.this.getResources().getString(R.string.error_title_oops),
                                MiniregResetPassword.this.getResources().getString(R.string.error_general_problem), MiniregResetPassword.this);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    try {
                        // The raw failure body is logged at level 3 under TAG before any parsing
                        // is attempted.
                        FunctionsHelper.Log((byte) 3, TAG, content);
                        JSONObject mainFeedbackJson = new JSONObject(content);
                        // A failure body without http_error_code gets the HTTP-request error text,
                        // and so does one that fails to parse (both catch blocks below). Only a
                        // body carrying the code shows the server's own fields.
                        if (!mainFeedbackJson.has("http_error_code"))
                            FunctionsHelper.showErrorDialog(MiniregResetPassword.this.getResources().getString(R.string.error_title_oops),
                                    MiniregResetPassword.this.getResources().getString(R.string.error_httprequest_problem), MiniregResetPassword.this);
                        else {
                            try {
                                FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"), mainFeedbackJson.getString("app_code"), MiniregResetPassword.this);
                            } catch (Exception e) {
                                // missing error fields are ignored
                            }
                        }
                    } catch (JSONException j) {
                        FunctionsHelper.showErrorDialog(MiniregResetPassword.this.getResources().getString(R.string.error_title_oops),
                                MiniregResetPassword.this.getResources().getString(R.string.error_httprequest_problem), MiniregResetPassword.this);

                    } catch (Exception ex) {
                        FunctionsHelper.showErrorDialog(MiniregResetPassword.this.getResources().getString(R.string.error_title_oops),
                                MiniregResetPassword.this.getResources().getString(R.string.error_httprequest_problem), MiniregResetPassword.this);
                    }
                }

                @Override
                public void onFinish() {
                    // Dismissal is done here, once, for both the success and failure paths, so the
                    // dialog opened in onStart does not stay on screen.
                    LTWProgressDialog.dismiss();
                }
            });
        }

    }

    /**
     * Returns true only when user_email is non-empty and FunctionsHelper.isEmailValid accepts it.
     * Otherwise it shows one dialog naming the first failed check; for example, an empty string
     * gives "Email is Required." and never reaches the format check.
     */
    public boolean validateForm() {
        boolean valid = false;
        if (user_email.length() == 0)
            FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is Required.",
                    MiniregResetPassword.this);
        else if (!FunctionsHelper.isEmailValid(user_email))
            FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_fields), "Email is invalid.",
                    MiniregResetPassword.this);
        else valid = true;

        return valid;
    }
}
