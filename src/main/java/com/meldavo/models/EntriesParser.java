/*
 * Reads the "transactions" object from a response JSON and writes the oldest transaction date, the
 * transaction count and a list of Entry records into static fields of StringConstant. The
 * constructor only stores the JSON; parsing happens in execute, and each call overwrites those
 * fields again.
 */
package com.meldavo.models;

import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntriesParser
{
	public static final String TAG = "EntriesParser";
	private JSONObject mEntriesObj;
	private JSONObject mJson;
	
	public EntriesParser(JSONObject mainJson)
	{
		mJson = mainJson;
	}
	
	public void execute()
	{
		try
		{
			// A missing "transactions" object throws here and is only logged, leaving the
			// StringConstant fields unchanged.
			mEntriesObj = mJson.getJSONObject("transactions");
			if(mEntriesObj.has("oldest_transaction_date"))
				StringConstant.oldestTransactionDate = mEntriesObj.getLong("oldest_transaction_date"); 
			if(mEntriesObj.has("transaction_count"))
				StringConstant.transactionCount = mEntriesObj.getLong("transaction_count"); 
			if(mEntriesObj.has("transaction_list"))
			{
				JSONArray oaEntryList = mEntriesObj.getJSONArray("transaction_list");
				// The old list is replaced only when "transaction_list" is present; if an item
				// then fails, the new list keeps the entries parsed before it.
				StringConstant.transactionList = new ArrayList<Entry>();
				int nLen = oaEntryList.length();
				for(int i = 0; i < nLen; i++)
				{
					// Each key is optional; an entry that lacks a key keeps 0 or null for it.
					JSONObject ojsonEntry = oaEntryList.getJSONObject(i);
					Entry oEntry = new Entry();
					if(ojsonEntry.has("date"))
						oEntry.setDate(ojsonEntry.getLong("date"));
					if(ojsonEntry.has("description"))
						oEntry.setDesc(ojsonEntry.getString("description"));
					if(ojsonEntry.has("entries"))
						oEntry.setEntries(ojsonEntry.getLong("entries"));
					
					StringConstant.transactionList.add(oEntry);
				}
			} 
		}
		catch(JSONException e)
		{
			FunctionsHelper.Log((byte) 1, TAG, ":execute", e);
		}
	}
}
