/*
 * Immutable entry for an earn list that holds a type, an action name, texts and image references,
 * or a background image with a height and width. Which fields are set depends on the constructor
 * used; the rest stay null or 0, and there are no setters.
 */
package com.meldavo.models;

public class EarnItem
{
	private String msType;
	private String msAction;
	private String msTitle;
	private String msSubTitle;
	private String msSubTitleColor;
	private String msEntryImage;
	private String msBgImage;
	private int mnHeight;
	private int mnWidth;
	
	public EarnItem(String sType, String sAction, String title, String subTitle, String sSubTitleColor, String entryImage, String sBgImage)
	{
		msType = sType;
		msAction = sAction;
		msTitle = title;
		msSubTitle = subTitle;
		msSubTitleColor = sSubTitleColor;
		msEntryImage = entryImage; 
		msBgImage = sBgImage;
	}
	
	/**
	 * Image-only form: the title, subtitle, subtitle color and entry image stay null.
	 */
	public EarnItem(String sType, String sAction, String sBgImage, int nHeight, int nWidth)
	{
		msType = sType;
		msAction = sAction;
		msBgImage = sBgImage;
		mnHeight = nHeight;
		mnWidth = nWidth;
	}
	
	/**
	 * Type-only form: every other getter returns null or 0.
	 */
	public EarnItem(String sType)
	{
		msType = sType;
	}
	
	public String getType()
	{
		return msType;
	}
	
	public String getTitle()
	{
		return msTitle;
	}
	
	public String getSubTitle()
	{
		return msSubTitle;
	}
	
	public String getEntryImage()
	{
		return msEntryImage;
	}
	
	public String getAction()
	{
		return msAction;
	}
	
	public String getSubTitleColor()
	{ 
		return msSubTitleColor;
	}
	
	public String getBgImage()
	{
		return msBgImage;
	}
	
	public int getHeight()
	{
		return mnHeight;
	}
	
	public int getWidth()
	{
		return mnWidth;
	}
}
