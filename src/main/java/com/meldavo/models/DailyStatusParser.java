/*
 * Reads the "daily_status" object of a server JSON reply and spreads it into the static fields of
 * StringConstant, which the rest of the app reads. execute() is the entry point: it installs a
 * fresh DrawingModel, then runs the section methods in a fixed order. Each section looks up its
 * own key and catches its own JSONException, so one malformed section does not stop the others.
 * Drawing and flavor-text data must be stored before prizesSection builds the Facebook card.
 * actionSection must fill StringConstant.actionList before the dynamic-path adjustment, the
 * named-action lookups and earnScreenSection, which all read it.
 */
package com.meldavo.models;

import android.util.Log;

import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyStatusParser {
	private static final String TAG = "DailyStatusParser";
	private boolean bDebug = false;
	
	/**
	 * Whole reply given to the constructor; only its "daily_status" child is ever read, in
	 * execute().
	 */
	private JSONObject mJson;
	/**
	 * Set at the start of execute(); the public section methods read it too, so they need
	 * execute() to have assigned it first.
	 */
	private JSONObject mDailyStatusObj;

	public DailyStatusParser(JSONObject json) {
		mJson = json;
	}

	public void execute() {
		try {
			// A missing or non-object "daily_status" throws here, which skips every section and
			// the callback; failures inside a section are caught inside that section instead.
			mDailyStatusObj = mJson.getJSONObject("daily_status");
			// A new DrawingModel is installed on every run, so drawing settings absent from this
			// reply are not carried over from an earlier one; prizesSection later reads its
			// fb_carousel flag.
			StringConstant.drawingModel = new DrawingModel();
			
			drawingInfoSection();
			configInfoSection();
			helpShiftSection();
			flavorTextSection();
			welcomeSection();
			scratchTicketSection();
			winnersSection();
			prizesSection();
			actionSection();
			
			Log.e(TAG, "StringConstant's curDynamicPathIndex value is: "
					+ StringConstant.curDynamicPathIndex);
			// Runs only after actionSection, because the adjustment looks up the "dynamic_path"
			// action in the freshly built actionList; a stored index of 0 is left as it is.
			if (StringConstant.curDynamicPathIndex != 0
					&& StringConstant.curDynamicPathAction != null) {
				AdjustCurDynamicPathAction();
			}
			
			defaultActionSection();
			facebookActionSection();
			annualprizeActionSection();
			rafActionSection();
			IncentivizedScratchTicketActionSection();
			
			startupActionSection();
			earnScreenSection();
			
			// Fires only once every section, including the earn rows, has been stored, so whatever
			// it refreshes sees the complete new state.
			if(StringConstant.adapterDataUpdatedCallback != null){
				StringConstant.adapterDataUpdatedCallback.run();
			}
			
		} catch (JSONException e) {
			FunctionsHelper.Log((byte) 1, TAG, ":execute:JSONException", e);
		}
	}

	/**
	 * Re-anchors StringConstant.curDynamicPathIndex to a position of the current action's name in
	 * the dynamic path's sequence. If the first occurrence i is at or past the stored index, the
	 * index becomes i; otherwise the first occurrence after i is taken. Example: sequence
	 * [A,B,A,C], action A, stored index 3: i=0 < 3, the scan finds A at 2, so the index becomes 2.
	 * With [A,B,C], action C and index 1: i=2, so the index becomes 2.
	 */
	private void AdjustCurDynamicPathAction() {
		DynamicPathAction DynamicPathAction = (DynamicPathAction) StringConstant.actionList.get("dynamic_path");
		// Without a dynamic path in this reply, the stored index is kept.
		if (DynamicPathAction == null) {
			return;
		}
		ArrayList<String> aActionSequence = DynamicPathAction.getActionsSequence();
		int currentActionIndex = aActionSequence.indexOf(StringConstant.curDynamicPathAction.getName());
		// A name that does not appear in the sequence leaves the stored index untouched.
		if (currentActionIndex != -1) {
			String sAction = StringConstant.curDynamicPathAction.getName();
			int i = aActionSequence.indexOf(sAction);
			// current index lies beyond the first occurrence: look for a later one
			if(i < StringConstant.curDynamicPathIndex)
			{
				for (int j = i + 1; j < aActionSequence.size(); j++) {
					String sTmp = aActionSequence.get(j);
					if (sTmp.equals(sAction)) {
						StringConstant.curDynamicPathIndex = j;// treat first
																// later occurrence
																// as the
																// destination
																// position
						return;
					}
				}
				// No later occurrence exists, so the stored index is left unchanged.
				return;
			}else{
				StringConstant.curDynamicPathIndex = currentActionIndex;
			}
		}
	}
	
	/**
	 * Each key is optional and is copied into the DrawingModel created in execute(). A value of
	 * the wrong type throws, which keeps the keys already copied and skips the rest of the block.
	 */
	private void drawingInfoSection() {
		try {
			if (mDailyStatusObj.has("drawing_info")) {
				JSONObject drawingInfoObj = mDailyStatusObj
						.getJSONObject("drawing_info");
				if (drawingInfoObj.has("delay_after_drawing")) {
					StringConstant.drawingModel.setDelay_after_drawing(drawingInfoObj.getLong("delay_after_drawing"));
				}
				if (drawingInfoObj.has("delay_after_drawing_range")) {
					StringConstant.drawingModel.setDelay_after_drawing_range(drawingInfoObj.getLong("delay_after_drawing_range"));
				}
				if (drawingInfoObj.has("delay_after_initial_drawing_delay")) {
					StringConstant.drawingModel.setDelay_after_initial_drawing_delay(drawingInfoObj.getLong("delay_after_initial_drawing_delay"));
				}
				if (drawingInfoObj.has("log_level")) {
					StringConstant.drawingModel.setLogLevel(drawingInfoObj.getString("log_level"));
				}
				if (drawingInfoObj.has("time_to_drawing")) {
					StringConstant.drawingModel.setTime_to_drawing(drawingInfoObj.getLong("time_to_drawing"));
				}
				if (drawingInfoObj.has("drawing_id")) {
					StringConstant.drawingModel.setDrawing_id(drawingInfoObj.getInt("drawing_id"));
				}
				if (drawingInfoObj.has("product_prizes")) {
					StringConstant.drawingModel.setProductPrize(drawingInfoObj.getBoolean("product_prizes"));
				}
				if (drawingInfoObj.has("fb_carousel")) {
					StringConstant.drawingModel.setFbCarousel(drawingInfoObj.getBoolean("fb_carousel"));
				}
				if (drawingInfoObj.has("enable_log_email")) {
					StringConstant.drawingModel.setLogEmail(drawingInfoObj.getBoolean("enable_log_email"));
				}
			}

		} catch (JSONException e) {
			FunctionsHelper.Log((byte) 1, TAG, ":drawingInfoSection", e);
		}
	}

	/**
	 * A ConfigInfo is created only when "config_info" is present, so without that key the previous
	 * object survives; inside it, each flag is optional.
	 */
	private void configInfoSection() {
		if (mDailyStatusObj.has("config_info")) {
			try {
				JSONObject configInfoObj = mDailyStatusObj
						.getJSONObject("config_info");
				StringConstant.configInfo = new ConfigInfo();
				if (configInfoObj.has("fetch_nativex_incent_android")) {
					StringConstant.configInfo.setNativeXIncentFetch(configInfoObj
							.getBoolean("fetch_nativex_incent_android"));
				}
				if (configInfoObj.has("fetch_nativex_nonincent_android")) {
					StringConstant.configInfo
							.setNativeXNonincentFetch(configInfoObj
									.getBoolean("fetch_nativex_nonincent_android"));
				}
				if (configInfoObj.has("helpshift_enabled")) {
					StringConstant.configInfo
							.setHelpShift(configInfoObj
									.getBoolean("helpshift_enabled"));
				}
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":configInfoSection", e);
			}
		}
	}
	
	private void helpShiftSection() {
		if (mDailyStatusObj.has("helpshift")) {
			try {
				JSONObject helpshiftObj = mDailyStatusObj
						.getJSONObject("helpshift");
				// Replaced as a whole when the key is present; HelpShiftConfig reads its own
				// fields from the object passed in.
				StringConstant.helpShiftConfig =  new HelpShiftConfig();
				StringConstant.helpShiftConfig.contruct(helpshiftObj);
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, "helpShiftSection ", e);
			}
		}
	}
	
	private void flavorTextSection() {
		if (mDailyStatusObj.has("flavor_text")) {
			try {
				JSONObject flavorTxtObj = mDailyStatusObj
						.getJSONObject("flavor_text");
				// A fresh object per reply, so share strings missing from this reply are not
				// carried over from an earlier one; prizesSection reads it to build the Facebook
				// card.
				StringConstant.facebookShareText = new FacebookShareText();
				if (flavorTxtObj.has("after_daily_entry")) {
					StringConstant.facebookShareText.setAfter_daily_entry(flavorTxtObj.getString("after_daily_entry"));
				}
				if (flavorTxtObj.has("facebook_share")) {
					StringConstant.facebookShareText.setFacebook_share(flavorTxtObj.getString("facebook_share"));
				}
				if (flavorTxtObj.has("facebook_share_name")) {
					StringConstant.facebookShareText.setFacebook_share_name(flavorTxtObj.getString("facebook_share_name"));
				}
				if (flavorTxtObj.has("facebook_share_description")) {
					StringConstant.facebookShareText.setFacebook_share_description(flavorTxtObj.getString("facebook_share_description"));
				}
				
				if (flavorTxtObj.has("facebook_share_caption")) {
					StringConstant.facebookShareText.setFacebook_share_caption(flavorTxtObj.getString("facebook_share_caption"));
				}
				if (flavorTxtObj.has("facebook_share_link")) {
					StringConstant.facebookShareText.setFacebook_share_link(flavorTxtObj.getString("facebook_share_link"));
				}
				if (flavorTxtObj.has("facebook_share_win_name")) {
					StringConstant.facebookShareText.setFacebook_share_win_name(flavorTxtObj.getString("facebook_share_win_name"));
				}
				if (flavorTxtObj.has("facebook_share_win_caption")) {
					StringConstant.facebookShareText.setFacebook_share_win_caption(flavorTxtObj.getString("facebook_share_win_caption"));
				}
				if (flavorTxtObj.has("facebook_share_win_description")) {
					StringConstant.facebookShareText.setFacebook_share_win_description(flavorTxtObj.getString("facebook_share_win_description"));
				}
				if (flavorTxtObj.has("facebook_share_win_link")) {
					StringConstant.facebookShareText.setFacebook_share_win_link(flavorTxtObj.getString("facebook_share_win_link"));
				}
				if (flavorTxtObj.has("facebook_scratch_ticket_default_image_url")) {
					StringConstant.facebookShareText.setFacebook_share_Scratch_ticket_url(flavorTxtObj.getString("facebook_scratch_ticket_default_image_url"));
				}
							
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":flavorTextSection", e);
			}
		}
	}

	private void welcomeSection() {
		try {
			if (mDailyStatusObj.has("welcome")) {
				JSONObject welcomeObj = mDailyStatusObj.getJSONObject("welcome");
				StringConstant.miscText = new MiscText();
				if (welcomeObj.has("header_text")) {
					StringConstant.miscText.setHeader(welcomeObj.getString("header_text"));
				}
				if (welcomeObj.has("subheader_text")) {
					StringConstant.miscText.setSubHeader(welcomeObj.getString("subheader_text"));
				}
				if (welcomeObj.has("sign_up_button_text")) {
					StringConstant.miscText.setSignupButton(welcomeObj.getString("sign_up_button_text"));
				}
				if (welcomeObj.has("log_in_button_text")) {
					StringConstant.miscText.setLoginButton(welcomeObj.getString("log_in_button_text"));
				}
				if (welcomeObj.has("fine_print")) {
					StringConstant.miscText.setFinePrint(welcomeObj.getString("fine_print"));
				}
			}
			//Friends
			if (mDailyStatusObj.has("friends")) {
				JSONObject friendsObj = mDailyStatusObj.getJSONObject("friends");
				if (friendsObj.has("add_friend_image_url")) {
					StringConstant.miscText.setAddFriendImageUrl(friendsObj.getString("add_friend_image_url"));
				}
				if(friendsObj.has("enabled")) {
					StringConstant.miscText.enableFriendTab(friendsObj.getBoolean("enabled"));
				}
			}
			
			//polls
			if (mDailyStatusObj.has("polls")) {
				JSONObject pollsObj = mDailyStatusObj.getJSONObject("polls");
				if (pollsObj.has("splash_screen_image_url")) {
					StringConstant.pollSplashUrl = pollsObj.getString("splash_screen_image_url");
				}
			}
		} catch (JSONException e) {
			FunctionsHelper.Log((byte) 1, TAG, ":welcomeSection", e);
		}

	}
	
	private void scratchTicketSection() {
		// When the key or flag is absent, the previous StringConstant value stays.
		if (mDailyStatusObj.has("scratch_tickets")) {
			try {
				JSONObject scratchTicketObj = mDailyStatusObj
						.getJSONObject("scratch_tickets");
				if (scratchTicketObj.has("prompt_more")) {
					StringConstant.scratchticketPromptMore = scratchTicketObj.getBoolean("prompt_more");
				}
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":defaultActionSection", e);
			}
		}
	}
	
	private void winnersSection() {
		// When the key or URL is absent, the previous StringConstant value stays.
		if (mDailyStatusObj.has("winners")) {
			try {
				JSONObject winnersObj = mDailyStatusObj
						.getJSONObject("winners");
				if (winnersObj.has("annual_prize_winner_image_url")) {
					StringConstant.annual_prize_winner_image_url = winnersObj.getString("annual_prize_winner_image_url");
				}
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":defaultActionSection", e);
			}
		}
	}
	
	/**
	 * Builds StringConstant.earnRow in two passes: first a flat list of items from the
	 * "earn_screen" array, then a grouping of that list into rows. It runs last in execute()
	 * because the first pass needs the actionList built by actionSection.
	 */
	private void earnScreenSection(){
		try{
			if(mDailyStatusObj.has("earn_screen")){
				JSONArray earnScreenArr = mDailyStatusObj.getJSONArray("earn_screen");
				ArrayList<EarnItem> aItems = new ArrayList<EarnItem>();
				for(int k = 0; k< earnScreenArr.length(); ++k){
					JSONObject earnScreenObj = earnScreenArr.getJSONObject(k);
					if(earnScreenObj.has("type")){
						String sType = earnScreenObj.getString("type");
						// Markers carry only their type and are kept unfiltered; entries with no
						// type or an unknown type are dropped.
						if(sType.equals("new_row") || sType.equals("divider")){
							aItems.add(new EarnItem(sType));
						}else if(sType.equals("flexible")){
							if(earnScreenObj.has("data")){
								JSONObject jsData = earnScreenObj.getJSONObject("data");
								// Data fields that are missing default to empty strings and zero
								// sizes.
								String sAction = "", sImgUrl = "";
								int nHeight = 0, nWidth = 0;
								if(jsData.has("action")){
									sAction = jsData.getString("action");
								}if(jsData.has("image_url")){
									sImgUrl = jsData.getString("image_url");
								}if(jsData.has("height")){
									nHeight = jsData.getInt("height");
								}if(jsData.has("width")){
									nWidth = jsData.getInt("width");
								}
								// Items whose action has no entry in actionList, or whose action
								// cannot perform now, are left off the screen.
								Action oAction = StringConstant.actionList.get(sAction);
								if(oAction != null && oAction.CanPerform() == true){
									aItems.add(new EarnItem(sType, sAction, sImgUrl, nHeight, nWidth));
								}
							}
						}else if(sType.equals("fixed")){
							if(earnScreenObj.has("data")){
								JSONObject jsData = earnScreenObj.getJSONObject("data");
								String sAction = "", sTitle = "", sSubTitle = "", sSubTitleColor = "", sEntryImgUrl = "", sImgUrl = "";
								if(jsData.has("action")){
									sAction = jsData.getString("action");
								}if(jsData.has("title")){
									sTitle = jsData.getString("title");
								}if(jsData.has("subtitle")){
									sSubTitle = jsData.getString("subtitle");
								}if(jsData.has("subtitle_color")){
									sSubTitleColor = jsData.getString("subtitle_color");
								}if(jsData.has("entries_image")){
									sEntryImgUrl = jsData.getString("entries_image");
								}if(jsData.has("bg_image")){
									sImgUrl = jsData.getString("bg_image");
								}
								Action oAction = StringConstant.actionList.get(sAction);
								if(oAction != null && oAction.CanPerform() == true){
									aItems.add(new EarnItem(sType, sAction, sTitle, sSubTitle, sSubTitleColor, sEntryImgUrl, sImgUrl));
								}
							}
						}
					}
				}//for all EarnItems
				
				// Grouping: each fixed item forms its own row. A run of flexible items becomes one
				// row, ended by a new_row marker (consumed), a divider (which then forms a row of
				// its own), a fixed item or the end of the list. Markers that do not follow a
				// flexible run are skipped. Example: [flex a, flex b, new_row, fixed c, flex d,
				// divider] gives rows [a,b], [c], [d], [divider].
				ArrayList<EarnRow> aRows = new ArrayList<EarnRow>();
				for(int k= 0; k< aItems.size(); ++k){
					EarnItem item = aItems.get(k);
					String sType = item.getType();
					if(sType.equals("fixed")){
						ArrayList<EarnItem> aItem = new ArrayList<EarnItem>();
						aItem.add(item);
						aRows.add(new EarnRow(aItem));
					}else if(sType.equals("flexible")){
						ArrayList<EarnItem> aItem = new ArrayList<EarnItem>();
						aItem.add(item);
						// The inner loop moves the shared index k forward. After a break, the
						// outer ++k skips past the terminator, or returns to a fixed item.
						++k;
						for(; k< aItems.size(); ++k){
							EarnItem item1 = aItems.get(k);
							sType = item1.getType();
							if(sType.equals("flexible")){
								aItem.add(item1);
							}else if(sType.equals("new_row")){
								aRows.add(new EarnRow(aItem));
								break;
							}else if(sType.equals("divider")){
								aRows.add(new EarnRow(aItem));
								ArrayList<EarnItem> aItemDivider = new ArrayList<EarnItem>();
								aItemDivider.add(item1);
								aRows.add(new EarnRow(aItemDivider));
								break;
							}else if(sType.equals("fixed")){
								aRows.add(new EarnRow(aItem));
								--k;
								break;
							}
						}
						// k equals the size only when the inner loop ran off the end without a
						// break, including a flexible item that is last in the list, so the open
						// run still needs its row; after a break k is smaller.
						if(k == aItems.size()){
							aRows.add(new EarnRow(aItem));
						}
					}
				}
				// An empty result keeps the previous rows. Otherwise the old list is cleared
				// before the swap, so any holder of that list object sees it emptied rather than
				// keeping stale rows.
				if(aRows.size() > 0){
					if(StringConstant.earnRow != null){ //New EarnItem rows found
						StringConstant.earnRow.clear();
					}
					StringConstant.earnRow = aRows;
				}
				
				//Debug only: adds a test fixed EarnItem at the top of the rows
				if(bDebug){
					String sAction = "app_multi_action";
					String sTitle = sAction;
					String sSubTitle = "test";
					String sSubTitleColor = "", sEntryImgUrl = "", sImgUrl = "";
					for(int k= 0; k< aRows.size(); ++k){
						EarnRow row = aRows.get(k);
						ArrayList<EarnItem> aItem = row.getItems();
						if(aItem.size() == 1){
							EarnItem item = aItem.get(0);
							if(item.getType().equals("fixed")){
								sSubTitleColor = item.getSubTitleColor();
								sEntryImgUrl = item.getEntryImage();
								sImgUrl = item.getBgImage();
							}
						}
					}
					ArrayList<EarnItem> aItem = new ArrayList<EarnItem>();
					EarnItem item = new EarnItem("fixed", sAction, sTitle, sSubTitle, sSubTitleColor, sEntryImgUrl, sImgUrl);
					aItem.add(item);
					EarnRow row = new EarnRow(aItem);
					StringConstant.earnRow.add(0, row);
				}
				
			}
		}catch (JSONException e) {
			FunctionsHelper.Log((byte) 1, TAG, ":earnScreenSection", e);
		}
	}
	
	/**
	 * Rebuilds StringConstant.prize_items in display order: previous prizes, the current prize,
	 * future prizes, then the optional Facebook card. The list is assigned before it is filled, so
	 * a required field missing from an entry throws and leaves the entries already added in place.
	 */
	private void prizesSection() {
		if (mDailyStatusObj.has("prizes")) {
			try {
				JSONObject prizesObj = mDailyStatusObj.getJSONObject("prizes");
				StringConstant.prize_items = new ArrayList<PrizeItems>();
				
				if (prizesObj.has("previous")) {
					JSONArray previous_prizesArray = prizesObj.getJSONArray("previous");
					String sName = null;
					String sLocation = null;
					JSONObject previous_prizesObj;
					JSONObject winnersObj;
					JSONObject secondaryWinnerObj;

					// Walks "previous" from last to first, so the first JSON entry is added last
					// and is the only one given type 4; the others get type 1. Example: [p0,p1,p2]
					// yields p2 and p1 as type 1, then p0 as type 4.
					for(int i=previous_prizesArray.length()-1;i>=0;i--){
						previous_prizesObj = previous_prizesArray.getJSONObject(i);
						// "winner" is required: an entry without it throws and ends the prize list
						// at that point.
						winnersObj = previous_prizesObj.getJSONObject("winner");
						// Reset for each entry so a prize without a secondary winner does not
						// inherit the previous entry's name and location.
						sName = null;
						sLocation = null;
						if (previous_prizesObj.has("secondary_winner")) {
							secondaryWinnerObj = previous_prizesObj.getJSONObject("secondary_winner");
							sName = secondaryWinnerObj
									.getString("name");
							sLocation = secondaryWinnerObj
									.getString("location");
						}
						if (i == 0) {
							StringConstant.prize_items.add(new PrizeItems(
									previous_prizesObj
											.getString("description1"),
									previous_prizesObj
											.getString("description2"),
									previous_prizesObj.getString("details"),
									previous_prizesObj.getString("msrp"),
									previous_prizesObj.getString("image_url"),
									previous_prizesObj.getString("date"),
									previous_prizesObj.getInt("rating"), 4,
									winnersObj.getString("name"), winnersObj
											.getString("location"), sName,
									sLocation));
						} else {
							StringConstant.prize_items.add(new PrizeItems(
									previous_prizesObj
											.getString("description1"),
									previous_prizesObj
											.getString("description2"),
									previous_prizesObj.getString("details"),
									previous_prizesObj.getString("msrp"),
									previous_prizesObj.getString("image_url"),
									previous_prizesObj.getString("date"),
									previous_prizesObj.getInt("rating"), 1,
									winnersObj.getString("name"), winnersObj
											.getString("location"), sName,
									sLocation));
						}
					}
				}
				if (prizesObj.has("current")) {
					JSONObject current_prizeObj = prizesObj.getJSONObject("current");
					// The current prize is type 2 and carries no winner fields.
					StringConstant.prize_items.add(new PrizeItems(
							current_prizeObj.getString("description1"),
							current_prizeObj.getString("description2"),
							current_prizeObj.getString("details"),
							current_prizeObj.getString("msrp"),
							current_prizeObj.getString("image_url"),
							current_prizeObj.getString("date"),
							current_prizeObj.getInt("rating"), 2));
				}
				if (prizesObj.has("future")) {
					JSONArray future_prizesArray = prizesObj.getJSONArray("future");
					
					for (int i = 0; i < future_prizesArray.length(); i++) {
						JSONObject future_prizeObj = future_prizesArray.getJSONObject(i);
						// Future prizes keep their JSON order, each as type 3.
						StringConstant.prize_items.add(new PrizeItems(
								future_prizeObj.getString("description1"),
								future_prizeObj.getString("description2"),
								future_prizeObj.getString("details"),
								future_prizeObj.getString("msrp"),
								future_prizeObj.getString("image_url"),
								future_prizeObj.getString("date"),
								future_prizeObj.getInt("rating"), 3));
					}
				}
				// drawing_info's fb_carousel adds PrizeItemAdapter's Facebook card (type 5) for the
				// current prize: its two lines, the flavor text's share line and the button text; once
				// shared, the two lines, the flavor text's after-entry line and its share name
				if (StringConstant.drawingModel.getFbCarousel() && prizesObj.has("current") && StringConstant.facebookShareText != null) {
					JSONObject current_prizeObj = prizesObj.getJSONObject("current");
					String sPrize = current_prizeObj.getString("description1"), sPrizeLine = current_prizeObj.getString("description2");
					StringConstant.prize_items.add(new PrizeItems(sPrize, sPrizeLine, "SHARE ON FACEBOOK",
							StringConstant.facebookShareText.getFacebook_share(), sPrize, sPrizeLine, 0, 5,
							StringConstant.facebookShareText.getFacebook_share_name(), StringConstant.facebookShareText.getAfter_daily_entry()));
				}

			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":prizesSection", e);
			}

		}
	}
	
	//Action Section
	
	public void actionSection() {
		// The factory is created once and reused across replies. Keys for which the factory
		// returns null are dropped. The new map replaces actionList only after every key has been
		// read, so an entry that is not an object aborts the update and keeps the previous map;
		// without "actions" the previous map is kept too.
		if (mDailyStatusObj.has("actions")) {
			if(StringConstant.actionFactory ==  null)
				StringConstant.actionFactory = new ActionFactory();
			try {
				HashMap<String, Action> hsAction = new HashMap<String, Action>();
				JSONObject oActions = mDailyStatusObj.getJSONObject("actions");
				Iterator<String> keys = oActions.keys();
				while(keys.hasNext()){
					String sKey = keys.next();
					JSONObject oCur = oActions.getJSONObject(sKey);
					Action oAction = StringConstant.actionFactory.construct(sKey, oCur);
					if(oAction != null){
						hsAction.put(sKey, oAction);
					}
				}
				StringConstant.actionList = hsAction;
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":actionSection", e);
			}
		}
	}
	
	public void defaultActionSection(){
		try{
			// A name with no entry in actionList stores null, while a missing key throws, is
			// logged and keeps the previous default. The facebook, annual prize and raf lookups
			// below behave the same way.
			String sAction = mDailyStatusObj.getString("default_action");
			StringConstant.defaultAction = StringConstant.actionList.get(sAction);
		}catch(JSONException e){
			FunctionsHelper.Log((byte) 1, TAG, ":defaultActionSection", e);
		}
	}
	
	public void facebookActionSection(){
		try{
			String sAction = mDailyStatusObj.getString("facebook_action");
			StringConstant.facebookAction = StringConstant.actionList.get(sAction);
		}catch(JSONException e){
			FunctionsHelper.Log((byte) 1, TAG, ":facebookActionSection", e);
		}
	}
	
	public void annualprizeActionSection(){
		try{
			String sAction = mDailyStatusObj.getString("annual_prize_action");
			StringConstant.annualprizeAction = StringConstant.actionList.get(sAction);
		}catch(JSONException e){
			FunctionsHelper.Log((byte) 1, TAG, ":annualprizeActionSection", e);
		}
	}
	
	public void rafActionSection(){
		try{
			String sAction = mDailyStatusObj.getString("raf_action");
			StringConstant.rafAction = StringConstant.actionList.get(sAction);
		}catch(JSONException e){
			FunctionsHelper.Log((byte) 1, TAG, ":rafActionSection", e);
		}
	} 
	
	public void IncentivizedScratchTicketActionSection()
	{
		try
		{
			// Guarded by has(), so a missing key leaves the previous action in place without a log
			// entry.
			if(mDailyStatusObj.has("incentivized_scratch_ticket_action")){
				String sAction = mDailyStatusObj.getString("incentivized_scratch_ticket_action");
				StringConstant.IncentivizedScratchTicketAction = StringConstant.actionList.get(sAction);
			}
		}catch(JSONException e){
			FunctionsHelper.Log((byte) 1, TAG, ":rafActionSection", e);
		}
	}
	
	public void startupActionSection(){
		try{
			// Unlike the lookups above, a missing key does not keep the old value: startupAction
			// is overwritten with the lookup of an empty name.
			String sAction = "";
			if(mDailyStatusObj.has("startup_action"))
				sAction = mDailyStatusObj.getString("startup_action");
			StringConstant.startupAction = StringConstant.actionList.get(sAction);
		}catch(JSONException e){
			FunctionsHelper.Log((byte) 1, TAG, ":startupActionSection", e);
		}
	}
	//Action Section End
}
