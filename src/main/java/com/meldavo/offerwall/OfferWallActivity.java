/*
 * Shows an offer wall page in a WebView inside a fragment. onCreate sets the action bar.
 * onCreateView builds the page URL from the dispatch prefix plus the user UUID, app version,
 * Android ID, advertising id, IMEI and MAC, and loads it behind a progress dialog. Its
 * WebViewClient keeps http links in the view and hands other schemes to the system, then advances
 * the shared compound or dynamic path state. onBackPressed steps back through WebView history
 * first, then clears whichever shared path flag is set and pops the fragment.
 */
package com.meldavo.offerwall;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.models.AppPref;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FacebookHelper;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;

/**
 * TrialPay Offer Wall WebView
 */
@SuppressLint("DefaultLocale")
public class OfferWallActivity extends BaseFragment{
	/**
	 * Logging Tag
	 */
	private static final String TAG = "OfferWallActivity";
	
    private FacebookHelper mfbHelper;
    private Bundle mBundle;
	private WebView offerWallWebView;
	 
	 /**
	  * The prefix ends in "?" so that query parameters can be appended directly.
	  */
	 private static String INTEGRATED_URL = "https://www.trialpay.com/dispatch/"
			 + StringConstant.TRAILPLAY_VIC + "?";
	 
	 
    /**
     * Holds the first finished page URL that contains tp_base_page=1; once set, it is never
     * replaced.
     */
    private String offerwallUrl;
    private boolean mbIsExludeFromDynamicPath;
    
    
    /**
     * On Create override method to set the Action Bar Header
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(getResources().getString(R.string.heading_earn_entries));
	}
	
	
	/**
	 * On Creating the Activity layouts and Objects
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// This is null on first creation and is passed to FacebookHelper as it is.
		mBundle = savedInstanceState;
		
		// this flag is to mark whether to exclude this advanced action from dynamic path.
		// if true , exclude; if false or intent doesn't have this flag, check the current path state
		mbIsExludeFromDynamicPath = getArguments().getBoolean("isexcludedfromdynamicpath", false);
		mfbHelper = new FacebookHelper(mBundle,mActivity);
		View view = inflater.inflate(R.layout.offerwall_activity, container, false);
		offerWallWebView = (WebView) view.findViewById(R.id.offerWallWebView);
		String macAdd = FunctionsHelper.getMacAddress(mActivity);
		// Without this, string concatenation would put the text "null" into the mac parameter.
		macAdd = (macAdd == null) ? "NA" : macAdd;
		
		// With no MAC, the URL ends in "&mac=NA"; every other value is appended as returned, in
		// this fixed order.
		String integratedUrl = INTEGRATED_URL + "sid=" + AppPref.getInstance().getUUID() + "&appver=" +
		FunctionsHelper.getAppVersion(mActivity) + "&androidid=" + FunctionsHelper.getAndroidID(mActivity) 
		+ "&androidIDFA=" + AppPref.getInstance().getIDFA() + "&imei=" +
		FunctionsHelper.getImei(mActivity) + "&mac=" +macAdd;
		
		
		
		 FunctionsHelper.Log((byte) 1,TAG,"Trail Pay INTEGRATED URL : "+integratedUrl);

		 offerWallWebView.getSettings().setJavaScriptEnabled(true);
		 offerWallWebView.getSettings().setUseWideViewPort(true);                      
		 offerWallWebView.getSettings().setLoadWithOverviewMode(true);     
		 offerWallWebView.getSettings().setBuiltInZoomControls(true);
		 offerWallWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 offerWallWebView.loadUrl(integratedUrl); 
		 // The dialog stays up until onPageFinished dismisses it.
		 LTWProgressDialog.show(mActivity);
		 
		 
		// Load http links in place, hand other schemes to the system
		offerWallWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				FunctionsHelper.Log((byte) 1,"MeldaVo", "url : "+url);
				// The "http" prefix matches both http and https links.
				if ( url.startsWith("http")) {
					view.loadUrl(url);
				} else {
					String paramUrl = url.startsWith("tpbow") ? url.substring(5) : url ;
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(paramUrl));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						FunctionsHelper.Log((byte) 1, TAG, "No activity for url : " + paramUrl);
						// When no app can handle the link, it returns without advancing any path
						// state.
						return true;
					}
					// The compound path takes precedence; the dynamic path advances only when this
					// action is not excluded from it.
					if(StringConstant.onCompoundPath){
						// compound path need to active next state
						FunctionsHelper.PostNextCompoundPathState();
					}else{
						if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath){
							FunctionsHelper.PostNextDynamicPathState();
						}
					}
				}
				// Returning true stops the WebView from loading the URL itself; http links were
				// already loaded explicitly above.
				return true;
			}
		
			@Override
			public void onPageFinished(WebView view,final String url){
				
				if(offerwallUrl == null &&  url.contains("tp_base_page=1")){
					offerwallUrl = url ;
				}
				// This runs for every finished page, redirects included, so a later dismiss may
				// find no dialog showing.
				LTWProgressDialog.dismiss();
				FunctionsHelper.Log((byte) 1, TAG
						, "On Page Finished URL : " + url);
			}
		});
		
		
		// The event is logged on each view creation, not only on the first.
		AnalyticsManager.getInstance().LogEvent(8L,
				"Offer Wall");
		
		 return view;
	}
	
	
	/**
	 * On Back button clicked callback
	 * @return True / False
	 */
	@Override
	public boolean onBackPressed() {
		if(offerWallWebView.canGoBack()){
			offerWallWebView.goBack();
			
			return true;
		}else{
			// Compound is checked before dynamic; each branch clears its current action, pops the
			// fragment and resets its flag.
			if(StringConstant.onCompoundPath){
			 	StringConstant.curCompoundPathAction = null;
			 	mActivity.popFragments();
				StringConstant.onCompoundPath = false;
			}else if(StringConstant.onDynamicPath){
			 	StringConstant.curDynamicPathAction = null;
				mActivity.popFragments();
				StringConstant.onDynamicPath = false;
			}else{
				return false;
			}
		}
		// Returns true only when the WebView went back; after popping the fragment, it still
		// returns false.
		return false;
	}
	
    /**
     * Wraps the support action bar to show the title, the earned entries from StringConstant and
     * the home-up button.
     */
    private void setActionBar(String title){
    	
		//get default actionbar
		ActionBar actionBar = mActivity.getSupportActionBar();
		//set customized actionbar
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
	    ltw_actionbar.setActionBarHomeUp(true);
    }

}
