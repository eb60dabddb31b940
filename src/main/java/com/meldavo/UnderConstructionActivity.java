/*
 * Shows a placeholder screen for a path step, labelled with the name and type passed in its
 * arguments, and lets the user leave it in three ways. Skip and back both clear the shared
 * StringConstant.onDynamicPath flag before popping the fragment, so the dynamic path stops; back
 * also clears curDynamicPathAction. Continue pops the fragment and advances the path through
 * FunctionsHelper.PostNextDynamicPathState, but only while that flag is still set.
 */
package com.meldavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class UnderConstructionActivity extends BaseFragment {

	private	 Button but_continue;
	private	 Button but_skip;
	private TextView text_title;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The action bar is set up in onCreate, before the view exists, and shows the
		// earned-entries count from StringConstant.USER_EARNED_ENTRIES.
		setActionBar(getResources().getString(R.string.heading_earn_entries));
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		// Expects an arguments bundle; a missing name or type key makes the text show "null".
		Bundle bundle = getArguments();
		String sName = bundle.getString("name");
        String sType = bundle.getString("type");
        
        View view = inflater.inflate(R.layout.activity_underconstruction, container , false);
		text_title = (TextView) view.findViewById(R.id.text_underconstruction);
        
		but_skip   = (Button) view.findViewById(R.id.but_skip);
		
		but_continue = (Button) view.findViewById(R.id.but_continue);
		text_title.setText("Under Construction Name=" + sName + " type=" + sType);
		
		but_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringConstant.onDynamicPath = false;
				mActivity.popFragments();
				
			}
		});
		
		but_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.popFragments();
				// With no dynamic path running, continue only closes this screen.
				if (StringConstant.onDynamicPath) {
					FunctionsHelper.PostNextDynamicPathState();
				}
				
			}
		});
		
		
		return view;
		
	}
	
	
	@Override
	public boolean onBackPressed()
	{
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
}
