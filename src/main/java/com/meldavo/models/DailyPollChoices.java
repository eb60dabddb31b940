/*
 * Serializable record of one poll choice with its id, text and vote count, so choices can be
 * passed between components as serialized data.
 */
package com.meldavo.models;

import java.io.Serializable;

public class DailyPollChoices implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized choices readable as long as field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = -4396384869001761913L;
	private int choiceId;
	private int choiceVotes;
	private String choiceText;

	/**
	 * The argument order is id, text, votes, so (2, "Yes", 40) makes choice 2 with 40 votes.
	 */
	public DailyPollChoices(int choicId, String choiceText, int choiceVotes){
		this.choiceId = choicId;
		this.choiceText = choiceText;
		this.choiceVotes = choiceVotes;
	}
	
	public void setChoiceId(int choiceId) {
		this.choiceId = choiceId;
	}

	public void setchoiceVotes(int choiceVotes) {
		this.choiceVotes = choiceVotes;
	}

	public void setchoiceText(String choiceText) {
		this.choiceText = choiceText;
	}
	

	public  int getChoiceId(){
		return choiceId;
	}
	
	public int getChoiceVotes(){
		return choiceVotes;
	}
	
	public String getChoiceText(){
		return choiceText;
	}
	
}
