/*
 * State for one friend in a list: account id, name, image URL, a status string, and four flags for
 * whether the friend has entered, was sent a gift, is checked and is waiting. Values go through
 * plain setter and getter pairs; the strings start null and all flags start false.
 */
package com.meldavo.models;

public class Friend 
{
	/**
	 * The fields have no access modifier, so other classes in com.meldavo.models can read and
	 * write them without going through the setters.
	 */
	String msAccountId;
	String msName;
	String msImageUrl;
	boolean mbEnter = false;
	boolean mbGiftSent = false;
	boolean mbCheck;
	boolean mbWait;
	String msStatus;
	
	public void setAccountId(String sid) 
	{
		msAccountId = sid;
	}
	
	public String getAccountId()
	{
		return msAccountId;
	}
	
	public void setName(String sName)
	{
		msName = sName;
	}
	
	public String getName()
	{
		return msName;
	}
	
	public void setImageUrl(String sUrl)
	{
		msImageUrl = sUrl;
	}
	
	public String getImageUrl()
	{
		return msImageUrl;
	}
	
	public void setEnter(boolean bEnter)
	{
		mbEnter = bEnter;
	}
	
	public boolean isEnter()
	{
		return mbEnter;
	}
	
	public void setStatus(String sStatus)
	{
		msStatus = sStatus;
	}
	
	public String getStatus()
	{
		return msStatus;
	}
	
	public void setGiftSent(boolean bSent)
	{
		mbGiftSent = bSent;
	}
	
	public boolean isGiftSent()
	{
		return mbGiftSent;
	}
	
	public void setCheck(boolean bCheck)
	{
		mbCheck = bCheck;
	}
	
	public boolean isChecked()
	{
		return mbCheck;
	}
	
	public void setWait(boolean bWait)
	{
		mbWait = bWait;
	}
	
	public boolean isWait()
	{
		return mbWait;
	}
}
