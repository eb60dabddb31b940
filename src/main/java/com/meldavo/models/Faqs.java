package com.meldavo.models;

/**
 * One entry of the faqs screen. Both texts are HTML as the server sends them and are rendered
 * with Html.fromHtml by the list adapter.
 */
public class Faqs {
	private String question;
	private String answer;

	/**
	 * Both strings are stored as passed, with no conversion; turning the HTML into text is left to
	 * the adapter.
	 */
	public Faqs(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
