/*
 * Lists NativeX offers inside a dialog, each row showing an image, a name, a message and its
 * Entries reward. Each row keeps a holder in its tag so recycled rows skip the view lookups.
 * Tapping a row picks a click request by the action type and sends it with the offer id and the
 * Entries currency id. It then raises a shared clicked flag and closes the dialog.
 */
package com.meldavo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.meldavo.R;
import com.meldavo.httpclient.AsyncGetNativeXNonincentivizedOfferClickedRequest;
import com.meldavo.httpclient.AsyncGetNativeXOfferClickedRequest;
import com.meldavo.models.Action;
import com.meldavo.models.NativexOffersInfo;
import com.meldavo.util.StringConstant;

import java.util.List;

public class NativexOffersAdapter extends ArrayAdapter<NativexOffersInfo> {

    private List<NativexOffersInfo> nativeOfferList;
    private Activity mActivity;
    private Dialog nativexOfferDialog;
    private Action moAction;

    public NativexOffersAdapter(Activity mActivity, int textViewResourceId, List<NativexOffersInfo> nativeOfferList, Dialog nativexOfferDialog, Action oAction) {
        super(mActivity, textViewResourceId, nativeOfferList);
        this.mActivity = mActivity;
        this.nativeOfferList = nativeOfferList;
        this.nativexOfferDialog = nativexOfferDialog;
        this.moAction = oAction;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        OffersHolder holder = null;
        // Rows come back from the list as convertView; only a new row is inflated and given a
        // holder, while a recycled one reuses the holder stored in its tag.
        if (row == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            row = inflater.inflate(R.layout.list_item_nativex_offers, parent, false);
            holder = new OffersHolder();
            holder.imageView_offerImage = (ImageView) row.findViewById(R.id.imageView_offerImage);
            holder.textView_offerName = (TextView) row.findViewById(R.id.textView_offerName);
            holder.textView_offerMessage = (TextView) row.findViewById(R.id.textView_offerMessage);
            holder.textView_offerEntry = (TextView) row.findViewById(R.id.textView_offerEntry);
            row.setTag(holder);
        } else {
            holder = (OffersHolder) row.getTag();
        }

        String sUrl = nativeOfferList.get(position).getOfferImage();
        if (sUrl != null && !sUrl.isEmpty()) {
            Ion.with(holder.imageView_offerImage).placeholder(R.drawable.prize_placeholder).load(sUrl);
        }

        String sOfferName = nativeOfferList.get(position).getOfferName();
        String sOfferMessage = nativeOfferList.get(position).getOfferMessage();
        int iOfferReward = nativeOfferList.get(position).getOfferReward("Entries");

        holder.textView_offerName.setText(sOfferName);
        holder.textView_offerMessage.setText(sOfferMessage);
        // The reward is turned into a string first, because passing the int alone would make
        // setText treat it as a string resource id.
        holder.textView_offerEntry.setText(iOfferReward + "");

        // The listener is replaced on every bind so that a recycled row acts on the offer now at
        // this position.
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Incentivized offers and the spin variant both use the incentivized request and
                // differ only in the session passed: the spin case parses spinSessionId as a long,
                // which throws NumberFormatException if it is not numeric. Any other action type
                // goes to the non-incentivized request.
                if (moAction.getType().equals("app_nativex_incentivized")) {
                    AsyncGetNativeXOfferClickedRequest getNativeXofferClicked = new AsyncGetNativeXOfferClickedRequest(mActivity);
                    getNativeXofferClicked.getPlayStoreLink(nativeOfferList.get(position).getOfferId(),
                            nativeOfferList.get(position).getPublisherCurrencyId("Entries"), StringConstant.sessionId);
                } else if (moAction.getType().equals("app_list_nativex_incentivized_spin")) {
                    AsyncGetNativeXOfferClickedRequest getNativeXofferClicked = new AsyncGetNativeXOfferClickedRequest(mActivity);
                    getNativeXofferClicked.getPlayStoreLink(nativeOfferList.get(position).getOfferId(),
                            nativeOfferList.get(position).getPublisherCurrencyId("Entries"), Long.parseLong(StringConstant.spinSessionId));
                } else {
                    AsyncGetNativeXNonincentivizedOfferClickedRequest getNativeXofferClicked = new AsyncGetNativeXNonincentivizedOfferClickedRequest(mActivity);

                    getNativeXofferClicked.getPlayStoreLink(nativeOfferList.get(position).getOfferId(),
                            nativeOfferList.get(position).getPublisherCurrencyId("Entries"), StringConstant.sessionId);

                }
                // The flag is set before the dialog closes, and dismiss runs only when the dialog
                // is still showing.
                StringConstant.IS_NATIVEX_OFFER_CLICKED = true;
                if (nativexOfferDialog.isShowing()) {
                    nativexOfferDialog.dismiss();
                }
            }
        });
        return row;
    }

    /**
     * Holds the row's four views so getView can rebind them without searching the layout again.
     */
    static class OffersHolder {
        ImageView imageView_offerImage;
        TextView textView_offerName;
        TextView textView_offerMessage;
        TextView textView_offerEntry;
    }
}
