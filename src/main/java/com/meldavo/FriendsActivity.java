/*
 * Shows the user's friends list with checkboxes, lets the user gift spins to the checked friends,
 * and links to a screen for adding friends. onCreateView wires the header and footer views and
 * starts a friends request. That request's success handler rebuilds mlFriends, appends a trailing
 * "Add a Friend" entry, and binds a FriendListAdapter that is also given this fragment. Sending
 * gifts posts the checked account ids and, when the server confirms, requests the friends list
 * again so the footer can switch to the waiting state. The mbSelectall flag is shared by the
 * select-all toggle, updateSelectall and the check state of newly loaded entries.
 */
package com.meldavo;

import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;
import com.meldavo.adapters.FriendListAdapter;
import com.meldavo.base.BaseFragment;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.models.Friend;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends BaseFragment {
	/**
	 * Friend rows in display order, with the synthetic "Add a Friend" entry last; null until the
	 * first successful friends response, and replaced by a new list on each later one.
	 */
	private ArrayList<Friend> mlFriends;
	private ImageView mivAdd;
	private ImageView mivSendSpin;
	private ImageView mivSelectAll;
	private ImageView mivSelectallText;
	/**
	 * Current select-all state: set true in onCreateView, flipped by the select-all button,
	 * recomputed by updateSelectall, and copied into every friend parsed from the next response.
	 */
	private boolean mbSelectall;
	/**
	 * Footers that alternate: the send-spin footer while gifts can still be sent, and the wait
	 * footer once the server reports gifts_sent_to_friends as true.
	 */
	private RelativeLayout mrlSendSpin, mrlWait;
    private ListView mlvFriends;

	private FriendListAdapter mFriendListAdapter;
	/**
	 * Inflated view of this fragment instance, replaced on each onCreateView.
	 */
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception during setup is only logged, so the method still logs the analytics event
		// and returns whatever view was assigned, possibly without listeners or a pending request.
		try {

			// the view may remain from an earlier onCreateView; detach it from its old parent first
			if (view != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null)
					parent.removeView(view);
			}
			// A new view is inflated each time, so the detach above only releases the previous
			// view from its parent.
			view = inflater.inflate(R.layout.earn_friends, container, false);
			mivAdd = (ImageView) view.findViewById(R.id.imageview_addfriend);

			// The remote image replaces the button only when a non-empty URL is configured; Ion
			// shows the bundled add-friend drawable until the image loads.
			String sUrl = StringConstant.miscText.getAddFriendImageUrl();
			if (sUrl != null && !sUrl.isEmpty())
				Ion.with(mivAdd)
						.placeholder(R.drawable.raf_btn_addfriend)
						.load(sUrl);

			mrlSendSpin = (RelativeLayout) view
					.findViewById(R.id.layout_spendspin_footer);
			mrlWait = (RelativeLayout) view
					.findViewById(R.id.layout_wait_footer);

			mivSendSpin = (ImageView) view.findViewById(R.id.imageview_sendspin);
			mivSelectAll = (ImageView) view.findViewById(R.id.imageview_selectall);
			mivSelectallText = (ImageView) view.findViewById(R.id.imageview_selectall_text);
			// Select-all starts checked, so friends from the first load arrive checked.
			mbSelectall = true;
			mivSelectAll.setImageDrawable(getResources().getDrawable(
					R.drawable.raf_btn_select_checked));

			mivAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mActivity,
							ReferFriendActivity.class);
					mActivity.overridePendingTransition(R.anim.fadein1,
							R.anim.fadeout1);
					startActivity(intent);

				}
			});
			mivSendSpin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsManager.getInstance().LogGiftedSpins();
					AsyncSendGift();
				}
			});
			mivSelectAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flip the flag and then push it into every entry, including the trailing Add
					// a Friend one, so the whole list follows the button; invalidateViews redraws
					// the rows so the adapter shows the new check states.
					if(mbSelectall){
						mbSelectall = false;
						mivSelectAll.setImageDrawable(getResources().getDrawable(
							R.drawable.raf_btn_select_unchecked));
					}
					else{
						mbSelectall = true;
						mivSelectAll.setImageDrawable(getResources().getDrawable(
								R.drawable.raf_btn_select_checked));
					}
					if(mlFriends != null){
						for(int i = 0; i < mlFriends.size(); i++){
							mlFriends.get(i).setCheck(mbSelectall);
						}
					}
					if (mlvFriends != null)
						mlvFriends.invalidateViews();
				}
			});
			// The request runs asynchronously; the list view and footers are filled in by its
			// success handler after this method has returned.
			AsyncGetFriends();
		} catch (InflateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AnalyticsManager.getInstance().LogEvent("Friends");
		
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Recomputes select-all from the friends' own check states and redraws the list. For example,
	 * with entries [A checked, B unchecked, Add a Friend] the AND gives false and the unchecked
	 * image is shown; with only the Add a Friend entry the loop never runs and the result stays
	 * true. A null list gives false.
	 */
	public void updateSelectall(){
		boolean bSelectall = true;
		if(mlFriends != null){
			// the last entry is the "Add a Friend" item and is not counted
			for(int i = 0; i < mlFriends.size() - 1; i++){
				bSelectall &= mlFriends.get(i).isChecked();
			}
		}
		else{
			bSelectall = false;
		}
		mbSelectall = bSelectall;
		mivSelectAll.setImageDrawable(getResources().getDrawable(
				mbSelectall? R.drawable.raf_btn_select_checked : R.drawable.raf_btn_select_unchecked));
		mlvFriends.invalidateViews();
	}
	/**
	 * Posts the checked friends' account ids to sendGifts as one comma-separated recipients value.
	 */
	private void AsyncSendGift() {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());
		String sListofAccount = "";
			// mlFriends stays null until the first friends response has been parsed; nothing is
			// sent before then.
			if (mlFriends == null)
				return;
			// For example, checked friends with ids a1 at index 0 and b2 at index 1 give "a1,b2".
			// The trailing Add a Friend entry is never given an account id by AsyncGetFriends.
			for(int i = 0; i < mlFriends.size(); i++){
				String sAccount = mlFriends.get(i).getAccountId();
				// only the friends the user selected get a spin
				if(sAccount != null && !sAccount.isEmpty() && mlFriends.get(i).isChecked()){
						if(i == 0){
							sListofAccount = sAccount;
						}
						else{
							sListofAccount = sListofAccount + "," + sAccount;
						}
				}
			}
			// When no entry qualifies, no request is made and no dialog is shown.
			if(!sListofAccount.isEmpty()){
				params.put("recipients", sListofAccount);
				MeldavoHttpClient.post("sendGifts", params,
						new AsyncHttpResponseHandler() {

							// Shows the shared progress dialog for the life of the request;
							// onFinish removes it.
							@Override
							public void onStart() {
								// called before request is started
								LTWProgressDialog.show(mActivity);
							}

							@Override
							public void onSuccess(String response) {
								JSONObject oResponse;
								try {

									oResponse = new JSONObject(response);
									// Only an explicit true gifts_sent triggers a reload, which
									// refreshes the gift and wait states from the server; a
									// missing or false value leaves the screen as it was.
									if (oResponse.has("gifts_sent")) {
										if (oResponse.getBoolean("gifts_sent")) {

											AsyncGetFriends();
										}
									}

								} catch (JSONException e) {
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
								} catch (Exception e) {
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
							}

							@Override
							public void onFailure(Throwable e, String response) {
								// The error body is parsed as JSON. When it carries
								// http_error_code, its log_message goes in the title slot and
								// app_code in the message slot, and if either key is missing the
								// exception is swallowed and no dialog appears. A body without
								// that key, or one that fails to parse, gets the generic HTTP
								// problem dialog.
								try {
									JSONObject mainUpdateFormJsonObj = new JSONObject(
											response);
									if (mainUpdateFormJsonObj
											.has("http_error_code")) {
										try {
											FunctionsHelper
													.showErrorDialog(
															mainUpdateFormJsonObj
																	.getString("log_message"),
															mainUpdateFormJsonObj
																	.getString("app_code"),
															mActivity);
										} catch (Exception exc) {
											// Do nothing
										}

									} else {
										FunctionsHelper
												.showErrorDialog(
														mActivity
																.getResources()
																.getString(
																		R.string.error_title_oops),
														mActivity
																.getResources()
																.getString(
																		R.string.error_httprequest_problem),
														mActivity);
									}
								} catch (JSONException e1) {
									FunctionsHelper
											.showErrorDialog(
													mActivity
															.getResources()
															.getString(
																	R.string.error_title_oops),
													mActivity
															.getResources()
															.getString(
																	R.string.error_httprequest_problem),
													mActivity);
								} catch (Exception exc) {
									FunctionsHelper
											.showErrorDialog(
													mActivity
															.getResources()
															.getString(
																	R.string.error_title_oops),
													mActivity
															.getResources()
															.getString(
																	R.string.error_httprequest_problem),
													mActivity);
								}
							}

							@Override
							public void onFinish() {
								// called either on success or failure
								LTWProgressDialog.dismiss();
							}

						});
					
			
		
			}
	}

	/**
	 * Loads the friends list and rebuilds the screen from it; called on view creation and again
	 * after gifts are confirmed sent.
	 */
	private void AsyncGetFriends() {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());
		MeldavoHttpClient.get("friends", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// called before request is started
						LTWProgressDialog.show(mActivity);
					}

					@Override
					public void onSuccess(String response) {
						JSONObject oResponse;
						try {

							oResponse = new JSONObject(response);

							// bWait stays false when gifts_sent_to_friends is absent, and in that
							// case the footer and select-all visibility are left as they were.
							boolean bWait = false;
							if (oResponse.has("gifts_sent_to_friends")) {
								bWait = oResponse.getBoolean("gifts_sent_to_friends");
								// Once gifts have gone out, the send footer and select-all
								// controls are hidden and the wait footer is shown; otherwise the
								// reverse.
								if (bWait) {
									mrlSendSpin.setVisibility(View.GONE);
									mrlWait.setVisibility(View.VISIBLE);
									mivSelectAll.setVisibility(View.GONE);
									mivSelectallText.setVisibility(View.GONE);
								} else {
									mrlSendSpin.setVisibility(View.VISIBLE);
									mrlWait.setVisibility(View.GONE);
									mivSelectAll.setVisibility(View.VISIBLE);
									mivSelectallText.setVisibility(View.VISIBLE);
								}

							}
							// The list is rebuilt as a new object on every load, and the adapter
							// with it.
							mlFriends = new ArrayList<Friend>();
							// Without a friends array, mlFriends stays an empty list, and the list
							// view is neither looked up nor given a new adapter.
							if (oResponse.has("friends")) {

								JSONArray aFriends = oResponse
										.getJSONArray("friends");

								
								for (int i = 0; i < aFriends.length(); i++) {
									JSONObject ojsonFriend = aFriends
											.getJSONObject(i);
									Friend oFriend = new Friend();
									// account_id, name, image_url, currently_entered and
									// activity_status are required; getString and getBoolean throw
									// on a missing key, which ends parsing and shows the general
									// problem dialog.
									oFriend.setAccountId(ojsonFriend
											.getString("account_id"));
									oFriend.setName(ojsonFriend
											.getString("name"));
									String sTmp = ojsonFriend
											.getString("image_url");
									// getString returns the text "null" for a JSON null, so that
									// case is stored as an empty URL.
									if(sTmp != null && !sTmp.equals("null")){
										oFriend.setImageUrl(ojsonFriend.getString("image_url"));
									}
									else{
										oFriend.setImageUrl("");
									}
									
									
									oFriend.setEnter(ojsonFriend
											.getBoolean("currently_entered"));
									oFriend.setStatus(ojsonFriend.getString("activity_status"));
									// gift_sent is optional and defaults to false.
									if (ojsonFriend.has("gift_sent")) {
										oFriend.setGiftSent(ojsonFriend.getBoolean("gift_sent"));
									}
									else{
										oFriend.setGiftSent(false);
									}
									// New entries take the current select-all state and the
									// list-wide wait flag.
									oFriend.setCheck(mbSelectall);
									oFriend.setWait(bWait);
									mlFriends.add(oFriend);
								}
								// The count is logged before the Add a Friend entry is appended,
								// so it counts real friends only, and nothing is logged for an
								// empty array.
								if(mlFriends.size() > 0){
									AnalyticsManager.getInstance().LogFriendsCount(mlFriends.size());
								}
								// trailing "Add a Friend" entry
								Friend oFriend = new Friend();
								oFriend.setName("Add a Friend");
								oFriend.setImageUrl("");
								oFriend.setEnter(false);
								oFriend.setStatus("If they win, you win too!");
								oFriend.setGiftSent(false);
								oFriend.setCheck(false);
								oFriend.setWait(false);
								mlFriends.add(oFriend);
								// The adapter receives this fragment as well as the list.
								mFriendListAdapter = new FriendListAdapter(
										mActivity,
										R.layout.list_item_friend,
										mlFriends, FriendsActivity.this);
								// The list view is looked up only here, so mlvFriends stays null
								// until a response containing "friends" arrives.
								mlvFriends = (ListView) view
										.findViewById(R.id.listView_friends);
								mlvFriends.setAdapter(mFriendListAdapter);

							}

						} catch (JSONException e) {
							FunctionsHelper.showErrorDialog(
									mActivity.getResources().getString(
											R.string.error_title_oops),
									mActivity.getResources().getString(
											R.string.error_general_problem),
									mActivity);
						} catch (Exception e) {
							FunctionsHelper.showErrorDialog(
									mActivity.getResources().getString(
											R.string.error_title_oops),
									mActivity.getResources().getString(
											R.string.error_general_problem),
									mActivity);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						try {
							JSONObject mainUpdateFormJsonObj = new JSONObject(
									response);
							if (mainUpdateFormJsonObj.has("http_error_code")) {
								try {
									FunctionsHelper
											.showErrorDialog(
													mainUpdateFormJsonObj
															.getString("log_message"),
													mainUpdateFormJsonObj
															.getString("app_code"),
													mActivity);
								} catch (Exception exc) {
									// Do nothing
								}

							} else {
								FunctionsHelper
										.showErrorDialog(
												mActivity
														.getResources()
														.getString(
																R.string.error_title_oops),
												mActivity
														.getResources()
														.getString(
																R.string.error_httprequest_problem),
												mActivity);
							}
						} catch (JSONException e1) {
							FunctionsHelper
									.showErrorDialog(
											mActivity
													.getResources()
													.getString(
															R.string.error_title_oops),
											mActivity
													.getResources()
													.getString(
															R.string.error_httprequest_problem),
											mActivity);
						} catch (Exception exc) {
							FunctionsHelper
									.showErrorDialog(
											mActivity
													.getResources()
													.getString(
															R.string.error_title_oops),
											mActivity
													.getResources()
													.getString(
															R.string.error_httprequest_problem),
											mActivity);
						}
					}

					@Override
					public void onFinish() {
						// called either on success or failure
						LTWProgressDialog.dismiss();
					}

				});
	}
}
