// Stand-in for the Pelmevex ad SDK's AdController interface, which no registry serves.
// It declares exactly the 43 methods that service/impl/AdControllerImpl overrides, and the
// listener type that AdControllerImpl calls back.
package com.pelmevex.android.service.mdos.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public interface AdController
{
	/** State callbacks of one ad, called by the controller. */
	interface AdControllerListener
	{
		void onAdDidLoad();
		void onAdDidFail();
		void onAdReady();
		void onAdShow();
		void onAdClose();
		void onAdWillCleanup();
		void onAdDestroy();
		void onRewardConfirmation(HashMap<String, String> targets);
	}

	void setListener(AdControllerListener listener);
	void loadHTML();
	void setMbrixVars(HashMap<String, String> mbrixVars);
	HashMap<String, String> getSocialVars();
	void setTargets(HashMap<String, String> targets);
	HashMap<String, String> getTargets();
	String getTarget();
	void setLocalUrl(String defUrl);
	String getLocalUrl();
	void show(Context context);
	void show(Context context, boolean newActivity);
	void setLocalAdId(String localAdId);
	String getLocalAdId();
	void setOrderId(String orderId);
	String getOrderId();
	void setLineItemId(String lineItemId);
	String getLineItemId();
	Map<String, String> getSubstitutions();
	boolean hasRewardedConfirmation();
	boolean isClosed();
	boolean isLoaded();
	boolean isFailed();
	void notifyFailed();
	void notifyShow();
	void notifyClose();
	void notifyWillCleanup();
	void notifyDestroy();
	void notifyRewardConfirmation();
	void notifyLoaded(boolean firstTime);
	void notifyReady();
	void setHtml(String html);
	String getHtmL();
	void setTarget(HashMap<String, String> t);
	String getURL();
	void setAd(String id);
	boolean loadDone();
	void setTotalNumberOfAsset(int numberOfAsset);
	void decrementTotalAssets();
	void fetchDone(String fetchFile, String localPath, int status, int sleepSlice);
	String getReplacedHtml();
	void setReplacedHtml(String replacedHtml);
	String getProductType();
	long getTimeCreated();
}
