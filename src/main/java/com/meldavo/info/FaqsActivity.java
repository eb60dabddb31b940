/*
 * Loads the FAQ list from the "faq" endpoint with a GET request carrying the API version, and
 * shows each question and answer in a ListView. onSuccess parses every entry of the "faqs" array
 * into a Faqs object and appends it to the list field. onFinish then gives that list to a
 * FaqsListAdapter and closes the progress dialog that onStart opened. The action bar and the
 * analytics event are set right after the request starts, before any reply comes back.
 */
package com.meldavo.info;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.adapters.FaqsListAdapter;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.Faqs;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqsActivity extends ActionBarActivity {
	private static final String TAG = "FaqsActivity";

	/**
	 * Filled only by onSuccess and shown by onFinish; entries parsed before an exception stay in
	 * it.
	 */
	List<Faqs> list = new ArrayList<Faqs>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faqs_view_list);

		// Declared final so the anonymous handler can set its adapter when the request finishes.
		final ListView listView = (ListView) findViewById(R.id.listView_faqs);
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);

		MeldavoHttpClient.get("faq", params, new AsyncHttpResponseHandler() {
			// Initiated the request
			@Override
			public void onStart() {
				// Show loading dialog
				LTWProgressDialog.show(FaqsActivity.this);
			}

			@Override
			public void onSuccess(final String response) {

				try {
					JSONObject mainSummaryJson = new JSONObject(response);

					// A missing "faqs" array, or an entry without question or answer, throws
					// JSONException; earlier entries are kept and the generic error dialog
					// appears.
					JSONArray faqsJsonArray = mainSummaryJson.getJSONArray("faqs");
					for (int i = 0; i < faqsJsonArray.length(); i++) {
						JSONObject dataObj = faqsJsonArray.getJSONObject(i);
						list.add(new Faqs(dataObj.getString("question"), dataObj.getString("answer")));
					}

				} catch (JSONException e) {
					FunctionsHelper.Log((byte) 1, TAG + ":faq:JSONException", e);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_general_problem), FaqsActivity.this);
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG + ":faq", e);
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_general_problem), FaqsActivity.this);
				}
			}

			@Override
			public void onFailure(final Throwable error, final String response) {
				try {
					// The raw failure body is logged, then parsed for http_error_code to choose
					// between the server's texts and the generic request-problem message.
					FunctionsHelper.Log((byte) 3, TAG, response);
					JSONObject mainFeedbackJson = new JSONObject(response);
					if (mainFeedbackJson.has("http_error_code")) {
						try {
							FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"),
									mainFeedbackJson.getString("app_code"), FaqsActivity.this);
						} catch (Exception e) {
							//JSON Exception
						}
					} else {
						FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
								getResources().getString(R.string.error_httprequest_problem), FaqsActivity.this);
					}

				} catch (JSONException e) {
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem), FaqsActivity.this);
				} catch (Exception e) {
					FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem), FaqsActivity.this);
				}
			}

			// Request finished
			@Override
			public void onFinish() {
				// Adapter to the ListView to show all the FAQS
				listView.setAdapter(new FaqsListAdapter(FaqsActivity.this, R.layout.activity_faqs, list));
				// The adapter above is set after failure too, so the list then shows whatever was
				// parsed, usually nothing; the dialog is closed on every path.
				LTWProgressDialog.dismiss();
			}
		});
		// Runs right after the asynchronous request is started, not after its reply.
		setActionBar(getResources().getString(R.string.heading_faqs));
		//faq activity
		AnalyticsManager.getInstance().LogEvent("FAQ");
	}

	/**
	 * Setting up the ActionBar
	 * 
	 * @param title
	 */
	private void setActionBar(String title) {
		final ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item plays the click sound and closes the screen; any other item goes to the
		// default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
