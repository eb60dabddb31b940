// Stand-in for the Pelmevex ad SDK's ad screen (service.AdViewActivity), which no registry serves.
// Shows the ad's HTML (AdController.getReplacedHtml) in a WebView. Extras, as AdControllerImpl
// sends them: "url" (the ad's local URL, used to find its controller), "adunit", "socialrewards".
// It drives the controller plainly: notifyShow when shown; when the user closes it (back),
// notifyRewardConfirmation (if "socialrewards") and then notifyClose.
package com.pelmevex.android.service;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.mdos.network.AdController;

public class AdViewActivity extends Activity
{
	private AdController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		AdController c = PelmeVexService.getInstance().findController(url);
		String html = (c == null) ? null : c.getReplacedHtml();
		if (html == null)
		{
			Loggy.controller("AdViewActivity: no ad for " + url);
			if (c != null)
			{
				c.notifyFailed();
			}
			finish();
			return;
		}
		controller = c;
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
		setContentView(web);
		controller.notifyShow();
	}

	@Override
	public void onBackPressed()
	{
		// the user closes the ad after viewing it
		if (controller != null && !controller.isClosed())
		{
			if (getIntent().getBooleanExtra("socialrewards", false))
			{
				controller.notifyRewardConfirmation();
			}
			controller.notifyClose();
		}
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// closed some other way: no reward
		if (controller != null && !controller.isClosed())
		{
			controller.notifyClose();
		}
		super.onDestroy();
	}
}
