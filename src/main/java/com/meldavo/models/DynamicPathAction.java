/*
 * Reads an ordered list of action names from the "data" object, after the base Action has read its
 * share, and counts how many of those names refer to a poll. The count looks each name up in the
 * shared StringConstant.actionList, so named actions must be registered there before construct
 * runs in order to be counted. construct also publishes this object as
 * StringConstant.dynamicPathAction.
 */
package com.meldavo.models;

import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPathAction extends Action
{
	private String msVer;
	private ArrayList<String> mListActionSeq;
	private int mnPolls;
	/**
	 * Fixed at false, so the poll2 substitution below does not run as written.
	 */
	private boolean bDebug = false;
	
	@Override
	public Action construct(String sName, JSONObject oJson)
	{
		super.construct(sName, oJson);
		
		try
		{
			JSONObject oData = oJson.getJSONObject("data");
			
			if(oData.has("version"))
			{
				msVer = oData.getString("version");
			}
			
			if(oData.has("elements"))
			{
				JSONArray aElts = oData.getJSONArray("elements");
				mListActionSeq = new ArrayList<String>();
				for(int j = 0; j < aElts.length(); j++)
				{
					JSONObject oElt = aElts.getJSONObject(j);
					if(oElt.has("action"))
					{
						String sTmp = oElt.getString("action");
						if(bDebug)
						{
							if(sTmp.equals("poll2"))
							{
								sTmp = "app_nativex_nonincentivized";
							}
						}
						mListActionSeq.add(sTmp);
					}
				}
			}
			
			// Set even when "elements" is absent, but skipped when "data" or an element fails to
			// parse, because the exception jumps past it.
			StringConstant.dynamicPathAction = this; 
			
			// Reset first so that repeated construct calls do not add to an old count. Each name
			// counts every time it appears: for [poll_a, intro, poll_a] where poll_a has type
			// "Poll", the count is 2, and names missing from actionList add nothing.
			mnPolls = 0;
			// If "elements" was absent, mListActionSeq is still null here, so an empty sequence
			// is iterated instead.
			Iterator<String> it = mListActionSeq != null ? mListActionSeq.iterator() : new ArrayList<String>().iterator();
			while(it.hasNext())
			{
				String sAction = it.next();
				Action oAction = StringConstant.actionList.get(sAction);
				if(oAction != null)
				{
					String sType = oAction.getType();
					if(sType != null)
					{
						if(sType.equalsIgnoreCase("poll"))
						{
							mnPolls += 1;
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public String getVer()
	{
		return msVer;
	}
	
	public ArrayList<String> getActionsSequence()
	{
		return mListActionSeq;
	}
	
	public int getNumOfPollInDynamicPath()
	{
		return mnPolls;
	}
}
