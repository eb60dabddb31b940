// Stand-in for the Facebook Android SDK 3.x LoggingBehavior: what the SDK may log.
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
