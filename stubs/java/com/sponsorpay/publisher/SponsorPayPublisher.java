// Stand-in for the SponsorPay/Fyber SDK (com.sponsorpay.publisher.SponsorPayPublisher), which no
// registry serves. It shows no offers or ads and grants nothing; the app reports completions to
// its own backend. The whole stand-in API (a small design of its own, main looper for callbacks):
//
//   com.sponsorpay.SponsorPay
//     static String  start(String appId, String userId, String securityToken, Activity activity)
//     static boolean isStarted()
//     static String  getAppId(), getUserId()
//   com.sponsorpay.publisher.SponsorPayPublisher
//     static Intent  getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen)
//                    -> explicit intent for OfferWallActivity (declare it in the manifest); it
//                       ends with RESULT_OK when closed.
//   com.sponsorpay.publisher.SPRewardedVideo (rewarded video)
//     SPRewardedVideo(SPRewardedVideo.Listener listener)
//     void    request()            ready at once if SponsorPay is started, then posts
//                                  onVideoAvailable; otherwise posts onVideoNotAvailable
//     boolean isReady()
//     boolean show(Activity)       false if not ready; else uses the video up and posts
//                                  onVideoFinished(video, payout, transactionId)
//   com.sponsorpay.publisher.SPInterstitial (interstitial)
//     SPInterstitial(SPInterstitial.Listener listener)
//     void    request()            same as the video: onInterstitialAvailable / NotAvailable
//     boolean isReady()
//     boolean show(Activity)       false if not ready; else uses it up and posts onInterstitialClosed
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;

public class SponsorPayPublisher
{
	public static final String EXTRA_SHOULD_STAY_OPEN = "EXTRA_SHOULD_STAY_OPEN";
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";

	private SponsorPayPublisher() {}

	public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen)
	{
		Intent intent = new Intent(context, OfferWallActivity.class);
		intent.putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen != null && shouldStayOpen.booleanValue());
		intent.putExtra(EXTRA_USER_ID, SponsorPay.getUserId());
		return intent;
	}
}
