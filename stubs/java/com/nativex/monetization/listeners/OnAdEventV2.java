// Stand-in for the NativeX SDK's ad-event listener (com.nativex.monetization.listeners.OnAdEventV2).
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.mraid.AdInfo;

public interface OnAdEventV2
{
	/** Called on the main looper for each event of a fetch or a show. */
	void onEvent(AdEvent event, AdInfo adInfo, String message);
}
