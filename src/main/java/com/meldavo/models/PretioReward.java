/*
 * Holds one reward record as fourteen strings plus a tag list, and carries it between Android
 * components through a Parcel. writeToParcel writes the strings and then the tag list in a fixed
 * order. The Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * two sequences must stay in step, or every field after a mismatch lands in the wrong member.
 * Getters and setters pass values straight in and out with no checks.
 */
package com.meldavo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldavo.util.FunctionsHelper;

import java.util.ArrayList;

public class PretioReward implements Parcelable {
	/**
	 * Log tag that describeContents passes to FunctionsHelper.Log.
	 */
	private static String TAG = "** PretioReward **";
	
	/**
	 * Each string field starts empty when the no-argument constructor is used. The Parcel
	 * constructor overwrites every one of them with whatever was written, which can be null if a
	 * setter stored null before writing.
	 */
	private String				msId			= "";
	private String				msBand			= "";
	private String				msLabel			= "";
	private String				msTagline		= "";
	private String				msIconUrl		= "";
	private String				msSmallUrl		= "";
	private String				msLargeUrl		= "";
	private String				msSquareUrl		= "";
	private String				msCreated		= "";
	private String				msDuration		= "";
	private String				msExpiration	= "";
	private String				msRedeemDelay	= "";
	private String				msPoints		= "";
	private String				msQuantity		= "";
	/**
	 * Starts null rather than as an empty list, so getTags returns null until setTags or the
	 * Parcel constructor supplies a list.
	 */
	private ArrayList<String>	maTags			= null;

	/**
	 * Android calls CREATOR to rebuild instances and arrays when unparcelling; createFromParcel
	 * delegates to the Parcel constructor below.
	 */
	public static final Parcelable.Creator<PretioReward> CREATOR = new Parcelable.Creator<PretioReward>() {
		public PretioReward createFromParcel(Parcel inParcel) {
			return new PretioReward(inParcel);
		}

		public PretioReward[] newArray(int size) {
			return new PretioReward[size];
		}
	};

	public PretioReward() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, Id first and tags last. A new
	 * field must be inserted at the same position in both methods.
	 */
	public PretioReward(Parcel inParcel) {
		msId = inParcel.readString();
		msBand = inParcel.readString();
		msLabel = inParcel.readString();
		msTagline = inParcel.readString();
		msIconUrl = inParcel.readString();
		msSmallUrl = inParcel.readString();
		msLargeUrl = inParcel.readString();
		msSquareUrl = inParcel.readString();
		msCreated = inParcel.readString();
		msDuration = inParcel.readString();
		msExpiration = inParcel.readString();
		msRedeemDelay = inParcel.readString();
		msPoints = inParcel.readString();
		msQuantity = inParcel.readString();
		maTags = inParcel.createStringArrayList();
	}
	
	/**
	 * Returns 0, which tells Android the parcel holds no file descriptors; each call also writes a
	 * log line under TAG.
	 */
	public int describeContents() {
		FunctionsHelper.Log((byte) 2, TAG, "describeContents");
		return 0;
	}

	/**
	 * flags is not consulted, so the same bytes are written whatever the caller asks for.
	 */
	public void writeToParcel(Parcel outParcel, int flags) {
		outParcel.writeString(msId);
		outParcel.writeString(msBand);
		outParcel.writeString(msLabel);
		outParcel.writeString(msTagline);
		outParcel.writeString(msIconUrl);
		outParcel.writeString(msSmallUrl);
		outParcel.writeString(msLargeUrl);
		outParcel.writeString(msSquareUrl);
		outParcel.writeString(msCreated);
	    outParcel.writeString(msDuration);
	    outParcel.writeString(msExpiration);
	    outParcel.writeString(msRedeemDelay);
	    outParcel.writeString(msPoints);
	    outParcel.writeString(msQuantity);
	    // The tag list goes last; the Parcel constructor reads it back with createStringArrayList
	    // into a fresh ArrayList.
	    outParcel.writeStringList(maTags);
	}

	/*
	 * Getters and setters
	 */
	public void setId(String sId) {
		msId = sId;
	}
	
	public String getId() {
		return msId;
	}
	
	public void setBand(String sBand) {
		msBand = sBand;
	}
	
	public String getBand() {
		return msBand;
	}
	
	public void setLabel(String sLabel) {
		msLabel = sLabel;
	}
	
	public String getLabel() {
		return msLabel;
	}
	
	public void setTagline(String sTagline) {
		msTagline = sTagline;
	}
	
	public String getTagline() {
		return msTagline;
	}
	
	public void setIconUrl(String sIconUrl) {
		msIconUrl = sIconUrl;
	}
	
	public String getIconUrl() {
		return msIconUrl;
	}
	
	public void setSmallUrl(String sSmallUrl) {
		msSmallUrl = sSmallUrl;
	}
	
	public String getSmallUrl() {
		return msSmallUrl;
	}
	
	public void setLargeUrl(String sLargeUrl) {
		msLargeUrl = sLargeUrl;
	}
	
	public String getLargeUrl() {
		return msLargeUrl;
	}
	
	public void setSquareUrl(String sSquareUrl) {
		msSquareUrl = sSquareUrl;
	}
	
	public String getSquareUrl() {
		return msSquareUrl;
	}
	
	public void setDuration(String sDuration) {
		msDuration = sDuration;
	}
	
	public String getDuration() {
		return msDuration;
	}
	
	public void setCreated(String sCreated) {
		msCreated = sCreated;
	}
	
	public String getCreated() {
		return msCreated;
	}
	
	public void setExpiration(String sExpiration) {
		msExpiration = sExpiration;
	}
	
	public String getExpiration() {
		return msExpiration;
	}
	
	public void setRedeemDelay(String sRedeemDelay) {
		msRedeemDelay = sRedeemDelay;
	}
	
	public String getRedeemDelay() {
		return msRedeemDelay;
	}
	
	public void setPoints(String sPoints) {
		msPoints = sPoints;
	}
	
	public String getPoints() {
		return msPoints;
	}
	
	public void setQuantity(String sQuantity) {
		msQuantity = sQuantity;
	}
	
	public String getQuantity() {
		return msQuantity;
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes to that list show through getTags
	 * and in any Parcel written afterwards.
	 */
	public void setTags(ArrayList<String> aTags) {
		maTags = aTags;
	}
	
	public ArrayList<String> getTags() {
		return maTags;
	}

}
