package com.meldavo.models;

import com.meldavo.util.FunctionsHelper;

import java.util.regex.Pattern;

/**
 * Holds the server's version answer: latest and minimum supported version strings, whether an
 * upgrade is forced, and where to get it.
 */
public class APIVersionInfo {

	private static final String TAG="APIVersionInfo";
	
	// fields
	private String msLatest;
	private String msMin;
	private boolean mbUpgradeRequired;
	private String msUpgradeUrl;
	
	// constructor
	public APIVersionInfo(){
		// empty
	}
	
	// constructor - to be provide with the value
	public APIVersionInfo(String sLatest, String sMin, boolean bRequired, String sUpgradeUrl){
		this.msLatest= sLatest;
		this.msMin= sMin;
		this.mbUpgradeRequired=bRequired;
		this.msUpgradeUrl=sUpgradeUrl;
	}

	// setter
	public void setLatestVersion(String sLatest){
		this.msLatest=sLatest;
	}
	
	// getter
	public String getLatestVersion(){
		return msLatest;
	}
	
	// setter
	public void setMinSupportVersion(String sMin){
		this.msMin=sMin;
	}
	
	// getter
	public String getMinSupportVersion(){
		return msMin;
	}
	
	// setter
	public void setRequired(boolean bRequired){
		this.mbUpgradeRequired=bRequired;
	}
	
	// getter
	public boolean isUpgradeRequired(){
		return this.mbUpgradeRequired;
	}
	
	// setter
	public void setUpgradeUrl(String sUrl){
		this.msUpgradeUrl=sUrl;
	}
	
	// getter
	public String getUpgradeUrl(){
		return this.msUpgradeUrl;
	}
	
	/**
	 * comparison between the current version and the minimum support version
	 * @param sVersion - current version
	 * @return boolean
	 */
	public boolean isSupportedVersion(String sVersion){
		
		// Stays false unless a branch below finds the current version at or above the minimum,
		// compared part by part as integers, e.g. "2.10.0" against "2.9.5" passes because 10 > 9.
		boolean bReturn=false;
		// valdiate with the parsed value of minimum support version
		// - part[0]=major revision,   part[1]=minor revision,  part[2] = build
		String[] parts=Pattern.compile(".", Pattern.LITERAL).split(this.msMin);
		String[] partsCurrent=Pattern.compile(".", Pattern.LITERAL).split(sVersion);
		FunctionsHelper.Log((byte) 2, TAG, "Version compare min:" + this.msMin + " cur:" + sVersion );
		
		// *major value is less than
		if(Integer.parseInt(partsCurrent[0])<Integer.parseInt(parts[0])){
			// * array[0] = major
			FunctionsHelper.Log((byte) 2, TAG, "Major version below min");
		}
		// *major value is equal
		else if(Integer.parseInt(partsCurrent[0])==Integer.parseInt(parts[0])){
			// * *array[1] = minor value is less than
			if(partsCurrent.length>1 && parts.length>1 && Integer.parseInt(partsCurrent[1])<Integer.parseInt(parts[1])){
				FunctionsHelper.Log((byte) 2, TAG, "Minor version below min");
			}
			// * * minor value is equal
			else if(partsCurrent.length>1 && parts.length>1 && Integer.parseInt(partsCurrent[1])==Integer.parseInt(parts[1])){
				// compare the revision...
				if(partsCurrent.length>2 && parts.length>2 && Integer.parseInt(partsCurrent[2])<Integer.parseInt(parts[2])){
					FunctionsHelper.Log((byte) 2, TAG, "Rev version below min");
				}
				else{
					bReturn=true;
				}
			}
			else{
				bReturn=true;
			}
		}
		else{
			bReturn=true;
		}

		return bReturn;
	}
	
} // class APIVersionInfo
