/*
 * Shows a title-less dialog of app offers in a horizontal list, with a title and an optional image
 * taken from an apps-list action. The constructor only stores the activity, the offer list and the
 * action, and onCreate builds the views, binds the adapter and wires the close button. Closing
 * dismisses the dialog, pops the activity's fragments and may advance a compound or dynamic path
 * through global flags in StringConstant. While shown, the dialog is published in
 * StringConstant.dlgNativeXList, and that reference is cleared on dismiss.
 */
package com.meldavo.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.adapters.OurAppListAdapter;
import com.meldavo.models.Action;
import com.meldavo.models.AppOfferInfo;
import com.meldavo.models.AppsListAction;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.meldavo.widgets.HorizontalListView;

import java.util.List;

public class OurListAppPopup extends Dialog{

	private List<AppOfferInfo> mlistAppOfferInfo;

	private DashboardActivity mActivity;

	private OurAppListAdapter mAppListAdapter;

	private AppsListAction mAction;

	public OurListAppPopup(DashboardActivity activity, List<AppOfferInfo> listAppOfferInfo, Action oAction) {
		super(activity);
		// The cast requires the passed Action to be an AppsListAction; any other subtype throws
		// ClassCastException here.
		mAction = (AppsListAction)oAction;
		mActivity = activity;
		mlistAppOfferInfo = listAppOfferInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_listapp);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		ImageView ivClose = (ImageView) findViewById(R.id.btn_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OurListAppPopup.this.dismiss();    
				mActivity.popFragments();

				// The compound path wins when both flags are set; the dynamic path advances only
				// if the action is not marked by isExcudleFromDynamicPath.
				if(StringConstant.onCompoundPath)
					FunctionsHelper.PostNextCompoundPathState();
				else if(!mAction.isExcudleFromDynamicPath() && StringConstant.onDynamicPath)
					FunctionsHelper.PostNextDynamicPathState();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.applist_title);				
		tvTitle.setText(mAction.getTitle());
		
		HorizontalListView hlvApps = (HorizontalListView) findViewById(R.id.lvItems);
		// The adapter gets the action's count along with the full offer list, plus the action
		// itself.
		mAppListAdapter = new OurAppListAdapter(mActivity, R.layout.list_item_app_offers, mlistAppOfferInfo, mAction.getCount(), mAction);
		hlvApps.setAdapter(mAppListAdapter);
		
		// When StringConstant.nScreenX is above 480, reduceWidthBy gets 100; at 480 or below it
		// gets 20 and the list is also scrolled 10 pixels horizontally.
		if(StringConstant.nScreenX > 480)
            hlvApps.reduceWidthBy(100);
        else {
       	 	hlvApps.reduceWidthBy(20);
       	 	hlvApps.setScrollX(10);
        }

		ImageView ivApp = (ImageView) findViewById(R.id.imageview_app);
		
		

		String sUrl = mAction.getImageUrl();
		// A null or empty URL skips Ion, so the image view keeps whatever the layout gives it;
		// otherwise congrats_spins shows until the download finishes.
		if(sUrl != null && !sUrl.isEmpty()) {			
			Ion.with(ivApp).placeholder(R.drawable.congrats_spins).load(sUrl);
		}

		// The global reference is set on show, not in onCreate, so it only points at this dialog
		// while it is on screen.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				StringConstant.dlgNativeXList = OurListAppPopup.this;					
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgNativeXList = null;
			}
		});	
	}
}
