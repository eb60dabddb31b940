/*
 * Holds feature switches for offer fetching and the help screen. The incentivized and
 * non-incentivized fetch flags can be set directly, or are switched on lazily by scanning the
 * shared StringConstant.actionList for app actions of the matching kind.
 */
package com.meldavo.models;

import com.meldavo.util.StringConstant;

public class ConfigInfo {

	private boolean mbFetchNativeXIncent = false;
	private boolean mbFetchNativeXNonincent = false;
	private boolean mbFetchNonincent = false;
	private boolean mbFetchIncent = false;
	/**
	 * Help is on by default, while every fetch flag starts off.
	 */
	private boolean mbHelpShift = true;
	
	public boolean isNativeXIncentFetch(){
		return mbFetchNativeXIncent;
	}
	public void setNativeXIncentFetch(boolean bEnable){
		mbFetchNativeXIncent = bEnable;
	}

	public boolean isNativeXNonincentFetch(){
		return mbFetchNativeXNonincent;
	}
	public void setNativeXNonincentFetch(boolean bEnable){
		mbFetchNativeXNonincent = bEnable;
	}

	public void setHelpShift(boolean bEnable){
		mbHelpShift = bEnable;
	}

	public boolean isHelpShift(){
		return mbHelpShift;
	}
	
	/**
	 * Note the order: the first argument sets the incentivized flag, the second the
	 * non-incentivized one.
	 */
	public void setFetch(boolean bIncentiveEnable, boolean bNonincentiveFetch){
		mbFetchNonincent = bNonincentiveFetch;
		mbFetchIncent = bIncentiveEnable;
	}
	
	/**
	 * While the flag is false, each call scans actionList for an AppAction that is not
	 * incentivized; finding one sets the flag for good, so later calls skip the scan until
	 * setFetch clears it.
	 */
	public boolean isNonincentFetch(){
		if (mbFetchNonincent == false) {
			for (String key : StringConstant.actionList.keySet()) {
				Action oAction = StringConstant.actionList.get(key);
				if ( oAction instanceof AppAction ) {
					AppAction oAppAction = (AppAction)oAction;
					if (oAppAction.isIncentivized() == false) {
						mbFetchNonincent = true;
						break;
					}
				}
			}
		}
		return mbFetchNonincent;
	}
	
	/**
	 * Same lazy scan as isNonincentFetch, but it looks for an incentivized AppAction.
	 */
	public boolean isIncentFetch(){
		if (mbFetchIncent == false) {
			for (String key : StringConstant.actionList.keySet()) {
				Action oAction = StringConstant.actionList.get(key);
				if ( oAction instanceof AppAction ) {
					AppAction oAppAction = (AppAction)oAction;
					if (oAppAction.isIncentivized()) {
						mbFetchIncent = true;
						break;
					}
				}
			}
		}
		return mbFetchIncent;
	}
}
