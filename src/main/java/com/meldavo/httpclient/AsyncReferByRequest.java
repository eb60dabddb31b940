/*
 * Sends the user's referral code, with the API version and the stored device UUID, to the server's
 * "setReferrer" endpoint and handles the reply in callbacks. A progress dialog is shown in onStart
 * and closed in onFinish. On success the JSON reply is either passed on as its user_status object
 * to AsyncUserStatusRequest.getUserStatus or turned into an error dialog. On failure the body's
 * own messages are shown when it carries http_error_code, and a generic HTTP-problem dialog
 * otherwise.
 */
package com.meldavo.httpclient;

import android.support.v4.app.FragmentActivity;

import com.meldavo.R;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncReferByRequest {

	private FragmentActivity mActivity;
	private boolean result;
	/**
	 * Holds the code from the most recent ReferBy call.
	 */
	private String msCode;

	/**
	 * constructor
	 * 
	 * @param a_oActivity
	 *            activity used for dialogs and resources
	 */
	public AsyncReferByRequest(FragmentActivity a_oActivity) {
		mActivity = a_oActivity;
	}

	/**
	 * Make an async http request with Refer
	 * 
	 * @param s_sCode
	 *            refer by code
	 * @return always false; the request completes asynchronously
	 */
	public boolean ReferBy(String s_sCode) {
		// Reset on every call, and the callbacks never assign it, so the value returned below is
		// false.
		result = false;
		msCode = s_sCode;

		RequestParams oRPar = new RequestParams();
		oRPar.put("version", StringConstant.VERSION_API_LATEST);
		oRPar.put("uuid", AppPref.getInstance().getUUID());
		oRPar.put("referredBy", msCode);
		// The call returns at once and the response arrives later through the handler, so nothing
		// decided in the callbacks can reach the return value.
		MeldavoHttpClient.get("setReferrer", oRPar,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						LTWProgressDialog.show(mActivity);
					}

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject oResponse = new JSONObject(content);
							// If referrer_result is absent, no dialog is shown and only the
							// progress dialog is closed.
							if (oResponse.has("referrer_result")) {

								JSONObject oReferrerResult = oResponse
										.getJSONObject("referrer_result");

								if (oReferrerResult.has("setup")) {
									if (oReferrerResult.getBoolean("setup")) {

										// If setup is true but user_status is missing, the reply
										// is silently accepted.
										if (oResponse.has("user_status"))
											AsyncUserStatusRequest
													.getUserStatus(oResponse
															.getJSONObject("user_status"),
															mActivity);
									} else {
										// A setup of false uses the server's error text when
										// present, else the general-problem string.
										if (oReferrerResult.has("error"))
											FunctionsHelper
													.showErrorDialog(
															mActivity
																	.getResources()
																	.getString(
																			R.string.error_title_oops),
															oReferrerResult
																	.getString("error"),
															mActivity);
										else
											FunctionsHelper
													.showErrorDialog(
															mActivity
																	.getResources()
																	.getString(
																			R.string.error_title_oops),
															mActivity
																	.getResources()
																	.getString(
																			R.string.error_general_problem),
															mActivity);
									}
								} else {
									// referrer_result without a setup key is treated as a general
									// problem.
									FunctionsHelper
											.showErrorDialog(
													mActivity.getResources()
															.getString(
																	R.string.error_title_oops),
													mActivity
															.getResources()
															.getString(
																	R.string.error_general_problem),
													mActivity);
								}
							}
						} catch (JSONException e) {
							// Covers malformed JSON and wrongly typed fields, for example setup
							// sent as a non-boolean string.
							FunctionsHelper
									.showErrorDialog(
											mActivity.getResources().getString(
													R.string.error_title_oops),
											mActivity.getResources().getString(
													R.string.error_general_problem),
											mActivity);
						} catch (Exception e) {
							// Catches any other runtime error raised while parsing or showing
							// dialogs.
							FunctionsHelper
									.showErrorDialog(
											mActivity.getResources().getString(
													R.string.error_title_oops),
											mActivity.getResources().getString(
													R.string.error_general_problem),
											mActivity);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// refer failed

						try {
							try {
								JSONObject oFailureResponse = new JSONObject(
										content);
								// log_message is passed as the dialog title and app_code as its
								// message.
								if (oFailureResponse.has("http_error_code")) {
									// If either field is missing, getString throws and the empty
									// catch leaves no dialog at all.
									try {
										FunctionsHelper.showErrorDialog(
												oFailureResponse
														.getString("log_message"),
												oFailureResponse
														.getString("app_code"),
												mActivity);
									} catch (Exception e) {
										// missing error fields are ignored
									}

								} else {
									FunctionsHelper
											.showErrorDialog(
													mActivity.getResources()
															.getString(
																	R.string.error_title_oops),
													mActivity
															.getResources()
															.getString(
																	R.string.error_httprequest_problem),
													mActivity);
								}

							} catch (JSONException jsonexp) {
								// Reached when the failure body is not valid JSON.
								FunctionsHelper
										.showErrorDialog(
												mActivity.getResources()
														.getString(
																R.string.error_title_oops),
												mActivity
														.getResources()
														.getString(
																R.string.error_httprequest_problem),
												mActivity);
							}
						} catch (Exception e) {
							// Outer guard for errors outside JSON parsing, such as a null body.
							FunctionsHelper.showErrorDialog(mActivity
									.getResources().getString(
											R.string.error_title_oops),
									mActivity.getResources().getString(
											R.string.error_httprequest_problem),
									mActivity);
						}
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the progress dialog closes
						// either way.
						LTWProgressDialog.dismiss();
					}

				});
		return result;
	}

}
