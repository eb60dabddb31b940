/*
 * Shows a splash dialog for a poll, using the bitmap at StringConstant.pollSplashUrl as its
 * background, and closes it on its own after 2.5 seconds.
 */
package com.meldavo.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.util.StringConstant;

public class PopupPollSplash extends Dialog{
	DashboardActivity mActivity;
	
	
	public PopupPollSplash(Context context) {
		super(context);
		// The context must be a DashboardActivity; its resources are used to wrap the loaded
		// bitmap.
		mActivity = (DashboardActivity)context;
	}

	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.poll_splash);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        final LinearLayout ll_background = (LinearLayout)findViewById(R.id.ll_background);
        
        String sUrl = StringConstant.pollSplashUrl;
        if(sUrl != null && !sUrl.isEmpty()){
	        // The bitmap loads in the background and is applied when it arrives. On any failure the layout's
	        // own background stays.
	        try {
	            Ion.with(mActivity)
	                              .load(sUrl)
	                              .asBitmap().setCallback(new FutureCallback<Bitmap>() {
	                @Override
	                public void onCompleted(Exception e, Bitmap bitmap) {
	                    if (e == null && bitmap != null) {
	                        ll_background.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
	                    }
	                }
	            });
	        }
	        catch (Exception e) {
	            
	        }  
        }
        
        // The Handler is bound to the thread running onCreate, the UI thread, so dismiss runs
        // there. The 2500 ms timer starts at creation and does not wait for the background, so a
        // slow load may never be seen.
        Handler handler = new Handler();
        
        Runnable r = new Runnable(){
        	@Override
			public void run() {
				dismiss();
			}
        };
        
        handler.postDelayed(r, 2500);
	}
}
