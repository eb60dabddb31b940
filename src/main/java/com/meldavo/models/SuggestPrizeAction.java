/*
 * Builds a prize-suggestion action, reading an entry count and an entries image URL from the JSON
 * "data" object after the base construction.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestPrizeAction extends Action {
	private long mnEntries;
	private String msEntriesImgUrl;
	public SuggestPrizeAction() {
		
	}

	@Override
	public Action construct(String sName, JSONObject oJSON_) {
		super.construct (sName, oJSON_);
		JSONObject oData;
		try {
			// If data is missing or a value has the wrong type, the rest is skipped and the fields
			// keep 0 or null.
			oData = oJSON_.getJSONObject("data");			
			if (oData.has("entries")) {
				mnEntries = oData.getLong("entries");
			}
			if (oData.has("entries_image")) {
				msEntriesImgUrl = oData.getString("entries_image");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public long getEntries() {
		return mnEntries;
	}
	public String getEntriesImgUrl() {
		return msEntriesImgUrl;
	}
}
