/*
 * Action that adds a moment name from the "data" object, left null if the key is absent; construct
 * returns null after filling it.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class KiipAction extends Action
{
	private String mszMoment;
	
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("moment_name")) { mszMoment = oData.getString("moment_name"); }
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	public String getMoment() {return mszMoment;}
}
