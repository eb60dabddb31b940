package com.meldavo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.AppPref;
import com.meldavo.models.WebAdAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;

/**
 * Full-screen form of the web ad dialog (PopupWebDialog): shows StringConstant.curWebAdAction,
 * set by ModalWebActionController, which starts this screen for result 504. Links are handled as
 * in the other web ad screens; when the screen closes the compound path, or else the dynamic path
 * (unless the action is excluded from it), moves on to its next state, which the dashboard then
 * runs.
 */
public class ModalWebActivity extends ActionBarActivity {

	private static final String TAG = "ModalWebActivity";

	private WebAdAction moAction;
	private boolean mbIsExludeFromDynamicPath = false;
	private boolean mbLeaving = false;
	private WebView mwebView;
	private ActionBarMeldavo mActionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modal_web);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mbIsExludeFromDynamicPath = bundle.getBoolean("isexcludedfromdynamicpath", false);
		}

		setActionBar();

		moAction = StringConstant.curWebAdAction;
		if (moAction == null || moAction.getUrl() == null || moAction.getUrl().isEmpty()) {
			// Nothing to show (e.g. the process was restarted and the global state is gone).
			FunctionsHelper.Log((byte) 1, TAG, "No web ad action to show");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		TextView tvTitle = (TextView) findViewById(R.id.web_title);
		tvTitle.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_BOLD));
		String sTitle = moAction.getTitle();
		tvTitle.setText(sTitle != null ? sTitle : "");

		ImageView ivClose = (ImageView) findViewById(R.id.btn_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySoundEffects.playSound(ModalWebActivity.this, PlaySoundEffects.ALL_BUTTONS);
				leave(true, RESULT_CANCELED);
			}
		});

		mwebView = (WebView) findViewById(R.id.AdWebView);
		WebSettings ws = mwebView.getSettings();
		// JavaScript is enabled because the ad pages are expected to run script.
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		mwebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		mwebView.setPadding(0, 0, 0, 0);

		// The client is set before the first load, so redirects of that load are handled too.
		mwebView.setWebViewClient(new ModalWebViewClient());

		// The device and user parameters are appended as in the web ad dialog.
		String sUrl = MeldavoHttpClient.appendAdditionParam(this, moAction.getUrl());
		FunctionsHelper.Log((byte) 1, TAG, "url:" + sUrl);
		mwebView.loadUrl(sUrl);
		LTWProgressDialog.show(this);

		AnalyticsManager.getInstance().LogEvent("NativeInterstitial - Web");
	}

	private class ModalWebViewClient extends WebViewClient {

		/**
		 * Returning true means the WebView does not load sUrl itself; false lets it load here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
			FunctionsHelper.Log((byte) 3, TAG, "url : " + sUrl);
			if (sUrl == null) {
				return false;
			}

			if (sUrl.startsWith("http")) {
				if (sUrl.indexOf("uuid=undefined") != -1) {
					// The page did not know the user: load it again with the stored uuid.
					String sUuid = AppPref.getInstance().getUUID();
					view.loadUrl(sUrl.replace("uuid=undefined", "uuid=" + (sUuid != null ? sUuid : "")));
					return true;
				}
				if (sUrl.startsWith("https://play.google.com/store")) {
					openExternal(sUrl);
					leave(true, RESULT_OK);
					return true;
				}
				// Any other page loads in this full-screen view.
				return false;
			}

			if (sUrl.startsWith("market://")) {
				openExternal(sUrl);
				leave(true, RESULT_OK);
				return true;
			}
			if (sUrl.startsWith("ltwexternals://")) {
				openExternal(sUrl.replaceFirst("ltwexternals", "https"));
				leave(true, RESULT_OK);
				return true;
			}
			if (sUrl.startsWith("ltwexternalr://")) {
				// Opened outside, and the path does not move on.
				openExternal(sUrl.replaceFirst("ltwexternalr", "http"));
				leave(false, RESULT_OK);
				return true;
			}
			if (sUrl.startsWith("ltwexternal://")) {
				openExternal(sUrl.replaceFirst("ltwexternal", "http"));
				leave(true, RESULT_OK);
				return true;
			}

			if (sUrl.startsWith("meldavo")) {
				// Deep links: every one counts as handled, so the WebView never tries to load it.
				try {
					if (sUrl.startsWith("meldavo://redirect")) {
						String sUrlToOpen = Uri.parse(sUrl).getQueryParameter("url");
						if (sUrlToOpen != null && !sUrlToOpen.isEmpty()) {
							if (!sUrlToOpen.startsWith("http://") && !sUrlToOpen.startsWith("https://")) {
								sUrlToOpen = "http://" + sUrlToOpen;
							}
							openExternal(MeldavoHttpClient.appendAdditionParam(ModalWebActivity.this, sUrlToOpen));
						}
						leave(true, RESULT_OK);
					} else if (sUrl.startsWith("meldavo://open")
							|| sUrl.startsWith("meldavo://continue")
							|| sUrl.startsWith("meldavo://done")) {
						leave(true, RESULT_OK);
					} else if (sUrl.startsWith("meldavo://tabs") || sUrl.startsWith("meldavo://action")) {
						// Close this page and hand the link on to the dashboard.
						leave(true, RESULT_OK);
						openExternal(sUrl);
					}
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG, e);
				}
				return true;
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LTWProgressDialog.dismiss();
			FunctionsHelper.Log((byte) 1, TAG, "On Page Finished URL : " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LTWProgressDialog.dismiss();
			String sContent = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" "
					+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">"
					+ "<head>  <title>MeldaVo</title></head>"
					+ "  <body>"
					+ "    <H1> Error Code: " + errorCode + "</H1>"
					+ "    <H2> Description: " + TextUtils.htmlEncode(String.valueOf(description)) + "</H2>"
					+ "    <H3> Url: " + TextUtils.htmlEncode(String.valueOf(failingUrl)) + "</H3>"
					+ "  </body></html>";
			view.loadData(sContent, "text/html; charset=utf-8", "UTF-8");
		}
	}

	private void openExternal(String sUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
			startActivity(intent);
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, e);
		}
	}

	/**
	 * Closes the page once. With bAdvance the compound path takes precedence; the dynamic path
	 * moves on only if this action is not excluded from it.
	 */
	private void leave(boolean bAdvance, int nResult) {
		if (mbLeaving) {
			return;
		}
		mbLeaving = true;
		if (bAdvance) {
			try {
				if (StringConstant.onCompoundPath) {
					FunctionsHelper.PostNextCompoundPathState();
				} else if (!mbIsExludeFromDynamicPath && StringConstant.onDynamicPath) {
					FunctionsHelper.PostNextDynamicPathState();
				}
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 1, TAG, e);
			}
		}
		LTWProgressDialog.dismiss();
		setResult(nResult);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first; from the first page it closes the ad like the close
		// button.
		if (mwebView != null && mwebView.canGoBack()) {
			mwebView.goBack();
		} else {
			leave(true, RESULT_CANCELED);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && mActionbar != null) {
			// The counter stays hidden on the ad page.
			mActionbar.setCounterVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		if (mwebView != null) {
			mwebView.stopLoading();
		}
		super.onDestroy();
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		mActionbar = new ActionBarMeldavo(this, actionBar);
		mActionbar.setCounterVisibility(View.INVISIBLE);
		mActionbar.setActionBarTitle("");
		mActionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		mActionbar.setActionBarHomeUp(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			leave(true, RESULT_CANCELED);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
