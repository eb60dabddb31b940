/*
 * Parses a scratch-ticket JSON object into a prize, image URLs, per-unit reward image sets and a
 * list of ticket components. init stores the object and runs the prize, image and component
 * parsers, each reading only its own top-level key, so accessors return null until init has run
 * and for any section the JSON lacks. Image and reward getters build full URLs by putting the
 * shared url_prefix in front of each file name. Each section logs its own parse errors and keeps
 * whatever was filled before the failure.
 */
package com.meldavo.models;

import com.meldavo.util.FunctionsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchTicket {

	final private static String TAG="ScratchTicket";

	/**
	 * Source JSON set by init; the three section parsers read from it, so it must be assigned
	 * before they run.
	 */
	private JSONObject mojsScratchTicket;//super JSON
	/**
	 * Set only by Shown and read by isShown.
	 */
	private boolean mbShown = false;
	private boolean mbShowing = false;
	/**
	 * Values from the "prize" section; the integer fields stay 0 when their key is absent.
	 */
	public class Prize {
		private String msId;
		private String msUnit;
		/**
		 * mnSpinToUnit holds equivalent_spin_dollar_value and is reached through
		 * getRatio/setRatio.
		 */
		private int mnQuantity=0, mnSpinEquivalent=0, mnSpinToUnit=0;
		public String getId(){
			return msId;
		}
		public void setId (String sId) {
			msId = sId;
		}
		public String getUnit() {
			return msUnit;
		}
		public void setUnit(String sUnit) {
			msUnit = sUnit;
		}
		public int getQuantity() {
			return mnQuantity;
		}
		public void setQuantity(int nQuantity) {
			mnQuantity = nQuantity;
		}
		public int getSpinEquivalent() {
			return mnSpinEquivalent;
		}
		public void setSpinEquivalent(int nSpinEquivalent) {
			mnSpinEquivalent = nSpinEquivalent;
		}
		public int getRatio() {
			return mnSpinToUnit;
		}
		public void setRatio(int nSpinToUnit) {
			mnSpinToUnit = nSpinToUnit;
		}
	}
	private Prize mPrize;

	/**
	 * File names from images.file_names; each getter puts msBaseUrl in front, so with url_prefix
	 * "img/" and background "bg.png", getBkgnd returns "img/bg.png".
	 */
	public class Images {
		private String msBaseUrl;
		private String msPopup;
		private String msWon;
		private String msBkgnd;
		private String msFb;
		private String msScratchArea;
		private String msScratchComplete;
		private String msMsgArea;
		private String msMsgAreaWon;
		private String msMsgAreaAnimation1;
		private String msMsgAreaAnimation2;
		/**
		 * Assigned only when the JSON has url_prefix; the getters concatenate it unchanged.
		 */
		public void setBaseUrl(String sArg) {
			msBaseUrl = sArg;
		}

		public void setPopup(String sArg) {
			msPopup = sArg;
		}
		public String getPopup() {
			return msBaseUrl + msPopup;
		}
		public void setBkgnd(String sArg) {
			msBkgnd = sArg;
		}
		public String getBkgnd() {
			return msBaseUrl + msBkgnd;
		}
		public void setFb(String sArg) {
			msFb = sArg;
		}
		public String getFb() {
			return msBaseUrl + msFb;
		}
		public void setScratchArea(String sArg) {
			msScratchArea = sArg;
		}
		public String getScratchArea() {
			return msBaseUrl + msScratchArea;
		}
		public void setScratchComplete(String sArg) {
			msScratchComplete = sArg;
		}
		public String getScratchComplete() {
			return msBaseUrl + msScratchComplete;
		}
		public void setMsgArea(String sArg) {
			msMsgArea = sArg;
		}
		public String getMsgArea() {
			return msBaseUrl + msMsgArea;
		}
		public void setMsgWon(String sArg) {
			msMsgAreaWon = sArg;
		}
		public String getMsgWon() {
			return msBaseUrl + msMsgAreaWon;
		}
		public void setMsgAnimation1(String sArg) {
			msMsgAreaAnimation1 = sArg;
		}
		public String getMsgAnimation1() {
			return msBaseUrl + msMsgAreaAnimation1;
		}
		public void setMsgAnimation2(String sArg) {
			msMsgAreaAnimation2 = sArg;
		}
		public String getMsgAnimation2() {
			return msBaseUrl + msMsgAreaAnimation2;
		}
		public void setWon(String sArg) {
			msWon = sArg;
		}
		public String getWon() {
			return msBaseUrl + msWon;
		}
	}
	private Images mImage;


	/**
	 * Image set for one reward unit; msName is the mappings key (SPINS, ENTRIES or DOLLARS) that
	 * getReward compares against.
	 */
	public class Reward {
		private String msBaseUrl;
		private String msName;
		private String msStd;
		private String msWin1;
		private String msWin2;
		public void setName(String sArg) {
			msName = sArg;
		}
		public String getName() {
			return msName;
		}
		public void setBaseUrl(String sArg) {
			msBaseUrl = sArg;
		}
		public void setStd(String sArg) {
			msStd = sArg;
		}
		public String getStd() {
			return msBaseUrl + msStd;
		}
		public void setWin1(String sArg) {
			msWin1 = sArg;
		}
		public String getWin1() {
			return msBaseUrl + msWin1;
		}

		public void setWin2(String sArg) {
			msWin2 = sArg;
		}
		public String getWin2() {
			return msBaseUrl + msWin2;
		}
	}
	/**
	 * One Reward per mappings key, each left null when its key is absent.
	 */
	private Reward moSpin, moEntry, moDollar;


	/**
	 * One element of the components array; quantity is kept as a string, unlike Prize, and mbWin
	 * comes from winning_token and is false when that key is absent.
	 */
	public class Component {
		private String msUnit;
		private String msQuantity;
		private boolean mbWin;
		public void setUnit(String sArg) {
			msUnit = sArg;
		}
		public String getUnit() {
			return msUnit;
		}
		public void setQuantity(String sArg) {
			msQuantity = sArg;
		}
		public String getQuantity() {
			return msQuantity;
		}
		public void setWin(boolean bArg) {
			mbWin = bArg;
		}
		public boolean isWin() {
			return mbWin;
		}
	}
	private ArrayList<Component> maComponent;

	public ScratchTicket() {
	}
	/**
	 * Each parser catches its own JSONException, so a bad prize section does not stop images or
	 * components from being read. Calling init again replaces only the sections present in the new
	 * JSON and leaves earlier ones in place.
	 */
	public void init(JSONObject oJson) {
		mojsScratchTicket = oJson;
		getPrizeSection();
		getImageSection();
		getComponentSection();
	}
	public Prize prize() {
		return mPrize;
	}
	public Images images() {
		return mImage;
	}
	//Reward image urls matching the given unit
	public Reward getReward(String sUnit) {
		// Checks SPINS, then ENTRIES, then DOLLARS and returns null when none match; a reward
		// missing from the mappings is skipped.
		return moSpin!=null&&moSpin.getName().equals(sUnit)?moSpin:moEntry!=null&&moEntry.getName().equals(sUnit)?moEntry:moDollar!=null&&moDollar.getName().equals(sUnit)?moDollar:null;
	}

	/**
	 * Null when the JSON had no components key; an empty list when the array was empty.
	 */
	public ArrayList<Component> components(){
		return maComponent;
	}

	/**
	 * bookkeeping
	 */
	public void Shown(){mbShown=true;}
	public boolean isShown(){return mbShown;}
	public boolean isShowing(){return mbShowing;}


	//Subroutine to collect Prize section into object
	private void getPrizeSection() {
		// Without a "prize" key mPrize stays null.
		if (mojsScratchTicket.has("prize")) {
			try {
				JSONObject ojsPrize = mojsScratchTicket.getJSONObject("prize");
				// Created before any field is read, so a type error on, say, quantity leaves a
				// Prize holding only the fields read before it.
				mPrize = new Prize();
				if (ojsPrize.has("id")) {
					mPrize.setId(ojsPrize.getString("id"));
				}
				if (ojsPrize.has("units")) {
					mPrize.setUnit(ojsPrize.getString("units"));
				}
				if (ojsPrize.has("quantity")) {
					mPrize.setQuantity(ojsPrize.getInt("quantity"));
				}
				if (ojsPrize.has("equivalent_spin_quantity")) {
					mPrize.setSpinEquivalent(ojsPrize.getInt("equivalent_spin_quantity"));
				}
				if (ojsPrize.has("equivalent_spin_dollar_value")) {
					mPrize.setRatio(ojsPrize.getInt("equivalent_spin_dollar_value"));
				}
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":prize e", e);
			}
		}
	}

	//Subroutine to collect Images section into object
	private void getImageSection() {
		if (mojsScratchTicket.has("images")) {
			// Created before the try, so mImage is non-null whenever the "images" key exists, even
			// if parsing that section fails.
			mImage = new Images();
			try {
				JSONObject oJson = mojsScratchTicket.getJSONObject("images");
				// Defaults to empty, so Reward getters return bare file names when url_prefix is
				// absent.
				String sBaseUrl="";
				if (oJson.has("url_prefix")) {
					sBaseUrl = oJson.getString("url_prefix");
					mImage.setBaseUrl(sBaseUrl);
				}
				if (oJson.has("file_names")) {
					JSONObject oJsonFileNames = oJson.getJSONObject("file_names");
					if (oJsonFileNames.has("popup")) {
						mImage.setPopup(oJsonFileNames.getString("popup"));
					}
					if (oJsonFileNames.has("background")) {
						mImage.setBkgnd(oJsonFileNames.getString("background"));
					}
					if (oJsonFileNames.has("facebook")) {
						mImage.setFb(oJsonFileNames.getString("facebook"));
					}
					if (oJsonFileNames.has("scratch_area")) {
						mImage.setScratchArea(oJsonFileNames.getString("scratch_area"));
					}
					if (oJsonFileNames.has("scratch_complete_area")) {
						mImage.setScratchComplete(oJsonFileNames.getString("scratch_complete_area"));
					}
					if (oJsonFileNames.has("message_area")) {
						mImage.setMsgArea(oJsonFileNames.getString("message_area"));
					}
					if (oJsonFileNames.has("message_area_won")) {
						mImage.setMsgWon(oJsonFileNames.getString("message_area_won"));
					}
					if (oJsonFileNames.has("message_area_animate_1")) {
						mImage.setMsgAnimation1(oJsonFileNames.getString("message_area_animate_1"));
					}
					if (oJsonFileNames.has("message_area_animate_2")) {
						mImage.setMsgAnimation2(oJsonFileNames.getString("message_area_animate_2"));
					}
					if (oJsonFileNames.has("you_won")) {
						mImage.setWon(oJsonFileNames.getString("you_won"));
					}
				}

				// Only the three fixed keys SPINS, ENTRIES and DOLLARS are read; any other key
				// under mappings is ignored.
				if (oJson.has("mappings")) {
					JSONObject oJsonMappings = oJson.getJSONObject("mappings");
					JSONObject oJsonTmp;
					if (oJsonMappings.has("SPINS")) {
						// The Reward is assigned before its nested object is read, so a non-object
						// value still leaves a Reward with name and prefix but no file names.
						moSpin = new Reward();
						moSpin.setBaseUrl(sBaseUrl);
						moSpin.setName("SPINS");
						oJsonTmp = oJsonMappings.getJSONObject("SPINS");
						if (oJsonTmp.has("standard")) {
							moSpin.setStd(oJsonTmp.getString("standard"));
						}
						if (oJsonTmp.has("winning_1")) {
							moSpin.setWin1(oJsonTmp.getString("winning_1"));
						}
						if (oJsonTmp.has("winning_2")) {
							moSpin.setWin2(oJsonTmp.getString("winning_2"));
						}
					}
					if (oJsonMappings.has("ENTRIES")) {
						moEntry = new Reward();
						moEntry.setBaseUrl(sBaseUrl);
						moEntry.setName("ENTRIES");
						oJsonTmp = oJsonMappings.getJSONObject("ENTRIES");
						if (oJsonTmp.has("standard")) {
							moEntry.setStd(oJsonTmp.getString("standard"));
						}
						if (oJsonTmp.has("winning_1")) {
							moEntry.setWin1(oJsonTmp.getString("winning_1"));
						}
						if (oJsonTmp.has("winning_2")) {
							moEntry.setWin2(oJsonTmp.getString("winning_2"));
						}
					}
					if (oJsonMappings.has("DOLLARS")) {
						moDollar = new Reward();
						moDollar.setBaseUrl(sBaseUrl);
						moDollar.setName("DOLLARS");
						oJsonTmp = oJsonMappings.getJSONObject("DOLLARS");
						if (oJsonTmp.has("standard")) {
							moDollar.setStd(oJsonTmp.getString("standard"));
						}
						if (oJsonTmp.has("winning_1")) {
							moDollar.setWin1(oJsonTmp.getString("winning_1"));
						}
						if (oJsonTmp.has("winning_2")) {
							moDollar.setWin2(oJsonTmp.getString("winning_2"));
						}
					}
				}
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":images e=", e);
			}
		}
	}

	//Subroutine to collect Components section into object
	private void getComponentSection() {
		if (mojsScratchTicket.has("components")) {
			// The list is created before the loop, so components parsed before a bad element are
			// kept and later ones are dropped.
			maComponent = new ArrayList<Component>();
			try {
				JSONArray ajsComponent = mojsScratchTicket.getJSONArray("components");
				for (int i=0; i<ajsComponent.length(); i++) {
					// Every element must be an object; fields missing from it leave the Component
					// defaults of null strings and false.
					JSONObject oJson = ajsComponent.getJSONObject(i);
					Component c = new Component();
					if (oJson.has("units")) {
						c.setUnit(oJson.getString("units"));
					}
					if (oJson.has("quantity")) {
						c.setQuantity(oJson.getString("quantity"));
					}
					if (oJson.has("winning_token")) {
						c.setWin(oJson.getBoolean("winning_token"));
					}
					maComponent.add(c);
				}
			} catch (JSONException e) {
				FunctionsHelper.Log((byte) 1, TAG, ":images e=", e);
			}
		}
	}

}
