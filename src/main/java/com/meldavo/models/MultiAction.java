/*
 * Action that lists other action names in order, taken from the "action" key of each entry in the
 * "data" object's "elements" array.
 */
package com.meldavo.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiAction extends Action
{
	private ArrayList<String> mListActionSeq;
	
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("elements")) 
			{
				JSONArray aElts = oData.getJSONArray("elements");
				mListActionSeq = new ArrayList<String>();
				for(int j = 0; j<aElts.length(); j++)
				{
					JSONObject oElt = aElts.getJSONObject(j);
					// Entries without "action" are skipped, so list positions need not match
					// element indexes; unlike the other subclasses here, construct returns this.
					if(oElt.has("action"))
					{
						String sTmp = oElt.getString("action");
						mListActionSeq.add(sTmp);
					}
					
				}
			}
		}
		catch (Exception e){e.printStackTrace();}
		return this;
	}
	
	public ArrayList<String> getActionsSequence() {return mListActionSeq;}
}
