/*
 * Describes one rectangular region, with position and size as longs plus an image, two links and a
 * target action, and can be passed between Android components in a Parcel. Objects come either
 * from parsed values through the eight-argument constructor or from CREATOR rebuilding them out of
 * a Parcel.
 */
package com.meldavo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldavo.util.FunctionsHelper;

public class HotSpot implements Parcelable
{
	private static String TAG = "** HotSpot **";
	
	/**
	 * Android uses CREATOR to rebuild instances; createFromParcel delegates to the Parcel
	 * constructor, and newArray only allocates an empty array.
	 */
	public static final Parcelable.Creator<HotSpot> CREATOR = new Parcelable.Creator<HotSpot>()
	{
		public HotSpot createFromParcel(Parcel in) 
		{
			FunctionsHelper.Log((byte)3, TAG, "createFromParcel");
		    return new HotSpot(in);
		}
		public HotSpot[] newArray(int size) 
		{
			FunctionsHelper.Log((byte)3, TAG, "createFromParcel() newArray");
		    return new HotSpot[size];
		}
	};
	
	// Attributes
	private long mnX;
	private long mnY;
	private long mnWidth;
	private long mnHeight;
	private String msImgUrl;
	private String msLinkUrl;
	private String ms2ndLinkUrl;
	private String msTargetAction;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, four longs then four strings;
	 * changing one order without the other shifts every later value.
	 */
	public HotSpot(Parcel in)
	{
		FunctionsHelper.Log((byte)3, TAG, "parcel in");
		mnX = in.readLong();
		mnY = in.readLong();
		mnWidth = in.readLong();
		mnHeight = in.readLong();
		msImgUrl = in.readString();
		msLinkUrl = in.readString();
		ms2ndLinkUrl = in.readString();
		msTargetAction = in.readString();
	}
	
	
	public int describeContents()
	{
		FunctionsHelper.Log((byte)3, TAG, "describeContents");
		return 0;
	}


	public void writeToParcel(Parcel dest, int flags) 
	{
		FunctionsHelper.Log((byte)3, TAG, "writeToParcel");
		dest.writeLong(mnX);
		dest.writeLong(mnY);
		dest.writeLong(mnWidth);
		dest.writeLong(mnHeight);
		dest.writeString(msImgUrl);
		dest.writeString(msLinkUrl);
		dest.writeString(ms2ndLinkUrl);
		dest.writeString(msTargetAction);
	}

	
	/**
	 * Null strings are stored as empty strings, so objects built here never return null from their
	 * string getters; objects rebuilt from a Parcel keep whatever the Parcel held.
	 */
	public HotSpot(long nX, long nY, long nWidth, long nHeight, String sImgUrl, String sLinkUrl, String s2ndLinkUrl, String sTargetAction)
	{
		mnX = nX;
		mnY = nY;
		mnWidth = nWidth;
		mnHeight = nHeight;
		
		if(sImgUrl == null) {msImgUrl = "";}
		else {msImgUrl = sImgUrl;}
		
		if(sLinkUrl == null) {msLinkUrl = "";}
		else {msLinkUrl = sLinkUrl;}
		
		if(s2ndLinkUrl == null) {ms2ndLinkUrl = "";}
		else {ms2ndLinkUrl = s2ndLinkUrl;}
		
		if(sTargetAction == null) {msTargetAction = "";}
		else {msTargetAction = sTargetAction;}
	}
	
	public long getX() {return mnX;}
	public long getY() {return mnY;}
	public long getWidth() {return mnWidth;}
	public long getHeight() {return mnHeight;}
	
	public String getImgUrl() {return msImgUrl;}
	public String getLinkUrl() {return msLinkUrl;}
	public String get2ndLinkUrl() {return ms2ndLinkUrl;}
	public String getTargetAction() {return msTargetAction;}
}
