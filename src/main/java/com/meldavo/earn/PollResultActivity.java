/*
 * Shows the results of a poll as a fragment. The poll comes from the action passed to init() or
 * restored from the saved state, and the vote counts come from the fragment arguments.
 * onCreateView fills in the question, the three choice texts and each choice's share of the votes.
 * It labels the next button by where the current action sits in the dynamic path sequence. A click
 * either opens PollAnswerActivity with the same action and arguments, or pops back and advances
 * the compound or dynamic path.
 */
package com.meldavo.earn;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.base.BaseFragment;
import com.meldavo.models.Action;
import com.meldavo.models.DailyPollChoices;
import com.meldavo.models.PollAction;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Result for poll
 *
 */
public class PollResultActivity extends BaseFragment {

    private static final String TAG = "PollResultActivity";

    private TextView textView_pollHeading;
    private TextView textView_question;
    private TextView textView_choiceText1;
    private TextView textView_choiceText2;
    private TextView textView_choiceText3;
    private TextView textView_choice1;
    private TextView textView_choice2;
    private TextView textView_choice3;
    private TextView textView_totalVotes;
    private Button next_poll;

    private ProgressBar progressbar_choice1;
    private ProgressBar progressbar_choice2;
    private ProgressBar progressbar_choice3;
    private static final String BUNDLE_ACTION = "BUNDLE_ACTION";


    /**
     * Set by init() before the fragment is shown, saved under BUNDLE_ACTION, and cast to
     * PollAction wherever poll data is read.
     */
    private Action moAction = null;
    public void init(Action oAction) {
        moAction = oAction;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Nothing is written when no action was set, so the restore in onCreateView then gets null
        // back.
        if (moAction != null) {
            outState.putSerializable(BUNDLE_ACTION, moAction);
        }
    }

    /**
     * The fragment arguments. They are read again in the click handler and passed unchanged to
     * PollAnswerActivity.
     */
    Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is recreated, restore the action saved by onSaveInstanceState().
        if (moAction == null && savedInstanceState != null)  {
            // Only runs when init() was not called on this instance, as after the system recreates
            // the fragment.
            moAction = (PollAction) savedInstanceState.getSerializable(BUNDLE_ACTION);
        }
        else if(savedInstanceState == null)
            Log.e(TAG,"SAVED INSTANCE STATE NULL");

