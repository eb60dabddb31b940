/*
 * Holds one daily poll: its id, entry and vote counts, entry and poll image URLs, the question,
 * and its list of choices. Two constructors differ only in whether the poll image is given; every
 * field can be replaced afterwards through setters.
 */
package com.meldavo.models;

import java.util.List;

public class DailyPolls {

	// private variables
	private int pollingId;
	private int pollingEntries;
	private int pollingVotes;
	private String pollingEntriesImg;
	private String pollingImg;
	private String pollingQuestion;
	/**
	 * The list is stored and returned by reference, so changes a caller makes to it show up in
	 * this poll.
	 */
	private List<DailyPollChoices> choiceList;

	// constructor
	public DailyPolls(int pollingId, int pollingEntries,
			String pollingEntriesImg, int pollingVotes, String pollingImg,
			String pollingQuestion, List<DailyPollChoices> choiceList) {
		// The entries image sits between the two counts, so (7, 3, img, 12, ...) gives poll 7 with
		// 3 entries and 12 votes.
		this.pollingId = pollingId;
		this.pollingEntries = pollingEntries;
		this.pollingEntriesImg = pollingEntriesImg;
		this.pollingVotes = pollingVotes;
		this.pollingImg = pollingImg;
		this.pollingQuestion = pollingQuestion;
		this.choiceList = choiceList;
	}

	// constructor
	public DailyPolls(int pollingId, int pollingEntries,
			String pollingEntriesImg, int pollingVotes, String pollingQuestion,
			List<DailyPollChoices> choiceList) {
		// This form leaves pollingImg null, so getPollingImg returns null until setPollingImg is
		// called.
		this.pollingId = pollingId;
		this.pollingEntries = pollingEntries;
		this.pollingEntriesImg = pollingEntriesImg;
		this.pollingVotes = pollingVotes;
		this.pollingQuestion = pollingQuestion;
		this.choiceList = choiceList;
	}

	// setter method
	public void setPollingId(int polling_id) {
		this.pollingId = polling_id;
	}

	public void setPollingEntries(int pollingEntries) {
		this.pollingEntries = pollingEntries;
	}

	public void setPollingVotes(int pollingVotes) {
		this.pollingVotes = pollingVotes;
	}

	public void setPollingEntriesImg(String pollingEntriesImg) {
		this.pollingEntriesImg = pollingEntriesImg;
	}

	public void setPollingImg(String pollingImg) {
		this.pollingImg = pollingImg;
	}

	public void setPollingQuestion(String pollingQuestion) {
		this.pollingQuestion = pollingQuestion;
	}

	public void setPollingChoiceList(List<DailyPollChoices> choiceList) {
		this.choiceList = choiceList;
	}

	// getter method

	public int getPollingId() {
		return pollingId;
	}

	public int getPollingEntries() {
		return pollingEntries;
	}

	public int getPollingVotes() {
		return pollingVotes;
	}

	public String getPollingEntriesImg() {
		return pollingEntriesImg;
	}

	public String getPollingImg() {
		return pollingImg;
	}

	public String getPollingQuestion() {
		return pollingQuestion;
	}

	public List<DailyPollChoices> getPollingChoiceList() {
		return choiceList;
	}
}
