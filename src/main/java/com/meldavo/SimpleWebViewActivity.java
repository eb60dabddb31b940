/*
 * Shows the web page whose address comes in the launching intent's "url" extra, in a WebView with
 * JavaScript, a wide viewport, overview-mode fitting and zoom controls turned on. The action bar's
 * home button plays a click sound and closes the screen.
 */
package com.meldavo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

public class SimpleWebViewActivity extends ActionBarActivity {

	private String msUrl;
	private WebView mWebview;
	private String mTag = "SimpleWebView";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(getResources().getString(R.string.heading_legal_stuff));
		this.msUrl = this.getIntent().getStringExtra("url");
		setContentView(R.layout.activity_simplewebview);
		mWebview = (WebView)this.findViewById(R.id.simpleWebView);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setUseWideViewPort(true);
		// Together with the wide viewport, overview mode zooms out so the page's full width fits
		// the screen.
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebview.setPadding(0, 0, 0, 0);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing links
		// to an external browser.
		mWebview.setWebViewClient(new WebViewClient());
		FunctionsHelper.Log((byte) 1, mTag, msUrl);
		this.mWebview.loadUrl(this.msUrl);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Starts as true so the home case reports the item as handled; every other item returns
	    // the superclass result.
	    boolean result = true;
	    
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
	            finish();
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);           
	    }
	    
	    return result;
	}
	
	private void setActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}
}
