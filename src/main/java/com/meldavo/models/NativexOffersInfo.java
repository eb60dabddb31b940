/*
 * Holds one offer's display fields and a map from currency id to reward amount, all set by the
 * constructor. getOfferReward turns a currency name into an id through getPublisherCurrencyId and
 * looks it up in that map.
 */
package com.meldavo.models;

import java.util.HashMap;

public class NativexOffersInfo
{
	private String offerImage;
	private  String offerName;
	private  String offerMessage;
	private HashMap<Integer, Integer> mhsCurrency;
	private String saveOfferClickUrl;
	private int offerId;
	private String msExternalId = "";
	
	public NativexOffersInfo(String offerImage, String offerName, String offerMessage, String saveOfferClickUrl,
			int offerId, HashMap<Integer, Integer> hsCurrency, String externalId)
	{
		
		this.offerImage 		= offerImage;
		this.offerName 			= offerName;
		this.offerMessage 		= offerMessage;
		this.saveOfferClickUrl 	= saveOfferClickUrl;
		this.offerId 			= offerId;
		mhsCurrency 			= hsCurrency; 
		msExternalId			= externalId;
	}
	
	public String getOfferImage() {
		return offerImage;
	}
	public String getOfferName() {
		return offerName;
	}
	public String getOfferMessage() {
		return offerMessage;
	}
	/**
	 * Returns the amount for the name's id, or else the value under key 4102, or null if that key
	 * is also absent. Example: "spins" gives 0x121B; if the map lacks 0x121B, the value under 4102
	 * is returned.
	 */
	public Integer getOfferReward(String sCurrencyName) 
	{
		int nId = getPublisherCurrencyId(sCurrencyName);
		if(mhsCurrency.containsKey(nId))
		{
			return mhsCurrency.get(nId);
		}
		
		// fallback currency id
		return mhsCurrency.get(4102);
	}
	public String getSaveOfferClickUrl() {
		return saveOfferClickUrl;
	}
	public int getOfferId() {
		return offerId;
	}
	
	/**
	 * Matches names case-insensitively; any other name, such as "coins", gets the default 0x1001,
	 * the same as "ENTRIES". The name must not be null.
	 */
	public int getPublisherCurrencyId(String sCurrencyName)
	{
		
		int nCurrencyId = 0x1001; // default is entry
		
		if(sCurrencyName.equalsIgnoreCase("ENTRIES"))
		{
			nCurrencyId = 0x1001;
		}
		else if (sCurrencyName.equalsIgnoreCase("SPINS")) 
		{	
			nCurrencyId = 0x121B;
		}
		else if(sCurrencyName.equalsIgnoreCase("TICKETS"))
		{	
			nCurrencyId = 0x121C;
		}
		
		return nCurrencyId;
	}
	
	public String getExternalId()
	{
		return msExternalId;
	}
	
}
