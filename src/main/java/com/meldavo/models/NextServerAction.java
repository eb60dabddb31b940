/*
 * Action with no extra fields; construct fills the base fields and returns null.
 */
package com.meldavo.models;

import org.json.JSONObject;

public class NextServerAction extends Action
{
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		return null;
	}
}
