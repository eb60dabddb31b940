/*
 * Shows a full-screen image interstitial inside the app's fragment stack. When it is dismissed by
 * tapping the image or the Next button, it advances whichever guided path is active and then pops
 * itself. The image URL and an exclusion flag come from the fragment arguments. A back press
 * instead ends the active path by clearing its flag and current action.
 */
package com.meldavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class InterstitialInlineActivity extends BaseFragment{
	private ImageView adNativeView;
	/**
	 * Read from the arguments; when true, this screen neither advances nor clears the dynamic
	 * path, while the compound path is unaffected.
	 */
	private boolean mbIsExludeFromDynamicPath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(getResources().getString(R.string.heading_earn_entries)); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout. activity_interstitial_inline, container, false);
		// getArguments must be non-null; both keys are optional, and the exclusion flag defaults
		// to false.
		Bundle bundle = this.getArguments();
		String sImageUrl = bundle.getString("image_url");
		mbIsExludeFromDynamicPath = bundle.getBoolean("isexcludedfromdynamicpath", false);
		adNativeView = (ImageView) view.findViewById(R.id.AdNativeView);
		if(sImageUrl != null && !sImageUrl.isEmpty())
			Ion.with(adNativeView)
	        .placeholder(R.drawable.prize_placeholder)
	        .load(sImageUrl);
		
		adNativeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The compound path takes precedence, so when both flags are set only the compound
				// path advances. Both dismiss routes share this logic and always pop the fragment.
				if(StringConstant.onCompoundPath){
					FunctionsHelper.PostNextCompoundPathState();
				}
				else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath){
					FunctionsHelper.PostNextDynamicPathState();
				}
				mActivity.popFragments();
				
			}
		});
		
		Button btnNext = (Button) view.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
		
		@Override 
		public void onClick(View v) {
			if(StringConstant.onCompoundPath){
				FunctionsHelper.PostNextCompoundPathState();
			}
			else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath){
				FunctionsHelper.PostNextDynamicPathState();
			}
			mActivity.popFragments();
			}
		});
		AnalyticsManager.getInstance().LogEvent("NativeInterstitial - Native");

		return view;
	}
	@Override
	public boolean onBackPressed() {
		// Back ends the active path instead of advancing it, using the same precedence and
		// exclusion rule as the dismiss buttons, and returns true so the press counts as handled.
		if(StringConstant.onCompoundPath){
			StringConstant.onCompoundPath = false;
			StringConstant.curCompoundPathAction = null;
		}
		else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath){
			StringConstant.onDynamicPath = false;
			StringConstant.curDynamicPathAction = null;
		}
		mActivity.popFragments();
		return true;
	}

	/**
	 * Configures the action bar with the given title, the user's earned-entries total and an up
	 * arrow.
	 */
	private void setActionBar(String title) {
		final ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}
}
