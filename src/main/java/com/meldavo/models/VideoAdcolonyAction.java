/*
 * Video action subtype that reuses VideoAction parsing unchanged and returns null.
 */
package com.meldavo.models;

import org.json.JSONObject;

public class VideoAdcolonyAction extends VideoAction {

    @Override
    public Action construct(String sName, JSONObject oJson) {
        super.construct(sName, oJson);
        return(null);
    }

}
