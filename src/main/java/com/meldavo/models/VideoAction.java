/*
 * Parses the settings of a video action from the "data" object of its JSON and decides whether it
 * may run on the current network. construct lets Action record the name and JSON first, then reads
 * the entries count, request interval, prompt flags, backup action and Wi-Fi requirement. Optional
 * keys fall back to defaults. CanPerform later checks the Wi-Fi flag against
 * StringConstant.sProtocol.
 */
package com.meldavo.models;

import com.meldavo.util.StringConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAction extends Action {

    private long mnEntries;
    private boolean mbPromptBefore = true;
    private boolean mbPromptMore = false;
    private String mBackupAction;
    /**
     * Defaults to 15 both here and in construct, so the value holds even before construct runs.
     */
    private int mnReqInterval = 15;
    private boolean mbWifi;

    @Override
    public Action construct(String sName, JSONObject oJson) {
        super.construct(sName, oJson);
        // If "data" or "entries" is missing, the JSONException is caught and printed, and the keys
        // after it are not read, so those fields keep their initial or earlier values.
        try {
            JSONObject oData = oJson.getJSONObject("data");
            mnEntries = oData.getLong("entries");
            // Every optional key resets its field to the default when absent, so calling construct
            // again with other JSON does not keep values from an earlier call.
            if (oData.has("request_interval"))
            {
                mnReqInterval = oData.getInt("request_interval");
            }
            else
            {
                mnReqInterval = 15;
            }
            if (oData.has("prompt_before"))
            {
                mbPromptBefore = oData.getBoolean("prompt_before");
            }
            else
            {
                mbPromptBefore = true;
            }
            if (oData.has("prompt_more"))
            {
                mbPromptMore = oData.getBoolean("prompt_more");
            }
            else
            {
                mbPromptMore = false;
            }
            if (oData.has("backup"))
            {
                mBackupAction = oData.getString("backup");
            }
            else
            {
                mBackupAction = "";
            }
            if (oData.has("required_wifi"))
            {
                mbWifi = oData.getBoolean("required_wifi");
            }
            else
            {
                mbWifi = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns null; parsed values are reached only through the getters.
        return(null);
    }

    @Override
    public boolean CanPerform() {
        // Returns false only when required_wifi was true and sProtocol is not exactly "wifi"; any
        // other combination allows the action.
        if (mbWifi && !StringConstant.sProtocol.equals("wifi"))
        {
            // if wifi is required
            // but device is not on wifi
            return(false);
        }
        return(true);
    }

    public long getEntries()
    {
        return(mnEntries);
    }

    public boolean getPromptBefore()
    {
        return(mbPromptBefore);
    }

    public boolean getPromptMore()
    {
        return(mbPromptMore);
    }

    public String getBackup()
    {
        return(mBackupAction);
    }

    public int getInterval()
    {
        return(mnReqInterval);
    }

}
