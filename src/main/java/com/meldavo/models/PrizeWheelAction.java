/*
 * Reads the settings for a prize wheel screen out of an action's JSON "data" object and exposes
 * them through getters. construct first passes sId and oJson to Action.construct, then copies each
 * known key that is present into a field. Absent keys leave the field at its default of null, 0 or
 * false. The getters only return what construct stored, so they give defaults until construct has
 * run.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizeWheelAction extends Action{
	private String	msDoneAction, msMoreAction, msGetCoinsAction;
	private String	msBaseImgUrl, msBgImgUrl, msHlImgUrl, msTxtImgUrl, msBracketImgUrl, msCenterImgUrl, msCenterGlowImgUrl;
	private boolean mbCoin = false;
	/**
	 * mnVer holds "version" and mnPosition holds "number_of_positions"; both stay 0 when their
	 * keys are missing.
	 */
	private long	mnVer, mnPosition;
	
	public PrizeWheelAction(){
	}
	
	@Override
	public Action construct(String sId, JSONObject oJson){
		super.construct(sId, oJson);
		
		try{
			// getJSONObject throws when "data" is absent or not an object, and the catch then
			// leaves every field at its default. A value that cannot be read as the requested
			// type, such as a non-numeric "version", also throws, so every key after it stays
			// unread. Keep this order in mind when adding keys.
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("version")) mnVer = oData.getLong("version");
			if(oData.has("done_action")) msDoneAction = oData.getString("done_action");
			if(oData.has("more_action")) msMoreAction = oData.getString("more_action");
			if(oData.has("get_coins_action")) msGetCoinsAction = oData.getString("get_coins_action");
			if(oData.has("number_of_positions")) mnPosition = oData.getLong("number_of_positions");
			if(oData.has("base_image")) msBaseImgUrl = oData.getString("base_image");
			if(oData.has("background_image")) msBgImgUrl = oData.getString("background_image");
			if(oData.has("highlight_image")) msHlImgUrl = oData.getString("highlight_image");
			if(oData.has("text_image")) msTxtImgUrl = oData.getString("text_image");
			if(oData.has("bracket_image")) msBracketImgUrl = oData.getString("bracket_image");
			if(oData.has("center_image")) msCenterImgUrl = oData.getString("center_image");
			if(oData.has("center_glow_image")) msCenterGlowImgUrl = oData.getString("center_glow_image");
			if(oData.has("get_coins_enabled")) mbCoin = oData.getBoolean("get_coins_enabled");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// Returns null; the parsed values are reached through this object's getters, not through
		// the return value.
		return null;
	}
	
	public long getVer(){
		return mnVer;
	}
	
	public String getDoneAction(){
		return msDoneAction;
	}

	public String getMoreAction(){
		return msMoreAction;
	}

	public String getCoinsAction(){
		return msGetCoinsAction;
	}

	public long getNumPosition(){
		return mnPosition;
	}

	public String getBaseImgUrl(){
		return msBaseImgUrl;
	}

	public String getBackgroundImgUrl(){
		return msBgImgUrl;
	}

	public String getHighlightImgUrl(){
		return msHlImgUrl;
	}

	public String getTextImgUrl(){
		return msTxtImgUrl;
	}

	public String getBracketImgUrl(){
		return msBracketImgUrl;
	}

	public String getCenterImgUrl(){
		return msCenterImgUrl;
	}

	public String getCenterGlowImgUrl(){
		return msCenterGlowImgUrl;
	}
	
	public boolean isCoinEnabled(){
		return mbCoin;
	}
}
