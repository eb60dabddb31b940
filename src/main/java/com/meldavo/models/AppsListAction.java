/*
 * Extends ListAppAction's parsing with four optional values from the action's "data" object: an
 * incentive flag, partner, context and currency, exposed through getters. A missing key keeps its
 * default of false or an empty string.
 */
package com.meldavo.models;

import org.json.JSONObject;

public class AppsListAction extends ListAppAction{
	
	private boolean mbIncentivized = false;
	private String msPartner = "";
	private String msConext = "";
	private String msCurrency = "";

	/**
	 * The base parsing runs first; if "data" is absent or a value has the wrong type, the error is
	 * printed and values read so far are kept. It returns null, not this.
	 */
	public Action construct(String szName, JSONObject oAction) {
		super.construct(szName, oAction);
		
		try {
			
			JSONObject oData = oAction.getJSONObject("data");

			if (oData.has("incentivized")) {
				mbIncentivized = oData.getBoolean("incentivized");
			}
			// The extra isNull check means an explicit JSON null leaves partner as the empty
			// string.
			if (oData.has("partner") && ! oData.isNull("partner") ) {
				msPartner = oData.getString("partner");
			}
			if (oData.has("context") ) {
				msConext = oData.getString("context");
			}
			if (oData.has("currency") ) {
				msCurrency = oData.getString("currency");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public boolean isIncentivized(){
		return mbIncentivized;
	}

	public String getPartner(){
		return msPartner;
	}
	
	public String getContext(){
		return msConext;
	}
	
	public String getCurrency(){
		return msCurrency;
	}

}
