/*
 * Maps action type strings to controller instances so a caller can find the controller for an
 * Action's type. The map is static and filled by the first constructor call; later factories reuse
 * it, so all factories hand out the same controller objects. construct rewires the shared
 * instance's activity, callback and progress bar on each lookup, so the last caller's values are
 * the ones a controller uses. A type with no entry gives null.
 */
package com.meldavo.controller;

import android.os.Build;
import android.widget.ProgressBar;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.PopupCallBack;

import java.util.HashMap;

public class ActionControllerFactory {
	/**
	 * Null until the first factory is constructed, then shared by every instance.
	 */
	private static HashMap<String, ActionController> mapActionController = null;
				
	public ActionControllerFactory() {
		// Only the first constructor call fills the map; later calls leave it unchanged.
		if (mapActionController == null) {
			mapActionController = new HashMap<String, ActionController>();
			mapActionController.put("poll", new PollActionController());
			mapActionController.put("video_adcolony",
					new VideoAdcolonyActionController());
			mapActionController.put("video_brightroll",
					new VideoBrightrollActionController());
			mapActionController.put("video_fyber", new VideoFyberController());
			// Each of these keys gets its own AppActionController; that controller chooses the
			// incentivized or non-incentivized offer list from the action itself, not from the
			// key.
			mapActionController.put("app_nativex_incentivized",
					new AppActionController());
			mapActionController.put("app_nativex_nonincentivized",
					new AppActionController());
			mapActionController.put("app_list_nativex_incentivized_spin",
					new NativexListIncentivizedSpinActionController());
			mapActionController.put("app_list_nativex_incentivized",
					new AppsListActionController());
			mapActionController.put("app_list_nativex_nonincentivized",
					new AppsListActionController());
			mapActionController.put("ad_nativex",
					new NativexAdActionController());
			mapActionController
					.put("bonus", new BonusActionController());
			mapActionController.put("deals_trialpay",
					new DealsTrialPayActionController());
			mapActionController.put("facebook_modal",
					new FacebookModalActionController());
			mapActionController.put("facebook_nonmodal",
					new FacebookModelessActionController());
			mapActionController.put("refer_a_friend",
					new ReferFriendActionController());
			mapActionController.put("prize_wheel",
					new PrizeWheelActionController());
			mapActionController.put("rate_prize",
					new RatePriceActionController());
			mapActionController.put("suggest_prize",
					new SuggestPriceActionController());

			// Kiip needs API 11+
			if (Build.VERSION.SDK_INT > 10) {
				// At SDK level 10 or lower there is no "kiip" entry, so construct returns null for
				// that type.
				mapActionController.put("kiip",
						new KiipActionController());
			}
			mapActionController.put("pelmevex",
					new PelmevexActionController());
			mapActionController
					.put("pretio", new PretioActionController());
			mapActionController.put("ad_web",
					new PopupWebActionController());
			mapActionController.put("ad_native",
					new PopupInterstitialInteractiveActionController());
			mapActionController.put("dynamic_path",
					new DynamicPathActionController());
			mapActionController.put("next_server_action",
					new NextServerActionController());
			mapActionController.put("interstitial_inline", 
					new InterstitialInlineActionController());
			mapActionController.put("interstitial_interactive", 
					new InterstitialInteractiveActionController());
			mapActionController.put("scratch_ticket",
					new ScratchTicketActionController());
			mapActionController.put("pollfish",
					new PollfishActionController());
			mapActionController.put("app",
					new AppActionController());
			mapActionController.put("apps_list",
					new AppsListActionController());
			mapActionController.put("offer_wall_fyber", new OfferwallFyberActionController());
			mapActionController.put("interstitial_fyber", new InterstitialFyberActionController());	
			// offer combination controllers
			mapActionController.put("multi_action", new MultiActionController());
			mapActionController.put("compound", new CompoundActionController());
		}
	}



	/**
	 * Returns the registered controller for sType with the given activity, callback and progress
	 * bar set on it, or null when the type has no entry, such as an unknown string or "kiip" below
	 * API 11.
	 */
	public ActionController construct(DashboardActivity activity,
			PopupCallBack<String> fbCallBack, ProgressBar holder, String sType) {
		// The returned object is the one stored in the map, so the setters below replace whatever
		// a previous caller of the same type set.
		ActionController oActionController = mapActionController.get(sType);
		if (oActionController != null) {
			oActionController.setActivity(activity);
			oActionController.setPopupCallback(fbCallBack);
			oActionController.setProgressBar(holder);
		} else {
			oActionController = null;
		}
		return oActionController;
	}
}
