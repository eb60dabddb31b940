/*
 * Shows the user's account screen. It fills the name, email, password, prize banner, referral
 * line, join date and version text from StringConstant.userInfoInst and AppPref, then wires the
 * buttons and the daily-notification switch. Each flip of the switch sets `on` and posts the three
 * notify flags to the "userSettings" endpoint; a reported update refreshes the user status. The
 * claim button opens either a claim flow for a result or a status screen, and a RESULT_OK return
 * redraws the banner. The home button sends the notify flags, push token and device id, but only
 * once the switch has been touched, then closes the screen.
 */
package com.meldavo.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.gcm.PushNotification;
import com.meldavo.httpclient.AsyncNotificationSettings;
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

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyAccountActivity extends ActionBarActivity implements View.OnClickListener, FormValidateDialogListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * The editText_ views are declared and cast as TextView, so only TextView methods are used on
	 * them.
	 */
	private TextView textView_acc_info, textView_accTitle, textView_acc_playing_time, editText_accInfoTitle, editText_accInfoPassword, editText_accInfoEmail, textView_app_version, textView_update_txt, textView_claimPrizeTxt, textView_congratzTxt, textView_app_referby, textView_notification_settings;

	private TextView textView_notification_txt1 ,textView_notification_txt2 ,textView_notification_txt3 ,textView_notification_txt4;

	private Button btn_claimPrize, btn_updateInfo;
	private Switch switch_notifyDaily;
	private ImageView ivRaf;
	private PushNotification mPushNotification;

	private static final String TAG = "MyAccountActivity";
	private LinearLayout winner_prize_claim_layout, login_via_email_layout;

	/**
	 * Request codes that onActivityResult matches to choose which part of the screen to refresh.
	 */
	private final int claimPrizeRequestCode = 1, updateRequestCode = 2;
	private String sUuid;
	private String first_name, email, password;
	/**
	 * `on` stays null until the switch first fires onCheckedChanged, and onOptionsItemSelected
	 * uses that null to skip sending settings. The notify flags start false and change only in
	 * setNotifications; notifySendGift never changes here.
	 */
	private Boolean on, notifyWin = false, notifyPrizes = false,
			notifyWays = false, notifySendGift = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		switch_notifyDaily = (Switch) findViewById(R.id.switch_notifydaily);

		// init must run after setContentView and before any of the views below are used.
		init();
		String accessToken = AppPref.getInstance()
				.getAccessToken();
		String uuid = AppPref.getInstance().getUUID();

		mPushNotification = new PushNotification(this);

		winner_prize_claim_layout = (LinearLayout) findViewById(R.id.winner_prize_claim);
		login_via_email_layout = (LinearLayout) findViewById(R.id.login_via_email);

		// With both a token and a uuid, the email-login block is hidden. With only a uuid, the
		// stored name, email and password are shown, with the password masked. With an empty uuid,
		// neither branch runs.
		if (!accessToken.equalsIgnoreCase("") && !uuid.equalsIgnoreCase("")) {
			login_via_email_layout.setVisibility(View.GONE);
		} else if (accessToken.equalsIgnoreCase("") && !uuid.equalsIgnoreCase("")) {
			editText_accInfoTitle.setText(StringConstant.userInfoInst.getUserName());
			editText_accInfoEmail.setText(StringConstant.userInfoInst.getUserEmail());
			editText_accInfoPassword.setText(StringConstant.userInfoInst.getUserPassword());
			editText_accInfoPassword
					.setTransformationMethod(new PasswordTransformationMethod());
		}
		// if user_state does not exist then set visibility to GONE,
		// or else set button's text :
		// "Claim Prize" , "Prize Status"
		try {
			// NOT_COMPLETED and NOT_SEEN show the claim texts. COMPLETED shows the status texts.
			// Any other state, or a null one, hides the banner. A thrown exception is logged
			// rather than ending onCreate.
			if (StringConstant.userInfoInst != null) {
				if (StringConstant.userInfoInst.getUserState() != null) {

					if (StringConstant.userInfoInst.getUserState()
							.equalsIgnoreCase("NOT_COMPLETED")
							|| StringConstant.userInfoInst.getUserState()
									.equalsIgnoreCase("NOT_SEEN")) {
						btn_claimPrize.setText(R.string.prize_claim_txt);

						textView_congratzTxt.setText(R.string.prize_claim_congratz_txt);

						textView_claimPrizeTxt.setText(R.string.prize_claim_btn_right_txt);
						winner_prize_claim_layout.setVisibility(View.VISIBLE);

					} else if (StringConstant.userInfoInst.getUserState()
							.equalsIgnoreCase("COMPLETED")) {

						// For COMPLETED with a claim option of INTERNAL_CURRENCY, the banner is
						// left with whatever visibility the layout inflated.
						if(!StringConstant.userInfoInst.getPrizeClaimOption().equals("INTERNAL_CURRENCY")) {
							btn_claimPrize.setText(R.string.prize_status_txt);

							textView_congratzTxt.setText(R.string.prize_status_congratz_txt);

							textView_claimPrizeTxt.setText(R.string.prize_status_btn_right_txt);

							winner_prize_claim_layout.setVisibility(View.VISIBLE);
						}

					} else {
						winner_prize_claim_layout.setVisibility(View.GONE);
					}
				} else {
					winner_prize_claim_layout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1,
					"ERROR", e);
		}

		// Exactly one of the referral line and the refer-a-friend image is visible. A non-empty
		// referrer shows "referred by: " plus the name and hides the image; a null or empty
		// referrer does the reverse.
		String sReferby = StringConstant.userInfoInst.getRefer();
		if (sReferby != null && !sReferby.isEmpty()) {
			textView_app_referby.setText("referred by: " + sReferby);
			textView_app_referby.setVisibility(View.VISIBLE);
			ivRaf.setVisibility(View.GONE);
		} else {
			textView_app_referby.setVisibility(View.GONE);
			ivRaf.setVisibility(View.VISIBLE);
		}

		textView_accTitle.setText(FunctionsHelper
				.getCapitalizeString(StringConstant.userInfoInst.getUserName()));

		// The registration date string is parsed with Long.valueOf as epoch milliseconds and
		// formatted in the device's short date style. A non-numeric value throws
		// NumberFormatException here.
		textView_acc_playing_time.setText("Playing since "
				+ DateFormat.getDateFormat(getApplicationContext()).format(
						Long.valueOf(StringConstant.userInfoInst.getUserRegDate())));

		// An app version of 2.1 and an API constant of 5 give the text "v2.1(5)".
		textView_app_version.setText("v"
				+ FunctionsHelper.getAppVersion(this) + "("
				+ StringConstant.VERSION_API_LATEST + ")");

		btn_claimPrize.setOnClickListener(this);
		ivRaf.setOnClickListener(this);

		// The listener is attached after setup, and no code here calls setChecked, so no settings
		// request goes out until the user toggles the switch.
		switch_notifyDaily.setOnCheckedChangeListener(this);

		setActionBar(getResources().getString(R.string.heading_my_account));

        AnalyticsManager.getInstance().LogEvent("Settings");
	}

	/**
	 * Looks up the views used across the activity and applies the bold or regular fonts. It
	 * depends on the layout set in onCreate.
	 */
	private void init() {
		btn_claimPrize = (Button) findViewById(R.id.btn_claimPrize);

		textView_congratzTxt = (TextView) findViewById(R.id.textView_congratzTxt);
		textView_accTitle = (TextView) findViewById(R.id.textView_accTitle);
		textView_acc_playing_time = (TextView) findViewById(R.id.textView_acc_playing_time);
		textView_app_referby = (TextView) findViewById(R.id.textView_app_referby);
		textView_app_version = (TextView) findViewById(R.id.textView_app_version);
		textView_acc_info = (TextView) findViewById(R.id.textView_acc_info);
		textView_claimPrizeTxt = (TextView) findViewById(R.id.textView_claimPrizeTxt);
		textView_notification_settings = (TextView) findViewById(R.id.textView_notification_settings);

		editText_accInfoTitle = (TextView) findViewById(R.id.editText_accInfoTitle);
		editText_accInfoEmail = (TextView) findViewById(R.id.editText_accInfoEmail);
		editText_accInfoPassword = (TextView) findViewById(R.id.editText_accInfoPassword);
		
		ivRaf = (ImageView) findViewById(R.id.btn_raf);

		btn_claimPrize.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.PT_SANS_NARROW_BOLD));

		textView_accTitle.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA_BOLD));
		textView_acc_playing_time.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA));

		textView_app_version.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.PT_SANS));

		textView_congratzTxt.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA_BOLD));
		textView_claimPrizeTxt.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA));

		textView_acc_info.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA_BOLD));
		textView_notification_settings.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA_BOLD));

		editText_accInfoTitle.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA));
		editText_accInfoEmail.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA));
		editText_accInfoPassword.setTypeface(FontsUtil.setFontFace(MyAccountActivity.this,
				FontsUtil.HELVETICA));
	}

	/**
	 * Picks an id in this order: the stored UUID, then the stored temporary one, then a new random
	 * UUID that is sent but not saved. The email is whatever validateForm last read, or null if it
	 * has not run. The password comes from userInfoInst, not from the field.
	 */
	private void setNotifications() {
		RequestParams params = new RequestParams();
		sUuid = AppPref
				.getInstance().getUUID();

		if (sUuid == null || sUuid.isEmpty()) {
			String sTmpUUid = AppPref.getInstance()
					.getTmpUUID();
			if (sTmpUUid != null && !sTmpUUid.isEmpty()) {
				sUuid = sTmpUUid;
			} else {
				sUuid = UUID.randomUUID().toString();
			}
		}
		params.put("uuid", sUuid);
		params.put("email", email);
		params.put("password", StringConstant.userInfoInst.getUserPassword());

		// Unboxes `on`, so all three flags mirror the switch. These fields are also what
		// onOptionsItemSelected sends later.
		if (on) {
			notifyPrizes = true;
			notifyWays = true;
			notifyWin = true;
		} else {
			notifyPrizes = false;
			notifyWays = false;
			notifyWin = false;
		}

		// The flags go out as the strings "true" or "false".
		params.put("notifyWin", "" + notifyWin);
		params.put("notifyPrizes", "" + notifyPrizes);
		params.put("notifyWays", "" + notifyWays);

		MeldavoHttpClient.post("userSettings",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The progress dialog opens when the request starts and is closed in
						// onFinish, which runs after either success or failure.
						LTWProgressDialog
								.show(MyAccountActivity.this);
					}

					@Override
					public void onSuccess(final String response) {
						FunctionsHelper.Log((byte) 2,
								"MeldaVo", "" + response);
						try {
							JSONObject mainJson = new JSONObject(response);

							// Only when user_settings.updated is true does it rebuild the user
							// status from user_status and mark the result OK for the caller. A
							// missing key or a false value does nothing.
							if (mainJson.has("user_settings")) {
								JSONObject uSettings = mainJson
										.getJSONObject("user_settings");
								if (uSettings.has("updated")) {
									if (uSettings.getBoolean("updated")) {
										AsyncUserStatusRequest
												.getUserStatus(mainJson
														.getJSONObject("user_status"),
														null);
										setResult(Activity.RESULT_OK);

									}
								}
							}

						} catch (JSONException e) {
							// A malformed response, or any other exception while handling it,
							// shows the generic problem dialog.
							FunctionsHelper.Log((byte) 1,
									"MyAccountActivity", e);

							FunctionsHelper
									.showErrorDialog(
											getResources().getString(
													R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_general_problem),
											MyAccountActivity.this);
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1,
									"MyAccountActivity", e);

							FunctionsHelper
									.showErrorDialog(
											getResources().getString(
													R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_general_problem),
											MyAccountActivity.this);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {

						try {
							JSONObject mainUpdateFormJsonObj = new JSONObject(
									response);

							// A failure body carrying http_error_code shows the server's
							// log_message as the title and app_code as the message. Any error
							// while reading those two fields is swallowed, so no dialog appears.
							if (mainUpdateFormJsonObj.has("http_error_code")) {

								try {
									FunctionsHelper
											.showErrorDialog(
													mainUpdateFormJsonObj
															.getString("log_message"),
													mainUpdateFormJsonObj
															.getString("app_code"),
													MyAccountActivity.this);
								} catch (Exception e1) {

								}
							} else {
								// A JSON failure body without an error code, like a non-JSON body
								// below, gets the generic HTTP problem dialog.
								FunctionsHelper
										.showErrorDialog(
												getResources()
														.getString(
																R.string.error_title_oops),
												getResources()
														.getString(
																R.string.error_httprequest_problem),
												MyAccountActivity.this);
							}
						} catch (JSONException e1) {
							FunctionsHelper
									.showErrorDialog(
											getResources().getString(
													R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_httprequest_problem),
											MyAccountActivity.this);
						} catch (Exception e1) {
							FunctionsHelper
									.showErrorDialog(
											getResources().getString(
													R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_httprequest_problem),
											MyAccountActivity.this);
						}
					}

					@Override
					public void onFinish() {
						LTWProgressDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every click plays the button sound before the view is identified.
		PlaySoundEffects.playSound(this,
				PlaySoundEffects.ALL_BUTTONS);
		switch (v.getId()) {

		case R.id.btn_claimPrize:
			// Any state other than NOT_COMPLETED or NOT_SEEN opens the status screen. Those two
			// states open the claim flow for a result, so that onActivityResult can redraw the
			// banner.
			if (!StringConstant.userInfoInst.getUserState().equalsIgnoreCase(
					"NOT_COMPLETED")
					&& !StringConstant.userInfoInst.getUserState()
							.equalsIgnoreCase("NOT_SEEN")) {
				Intent i = new Intent(this, PrizeStatusActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, PrizeChoiceOptionsActivity.class);
                startActivityForResult(i, claimPrizeRequestCode);
			}
			break;
		case R.id.btn_raf:
			// This screen closes after the referral popup starts, so backing out of the popup does
			// not return here.
			Intent intent = new Intent(this, ReferFriendPopup.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Reads and trims the three fields into the instance fields, then checks them in order. The
	 * first failure shows a single dialog and returns false. For example, a three-letter name
	 * fails the five-character minimum even if the email is empty. A password needs at least six
	 * characters.
	 */
	@Override
	public boolean validateForm() {

		boolean result = false;
		first_name = editText_accInfoTitle.getText().toString().trim();
		email = editText_accInfoEmail.getText().toString().trim();
		password = editText_accInfoPassword.getText().toString().trim();

		if (first_name.length() == 0) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Name is Required.", MyAccountActivity.this);
		} else if (first_name.length() < 5) {
			FunctionsHelper
					.showErrorDialog(
							getResources().getString(
									R.string.error_title_fields),
							"First Name is too short, minimum 5 characters required",
							MyAccountActivity.this);
		} else if (email.length() == 0) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Email is Required.", MyAccountActivity.this);
		} else if (!FunctionsHelper.isEmailValid(email)) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Email is invalid.", MyAccountActivity.this);
		} else if (password.length() == 0) {
			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Password is Required.", MyAccountActivity.this);
		} else if (password.length() < 6) {
			FunctionsHelper
					.showErrorDialog(
							getResources().getString(
									R.string.error_title_fields),
							"Password is too short, minimum 6 characters required",
							MyAccountActivity.this);
		} else
			result = true;

		return result;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Repeats the banner logic from onCreate, except that COMPLETED always shows the status
		// texts, with no INTERNAL_CURRENCY check. A cancelled claim leaves the screen unchanged.
		if (requestCode == claimPrizeRequestCode) {
			if (resultCode == Activity.RESULT_OK) {

				if (StringConstant.userInfoInst.getUserState() != null) {
					if (StringConstant.userInfoInst.getUserState()
							.equalsIgnoreCase("NOT_COMPLETED")
							|| StringConstant.userInfoInst.getUserState()
									.equalsIgnoreCase("NOT_SEEN")) {
						btn_claimPrize
								.setText(R.string.prize_claim_txt);

						textView_congratzTxt.setText(R.string.prize_claim_congratz_txt);

						textView_claimPrizeTxt.setText(R.string.prize_claim_btn_right_txt);
						winner_prize_claim_layout.setVisibility(View.VISIBLE);

					} else if (StringConstant.userInfoInst.getUserState()
							.equalsIgnoreCase("COMPLETED")) {
						btn_claimPrize
								.setText(R.string.prize_status_txt);

						textView_congratzTxt.setText(R.string.prize_status_congratz_txt);

						textView_claimPrizeTxt.setText(R.string.prize_status_btn_right_txt);

						winner_prize_claim_layout.setVisibility(View.VISIBLE);
					} else {
						winner_prize_claim_layout.setVisibility(View.GONE);
					}
				} else {
					winner_prize_claim_layout.setVisibility(View.GONE);
				}

			}
		}else if (requestCode == updateRequestCode) {

			if (resultCode == Activity.RESULT_OK) {

				// After an update, the title is refreshed from the stored name and the password
				// field is cleared.
				textView_accTitle.setText(FunctionsHelper
						.getCapitalizeString(StringConstant.userInfoInst.getUserName()));
					editText_accInfoPassword.setText("");
			}
		}
	}
	
	/**
	 * Wraps the support action bar to set the title, show the earned-entries count and enable up
	 * navigation, which onOptionsItemSelected handles as the home item.
	 */
	private void setActionBar(String title){

		ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                PlaySoundEffects.playSound(this,
                        PlaySoundEffects.ALL_BUTTONS);

                String pushToken = mPushNotification
                        .getRegistrationId(MyAccountActivity.this);
                // Uses the Android ID as the device id whenever no MAC address is available.
                String macAdd = FunctionsHelper
                        .getMacAddress(MyAccountActivity.this);

                if (macAdd == null) {
                    macAdd = FunctionsHelper
                            .getAndroidID(MyAccountActivity.this);
                }
                RequestParams params = new RequestParams();
                params.put("version", StringConstant.VERSION_API_LATEST);

                String uuid = AppPref.getInstance().getUUID();

                params.put("uuid", uuid);
                params.put("udid", macAdd);
                params.put("pushToken", pushToken);
                params.put("tokenType", "android");
                params.put("notifyWin", "" + notifyWin);
                params.put("notifyPrizes", "" + notifyPrizes);
                params.put("notifyWays", "" + notifyWays);
                params.put("notifySendGift", "" + notifySendGift);
                // grantBonus is "10" when any notify flag is true and "1" otherwise. For example,
                // the switch turned off gives "1".
                if (true == notifyWin || true == notifyPrizes
                        || true == notifyWays || true == notifySendGift) {
                    params.put("grantBonus", "10");
                } else {
                    params.put("grantBonus", "1");
                }

                // Sends the settings only if the switch was toggled during this visit; the screen
                // finishes either way.
                if (on != null) {
                    AsyncNotificationSettings mAsyncNotificationSettings = new AsyncNotificationSettings(
                            MyAccountActivity.this);
                    mAsyncNotificationSettings.setNotificationSettings(params);
                }
                finish();
                break;

            default:
                // Items other than home fall through to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.switch_notifydaily:
				
				// Every toggle sends a settings request at once, so two quick flips send two
				// requests in turn.
				if (isChecked == true) {
					on = true;
				} else {
					on = false;
				}
				
				setNotifications();

			break;

		default:
			break;
		}
	}

}
