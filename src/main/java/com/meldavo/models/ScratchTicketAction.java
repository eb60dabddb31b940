/*
 * Builds a scratch-ticket action from its JSON: after the base construction it reads the share
 * default and popup duration from the "data" object, then hands that same object to a new
 * ScratchTicket.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ScratchTicketAction extends Action {
	private boolean moFBShare = false;
	/**
	 * Milliseconds; 5000 unless data has popup_display_duration.
	 */
	private int moPopupDuration = 5000;
	public ScratchTicket getScratchTicket() {
		return moScratchTicket;
	}

	public boolean isFacebookShare() {
		return moFBShare;
	}

	public int getPopupDuration() {
		return moPopupDuration;
	}

	private ScratchTicket moScratchTicket;

	public ScratchTicketAction() {

	}

	@Override
	public Action construct(String sName, JSONObject oJSON_) {
		super.construct(sName, oJSON_);
		JSONObject oData;
		try {
			// Without "data" the exception skips every later step, so getScratchTicket returns
			// null.
			oData = oJSON_.getJSONObject("data");
			if (oData.has("facebook_share_default")) {
				moFBShare = oData.getBoolean("facebook_share_default");
			}
			if (oData.has("popup_display_duration")) {
				// Given in seconds, so 3 becomes 3000 ms.
				moPopupDuration= oData.getInt("popup_display_duration")*1000;
			}
			moScratchTicket = new ScratchTicket();
			moScratchTicket.init(oData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
