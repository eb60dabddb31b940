/*
 * Parses a prize-rating action's entry count, entries image URL and show-results flag from its
 * JSON "data" object after Action.construct has run, and exposes them through getters.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class RatePrizeAction extends Action {
	private long	mnEntries;
	private String	msEntriesImgUrl;
	private boolean	mbShowResults;

	public RatePrizeAction() {
	}

	@Override
	public Action construct(String sId, JSONObject oJson) {

		super.construct(sId, oJson);

		try {
			// A missing "data" object or a wrongly typed value is caught and printed; fields not
			// yet read keep 0, null or false.
			JSONObject oData = oJson.getJSONObject("data");
			if (oData.has("entries"))
				mnEntries = oData.getLong("entries");
			if (oData.has("entries_image"))
				msEntriesImgUrl = oData.getString("entries_image");
			if (oData.has("show_results"))
				mbShowResults = oData.getBoolean("show_results");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}
	
	public long getEntries(){
		return mnEntries;
	}
	
	public String getEntriesImgUrl(){
		return msEntriesImgUrl;
	}
	
	public boolean isShowResults(){
		return mbShowResults;
	}

}
