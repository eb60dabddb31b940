// Stand-in for the SponsorPay/Fyber SDK's start-up class (com.sponsorpay.SponsorPay), which no
// registry serves. start() only remembers the app and user; nothing is contacted. The rest of the
// stand-in's API is described at the top of publisher/SponsorPayPublisher.java.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay
{
	private static String msAppId = null;
	private static String msUserId = null;

	private SponsorPay() {}

	/**
	 * Starts the SDK for this app and user and returns the credentials token ("appId:userId").
	 * The security token is not used. Throws IllegalArgumentException for an empty app id.
	 */
	public static String start(String appId, String userId, String securityToken, Activity activity)
	{
		if (appId == null || appId.length() == 0)
			throw new IllegalArgumentException("Fyber app id is empty");
		msAppId = appId;
		msUserId = (userId == null) ? "" : userId;
		return msAppId + ":" + msUserId;
	}

	public static boolean isStarted()
	{
		return msAppId != null;
	}

	public static String getAppId()
	{
		return msAppId;
	}

	public static String getUserId()
	{
		return msUserId;
	}
}
