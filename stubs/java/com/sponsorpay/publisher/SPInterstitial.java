// Stand-in for Fyber's interstitial ad (a small listener-based API of the stand-in's own; see
// SponsorPayPublisher.java). No ad is drawn: show() reports the interstitial as closed.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.SponsorPay;

public class SPInterstitial
{
	/** Callbacks, all on the main looper. */
	public interface Listener
	{
		void onInterstitialAvailable(SPInterstitial interstitial);
		void onInterstitialNotAvailable(SPInterstitial interstitial);
		void onInterstitialClosed(SPInterstitial interstitial);
	}

	private final Listener mListener;
	private boolean mbReady = false;

	public SPInterstitial(Listener listener)
	{
		mListener = listener;
	}

	public void request()
	{
		mbReady = SponsorPay.isStarted();
		final boolean bAvailable = mbReady;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (bAvailable)
					mListener.onInterstitialAvailable(SPInterstitial.this);
				else
					mListener.onInterstitialNotAvailable(SPInterstitial.this);
			}
		});
	}

	public boolean isReady()
	{
		return mbReady;
	}

	public boolean show(Activity activity)
	{
		if (!mbReady || activity == null || activity.isFinishing())
			return false;
		mbReady = false;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				mListener.onInterstitialClosed(SPInterstitial.this);
			}
		});
		return true;
	}

	private void post(Runnable r)
	{
		if (mListener != null)
			new Handler(Looper.getMainLooper()).post(r);
	}
}
