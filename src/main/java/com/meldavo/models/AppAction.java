/*
 * Adds two settings read from the action's "data" object to those the parent class reads: an
 * incentivized flag and a partner string.
 */
package com.meldavo.models;

import org.json.JSONObject;

public class AppAction extends DealsNativexAction {

	boolean mbIncentivized=false;
	String	msPartner="";

	// constructor
	public AppAction(){
		super();
	}

	@Override
	public Action construct(String sName, JSONObject oJSObject) {
		super.construct( sName, oJSObject);
		
        // Catching Exception also covers a missing "data" object, leaving the flag false and the
        // partner "".
        try {

            // read the data object of the action
        	JSONObject		  oJObject=oJSObject.getJSONObject("data");

			if( oJObject.has("incentivized")){
				mbIncentivized=oJObject.getBoolean("incentivized");
			}
			// A JSON null partner is skipped, so the partner stays "" rather than taking a null
			// value.
			if( oJObject.has("partner") && !oJObject.isNull("partner")){
				msPartner=oJObject.getString("partner");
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

} // class AppAction
