/*
 * Shows a web ad whose URL comes from the fragment's "url" argument, with JavaScript enabled and
 * the page fitted to the screen width. Any navigation to a different URL is handed to an external
 * app and counts as completing the step: the compound or dynamic path held in StringConstant is
 * advanced and the fragment is popped. The close button advances the path the same way, while back
 * clears the dynamic path without advancing it.
 */
package com.meldavo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class PretioFragment extends BaseFragment {

	private String msUrl;
	private boolean mbIsExludeFromDynamicPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBar(getResources().getString(R.string.heading_earn_entries));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Arguments must be set and carry "url"; the exclusion flag defaults to false, which lets
		// the dynamic path advance.
		Bundle args = getArguments();
		msUrl = args.getString("url");
		mbIsExludeFromDynamicPath = args.getBoolean("isexcludedfromdynamicpath", false);
		View view = inflater.inflate(R.layout.activity_webad_dismiss, container, false);
		
		ImageView ivClose = (ImageView) view.findViewById(R.id.btn_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				mActivity.popFragments();
				if (StringConstant.onCompoundPath) {
					FunctionsHelper.PostNextCompoundPathState();
				}
				else if (mbIsExludeFromDynamicPath == false && StringConstant.onDynamicPath == true) {
					FunctionsHelper.PostNextDynamicPathState();
				}
			}
		});
		
		WebView wvMain;
		wvMain = (WebView)view.findViewById(R.id.AdWebView);
		
		wvMain.getSettings().setJavaScriptEnabled(true);
 
		// A wide viewport with overview mode lays the page out at its own width, then zooms out to
		// fit the screen.
		wvMain.getSettings().setUseWideViewPort(true);
		wvMain.getSettings().setLoadWithOverviewMode(true);		
		wvMain.getSettings().setBuiltInZoomControls(true);
		wvMain.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
		wvMain.setPadding(0, 0, 0, 0);
		
		wvMain.loadUrl(msUrl);
		
		wvMain.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String sUrl) 
			{								
				// Only a different URL leaves the WebView; returning false for the ad URL itself
				// lets the WebView load it normally.
				if (!sUrl.equals(msUrl))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
					mActivity.startActivity(intent);
					if (StringConstant.onCompoundPath) {
						FunctionsHelper.PostNextCompoundPathState();
					}
					else if (mbIsExludeFromDynamicPath == false && StringConstant.onDynamicPath == true) {
						FunctionsHelper.PostNextDynamicPathState();
					}
					mActivity.popFragments();
					return true;
				}
	            return false;      
	        }		
		});
		
		return view;
	}

	@Override
	public boolean onBackPressed() {
		// Back clears the dynamic path regardless of the exclusion flag and leaves any compound
		// path untouched.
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
