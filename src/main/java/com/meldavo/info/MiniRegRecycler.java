/*
 * Shows a list of email addresses in a RecyclerView and submits the one the user picks. onCreate
 * turns the "array" string list from the intent into RecyclerInfo entries and shows them through
 * MultiEmailAdapter. Its confirm button copies the selected entry's email into a field and calls
 * confirmEmail. getMultiEmails fetches suggestions from "userStatus", adds them to the same list
 * and rebuilds the screen with a confirm handler that demands exactly one selection. confirmEmail
 * sends the uuid and chosen email to "selectEmail" and, on a true "account_updated", stores the
 * returned uuid and opens DashboardActivity.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniRegRecycler extends Activity {

	private Context ctx;
	/**
	 * Shared by the adapter and the confirm handlers: each handler reads selection state straight
	 * from these entries.
	 */
	private List<RecyclerInfo> list;
	private RecyclerView.Adapter adapt;
	private RecyclerInfo ri;
	/**
	 * Written by the confirm handlers and read by confirmEmail, so it must be set before
	 * confirmEmail runs.
	 */
	private String email;
	/**
	 * Reassigned by each request method rather than held across requests.
	 */
	private String sUuid;
	private int previous = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		list = new ArrayList<RecyclerInfo>();

		// The launching intent must carry the "array" extra, since its size is read directly.
		ArrayList<String> array = getIntent().getStringArrayListExtra("array");

		for (int i = 0; i < array.size(); i++) {
			// One entry per string, in the order the intent supplied them.
			list.add(new RecyclerInfo(array.get(i)));
		}

		setContentView(R.layout.activity_mini_reg_recycler);

		RecyclerView recList = (RecyclerView) findViewById(R.id.minireg_cardlist);
		LinearLayoutManager llm = new LinearLayoutManager(ctx);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		adapt = new MultiEmailAdapter(list);
		recList.setAdapter(adapt);

		Button confirm = (Button) findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// This handler does not count selections, so with none selected email keeps its
				// earlier value, null on the first click, and confirmEmail still runs.
				Boolean selected = false;

				// The last selected entry wins
				for (int i = 0; i < list.size(); i++) {
					selected = Boolean.valueOf(list.get(i).getSelected());

					if (selected) {
						String email_entry = list.get(i).getEmail();
						email = email_entry;
					}
				}

				confirmEmail();
			}
		});

	}

	/**
	 * Fetches suggestions from "userStatus" and rebuilds the screen around the enlarged list.
	 */
	private void getMultiEmails() {

		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		sUuid = AppPref.getInstance().getUUID();
		// Same uuid fallback as confirmEmail: stored UUID, then temporary UUID, then an unsaved
		// random one.
		if (sUuid == null || sUuid.isEmpty()) {
			String sTmpUUid = AppPref.getInstance().getTmpUUID();
			if (sTmpUUid != null && !sTmpUUid.isEmpty()) {
				sUuid = sTmpUUid;
			} else {
				sUuid = UUID.randomUUID().toString();
			}
		}
		params.put("uuid", sUuid);

		MeldavoHttpClient.get("userStatus", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				LTWProgressDialog.show(MiniRegRecycler.this);
			}

			@Override
			public void onSuccess(String response) {
				FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);

				try {
					JSONObject mainJson = new JSONObject(response);

					if (mainJson.has("user_status")) {
						// getJSONObject and getJSONArray throw if "pch_email_suggestions" is
						// missing, which shows the general-problem dialog.
						JSONArray array = mainJson.getJSONObject("user_status").getJSONArray(
								"pch_email_suggestions");

						for (int i = 0; i < array.length(); i++) {
							// Suggestions are appended, so entries from the intent stay ahead of
							// them.
							list.add(new RecyclerInfo(array.get(i).toString()));
							Log.d("AddedToList", "New RecyclerInfo added to list with email: "
									+ array.get(i).toString());
						}

						// Inflating the layout again replaces the views and the confirm listener
						// from onCreate; a new adapter is built over the same list.
						setContentView(R.layout.activity_mini_reg_recycler);

						RecyclerView recList = (RecyclerView) findViewById(R.id.minireg_cardlist);
						LinearLayoutManager llm = new LinearLayoutManager(ctx);
						llm.setOrientation(LinearLayoutManager.VERTICAL);
						recList.setLayoutManager(llm);

						adapt = new MultiEmailAdapter(list);
						recList.setAdapter(adapt);

						Button confirm = (Button) findViewById(R.id.btn_confirm);
						confirm.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Boolean selected = false;
								Boolean sel = false;

								int numClicked = 0;

								for (int i = 0; i < list.size(); i++) {
									selected = Boolean.valueOf(list.get(i).getSelected());

									if (selected) {
										numClicked++;
										String email_entry = list.get(i).getEmail();
										email = email_entry;
									}

								}
								// Exactly one selection is required: with two selected numClicked
								// is 2, and with none it is 0, and both show the dialog.
								if (numClicked == 1) {
									confirmEmail();
								} else {
									FunctionsHelper
											.showErrorDialog(
													"Multiple Emails Selected",
													"You have selected more than one email. Please select a single email.",
													MiniRegRecycler.this);
									sel = false;
									// Clears the last email the loop copied, so it is not
									// submitted later.
									email = null;
								}
							}
						});
					}
				}
				catch (JSONException e1) {
					FunctionsHelper.Log((byte) 1, "MiniRegRecycler", e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_general_problem), MiniRegRecycler.this);
				}
				catch (Exception e1) {
					FunctionsHelper.Log((byte) 1, "MiniRegRecycler", e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_general_problem), MiniRegRecycler.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					JSONObject mainUpdateFormJsonObj = new JSONObject(response);

					// For a server error the dialog title comes from "log_message" and its body
					// from "app_code".
					if (mainUpdateFormJsonObj.has("http_error_code")) {
						// A missing message field silently shows nothing
						try {
							FunctionsHelper.showErrorDialog(mainUpdateFormJsonObj.getString("log_message"),
									mainUpdateFormJsonObj.getString("app_code"), MiniRegRecycler.this);
						}
						catch (Exception e2) {
						}
					} else {
						FunctionsHelper.showErrorDialog(getResources().getString(
								R.string.error_title_oops), getResources().getString(
								R.string.error_httprequest_problem), MiniRegRecycler.this);
					}
				}
				catch (JSONException e1) {
					// A body that cannot be parsed gets the generic request-problem dialog.
					FunctionsHelper.showErrorDialog(
							getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem),
							MiniRegRecycler.this);
				}
				catch (Exception e1) {
					FunctionsHelper.showErrorDialog(
							getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem),
							MiniRegRecycler.this);
				}
			}

			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Submits the chosen email with the device uuid to "selectEmail"; email comes from whichever
	 * confirm handler ran last.
	 */
	private void confirmEmail() {

		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);

		sUuid = AppPref.getInstance().getUUID();
		if (sUuid == null || sUuid.isEmpty()) {
			String sTmpUUid = AppPref.getInstance().getTmpUUID();
			if (sTmpUUid != null && !sTmpUUid.isEmpty()) {
				sUuid = sTmpUUid;
			} else {
				sUuid = UUID.randomUUID().toString();
			}
		}
		params.put("uuid", sUuid);

		// May be null if no entry was selected through the onCreate handler.
		params.put("email", email);

		MeldavoHttpClient.get("selectEmail", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				LTWProgressDialog.show(MiniRegRecycler.this);
			}

			@Override
			public void onSuccess(String response) {
				FunctionsHelper.Log((byte) 2, "MeldaVo", "" + response);

				try {
					JSONObject mainJson = new JSONObject(response);
					// getBoolean throws if "account_updated" is missing, giving the
					// general-problem dialog; a false value shows nothing.
					if (mainJson.getBoolean("account_updated")) {

						if (mainJson.has("user_status")) {
							JSONObject userStatusObj = mainJson.getJSONObject("user_status");
							// The server's uuid replaces the stored one, so later requests send it
							// instead of a fallback.
							AppPref.getInstance().setUUID(userStatusObj.getString("uuid"));
							AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"),
									null);
							AnalyticsManager.getInstance().registration();
							HashMap<String, String> mapAttr = new HashMap<String, String>();
							mapAttr.put("Type", "Email");
							AnalyticsManager.getInstance().LogEvent("Sign Up Completed v2", mapAttr);

							// User status is refreshed a second time from the same object after
							// the analytics events.
							AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"),
									null);

							// DashboardActivity is opened without finishing this screen, which
							// stays on the back stack.
							Intent i = new Intent(MiniRegRecycler.this, DashboardActivity.class);
							startActivity(i);
						}
					}
				}
				catch (JSONException e1) {
					FunctionsHelper.Log((byte) 1, "MiniRegRecycler", e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_general_problem), MiniRegRecycler.this);
				}
				catch (Exception e1) {
					FunctionsHelper.Log((byte) 1, "MiniRegRecycler", e1);
					FunctionsHelper.showErrorDialog(getResources().getString(
							R.string.error_title_oops), getResources().getString(
							R.string.error_general_problem), MiniRegRecycler.this);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					JSONObject mainUpdateFormJsonObj = new JSONObject(response);

					// Same error handling as in getMultiEmails: the title comes from "log_message"
					// and the body from "app_code".
					if (mainUpdateFormJsonObj.has("http_error_code")) {
						// A missing message field silently shows nothing
						try {
							FunctionsHelper.showErrorDialog(mainUpdateFormJsonObj.getString("log_message"),
									mainUpdateFormJsonObj.getString("app_code"), MiniRegRecycler.this);
						}
						catch (Exception e2) {
						}
					} else {
						FunctionsHelper.showErrorDialog(getResources().getString(
								R.string.error_title_oops), getResources().getString(
								R.string.error_httprequest_problem), MiniRegRecycler.this);
					}
				}
				catch (JSONException e1) {
					FunctionsHelper.showErrorDialog(
							getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem),
							MiniRegRecycler.this);
				}
				catch (Exception e1) {
					FunctionsHelper.showErrorDialog(
							getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem),
							MiniRegRecycler.this);
				}
			}

			@Override
			public void onFinish() {
				// Paired with the show in onStart; runs after either outcome.
				LTWProgressDialog.dismiss();
			}
		});
	}

}
