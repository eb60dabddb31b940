/*
 * Sends the app's reward, tracking and account requests to the server through MeldavoHttpClient.
 * Each method builds a RequestParams set around the stored UUID and handles the reply in an
 * anonymous AsyncHttpResponseHandler. Most handlers report the outcome through the single optional
 * OnAPICompleteListener, with true for success and false for failure. Several handlers pass a
 * returned user_status object to AsyncUserStatusRequest. The Activity given to the constructor is
 * shared by the callbacks, and CompleteVideo casts it to DashboardActivity, so that path needs a
 * DashboardActivity. The listener field is read only when a callback fires, so a listener set
 * after a call but before its reply still receives the result.
 */
package com.meldavo.httpclient;

import android.app.Activity;
import android.view.View;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.interfaces.OnAPICompleteListener;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.ScratchTicket;
import com.meldavo.models.VideoAction;
import com.meldavo.popup.PopupWatchVideo;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONObject;

public class AsyncRequest {
	private static final String TAG = "AsyncRequest";
	/**
	 * Used for dialogs, resources and finishing the screen; CompleteVideo and its popup cast it to
	 * DashboardActivity.
	 */
	Activity mActivity;
	/**
	 * Optional callback shared by all requests of this instance; null means results are dropped,
	 * which is why every use is null-checked.
	 */
	private OnAPICompleteListener mCompleteListenter = null;

	public AsyncRequest(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Replaces any earlier listener, so one instance reports to one listener at a time.
	 */
	public void setOnCompleteListener(OnAPICompleteListener listener) {
		this.mCompleteListenter = listener;
	}

	/**
	 * Reports a finished video worth nReward entries, then either offers another video or advances
	 * the compound or dynamic path. The POST is only queued here, and the follow-up UI below runs
	 * at once without waiting for the server's reply.
	 */
	public void CompleteVideo(int nPayout, String transactionId, long nReward,
			String sPartner, final VideoAction oVideoAction) {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		String uuid = AppPref.getInstance().getUUID();
		// An empty UUID leaves the uuid parameter out, but it still enters the verifier string
		// below as an empty field.
		if (!uuid.equalsIgnoreCase("")) {
			params.put("uuid", uuid);
		}

		// A blank transaction id is replaced by a timestamp-based one, so transId is always sent,
		// and the replacement is the value that goes into the verifier.
		if (transactionId.isEmpty()) {
			transactionId = "LTWMobileReward-"
					+ FunctionsHelper.getTimeStamp();
		}
		params.put("transId", transactionId);
		params.put("partner", sPartner);
		params.put("entries", Long.toString(nReward));
		// verifier=md5(kAppStoreURL ":" uuid ":" transId ":" partner ":" entries)
		String sVerifier = StringConstant.kAppStoreURL + ":" + uuid + ":"
				+ transactionId + ":" + sPartner + ":" + Long.toString(nReward);
		// The MD5 digest is 16 bytes, so the loop below produces a 32-character hex verifier.
		byte[] thedigest = null;
		try {
			byte[] bytesOfMessage;
			bytesOfMessage = sVerifier.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			thedigest = md.digest(bytesOfMessage);

		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < thedigest.length; ++i) {
			// OR-ing 0x100 forces three hex digits and substring(1) keeps the last two, which
			// keeps leading zeros: byte 0x0A becomes 0x10A, then "10a", then "0a".
			sb.append(Integer.toHexString((thedigest[i] & 0xFF) | 0x100)
					.substring(1));
		}
		params.put("verifier", sb.toString());

		// Logged before the request is sent, so it is counted whatever the server replies.
		AnalyticsManager.getInstance().LogVideoCompletedInDynamicPath();
		MeldavoHttpClient.post("completeVideo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject mainJson = new JSONObject(response);

							// User status is refreshed only when reward_forced is present and true
							// and a user_status object is included; the action bar handler is then
							// sent an empty message 0.
							if (mainJson.has("reward_forced")) {
								if (mainJson.getBoolean("reward_forced")) {
									if (mainJson.has("user_status")) {
										AsyncUserStatusRequest.getUserStatus(
												mainJson.getJSONObject("user_status"),
												mActivity);
										DashboardActivity a = ((DashboardActivity) mActivity);
										a.getUpdateActionbarHandler().sendEmptyMessage(0);
									}
								}
							}
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, "TAG",
									"CompleteVideo", e);
						}
					}

