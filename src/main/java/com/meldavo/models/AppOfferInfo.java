/*
 * Holds one app offer, filled either from a JSON object or from a Parcel. Each reward currency
 * (ENTRIES, SPINS, TICKETS) maps to an amount. writeToParcel and the Parcel constructor must read
 * and write the same fields in the same order: four strings, three ints, then four strings. The
 * currency map becomes three plain ints in the Parcel, so a missing currency comes back as an
 * explicit 0.
 */
package com.meldavo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldavo.util.FunctionsHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AppOfferInfo implements Parcelable {

	private static String TAG="AppOfferInfo";
	
	// fields
	private String msId;
	private String msName;
	private String msIconurl;
	private String msDownloadurl;
	/**
	 * Null until a "currencies" object is read; it may then hold only some of the three keys.
	 */
	private HashMap<String, Integer> mhsCurrency;
	private String msInstruction;
	private String msStoreAppId;
	private String msPartner="";
	private String msSession="";
	
	// constructor
	public AppOfferInfo(Parcel in){
		FunctionsHelper.Log((byte) 3, TAG, "parcel in");
		
		msId=in.readString();
		msName=in.readString();
		msIconurl=in.readString();
		msDownloadurl=in.readString();
		// This map always gets all three keys, because the Parcel always stores three ints.
		mhsCurrency = new HashMap<String, Integer>();
		mhsCurrency.put("ENTRIES", in.readInt());
		mhsCurrency.put("SPINS", in.readInt());
		mhsCurrency.put("TICKETS", in.readInt());
		msInstruction=in.readString();
		msStoreAppId=in.readString();
		msPartner=in.readString();
		msSession=in.readString();
	}
	
	// constructor
	public AppOfferInfo(JSONObject oJson){
		// A null JSON object leaves every field unset: the strings and map null, and partner and
		// session "".
		if(oJson!=null){
			try {
				if(oJson.has("id")){
					msId=oJson.getString("id");
				}
				if(oJson.has("name")){
					msName=oJson.getString("name");
				}
				if(oJson.has("icon_url")){
					msIconurl=oJson.getString("icon_url");
				}
				if(oJson.has("download_url")){
					msDownloadurl=oJson.getString("download_url");
				}
				// Without "currencies", mhsCurrency stays null, and getOfferReward and
				// writeToParcel then treat every currency as 0.
				if(oJson.has("currencies")){
					JSONObject oCurreny=oJson.getJSONObject("currencies");
					mhsCurrency = new HashMap<String, Integer>();
					// Only currencies present in the JSON are put, so absent ones stay out of the
					// map and read as 0.
					if( oCurreny.has("ENTRIES")){
						mhsCurrency.put("ENTRIES", oCurreny.getInt("ENTRIES"));
					}
					if( oCurreny.has("SPINS")){
						mhsCurrency.put("SPINS", oCurreny.getInt("SPINS"));
					}
					if( oCurreny.has("TICKETS")){
						mhsCurrency.put("TICKETS", oCurreny.getInt("TICKETS"));
					}
				}
				if( oJson.has("instructions")){
					msInstruction=oJson.getString("instructions");
				}
				if( oJson.has("store_app_id")){
					msStoreAppId=oJson.getString("store_app_id");
				}
				if( oJson.has("partner")){
					msPartner=oJson.getString("partner");
				}
				if( oJson.has("session")){
					msSession=oJson.getString("session");
				}
			}
			catch( Exception e ){
				// An exception partway through keeps the fields already read; for example, a
				// non-integer SPINS value leaves ENTRIES set but skips instructions and everything
				// after it.
				e.printStackTrace();
			}
		}
	}	// constructor
	
	// getter
	public String getId(){
		return msId;
	}
	// getter
	public String getName(){
		return msName;
	}
	// getter
	public String getIconUrl(){
		return msIconurl;
	}	
	// getter
	public String getDownloadUrl(){
		return msDownloadurl;
	}	
	
	// getter
	public String getInstruction(){
		return msInstruction;
	}
	
	public String getStoreAppId(){
		return msStoreAppId;
	}
	
	/*
	 * for SDK offer rewarding process
	 */
	public String getPartner(){
		return msPartner;
	}
	
	public String getSession(){
		return msSession;
	}
	
	/**
	 * fetch the currency from on the list
	 * @param sCurrency - accept only standardize identifier of ENTRIES, SPINS, & TICKETS
	 * @return integer, returns 0 if not found or actual reward amount
	 */
	public Integer getOfferReward( String sCurrency ){
		// For currencies {"SPINS":3}, the call with "SPINS" returns 3, while "TICKETS" or a null
		// argument finds no key and returns 0.
		Integer iResult=0;
		if( mhsCurrency!=null && mhsCurrency.containsKey(sCurrency)){
			iResult=mhsCurrency.get(sCurrency);
		}
		return iResult;
	} // getOfferReward
	
	@Override
	public int describeContents() {
		FunctionsHelper.Log((byte) 3, TAG, "describeContents");
		// Zero means the Parcel contents include no file descriptors.
		return 0;
	}

	/**
	 * implement the Parcelable interface
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msId);
		dest.writeString(msName);
		dest.writeString(msIconurl);
		dest.writeString(msDownloadurl);
		// A missing currency is written as 0, matching getOfferReward.
		dest.writeInt(getOfferReward("ENTRIES"));
		dest.writeInt(getOfferReward("SPINS"));
		dest.writeInt(getOfferReward("TICKETS"));
		dest.writeString(msInstruction);
		dest.writeString(msStoreAppId);
		dest.writeString(msPartner);
		dest.writeString(msSession);
	}
	
	/**
	 * implement CREATOR for function parcel parser
	 */
	public static final Parcelable.Creator<AppOfferInfo> CREATOR=new Parcelable.Creator<AppOfferInfo>(){

		@Override
		public AppOfferInfo createFromParcel(Parcel in) {
			FunctionsHelper.Log((byte) 3, TAG, "createFromParcel");
			// Delegates to the Parcel constructor, which reads fields in the order writeToParcel
			// wrote them.
			return new AppOfferInfo( in );
		}

		@Override
		public AppOfferInfo[] newArray(int size) {
			FunctionsHelper.Log((byte) 3, TAG, "createFromParcel() newArray");
			return new AppOfferInfo[size];
		}
		
	};
}
