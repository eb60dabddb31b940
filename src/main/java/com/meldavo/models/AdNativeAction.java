/*
 * Extends the inherited construction by reading an optional "title" from the action's "data"
 * object and returns this instance.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AdNativeAction extends InterstitialInteractiveAction {
	
	private String msTitle;
	
	// constructor
	public AdNativeAction(){
		super();
	}

	@Override
	public Action construct(String sName, JSONObject oJSObject) {
		super.construct( sName, oJSObject);
		
        try {

        	// A missing "data" object throws, which is caught; the title then stays null, but this
        	// is still returned.
        	JSONObject		  oJObject=oJSObject.getJSONObject("data");
						
			if( oJObject.has("title") ){
				msTitle=oJObject.getString("title");
			}

        } catch (JSONException e) {
            e.printStackTrace();
        } 
		return this;
	}// construct
	
	public String getTitle(){
		return msTitle;
	}
	
} // class AdNativeAction
