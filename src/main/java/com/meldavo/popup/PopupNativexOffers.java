/*
 * Shows a full-width list of offers in a dialog and advances the app's compound or dynamic path
 * when the user closes it. The list adapter receives this dialog and the triggering action along
 * with the offers, and the dialog registers itself as StringConstant.dlgNativexOffers while
 * showing.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.meldavo.R;
import com.meldavo.adapters.NativexOffersAdapter;
import com.meldavo.models.Action;
import com.meldavo.models.NativexOffersInfo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.List;

public class PopupNativexOffers extends Dialog {

    private static final String TAG = "PopupNativexOffers";
    private Activity mActivity = null;
    private ImageButton btn_close;
    private List<NativexOffersInfo> nativeOfferList;
    private Action moAction = null;
	
	public PopupNativexOffers(Activity activity, List<NativexOffersInfo> listNativeOffer, Action oAction) {
		super(activity);
		mActivity = activity;
		moAction = oAction;
		nativeOfferList = listNativeOffer;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_view_nativex_offers);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) findViewById(R.id.listView_nativexOffers);
		
		listView.setAdapter(new NativexOffersAdapter(mActivity, R.layout.list_item_nativex_offers,	nativeOfferList, this, moAction));		

		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The tap is ignored once the activity is finishing, so in that case no sound,
				// dismissal or path change happens.
				if(mActivity != null && !mActivity.isFinishing()) {
					PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);

					// The isShowing check guards only dismiss; the path still advances when the
					// dialog was already gone.
					if(isShowing())
						dismiss();
					
					// Advance the compound or dynamic path
					if(StringConstant.onCompoundPath) {
			        	FunctionsHelper.PostNextCompoundPathState();
			        }
					else if (!moAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath) {
						FunctionsHelper.PostNextDynamicPathState();
					}
				}
			}
		});

        setOnShowListener(new OnShowListener() {	
			@Override
			public void onShow(DialogInterface dialog) {
				// Cleared again on dismiss, so other code sees a non-null reference only while
				// this dialog is visible.
				StringConstant.dlgNativexOffers = PopupNativexOffers.this;
			}
		});
        setOnDismissListener(new OnDismissListener() {	
			@Override
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgNativexOffers = null;
			}
		});
	}

	 /**
	  * Replaces the window attributes with a fresh set anchored at the top-left, so nDx and nDy
	  * are pixel offsets from that corner.
	  */
	 public void setPosition(int nDx, int nDy){		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = nDx;
        params.y = nDy;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        getWindow().setAttributes(params);
	}

}
