/*
 * Action carrying an event name, icon URL and tags string from "data"; all three start empty, so
 * getters return an empty string rather than null when keys are absent.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PretioAction extends Action
{
	// attributes
	private String msEventName;
	private String msIconUrl;
	private String msTags;
	
	public PretioAction()
	{
		msEventName = "";
		msIconUrl = "";
		msTags = "";
	}
	
	/**
	 * A wrong-typed value stops parsing at that key, leaving it and the later keys empty; returns
	 * null.
	 */
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("event_name")) { msEventName = oData.getString("event_name"); }
			if(oData.has("icon_url")) { msIconUrl = oData.getString("icon_url"); }
			if(oData.has("tags")) { msTags = oData.getString("tags"); }
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	public String getEvent() {return msEventName;}
	public String getIconUrl() {return msIconUrl;}
	public String geTags() {return msTags;}
	
}
