/*
 * Shows each winner, given as a map of strings, as one list row with a prize image, a line made of
 * the formatted date and the description, the winner's name, and the location after a separator.
 * Each row is inflated fresh from list_item_winner.
 */
package com.meldavo.adapters;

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
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.util.FunctionsHelper;

import java.util.List;
import java.util.Map;

public class WinnerListAdapter extends ArrayAdapter<Map<String, String>>
{
	/**
	 * Each map is read by the keys image_url, description1, date, name and location; the list is
	 * the same one given to the superclass.
	 */
	private List<Map<String, String>> winner_list;
	private View row=null;
	private DashboardActivity mActivity;
	
	PopupCallBack<String> fbCallBack;
    
    public WinnerListAdapter(DashboardActivity mActivity, PopupCallBack<String> fbCallBack, int textViewResourceId, List<Map<String, String>> objects)
    {
        super(mActivity, textViewResourceId, objects);
        
        winner_list = objects;
        
        this.mActivity = mActivity;
        this.fbCallBack = fbCallBack;
        
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) 
    {
    	String sUrl,sMsg1,sTime;
    	LayoutInflater li=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated for every position
        row=li.inflate(R.layout.list_item_winner, parent, false);
        
        ImageView ivPrize = (ImageView) row.findViewById(R.id.prize);
		TextView tvLine1 = (TextView) row.findViewById(R.id.line1);
		TextView tvName = (TextView) row.findViewById(R.id.name);
		TextView tvLocation = (TextView) row.findViewById(R.id.location);
        
        // The entry is taken by position from the list given to the constructor, so the adapter
        // and this field share one list.
        Map<String, String> mapWinner = winner_list.get(position);
        
        sUrl = (String) mapWinner.get("image_url");
		sMsg1 = mapWinner.get("description1");
		sTime = mapWinner.get("date");
    
		// The prize image is loaded through Ion only when a URL is present; otherwise the layout's
		// default image stays.
		if(null!=sUrl && !(sUrl.isEmpty()))
		{
			Ion.with(ivPrize)
			.placeholder(R.drawable.earn_placeholder)
			.load(sUrl);
		}
		
		// FunctionsHelper.getTime formats the raw date with the pattern "MMMM dd, yyyy", then ": "
		// and the first description follow, giving "<month day, year>: <description1>".
		tvLine1.setText(FunctionsHelper.getTime(sTime, "MMMM dd, yyyy")+": "+sMsg1);
		tvName.setText((CharSequence) mapWinner.get("name"));
		// The " | " prefix makes the location read as a continuation of the name shown beside it.
		tvLocation.setText(" | "+(CharSequence) mapWinner.get("location"));
        return(row);
	}
    
    /**
     * Only delegates to the superclass, so the enabled state of the items is the same as in a
     * plain ArrayAdapter.
     */
    @Override
	public boolean areAllItemsEnabled ()
    {
    	return super.areAllItemsEnabled();
    }
}
