// Stand-in for the Facebook Android SDK 3.x FacebookException: an error of the SDK, handed to the
// app's listeners.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException() {
	}

	public FacebookException(String message) {
		super(message);
	}
}
