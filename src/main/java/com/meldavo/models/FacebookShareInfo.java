/*
 * Plain holder for one share post's name, caption, description, link and picture. Each value is
 * set and read through a matching setter and getter with no checks, and unset values are null.
 */
package com.meldavo.models;

public class FacebookShareInfo {
	
	private String msName;

	private String msCaption;
	
	private String msDesc;
	
	private String msLink;

	private String msPicture;

	public void setName(String sArg) {
		msName = sArg;
	}

	public String getName() {
		return msName;
	}

	public void setCaption(String sArg) {
		msCaption = sArg;
	}

	public String getCaption() {
		return msCaption;
	}

	public void setDesc(String sArg) {
		msDesc = sArg;
	}

	public String getDesc() {
		return msDesc;
	}

	public void setLink(String sArg) {
		msLink = sArg;
	}

	public String getLink() {
		return msLink;
	}

	public void setPicture(String sArg) {
		msPicture = sArg;
	}

	public String getPicture() {
		return msPicture;
	}

}
