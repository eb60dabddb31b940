/*
 * Same shape as PendingEntry: a type, a description and an int entry count, null or 0 until their
 * setters run.
 */
package com.meldavo.models;

public class PendingSpin
{
	private String msType;
	private String msDesc;
	private int mnEntry;
	
	public PendingSpin()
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
