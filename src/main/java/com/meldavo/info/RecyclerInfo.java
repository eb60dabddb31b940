package com.meldavo.info;

/**
 * One suggested email address in the mini-registration recycler list. The selected flag starts
 * false and is toggled by the list's checkbox.
 */
public class RecyclerInfo {
	private String email;
	private boolean selected = false;

	/**
	 * The email is stored as given; an item is selected only after setSelected(true), and
	 * setSelected is the only way to change it.
	 */
	public RecyclerInfo(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
