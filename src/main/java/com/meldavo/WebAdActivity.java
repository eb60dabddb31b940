package com.meldavo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;

/**
 * This Activity will handle the URL's, Webadpages, rendering responses during WebAd Call
 */
public class WebAdActivity extends ActionBarActivity {
	
	private static final String TAG = "WebAdActivity";
	
	private String							msUrl;
	private boolean							mbIsExludeFromDynamicPath = false;
	private WebView 						mwebView;		// Instance of webview
	private	ActionBarMeldavo				mActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webad);
        
        // Get reference to actual webview layout
        mwebView = (WebView)findViewById(R.id.AdWebView);
        
        /*
		 * Get the WebView file URL to load on the screen
         */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
			mbIsExludeFromDynamicPath = bundle.getBoolean("isexcludedfromdynamicpath", false);
			msUrl = bundle.getString("url");
        }
		// msUrl stays null when the intent has no extras, and loadUrl then gets null.
		FunctionsHelper.Log((byte) 3, TAG, msUrl);
        
		// Lets make sure JS is enabled for this webView
        mwebView.getSettings().setJavaScriptEnabled(true);

		// Full width view
		mwebView.getSettings().setUseWideViewPort(true);

		// Overscroll only when the content can scroll
		mwebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		// Remove padding
		mwebView.setPadding(0, 0, 0, 0);

		// The client is set after loadUrl, so redirects of this first load that come before
		// setWebViewClient are not routed through the handler below.
		mwebView.loadUrl(msUrl);
        
        // Show Loading Progress Dialog for WebView
        LTWProgressDialog.show(this);
        
        AnalyticsManager.getInstance().LogEvent("NativeInterstitial - Web");
        
        // Set our WebViewClient subclass to usual URL loading on WebView 
        mwebView.setWebViewClient(new WebViewClient() {
        	
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
        		// Returning true means the WebView does not load sUrl itself; false lets it load.
        		boolean bHandeled = false;

        		// Log any URL from here
        		FunctionsHelper.Log((byte) 3, TAG, "url : " + sUrl);
        		
        		// Regular web URLs, beginning with "http*"
        		if (sUrl.startsWith("http")) {
        			// The undefined uuid is replaced and the resulting URL is loaded in its place.
        			if(-1 != sUrl.indexOf("uuid=undefined")) {
        				// Just Replace it
        				sUrl = sUrl.replace("undefined", AppPref.getInstance().getUUID());
        				view.loadUrl(sUrl);
        				bHandeled = true;
        				setActionBar(""); 
        			} else if ( 0 != sUrl.indexOf("http://www.meldavo.net")) {
						if (0 == sUrl.indexOf("https://play.google.com/store")) {
							// Start Play store intent
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
							startActivity(i);
							bHandeled = true;
							finish();
						} else {
							setActionBar("");
						}
        			} else {
	        			setActionBar(""); 
        			}
        		} else if ((0 == sUrl.indexOf("market://details"))) {
					// Start Play store intent
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
					startActivity(i);
					finish();
					bHandeled = true;
				}  else if ((0 == sUrl.indexOf("ltwexternal://"))) {
					// Open in an external viewer
					String sReplacedWithHttp = sUrl.replace("ltwexternal", "http");
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sReplacedWithHttp));
						startActivity(i);
						finish();
						// A compound path takes precedence; the dynamic path advances only if this
						// screen was not excluded from it.
						if (StringConstant.onCompoundPath)
							FunctionsHelper.PostNextCompoundPathState();
						else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
							FunctionsHelper.PostNextDynamicPathState();
						}
					} catch (Exception e) {
						FunctionsHelper.Log((byte) 1, TAG, e);
					}
					bHandeled = true;
				} else if ((0 == sUrl.indexOf("ltwexternals://"))) {
					// Open in an external viewer
					String sReplacedWithHttp = sUrl.replace("ltwexternals", "https");
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sReplacedWithHttp));
						startActivity(i);
						finish();

						if (StringConstant.onCompoundPath)
							FunctionsHelper.PostNextCompoundPathState();
						else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
							FunctionsHelper.PostNextDynamicPathState();
						}
					} catch (Exception e) {
						FunctionsHelper.Log((byte) 1, TAG, e);
					}
					bHandeled = true;
				} else if ((0 == sUrl.indexOf("ltwexternalr://"))) {
					// Open in an external viewer
					String sReplacedWithHttp = sUrl.replace("ltwexternalr", "http");
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sReplacedWithHttp));
						startActivity(i);
						finish();
					} catch (Exception e) {
						FunctionsHelper.Log((byte) 1, TAG, e);
					}
					bHandeled = true;
				} else if (0 == sUrl.indexOf("ltwexternals://")) {
					// Open in an external viewer
					String sReplacedWithHttp = sUrl.replace("ltwexternals", "https");
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sReplacedWithHttp));
						startActivity(i);
						finish();
					} catch (Exception e) {
						FunctionsHelper.Log((byte) 1, TAG, e);
					}
					bHandeled = true;
				} else if (sUrl.startsWith("meldavo")) {	// If links using Deep linking technique
        			// Process deep linking
        			try {
        				// Parse the URL
        				Uri uri = Uri.parse(sUrl);
        				
        				// When excluded from the dynamic path, meldavo links are swallowed with
        				// no action.
        				if (!mbIsExludeFromDynamicPath) {

        					if (sUrl.startsWith("meldavo://redirect")) {

								// A redirect link with no "url" parameter gives null, and
								// startsWith then throws; the exception is logged and the link
								// still counts as handled.
								String sUrlToOpen = uri.getQueryParameter("url");

								if (!sUrlToOpen.startsWith("http://") && !sUrlToOpen.startsWith("https://")) {
									sUrlToOpen = "http://" + sUrlToOpen;
								}
									sUrlToOpen = MeldavoHttpClient.appendAdditionParam(WebAdActivity.this, sUrlToOpen);
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrlToOpen));
									startActivity(i);
									finish();
        						
        							if (StringConstant.onCompoundPath)
        								FunctionsHelper.PostNextCompoundPathState();
        							else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
        								FunctionsHelper.PostNextDynamicPathState();
        							}
        						} else if (sUrl.startsWith("meldavo://open")) {
        							finish();
        							
        							if (StringConstant.onCompoundPath)
        								FunctionsHelper.PostNextCompoundPathState();
        							else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
        								FunctionsHelper.PostNextDynamicPathState();
        							}
        						} else if (sUrl.startsWith("meldavo://continue") || sUrl.startsWith("meldavo://done")) {
        							// Do nothing, just close this webview
        							finish();
        							
        							if (StringConstant.onCompoundPath)
        								FunctionsHelper.PostNextCompoundPathState();
        							else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
        								FunctionsHelper.PostNextDynamicPathState();
        							}
        						} else if (sUrl.startsWith("meldavo://tabs")) {
        							// Close this webview and pass the link on
        							finish();
        							
        							if (StringConstant.onCompoundPath)
        								FunctionsHelper.PostNextCompoundPathState();
        							else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
        								FunctionsHelper.PostNextDynamicPathState();
        							}

									// The original meldavo link is sent on as an intent after
									// this activity finishes and the path has advanced.
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
        							startActivity(i);
								} else if (sUrl.startsWith("meldavo://action")) {
									// Just Redirect to current Action
        							finish();
        							
        							if (StringConstant.onCompoundPath)
        								FunctionsHelper.PostNextCompoundPathState();
        							else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath)
        								FunctionsHelper.PostNextDynamicPathState();

									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
        							startActivity(i);
								}
        				}
            		} catch(Exception e) {
            			FunctionsHelper.Log((byte) 1, TAG, e);
            		}
        			// Every meldavo link counts as handled even when parsing failed, so the
        			// WebView never tries to load it.
        			bHandeled = true;
        		}
        		
        		return bHandeled;
            }
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// The dialog is dismissed here and in onReceivedError, whichever comes first.
        		LTWProgressDialog.dismiss();
        		
        		FunctionsHelper.Log((byte) 1, TAG, "On Page Finished URL : "+url);
        	}

        	@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		// Dismiss dialog
        		LTWProgressDialog.dismiss();
	        	
				String sContent = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" " +
	                    "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">" +
	                    "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">" +
	                    "<head>" +
	                    "  <title>MeldaVo</title>" +
	                    "</head>" +
	                    "  <body>" +
	                    "    <H1> Error Code: " + errorCode + "</H1>" +
	                    "    <H2> Description: " + htmlText(description) + "</H2>" +
	                    "    <H3> Url: " + htmlText(failingUrl) + "</H3>" +
	                    "  </body>" +
	                    "</html";

				// Replaces the failed page with an inline error page showing the code, description
				// and URL.
				view.loadData(sContent, "text/html; charset=utf-8", "UTF-8");
			}
    	});
        
        // Builds the action bar after the WebView is set up; mActionbar must exist before
        // onWindowFocusChanged uses it.
        setActionBar("");
	}
	
    @Override
	public void onWindowFocusChanged (boolean hasFocus) {
		if (hasFocus) {
			// Each time focus returns, the counter is hidden again.
			mActionbar.setCounterVisibility(View.INVISIBLE);
		}
	}
		
	/**
	 * Escapes error text before it goes into HTML; null gives null, which concatenation turns into
	 * the text "null".
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Each call builds a new wrapper and replaces mActionbar; the counter is always hidden.
	 */
	private void setActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        mActionbar = new ActionBarMeldavo(this, actionBar);
        mActionbar.setCounterVisibility(View.INVISIBLE);
        mActionbar.setActionBarTitle(title);
        mActionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
        mActionbar.setActionBarHomeUp(true);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;
        // Handle item selection
        switch (item.getItemId()) {
            // The home/up arrow closes this activity without advancing any path.
            case android.R.id.home:
                finish();
                break;
            default:
            	bReturn = super.onOptionsItemSelected(item);
        }
        return  bReturn;
    }
}
