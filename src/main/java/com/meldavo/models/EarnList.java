/*
 * Row model for an earn list holding titles, an entry image, an action and a background image
 * reference, plus a bitmap attached later. The two constructors fill different fields: the first
 * sets a numeric type but no action or background, and the second sets an action and background
 * while the type stays 0.
 */
package com.meldavo.models;

import android.graphics.drawable.BitmapDrawable;

public class EarnList {

	private String earnListTitle;
	private String earnListSubTitle;
	private int earnListType;
	private String earnListEntryImage;
	private String earnListAction;
	private String earnListSubTitleColor;
	private String earnListBgImage;
	/**
	 * Null until setBgImageBmp is called; no constructor sets it.
	 */
	private BitmapDrawable earnListBgBmp;
	
	public EarnList(String title, String subTitle, int type, String entryImage) {
		this.earnListTitle = title;
		this.earnListSubTitle = subTitle;
		this.earnListType = type;
		this.earnListEntryImage = entryImage;
	}
	
	public EarnList(String sAction, String title, String subTitle, String sSubTitleColor, String entryImage, String sBgImage) {
		this.earnListAction = sAction;
		this.earnListTitle = title;
		this.earnListSubTitle = subTitle;
		this.earnListSubTitleColor = sSubTitleColor;
		this.earnListEntryImage = entryImage; 
		this.earnListBgImage = sBgImage;
	}

	public String getEarnListTitle() {
		return earnListTitle;
	}

	public String getEarnListSubTitle() {
		return earnListSubTitle;
	}

	public int getEarnListType() {
		return earnListType;
	}

	public String getEarnListEntryImage() {
		return earnListEntryImage;
	}

	public String getAction() {
		return earnListAction;
	}

	/**
	 * Returns the subtitle color, which only the second constructor sets.
	 */
	public String gettSubTitleColor() {
		return earnListSubTitleColor;
	}

	public String getBgImage() {
		return earnListBgImage;
	}
	
	public BitmapDrawable getBgImageBmp() {
		return earnListBgBmp;
	}

	public void setBgImageBmp(BitmapDrawable bmp) {
		 earnListBgBmp = bmp;
	}
}
