/*
 * Shows the earn screen: a list built from the shared StringConstant.earnRow rows, framed by a
 * header and a footer of social links, or a drawing panel in its place while
 * StringConstant.isDrawing is set. Most of the state it reads and writes lives in static fields of
 * StringConstant, so other screens steer it by setting those flags before it resumes. onCreateView
 * builds the views and the first adapter. onResume reapplies visibility and the action bar,
 * fetches user status after an offer click, may post a winner popup, and runs any pending compound
 * or dynamic path action through a controller from the shared factory.
 */
package com.meldavo.earn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.Helpshift;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.adapters.EarnListAdapter;
import com.meldavo.base.BaseFragment;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.info.ContactUsActivity;
import com.meldavo.jazzyviewpager.Util;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.PendingSpin;
import com.meldavo.popup.EntriesPopup;
import com.meldavo.popup.PopupWinnerPrize;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FacebookHelper;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nativex.monetization.MonetizationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnListActivity extends BaseFragment {

	private final static String TAG = "EarnListActivity";

	private View view;
	private ListView listView_earn;
	private LinearLayout layout_drawing;

	private Bundle mBundle;
	private FacebookHelper mfbHelper;
	/**
	 * Last click setting given to initEarnlistAdapter; Update and the retry runnable pass it again
	 * so a rebuilt adapter behaves like the one it replaces.
	 */
	private boolean mAllowClicks = true;

	public static boolean updateChanges = false;
	private TextView textView_drawingText, textView_drawingSubText;

	private EarnListAdapter earnListAdapter = null;

	/**
	 * Redraws the current rows without building a new adapter; does nothing before the first
	 * adapter exists, and any exception from the refresh is logged, not thrown.
	 */
	public void updateEarnListAdapter() {
		if(earnListAdapter != null) {
			try {
				earnListAdapter.notifyDataSetChanged();
			} catch(Exception e) {
				FunctionsHelper.Log((byte) 1, TAG, "updateEarnListAdapter ", e);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view inflated earlier may still be attached, and a view can have only one parent, so
		// it is detached before a fresh one is inflated below.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		// Any failure while building the views is only logged, and the method still returns view,
		// which may then be half set up, the earlier view, or null.
		try {
			FunctionsHelper.Log((byte) 2, TAG, "onCreateView");
			mBundle = savedInstanceState;
			// The Facebook helper is rebuilt from the saved state on each inflation and is handed
			// to the adapter and to the action controllers run in onResume.
			mfbHelper = new FacebookHelper(mBundle, mActivity);
			view = inflater.inflate(R.layout.earn_view_list, container, false);

			listView_earn = (ListView) view.findViewById(R.id.listView_earn);
			layout_drawing = (LinearLayout) view.findViewById(R.id.layout_drawing);
			textView_drawingText = (TextView) view.findViewById(R.id.textView_drawingText);
			textView_drawingSubText = (TextView) view.findViewById(R.id.textView_drawingSubText);
			textView_drawingText.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
			textView_drawingSubText.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW));

			View headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_earn_list, null, false);
			// Header and footer are added here, before initEarnlistAdapter calls setAdapter; on
			// platform versions before 4.4, addHeaderView after setAdapter throws.
			listView_earn.addHeaderView(headerView);

			// Social Media Footer
			View footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_earn_list, null, false);

			// Setup click listener on Facebook
			ImageView footerFacebook = (ImageView) footerView.findViewById(R.id.footer_facebook);
			// Each social icon logs its own analytics event and then opens its page with an
			// ACTION_VIEW intent, so the system chooses the browser or app that handles it.
			footerFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsManager.getInstance().LogEvent("Earn Footer - Facebook");
					String sUrl = "https://www.facebook.com/ExampleBrandPromo";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
					startActivity(intent);
				}
			});

			// Setup click listener on YouTube
			ImageView footerYoutube = (ImageView) footerView.findViewById(R.id.footer_youtube);
			footerYoutube.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsManager.getInstance().LogEvent("Earn Footer - YouTube");
					String sUrl = "https://www.youtube.com/user/ExampleBrandOfficial";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
					startActivity(intent);
				}
			});

			// Setup click listener on Twitter
			ImageView footerTwitter = (ImageView) footerView.findViewById(R.id.footer_twitter);
			footerTwitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsManager.getInstance().LogEvent("Earn Footer - Twitter");
					String sUrl = "https://twitter.com/ExampleBrandOfficial";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
					startActivity(intent);
				}
			});

			// Setup click listener on Google+
			ImageView footerGoogleplus = (ImageView) footerView.findViewById(R.id.footer_googleplus);
			footerGoogleplus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsManager.getInstance().LogEvent("Earn Footer - Google+");
					String sUrl = "https://plus.google.com/+ExampleBrand";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
					startActivity(intent);
				}
			});

			// Setup click listener on Email
			ImageView footerEmail = (ImageView) footerView.findViewById(R.id.footer_email);
			footerEmail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsManager.getInstance().LogEvent("Earn Footer - Mail");
					// With the support SDK enabled in config, the UUID and the user's email are
					// set as the conversation identity before the conversation opens; otherwise
					// the in-app contact screen starts.
					if (StringConstant.configInfo.isHelpShift()) {
						Helpshift.setNameAndEmail(AppPref.getInstance().getUUID(), StringConstant.userInfoInst.getUserEmail());
						Helpshift.showConversation(mActivity, mActivity.getHelpShiftConfig());
					} else {
						Intent intent = new Intent(mActivity, ContactUsActivity.class);
						startActivity(intent);
					}
				}
			});
			listView_earn.addFooterView(footerView);

			// Drawing mode hides the whole list and shows the drawing panel; the same toggle runs
			// again in onResume and upDate so the panel follows the flag whenever it changes.
			if (StringConstant.isDrawing) {
				layout_drawing.setVisibility(View.VISIBLE);
				listView_earn.setVisibility(View.GONE);
			} else {
				layout_drawing.setVisibility(View.GONE);
				listView_earn.setVisibility(View.VISIBLE);
			}

			// Clicks start enabled; initEarnlistAdapter stores this in mAllowClicks for later
			// rebuilds.
			boolean allowClicks = true;
			initEarnlistAdapter(allowClicks);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, "onCreateView ", e);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AnalyticsManager.getInstance().LogEvent("Earn");
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The offer flag is cleared before the request, so later resumes do not fetch status
			// again for the same click.
			if(StringConstant.IS_NATIVEX_OFFER_CLICKED == true){
				StringConstant.IS_NATIVEX_OFFER_CLICKED = false;
				getUserStatusRequest();
			}

			if (StringConstant.isDrawing) {
				layout_drawing.setVisibility(View.VISIBLE);
				listView_earn.setVisibility(View.GONE);
			} else {
				layout_drawing.setVisibility(View.GONE);
				listView_earn.setVisibility(View.VISIBLE);
			}

			// nLen is only used for the log line; it stays 0 while the rows are not loaded.
			int nLen = 0;
			if (StringConstant.earnRow != null)
				nLen = StringConstant.earnRow.size();

			FunctionsHelper.Log((byte) 3, TAG, "onResume StringConstant.earnList.size() = " + nLen);
			// Rows may have changed while the screen was paused, so the existing adapter redraws
			// them.
			if(earnListAdapter != null){
				earnListAdapter.notifyDataSetChanged();	
			}

			// Title and entry count come from shared state; false means no counter animation here,
			// unlike after a status fetch that finds new entries.
			setActionBar(getResources().getString(R.string.heading_earn_entries), StringConstant.USER_EARNED_ENTRIES, false);

			if (StringConstant.userInfoInst != null) {
				// NOT_SEEN is matched ignoring case; the popup is posted to the view's queue so it
				// shows after the current pass, and scratch-ticket drawings never get it.
				if (StringConstant.userInfoInst.getUserState().equalsIgnoreCase("NOT_SEEN")) {
					// show the popup
					getView().post(new Runnable() {
								@Override
								public void run() {
									if (!StringConstant.userInfoInst.getDrawingType().equals("scratch_ticket")) {
										PopupWinnerPrize popup = new PopupWinnerPrize(mActivity);
										popup.show();
									}
								}
							});
				}
			}

			// Handle compound path
			if (StringConstant.onCompoundPath) {
				// The compound path is checked before the dynamic one, so only one pending action
				// runs per resume; the controller is picked by the action's type and the factory
				// is created lazily and kept in shared state.
				Action oAction = StringConstant.compoundPathAction;
				if (oAction != null) {
					if (StringConstant.actionControllerFactory == null) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}
					ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, mfbHelper, null, oAction.getType());
					oActionController.execute(mActivity, mfbHelper, null, view, oAction);
				}
			} else if (StringConstant.onDynamicPath) {
				// Handle dynamic path
				// If the new action is not a dynamic path, reset the flag
				Action oAction = StringConstant.defaultAction;
				// Once the default action is no longer of type dynamic_path the flag is cleared,
				// but that action still runs below, which makes it the last step of the path.
				if (oAction != null && !oAction.getType().equals("dynamic_path")) {
					StringConstant.onDynamicPath = false;
				}
				// Then, complete this action
				if (oAction != null) {
					if (StringConstant.actionControllerFactory == null) {
						StringConstant.actionControllerFactory = new ActionControllerFactory();
					}
					ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, mfbHelper, null, oAction.getType());
					oActionController.execute(mActivity, mfbHelper, null, view, oAction);
				}
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
	}

	/**
	 * Rebuilds the adapter from whatever earnRow holds now, keeping the last click setting.
	 */
	public void Update() {
		initEarnlistAdapter(mAllowClicks);
	}

	// On back press
	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the monetization manager together with the fragment.
		MonetizationManager.release();
	}

	/**
	 * Only reapplies the drawing flag to the two views and leaves the adapter as it is; it needs
	 * onCreateView to have found those views first.
	 */
	public void upDate() {
		if (StringConstant.isDrawing) {
			layout_drawing.setVisibility(View.VISIBLE);
			listView_earn.setVisibility(View.GONE);
		} else {
			layout_drawing.setVisibility(View.GONE);
			listView_earn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Errors while saving state are logged and swallowed, so saving never aborts the fragment.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
	}

	/**
	 * Posted by initEarnlistAdapter while the rows are missing; it retries with the last click
	 * setting.
	 */
	private Runnable retryInitEarnlistAapter = new Runnable() {
		@Override
		public void run() {
			initEarnlistAdapter(mAllowClicks);
		}
	};

	/**
	 * Each call makes a new adapter over the shared earnRow list, so the list shows its current
	 * contents. While earnRow is null it reposts itself 1000 ms later on a Handler of the calling
	 * thread's looper, and repeats every second until the rows exist.
	 */
	private void initEarnlistAdapter(boolean allowClicks) {
		mAllowClicks = allowClicks;
		if (StringConstant.earnRow != null) {
			earnListAdapter = new EarnListAdapter(mActivity, mfbHelper, R.layout.list_item_earn, StringConstant.earnRow, allowClicks);
			listView_earn.setAdapter(earnListAdapter);
		} else {
			// Earn list not loaded yet, retry later
			Handler handle =  new Handler();
			handle.postDelayed(retryInitEarnlistAapter, 1000);
		}
	}

	/**
	 * Wraps the host activity's support action bar each time; pointsInc animates the counter, as
	 * after a status fetch that reports new entries.
	 */
	private void setActionBar(String title, int points, boolean pointsInc) {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(getActivity(), actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(points);
		ltw_actionbar.setActionBarHomeUp(true);
		if (pointsInc)
			ltw_actionbar.animateCounter();
	}

	/**
	 * Posts the API version and UUID to userStatus; a progress dialog shows from onStart until
	 * onFinish, and several callbacks also dismiss it earlier.
	 */
	private void getUserStatusRequest() {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());

		MeldavoHttpClient.post("userStatus", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LTWProgressDialog.show(mActivity);
			}

			@Override
			public void onSuccess(String response) {
				try {
					FunctionsHelper.Log((byte) 3, TAG, response);

					JSONObject mainFeedbackJson = new JSONObject(response);
					LTWProgressDialog.dismiss();
					// The shared user status is updated first from the user_status object; pending
					// entries and spins then only decide which popups appear.
					if (mainFeedbackJson.has("user_status")) {
						AsyncUserStatusRequest.getUserStatus(mainFeedbackJson.getJSONObject("user_status"), mActivity);
						JSONObject mUserStatus = mainFeedbackJson.getJSONObject("user_status");
						if (mUserStatus.has("pending_entries")) {
							JSONArray pendingEntriesArr = mUserStatus.getJSONArray("pending_entries");
							int pendingEntriesArrLength = pendingEntriesArr.length();
							FunctionsHelper.Log((byte) 2, TAG, "pendingEntriesArrLength : " + pendingEntriesArrLength);
							// Only the first pending entry's count is shown; with num_entries 0 or
							// 1, "entries" in the message becomes "entry", and with 3 it stays
							// plural.
							if(pendingEntriesArrLength>0){
								int numEntries = pendingEntriesArr.getJSONObject(0).getInt("num_entries");

								String entryMsg = getResources().getString(R.string.entries_notif_popup_offer_rewards);
								if(numEntries<=1){
									entryMsg = entryMsg.replace("entries", "entry");
								}
								EntriesPopup entriesPopup = new EntriesPopup(mActivity, entryMsg, numEntries, false);
								entriesPopup.setPosition(Util.dpToPx(getResources(), 100), 0);
								entriesPopup.show();
								// Repeats the action bar setup with true so the entry counter
								// animates after the popup.
								setActionBar(mActivity.getResources().getString(R.string.heading_earn_entries), StringConstant.USER_EARNED_ENTRIES, true);

							}
						}
						if (mUserStatus.has("pending_spins")) {
							JSONArray aPendingEntries = mUserStatus.getJSONArray("pending_spins");
							// Pending spins are replaced, not merged: the list is reset and then
							// refilled in array order.
							StringConstant.userInfoInst.resetPendingSpin();
							int nLen = aPendingEntries.length();
							for (int k = 0; k < nLen; k++) {
								JSONObject jsonPendingEntry = (JSONObject) aPendingEntries.getJSONObject(k);
								PendingSpin oPendingSpin = new PendingSpin();
								oPendingSpin.setDesc(jsonPendingEntry.getString("description"));
								oPendingSpin.setEntry(jsonPendingEntry.getInt("num_spins"));
								oPendingSpin.setType(jsonPendingEntry.getString("type"));
								StringConstant.userInfoInst.addPendingSpin(oPendingSpin);
							}
							// As with entries, only the first spin count is shown, and a count of
							// 0 or 1 turns "spins" into "spin".
							if(nLen>0){
								int nSpin = aPendingEntries.getJSONObject(0).getInt("num_spins");
								String entryMsg = getResources().getString(R.string.entries_notif_popup_spin);
								if(nSpin<=1){
									entryMsg = entryMsg.replace("spins", "spin");
								}
								EntriesPopup entriesPopup = new EntriesPopup(mActivity, entryMsg, nSpin, false);
								entriesPopup.setPosition(Util.dpToPx(getResources(), 100), 0);
								entriesPopup.show();
							}
						}
					}
				} catch (JSONException e) {
					// A malformed body shows the entries message; any other exception falls to the
					// general message below, and onFinish still closes the dialog.
					LTWProgressDialog.dismiss();
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
							mActivity.getResources().getString(R.string.entries_problem), mActivity);
				}catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, e);
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
							mActivity.getResources().getString(R.string.error_general_problem), mActivity);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					FunctionsHelper.Log((byte) 3, TAG, response);
					JSONObject mainFeedbackJson = new JSONObject(response);
					// An error body carrying http_error_code shows its log_message as title and
					// app_code as message; if either key is missing, the inner catch leaves no
					// dialog at all.
					if (mainFeedbackJson.has("http_error_code")) {
						LTWProgressDialog.dismiss();
						try {
							FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"), mainFeedbackJson.getString("app_code"), mActivity);
						} catch (Exception ex) {
						}
					} else {
						LTWProgressDialog.dismiss();
						FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops), getResources().getString(R.string.error_httprequest_problem), mActivity);
					}
				} catch (Exception ex) {
					FunctionsHelper.Log((byte) 1, TAG, ex);
					// When the body is not a JSON object, the generic dialog shows only while the
					// fragment is attached and its activity is not finishing.
					if(mActivity != null && !mActivity.isFinishing() && isAdded()){
					FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
							getResources().getString(R.string.error_httprequest_problem), mActivity);
					}
				}
			}

			@Override
			public void onFinish() {
				LTWProgressDialog.dismiss();
			}
		});

	}
}
