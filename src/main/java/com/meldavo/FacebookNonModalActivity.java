/*
 * Share screen with a single button: pressing it opens a Facebook feed dialog through
 * FacebookHelper, advances the compound or dynamic path when one is active, and pops the fragment.
 * An analytics event is logged each time the view is built. Back also pops, but it clears the
 * dynamic path flags instead of advancing them. The action set by init decides whether the dynamic
 * path may move; without one, only a compound path advances.
 */
package com.meldavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.models.Action;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FacebookHelper;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class FacebookNonModalActivity extends BaseFragment {

	/**
	 * Null until init is called; a null action blocks the dynamic path step.
	 */
	private Action moAction = null;
	/**
	 * Saved state from onCreate, handed to FacebookHelper; null on a first creation.
	 */
	private Bundle mBundle;

	public void init(Action oAction)
	{
		moAction = oAction;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBundle = savedInstanceState;
		this.setActionBar(getResources().getString(R.string.heading_earn_entries));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_fbshare,container, false);

		Button btnFBShare = (Button) v.findViewById(R.id.btn_fb_share);



		btnFBShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				// -Set FB post to be done
				FacebookHelper fbHelper = new FacebookHelper(mBundle, mActivity);
				fbHelper.publishFeedDialog();



				// The compound path is checked first and takes priority over the dynamic path.
				if (StringConstant.onCompoundPath)
					FunctionsHelper.PostNextCompoundPathState();
				else {
					if (moAction != null && !moAction.isExcudleFromDynamicPath())
						if (StringConstant.onDynamicPath)
							FunctionsHelper.PostNextDynamicPathState();
				}
				mActivity.popFragments();
			}
		});

        AnalyticsManager.getInstance().LogEvent("Earn - Facebook Button");
		return v;
	}

	/**
	 * Back leaves the dynamic path without posting its next state and, unlike the share button,
	 * ignores both the compound path and the action's exclude flag.
	 */
	@Override
	public boolean onBackPressed() {
		//Pop this fragment up
		StringConstant.onDynamicPath = false;
		StringConstant.curDynamicPathAction = null;
		mActivity.popFragments();
		return true;
	}

	/*
	 * Set the actionbar title
	 */
	private void setActionBar(String title) {
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar= new ActionBarMeldavo(mActivity, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}


}
