/*
 * Shows the prize to be rated with its image, description and vote count, sends the user's
 * one-to-five-star choice to the server, then opens the result screen with the returned vote
 * breakdown. onCreateView reads the "rate_prize" action and the first prize item of type 2 from
 * StringConstant, and makes this fragment the listener for the five rating rows. onClick lights
 * the chosen stars and calls ratePrize. On success, ratePrize fills mBundle and posts navigateTo
 * half a second later, and navigateTo hands mBundle to PrizeRateResultActivity. The action bar is
 * drawn by one of two setActionBar overloads; the three-argument one animates the entries counter
 * after the server returns a user status.
 */
package com.meldavo.earn;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.meldavo.models.PrizeItems;
import com.meldavo.models.RatePrizeAction;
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

public class PrizeRateActivity extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BaseFragment";
    private RelativeLayout prize_rate_rating1, prize_rate_rating2, prize_rate_rating3, prize_rate_rating4,
            prize_rate_rating5;
    private ImageView imageView_prizeImage, imageView_enrtries, imageView_star1, imageView_star2, imageView_star3,
            imageView_star4, imageView_star5;
    private TextView textView_rateHeading, textView_prizeDescription, textView_star1, textView_star2, textView_star3,
            textView_star4, textView_star5, textView_footerText, textView_totalvotes;
    /**
     * Written by ratePrize's success handler and read by navigateTo. Every successful rating
     * replaces it with a fresh Bundle, so a later tap never carries keys from an earlier response.
     */
    private Bundle mBundle;
    /**
     * Created inside the success callback only to delay navigateTo; a Handler made with no
     * arguments binds to the looper of the thread running that callback.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar shows the entries count already held in
        // StringConstant.USER_EARNED_ENTRIES, with no counter animation.
        setActionBar(getResources().getString(R.string.heading_earn_entries));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.earn_enteries_rate_prize, container, false);

        prize_rate_rating1 = (RelativeLayout) v.findViewById(R.id.prize_rate_rating1);
        prize_rate_rating2 = (RelativeLayout) v.findViewById(R.id.prize_rate_rating2);
        prize_rate_rating3 = (RelativeLayout) v.findViewById(R.id.prize_rate_rating3);
        prize_rate_rating4 = (RelativeLayout) v.findViewById(R.id.prize_rate_rating4);
        prize_rate_rating5 = (RelativeLayout) v.findViewById(R.id.prize_rate_rating5);

        imageView_prizeImage = (ImageView) v.findViewById(R.id.imageView_prizeImage);
        imageView_enrtries = (ImageView) v.findViewById(R.id.imageView_enrtries);
        imageView_star1 = (ImageView) v.findViewById(R.id.imageView_star1);
        imageView_star2 = (ImageView) v.findViewById(R.id.imageView_star2);
        imageView_star3 = (ImageView) v.findViewById(R.id.imageView_star3);
        imageView_star4 = (ImageView) v.findViewById(R.id.imageView_star4);
        imageView_star5 = (ImageView) v.findViewById(R.id.imageView_star5);

        textView_rateHeading = (TextView) v.findViewById(R.id.textView_rateHeading);
        textView_prizeDescription = (TextView) v.findViewById(R.id.textView_prizeDescription);
        textView_star1 = (TextView) v.findViewById(R.id.textView_star1);
        textView_star2 = (TextView) v.findViewById(R.id.textView_star2);
        textView_star3 = (TextView) v.findViewById(R.id.textView_star3);
        textView_star4 = (TextView) v.findViewById(R.id.textView_star4);
        textView_star5 = (TextView) v.findViewById(R.id.textView_star5);
        textView_footerText = (TextView) v.findViewById(R.id.textView_footerText);
        textView_totalvotes = (TextView) v.findViewById(R.id.textView_totalvotes);

        textView_rateHeading.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_prizeDescription.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
        textView_star1.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_star2.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_star3.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_star4.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_star5.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_footerText.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_totalvotes.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));

        // The cast assumes the entry under "rate_prize" is a RatePrizeAction. A missing entry, or
        // a null or empty image URL, leaves the entries image at its layout default.
        Action oAction = StringConstant.actionList.get("rate_prize");
        if (oAction != null) {
            RatePrizeAction oRatePrizeAction = (RatePrizeAction) oAction;
            String sUrl = oRatePrizeAction.getEntriesImgUrl();

            if (sUrl != null && !sUrl.isEmpty()) {
                Ion.with(imageView_enrtries)
                        // add a placeholder
                        .placeholder(R.drawable.earn_placeholder)
                        // load the url
                        .load(sUrl);
            }
        }

        // Only the first prize item whose type equals 2 is displayed, and the loop stops there. If
        // no item matches, the prize image and both texts keep what the layout gives them.
        int nLen = StringConstant.prize_items.size();
        for (int i = 0; i < nLen; i++) {
            PrizeItems oPrice = StringConstant.prize_items.get(i);
            if (oPrice.getPrizeType() == 2) {
                String sUrl = oPrice.getPrizeImageUrl();
                if (sUrl != null && !sUrl.isEmpty()) {
                    Ion.with(imageView_prizeImage)
                            // add a placeholder
                            .placeholder(R.drawable.prize_placeholder)
                            // load the url
                            .load(sUrl);
                }

                textView_prizeDescription.setText(oPrice.getPrizeDescription1() + "\n" + oPrice.getPrizeDescription2());
                // Appending the empty string makes the value a String, so setText shows it as
                // text; a bare int would select TextView's resource-id overload.
                textView_totalvotes.setText(oPrice.getPrizeRating() + "");
                break;
            }
        }

        // All five rows share this fragment as their listener, and onClick tells them apart by
        // comparing view identity.
        prize_rate_rating1.setOnClickListener(this);
        prize_rate_rating2.setOnClickListener(this);
        prize_rate_rating3.setOnClickListener(this);
        prize_rate_rating4.setOnClickListener(this);
        prize_rate_rating5.setOnClickListener(this);

        AnalyticsManager.getInstance().LogEvent("Rate Prize");
        return v;
    }

    @Override
    public void onClick(View v) {
        PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
        // Each branch sets stars 1 through n to star_on for the tapped row n and then sends n. For
        // example, row 3 lights stars 1 to 3 and runs ratePrize(3).
        if (v == prize_rate_rating1) {
            imageView_star1.setImageResource(R.drawable.star_on);
            ratePrize(1);
        } else if (v == prize_rate_rating2) {
            imageView_star1.setImageResource(R.drawable.star_on);
            imageView_star2.setImageResource(R.drawable.star_on);
            ratePrize(2);
        } else if (v == prize_rate_rating3) {
            imageView_star1.setImageResource(R.drawable.star_on);
            imageView_star2.setImageResource(R.drawable.star_on);
            imageView_star3.setImageResource(R.drawable.star_on);
            ratePrize(3);
        } else if (v == prize_rate_rating4) {
            imageView_star1.setImageResource(R.drawable.star_on);
            imageView_star2.setImageResource(R.drawable.star_on);
            imageView_star3.setImageResource(R.drawable.star_on);
            imageView_star4.setImageResource(R.drawable.star_on);
            ratePrize(4);
        } else if (v == prize_rate_rating5) {
            imageView_star1.setImageResource(R.drawable.star_on);
            imageView_star2.setImageResource(R.drawable.star_on);
            imageView_star3.setImageResource(R.drawable.star_on);
            imageView_star4.setImageResource(R.drawable.star_on);
            imageView_star5.setImageResource(R.drawable.star_on);
            ratePrize(5);
        }
    }

    /**
     * Sends a GET to the "ratePrize" endpoint with the API version, the stored UUID and the star
     * count as string parameters. The anonymous handler shows the progress dialog in onStart and
     * dismisses it in onFinish. The catch blocks dismiss it earlier so it is gone before an error
     * dialog opens.
     */
    private void ratePrize(final int numStars) {
        RequestParams params = new RequestParams();
        params.put("version", StringConstant.VERSION_API_LATEST);
        params.put("uuid", AppPref.getInstance().getUUID());
        params.put("numStars", "" + numStars);
        MeldavoHttpClient.get("ratePrize", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                LTWProgressDialog.show(mActivity);
            }

            @Override
            public void onSuccess(final String response) {
                try {
                    // log output if needed for testing
                    FunctionsHelper.Log((byte) 3, TAG, response);

                    JSONObject ratePrizeObj = new JSONObject(response);
                    // A missing or false "rating_successful" enters no branch. Nothing navigates
                    // and no error dialog appears; only the dismissal in onFinish runs.
                    if (ratePrizeObj.has("rating_successful") && ratePrizeObj.getBoolean("rating_successful")) {
                        AnalyticsManager.getInstance().LogEvent(8L, "Prize Rated", "Stars", Integer.toString(numStars));

                        // When the response carries "user_status", that object goes to
                        // AsyncUserStatusRequest. The action bar is then redrawn with
                        // StringConstant.USER_EARNED_ENTRIES and the counter animation.
                        if (ratePrizeObj.has("user_status")) {
                            //get latest user status.
                            AsyncUserStatusRequest.getUserStatus(ratePrizeObj.getJSONObject("user_status"), mActivity);
                            setActionBar(getResources().getString(R.string.heading_earn_entries),
                                    StringConstant.USER_EARNED_ENTRIES, true);
                        }

                        mBundle = new Bundle();
                        // Without a "prize" object the bundle stays empty, so the result screen
                        // finds no ratingsArray and draws no percentages. A present "prize" must
                        // have a "date" string; otherwise getString throws and the first catch
                        // shows the entries error.
                        if (ratePrizeObj.has("prize")) {
                            JSONObject prizeObj = ratePrizeObj.getJSONObject("prize");
                            String date = prizeObj.getString("date");

                            FunctionsHelper.Log((byte) 3, "date", date);
                            if (prizeObj.has("rating_details")) {
                                JSONObject ratingDetailsObj = prizeObj.getJSONObject("rating_details");
                                int rating = 0;
                                // The loop sums the counts under keys "1" up to the object's key
                                // count, so it expects keys numbered one after another from 1. For
                                // example, {"1":2,"2":0,"3":1,"4":3,"5":4} gives a total of 10 and
                                // a ratingsArray of {2,0,1,3,4,10}. A missing key among "1" to
                                // "5", or a value that is not an integer, throws JSONException and
                                // lands in the first catch.
                                for (int i = 1; i <= ratingDetailsObj.length(); i++) {
                                    rating += ratingDetailsObj.getInt(String.valueOf(i));
                                }
                                // Indexes 0 to 4 hold the counts for one to five stars. Index 5
                                // holds the total, which the result screen shows as its vote count
                                // and uses as the divisor for every percentage.
                                int[] ratingsArray = {ratingDetailsObj.getInt("1"), ratingDetailsObj.getInt("2"),
                                        ratingDetailsObj.getInt("3"), ratingDetailsObj.getInt("4"),
                                        ratingDetailsObj.getInt("5"), rating};
                                mBundle.putIntArray("ratingsArray", ratingsArray);
                            }

                            if (prizeObj.has("description1")) {
                                mBundle.putString("description1", prizeObj.getString("description1"));
                            }
                            if (prizeObj.has("description2")) {
                                mBundle.putString("description2", prizeObj.getString("description2"));
                            }
                        }
                        // navigateTo runs 500 ms later, which leaves the lit stars and any counter
                        // animation on screen briefly before the fragments change.
                        mHandler = new Handler();
                        mHandler.postDelayed(navigateTo, 500);
                    }
                } catch (JSONException jsonError) {
                    // This first catch handles malformed JSON or a missing field and shows the
                    // entries_problem message. Any other exception falls to the next catch and
                    // gets the general problem message.
                    FunctionsHelper.Log((byte) 1, "PrizeRateActivity:ratePrize:", jsonError);
                    LTWProgressDialog.dismiss();
                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                            mActivity.getResources().getString(R.string.entries_problem), mActivity);
                } catch (Exception unexpectedError) {
                    FunctionsHelper.Log((byte) 1, "PrizeRateActivity:ratePrize:", unexpectedError);
                    LTWProgressDialog.dismiss();
                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                            mActivity.getResources().getString(R.string.error_general_problem), mActivity);
                }
            }

            // The error body is parsed as JSON. If it has "http_error_code", the server's
            // "log_message" becomes the dialog title and "app_code" its message; a failure reading
            // either field is swallowed, so no dialog is shown. A body without that key, or one
            // that is not JSON, gets the generic HTTP problem dialog.
            @Override
            public void onFailure(final Throwable e, String response) {
                //check if we have error code from server
                JSONObject mainVotePollObj;
                try {
                    // log output if needed for testing
                    FunctionsHelper.Log((byte) 3, TAG, response);

                    mainVotePollObj = new JSONObject(response);
                    if (mainVotePollObj.has("http_error_code")) {
                        LTWProgressDialog.dismiss();
                        try {
                            FunctionsHelper.showErrorDialog(mainVotePollObj.getString("log_message"),
                                    mainVotePollObj.getString("app_code"), mActivity);
                        } catch (Exception innerError) {
                            // do nothing.
                        }
                    } else {
                        LTWProgressDialog.dismiss();
                        FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                                mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
                    }
                } catch (JSONException jsonError) {
                    LTWProgressDialog.dismiss();
                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                            mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
                } catch (Exception unexpectedError) {
                    // This branch does not dismiss the progress dialog itself; that is left to
                    // onFinish, which runs afterwards.
                    FunctionsHelper.showErrorDialog(mActivity.getResources().getString(R.string.error_title_oops),
                            mActivity.getResources().getString(R.string.error_httprequest_problem), mActivity);
                }
            }

            @Override
            public void onFinish() {
                // onFinish called after onFailure and onSuccess both.
                LTWProgressDialog.dismiss();
            }
        });
    }

    /**
     * Sets the title and the given entries count, and runs the counter animation only when
     * pointsInc is true. Each call wraps the activity's support action bar in a new
     * ActionBarMeldavo, and the one-argument overload below always uses the global count with no
     * animation.
     */
    private void setActionBar(String title, int points, boolean pointsInc) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);

        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(points);
        ltw_actionbar.setActionBarHomeUp(true);
        if (pointsInc) {
            ltw_actionbar.animateCounter();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The dynamic-path flags are cleared before popping, so a back press leaves that path
        // instead of continuing it. The result screen's Earn More button, by contrast, posts the
        // path's next state.
        StringConstant.onDynamicPath = false;
        StringConstant.curDynamicPathAction = null;
        mActivity.popFragments();
        return true;
    }

    private void setActionBar(String title) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);

        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }

    /**
     * Pops the poll fragments and pushes the result screen on the "TAB_EARN" tab with mBundle. The
     * result screen therefore gets whatever bundle the latest successful response built.
     */
    private Runnable navigateTo = new Runnable() {

        @Override
        public void run() {
            mActivity.popPollFragments();
            mActivity.pushPollFragments("TAB_EARN", new PrizeRateResultActivity(), true, true, mBundle);
        }
    };
}
