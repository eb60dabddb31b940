/*
 * Shows the vote breakdown for a rated prize: percentages and progress bars for one to five stars,
 * the total vote count and the prize description, all taken from the bundle PrizeRateActivity
 * builds. The Earn More button closes the screen and posts the next state of an active compound or
 * dynamic path, while back clears the dynamic path. If the bundle has no "ratingsArray", the stats
 * views keep their layout defaults and only the button is wired.
 */
package com.meldavo.earn;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PrizeRateResultActivity extends BaseFragment {

    private TextView textView_pollHeading, textView_prizeDescription, text_rating_1, text_rating_2, text_rating_3,
            text_rating_4, text_rating_5, textView_totalVotes;
    private ProgressBar progressBar_1star, progressBar_2star, progressBar_3star, progressBar_4star, progressBar_5star;
    private Button btn_earn_more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(getResources().getString(R.string.heading_earn_entries));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.earn_enteries_rate_prize_result, container, false);

        // The arguments are read with the same keys PrizeRateActivity writes: "ratingsArray",
        // "description1" and "description2".
        Bundle bundle = getArguments();
        int[] ratingsArray = bundle.getIntArray("ratingsArray");
        btn_earn_more = (Button) v.findViewById(R.id.btn_earn_more);
        if (ratingsArray != null) {
            int rating;
            text_rating_5 = (TextView) v.findViewById(R.id.text_rating_5);
            text_rating_4 = (TextView) v.findViewById(R.id.text_rating_4);
            text_rating_3 = (TextView) v.findViewById(R.id.text_rating_3);
            text_rating_2 = (TextView) v.findViewById(R.id.text_rating_2);
            text_rating_1 = (TextView) v.findViewById(R.id.text_rating_1);
            textView_pollHeading = (TextView) v.findViewById(R.id.textView_pollHeading);
            textView_prizeDescription = (TextView) v.findViewById(R.id.textView_prizeDescription);
            textView_totalVotes = (TextView) v.findViewById(R.id.textView_totalVotes);
            progressBar_1star = (ProgressBar) v.findViewById(R.id.progressBar_1star);
            progressBar_2star = (ProgressBar) v.findViewById(R.id.progressBar_2star);
            progressBar_3star = (ProgressBar) v.findViewById(R.id.progressBar_3star);
            progressBar_4star = (ProgressBar) v.findViewById(R.id.progressBar_4star);
            progressBar_5star = (ProgressBar) v.findViewById(R.id.progressBar_5star);

            textView_prizeDescription.setText(bundle.getString("description1") + "\n" + bundle.getString("description2"));

            textView_pollHeading.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
            textView_prizeDescription.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
            text_rating_1.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
            text_rating_2.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
            text_rating_3.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
            text_rating_4.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
            text_rating_5.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
            textView_totalVotes.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
            btn_earn_more.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));

            // Index 5 is the total of all votes. With {2,0,1,3,4,10} the heading reads "10 Votes",
            // and FunctionsHelper.getPercentage turns each star count into its share of 10.
            rating = ratingsArray[5];
            textView_totalVotes.setText(rating + " Votes");
            // voteByStars
            for (int i = 0; i < ratingsArray.length; i++) {
                // The loop also visits index 5, but the switch has no case for it, so the total is
                // never drawn as a bar. Each percentage serves both as the label text and as the
                // bar's progress.
                int result = (FunctionsHelper.getPercentage(ratingsArray[i], rating));

                switch (i) {
                    case 0:
                        text_rating_1.setText(result + "%");
                        progressBar_1star.setProgress(result);
                        break;
                    case 1:
                        text_rating_2.setText(result + "%");
                        progressBar_2star.setProgress(result);
                        break;
                    case 2:
                        text_rating_3.setText(result + "%");
                        progressBar_3star.setProgress(result);
                        break;
                    case 3:
                        text_rating_4.setText(result + "%");
                        progressBar_4star.setProgress(result);
                        break;
                    case 4:
                        text_rating_5.setText(result + "%");
                        progressBar_5star.setProgress(result);
                        break;
                }
            }
        }

        // Earn More pops this fragment first and then posts the next path state. The compound path
        // is checked first, so it wins when both flags are set; with neither flag set, only the
        // pop happens.
        btn_earn_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
                AnalyticsManager.getInstance().LogEvent("Earn More - Rate Prize");
                mActivity.popFragments();
                if (StringConstant.onCompoundPath) {
                    FunctionsHelper.PostNextCompoundPathState();
                } else if (StringConstant.onDynamicPath) {
                    FunctionsHelper.PostNextDynamicPathState();
                }

            }
        });


        AnalyticsManager.getInstance().LogEvent("Rate Prize Results");
        return v;
    }

    @Override
    public boolean onBackPressed() {
        // Clears the dynamic-path state before popping, so a back press abandons the path instead
        // of posting its next state.
        StringConstant.onDynamicPath = false;
        StringConstant.curDynamicPathAction = null;
        mActivity.popFragments();
        return true;
    }

    /**
     * Always shows the global StringConstant.USER_EARNED_ENTRIES with no animation, and wraps the
     * activity's support action bar in a new ActionBarMeldavo on each call.
     */
    private void setActionBar(String title) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);

        ltw_actionbar.setActionBarTitle(title);
        ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        ltw_actionbar.setActionBarHomeUp(true);
    }
}
