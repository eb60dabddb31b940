/*
 * Asks the server which action comes next and runs it. The request sends the latest API version
 * and, when one is stored, the device UUID. The response's next_server_action object either has
 * type none, which moves the compound or dynamic path on to its next action, or describes an
 * action that StringConstant.actionFactory builds and the matching controller executes. The passed
 * action is kept in mNextServerAction so the asynchronous callbacks can check its dynamic-path
 * exclusion flag. Parse errors, dispatch errors and request failures end in an error dialog.
 */
package com.meldavo.controller;

import android.view.View;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.NextServerAction;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NextServerActionController extends ActionController {

	private NextServerAction mNextServerAction;
	
	@Override
	public void execute(final View v, Action oAction) {
		mNextServerAction = (NextServerAction)oAction;
		
		RequestParams params = new RequestParams();
		
		params.put("version", StringConstant.VERSION_API_LATEST);

		String uuid = AppPref.getInstance().getUUID();
		// An empty stored UUID leaves the uuid parameter out of the request entirely.
		if(!uuid.equalsIgnoreCase("")) {
			params.put("uuid", uuid);
		}
		
		MeldavoHttpClient.get("nextServerAction", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onSuccess(String response) {
				try {
					
					FunctionsHelper.Log((byte) 3, "NextServerActionroller", response.toString());
					
					JSONObject mainJson = new JSONObject(response);
					
					try {
						// A response without next_server_action does nothing: no action runs, no
						// path state changes and no dialog appears.
						if(mainJson.has("next_server_action")) {
											
							JSONObject jsonNextServerAction = mainJson.getJSONObject("next_server_action");
							
							// getString throws JSONException if type is absent. That exception
							// lands in the inner catch, which shows the error dialog.
							if(jsonNextServerAction.getString("type").equals("none")) {
								if (StringConstant.onCompoundPath) {
									FunctionsHelper.PostNextCompoundPathState();

									Action oAction = StringConstant.compoundPathAction;

									if (oAction != null) {

										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}

										ActionController oActionController = StringConstant.actionControllerFactory
												.construct(mActivity, null,
														null, oAction.getType());


										// The view v captured from the outer call is passed on to
										// the next controller.
										oActionController.execute(mActivity, null, null,
												v, oAction);
									}

								} else if (mNextServerAction.isExcudleFromDynamicPath() == false) {
									if (StringConstant.onDynamicPath) {
										FunctionsHelper.PostNextDynamicPathState();
										Action oAction = StringConstant.actionList.get("dynamic_path");
										if (oAction != null) {

											if (StringConstant.actionControllerFactory == null) {
												StringConstant.actionControllerFactory = new ActionControllerFactory();
											}

											ActionController oActionController = StringConstant.actionControllerFactory
													.construct(mActivity, null,
															null, oAction.getType());


											oActionController.execute(mActivity, null, null,
													v, oAction);
										}
									}
								}
							} else {
								// Any type other than none is turned into an Action registered
								// under the name next_server_action. If construct throws or
								// returns null, the inner catch shows the error dialog.
								Action oAction = StringConstant.actionFactory.construct("next_server_action", jsonNextServerAction);
							
								if (StringConstant.actionControllerFactory == null) {
									StringConstant.actionControllerFactory = new ActionControllerFactory();
								}

								ActionController oActionController = StringConstant.actionControllerFactory
										.construct(mActivity, null,
												null, oAction.getType());

								oActionController.execute(mActivity, null, null,
										v, oAction);
							}				
						} 						
					} catch (Exception e) {
						// Errors after parsing show the image-loading error text. A malformed
						// response body reaches the outer catches, which show the HTTP request
						// error text instead.
						e.printStackTrace();
						FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), 
								mActivity.getResources().getString(R.string.error_loadimage_problem), mActivity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), 
							mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
				} catch (Exception e) {
					e.printStackTrace();
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), 
							mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				if (response != null) {
					try {
						FunctionsHelper.Log((byte) 3, "STATUS_FAILED", response);
					} catch (Exception ex) {
					}
				}
				
				// On failure the path state is advanced, but no next action is run, so the user
				// sees only the error dialog.
				if (StringConstant.onCompoundPath) {
					FunctionsHelper.PostNextCompoundPathState();
				} else if (mNextServerAction.isExcudleFromDynamicPath() == false) {
					if (StringConstant.onDynamicPath) {
						FunctionsHelper.PostNextDynamicPathState();
					}
				}
				
				FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), 
						mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
			}

			@Override
			public void onFinish() {
				// called when the request has finished
			}
		});
	}
	
	@Override
	public void execute(DashboardActivity activity, PopupCallBack<String> fbCallBack,
			ProgressBar holder, View v, Action oAction) {
		super.execute(activity, fbCallBack, holder, v, oAction);
		execute(v, oAction);
	}

}
