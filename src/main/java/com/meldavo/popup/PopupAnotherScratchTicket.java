/*
 * Offers a second scratch ticket in a dialog built from the global
 * StringConstant.fbShareScratchTicketInfo. onCreate shows the prize quantity and unit and picks a
 * background for dollar or spin prizes. Tapping the background only dismisses, while tapping the
 * ticket dismisses and runs the stored incentivized scratch-ticket action through an
 * ActionController. When no ticket info is set the dialog dismisses itself at once, and the
 * analytics event is logged only when a ticket is present.
 */
package com.meldavo.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.models.ScratchTicket;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.StringConstant;

public class PopupAnotherScratchTicket extends Dialog {

	@SuppressWarnings("unused")
	private static final String TAG = PopupAnotherScratchTicket.class.getSimpleName();

	private DashboardActivity mActivity;


	public PopupAnotherScratchTicket(Context context) {
		super(context);

		// The context must be a DashboardActivity; any other Context throws ClassCastException.
		mActivity = (DashboardActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_anotherscratchticket);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		ScratchTicket oTicket = StringConstant.fbShareScratchTicketInfo;
		// With no ticket info the dialog closes during onCreate and none of the views below are
		// wired.
		if(oTicket == null)
			dismiss();
		else {

			ScratchTicket.Prize oPrize = oTicket.prize();

			TextView tv_prize = (TextView) findViewById(R.id.tv_prize);
			tv_prize.setText(oPrize.getQuantity()+" "+oPrize.getUnit());

			ImageView ivTicketbk = (ImageView) findViewById(R.id.img_anotherscratchticket);
			// Only the exact units "DOLLARS" and "SPINS" change the image; any other unit keeps
			// the layout's drawable.
			if(oPrize.getUnit().equals("DOLLARS"))
				ivTicketbk.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.st_confirm_bg_cash));
			else if(oPrize.getUnit().equals("SPINS"))
				ivTicketbk.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.st_confirm_bg_spins));

			ivTicketbk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupAnotherScratchTicket.this.dismiss();
				}
			});

			ImageView ivTicket = (ImageView) findViewById(R.id.img_scratchticket);
			ivTicket.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupAnotherScratchTicket.this.dismiss();

					// With no incentivized action stored, tapping the ticket just closes the
					// dialog.
					if(StringConstant.IncentivizedScratchTicketAction != null) {
						// The factory is created on first use and kept in StringConstant, so later
						// taps reuse the same instance.
						if(StringConstant.actionControllerFactory == null) {
							StringConstant.actionControllerFactory = new ActionControllerFactory();
						}
		
						// The controller is picked by the action's type, and the same action
						// object is then handed to execute.
						ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, StringConstant.IncentivizedScratchTicketAction.getType());
						oActionController.execute(mActivity, null, null, null, StringConstant.IncentivizedScratchTicketAction);
					}
				} 
			});		
			AnalyticsManager.getInstance().LogEvent("Offer 2nd Scratch ticket");
		}
	}

	/**
	 * A fresh LayoutParams replaces the window attributes, so x and y become offsets from the
	 * top-left corner and other attributes revert to LayoutParams defaults; note the y-then-x
	 * argument order.
	 */
	public void setPosition(int y, int x) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.y = y;
		params.x = x;
		params.gravity = Gravity.TOP | Gravity.LEFT; 
		getWindow().setAttributes(params);
	}
}
