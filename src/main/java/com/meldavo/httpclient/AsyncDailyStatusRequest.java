/*
 * Applies a dailyStatus response to app-wide state in three separate steps. First, version_status
 * fields are copied into the shared StringConstant.versionInfo. Next, the whole response is handed
 * to a DailyStatusParser. Last, any top-level user_status object is passed to
 * AsyncUserStatusRequest without an activity. Each JSON lookup step has its own try block, so a
 * malformed section is logged and the later sections are still processed.
 */
package com.meldavo.httpclient;

import com.meldavo.models.APIVersionInfo;
import com.meldavo.models.DailyStatusParser;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDailyStatusRequest {

	public static void getDailyStatus(JSONObject mainFeedbackJson) {
		FunctionsHelper.Log((byte) 3, "AsyncDailyStatusRequest", "getDailyStatus");
		try{
	    	if(mainFeedbackJson.has("version_status")) {
		    	JSONObject jsonVersion = mainFeedbackJson.getJSONObject("version_status");
		    	// versionInfo is created once and afterwards only updated field by field. A key
		    	// missing from this response keeps the value set by an earlier response.
		    	if(StringConstant.versionInfo == null) {
		    		StringConstant.versionInfo = new APIVersionInfo();
		    	}
		    	if(jsonVersion.has("latest_version"))
		    		StringConstant.versionInfo.setLatestVersion(jsonVersion.getString("latest_version"));
		    	if(jsonVersion.has("min_version"))
		    		StringConstant.versionInfo.setMinSupportVersion(jsonVersion.getString("min_version"));
		    	if(jsonVersion.has("upgrade_required"))
		    		StringConstant.versionInfo.setRequired(jsonVersion.getBoolean("upgrade_required"));
		    	if(jsonVersion.has("upgrade_url"))
		    		StringConstant.versionInfo.setUpgradeUrl(jsonVersion.getString("upgrade_url"));
	        }
		} catch (JSONException e){
        	FunctionsHelper.Log((byte) 1, "AsyncDailyStatusRequest:version status parsing", e);
		}	    	
	    
	    try{
		    if(mainFeedbackJson.has("daily_status")) {
		    	JSONObject dailystatus = mainFeedbackJson.getJSONObject("daily_status");
		    	if(dailystatus.has("config_info")) {
		    		dailystatus.getJSONObject("config_info");
		    	}
		    }
	    } catch (JSONException e){
	    	FunctionsHelper.Log((byte) 1, "AsyncDailyStatusRequest:daily status config info error:", e);
	    }
		    
	    //dailystatus parser background thread json parsing
	    DailyStatusParser dailyStatusParser = new DailyStatusParser(mainFeedbackJson);
	    // The parser gets the entire response object, not just daily_status.
	    dailyStatusParser.execute();
        try{
	    	if(mainFeedbackJson.has("user_status")) {
	    		// user_status is read from the top level of the response, not from inside
	    		// daily_status.
	    		AsyncUserStatusRequest.getUserStatus(mainFeedbackJson.getJSONObject("user_status"), null);
	    	}
	    }   catch (JSONException e){
	    	FunctionsHelper.Log((byte) 1, "AsyncDailyStatusRequest:user_status:", e);
	    }
	}			
}
