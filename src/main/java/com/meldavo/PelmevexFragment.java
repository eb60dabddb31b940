package com.meldavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.util.StringConstant;
import com.pelmevex.android.api.PelmevexAPI;

/**
 * 
 * @brief Pelmevex fragment
 *
 */
public class PelmevexFragment extends BaseFragment {
	
	// zone which defined in Pelmevex define zones
	private String msZone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBar(getResources().getString(R.string.heading_earn_entries));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The zone comes from the fragment arguments; getArguments() must not be null.
		msZone = args.getString("zone");
		
	    // Reuses the Kiip layout as a plain container while the Pelmevex ad shows.
	    View view = inflater.inflate(R.layout.activity_kiip,
	            container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The ad is shown once the activity exists, since it needs mActivity as its host.
		PelmevexAPI.getInstance().show(mActivity, msZone);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back handling is left to the base fragment, unlike the other fragments, which reset path
		// state.
		return super.onBackPressed();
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
