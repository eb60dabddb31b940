/*
 * Wraps the Facebook SDK session so the app can post to the user's feed through a web feed dialog
 * and then report the share to its own server. Each public publish method records an action code
 * and its payload, then starts login. When the session callback sees an open session, it stores
 * the access token, shows the dialog for the recorded code and clears the code. A completed post
 * calls shareFacebookRequest, which posts the API version and device UUID to "shareFB" and passes
 * any returned user status on; popup request code 1 restarts login.
 */
package com.meldavo.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.meldavo.R;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.AppPref;
import com.meldavo.models.FacebookShareInfo;
import com.meldavo.models.PrizeItems;
import com.meldavo.models.ReferFriendAction;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper implements PopupCallBack<String> {

	private static final String TAG = "FacebookHelper";
	private Activity mActivity;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * The action is read only in the session callback. It is reset to 0 once it has been
	 * dispatched, so a later callback with an open session does not show the dialog again.
	 */
	private int mnAction = 0; // 0-none, 1-feed dialog, 2-refer dialog, 3-share info dialog
	private ReferFriendAction moAction = null;
	private FacebookShareInfo moInfo = null;
	
	/**
	 * Reuses an already active session if there is one. Otherwise it restores a session from
	 * savedInstanceState or creates a new one and makes it active. It opens the session for
	 * reading only when a cached token was loaded, so building the helper never shows a login
	 * screen.
	 */
	public FacebookHelper(Bundle savedInstanceState, Activity activity) {
		mActivity = activity;
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(mActivity, null,
						statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a token was found in the cache, so the session can open
			// silently and report through statusCallback.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setCallback(statusCallback));
			}
		}
	}

	/**
	 * Starts or resumes login so that statusCallback runs once the session opens. A session that
	 * is neither opened nor closed is opened for reading with the "email" permission. In any other
	 * state, openActiveSession is called with the login UI allowed and the same callback.
	 */
	public void loginToFacebook() {
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(mActivity);
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setCallback(statusCallback));
			}
		}

		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(mActivity)
					.setPermissions(Arrays.asList("email"))
					.setCallback(statusCallback));
		} else {
			Session.openActiveSession(mActivity, true, statusCallback);
		}
	}

	/**
	 * Runs on each session state change. This is the only place a pending dialog is shown, so
	 * every publish path waits for an open session.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if (session.isOpened()) {
				
				FunctionsHelper
						.Log((byte) 2, TAG,
								"access_token received");
				// The token is saved before the dialog is dispatched.
				AppPref.getInstance().setAccessToken(session.getAccessToken());
				
				switch (mnAction) {
					case 1:
						realpublishFeedDialog();
						break;
					case 2:
						realpublishReferDialog(moAction);
						break;
					case 3:
						realpublishFeedDialog(moInfo);
						break;
				}
				// Cleared after any open-session callback, including codes with no matching case.
				mnAction = 0;
			}
			else
			{
				// Opening, closed or failed states only log here. The pending code is kept, so a
				// later callback that brings an open session still shows the dialog.
				FunctionsHelper.Log((byte) 2, TAG,
						"access_token = failed" + session);
			}
		}
	}

	/**
	 * Builds the generic share dialog from StringConstant.facebookShareText. The picture comes
	 * from the first prize item of type 2; for types 1, 2, 2 that is index 1. If no item has type
	 * 2, no picture is sent.
	 */
	private void realpublishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", StringConstant.facebookShareText.getFacebook_share_name());
		params.putString("caption", StringConstant.facebookShareText.getFacebook_share_caption());
		params.putString("description", StringConstant.facebookShareText.getFacebook_share_description());
		params.putString("link", StringConstant.facebookShareText.getFacebook_share_link());
		int i,nLen;
		nLen = StringConstant.prize_items.size();
		PrizeItems oPrice;
		for (i=0;i<nLen;i++) 
		{
			oPrice = StringConstant.prize_items.get(i);
			if ( oPrice.getPrizeType() == 2 ) {
				params.putString("picture", oPrice.getPrizeImageUrl());
				break;
			}
		}

		// A post id means the post was made: analytics log a share and the server is told. A
		// missing post id, the close button or any other error logs "Facebook Skip".
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							final String postId = values
									.getString("post_id");
							if (postId != null) {
								AnalyticsManager.getInstance().LogEvent("Facebook Share");
								AnalyticsManager.getInstance().LogFacebookShare();
								shareFacebookRequest();
							} else {
								// User clicked the Cancel button
								AnalyticsManager.getInstance().LogEvent("Facebook Skip");
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							AnalyticsManager.getInstance().LogEvent("Facebook Skip");
						} else {
							// Generic, ex: network error
							AnalyticsManager.getInstance().LogEvent("Facebook Skip");
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * Entry point for the generic share. The dialog appears only after login, through the session
	 * callback.
	 */
	public void publishFeedDialog() {
		setAction(1);
		loginToFacebook();
	}

	/**
	 * oAction is read only when the session opens, so the object must stay valid until then.
	 */
	public void publishReferDialog(ReferFriendAction oAction) {
		setAction(2,oAction);
		loginToFacebook();
	}
	
	public void publishFeedDialog(FacebookShareInfo oInfo) {
		setAction(3,oInfo);
		loginToFacebook();
	}

	
	/**
	 * Clears both payloads, so code 1 never reuses stale refer or share data.
	 */
	public void setAction(int nAction) {
		mnAction = nAction;
		moAction = null;
		moInfo = null;
	}
	
	/**
	 * Sets only moAction and leaves moInfo as it was.
	 */
	public void setAction(int nAction,ReferFriendAction oAction) {
		mnAction = nAction;
		moAction = oAction;
	}
	
	/**
	 * Sets only moInfo and leaves moAction as it was.
	 */
	public void setAction(int nAction,FacebookShareInfo oAction) {
		mnAction = nAction;
		moInfo = oAction;
	}
	
	/**
	 * Builds a feed dialog from the refer action's own texts, link and image; oAction must not be
	 * null. Only a completed post with a post id triggers shareFacebookRequest. A cancel or error
	 * has no effect.
	 */
	private void realpublishReferDialog(ReferFriendAction oAction) {
		Bundle params = new Bundle();
		params.putString("name", oAction.getFacebookName());
		params.putString("caption", oAction.getFacebookCaption());
		params.putString("description", oAction.getFacebookDesc());
		params.putString("link", oAction.getFacebookLink());
		params.putString("picture", oAction.getFacebookImageUrl());
		Session session = Session.getActiveSession();

		final WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity,
				session, params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							final String postId = values
									.getString("post_id");
							if (postId != null) {
								shareFacebookRequest();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
						}
					}

				}).build();
		// StringConstant.dlgFbShare holds the dialog while it is visible, so other code can reach
		// it.
		feedDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				StringConstant.dlgFbShare = feedDialog;
				  }
			});
		// Runs on every dismissal, whether or not a post was made, and logs "Facebook Share Earn"
		// each time.
		feedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					StringConstant.dlgFbShare = null;
					AnalyticsManager.getInstance().LogEvent("Facebook Share Earn");
				}
		});
		feedDialog.show();
	}
	

	/**
	 * Same flow as the refer dialog, but the content comes from a FacebookShareInfo, which must
	 * not be null.
	 */
	private void realpublishFeedDialog(FacebookShareInfo oInfo) {
		Bundle params = new Bundle();
		params.putString("name", oInfo.getName());
		params.putString("caption", oInfo.getCaption());
		params.putString("description", oInfo.getDesc());
		params.putString("link", oInfo.getLink());
		params.putString("picture", oInfo.getPicture());
		Session session = Session.getActiveSession();

		final WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity,
				session, params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							final String postId = values
									.getString("post_id");
							if (postId != null) {
								shareFacebookRequest();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
						}
					}

				}).build();
		feedDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				StringConstant.dlgFbShare = feedDialog;
				  }
			});
		feedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					StringConstant.dlgFbShare = null;
					AnalyticsManager.getInstance().LogEvent("Facebook Share Earn");
				}
		});
		feedDialog.show();
	}
	
	/**
	 * Request code 1 restarts login. Any other code is only logged, with the message passed in the
	 * tag position.
	 */
	@Override
	public void onRequestComplete(String sMessage, int nRequestCode) {
		FunctionsHelper.Log((byte) 2, sMessage, nRequestCode + "");
		switch (nRequestCode) {
		case 1:
			loginToFacebook();
			break;
		}
	}
		
	/**
	 * Reports a completed share to the server. The progress dialog covers the whole call.
	 */
	public void shareFacebookRequest() {
		String action_url = "shareFB";
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());

		
		MeldavoHttpClient.post(action_url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						LTWProgressDialog.show(mActivity);
					}

					@Override
					public void onSuccess(String responseInfo) {
                        try {
                            FunctionsHelper.Log((byte) 2, TAG, responseInfo);
                            JSONObject mainFeedbackJson = new JSONObject(responseInfo);
                            // Only a true "share_successful" that also carries "user_status" leads
                            // to any follow-up. Other well-formed replies end silently.
                            if ( mainFeedbackJson.has("share_successful") && mainFeedbackJson.getBoolean("share_successful") )
                            {
                                if ( mainFeedbackJson.has("user_status") ) {
                                    JSONObject mainUserJson = mainFeedbackJson.getJSONObject("user_status");
                                    AsyncUserStatusRequest.getUserStatus(mainUserJson, mActivity);
                                }
                            }
                        }
                        catch (JSONException e) {
                            FunctionsHelper.Log((byte) 1, TAG, e);
                            LTWProgressDialog.dismiss();
                            FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.entries_problem),mActivity);
                        }
                        catch (Exception e) {
                            FunctionsHelper.Log((byte) 1, TAG, e);
                            FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_general_problem),mActivity);
                        }
					}

					// Parses the error body as JSON. If there is no "http_error_code", a generic
					// HTTP error is shown. Otherwise the server's "log_message" becomes the title
					// and "app_code" the message, and a missing key shows nothing. A null body
					// throws from toString and falls to the last catch.
					@Override
					public void onFailure(Throwable error, String content) {
						JSONObject mainFeedbackJson;
                        try {
                            FunctionsHelper.Log((byte) 1, TAG, content.toString());
                            mainFeedbackJson = new JSONObject(content);
                            LTWProgressDialog.dismiss();
                            if ( !mainFeedbackJson.has("http_error_code") ) {
                                FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem),mActivity);
                                return;
                            }
                            try {
                                FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"),mainFeedbackJson.getString("app_code"),mActivity);
                            }
                            catch (Exception e) {
                            }
                        }
                        catch (JSONException e) {
                            LTWProgressDialog.dismiss();
                            FunctionsHelper.Log((byte) 1, "FacebookHelper:shareFB", e);
                            FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem),mActivity);
                        }
                        catch (Exception e) {
                            FunctionsHelper.Log((byte) 1, "FacebookHelper:shareFB", e);
                            FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem),mActivity);
                        }
					}
					
					// Runs after success or failure, so the progress dialog is always dismissed.
					@Override
					public void onFinish() {
						LTWProgressDialog.dismiss();
					}
				});
	}

}
