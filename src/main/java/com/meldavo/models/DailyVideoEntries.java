/*
 * Mutable holder pairing a count of video entries with an image URL string; the constructor sets
 * both, and plain getters and setters read or replace each one.
 */
package com.meldavo.models;

public class DailyVideoEntries {

	private int videoEntries;
	private String videoEntriesImage;
	
	public DailyVideoEntries(int entries,String url)
	{
		videoEntries = entries;
		videoEntriesImage = url;
	}
	
	public void setVideoEntries(int videoEntries)
	{
		this.videoEntries = videoEntries;
	}
	
	public int getVideoEntries()
	{
		return this.videoEntries;
	}
	
	public void setVideoEntriesImage(String videoEntriesImage)
	{
		this.videoEntriesImage = videoEntriesImage;
	}
	
	public String getVideoEntriesImage()
	{
		return this.videoEntriesImage;
	}
}
