/*
 * One transaction record with a date, a description and an entry count, filled through setters;
 * the longs read 0 and the description null until set.
 */
package com.meldavo.models;

public class Entry
{
	private long mnDate;
	private String msDesc;
	private long mnEntries;
	
	public long getDate()
	{
		return mnDate;
	}
	
	public void setDate(long nDate)
	{
		mnDate = nDate;
	}
	
	public String getDesc()
	{
		return msDesc;
	}
	
	public void setDesc(String sDesc)
	{
		msDesc = sDesc;
	}
	
	public long getEntries()
	{
		return mnEntries;
	}
	
	public void setEntries(long nEntries)
	{
		mnEntries = nEntries;
	}
}
