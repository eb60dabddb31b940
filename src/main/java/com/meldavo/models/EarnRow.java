/*
 * Groups a list of earn items into one row whose type is taken from its first item.
 */
package com.meldavo.models;

import java.util.ArrayList;

public class EarnRow 
{
	ArrayList<EarnItem> maItem;
	String msType;
	
	public EarnRow(ArrayList<EarnItem> aItem)
	{
		maItem = aItem;
		// The list must be non-null and non-empty, or this line throws; it is kept by reference,
		// so later changes by the caller show through getItems.
		msType = maItem.get(0).getType();
	} 
	
	public ArrayList<EarnItem> getItems()
	{
		return maItem;
	}
	
	public String getType()
	{
		return msType;
	}
}
