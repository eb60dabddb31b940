/*
 * An Action with no extra data; construct returns the base construct's result unchanged.
 */
package com.meldavo.models;

import org.json.JSONObject;

public class FacebookModalAction extends Action 
{
	@Override
	public Action construct(String sName, JSONObject oJson) 
	{ 
		 return super.construct(sName, oJson); 
	}
}
