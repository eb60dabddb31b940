/*
 * Builds one row per offer, up to a fixed count, showing the offer's image, name and message, plus
 * a get button. Tapping the button sends an offer-clicked request, and the action's type string
 * decides which request class and session id are used. The same type string decides whether the
 * button label shows an entries reward. A tap also sets a shared clicked flag on StringConstant
 * and dismisses the offers dialog held there; if that dialog is unset, the resulting exception is
 * only logged.
 */
package com.meldavo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.httpclient.AsyncGetNativeXNonincentivizedOfferClickedRequest;
import com.meldavo.httpclient.AsyncGetNativeXOfferClickedRequest;
import com.meldavo.models.ListAppAction;
import com.meldavo.models.NativexOffersInfo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<NativexOffersInfo> {

	private static final String TAG = "AppListAdapter";
	/**
	 * Same list that is passed to the superclass; both rows and taps read offers from it by
	 * position.
	 */
	private List<NativexOffersInfo> mlistAppInfo;
	private DashboardActivity mActivity;
	/**
	 * Holds the most recently inflated row; each getView call overwrites it, so it is not tied to
	 * any one position.
	 */
	private View row = null;
	/**
	 * Its type string selects the incentivized, incentivized-spin or non-incentivized path in
	 * every row.
	 */
	private ListAppAction moAction;
	/**
	 * Upper bound on rows shown; it limits getCount and guards getView.
	 */
	private int mnAppCount =0;

	public AppListAdapter(DashboardActivity activity, int textViewResourceId,
			List<NativexOffersInfo> listAppInfo, 
			int nAppCount,
			ListAppAction oAction) {
		super(activity, textViewResourceId, listAppInfo);
		mlistAppInfo = listAppInfo;
		mActivity = activity;
		mnAppCount = nAppCount;
		moAction = oAction;
	}

	@Override
	public int getCount() {
		// Example: with 10 offers and a count of 4 the list shows 4 rows; with 3 offers and a
		// count of 4 it shows 3.
		return Math.min(mnAppCount, super.getCount());
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A position past the cap returns null; getCount normally keeps the list view from asking
		// for such positions.
		if(position > mnAppCount -1)
		{
			return null;
		}

		LayoutInflater li = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Always inflate a fresh row
		row = li.inflate(R.layout.list_item_app_offers, parent, false);

		//Set offer image
		ImageView ivOffer = (ImageView) row.findViewById(R.id.imageView_offerImage);
		// Setting the offer Name
		TextView tvOffer = (TextView) row.findViewById(R.id.textView_offerName);
		final NativexOffersInfo offer = mlistAppInfo.get(position);
		String sImg = offer.getOfferImage();
		
		// Without an image URL the view keeps what the layout gives it; otherwise Ion shows the
		// placeholder until the image arrives.
		if (sImg != null && !sImg.isEmpty()) {
			Ion.with(ivOffer)
				.placeholder(R.drawable.prize_placeholder)
				.load(sImg);
		}
		tvOffer.setText(offer.getOfferName());
		TextView tvofferDesc = (TextView) row.findViewById(R.id.textView_offerDesc);
		String sMsg = offer.getOfferMessage();
		// A missing or empty message keeps the layout's default text.
		if(sMsg != null && !sMsg.isEmpty())
		{
			tvofferDesc.setText(sMsg);
		}

		ImageView ivGet = (ImageView) row.findViewById(R.id.imageView_get);

		// The listener captures position and reads the offer again at tap time, so it sees the
		// list contents as they are when tapped.
		ivGet.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
						
						// The currency label picks which publisher currency id is sent with the
						// request.
						String sCurrencyType = "Entries";
						//Offer Clicked
						if(moAction.getType().equals("app_list_nativex_incentivized"))
						{
							//Incentivized
							AsyncGetNativeXOfferClickedRequest request = new AsyncGetNativeXOfferClickedRequest(mActivity);
							request.getPlayStoreLink(
								mlistAppInfo.get(position).getOfferId(), 
								mlistAppInfo.get(position).getPublisherCurrencyId(sCurrencyType), 
								StringConstant.sessionId);
						}
						else if(moAction.getType().equals("app_list_nativex_incentivized_spin"))
						{
							//Incentivized
							AsyncGetNativeXOfferClickedRequest request = new AsyncGetNativeXOfferClickedRequest(mActivity);
							// The spin path parses the stored spin session id as a long; a
							// non-numeric value throws NumberFormatException out of onClick.
							request.getPlayStoreLink(
								mlistAppInfo.get(position).getOfferId(), 
								mlistAppInfo.get(position).getPublisherCurrencyId(sCurrencyType), 
								Long.parseLong(StringConstant.spinSessionId));
						}
						else
						{
							//Non incentivized
							AsyncGetNativeXNonincentivizedOfferClickedRequest request = new AsyncGetNativeXNonincentivizedOfferClickedRequest(mActivity);
							request.getPlayStoreLink(
								mlistAppInfo.get(position).getOfferId(), 
								mlistAppInfo.get(position).getPublisherCurrencyId(sCurrencyType), 
								StringConstant.sessionId);
						}
						
						// Set once a request has been started, whichever of the three paths ran.
						StringConstant.IS_NATIVEX_OFFER_CLICKED = true;
						
						//Dismiss the dialog if showing
						try{
							if(StringConstant.dlgNativeXList.isShowing())
								StringConstant.dlgNativeXList.dismiss();
						}
						catch(Exception e)
						{
							FunctionsHelper.Log((byte) 1, TAG, "onClick e=", e);
						}
					}
				}
				);
		TextView tvGet = (TextView) row.findViewById(R.id.textView_get);
		
		// Only the two incentivized types get a reward label, so other types keep the layout's
		// text; a reward of 25 shows "Get 25 Entries".
		if(moAction.getType().equals("app_list_nativex_incentivized") 
			|| moAction.getType().equals("app_list_nativex_incentivized_spin"))
		{
			String sCurrencyType = "Entries";
			int offerReward = mlistAppInfo.get(position).getOfferReward(sCurrencyType);
			tvGet.setText("Get " + offerReward +" Entries");
		}
		
		return row;
	}

}
