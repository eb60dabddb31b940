/*
 * Plain mutable record of a type, a description and an int entry count; fields stay null or 0
 * until set.
 */
package com.meldavo.models;

public class PendingEntry
{
	private String msType;
	private String msDesc;
	private int mnEntry;
	
	public PendingEntry()
	{
	
	}
	
	public String getDesc()
	{
		return msDesc;
	}
	
	public void setDesc(String sDesc)
	{
		msDesc = sDesc;
	}
	
	public int getEntry()
	{
		return mnEntry;
	}
	
	public void setEntry(int nEntry)
	{
		mnEntry = nEntry;
	}
	
	public String getType()
	{
		return msType;
	}
	
	public void setType(String sType)
	{
		msType = sType;
	}
}
