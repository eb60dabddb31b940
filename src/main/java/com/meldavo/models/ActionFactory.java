/*
 * Builds one Action from a JSON description by looking up its "type" key among a table of Action
 * subclasses, keyed by type name. The chosen instance fills itself from the JSON through its own
 * construct. It is then returned only if its isSupported check passes. The table is rebuilt on
 * every call, so each call yields a fresh, unshared instance. Any other case returns null: no type
 * key, an unregistered type, a failed version check, or a JSONException while reading the type.
 */
package com.meldavo.models;

import android.os.Build;

import com.meldavo.util.FunctionsHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionFactory {
	
    /**
     * Holds the type-to-instance table for the latest construct call only, since each call
     * replaces it before any lookup.
     */
    private HashMap<String, Action>		         mapAction;

    //~--- methods ------------------------------------------------------------

	public Action construct(String sName, JSONObject oJSONObject) {

        // A new map and new instances per call mean a returned Action is never reused by a later
        // call, so fields set by one construct cannot leak into another.
        mapAction = new HashMap<String, Action>();
    	PollAction pPoll=new PollAction();
    	mapAction.put("poll", pPoll);
    	VideoAdcolonyAction pAdcolonyAction=new VideoAdcolonyAction();
    	mapAction.put("video_adcolony", pAdcolonyAction);
    	VideoAction pVideoAction=new VideoAction();
    	mapAction.put("video_brightroll", pVideoAction);
    	VideoAction pVideoAction2=new VideoAction();
    	mapAction.put("video_fyber", pVideoAction2);
    	AppAction pApp=new AppAction();
    	mapAction.put("app", pApp);
    	AppsListAction pAppList=new AppsListAction();
    	mapAction.put("apps_list", pAppList);
    	AppAction pApp2=new AppAction();
    	mapAction.put("app_nativex_incentivized", pApp2);
    	AppAction pApp3=new AppAction();
    	mapAction.put("app_nativex_nonincentivized", pApp3);
    	AppsListAction pAppList2=new AppsListAction();
    	mapAction.put("app_list_nativex_incentivized_spin", pAppList2);
    	AppsListAction pAppList3=new AppsListAction();
    	mapAction.put("app_list_nativex_incentivized", pAppList3);
    	AppsListAction pAppList4=new AppsListAction();
    	mapAction.put("app_list_nativex_nonincentivized", pAppList4);
    	AdNativexAction pAddNativex=new AdNativexAction();
    	mapAction.put("ad_nativex", pAddNativex);
    	BonusAction pBonus=new BonusAction();
    	mapAction.put("bonus", pBonus);
    	DealsTrialpayAction pDealsAction=new DealsTrialpayAction();
    	mapAction.put("deals_trialpay", pDealsAction);
    	FacebookModalAction pFbModal=new FacebookModalAction();
    	mapAction.put("facebook_modal", pFbModal);
    	FacebookModelessAction pFbModeless=new FacebookModelessAction();
    	mapAction.put("facebook_nonmodal", pFbModeless);
    	ReferFriendAction pRefer=new ReferFriendAction();
    	mapAction.put("refer_a_friend", pRefer);
    	PrizeWheelAction pPrizeWheel=new PrizeWheelAction();
    	mapAction.put("prize_wheel", pPrizeWheel);
    	RatePrizeAction pRatePrize=new RatePrizeAction();
    	mapAction.put("rate_prize", pRatePrize);
    	SuggestPrizeAction pSuggestPrize=new SuggestPrizeAction();
    	mapAction.put("suggest_prize", pSuggestPrize);
    	// API level 11 or later only; on older devices this key is absent, so a JSON object of
    	// that type produces null.
    	if( Build.VERSION.SDK_INT>10){	// support of Kiip after Honeycomb
    		KiipAction pKiipAction=new KiipAction();
    		mapAction.put("kiip", pKiipAction);
    	}
    	PelmevexAction pPelmevex=new PelmevexAction();
    	mapAction.put("pelmevex", pPelmevex);
    	PretioAction pPretio=new PretioAction();
    	mapAction.put("pretio", pPretio);
    	WebAdAction pWeb=new WebAdAction();
    	mapAction.put("ad_web", pWeb);
    	AdNativeAction pNative=new AdNativeAction();
    	mapAction.put("ad_native", pNative);
    	DynamicPathAction pDynamicPath= new DynamicPathAction();
    	mapAction.put("dynamic_path", pDynamicPath);
    	NextServerAction pNextServer=new NextServerAction();
    	mapAction.put("next_server_action", pNextServer);
    	InterstitialInlineAction pInterstitialAction=new InterstitialInlineAction();
    	mapAction.put("interstitial_inline", pInterstitialAction);
    	InterstitialInteractiveAction pInterstitialInteractAction=new InterstitialInteractiveAction();
    	mapAction.put("interstitial_interactive", pInterstitialInteractAction);
    	PollfishAction pPollFish=new PollfishAction();
    	mapAction.put("pollfish", pPollFish);
    	ScratchTicketAction pScratchTicket= new ScratchTicketAction();
    	mapAction.put("scratch_ticket", pScratchTicket);
    	// plain actions used as placeholders
    	Action pFyberOfferWall= new Action();
    	// These plain Action entries run the base construct and isSupported, so they carry name,
    	// type, version and debug settings but no type-specific data.
    	mapAction.put("offer_wall_fyber", pFyberOfferWall);
    	Action pFyberInterstitial=new Action();
    	mapAction.put("interstitial_fyber", pFyberInterstitial);
    	
    	// action for grouping action
    	MultiAction pMultiAction=new MultiAction();
    	mapAction.put("multi_action", pMultiAction);
    	CompoundAction pCompoundAction=new CompoundAction();
    	mapAction.put("compound", pCompoundAction);
    	
        try {
        	
        	// build object per provide, includes sets of rule to let the behavior considered.
        	if( oJSONObject.has("type") ){
        		// Without a "type" key the lookup is skipped and the method falls through to
        		// return null.
        		String sType=oJSONObject.getString("type");
        		// verify by condition
        		Action pAction=mapAction.get(sType);
        		// An unregistered type string gives null here, and the factory then returns null.
        		if( pAction!=null ){
        			// The return value of construct is ignored; the instance is filled in place
        			// and that same instance is what gets returned.
        			pAction.construct( sName, oJSONObject);
        			// verify action is supported with this version
        			if( pAction.isSupported()){
        				// With the base Action check, a min_version of "2.1" against a latest
        				// version of "2.0.5" fails: the majors are equal and minor 0 < 1, so
        				// isSupported is false and null comes back.
        				return pAction;
        			}
        		}
        	}
        	
        } catch (JSONException e) {
            // Only a failing getString on "type" reaches this point, because construct handles its
            // own exceptions; the method then returns null.
            FunctionsHelper.Log((byte) 1, "ActionFactory ", e);
        }

        return null;

    }
}
