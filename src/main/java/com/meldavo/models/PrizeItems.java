/*
 * Holds the display data for one prize: two descriptions, details, an MSRP string, an image URL, a
 * date, a rating, a numeric type, and up to two winners with their locations. Values are set once
 * through one of four constructors and read back through getters. There are no setters, so the
 * fields do not change after construction. Fields that the chosen constructor does not take stay
 * null, or 0 for the ints.
 */
package com.meldavo.models;

public class PrizeItems {
	private int PrizeType;
	private String PrizeDescription1;
	private String PrizeDescription2;
	private String PrizeDetails;
	private String PrizeMsrp;
	private String PrizeImageUrl;
	private String PrizeDate;
	private int PrizeRating;
	private String[] PrizeRatingDetails;
	
	private String PrizeWinnerName;
	private String PrizeWinnerLocation;
	
	private String PrizeSecondaryWinnerName;
	private String PrizeSecondaryWinnerLocation;
	
	/**
	 * Form without winners: the winner and secondary-winner fields stay null, so
	 * getPrizeWinnerName and its siblings return null.
	 */
	public PrizeItems(String PrizeDescription1, String PrizeDescription2, String PrizeDetails, String PrizeMsrp, String PrizeImageUrl, String PrizeDate, int PrizeRating, int PrizeType){
		this.PrizeDescription1 = PrizeDescription1;
		this.PrizeDescription2 = PrizeDescription2;
		this.PrizeDetails = PrizeDetails;
		this.PrizeMsrp = PrizeMsrp;
		this.PrizeImageUrl = PrizeImageUrl;
		this.PrizeDate = PrizeDate;
		this.PrizeRating = PrizeRating;
		this.PrizeType = PrizeType;
	}
	
	/**
	 * Adds one winner and location; the secondary-winner fields stay null.
	 */
	public PrizeItems(String PrizeDescription1, String PrizeDescription2, String PrizeDetails, String PrizeMsrp, String PrizeImageUrl, String PrizeDate, int PrizeRating, int PrizeType, String PrizeWinnerName,String PrizeWinnerLocation){
		this.PrizeDescription1 = PrizeDescription1;
		this.PrizeDescription2 = PrizeDescription2;
		this.PrizeDetails = PrizeDetails;
		this.PrizeMsrp = PrizeMsrp;
		this.PrizeImageUrl = PrizeImageUrl;
		this.PrizeDate = PrizeDate;
		this.PrizeRating = PrizeRating;
		this.PrizeType = PrizeType;
		this.PrizeWinnerName = PrizeWinnerName;
		this.PrizeWinnerLocation = PrizeWinnerLocation;
	}
	
	/**
	 * Fullest form, setting every field that any constructor can set, including a second winner
	 * and location.
	 */
	public PrizeItems(String PrizeDescription1, String PrizeDescription2, String PrizeDetails, String PrizeMsrp, String PrizeImageUrl, String PrizeDate, int PrizeRating, int PrizeType, String PrizeWinnerName,String PrizeWinnerLocation,String PrizeSecondaryWinnerName,String PrizeSecondaryWinnerLocation){
		this.PrizeDescription1 = PrizeDescription1;
		this.PrizeDescription2 = PrizeDescription2;
		this.PrizeDetails = PrizeDetails;
		this.PrizeMsrp = PrizeMsrp;
		this.PrizeImageUrl = PrizeImageUrl;
		this.PrizeDate = PrizeDate;
		this.PrizeRating = PrizeRating;
		this.PrizeType = PrizeType;
		this.PrizeWinnerName = PrizeWinnerName;
		this.PrizeWinnerLocation = PrizeWinnerLocation;
		this.PrizeSecondaryWinnerName = PrizeSecondaryWinnerName;
		this.PrizeSecondaryWinnerLocation = PrizeSecondaryWinnerLocation;
	}
	
	/**
	 * Shortest form: the image URL, date and winner fields stay null and PrizeRating stays 0. Code
	 * that reads those getters must cope with null for prizes built this way.
	 */
	public PrizeItems(String PrizeDescription1, String PrizeDescription2, String PrizeDetails, String PrizeMsrp, int PrizeType){
		this.PrizeDescription1 = PrizeDescription1;
		this.PrizeDescription2 = PrizeDescription2;
		this.PrizeDetails = PrizeDetails;
		this.PrizeMsrp = PrizeMsrp;
		this.PrizeType = PrizeType;
	}
	public String getPrizeDescription1(){
		return PrizeDescription1;
	}
	public String getPrizeDescription2(){
		return PrizeDescription2;
	}
	public String getPrizeDetails(){
		return PrizeDetails;
	}
	public String getPrizeMsrp(){
		return PrizeMsrp;
	}
	public String getPrizeImageUrl(){
		return PrizeImageUrl;
	}
	public String getPrizeDate(){
		return PrizeDate;
	}
	/**
	 * Returns 0 for an instance built with the five-argument constructor, since that constructor
	 * never assigns a rating.
	 */
	public int getPrizeRating(){
		return PrizeRating;
	}
	public String[] getPrizeRatingDetails(){
		return PrizeRatingDetails;
	}
	public int getPrizeType(){
		return PrizeType;
	}
	public String getPrizeWinnerName(){
		return PrizeWinnerName;
	}
	public String getPrizeWinnerLocation(){
		return PrizeWinnerLocation;
	}
	public String getPrizeSecondaryWinnerName(){
		return PrizeSecondaryWinnerName;
	}
	public String getPrizeSecondaryWinnerLocation(){
		return PrizeSecondaryWinnerLocation;
	}
}
