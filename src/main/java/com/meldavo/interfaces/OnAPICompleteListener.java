/*
 * Callback receiving one boolean that tells whether an API call succeeded.
 */
package com.meldavo.interfaces;

public abstract interface OnAPICompleteListener {

	public abstract void onComplete(boolean success);

}
