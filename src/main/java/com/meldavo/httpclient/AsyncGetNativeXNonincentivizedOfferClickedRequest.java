package com.meldavo.httpclient;

import android.app.Activity;

import com.meldavo.models.NativexOffersInfo;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The non-incentivized form of AsyncGetNativeXOfferClickedRequest: the click is recorded on
 * NativeX's MAAP API (the family AsyncGetShowNonincentivizedOfferWall lists these offers from),
 * and the fallback link comes from the non-incentivized offer lists.
 */
public class AsyncGetNativeXNonincentivizedOfferClickedRequest extends AsyncGetNativeXOfferClickedRequest {

	public AsyncGetNativeXNonincentivizedOfferClickedRequest(Activity activity) {
		super(activity);
		// Only the endpoint differs; the request body and the fallback lookup are inherited.
		this.mUrl = "http://api.w3i.com/PublicServices/MAAPapiRestV1.svc/Device/Offer/Click/Put";
	}

	@Override
	protected List<NativexOffersInfo> getCachedOffers() {
		// The featured offer is added after the list, so a list entry with the same id is found
		// and opened first.
		List<NativexOffersInfo> offers = new ArrayList<NativexOffersInfo>();
		addAll(offers, StringConstant.nonincentivizedNativeOfferList);
		if (StringConstant.NativexOffersInfoFeatureNonincentive != null) {
			offers.add(StringConstant.NativexOffersInfoFeatureNonincentive);
		}
		return offers;
	}
}
