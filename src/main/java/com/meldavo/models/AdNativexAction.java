/*
 * Passes construction unchanged to VideoAction and returns whatever that call returns.
 */
package com.meldavo.models;

import org.json.JSONObject;

public class AdNativexAction extends VideoAction {

	@Override
	public Action construct(String sName, JSONObject oJSObject) {
		return super.construct( sName, oJSObject);
	}
	
} // class AdNativexAction
