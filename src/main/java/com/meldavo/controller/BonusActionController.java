/*
 * Requests a bonus from the server's getBonus call and chains to a follow-up action depending on
 * whether it was awarded. The request carries the stored uuid when it is not empty, along with the
 * action's bonus type. When the response has bonus_result, the user status is refreshed if
 * present. The success or failure action named by the bonus action is then looked up in
 * actionList, given this action's post action and exclusion flag, and run through its controller,
 * or only the post action runs when there is none. Without bonus_result, and on HTTP failure, the
 * compound or dynamic path is advanced instead; failures also show an error dialog.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.BonusAction;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusActionController extends ActionController {

	/**
	 * Kept in a field because the response handler runs after execute returns and reads the action
	 * from the latest execute on this shared controller.
	 */
	private BonusAction mBonusAction;
	@Override
	public void execute(final View v, Action oAction) {
		mBonusAction = (BonusAction) oAction;

		RequestParams params = new RequestParams();

		String uuid = AppPref.getInstance().getUUID();
		// The uuid parameter is left out when the stored uuid is empty.
		if (!uuid.equalsIgnoreCase("")) {
			params.put("uuid", uuid);
		}
		params.put("bonus_type",mBonusAction.getBonusType());
		
		// The handler callbacks run after this method returns, so any follow-up action starts only
		// when the response arrives.
		MeldavoHttpClient.get("getBonus", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						try {
							FunctionsHelper.Log((byte) 3, "BonusActionController", response.toString());
							JSONObject mainJson = new JSONObject(response);
							try {
								// Check to see if this was a bonus award
								// request
								if (mainJson.has("bonus_result")) {
									// Get the bonus_result object
									JSONObject jsonBonusResult = mainJson
											.getJSONObject("bonus_result");
									// If "awarded" is missing, getBoolean throws, which lands in
									// the inner catch and shows the error_loadimage_problem
									// dialog.
									boolean bAwarded = jsonBonusResult.getBoolean("awarded");
									if (mainJson.has("user_status"))
										AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), mActivity);
																		
									String sAction;
									if (bAwarded)
										sAction = mBonusAction.getSuccessAction();
									else
										sAction = mBonusAction.getFailureAction();

									
									// A name that is null, empty or the text "null" falls back to
									// running only this bonus's post action.
									if (sAction!=null && !sAction.equals("null") && !sAction.isEmpty()) {
										Action oAction = StringConstant.actionList.get(sAction);										
										if (oAction != null) {
											if (StringConstant.actionControllerFactory == null)
												StringConstant.actionControllerFactory = new ActionControllerFactory();
											// Sets the post action on the shared actionList entry,
											// so the follow-up action leads on to where this bonus
											// would have.
											oAction.setPostAction(mBonusAction.getPostAction());

											if (mBonusAction.isExcudleFromDynamicPath()) {
												// This is the same object, not a copy: the flag
												// is set on the shared action in actionList until a
												// run that is not excluded clears it.
												Action oExcludeDynamicPathAction = oAction;
												oExcludeDynamicPathAction.SetExcludeFromDynamicPath(true);
												ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
											    oActionController.execute(mActivity, null, null, v, oExcludeDynamicPathAction);
											} else {
												oAction.SetExcludeFromDynamicPath(false);
												ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
											    oActionController.execute(mActivity, null, null, v, oAction);												
											}											
										} else {
											// A name not found in actionList is treated like no
											// name.
											mActivity.ExecutePostAction(mBonusAction.getPostAction());
										}
									} else {
										mActivity.ExecutePostAction(mBonusAction.getPostAction());
									}
								} else if (StringConstant.onCompoundPath) {
									FunctionsHelper.PostNextCompoundPathState();
								} else if (!mBonusAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
									FunctionsHelper.PostNextDynamicPathState();
								}
							} catch (Exception e) {
								e.printStackTrace();
			       				FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_loadimage_problem), mActivity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
		       		  	    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
						} catch (Exception e) {
							e.printStackTrace();
		       		  	    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
						}
						
					}

					// When the response returned by REST has Http response code
					// other than '200'
					@Override
					public void onFailure(Throwable e, String response) {
						// Response failed
						try {
							if (response != null  )
								FunctionsHelper.Log((byte) 3, "STATUS_FAILED", response);
						}
						catch (Exception ex){}
						
						// A failed request still moves the compound or dynamic path on before the
						// error dialog is shown.
						if (StringConstant.onCompoundPath) {
							FunctionsHelper.PostNextCompoundPathState();
						} else if (!mBonusAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
							FunctionsHelper.PostNextDynamicPathState();
						}
	       		  	    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
					}

					@Override
					public void onFinish() {
					}
				});
	
	}
	
	@Override
	public void execute(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, View v,
			Action oAction) {
		// Stores the activity and logs the analytics event before the request is sent.
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}
}
