/*
 * Collects the names of a sequence of actions from "data.elements", keeping their array order, for
 * callers to run in turn.
 */
package com.meldavo.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompoundAction extends Action{
	
	private ArrayList<String> mListActionSeq;
	
	public Action construct(String szName, JSONObject oAction) {
		super.construct(szName, oAction);
		
		try {
			JSONObject oData = oAction.getJSONObject("data");
			if ( oData.has("elements") ) {
				JSONArray aElts = oData.getJSONArray("elements");
			
				// The list exists only when "elements" is present, so getActionsSequence returns
				// null otherwise; elements [{action:"a"},{x:1},{action:"b"}] give ["a","b"],
				// skipping the entry without "action".
				mListActionSeq = new ArrayList<String>();
			
				for ( int j = 0; j < aElts.length(); j++) {
					JSONObject oElt = aElts.getJSONObject(j);

					if (oElt.has("action")) {
						String sTmp = oElt.getString("action");
						mListActionSeq.add(sTmp);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Unlike the sibling actions, this returns itself after parsing.
		return this;
	}
	
	public ArrayList<String> getActionsSequence() {
		return mListActionSeq;
	}

}
