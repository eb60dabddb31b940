/*
 * Builds an AsyncHttpResponseHandler whose callbacks only forward to the base class, so a request
 * that uses it gets the library's default handling. The requestCode parameter of onSuccess shadows
 * the method argument and receives the HTTP status.
 */
package com.meldavo.httpclient;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class AsyncResponseHandler {
	
	public AsyncHttpResponseHandler mResponseHandler(int requestCode){
	AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler(){
				
	    @Override
	    public void onStart() {
	        // called before request is started
	        super.onStart();
	    }

	    @Override
	    public void onSuccess(int requestCode, String response) {
	        super.onSuccess(requestCode, response);
	    }

	    @Override
	    public void onFailure(Throwable error, String content) {
	         super.onFailure(error, content);
	    }

	    @Override
	    public void onFinish() {
	        // called when request is finished (regardless of the result [success/failure])
	    	super.onFinish();
	    }
	};
		return mAsyncHttpResponseHandler;
	}
}
