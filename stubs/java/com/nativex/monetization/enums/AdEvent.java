// Stand-in for the NativeX SDK's ad events (com.nativex.monetization.enums.AdEvent).
package com.nativex.monetization.enums;

public enum AdEvent
{
	FETCHED,
	NO_AD,
	BEFORE_DISPLAY,
	DISPLAYED,
	DISMISSED,
	ERROR
}
