/*
 * Generic callback handing back a typed response plus an int naming the request type.
 */
package com.meldavo.interfaces;

public abstract interface PopupCallBack<T> {

	public abstract void onRequestComplete(T response, int requestType);
}
