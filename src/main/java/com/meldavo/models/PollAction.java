/*
 * Action describing a poll: id, order, vote and entry totals, question, two image URLs, a
 * show-results flag and a list of DailyPollChoices. It sets its name and type itself instead of
 * calling the base construct, then reads the "data" object.
 */
package com.meldavo.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollAction extends Action
{

	private static final long serialVersionUID = -5072311719012621623L;

	// attributes
	private long mnId;
	private long mnOrder;
	private long mnVotes;
	private long mnEntries;
	private String msQuestion;
	private String msImageUrl;
	private String msEntryImgUrl;
	private boolean mbShowResult;
	private List<DailyPollChoices> mChoiceList;
	
	/**
	 * A missing "type" or "data" throws before any data field is read, leaving the name set but
	 * every data field at its default; construct returns null either way.
	 */
	@Override
	public Action construct(String sName, JSONObject oJson)
	{
		setName(sName);
		
		try
		{
			setType(oJson.getString("type"));
			
			JSONObject oData = oJson.getJSONObject("data");
			if(oData.has("id")) { mnId = oData.getLong("id"); }
			if(oData.has("order")) { mnOrder = oData.getLong("order"); }
			if(oData.has("show_results")) { mbShowResult = oData.getBoolean("show_results"); }
			if(oData.has("entries")) { mnEntries = oData.getLong("entries"); }
			if(oData.has("entries_image")) { msEntryImgUrl = oData.getString("entries_image"); }
			if(oData.has("votes")) { mnVotes = oData.getLong("votes"); }
			if(oData.has("image_url")) { msImageUrl = oData.getString("image_url"); }
			if(oData.has("question")) { msQuestion = oData.getString("question"); }
			
			// mChoiceList stays null without "choices"; each choice needs id, text and votes, and
			// a choice lacking one ends the loop with only the earlier choices kept.
			if(oData.has("choices"))
			{
				JSONArray aChoices = oData.getJSONArray("choices");
				mChoiceList = new ArrayList<DailyPollChoices>();
				for(int j=0; j<aChoices.length(); j++)
				{
					JSONObject choiceObj = aChoices.getJSONObject(j);
					mChoiceList.add(new DailyPollChoices(choiceObj.getInt("id"), choiceObj.getString("text"), choiceObj.getInt("votes")));
				}
			}
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
	
	/**
	 * Returns true in every case.
	 */
	@Override
	public boolean CanPerform() {return true;}
	
	public long getId() {return mnId;}
	public long getOrder() {return mnOrder;}
	public boolean isShowResult() {return mbShowResult;}
	public long getVotes() {return mnVotes;}
	public String getEntryImgUrl() {return msEntryImgUrl;}
	public long getEntries() {return mnEntries;}
	public String getImageUrl() {return msImageUrl;}
	public String getQuestion() {return msQuestion;}
	public List<DailyPollChoices> getChoices() {return mChoiceList;}
}
