/*
 * Holds three settings read from a JSON object, each starting from a default that stays in place
 * when its key is absent.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpShiftConfig
{
	// attributes
	private boolean mbEnabled;
	private boolean mbMergeHelpButton;
	private int mnContactMinDays;
	
	public HelpShiftConfig()
	{
		mbEnabled = false;
		mbMergeHelpButton = false;
		mnContactMinDays = 30;
	}
	
	/**
	 * Overwrites only keys that are present; a wrong-typed value throws a JSONException that is
	 * printed, so fields assigned before it keep their new values and later ones keep their
	 * defaults.
	 */
	public void contruct(JSONObject oJson)
	{
		try 
		{
			if(oJson.has("enabled")) {mbEnabled = oJson.getBoolean("enabled");}
			if(oJson.has("merge_help_buttons")) {mbMergeHelpButton = oJson.getBoolean("merge_help_buttons");}
			if(oJson.has("contact_min_days")) {mnContactMinDays = oJson.getInt("contact_min_days");}
		}
		catch (JSONException e){e.printStackTrace();}
	}
	
	public boolean isEnable() {return mbEnabled;}
	public boolean isMerged() {return mbMergeHelpButton;}
	public int getContactMinDay() {return mnContactMinDays;}
	
}
