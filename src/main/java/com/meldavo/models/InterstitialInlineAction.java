/*
 * Action that adds one image URL, read from the "data" object after the base Action fields are
 * filled.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialInlineAction extends Action
{
	// attributes
	private String mImgUrl;
	
	/**
	 * Returns null rather than this; mImgUrl stays null when "image_url" is missing.
	 */
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("image_url")) { mImgUrl = oData.getString("image_url"); }
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	public String getImageUrl() {return mImgUrl;}
}
