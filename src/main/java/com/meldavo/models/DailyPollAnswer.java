/*
 * Mutable holder for one answered daily poll: an image URL, the question and the chosen answer,
 * set by the constructor and replaceable through setters without checks.
 */
package com.meldavo.models;

public class DailyPollAnswer {

	private String msImage;
	private String msQuestion;
	private String msAnswer;
	
	public DailyPollAnswer(String Image, String Question, String Answer){
		msImage = Image;
		msQuestion = Question;
		msAnswer = Answer;
	}

	public void setImageUrl(String Image){
		msImage = Image;
	}
	public String getImageUrl(){
		return msImage;
	}

	public void setQuestion(String Question){
		msQuestion = Question;
	}
	public String getQuestion(){
		return msQuestion;
	}

	public void setAnswer(String Answer){
		msAnswer = Answer;
	}
	public String getAnswer(){
		return msAnswer;
	}
}
