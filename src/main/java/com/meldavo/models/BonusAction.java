/*
 * Reads a bonus type and optional success and failure action names from the action's "data"
 * object, for callers to read through the getters.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusAction extends Action{
	
	private String mszBonusType;
	private String mszSuccessAction;
	private String mszFailureAction;
	
	public Action construct(String szName, JSONObject oAction) {
		super.construct(szName, oAction);
		
		try {
			
			JSONObject oData = oAction.getJSONObject("data");
			
			// bonus_type is required: if it is missing, the JSONException skips the two optional
			// reads, so both action names stay null instead of empty.
			mszBonusType = oData.getString("bonus_type");
			
			if ( oData.has("success_action") ) {
				mszSuccessAction = oData.getString("success_action");
				// A literal "null" string, which is what a JSON null reads as through getString,
				// is turned into "" so callers only need to test for emptiness.
				if ( mszSuccessAction.equals("null") ) {
					mszSuccessAction = "";
				}
			}else{
				mszSuccessAction = "";
			}

			if ( oData.has("failure_action") ) {
				mszFailureAction = oData.getString("failure_action");
				if ( mszFailureAction.equals("null") ) {
					mszFailureAction = "";
				}
			}else{
				mszFailureAction = "";
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	public String getBonusType(){
		return mszBonusType;
	}

	public String getSuccessAction(){
		return mszSuccessAction;
	}

	public String getFailureAction(){
		return mszFailureAction;
	}
}
