/*
 * Action carrying an image URL and a list of HotSpot regions, both read from the "data" object
 * after the base construct runs.
 */
package com.meldavo.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialInteractiveAction extends Action
{
	// attributes
	private String mImgUrl;
	private ArrayList<HotSpot> maSpots;
	
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("image_url")) { mImgUrl = oData.getString("image_url"); }
			
			// maSpots stays null when "hot_spots" is absent, while an empty array gives an empty
			// list.
			if(oData.has("hot_spots"))
			{
				JSONArray aSpots = oData.getJSONArray("hot_spots");
				maSpots = new ArrayList<HotSpot>();
				for(int j = 0; j<aSpots.length(); j++)
				{
					// The optional string keys default to empty strings, but x, y, width and
					// height are required; a spot missing one throws a JSONException, ending the
					// loop with only the earlier spots in the list.
					JSONObject spotObj = aSpots.getJSONObject(j);
					String slink = "";
					String s2ndlink = "";
					String sTargetAction = "";
					String sImg = "";
					
					if(spotObj.has("image_url")) { sImg = spotObj.getString("image_url"); }
					if(spotObj.has("link_url")) { slink = spotObj.getString("link_url"); }
					if(spotObj.has("secondary_link_url")) { s2ndlink = spotObj.getString("secondary_link_url"); }
					if(spotObj.has("target_action")) { sTargetAction = spotObj.getString("target_action"); }
					
					maSpots.add(new HotSpot(spotObj.getLong("x"), spotObj.getLong("y"), spotObj.getLong("width"), spotObj.getLong("height"), sImg, slink, s2ndlink, sTargetAction));
				}
			}
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	public String getImageUrl()
	{
		return mImgUrl;
	}
	
	public ArrayList<HotSpot> getHotSpots()
	{
		return maSpots;
	}
}
