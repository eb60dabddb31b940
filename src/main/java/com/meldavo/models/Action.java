package com.meldavo.models;

import com.meldavo.util.StringConstant;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for every server-defined action; subclasses read their own "data" block after this class
 * reads type, version range and debug flag.
 */
public class Action implements Serializable {

	public static enum PostAction{
		NONE,
		POPFRAGMENTS;
	}
	
	private static final long serialVersionUID = -967989148346316800L;
	private static final String TAG="Action";
	
	public Action(){	// constructor
		// empty
	}

	private String msName;
	private String msType;
	private boolean mbExcludeFromDynamicPath=false;
	private PostAction mpostAction=PostAction.NONE;
	/**
	 * Defaults let an action without min_version or max_version pass the range check in
	 * isSupported.
	 */
	private String msMin=StringConstant.VERSION_API_MINIMIUM;	// support latest in case if not provide
	private String msMax=StringConstant.VERSION_API_LATEST;
	private boolean mbDebug=false;
	private String msTab="TAB_EARN";
	
	public void setName( String sName){
		msName=sName;
	}
	public String getName(){
		return msName;
	}
	
	public void setType( String sType){
		msType=sType;
	}
	public String getType(){
		return msType;
	}
	
	/**
	 * Always returns null, so callers use the object they called it on; a missing "type" is only
	 * printed and the remaining keys are then skipped.
	 */
	public Action construct( String sName, JSONObject oJSObject){
		
		this.msName=sName;
		try {
			this.msType = oJSObject.getString("type");
			
			// min support version tag -
			// if not provide, default to whatever supporte with client side
			// [use default behavior that would only allow action enabled version]
			if (oJSObject.has("min_version")) {
				this.msMin = (oJSObject.getString("min_version"));
			}
			
			// max support version tag -
			// user can explicitly specify it to disable action always or initially
			if (oJSObject.has("max_version")) {
				this.msMax = (oJSObject.getString("max_version"));
			}
			
			// included for debugging -
			// whether action is intended for debugging by developer? - will surely disable if the service running is with production env
			if (oJSObject.has("debug")) {
				this.mbDebug = (oJSObject.getBoolean("debug"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean CanPerform(){
		boolean bReturn=true;
		return bReturn;
	}
	
	public void SetExcludeFromDynamicPath( boolean bFlag){
		this.mbExcludeFromDynamicPath=bFlag;
	}
	
	public boolean isExcudleFromDynamicPath(){
		return this.mbExcludeFromDynamicPath;
	}
	
	public void setPostAction( PostAction postAction){
		mpostAction=postAction;
	}
	
	public PostAction getPostAction(){
		return mpostAction;
	}
	
	/**
	 * Support is judged against this client's latest API version, not against anything the server
	 * sends at run time.
	 */
	public boolean isSupported(){
		boolean bSupported=false;
		
		/* 
		 * Action can be enabled only & if only
		 * 1) it is not intended for debugging while the service is configured with the production server
		 * AND
		 * 2) latest version is equal or higher than its intended minimum version
		 * AND
		 * 3) latest version is equal or lower than its requested max version
		 */
		if( (this.mbDebug && StringConstant.BASE_URL.equals("http://xml.example/mobile/"))){
			// do not enable action:  intended for debugging but running against production
		} else{
			// 2) latest version is equal or higher than its intended minimum version
			// [ check with minimum version 1st, then max version later on ]
			// - part[0]=major revision,   part[1]=minor revision,  part[2] = build
			String[] parts=Pattern.compile(".", Pattern.LITERAL).split(this.msMin);
			String[] partsCurrent=Pattern.compile(".", Pattern.LITERAL).split(StringConstant.VERSION_API_LATEST);
			
			// * major value is less than
			if(Integer.parseInt( partsCurrent[0] )<Integer.parseInt( parts[0] )){
				// * array[0] = major
				// nothing for support
			}
			// * major value is equal
			else if( Integer.parseInt( partsCurrent[0] ) == Integer.parseInt( parts[0] ) ){
				// * *array[1] = minor value is less than
				if(partsCurrent.length>1 && parts.length>1 && Integer.parseInt( partsCurrent[1] )<Integer.parseInt( parts[1] )){
				}
				// * * minor value is equal
				else if( partsCurrent.length>1 && parts.length>1 && Integer.parseInt( partsCurrent[1] )==Integer.parseInt( parts[1] ) ){
					// compare the revision...
					if( partsCurrent.length>2 && parts.length>2 && Integer.parseInt( partsCurrent[2] )<Integer.parseInt( parts[2] )){
						// revision below minimum
					}
					else{
						bSupported=true;
					}
				}
				else{
					bSupported=true;
				}
			}
			else{
				bSupported=true;
			}
			
			// verify with max version only when the minimum version is satisfied
			if( bSupported ){
				
				// 3) verify latest version is equal or lower than the requested max version
				// - part[0]=major revision,   part[1]=minor revision,  part[2] = build
				String[] partsMax=Pattern.compile(".", Pattern.LITERAL).split(this.msMax);
				String[] partsLatest=Pattern.compile(".", Pattern.LITERAL).split(StringConstant.VERSION_API_LATEST);
				
				// * major value is less than
				if(Integer.parseInt( partsMax[0] )<Integer.parseInt( partsLatest[0] )){
					// * array[0] = major
					bSupported=false;
				}
				// * major value is equal
				else if( Integer.parseInt( partsMax[0] ) == Integer.parseInt( partsLatest[0] ) ){
					// * *array[1] = minor value is less than
					if(partsMax.length>1 && partsLatest.length>1 && Integer.parseInt( partsMax[1] )<Integer.parseInt( partsLatest[1] )){
						bSupported=false;
					}
					// * * minor value is equal
					else if( partsMax.length>1 && partsLatest.length>1 && Integer.parseInt( partsMax[1] )==Integer.parseInt( partsLatest[1] ) ){
						// compare the revision...
						if( partsMax.length>2 && partsLatest.length>2 && Integer.parseInt( partsMax[2] )<Integer.parseInt( partsLatest[2] )){
							bSupported=false;
						}
					}
				}
			}
		}
		
		return bSupported;
	}// isSupported
	
	public void setTabMarker( String sTag ){
		this.msTab=sTag;
	}
	
	public String getTabMarker(){
		return this.msTab;
	}
	
} // class Action
