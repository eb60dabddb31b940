/*
 * Parses the text and switches for a refer-a-friend screen: a title and image, Facebook post
 * fields, Twitter and SMS text, an email subject and body, and an on/off flag per channel.
 * construct passes its arguments to Action.construct, then copies each key present under "data"
 * into a field. The getters return those fields afterwards, and null for any text the JSON lacked.
 */
package com.meldavo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriendAction extends Action{
	private String	mszTitle, mszImageUrl, mszFBName, mszFBCaption, mszFBDesc, mszFBLink, mszFBImgUrl, mszTwitter, mszSms, mszEmailSubject, mszEmailBody;
	/**
	 * Every channel is enabled unless the JSON sets its flag to false, so a response without the
	 * flags offers all four channels.
	 */
	private boolean	mbEmail = true, mbFacebook = true, mbTwitter = true, mbSms = true;
	
	public ReferFriendAction(){
	}
	
	@Override
	public Action construct(String sId, JSONObject oJson){
		super.construct(sId, oJson);
		
		try{
			// If "data" is missing, the catch leaves every text field null and every channel flag
			// true. A flag that cannot be read as a boolean throws and skips the flags after it,
			// which then stay true.
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("title")) mszTitle = oData.getString("title");
			if(oData.has("image_url")) mszImageUrl = oData.getString("image_url");
			if(oData.has("facebook_name")) mszFBName = oData.getString("facebook_name");
			if(oData.has("facebook_caption")) mszFBCaption = oData.getString("facebook_caption");
			if(oData.has("facebook_description")) mszFBDesc = oData.getString("facebook_description");
			if(oData.has("facebook_link")) mszFBLink = oData.getString("facebook_link");
			if(oData.has("facebook_image_url")) mszFBImgUrl = oData.getString("facebook_image_url");
			if(oData.has("twitter_text")) mszTwitter = oData.getString("twitter_text");
			if(oData.has("sms_text")) mszSms = oData.getString("sms_text");
			if(oData.has("email_subject")) mszEmailSubject = oData.getString("email_subject");
			if(oData.has("email_text")) mszEmailBody = oData.getString("email_text");
			
			if(oData.has("email_enabled")) mbEmail = oData.getBoolean("email_enabled");
			if(oData.has("facebook_enabled")) mbFacebook = oData.getBoolean("facebook_enabled");
			if(oData.has("twitter_enabled")) mbTwitter = oData.getBoolean("twitter_enabled");
			if(oData.has("sms_enabled")) mbSms = oData.getBoolean("sms_enabled");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// Returns null; callers read the parsed settings from this object through its getters.
		return null;
	}
	
	public String getTitle(){
		return mszTitle;
	}
	
	public String getImageUrl(){
		return mszImageUrl;
	}
	
	public String getFacebookName(){
		return mszFBName;
	}
	
	public String getFacebookCaption(){
		return mszFBCaption;
	}
	
	public String getFacebookDesc(){
		return mszFBDesc;
	}
	
	public String getFacebookLink(){
		return mszFBLink;
	}
	
	public String getFacebookImageUrl(){
		return mszFBImgUrl;
	}
	
	public String getTwitter(){
		return mszTwitter;
	}
	
	public String getSMS(){
		return mszSms;
	}
	
	public String getEmailSubject(){
		return mszEmailSubject;
	}
	
	public String getEmailContent(){
		return mszEmailBody;
	}
	
	public boolean isEmailEnable(){
		return mbEmail;
	}
	
	public boolean isFBEnable(){
		return mbFacebook;
	}
	
	public boolean isTwitterEnable(){
		return mbTwitter;
	}
	
	public boolean isSmsEnable(){
		return mbSms;
	}
}
