// Stand-in for Fyber's rewarded video (a small listener-based API of the stand-in's own; see
// SponsorPayPublisher.java). No video is played: show() reports the video as watched to the end,
// with a payout of 1 and a new transaction id. It grants nothing itself.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.SponsorPay;

import java.util.UUID;

public class SPRewardedVideo
{
	public static final int PAYOUT = 1;

	/** Callbacks, all on the main looper. */
	public interface Listener
	{
		void onVideoAvailable(SPRewardedVideo video);
		void onVideoNotAvailable(SPRewardedVideo video);
		/** The video was watched to the end; payout in virtual currency, transactionId unique. */
		void onVideoFinished(SPRewardedVideo video, int payout, String transactionId);
	}

	private final Listener mListener;
	private boolean mbReady = false;

	public SPRewardedVideo(Listener listener)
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
					mListener.onVideoAvailable(SPRewardedVideo.this);
				else
					mListener.onVideoNotAvailable(SPRewardedVideo.this);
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
		final String sTransactionId = "SP-" + UUID.randomUUID().toString();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				mListener.onVideoFinished(SPRewardedVideo.this, PAYOUT, sTransactionId);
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
