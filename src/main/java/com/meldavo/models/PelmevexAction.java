/*
 * Action carrying a zone, two texts and an entry count, each starting from a constructor default
 * that the "data" object may override.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PelmevexAction extends Action
{
	// attributes
	private String msZone;
	private String msRewardText;
	private String msAchievementText;
	private int mnEntries;
	
	public PelmevexAction()
	{
		msZone = "Android_Rewards";
		msRewardText = "Collect Reward and get 5,000 entries";
		msAchievementText = "Collect Reward and get 5,000 entries";
		mnEntries = 1000;
	}
	
	/**
	 * Keys are read in the order rewardText, achievementText, zone, entries; a wrong-typed value
	 * throws, leaving that key and the later ones at their defaults. Returns null.
	 */
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("rewardText")) { msRewardText = oData.getString("rewardText"); }
			if(oData.has("achievementText")) { msAchievementText = oData.getString("achievementText"); }
			if(oData.has("zone")) { msZone = oData.getString("zone"); }
			if(oData.has("entries")) { mnEntries = oData.getInt("entries"); }
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	public String getRewardTxt() {return msRewardText;}
	public String getAchievementTxt() {return msAchievementText;}
	public String getZone() {return msZone;}
	/**
	 * Widens the int count to long.
	 */
	public long getEntries() {return mnEntries;}
}
