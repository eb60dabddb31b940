/*
 * Shows the current scratch ticket's popup image and opens ScratchTicketActivity with request code
 * 505, either after three seconds or when the image is tapped.
 */
package com.meldavo.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.ScratchTicketActivity;
import com.meldavo.models.ScratchTicket;
import com.meldavo.util.FunctionsHelper;

public class PopupScratchTicket extends Dialog{
	DashboardActivity mActivity;
	
	
	public PopupScratchTicket(Context context) {
		super(context);
		// The context must be a DashboardActivity, which also receives the activity result.
		mActivity = (DashboardActivity)context;
	}

	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_scratchticket);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        
        ImageView ivTicket = (ImageView)findViewById(R.id.img_scratchticket);
        final ScratchTicket oTicket = FunctionsHelper.getScratchTicket();
        // Without a ticket or a popup URL, the image view keeps whatever the layout gives it.
        if(oTicket != null){
	        String sUrl = oTicket.images().getPopup();
	        if(sUrl != null && !sUrl.isEmpty()){
	        	Ion.with(ivTicket)
	    		.placeholder(R.drawable.stpopup)
	    		.load(sUrl);
	        }
        }
        
        final Handler handler = new Handler();
        
        final Runnable r = new Runnable(){
        	@Override
			public void run() {
        		// The timed path dismisses before launching and the tap path launches before
        		// dismissing; both start the same activity with the same request code.
        		dismiss();
        		Intent intent = new Intent(mActivity, ScratchTicketActivity.class);
				mActivity.startActivityForResult(intent, 505);
			}
        	};
        
		handler.postDelayed(r, 3000);
        
		ivTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the pending runnable first keeps the timer from launching
				// ScratchTicketActivity a second time.
				handler.removeCallbacks(r);
				
				Intent intent = new Intent(mActivity, ScratchTicketActivity.class);
				mActivity.startActivityForResult(intent, 505);
				dismiss();
			}
		});
	}
}
