/*
 * A fragment screen that shows a won prize and lets the user claim it either as a PayPal payout or
 * as spins. Prize figures come from the current scratch ticket when one exists, otherwise from the
 * shared StringConstant.userInfoInst, and every text and both button handlers repeat that
 * fallback. The PayPal button stores the chosen option and arrival time on the shared user info
 * and opens a separate activity, while the spins button sends an async claim request carrying the
 * condition read at creation. Both buttons then pop the fragment stack and, half a second later,
 * switch to the first tab and may offer another ticket.
 */
package com.meldavo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.base.BaseFragment;
import com.meldavo.httpclient.AsyncPrizeClaimRequest;
import com.meldavo.info.PrizeChoicePayPalActivity;
import com.meldavo.models.AppPref;
import com.meldavo.models.ScratchTicket;
import com.meldavo.popup.PopupAnotherScratchTicket;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.RequestParams;

public class ScratchTicketClaimActivity extends BaseFragment{

	/**
	 * Fetched once in onCreate; null means all prize data is read from StringConstant.userInfoInst
	 * instead.
	 */
	private ScratchTicket moScratchTicket;
	/**
	 * Condition handed to the spins claim request; defaults to StringConstant.kScratchTicket when
	 * the arguments lack the "condition" key.
	 */
	private int mnCondition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(getResources().getString(R.string.heading_earn_entries));
		moScratchTicket = FunctionsHelper.getScratchTicket();
		
