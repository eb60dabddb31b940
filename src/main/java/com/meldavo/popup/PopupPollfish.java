/*
 * Shows a Pollfish teaser image. After three seconds or on a tap it closes and, unless built for
 * the no-survey case, opens the Pollfish survey and records the triggering action in
 * StringConstant.curPollfishAction. In the no-survey case a bundled image is shown and closing
 * does nothing further.
 */
package com.meldavo.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.meldavo.R;
import com.meldavo.models.Action;
import com.meldavo.models.PollfishAction;
import com.meldavo.util.StringConstant;
import com.pollfish.main.PollFish;

public class PopupPollfish extends Dialog{
		private Context mContext;
		private PollfishAction mAction;
		private boolean mbNoSurvey = false;

	    public PopupPollfish(Context context, Action oAction, boolean bNoSurvey) {
	        super(context);
	        mContext = context;
	        // The caller must pass a PollfishAction, or this cast throws.
	        mAction = (PollfishAction)oAction;
	        mbNoSurvey = bNoSurvey;
	    }

	    protected void onCreate(Bundle savedInstanceState) { 

	    	
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.popup_pollfish);
	        setCanceledOnTouchOutside(false);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			final ImageView ivPollfish = (ImageView)findViewById(R.id.img_pollfish);
			
			final Handler handler = new Handler();
			
			final Runnable r = new Runnable(){
	        	@Override
				public void run() {
					dismiss();
					
					if (!mbNoSurvey) {
						PollFish.show();
						StringConstant.curPollfishAction = mAction;
					}
				}
	        };
	        
	        // The timer starts before the image is set and fires after 3000 ms whether or not the
	        // image has loaded.
	        handler.postDelayed(r, 3000);
	        
	        if (mbNoSurvey) {
	        	ivPollfish.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nosurvey));
	        }
	        else {
				String sPollfishImgUrl = mAction.getImgUrl();
				Ion.with(ivPollfish).placeholder(R.drawable.pollfish).load(sPollfishImgUrl);
	        }
			
			ivPollfish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the pending runnable keeps the timer from dismissing and opening
					// the survey a second time after a tap.
					handler.removeCallbacks(r);
					dismiss();
					
					if (!mbNoSurvey) {
						PollFish.show();
						StringConstant.curPollfishAction = mAction;
					}
				}
			});
	    }
	    
	    /**
	     * Replaces the window attributes with a fresh set whose gravity is top-left, so the
	     * offsets are measured from that corner.
	     */
	    public void setPosition(int nDx, int nDy){		
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.y = nDx;
            params.x = nDy;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            getWindow().setAttributes(params);
		}
}
