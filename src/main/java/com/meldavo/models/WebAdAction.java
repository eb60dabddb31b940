/*
 * Reads a web ad's title, size, URL and external link from the "data" object of its action JSON,
 * after Action has recorded the name and JSON.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdAction extends Action {
    private String msTitle;
    private String msSize;
    private String msUrl;
    private String mExternalLinkUrl;

    public WebAdAction()
    {
        super();
    }

    @Override
    public Action construct(String sName, JSONObject oJson) {
        super.construct(sName, oJson);
        try {
            JSONObject oData = oJson.getJSONObject("data");
            // Title, size and url are assigned only when present, so an absent key leaves the
            // field null or its earlier value.
            if (oData.has("title"))
                msTitle = oData.getString("title");
            if (oData.has("size"))
                msSize = oData.getString("size");
            if (oData.has("url"))
                msUrl = oData.getString("url");
            // Unlike the other three fields, this one defaults to an empty string when the key is
            // absent.
            if (oData.has("external_link_url"))
                mExternalLinkUrl = oData.getString("external_link_url");
            else
                mExternalLinkUrl = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns null, even after a caught JSONException.
        return(null);
    }

    public String getTitle()
    {
        return(msTitle);
    }

    public String getSize()
    {
        return(msSize);
    }

    public String getUrl()
    {
        return(msUrl);
    }

    public String getExternalLinkUrl()
    {
        return(mExternalLinkUrl);
    }

}
