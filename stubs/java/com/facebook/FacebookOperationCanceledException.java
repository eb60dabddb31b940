// Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException: the user cancelled
// (for example closed a dialog before it finished).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
	}

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
