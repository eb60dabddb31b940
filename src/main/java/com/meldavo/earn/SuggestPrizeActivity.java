/*
 * Form screen where the user suggests a prize. onCreate titles the action bar. onCreateView
 * inflates the form, applies fonts and loads the entries image from the "suggest_prize" action
 * when one is available. The submit button closes the keyboard and calls submitPrizeDesc. That
 * method runs validateForm, which stores the trimmed text in prizeDesc, and then posts it to the
 * "suggestPrize" endpoint. On a successful reply the action bar counter is refreshed and, 500 ms
 * later, navigateTo swaps this screen for PrizeSubmittedActivity. Any error is shown in a dialog.
 */
package com.meldavo.earn;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.FormValidateDialogListener;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.SuggestPrizeAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestPrizeActivity extends BaseFragment  implements FormValidateDialogListener{
    private static final String TAG = "SuggestPrizeActivity";
    private TextView textView_suggestHeading,textView_question;
    private EditText editText_prizeDesc;
    private ImageView imageView_enrtries;
    private Button submit_prize;
    /**
     * Trimmed description written by validateForm. submitPrizeDesc reads it only after
     * validateForm returns true, so it always holds the text being posted.
     */
    String prizeDesc;
    /**
     * Null until a suggestion succeeds. A new Handler is created on each success to schedule
     * navigateTo.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the one-argument overload, so the bar shows the current USER_EARNED_ENTRIES without
        // animating the counter.
        setActionBar(getResources().getString(R.string.heading_earn_entries));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.earn_enteries_suggest_prize, container,
                false);

        imageView_enrtries=(ImageView) v.findViewById(R.id.imageView_enrtries_sp);
        editText_prizeDesc=(EditText) v.findViewById(R.id.editText_prizeDesc);
        textView_suggestHeading=(TextView) v.findViewById(R.id.textView_suggestHeading);
        textView_question=(TextView) v.findViewById(R.id.textView_question);
        submit_prize=(Button) v.findViewById(R.id.btn_prize_submit);

        textView_suggestHeading.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_question.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
        editText_prizeDesc.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.HELVETICA));
        submit_prize.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));

        // If actionList is null or has no "suggest_prize" entry, the ImageView keeps whatever the
        // layout gives it. The entry is cast to SuggestPrizeAction, so the map must hold that type
        // under this key.
        if(StringConstant.actionList!=null) {
            Action oAction = StringConstant.actionList.get("suggest_prize");
            if (oAction != null) {
                SuggestPrizeAction oSuggestPrizeAction = (SuggestPrizeAction) oAction;
                String sUrl = oSuggestPrizeAction.getEntriesImgUrl();
                        /* Load the fetched entries image */
                if (sUrl != null && !sUrl.isEmpty()) {
                    // Ion shows the placeholder drawable in the view while the URL loads.
                    Ion.with(imageView_enrtries)
                            .placeholder(R.drawable.earn_placeholder)
                            .load(sUrl);
                }
            }
        }

        submit_prize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
                // The keyboard is closed before submitting, whether or not validation then passes.
                FunctionsHelper.closeSoftKeyboard(mActivity,editText_prizeDesc);
                submitPrizeDesc();
            }
        });
        AnalyticsManager.getInstance().LogEvent("Suggest Prize");
        return v;
    }

    /**
     * When the field is blank, only validateForm's dialog appears and nothing is sent. Otherwise
     * it posts version, uuid, a fixed category "4" and the trimmed text. onStart shows the
     * progress dialog and onFinish dismisses it after either outcome. The earlier dismiss calls
     * inside the callbacks only hide it sooner.
     */
    public void submitPrizeDesc(){
        if(validateForm()){
            RequestParams params = new RequestParams();
            params.put("version", StringConstant.VERSION_API_LATEST);
            params.put("uuid", AppPref.getInstance().getUUID());
            params.put("category", "4");
            params.put("text", prizeDesc);

            MeldavoHttpClient.post("suggestPrize", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            // Initiated the request
                            LTWProgressDialog.show(mActivity);
                        }

                        @Override
                        public void onSuccess(String response) {
                            // Successfully got a response
                            final JSONObject mainFeedbackJson;
                            try {
                                FunctionsHelper.Log((byte)3,TAG,response);
                                mainFeedbackJson = new JSONObject(response);
                                LTWProgressDialog.dismiss();
                                // Only an explicit suggestion_successful of true moves on. A
                                // missing key or a false value leaves the form on screen with no
                                // dialog, and onFinish still clears the progress dialog.
                                if (mainFeedbackJson.has("suggestion_successful")) {

                                    if (mainFeedbackJson.getBoolean("suggestion_successful")) {
                                        // Set Points and Animate to counter
                                        if (mainFeedbackJson.has("user_status")) {
                                            // user_status is optional. When it is present it goes
                                            // to AsyncUserStatusRequest, and the bar is rebuilt
                                            // through the three-argument overload with pointsInc
                                            // true, which animates the counter.
                                            AsyncUserStatusRequest.getUserStatus(mainFeedbackJson.getJSONObject("user_status"),mActivity);
                                            setActionBar(getResources().getString(R.string.heading_earn_entries),StringConstant.USER_EARNED_ENTRIES, true);
                                        }

                                        AnalyticsManager.getInstance().LogEvent(8L,"Prize Suggested");

                                        // navigateTo runs 500 ms after this point. It is not tied
                                        // to whether user_status was present.
                                        mHandler = new Handler();
                                        mHandler.postDelayed(navigateTo, 500L);

                                    }
                                }
                            }catch(JSONException e){
                                // A JSONException, from an unparseable body or a field of the
                                // wrong type, shows the entries_problem message. Any other
                                // exception falls to the general-problem message below.
                                FunctionsHelper.Log((byte)1,"SuggestPrizeActivity:suggestPrize:",e);
                                LTWProgressDialog.dismiss();
                                FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                                        mActivity.getResources().getString(R.string.entries_problem),
                                        mActivity);
                            }catch(Exception e){
                                FunctionsHelper.Log((byte)1,"SuggestPrizeActivity:suggestPrize:",e);
                                LTWProgressDialog.dismiss();
                                FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                                        mActivity.getResources().getString(R.string.error_general_problem),
                                        mActivity);
                            }
                        }

                        // The error body is parsed as JSON. If it has http_error_code, the
                        // server's log_message becomes the dialog title and app_code the message,
                        // and if either key is missing no dialog is shown. A body without that
                        // key, or one that is not JSON, gets the general-problem dialog.
                        @Override
                        public void onFailure(Throwable e, String response) {
                            // Response failed :(
                            final JSONObject mainFeedbackJson;
                            try {
                                FunctionsHelper.Log((byte)3,TAG,response);
                                mainFeedbackJson = new JSONObject(response);
                                if (mainFeedbackJson.has("http_error_code")) {
                                    // HTTP Error Code
                                    LTWProgressDialog.dismiss();
                                    try {
                                        // Show the server's error message
                                        FunctionsHelper.showErrorDialog(mainFeedbackJson.getString("log_message"),
                                                mainFeedbackJson.getString("app_code"), mActivity);
                                    } catch (Exception e1) {

                                    }
                                } else {
                                    // Invalid Json error response
                                    LTWProgressDialog.dismiss();
                                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                                            mActivity.getResources().getString(R.string.error_general_problem),
                                            mActivity);
                                }
                            } catch (JSONException e1) {
                                // The response is not in JSON format
                                LTWProgressDialog.dismiss();
                                FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                                        mActivity.getResources().getString(R.string.error_general_problem),
                                        mActivity);
                            }catch (Exception e1){
                                // This branch does not dismiss the progress dialog itself and
                                // leaves that to onFinish.
                                FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                                        mActivity.getResources().getString(R.string.error_general_problem),
                                        mActivity);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Completed the request (either success or failure)
                            LTWProgressDialog.dismiss();
                        }
                    });
        }
    }


    /**
     * Rebuilds the custom action bar with an explicit points value and home-up enabled. When
     * pointsInc is true it also runs the counter animation.
     */
    private void setActionBar(String title, int points, boolean pointsInc){
        ActionBar actionBar=mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar=new ActionBarMeldavo(mActivity,actionBar);
        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(points);
        ltw_actionbar.setActionBarHomeUp(true);
        if(pointsInc)
            ltw_actionbar.animateCounter();

    }

    /*Validate Form*/
    @Override
    public boolean validateForm(){
        // The text is trimmed before the check, so whitespace-only input such as "   " has length
        // 0, fails validation and shows the required-field dialog.
        prizeDesc=editText_prizeDesc.getText().toString().trim();

        if(prizeDesc.length() == 0 ){
            FunctionsHelper.showErrorDialog("Required Field", "Prize Description is Required.", mActivity);
            return false;
        }
        return true;
    }

    @Override
	public boolean onBackPressed() {
        // Back clears the dynamic-path flag and its current action before popping, so an abandoned
        // form does not leave the dynamic path active. Returning true marks the press as handled.
        StringConstant.onDynamicPath=false;
        StringConstant.curDynamicPathAction = null;
		mActivity.popFragments();

		return true;
	}

    /**
     * Runs on mHandler after a successful submit. It calls popPollFragments first, then pushes a
     * new PrizeSubmittedActivity under the "TAB_EARN" tag.
     */
    private Runnable navigateTo = new Runnable() {
        @Override
        public void run() {
            mActivity.popPollFragments();
            mActivity.pushPollFragments("TAB_EARN", new PrizeSubmittedActivity(), true, true, null);
        }
    };

    /**
     * Same as the three-argument overload, but the points always come from
     * StringConstant.USER_EARNED_ENTRIES and the counter is never animated.
     */
    private void setActionBar(String title) {
        ActionBar actionBar=mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar=new ActionBarMeldavo(mActivity,actionBar);
        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);

    }
}
