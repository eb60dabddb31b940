/*
 * Mutable holder of screen text, a friend-image URL and a friend-tab flag, filled through setters
 * after construction.
 */
package com.meldavo.models;

public class MiscText
{
	private String msHeader;
	private String msSubHeader;
	private String msSignupButton;
	private String msLoginButton;
	private String msFinePrint;
	private String msAddFriendImageUrl;
	private boolean mbFriendTab;
	
	/**
	 * Only the friend tab has a default, enabled; every string stays null until its setter is
	 * called.
	 */
	public MiscText()
	{
		mbFriendTab = true;
	}
	
	public void setHeader(String sHeader) {msHeader = sHeader;}
	public String getHeader() {return msHeader;}
	
	public void setSubHeader(String sSubHeader) {msSubHeader = sSubHeader;}
	public String getSubHeader() {return msSubHeader;}
	
	public void setSignupButton(String sSignupButton) {msSignupButton = sSignupButton;}
	public String getSignupButton() {return msSignupButton;}
	
	public void setLoginButton(String sLoginButton) {msLoginButton = sLoginButton;}
	public String getLoginButton() {return msLoginButton;}
	
	public void setFinePrint(String sFinePrint) {msFinePrint = sFinePrint;}
	public String getFinePrint() {return msFinePrint;}
	
	public void setAddFriendImageUrl(String sUrl) {msAddFriendImageUrl = sUrl;}
	public String getAddFriendImageUrl() {return msAddFriendImageUrl;}
	
	/**
	 * enableFriendTab and isFriendTbEnable write and read the same flag, so callers can switch the
	 * tab off after the default true.
	 */
	public void enableFriendTab(boolean bEnable) { mbFriendTab = bEnable;}
	public boolean isFriendTbEnable() { return mbFriendTab;}
	
}
