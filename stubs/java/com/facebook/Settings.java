// Stand-in for the Facebook Android SDK 3.x Settings: the SDK-wide settings the app sets. The
// stand-in logs nothing, so the behaviours are only kept.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {

	private static final Set<LoggingBehavior> sLoggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	private Settings() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		synchronized (sLoggingBehaviors) {
			sLoggingBehaviors.add(behavior);
		}
	}
}
