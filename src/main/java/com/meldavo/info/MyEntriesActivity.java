/*
 * Shows the transactions for one day, chosen as today shifted by StringConstant.transactionOffset
 * days; the code keeps that offset at zero or below. The back and next buttons change this static
 * offset, rebuild mCalender from the current moment, refresh the date label and button visibility,
 * then call updateEntries. updateEntries requests getTransactions for one day starting at
 * mCalender's time and passes the JSON reply to EntriesParser. Its onFinish then rebuilds the list
 * adapter from the shared StringConstant.transactionList. Because the offset is static, a reopened
 * screen starts on the day last viewed.
 */
package com.meldavo.info;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.adapters.EntryListAdaptor;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.models.EntriesParser;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEntriesActivity extends ActionBarActivity {

	/**
	 * Recreated in every onFinish, each time wrapping the shared StringConstant.transactionList.
	 */
	private EntryListAdaptor mEntryListAdapter;
	private ListView mlistView;
	private TextView mtxtDate;
	/**
	 * Current time plus the offset in days, so it keeps the time of day rather than midnight;
	 * updateEntries sends its millisecond value as startDate.
	 */
	private Calendar mCalender;
	private ImageView mbtnBack, mbtnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myentries);

		try {

			mbtnBack = (ImageView) findViewById(R.id.myentriesback);
			mbtnNext = (ImageView) findViewById(R.id.myentriesnext);
			mtxtDate = (TextView) findViewById(R.id.txt_myentriesdate);
			mlistView = (ListView) findViewById(R.id.listview_myentries);
			mCalender = Calendar.getInstance();
			// Offset 0 is today; an offset of -3 labels and requests the date three days back.
			mCalender.add(Calendar.DATE, StringConstant.transactionOffset);
			mtxtDate.setText(DateFormat.getMediumDateFormat(getApplicationContext())
					.format(mCalender.getTime()));

			// Today is the newest day, so there is nothing to move forward to.
			if (StringConstant.transactionOffset == 0)
				mbtnNext.setVisibility(View.INVISIBLE);

			mbtnBack.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Step one day back, e.g. -2 becomes -3; the check below only matters for
					// values above zero, which it caps at zero.
					--StringConstant.transactionOffset;
					if (StringConstant.transactionOffset > 0)
						StringConstant.transactionOffset = 0;

					// The forward button is shown only while the selected day is before today.
					mbtnNext.setVisibility(StringConstant.transactionOffset == 0 ? View.INVISIBLE
							: View.VISIBLE);

					mCalender = Calendar.getInstance();
					mCalender.add(Calendar.DATE, StringConstant.transactionOffset);
					mtxtDate.setText(DateFormat.getMediumDateFormat(getApplicationContext())
							.format(mCalender.getTime()));
					// Hides back once the selected moment is earlier than
					// StringConstant.oldestTransactionDate, compared in milliseconds, so no
					// further step back is offered.
					mbtnBack.setVisibility(mCalender.getTimeInMillis() >= StringConstant.oldestTransactionDate ? View.VISIBLE
							: View.INVISIBLE);
					updateEntries();
					AnalyticsManager.getInstance().LogEvent("History - Back");
				}
			});

			mbtnNext.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Step one day forward; from -1 it reaches 0, and the cap turns any value
					// above zero back into zero.
					++StringConstant.transactionOffset;
					if (StringConstant.transactionOffset > 0)
						StringConstant.transactionOffset = 0;

					mbtnNext.setVisibility(StringConstant.transactionOffset == 0 ? View.INVISIBLE
							: View.VISIBLE);

					mCalender = Calendar.getInstance();
					mCalender.add(Calendar.DATE, StringConstant.transactionOffset);
					mtxtDate.setText(DateFormat.getMediumDateFormat(getApplicationContext())
							.format(mCalender.getTime()));
					mbtnBack.setVisibility(mCalender.getTimeInMillis() >= StringConstant.oldestTransactionDate ? View.VISIBLE
							: View.INVISIBLE);
					updateEntries();
					AnalyticsManager.getInstance().LogEvent("History - Forward");
				}
			});

			// The footer is added here, before onFinish sets any adapter; older ListView versions
			// accept footers only before setAdapter.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.footer_myentries_list, null, false);
			TextView footerText = (TextView) footerView
					.findViewById(R.id.footerMyEntriesText);
			footerText.setTypeface(FontsUtil.setFontFace(this,
					FontsUtil.PT_SANS));
			mlistView.addFooterView(footerView);

			// The first request uses the offset applied above, so the list and the label show the
			// same day.
			updateEntries();
			setActionBar(getResources().getString(R.string.heading_myentries));
		}

		catch (Exception e) {

			// Any setup failure is logged and swallowed, leaving the activity open with whatever
			// views were already set; the analytics event below is still logged.
			FunctionsHelper.Log((byte) 1, "MyEntriesActivity", e);
		}
		AnalyticsManager.getInstance().LogEvent("My Entries");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/home plays the button sound and closes the screen; other items go to the superclass,
		// whose result is returned.
		boolean retVal = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
				finish();
				break;

			default:
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Builds the custom action bar with the title, the user's earned entries as points, and
	 * home-up enabled; home taps are handled in onOptionsItemSelected.
	 */
	private void setActionBar(String title) {
		final ActionBar mActionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, mActionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}

	private void updateEntries() {
		// Sends mCalender's moment, including its time of day, as startDate, with numDays fixed at
		// 1.
		long nMilli = mCalender.getTime().getTime();

		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());
		params.put("startDate", String.valueOf(nMilli));
		params.put("numDays", String.valueOf(1));

		MeldavoHttpClient.get("getTransactions", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String response) {
						try {
							// Logs the raw reply before parsing; JSON errors and any other
							// exception are logged separately, so neither escapes the callback.
							FunctionsHelper.Log((byte) 3, "MyEntriesActivity", response.toString());
							// Convert RAW String to JSONObject
							JSONObject myJsonObject = new JSONObject(response);
							EntriesParser mEntriesParser = new EntriesParser(myJsonObject);
							mEntriesParser.execute();

						} catch (JSONException e) {
							FunctionsHelper.Log((byte) 1, "MyEntriesActivity:JSONException", e);

						} catch (Exception e1) {
							FunctionsHelper.Log((byte) 1, "MyEntriesActivity", e1);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// A failure only logs the response body when one exists; the list is still
						// rebuilt in onFinish.
						if (response != null) {
							try {
								FunctionsHelper.Log((byte) 3, "STATUS_FAILED", response);
							} catch (Exception e1) {
								FunctionsHelper.Log((byte) 3, "STATUS_FAILED", e1);
							}
						}

					}

					@Override
					public void onFinish() {

						// onFinish runs after success and failure alike, so the adapter is rebuilt
						// from whatever transactionList holds at that time, which after a failed
						// request is what an earlier request left there.
						if (StringConstant.transactionList != null
								&& StringConstant.transactionList.size() >= 0) {

							mEntryListAdapter = new EntryListAdaptor(
									MyEntriesActivity.this,
									R.layout.activity_myentries,
									StringConstant.transactionList);

							mlistView.setAdapter(mEntryListAdapter);
						}

					}
				});
	}
}