        View result_view = inflater.inflate(R.layout.earn_enteries_poll_result, container, false);
        final ImageView bannerImage = (ImageView) result_view.findViewById(R.id.banner_image);
        // Posting defers the resize until after layout, when getWidth() has a real value. The
        // height keeps a 1600:206 ratio using integer maths, so a width of 1080 gives
        // 1080*206/1600 = 139 px.
        bannerImage.post(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
                layoutParams.height =
                        bannerImage.getWidth() * 206 / 1600;
                bannerImage.setLayoutParams(layoutParams);
            }
        });

        textView_pollHeading=(TextView)result_view.findViewById(R.id.textView_pollHeading);
        textView_question=(TextView)result_view.findViewById(R.id.textView_question);
        textView_choiceText1=(TextView)result_view.findViewById(R.id.textView_choiceText1);
        textView_choiceText2=(TextView)result_view.findViewById(R.id.textView_choiceText2);
        textView_choiceText3=(TextView)result_view.findViewById(R.id.textView_choiceText3);
        textView_choice1=(TextView)result_view.findViewById(R.id.textView_choice1);
        textView_choice2=(TextView)result_view.findViewById(R.id.textView_choice2);
        textView_choice3=(TextView)result_view.findViewById(R.id.textView_choice3);
        progressbar_choice1=(ProgressBar)result_view.findViewById(R.id.progressbar_choice1);
        progressbar_choice2=(ProgressBar)result_view.findViewById(R.id.progressbar_choice2);
        progressbar_choice3=(ProgressBar)result_view.findViewById(R.id.progressbar_choice3);
        textView_totalVotes=(TextView)result_view.findViewById(R.id.textView_totalVotes);
        next_poll=(Button)result_view.findViewById(R.id.btn_nextPoll);

        textView_pollHeading.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));
        textView_question.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
        textView_choiceText1.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
        textView_choiceText2.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
        textView_choiceText3.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
        textView_choice1.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
        textView_choice2.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
        textView_choice3.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_BOLD));
        textView_totalVotes.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS));
        next_poll.setTypeface(FontsUtil.setFontFace(mActivity, FontsUtil.PT_SANS_NARROW_BOLD));

        mBundle = getArguments();
        // Expects getArguments() to be non-null, with "totalVotes" and the per-choice counts
        // "choice0" to "choice2". Missing counts default to 0.
        if(mBundle.size() != 0){
            int total_votes = mBundle.getInt("totalVotes", 0);
            // The total is shown only when the poll allows it. INVISIBLE rather than GONE keeps
            // the surrounding layout in place.
            if(((PollAction)moAction).isShowResult()){
                textView_totalVotes.setText(total_votes + " Votes");
                textView_totalVotes.setVisibility(View.VISIBLE);
            }else{
                textView_totalVotes.setVisibility(View.INVISIBLE);
            }
            float percentage = 0;
            // Each share is count / total * 100, done in float and rounded once for both the bar
            // and the label. For 3 of 8 votes this gives 37.5, which rounds to 38 and shows as
            // "38%". With a total of 0 and a count of 0 the result is NaN, which rounds to 0.
            percentage = ((float) mBundle.getInt("choice0", 0) / (float) total_votes) * 100;
            progressbar_choice1.setProgress(Math.round(percentage));
            textView_choice1.setText(Math.round(percentage) + "%");

            percentage = ((float) mBundle.getInt("choice1", 0) / (float) total_votes) * 100;
            progressbar_choice2.setProgress(Math.round(percentage));
            textView_choice2.setText(Math.round(percentage) + "%");

            percentage = ((float) mBundle.getInt("choice2", 0) / (float) total_votes) * 100;
            progressbar_choice3.setProgress(Math.round(percentage));
            textView_choice3.setText(Math.round(percentage) + "%");

            PollAction oPoll = (PollAction)moAction;
            if(oPoll != null) {
                textView_question.setText(oPoll.getQuestion());
                // Index 0 to 2 must exist, so the poll needs at least three choices. They are
                // shown in the same order as the "choice0" to "choice2" counts.
                List<DailyPollChoices> listChoices = oPoll.getChoices();
                textView_choiceText1.setText(listChoices.get(0).getChoiceText());
                textView_choiceText2.setText(listChoices.get(1).getChoiceText());
                textView_choiceText3.setText(listChoices.get(2).getChoiceText());
            }
        }

        ArrayList<String> aActions = StringConstant.dynamicPathAction.getActionsSequence();
        int nLen = aActions.size();
        if(moAction != null){
            String sCurAction = moAction.getName();
            // Finds the current action in the path sequence. If it is the last entry, the button
            // reads "EARN MORE"; otherwise it reads "NEXT >". If the name is not found, the
            // layout's text is kept.
            for(int i=0; i<nLen; i++){
                if(aActions.get(i).equals(sCurAction)){
                    if((i+1) < nLen){
                        next_poll.setText("NEXT >");
                    }else{
                        next_poll.setText("EARN MORE");
                    }
                    break;
                }
            }

        }
        next_poll.setOnClickListener(new View.OnClickListener() {

            // Each view creation gets a new listener, so this flag blocks repeat clicks only for
            // the current view.
            private boolean clickedOnce = false;
            @Override
            public void onClick(View v) {
                if(!clickedOnce){

                    FunctionsHelper.Log((byte) Log.DEBUG, TAG, "Clicked Poll Result Next Button");
                    clickedOnce = true;
                    // Compares against the label set above, so renaming that text also changes
                    // whether this event is logged.
                    if(((Button)v).getText().equals("EARN MORE")){
                        AnalyticsManager.getInstance().LogEvent("Earn More - Poll");
                    }

                    String sUrlbg = mBundle.getString("answerbg");
                    // Without an answer background, two fragments are popped and the path moves
                    // on. The compound path is checked first, so it wins when both flags are set.
                    if((sUrlbg == null) || sUrlbg.isEmpty()) {
                        mActivity.popFragments();
                        mActivity.popFragments();

                        if (StringConstant.onCompoundPath) {
                            FunctionsHelper.PostNextCompoundPathState();
                        }else if(StringConstant.onDynamicPath){
                            FunctionsHelper.PostNextDynamicPathState();
                        }

                    }else{
                        // Only this screen is popped before the answer screen is pushed on the
                        // earn tab. The action and the same arguments are handed over, so it can
                        // reuse them.
                        mActivity.popFragments();

                        PollAnswerActivity fragment = new PollAnswerActivity();

                        fragment.init(moAction);
                        mActivity.pushFragments("TAB_EARN", fragment, true, true, mBundle);
                    }
                }
            }
        });

        if (moAction != null){
            // The event name includes the poll's order, so order 2 logs "Poll2Results".
            AnalyticsManager.getInstance().LogEvent("Poll" + Long.toString(((PollAction)moAction).getOrder()) + "Results");

        }
        return result_view;

    }

    @Override
    public boolean onBackPressed() {

        if(!StringConstant.isDrawing) {
            // Leaving by back clears the dynamic path state, then pops two fragments, the same as
            // the no-answer-background branch but without moving the path on.
            StringConstant.onDynamicPath = false;
            StringConstant.curDynamicPathAction = null;

            mActivity.popFragments();
            mActivity.popFragments();
        }
        return true;
    }
}
