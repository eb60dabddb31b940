/*
 * Video action subtype parsed entirely by VideoAction's construct, returning null.
 */
package com.meldavo.models;

import org.json.JSONObject;

public class VideoVungleAction extends VideoAction {

    @Override
    public Action construct(String sName, JSONObject oJson) {
        super.construct(sName, oJson);
        return(null);
    }

}
