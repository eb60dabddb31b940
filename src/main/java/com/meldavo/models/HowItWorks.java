/*
 * Holds display text and a prize-pile number, set only through one of four constructors and never
 * changed afterwards.
 */
package com.meldavo.models;

public class HowItWorks {
	private String parent_txt;
	private String sub_txt;
	private String footer_txt1;
	private String footer_txt2;
	private int hiw_prizepile;

	/**
	 * The constructors differ only in which strings they take; any string not passed stays null,
	 * so getSubTxt, getFooterTxt1 or getFooterTxt2 can return null depending on which constructor
	 * built the object.
	 */
	public HowItWorks(String parent_txt, String sub_txt, int hiw_prizepile, String footer_txt1, String footer_txt2) {
		super();
		this.parent_txt = parent_txt;
		this.sub_txt = sub_txt;
		this.hiw_prizepile = hiw_prizepile;
		this.footer_txt1 = footer_txt1;
		this.footer_txt2 = footer_txt2;
	}

	public HowItWorks(String parent_txt, int hiw_prizepile, String footer_txt1, String footer_txt2) {
		super();
		this.parent_txt = parent_txt;
		this.hiw_prizepile = hiw_prizepile;
		this.footer_txt1 = footer_txt1;
		this.footer_txt2 = footer_txt2;
	}

	public HowItWorks(String parent_txt, String sub_txt, int hiw_prizepile) {
		super();
		this.parent_txt = parent_txt;
		this.sub_txt = sub_txt;
		this.hiw_prizepile = hiw_prizepile;
	}

	/**
	 * Smallest form: only the parent text and prize pile are set, and the other three strings stay
	 * null.
	 */
	public HowItWorks(String parent_txt, int hiw_prizepile) {
		super();
		this.parent_txt = parent_txt;
		this.hiw_prizepile = hiw_prizepile;
	}

	public String getParentTxt() {
		return parent_txt;
	}

	public String getSubTxt() {
		return sub_txt;
	}
	
	public String getFooterTxt1() {
		return footer_txt1;
	}
	public String getFooterTxt2() {
		return footer_txt2;
	}
	
	public int getHiwPrizepile(){
		return hiw_prizepile;
	}

}
