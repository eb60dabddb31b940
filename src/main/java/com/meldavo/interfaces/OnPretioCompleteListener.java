/*
 * Callback receiving a single boolean success flag when an operation completes.
 */
package com.meldavo.interfaces;

public abstract interface OnPretioCompleteListener {

	public abstract void onComplete(boolean success);

}
