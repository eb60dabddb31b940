/*
 * Records a Kiip moment named in the fragment arguments and hands any reward to the hosting
 * activity. onCreate sets the action bar, onCreateView reads the moment name and exclusion flag,
 * and onActivityCreated calls saveMoment with them. When no reward comes back, the fragment pops
 * itself and advances the compound or dynamic path kept in StringConstant.
 */
package com.meldavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * 
 * @brief Kiip fragment
 *
 */
public class KiipActivity extends BaseFragment {
	private String TAG = "KiipActivity";
	
	// moment which defined in Kiip define moments
	private String msMoment;
	/**
	 * Defaults to false; when true, a failed moment does not advance the dynamic path.
	 */
	private boolean mbIsExludeFromDynamicPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBar(getResources().getString(R.string.heading_earn_entries));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		msMoment = args.getString("moment");
		mbIsExludeFromDynamicPath = args.getBoolean("isexcludedfromdynamicpath", false);
		
		// Inflate the layout for this fragment
	    View view = inflater.inflate(R.layout.activity_kiip, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// msMoment is already set here because onCreateView runs before onActivityCreated.
		Kiip.getInstance().saveMoment(msMoment, new Kiip.Callback() {
			// happens if reward has been earned
			@Override
			public void onFinished(Kiip kiip, Poptart reward) {
				mActivity.onPoptart(reward);
			}
			
			// happens if no reward has been earned
			@Override
			public void onFailed(Kiip kiip, Exception exception) {
				// A failure while popping is only logged, so the path state still advances below.
				try {
					mActivity.popFragments();
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, "saveMoment failed", e);
				}
				
				if (StringConstant.onCompoundPath) {
	   				FunctionsHelper.PostNextCompoundPathState();
	   			} else if (!mbIsExludeFromDynamicPath &&
	   					StringConstant.onDynamicPath) {
	   				FunctionsHelper.PostNextDynamicPathState();
	   			}
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		// Only dynamic path state is cleared here; compound path state is left as it is.
		StringConstant.onDynamicPath = false;
		StringConstant.curDynamicPathAction = null;

		mActivity.popFragments();
		return true;
	}
	
	/**
	 * set up the action bar
	 * 
	 * @param title
	 *            action bar title
	 */
	private void setActionBar(String title) {
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity,
				actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);

	}
}