					// Failures are only logged; this request never calls the listener.
					@Override
					public void onFailure(Throwable e, String response) {
						try {
							if (response != null) {

								FunctionsHelper.Log((byte) 1, "TAG",
										"CompleteVideo: response");
							}
						} catch (Exception f) {

						}
					}

					@Override
					public void onFinish() {
					}

				});

		// When isFyberReady() is true and the video asks to prompt for more, a popup lets the user
		// skip or watch another; otherwise the path advances immediately in the else branch.
		DashboardActivity a = (DashboardActivity) mActivity;
		if (a.isFyberReady() && oVideoAction != null && oVideoAction.getPromptMore())
        {
        	// launch popup to respond hasMore (boolean)
            PopupWatchVideo popup = new PopupWatchVideo((DashboardActivity)mActivity,true);
	        popup.show();
    		final PopupWatchVideo popup_final = popup;
	        // Skip runs the same compound-path or dynamic-path advance as the else branch below.
	        // oVideoAction needs no null check here because the outer condition already required
	        // it.
	        popup.getSkipButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popup_final.dismiss();
					if (StringConstant.onCompoundPath)
					{
						// The path state is posted before the next action is built, so the
						// controller runs against the advanced state.
						FunctionsHelper.PostNextCompoundPathState();
			            Action oAction = StringConstant.compoundPathAction;
			            if (oAction!=null)
			            {
			            	// The shared factory is created lazily on first use and kept in
			            	// StringConstant for later calls.
			            	if (StringConstant.actionControllerFactory==null)
			            		StringConstant.actionControllerFactory = new ActionControllerFactory();
			            	// construct and execute receive the activity and the action, with all
			            	// other arguments null.
			            	ActionController oActionController = StringConstant.actionControllerFactory.construct((DashboardActivity)mActivity, null, null, oAction.getType());
			            	oActionController.execute((DashboardActivity)mActivity, null, null, null, oAction);
			            }    	
					}
					else
					{
						// Videos flagged by isExcudleFromDynamicPath do not advance the dynamic
						// path.
						if (!oVideoAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath){
		                	FunctionsHelper.PostNextDynamicPathState();
		                    Action oAction = StringConstant.actionList.get("dynamic_path");
		                    if (oAction!=null)
		                    {
		                    	if (StringConstant.actionControllerFactory==null)
		                    		StringConstant.actionControllerFactory = new ActionControllerFactory();
		                    	ActionController oActionController = StringConstant.actionControllerFactory.construct((DashboardActivity)mActivity, null, null, oAction.getType());
		                    	oActionController.execute((DashboardActivity)mActivity, null, null, null, oAction);
		                    }    	
		                }
					}
				}
	        });
    		final PopupWatchVideo popup_final_1 = popup;
	        // Next video only dismisses the popup and hands control back to the caller with
	        // onComplete(true).
	        popup.getNextVideoButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popup_final_1.dismiss();
					if (mCompleteListenter!=null)
						mCompleteListenter.onComplete(true);
				}
	        	
	        });
        }
        else
        {
			// The compound path takes precedence over the dynamic path; with neither active, or
			// with a null oVideoAction, nothing further happens.
			if (StringConstant.onCompoundPath)
			{
				FunctionsHelper.PostNextCompoundPathState();
	            Action oAction = StringConstant.compoundPathAction;
	            if (oAction!=null)
	            {
	            	if (StringConstant.actionControllerFactory==null)
	            		StringConstant.actionControllerFactory = new ActionControllerFactory();
	            	ActionController oActionController = StringConstant.actionControllerFactory.construct((DashboardActivity)mActivity, null, null, oAction.getType());
	            	oActionController.execute((DashboardActivity)mActivity, null, null, null, oAction);
	            }    	
			}
			else if (oVideoAction!=null){
		        if (!oVideoAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath){
		        	FunctionsHelper.PostNextDynamicPathState();
		            Action oAction = StringConstant.actionList.get("dynamic_path");
		            if (oAction!=null)
		            {
		            	if (StringConstant.actionControllerFactory==null)
		            		StringConstant.actionControllerFactory = new ActionControllerFactory();
		            	ActionController oActionController = StringConstant.actionControllerFactory.construct((DashboardActivity)mActivity, null, null, oAction.getType());
		            	oActionController.execute((DashboardActivity)mActivity, null, null, null, oAction);
		            }    	
		        }
			}
        }
		FunctionsHelper.Log((byte) 3, "AsyncRequest", "CompleteVideo");

	}

	/**
	 * Sends the caller's params plus uuid to submitEntries. It returns true at once because the
	 * real result arrives later through the listener.
	 */
	public boolean SubmitMonthlyEntries(RequestParams params) {
		String sUUid = AppPref.getInstance().getUUID();
		params.put("uuid", sUUid);
		MeldavoHttpClient.get("submitEntries", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int nStatus, String response) {
						try {
							// Any success reply counts; its body is only logged before the
							// listener gets true.
							FunctionsHelper.Log((byte) 2, "AsyncRequest", response);
							if (mCompleteListenter!=null)
								mCompleteListenter.onComplete(true);
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, "AsyncRequest",
									"onSuccess", e);
							if (mCompleteListenter!=null)
								mCompleteListenter.onComplete(false);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						try {
							FunctionsHelper.Log((byte) 1, "AsyncRequest", response);
						} catch (Exception f) {
							FunctionsHelper.Log((byte) 1, "AsyncRequest",
									"onFailure", f);
						}
						if (mCompleteListenter!=null)
							mCompleteListenter.onComplete(false);
					}
				});
		return true;
	}

	/**
	 * Registers an app launch along with device identifiers. The activity argument is separate
	 * from mActivity, and it is the one used for the error dialogs.
	 */
	public void appWasRun(final Activity activity) {
		RequestParams params = new RequestParams();

		String sUUid = AppPref.getInstance().getUUID();
		// UUID fallback order: stored UUID, then temporary UUID, then a fresh random one, which
		// this method does not store.
		if (sUUid == null || sUUid.isEmpty()) {
			sUUid = AppPref.getInstance().getTmpUUID();
			if (sUUid == null || sUUid.isEmpty()) {
				sUUid = UUID.randomUUID().toString();
			}
		}
		params.put("uuid", sUUid);
		// CLient IP
		String ip = FunctionsHelper.getIPAddress(true);
		params.put("clientIp", ip);

		// iOSUDID
		String imei = FunctionsHelper.getImei(activity);
		params.put("iOSUDID", imei);

		// Open UDID
		String OSUDID = FunctionsHelper.getAndroidID(activity);
		params.put("OSOpenUDID", OSUDID);

		// set device IDFA
		String idfa = AppPref.getInstance().getIDFA();
		// Next, ad_tracking_disabled is sent as 0 when isLimitAdTrackingEnabled() is true and 1
		// otherwise.
		params.put("iOSIDFA", idfa);

		// set ad tracking enabled/disabled
		params.put("ad_tracking_disabled", Integer
				.toString(AppPref.getInstance().isLimitAdTrackingEnabled() ? 0
						: 1));

		// get the mac address
		String sMacAddr = FunctionsHelper.getMacAddress(activity);
		// The MAC address is sent only as MD5 and SHA1 hex hashes, and both are left out when no
		// address is available.
		if (sMacAddr != null) {
			String sMD5 = encode("MD5", sMacAddr);
			params.put("iOSMD5WLANMAC", sMD5);
			String sSHA1 = encode("SHA1", sMacAddr);
			params.put("iOSSha1HashedMac", sSHA1);
		}

		// check for SSO settings
		String sSSO = AppPref.getInstance().getSSOToken();
		// The SSO token is sent only when it is present and non-empty.
		if (sSSO != null && !sSSO.isEmpty()) {
			params.put("encsso", sSSO);
		}
		MeldavoHttpClient.get("appWasRun", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject mainJson = new JSONObject(response);
							// user_status is applied with a null activity here. Parse errors are
							// logged, and the listener still gets true afterwards.
							if (mainJson.has("user_status")) {
								AsyncUserStatusRequest.getUserStatus(
										mainJson.getJSONObject("user_status"),
										null);
							}

						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, "AsyncRequest",
									"appWasRun onSuccess", e);
						}
						if (mCompleteListenter!=null)
							mCompleteListenter.onComplete(true);
													
					}

					@Override
					public void onFailure(Throwable e, String response) {
						FunctionsHelper.Log((byte) 1, "MeldaVo", response);
						// The failure body is tried as JSON. With http_error_code, the server's
						// log_message and app_code are shown. Other JSON shows a generic request
						// error, and an unparsable body shows the connection error.
						try {
							JSONObject mainJson = new JSONObject(response);
							if (mainJson.has("http_error_code")) { // unknown
																	// error
																	// occurred
								try {
									FunctionsHelper.showErrorDialog(mainJson
											.getString("log_message"),
											mainJson.getString("app_code"),
											activity);
								} catch (Exception f) {
									// do nothing..dont try to decipher any
									// error occurred
								}
							} else {
								FunctionsHelper
										.showErrorDialog(
												activity.getResources()
														.getString(
																R.string.error_title_oops),
												activity.getResources()
														.getString(
																R.string.error_httprequest_problem),
												activity);
							}

						} catch (Exception f) {
							// could not communicate to the internet..general
							// error
							FunctionsHelper.showErrorDialog(activity
									.getResources().getString(
											R.string.error_title_oops),
									activity.getResources()
											.getString(
													R.string.error_internet_connection_problem),
									activity);
						}
						if (mCompleteListenter!=null)
							mCompleteListenter.onComplete(false);
					}

				});
	}

	/**
	 * Tells the server an action was rendered. A progress dialog covers the request, and the
	 * listener gets true in onFinish whether the request succeeded or failed.
	 */
	public void renderedServerAction(String sAction) {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());
		params.put("actionName", sAction);
		MeldavoHttpClient.get("rendered", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						LTWProgressDialog.show(mActivity);
					}

					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFailure(Throwable e, String response) {
					}

					@Override
					public void onFinish() {
						LTWProgressDialog.dismiss();

						if (mCompleteListenter != null) {
							mCompleteListenter.onComplete(true);
						}
					}
				});
	}

	/**
	 * Sends the caller's params plus uuid. The listener gets true for any success reply and false
	 * on failure; the reply body is not parsed.
	 */
	public void appStoreClick(RequestParams params) {
		String sUUid = AppPref.getInstance().getUUID();
		params.put("uuid", sUUid);
		MeldavoHttpClient.get("appStoreClick", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int nStatus, String response) {
						if (mCompleteListenter != null) {
							mCompleteListenter.onComplete(true);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						try {
							FunctionsHelper.Log((byte) 1, "AsyncRequest", response);
						} catch (Exception f) {
							FunctionsHelper.Log((byte) 1, "AsyncRequest",
									"appStoreClick onFailure", f);
						}
						if (mCompleteListenter != null) {
							mCompleteListenter.onComplete(false);
						}
					}
				});
	}

	/**
	 * Claims the current scratch ticket's prize and finishes mActivity in every case: after the
	 * reply when a request is sent, or at once when there is no ticket or no prize id.
	 */
	public void completeScratch() {
		RequestParams params = new RequestParams();
		String sUUid = AppPref.getInstance().getUUID();
		params.put("uuid", sUUid);

		ScratchTicket oScratchTicket = FunctionsHelper.getScratchTicket();
		if (oScratchTicket != null) {
			String sPriceId = oScratchTicket.prize().getId();
			if (sPriceId != null && !sPriceId.isEmpty()) {
				params.put("prizeId", sPriceId);

				MeldavoHttpClient.get("completeScratch", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(String response) {
								try {

									JSONObject mainJson = new JSONObject(
											response);
									// daily_status is only checked for presence; the whole reply
									// object is passed to AsyncDailyStatusRequest.
									if (mainJson.has("daily_status")) {
										AsyncDailyStatusRequest
												.getDailyStatus(mainJson);
									}

								} catch (Exception e) {
									FunctionsHelper.Log((byte) 1, "AsyncRequest",
											"completeScratch", e);
								}
								FunctionsHelper.Log((byte) 2, "MeldaVo", response);
							}

							@Override
							public void onFailure(Throwable e, String response) {
								FunctionsHelper.Log((byte) 1, "AsyncRequest",
										"completeScratch onFailure");
							}

							@Override
							public void onFinish() {

								// onFinish follows both success and failure, so the screen closes
								// either way.
								mActivity.finish();
							}

						});
			} else {
				FunctionsHelper.Log((byte) 1, "AsyncRequest",
						"completeScratch no prizeId");
				mActivity.finish();
			}
		} else {
			FunctionsHelper.Log((byte) 1, "AsyncRequest",
					"completeScratch no ScratchTicket");
			mActivity.finish();
		}
	}

	/**
	 * Confirms SSO with the caller's params plus uuid. A returned user_status is applied, and the
	 * listener gets true on any success reply even if parsing fails, or false on failure.
	 */
	public void confirmSSO(RequestParams params) {
		String sUUid = AppPref.getInstance().getUUID();
		params.put("uuid", sUUid);
		MeldavoHttpClient.get("confirmSSO", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int nStatus, String response) {
						try {
							JSONObject mainJson = new JSONObject(response);
							if (mainJson.has("sso_confirmed")) {
							}
							if (mainJson.has("user_status")) {
								AsyncUserStatusRequest.getUserStatus(
										mainJson.getJSONObject("user_status"),
										mActivity);
							}
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, "AsyncRequest",
									"completeScratch", e);
						}
						if (mCompleteListenter != null) {
							mCompleteListenter.onComplete(true);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						try {
							FunctionsHelper.Log((byte) 1, "AsyncRequest", response);
						} catch (Exception f) {
							FunctionsHelper.Log((byte) 1, "AsyncRequest",
									"appStoreClick onFailure", f);
						}
						if (mCompleteListenter != null) {
							mCompleteListenter.onComplete(false);
						}
					}
				});
	}

	/**
	 * Success is handled as in confirmSSO. Failures show the same JSON-driven error dialogs as
	 * appWasRun, but on mActivity.
	 */
	public void updateReg(RequestParams params) {
		String sUUid = AppPref.getInstance().getUUID();
		params.put("uuid", sUUid);
		MeldavoHttpClient.get("updateReg", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int nStatus, String response) {
						try {
							JSONObject mainJson = new JSONObject(response);
							if (mainJson.has("account_updated")) {
							}

							if (mainJson.has("user_status")) {
								AsyncUserStatusRequest.getUserStatus(
										mainJson.getJSONObject("user_status"),
										mActivity);
							}
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, "AsyncRequest",
									"completeScratch", e);
						}
						if (mCompleteListenter != null) {
							mCompleteListenter.onComplete(true);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						try {
							JSONObject mainJson = new JSONObject(response);
							if (mainJson.has("http_error_code")) { // unknown
																	// error
																	// occurred
								try {
									FunctionsHelper.showErrorDialog(mainJson
											.getString("log_message"),
											mainJson.getString("app_code"),
											mActivity);
								} catch (Exception f) {
									// do nothing..dont try to decipher any
									// error occurred
								}
							} else {
								FunctionsHelper.showErrorDialog(mActivity
										.getResources()
										.getString(R.string.error_title_oops),
										mActivity.getResources()
												.getString(
														R.string.error_httprequest_problem),
										mActivity);
							}

						} catch (Exception f) {
							// could not communicate to the internet..general
							// error
							FunctionsHelper
									.showErrorDialog(
											mActivity
													.getResources()
													.getString(
															R.string.error_title_oops),
											mActivity
													.getResources()
													.getString(
															R.string.error_internet_connection_problem),
											mActivity);
						}
						if (mCompleteListenter != null) {
							mCompleteListenter.onComplete(false);
						}
					}
				});
	}

	/**
	 * Hashes the UTF-8 bytes of sSrc with the named MessageDigest algorithm and returns lowercase
	 * hex, using the same 0x100 padding as CompleteVideo; MD5 gives 32 characters and SHA1 gives
	 * 40.
	 */
	private String encode(String sType, String sSrc) {
		byte[] thedigest = null;
		try {
			byte[] bytesOfMessage;
			bytesOfMessage = sSrc.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance(sType);
			thedigest = md.digest(bytesOfMessage);

		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < thedigest.length; ++i) {
			sb.append(Integer.toHexString((thedigest[i] & 0xFF) | 0x100)
					.substring(1));
		}
		return sb.toString();
	}
}
