/*
 * Shows a daily poll built from the PollAction passed to init, with its question, images and three
 * answer buttons, and sends the chosen answer to the "pollSubmit" endpoint. A tap disables the
 * buttons, plays a sound and calls submitPollResult, which logs the answer and sends a GET
 * request. On success the reply refreshes the user status and action bar. Vote counts and answer
 * content are gathered into a Bundle, and PollResultActivity is pushed with it. The isRquestSend
 * flag, set when the first request finishes, stops later submissions from this instance. Back
 * press pops the fragment unless a drawing flag is set.
 */
package com.meldavo.earn;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.DailyPollChoices;
import com.meldavo.models.PollAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnEntriesDailyPoll extends BaseFragment {

	private static final String TAG = "EarnEntriesDailyPoll";
	private TextView poll_question, textView_totalvotes,textView_pollHeading;
	private Button btn_option1, btn_option2, btn_option3 ;

	/**
	 * Stays false until the first request's onFinish runs; after that, submitPollResult sends
	 * nothing more from this instance, even though the buttons are enabled again.
	 */
	private boolean isRquestSend = false;
	/**
	 * Set only by init and cast to PollAction wherever it is read, so it must be a PollAction or
	 * the cast fails as soon as the view is created.
	 */
	private Action moAction = null;
	/**
	 * Rebuilt on each successful response that has poll_results, then handed to the result
	 * fragment as its arguments.
	 */
	private Bundle mBundle;
	private ImageView imageView_polling,imageView_enrtries;

	/**
	 * Must be called before onCreateView; if it is not, the question, images and button texts keep
	 * their layout defaults, and the taps submit nothing.
	 */
	public void init(Action other_fields) {
		this.moAction = other_fields;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View groupFragmentview = inflater.inflate(
				R.layout.earn_entries_daily_poll, container, false);
		
		final ImageView bannerImage = (ImageView) groupFragmentview
				.findViewById(R.id.banner_image);
		bannerImage.post(new Runnable() {
			@Override
			public void run() {
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerImage
						.getLayoutParams();
				
				// The banner keeps the design's 1600:206 ratio. With a width of 1080 px the height
				// is 1080*206/1600 = 139 after integer division. Multiplying first keeps the
				// division from rounding the ratio down to zero. The posted runnable runs after
				// layout, so getWidth already holds the measured width.
				final int DESIGN_IMAGE_WIDTH = 1600;
				final int BACKGROUND_IMAGE_FINAL_HEIGHT = 206;
				
				int relSize = bannerImage.getWidth() * BACKGROUND_IMAGE_FINAL_HEIGHT;
				
				params.height = relSize / DESIGN_IMAGE_WIDTH;
				
				bannerImage.setLayoutParams(params);
			}
		});
		btn_option1 = (Button) groupFragmentview.findViewById(R.id.btn_option1);
		btn_option2 = (Button) groupFragmentview.findViewById(R.id.btn_option2);
		btn_option3 = (Button) groupFragmentview.findViewById(R.id.btn_option3);
		// Each new view starts with clickable buttons, whatever state an earlier view was left in.
		enableOptions();

		imageView_polling = (ImageView) groupFragmentview
				.findViewById(R.id.imageView_polling);
		imageView_enrtries = (ImageView) groupFragmentview
				.findViewById(R.id.imageView_enrtries);

		imageView_enrtries.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView_enrtries
						.getLayoutParams();
				// The width is set to twice the measured height, so a height of 60 px gives a
				// width of 120 px.
				params.width = (imageView_enrtries.getHeight()) * 2;
			}
		});

		poll_question = (TextView) groupFragmentview
				.findViewById(R.id.poll_question);
		textView_totalvotes = (TextView) groupFragmentview
				.findViewById(R.id.textView_totalvotes);

		textView_pollHeading = (TextView) groupFragmentview
				.findViewById(R.id.textView_pollHeading);
		
		PollAction oPoll = (PollAction) this.moAction;
		if (oPoll != null) {
			
			// The vote count is shown only when the poll allows results; INVISIBLE hides it but
			// keeps its space in the layout.
			if(oPoll.isShowResult()){
				textView_totalvotes.setText(oPoll.getVotes()+" Votes");
			}
			else{
				textView_totalvotes.setVisibility(View.INVISIBLE);
			}
			poll_question.setText(oPoll.getQuestion());

			String sUrl = oPoll.getImageUrl();
			// An image is loaded only for a non-empty URL, with the placeholder shown until Ion
			// finishes loading it.
			if (sUrl != null && !sUrl.isEmpty()) {
			  Ion.with(imageView_polling)
				.placeholder(R.drawable.poll_placeholder)
				.load(sUrl);
			}

			sUrl = oPoll.getEntryImgUrl();
			if (sUrl != null && !sUrl.isEmpty()) {
				Ion.with(imageView_enrtries)
				.placeholder(R.drawable.earn_placeholder)
				.load(sUrl);
			}

			// The poll needs at least three choices, or get throws IndexOutOfBoundsException; any
			// extra choices are ignored. Button n shows choice n-1, and its click handler submits
			// the id of that same choice.
			List<DailyPollChoices> listChoices = oPoll.getChoices();
			btn_option1.setText(listChoices.get(0).getChoiceText());
			btn_option2.setText(listChoices.get(1).getChoiceText());
			btn_option3.setText(listChoices.get(2).getChoiceText());
		}
		
		textView_pollHeading.setTypeface(FontsUtil
				.setFontFace(mActivity,
						FontsUtil.PT_SANS_NARROW_BOLD));
		poll_question.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_BOLD));
		btn_option1.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_BOLD));
		btn_option2.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_BOLD));
		btn_option3.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_BOLD));
		textView_totalvotes.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS));

		btn_option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons are disabled before the request so repeated taps don't send it
				// again; onFinish enables them once more.
				disableOptions();
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				if (EarnEntriesDailyPoll.this.moAction != null) {
					submitPollResult(((PollAction) EarnEntriesDailyPoll.this.moAction)
							.getChoices().get(0).getChoiceId());
				}
			}
		});

		btn_option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableOptions();
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				if (EarnEntriesDailyPoll.this.moAction != null) {
					submitPollResult(((PollAction) EarnEntriesDailyPoll.this.moAction)
							.getChoices().get(1).getChoiceId());
				}
			}
		});

		btn_option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableOptions();
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				if (EarnEntriesDailyPoll.this.moAction != null) {
					submitPollResult(((PollAction) EarnEntriesDailyPoll.this.moAction)
							.getChoices().get(2).getChoiceId());
				}

			}
		});

		if (this.moAction != null) {
			// The event name holds the poll order, so order 3 logs "Poll3Question".
			AnalyticsManager.getInstance().LogEvent("Poll"+Long.toString(((PollAction) this.moAction).getOrder())+"Question");
		}

		return groupFragmentview;
	}
	
	private void disableOptions() {
		btn_option1.setEnabled(false);
		btn_option2.setEnabled(false);
		btn_option3.setEnabled(false);
	}
	
	private void enableOptions() {
		btn_option1.setEnabled(true);
		btn_option2.setEnabled(true);
		btn_option3.setEnabled(true);
	}

	/**
	 * Builds the request from the app version, the stored UUID, the poll id and the chosen id,
	 * logs the answer, and sends it; it does nothing once isRquestSend is true.
	 */
	private void submitPollResult(final int choiceId) {

		if(!isRquestSend){

			RequestParams params = new RequestParams();
			params.put("version", StringConstant.VERSION_API_LATEST);
			params.put("uuid", AppPref.getInstance().getUUID());
			PollAction oPoll = (PollAction) this.moAction;
			params.put("pollId", String.valueOf(oPoll.getId()));
			params.put("choiceId", "" + choiceId);
			
			// The long poll order is cast to int for the analytics call.
			AnalyticsManager.getInstance().LogPollAnswer((int)oPoll.getOrder(), choiceId);

			// The loopj handler calls onStart, then onSuccess or onFailure, then onFinish, so the
			// progress dialog shown in onStart is always dismissed in onFinish.
			MeldavoHttpClient.get("pollSubmit", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							LTWProgressDialog.show(mActivity);
						};

						@Override
						public void onSuccess(String response) {
							// If the fragment is detached or its activity is closing, the reply is
							// dropped; onFinish still dismisses the dialog.
							if(!isAdded() || mActivity == null || mActivity.isFinishing() || !isAdded()) {
								return;
							}
							try 
							{
								FunctionsHelper.Log((byte) 3,TAG,response);
								JSONObject mainVotePollObj = new JSONObject(response);

								// The user status is applied first, so the action bar shows the
								// new points before the result fragment is pushed.
								if (mainVotePollObj.has("user_status")) {
									JSONObject oInfo = mainVotePollObj.getJSONObject("user_status");
									AsyncUserStatusRequest.getUserStatus(oInfo, mActivity);
									setActionBar(getResources().getString(R.string.heading_earn_entries),StringConstant.USER_EARNED_ENTRIES,true);
								}

								if (mainVotePollObj.has("poll_results")) {
									JSONObject pollResultObj = mainVotePollObj.getJSONObject("poll_results");
									// Choices
									JSONArray choicArr = pollResultObj.getJSONArray("choices");
									mBundle = new Bundle();
									// Vote counts are stored by position, so three choices give
									// the keys choice0, choice1 and choice2, next to totalVotes.
									for (int i = 0; i < choicArr.length(); i++) {
										JSONObject choiceObj = choicArr.getJSONObject(i);
										mBundle.putInt("choice" + i,choiceObj.getInt("votes"));
									}

									mBundle.putInt("totalVotes", pollResultObj.getInt("votes"));

									// Answer_action
									if (pollResultObj.has("answer_action")) {
										JSONObject jsAction = pollResultObj.getJSONObject("answer_action");
										if (jsAction.has("data")) {
											JSONObject jsData = jsAction.getJSONObject("data");
											if (jsData.has("document")) {
												JSONObject jsDoc = jsData.getJSONObject("document");
												if (jsDoc.has("root")) {
													JSONObject jsRoot = jsDoc.getJSONObject("root");
													if (jsRoot.has("properties")) {
														JSONObject jsProperties = jsRoot.getJSONObject("properties");
														if (jsProperties.has("subviews")) {
															JSONArray jsaSubView = jsProperties.getJSONArray("subviews");
															// These count the image views and labels seen so
															// far, and that count decides which Bundle key each
															// value goes to.
															int nImgUrl = 0;
															int nText = 0;
															for (int i = 0; i < jsaSubView.length(); i++) {
																JSONObject jsComp = jsaSubView.getJSONObject(i);
																if(jsComp.has("class")) {
																	if(jsComp.getString("class").equals("UIImageView")) {
																		if(jsComp.has("properties")) {
																			JSONObject jsProp = jsComp.getJSONObject("properties");
																			if(jsProp.has("imageURL")) {
																				String sUrl = jsProp.getString("imageURL");
												                                // The first image URL (count 0) goes to answerbg,
												                                // the second to answerimg and the third to
												                                // answerbtn. A fourth or later URL falls to default
												                                // and overwrites answerbg. The count grows only when
												                                // an imageURL is present.
												                                switch(nImgUrl){
																					case 1:
																						mBundle.putString("answerimg", sUrl);
																						break;
																					case 2:
																						mBundle.putString("answerbtn", sUrl);
																						break;
																					default:
																						mBundle.putString("answerbg", sUrl);
																						break;
																				}
												                                nImgUrl++;
																			}
																		}
																	}
																	else if(jsComp.getString("class").equals("UILabel")) {
																		if(jsComp.has("properties")) {
																			JSONObject jsProp = jsComp.getJSONObject("properties");
																			if(jsProp.has("text")) {
																				String sText = jsProp.getString("text");
																				// The second label's text becomes answer, and any
																				// other label's text is stored as answertitle, with
																				// later ones overwriting earlier ones. The count
																				// grows for every label that has properties, even
																				// one without text, so a label without text still
																				// shifts which later label counts as second.
																				if (1==nText){
													                                   mBundle.putString("answer", sText);
													                              } else {
													                                   mBundle.putString("answertitle", sText);
													                              }
																			}
																			nText++;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}

									// The result screen opens only when poll_results is present; a
									// reply with only user_status updates the action bar and stays
									// on the poll.
									final PollResultActivity fragment = new PollResultActivity();
									fragment.init(moAction);
									mActivity.pushFragments("TAB_EARN", fragment, true,true, mBundle);
								}

							} catch (JSONException e) {
								// A JSON error reports an entries problem, and any other exception
								// reports a general problem.
								LTWProgressDialog.dismiss();

								FunctionsHelper.Log((byte) 1,TAG + " ",e);
								FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.entries_problem),mActivity);
							} catch (Exception e) {
								FunctionsHelper.Log((byte) 1,TAG + " ",e);
								FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.error_general_problem),mActivity);
							}
							LTWProgressDialog.dismiss();

						}

						@Override
						public void onFailure(Throwable error, String response) {

							try {
								// A null response body shows no dialog; the progress dialog is
								// only dismissed.
								if (response != null) {
									JSONObject mErrorObject = new JSONObject(response);
									// A body without http_error_code gets the generic request
									// error. Otherwise the server's log_message is passed in the
									// title position and app_code in the message position. A
									// failure while showing that dialog is ignored.
									if (!mErrorObject.has("http_error_code")) {
										LTWProgressDialog.dismiss();
										FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.error_httprequest_problem),mActivity);
									} else {
										LTWProgressDialog.dismiss();
										// Server-side error: show its message, ignoring any failure doing so
										try {
											FunctionsHelper.showErrorDialog(mErrorObject.getString("log_message"),mErrorObject.getString("app_code"),mActivity);
										} catch (Exception e2) {
										}
									}
								}
							} catch (Exception e) {
								// Reached when the body is not valid JSON; the generic request
								// error is shown, and a failure doing so is ignored.
								FunctionsHelper.Log((byte) 1,TAG + " ",e);
								try {
									FunctionsHelper.showErrorDialog(getResources().getString(R.string.error_title_oops),getResources().getString(R.string.error_httprequest_problem),mActivity);
								} catch (Exception e1) {
								}

							}
							LTWProgressDialog.dismiss();
						}

						@Override
						public void onFinish() {
							LTWProgressDialog.dismiss();
							enableOptions();
							// The flag is set only after the first request completes, so a tap
							// made while that request is still running can still send a second
							// request.
							isRquestSend = true;
						}
					});
		}
	}


	/**
	 * Wraps the support action bar in a new ActionBarMeldavo on each call to set the title and
	 * points; the counter animates only when animate is true.
	 */
	private void setActionBar(String title, int points, boolean animate) {
		final ActionBar actionBar = mActivity.getSupportActionBar();
		// Custom action bar
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity,actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(points);
		if (animate) {
			ltw_actionbar.animateCounter();
		}
	}

	@Override
	public boolean onBackPressed() {
		// While StringConstant.isDrawing is true the press is consumed and nothing happens.
		// Otherwise the shared dynamic-path state is cleared before the fragment is popped, and
		// the skip is logged by poll order, for example "Poll3Skipped".
		if(!StringConstant.isDrawing) {
			StringConstant.onDynamicPath=false;
			StringConstant.curDynamicPathAction=null;
			mActivity.popFragments();
			
			if(this.moAction!=null) {
				AnalyticsManager.getInstance().LogEvent("Poll"+Long.toString(((PollAction) this.moAction).getOrder())+"Skipped");
			}
		}
		
		// Returns true in both cases, so the press is always treated as handled here.
		return true;
	}
}
