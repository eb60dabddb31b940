/*
 * No-argument completion callback; implementers learn only that the work finished.
 */
package com.meldavo.interfaces;

public abstract interface OnScratchCompleteListener {
	
	public abstract void onComplete();

}