		// The fragment must be created with an arguments Bundle, since a null here makes the next
		// line throw.
		Bundle args = getArguments();
		mnCondition=args.getInt("condition", StringConstant.kScratchTicket);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_scratchticket_claim, container, false);
		
		TextView tvCashPrize = (TextView) v.findViewById(R.id.stclaim_youwon);
		// Without a current scratch ticket, prize details come from the user info
		if(moScratchTicket == null){
			tvCashPrize.setText(getResources().getString(R.string.stclaimyouwonpt1) 
					+ StringConstant.userInfoInst.getPrizeQuantity() + getResources().getString(R.string.stclaimyouwonpt2));
		}else{
			tvCashPrize.setText(getResources().getString(R.string.stclaimyouwonpt1) 
					+ moScratchTicket.prize().getQuantity() + getResources().getString(R.string.stclaimyouwonpt2));	
		}
		
		TextView tvFineprint1 = (TextView) v.findViewById(R.id.stclaimfineprintpt1);
		
		// Arrival time falls back to a fixed text when the user info has none or an empty one; the
		// PayPal handler repeats this same check.
		String sTmp = StringConstant.userInfoInst.getClaimArrivaltime();
		if(sTmp == null || sTmp.isEmpty())
			sTmp = "3-5 business days";
		
		// With the fallback the text becomes the stclaimfineprintpt1 string followed by " 3-5
		// business days.".
		tvFineprint1.setText(getResources().getString(R.string.stclaimfineprintpt1) 
			+ " " + sTmp + ".");
		
		TextView tvFineprint2 = (TextView) v.findViewById(R.id.stclaimfineprintpt2);
		if(moScratchTicket == null){
			tvFineprint2.setText(getResources().getString(R.string.stclaimfineprintpt2a) 
					+ " " + StringConstant.userInfoInst.getPrizeSpinEquivalent() + getResources().getString(R.string.stclaimfineprintpt2b));
		}else{
			tvFineprint2.setText(getResources().getString(R.string.stclaimfineprintpt2a) 
					+ " " + moScratchTicket.prize().getSpinEquivalent() + getResources().getString(R.string.stclaimfineprintpt2b));
		}
		
		
		TextView tvbtn2 = (TextView) v.findViewById(R.id.prizeclaim_txt2);
		if(moScratchTicket == null){
			tvbtn2.setText(getResources().getString(R.string.stclaimbutton2a) 
					+ " " + StringConstant.userInfoInst.getPrizeSpinEquivalent() + getResources().getString(R.string.stclaimbutton2b));
		}else{
			tvbtn2.setText(getResources().getString(R.string.stclaimbutton2a) 
					+ " " + moScratchTicket.prize().getSpinEquivalent() + getResources().getString(R.string.stclaimbutton2b));	
		}
		
		ImageView ivCash = (ImageView) v.findViewById(R.id.prizeclaim_button1);
		ivCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
				// The selected option is the quantity plus " Paypal", so a quantity of 5 gives "5
				// Paypal".
				if(moScratchTicket == null){
					StringConstant.userInfoInst
						.setPrizeOptionSelected(StringConstant.userInfoInst.getPrizeQuantity() + " Paypal");
				}else{
					StringConstant.userInfoInst
						.setPrizeOptionSelected(moScratchTicket.prize().getQuantity() + " Paypal");
				}			
			
				String sTmp = StringConstant.userInfoInst.getClaimArrivaltime();
				if(sTmp == null || sTmp.isEmpty())
					sTmp = "3-5 business days";
				StringConstant.userInfoInst.setEstimatedArrivalTime(sTmp);
				
				Intent intent = new Intent(mActivity, PrizeChoicePayPalActivity.class);
				Bundle paypalBundle = new Bundle();
				if(moScratchTicket == null){				
					// The amount is sent as a decimal string, so a quantity of 5 becomes "5",
					// under the key as spelled here.
					paypalBundle.putString("PayalAmount", Integer.toString(StringConstant.userInfoInst.getPrizeQuantity()));
				}else{
					paypalBundle.putString("PayalAmount", Integer.toString(moScratchTicket.prize().getQuantity()));
				}
				paypalBundle.putString("PayalBusinessTime",sTmp);
				intent.putExtras(paypalBundle);
				startActivity(intent);
				
				// Removes this screen from the fragment stack before the delayed tab switch runs.
				mActivity.popFragments();
				// The Handler is created on the click thread, so the runnable runs there 500 ms
				// later; the prompt for another ticket appears only when
				// StringConstant.scratchticketPromptMore is set.
				Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {	            
		            @Override
		            public void run() {
		              mActivity.setCurrentTab(0);
						
		              if(StringConstant.scratchticketPromptMore) {
			      			PopupAnotherScratchTicket popup = new PopupAnotherScratchTicket(mActivity);
							popup.show();
						}	
		            }
		        }, 500);				
			}
		});
		
		ImageView ivSpin = (ImageView) v.findViewById(R.id.prizeclaim_button2);
		ivSpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spins claim sends uuid, email, method "spins" and the prize id, taken from
				// the ticket or, without one, from the user info.
				RequestParams claimPrizeParams = new RequestParams();
				claimPrizeParams.put("uuid", AppPref.getInstance().getUUID());
				claimPrizeParams.put("email", StringConstant.userInfoInst.getUserEmail());
				claimPrizeParams.put("method", "spins");
				if(moScratchTicket == null){
					claimPrizeParams.put("prizeId", StringConstant.userInfoInst.getPrizeId());
				}else{
					claimPrizeParams.put("prizeId", moScratchTicket.prize().getId());					
				}
				AsyncPrizeClaimRequest asyncPrizeClaimRequest = new AsyncPrizeClaimRequest(mActivity);
				// The request is started without waiting for its result, and the fragment is
				// popped right after, so any response is handled by AsyncPrizeClaimRequest through
				// the activity it was given.
				asyncPrizeClaimRequest.ClaimPrize(claimPrizeParams, mnCondition);
				
				mActivity.popFragments();
				Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {	            
		            @Override
		            public void run() {
		              mActivity.setCurrentTab(0);
						
		              if(StringConstant.scratchticketPromptMore) {
			      			PopupAnotherScratchTicket popup = new PopupAnotherScratchTicket(mActivity);
							popup.show();
						}	
		            }
		        }, 500);	
				
			}
		});
		
		return v;
	}
	/**
	 * Sets the title, the earned entries count and the up button; onCreate calls this, so
	 * mActivity must already be set by then.
	 */
	private void setActionBar(String title) {
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo( mActivity,actionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}
}
