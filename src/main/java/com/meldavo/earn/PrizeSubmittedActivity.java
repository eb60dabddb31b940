/*
 * Confirmation screen shown after a prize suggestion. onCreateView inflates the layout, applies
 * fonts to the heading, thanks text and button, and logs a "Suggest Prize Results" event. The
 * earn-more button plays a sound, calls mActivity.popFragments(), logs an event and then posts the
 * next step of whichever path flag in StringConstant is set. Back clears the dynamic-path state
 * before popping.
 */
package com.meldavo.earn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.base.BaseFragment;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PrizeSubmittedActivity extends BaseFragment {
	private TextView textView_suggestHeading,textView_thanks;
	private Button btn_earn_more;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.earn_enteries_suggest_prize_submit,
				container, false);

		textView_suggestHeading = (TextView) v
				.findViewById(R.id.textView_suggestHeading);
		textView_thanks = (TextView) v.findViewById(R.id.textView_thanks);
		btn_earn_more = (Button) v.findViewById(R.id.btn_earn_more);

		textView_suggestHeading.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		textView_thanks.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS));
		btn_earn_more.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));


		btn_earn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				mActivity.popFragments();
                AnalyticsManager.getInstance().LogEvent("Earn More - Suggest Prize");
                // The compound path is checked first, so if both flags are true only the compound
                // state is posted. If neither flag is set, no path state is posted.
                if(StringConstant.onCompoundPath){
                    FunctionsHelper.PostNextCompoundPathState();
                }else if(StringConstant.onDynamicPath){
                    FunctionsHelper.PostNextDynamicPathState();
                }
			}
		});

        AnalyticsManager.getInstance().LogEvent("Suggest Prize Results");

		return v;
	}

    @Override
	public boolean onBackPressed() {
        // Back leaves the dynamic path by clearing its flag and current action before popping,
        // while onCompoundPath is left as it is. Returning true marks the press as handled.
        StringConstant.onDynamicPath=false;
        StringConstant.curDynamicPathAction = null;
		mActivity.popFragments();

		return true;
	}

}
