/*
 * Action adding a title, image URL and app count, read from the "data" object after the base
 * fields.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAppAction extends Action
{
	private String mszTitle;
	private String mszImageUrl;
	private int mnCount;
	
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("title")) { mszTitle = oData.getString("title"); }
			if(oData.has("image_url")) { mszImageUrl = oData.getString("image_url"); }
			// A missing "app_count" leaves mnCount at 0 and missing strings stay null; construct
			// returns null.
			if(oData.has("app_count")) { mnCount = oData.getInt("app_count"); }
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	public String getTitle() {return mszTitle;}
	public String getImageUrl() {return mszImageUrl;}
	public int getCount() {return mnCount;}
}
