/*
 * Fills a list with one row per app offer, showing its icon, name, instruction and a "Get N
 * currency" label, but only for positions below the app count given to the constructor. Higher
 * positions return null. Tapping a row's get image builds request parameters from that offer and
 * from the shared AppsListAction, then sends them through AsyncGetAppStoreUrlRequest. After that
 * it sets the static clicked flag in StringConstant and closes the static offer dialog held there,
 * if it is showing.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.httpclient.AsyncGetAppStoreUrlRequest;
import com.meldavo.models.AppOfferInfo;
import com.meldavo.models.AppsListAction;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class OurAppListAdapter extends ArrayAdapter<AppOfferInfo>
{
	/**
	 * The same list handed to the superclass; getView and the click listener index it directly by
	 * position.
	 */
	private List<AppOfferInfo> mlistAppInfo;
	/**
	 * Holds only the row inflated by the latest getView call and is overwritten on the next one,
	 * so the click listener captures the offer rather than this field.
	 */
	private View row = null;
	private DashboardActivity mActivity;
	/**
	 * Caps how many rows render: with a count of 3, positions 0 to 2 get rows and position 3
	 * onward gets null.
	 */
	private int mnAppCount;
	/**
	 * Source of the currency name, context string and incentivized flag, used both for the reward
	 * label and for the click request.
	 */
	private AppsListAction moAction;
	
	public OurAppListAdapter(DashboardActivity activity, int textViewResourceId, List<AppOfferInfo> objects, int nAppCount, AppsListAction oAction)
	{
		super(activity, textViewResourceId, objects);
		
		mlistAppInfo = objects;
		mActivity = activity;
		mnAppCount = nAppCount;
		moAction = oAction;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		View view;
		// Equivalent to position >= mnAppCount; with a count of 0, every position yields null.
		if(position > (mnAppCount-1))
		{
			view = null;
		}
		else
		{
			LayoutInflater li=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Declared final so the click listener below can capture this exact offer.
			final AppOfferInfo offer = mlistAppInfo.get(position);
					
			// A new row is inflated for every position
			row = li.inflate(R.layout.list_item_app_offers, parent, false);

			ImageView ivOffer = (ImageView) row.findViewById(R.id.imageView_offerImage);
			TextView tvOffer = (TextView) row.findViewById(R.id.textView_offerName);
			
			String sImg = offer.getIconUrl();
			// Ion loads the icon asynchronously and shows the placeholder until it arrives; with
			// no URL, the layout's own image stays.
			if(sImg!=null&&(!sImg.isEmpty()))
			{
				Ion.with(ivOffer)
				.placeholder(R.drawable.prize_placeholder)
				.load(sImg);
			}
			
			tvOffer.setText(offer.getName());
			
			TextView tvofferDesc = (TextView) row.findViewById(R.id.textView_offerDesc);
			String sMsg = offer.getInstruction();
			// The description is only overwritten when the instruction has text, so an empty
			// instruction keeps the layout's default text.
			if(!sMsg.isEmpty())
			{
				tvofferDesc.setText(sMsg);
			}
			
			ImageView ivGet = (ImageView) row.findViewById(R.id.imageView_get);
				ivGet.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PlaySoundEffects.playSound(mActivity, PlaySoundEffects.ALL_BUTTONS);
						
						RequestParams params = new RequestParams();
						AsyncGetAppStoreUrlRequest req = new AsyncGetAppStoreUrlRequest(mActivity);
						
						params.put("partner", offer.getPartner());
						params.put("partnerAppId", offer.getId());
						// appStoreId is sent only when the offer has one; the other parameters are
						// always sent.
						if(!offer.getStoreAppId().isEmpty())
						{
							params.put("appStoreId", offer.getStoreAppId());
						}
						params.put("appName", offer.getName());
						
						String sCurrencyType = moAction.getCurrency();
						params.put("virtualCurrencyType", sCurrencyType);
						// The reward for the current currency is sent as a whole-number string,
						// for example 50 becomes "50".
						params.put("virtualCurrencyAmount", Integer.toString(offer.getOfferReward(sCurrencyType).intValue()));
						
						String sUrl = offer.getDownloadUrl();
						// The download URL is sent twice: its host alone as redirectHostName, and
						// in full as redirectURL below.
						Uri uri = Uri.parse(sUrl);
						params.put("redirectHostName", uri.getHost());
						
						String sContext = moAction.getContext();
						if(sContext!=null && (!sContext.isEmpty()))
						{
							params.put("context", sContext);
						}
			            
			            params.put("redirectURL", sUrl);
			            
			            String sSession = offer.getSession();
			            if(!sSession.isEmpty())
			            {
			            	params.put("session", sSession);
			            	
			            }
			            
			            // The request goes out first; only then is the shared flag set and the
			            // shared dialog closed, so the offer list disappears after one tap.
			            req.get(params, moAction.isIncentivized());
			            StringConstant.IS_NATIVEX_OFFER_CLICKED = true;
			            if(StringConstant.dlgNativeXList.isShowing())
			            {
			            	StringConstant.dlgNativeXList.dismiss();
			            }
					}
				});
			
			TextView tvGet = (TextView) row.findViewById(R.id.textView_get);
			
			String sCurrencyType = moAction.getCurrency();
			// The reward is read again for the label, so with reward 50 and currency "coins" the
			// text becomes "Get 50 coins".
			int offerReward = mlistAppInfo.get(position).getOfferReward(sCurrencyType);
			tvGet.setText("Get " + offerReward +" "+ sCurrencyType);

			view = row;
		}
		return view;
	}
}
