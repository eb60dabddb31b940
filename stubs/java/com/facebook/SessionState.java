// Stand-in for the Facebook Android SDK 3.x SessionState, which no registry serves in a form usable
// here: the states a Session goes through.
package com.facebook;

/**
 * There is no OPENED_TOKEN_UPDATED or CLOSED_LOGIN_FAILED, which the SDK has.
 */
public enum SessionState {
	/** New, with no token. */
	CREATED,
	/** New, with a token from an earlier login: it can be opened without asking the user. */
	CREATED_TOKEN_LOADED,
	/** Logging in. */
	OPENING,
	/** Logged in, with an access token. */
	OPENED,
	/** Closed; it cannot be opened again. */
	CLOSED
}
