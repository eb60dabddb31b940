/*
 * Action with an entry count and an image URL from "data"; CanPerform returns false when AppPref
 * reports a tablet.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PollfishAction extends Action
{
	// attributes
	private long mnEntries;
	private String msImgUrl;
	
	@Override
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			// "entries" is required: if it is missing, the JSONException skips the url read,
			// leaving mnEntries at 0 and msImgUrl null rather than empty.
			mnEntries = oData.getLong("entries");
			if(oData.has("url")) { msImgUrl = oData.getString("url"); }
			else {msImgUrl = "";}
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	public long getEntries() {return mnEntries;}
	public String getImgUrl() {return msImgUrl;}
	
	public boolean CanPerform()
	{
		return (AppPref.getInstance().isTablet()) ? false : true;
	}
	
}
