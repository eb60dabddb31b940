package com.meldavo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;

/**
* Implementation of the Web Ad which opens up the webview url for in app browsing.
 */
public class WebAdFragment extends BaseFragment {
	private static final String TAG="WebAdFragment";
	private WebView adWebView;
	private String msUrl;
	
	/**
	 * Page width that getScale fits to the display width. Changing it changes the initial zoom.
	 */
	private int mnPageWidth=282;
	private boolean mbIsExludeFromDynamicPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(getResources().getString(R.string.heading_earn_entries));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//isexcludedfromdynamicpath: when set, this ad does not advance the dynamic path
		//and ignores meldavo:// links.
		mbIsExludeFromDynamicPath=this.getArguments().getBoolean("isexcludedfromdynamicpath",false);
		View rootView = inflater.inflate( R.layout.activity_webad,container, false);
		adWebView=(WebView) rootView.findViewById(R.id.AdWebView);
			
		// The ad URL comes from static state that must be set before this fragment is created.
		msUrl=StringConstant.curWebAdAction.getUrl();		
	    adWebView.getSettings().setJavaScriptEnabled(true);
	    adWebView.getSettings().setUseWideViewPort(true);
	    adWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS); 
	    adWebView.setPadding(0, 0, 0, 0);
	    // The scale is set before loadUrl so the first render already fits the display.
	    adWebView.setInitialScale(getScale());
	    adWebView.loadUrl(msUrl);
	    LTWProgressDialog.show(mActivity);
	    
	    //Logging the web interstitial to the analytics manager.
		AnalyticsManager.getInstance().LogEvent("NativeInterstitial - Web");
	    
		adWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
				// Returning true tells the WebView the link is handled here and must not load.
				// Handled schemes keep true even when launching fails and only the exception is
				// logged.
				boolean bRet = true;
				FunctionsHelper.Log((byte) 3, TAG,"url : " + sUrl);
				// This also matches https links.
				if (sUrl.startsWith("http")) {
					// A link carrying uuid=undefined is opened outside the app with the stored
					// UUID filled in, then the ad closes and the path advances.
					if (sUrl.indexOf("uuid=undefined")!=-1) {
						sUrl = sUrl.replace("undefined", AppPref.getInstance().getUUID());
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
						startActivity(i);
						mActivity.popFragments();
						//after this action ends, it would continue with the next 
						//state if there was a compound path or dynamic path.
						if(StringConstant.onCompoundPath)
						{
							FunctionsHelper.PostNextCompoundPathState();
						}
						else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
						{
							FunctionsHelper.PostNextDynamicPathState();
						}
					}
					else if (sUrl.indexOf("http://www.meldavo.net")!=0) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
						startActivity(i);
						mActivity.popFragments();
						//after this action ends, it would continue with the next 
						//state if there was a compound path or dynamic path.
						if(StringConstant.onCompoundPath)
						{
							FunctionsHelper.PostNextCompoundPathState();
						}
						else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
						{
							FunctionsHelper.PostNextDynamicPathState();
						}
					}
					else {
						// Returning false lets the WebView load the page in place.
						bRet = false;
					}
				}
				else {
					if (sUrl.indexOf("market://details")==0) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
						startActivity(i);
						mActivity.popFragments();
						//after this action ends, it would continue with the next 
						//state if there was a compound path or dynamic path.
						if(StringConstant.onCompoundPath)
						{
							FunctionsHelper.PostNextCompoundPathState();
						}
						else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
						{
							FunctionsHelper.PostNextDynamicPathState();
						}
					}
					else {
						int nIndex=sUrl.indexOf("ltwexternal://");
						if (nIndex==0) {
							sUrl=sUrl.replace("ltwexternal", "http");
							try{
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
								startActivity(i);
								mActivity.popFragments();
								//after this action ends, it would continue with the next 
								//state if there was a compound path or dynamic path.
								if(StringConstant.onCompoundPath)
								{
									FunctionsHelper.PostNextCompoundPathState();
								}
								else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
								{
									FunctionsHelper.PostNextDynamicPathState();
								}
							}catch(Exception e){
								FunctionsHelper.Log((byte) 1, TAG,e);
							}
						}
						else if (sUrl.indexOf("ltwexternals://")==0) {
							sUrl=sUrl.replace("ltwexternals", "https");
							try{
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
								startActivity(i);
								mActivity.popFragments();
								//after this action ends, it would continue with the next 
								//state if there was a compound path or dynamic path.
								if(StringConstant.onCompoundPath)
								{
									FunctionsHelper.PostNextCompoundPathState();
								}
								else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
								{
									FunctionsHelper.PostNextDynamicPathState();
								}
							}catch(Exception e){
								FunctionsHelper.Log((byte) 1, TAG, e);
							}
						}
						else if (sUrl.indexOf("ltwexternalr://")==0) {
							// Unlike ltwexternal and ltwexternals, this link closes the ad without
							// advancing any path.
							sUrl=sUrl.replace("ltwexternalr", "http");
							try{
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
								startActivity(i);
								mActivity.popFragments();
							}catch(Exception e){
								FunctionsHelper.Log((byte) 1, TAG, e);
							}
						}
						else if (sUrl.startsWith("meldavo")) {
							try{
								Uri uri=Uri.parse(sUrl);
								
								if (mbIsExludeFromDynamicPath==false) {
									if (sUrl.startsWith("meldavo://redirect")) {
										// A missing url parameter yields null here. The resulting
										// exception is caught below, so nothing opens.
										String sUrlInUrl=uri.getQueryParameter("url");
										if(!sUrlInUrl.startsWith("http://") && !sUrlInUrl.startsWith("https://")){
											sUrlInUrl="http://"+sUrlInUrl;
										}
										sUrlInUrl = MeldavoHttpClient.appendAdditionParam(mActivity,sUrlInUrl);
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrlInUrl));
										startActivity(i);
										mActivity.popFragments();
										//after this action ends, it would continue with the next 
										//state if there was a compound path or dynamic path.
										if(StringConstant.onCompoundPath)
										{
											FunctionsHelper.PostNextCompoundPathState();
										}
										else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
										{
											FunctionsHelper.PostNextDynamicPathState();
										}
									}
									else if (sUrl.startsWith("meldavo://open")) {
										// This only closes the ad and advances the path. Nothing
										// is launched.
										mActivity.popFragments();
										//after this action ends, it would continue with the next 
										//state if there was a compound path or dynamic path.
										if(StringConstant.onCompoundPath)
										{
											FunctionsHelper.PostNextCompoundPathState();
										}
										else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
										{
											FunctionsHelper.PostNextDynamicPathState();
										}
									}
									else if (sUrl.startsWith("meldavo://continue") || sUrl.startsWith("meldavo://done")) {
										mActivity.popFragments();
										//after this action ends, it would continue with the next 
										//state if there was a compound path or dynamic path.
										if(StringConstant.onCompoundPath)
										{
											FunctionsHelper.PostNextCompoundPathState();
										}
										else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
										{
											FunctionsHelper.PostNextDynamicPathState();
										}
									}
									else if (sUrl.startsWith("meldavo://tabs")) {
										mActivity.popFragments();
										//after this action ends, it would continue with the next 
										//state if there was a compound path or dynamic path.
										if(StringConstant.onCompoundPath)
										{
											FunctionsHelper.PostNextCompoundPathState();
										}
										else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
										{
											FunctionsHelper.PostNextDynamicPathState();
										}
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
										mActivity.startActivity(i);
									}
									else if (sUrl.startsWith("meldavo://action")) {
										mActivity.popFragments();
										//after this action ends, it would continue with the next 
										//state if there was a compound path or dynamic path.
										if(StringConstant.onCompoundPath)
										{
											FunctionsHelper.PostNextCompoundPathState();
										}
										else if(!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
										{
											FunctionsHelper.PostNextDynamicPathState();
										}
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
										mActivity.startActivity(i);
									}
								}
							}catch(Exception e) {
								FunctionsHelper.Log((byte) 1, TAG, e);
							}
						}
						else {
							// Any other scheme is left to the WebView to load.
							bRet = false;
						}
					}
				}
				return bRet;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This closes the dialog shown when loading started. It also runs after the error
				// page below finishes loading.
				LTWProgressDialog.dismiss();
				FunctionsHelper.Log((byte) 1, TAG, "On Page Finished URL : " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Description and URL are HTML-escaped. String.valueOf turns a null into the text
				// "null".
				String sUrl = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head>  <title>MeldaVo</title></head>  <body>    <H1> Error Code: "
						+ errorCode
						+ "</H1>    <H2> Description: "
						+ TextUtils.htmlEncode(String.valueOf(description))
						+ "</H2>    <H3> Url: "
						+ TextUtils.htmlEncode(String.valueOf(failingUrl))
						+ "</H3>  </body></html>";

				view.loadData(sUrl, "text/html; charset=utf-8", "UTF-8");
			}

		});
			
		return rootView;
	}
	
	@Override 
	public boolean onBackPressed()
	{
		boolean bReturnval = false;
		// Back first steps through the WebView history. Only when none is left does it drop the
		// current path.
		if(adWebView.canGoBack())
		{
			adWebView.goBack();
			// True tells the caller the back press was consumed.
			bReturnval = true;
		}
		else
		{
			if(StringConstant.onCompoundPath)
			{
				// Leaving a compound path clears its state only. The ad is not popped here, and
				// false is returned.
				StringConstant.curCompoundPathAction   = null;
				StringConstant.onCompoundPath = false;
			}
			else if(StringConstant.onDynamicPath)
			{
				StringConstant.curDynamicPathAction = null;
				mActivity.popFragments();
				StringConstant.onDynamicPath = false;
			}
		}
		// False leaves the back press to the caller.
		return bReturnval;
	}
	//sets the ActionBar for the WebAd Fragment
	private void setActionBar(String pageTitle)
	{
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity,actionBar);
		ltw_actionbar.setActionBarTitle(pageTitle);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}
	
	//initial scale in percent so that a page of mnPageWidth fills the display width.
	private int getScale(){
	    // Display width in pixels, e.g. 1080 / 282 = 3.83, times 100 gives 383. intValue
	    // truncates, so 720 gives 255, not 255.3.
	    Display display = ((WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Double val = Double.valueOf(display.getWidth());
	    val = val / Double.valueOf(mnPageWidth);
	    val = val * 100d;
	    return val.intValue();
	}

}
