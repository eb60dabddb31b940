/*
 * Holds share texts as plain strings: one for after a daily entry, a general share text, a name,
 * description, caption and link for an ordinary share, the same four for a win share, and a
 * scratch ticket URL. Each string is set and read through a matching setter and getter with no
 * checks, and reads null until set.
 */
package com.meldavo.models;

public class FacebookShareText {
	
	private String after_daily_entry;

	/**
	 * Starts the ordinary share group, made up of this text and the name, description, caption and
	 * link below.
	 */
	private String facebook_share;

	private String facebook_share_name;

	private String facebook_share_description;

	private String facebook_share_caption;

	private String facebook_share_link;

	/**
	 * The win share fields mirror the ordinary name, caption, description and link one for one.
	 */
	private String facebook_share_win_name;

	private String facebook_share_win_caption;

	private String facebook_share_win_description;

	private String facebook_share_win_link;
	
	/**
	 * Its getter and setter spell this as Scratch_ticket_url, which differs from the field name.
	 */
	private String facebook_share_scratchticket_url;

	public String getAfter_daily_entry() {
		return after_daily_entry;
	}

	public void setAfter_daily_entry(String after_daily_entry) {
		this.after_daily_entry = after_daily_entry;
	}

	public String getFacebook_share() {
		return facebook_share;
	}

	public void setFacebook_share(String facebook_share) {
		this.facebook_share = facebook_share;
	}

	public String getFacebook_share_name() {
		return facebook_share_name;
	}

	public void setFacebook_share_name(String facebook_share_name) {
		this.facebook_share_name = facebook_share_name;
	}

	public String getFacebook_share_description() {
		return facebook_share_description;
	}

	public void setFacebook_share_description(String facebook_share_description) {
		this.facebook_share_description = facebook_share_description;
	}

	public String getFacebook_share_caption() {
		return facebook_share_caption;
	}

	public void setFacebook_share_caption(String facebook_share_caption) {
		this.facebook_share_caption = facebook_share_caption;
	}

	public String getFacebook_share_link() {
		return facebook_share_link;
	}

	public void setFacebook_share_link(String facebook_share_link) {
		this.facebook_share_link = facebook_share_link;
	}

	public String getFacebook_share_win_name() {
		return facebook_share_win_name;
	}

	public void setFacebook_share_win_name(String facebook_share_win_name) {
		this.facebook_share_win_name = facebook_share_win_name;
	}

	public String getFacebook_share_win_caption() {
		return facebook_share_win_caption;
	}

	public void setFacebook_share_win_caption(String facebook_share_win_caption) {
		this.facebook_share_win_caption = facebook_share_win_caption;
	}

	public String getFacebook_share_win_description() {
		return facebook_share_win_description;
	}

	public void setFacebook_share_win_description(
			String facebook_share_win_description) {
		this.facebook_share_win_description = facebook_share_win_description;
	}

	public String getFacebook_share_win_link() {
		return facebook_share_win_link;
	}

	public void setFacebook_share_win_link(String facebook_share_win_link) {
		this.facebook_share_win_link = facebook_share_win_link;
	}
	
	public String getFacebook_share_Scratch_ticket_url() {
		return facebook_share_scratchticket_url;
	}

	public void setFacebook_share_Scratch_ticket_url(String facebook_share_scratchticket_url) {
		this.facebook_share_scratchticket_url = facebook_share_scratchticket_url;
	}

}
