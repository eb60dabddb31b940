/*
 * Shows each entry as a row with its time of day, description and entry count. A fresh row is
 * inflated on every call, and the view fields are overwritten each time, so they refer only to the
 * latest row built.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.models.Entry;

import java.util.Calendar;
import java.util.List;

/**
 * This is adaptor for displaying my entries under Me screen.
 *
 */
public class EntryListAdaptor extends ArrayAdapter<Entry>
{
	private View mRow = null;
	private Context mContext;
	private TextView mtxtTime;
	private TextView mtxtDesc;
	private TextView mtxtEntries;
	private List<Entry> mlEntries;
	
	public EntryListAdaptor(Context context, int layout, List<Entry> entryList) {
		super (context, layout, entryList);
		mContext = context;
		mlEntries = entryList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRow = li.inflate(R.layout.list_item_myentries, parent, false);
		mtxtTime = (TextView)mRow.findViewById(R.id.txt_me_time);
		mtxtDesc = (TextView)mRow.findViewById(R.id.txt_me_activity);
		mtxtEntries = (TextView)mRow.findViewById(R.id.txt_me_entry);
		// The entry date is read as epoch milliseconds and shown as time only, in the device's 12-
		// or 24-hour format; the day is not shown.
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(mlEntries.get(position).getDate());
		mtxtTime.setText(DateFormat.getTimeFormat(mContext).format(c.getTime()));
		mtxtDesc.setText(mlEntries.get(position).getDesc());
		// The count is converted to text explicitly because an int passed to setText would be read
		// as a string resource id.
		mtxtEntries.setText(String.valueOf(mlEntries.get(position).getEntries()));
		return mRow;
	}

	@Override
	public boolean areAllItemsEnabled() 
	{
		return super.areAllItemsEnabled();
	}
	
	
}
