/*
 * Builds a pop-up info menu as a PopupWindow whose buttons either report a chosen action through a
 * PopupCallBack (a name and a numeric code) and dismiss, or change shared state held in AppPref
 * and StringConstant. The constructor does all the setup. It inflates the layout and styles the
 * buttons, may start a transaction download whose JSON goes to EntriesParser, and asks Helpshift
 * for a notification count that arrives in countHandler and draws a badge. It also decides whether
 * to hide the contact button. When StringConstant.PRIZE_CLAIM_PRODUCTION_MODE is false it also
 * wires a testing area whose sections are swapped by the show and hide helpers; those helpers need
 * that branch to have run, because the testing fields stay null otherwise.
 */
package com.meldavo.popup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.helpshift.Helpshift;
import com.jirbo.adcolony.AdColony;
import com.meldavo.R;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.interfaces.PopupCallBack;
import com.meldavo.models.AppPref;
import com.meldavo.models.EntriesParser;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.meldavo.widgets.BadgeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupInfo extends PopupWindow {

	private static final String TAG = "PopupInfo";
	/**
	 * Receives each chosen action as a name and a code, and the buttons below send fixed pairs
	 * such as "OfficialRules"/111 or "ResetServer"/107, so a receiver must match these exact
	 * values; the pairs are only ever sent just before the popup dismisses.
	 */
	private PopupCallBack<String> callback;
	private Button btn_official, btn_sweepstakesfacts, btn_howitworks, btn_faqs,
			btn_contactus, btn_legalstuff, btn_myaccount, btn_sound,
			btn_myentries;

	private LinearLayout popup_info_layout;
	/**
	 * Container of all testing controls; made visible only when prize-claim production mode is
	 * off.
	 */
	private LinearLayout popup_testing_layout;
	/**
	 * This and the next two layouts are looked up only in the non-production branch of the
	 * constructor and stay null otherwise.
	 */
	private LinearLayout popup_prize_status_layout;
	private LinearLayout popup_debug_layout;
	private LinearLayout popup_change_server_layout;

	/**
	 * Testing buttons from here down to btn_serverdev are likewise assigned only when production
	 * mode is off, so any method touching them needs that branch to have run.
	 */
	private Button btn_debug_settings;
	private Button btn_force_drawing;
	private Button btn_reset_app_pref;
	private Button btn_change_server;
	private Button btn_diag_info;
	private Button btn_remote_data;
	private Button btn_adcolony_log;
	private Button btn_prize_status;

	/**
	 * Each of these four writes one fixed user state ("NONE", "NOT_SEEN", "NOT_COMPLETED",
	 * "COMPLETED") into StringConstant.userInfoInst and closes the popup.
	 */
	private Button btn_not_won;
	private Button btn_won_not_notified;
	private Button btn_won_not_claimed;
	private Button btn_won_and_claimed;
	// popup_change_server_layout

	private Button btn_serverprod;
	/**
	 * With btn_serverprod, one button each for PRODUCTION, STAGING, STAGING2 and DEV; the one
	 * matching CURRENT_SERVER gets the check icon.
	 */
	private Button btn_serverstg;
	private Button btn_serverstgint;
	private Button btn_serverdev;

	private Activity mActivity;
	private View popupView;

	/**
	 * Replaced by a new BadgeView attached to btn_contactus each time a count message arrives.
	 */
	private BadgeView mBadge;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the popup and handleMessage runs on that thread.
	 */
	private Handler countHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Expects msg.obj to be a Bundle with the count under "value"; getInt gives 0 when the
			// key is missing, which takes the hide branch.
			Bundle bundle = (Bundle) msg.obj;
			Integer nCount = bundle.getInt("value");

			mBadge = new BadgeView(mActivity, btn_contactus);
			mBadge.setBadgePosition(2);
			// A count of zero or less hides the badge; a count of 3, for example, shows "3" on the
			// contact button.
			if (nCount <= 0) {
				mBadge.hide();
			} else {
				mBadge.setText(Integer.toString(nCount));
				mBadge.show();
			}
		}
	};

	/**
	 * Does every step of setup in this one call: views are looked up before they are styled, wired
	 * or hidden, and showRegularMenu runs last in the testing branch so that area opens with its
	 * sections collapsed.
	 */
	public PopupInfo(final Activity mActivity,
			final PopupCallBack<String> callback) {
		super(mActivity);
		this.callback = callback;
		this.mActivity = mActivity;

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Inflated with no parent, so the popup's size comes from its content through the two
		// WRAP_CONTENT calls below.
		popupView = inflater.inflate(R.layout.popup_info, null, false);

		setContentView(popupView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside-touchable and focusable, so the window also receives touches beyond its bounds
		// and takes input while it is open.
		setOutsideTouchable(true);
		setFocusable(true);

		btn_official = (Button) popupView.findViewById(R.id.btn_official);
		btn_sweepstakesfacts = (Button) popupView
				.findViewById(R.id.btn_sweepstakesfacts);
		btn_howitworks = (Button) popupView.findViewById(R.id.btn_howitworks);
		btn_faqs = (Button) popupView.findViewById(R.id.btn_faqs);
		btn_contactus = (Button) popupView.findViewById(R.id.btn_contactus);
		btn_legalstuff = (Button) popupView.findViewById(R.id.btn_legalstuff);
		btn_myaccount = (Button) popupView.findViewById(R.id.btn_myaccount);
		btn_sound = (Button) popupView.findViewById(R.id.btn_sound);
		btn_myentries = (Button) popupView.findViewById(R.id.btn_myentries);
		popup_info_layout = (LinearLayout) popupView
				.findViewById(R.id.popup_info_layout);

		popup_testing_layout = (LinearLayout) popupView
				.findViewById(R.id.popup_testing_layout);

		btn_official.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_sweepstakesfacts.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_howitworks.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_faqs.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_contactus.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_legalstuff.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_myaccount.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_sound.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));
		btn_myentries.setTypeface(FontsUtil.setFontFace(mActivity,
				FontsUtil.PT_SANS_NARROW_BOLD));

		// The label reflects the preference only at construction; the sound button dismisses
		// instead of relabeling, so a new state shows the next time a PopupInfo is built.
		boolean bSound = AppPref.getInstance().getSoundControl();
		btn_sound.setText(bSound ? "Sound on" : "Sound off");

		// The request is skipped whenever the shared transaction list is non-null.
		if (StringConstant.transactionList == null) {
			// Asks for one day of transactions starting now; getTime().getTime() is the current
			// time in epoch milliseconds.
			getTransactionRequest(Calendar.getInstance().getTime().getTime(), 1);
		}

		// Check for number of notifications and display in badge view.
		upDateInAppNotication();
		// Each plain menu button follows the same pattern: report its name and code, play the
		// shared button sound, then dismiss.
		btn_official.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("OfficialRules", 111);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});
		btn_sweepstakesfacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("SweepstakesFacts", 110);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});
		btn_howitworks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("HowItWorks", 100);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});
		btn_faqs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("Faqs", 101);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});
		btn_contactus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("ContactUs", 102);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});
		btn_legalstuff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("LegalStuff", 103);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});
		btn_myaccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("MyAccount", 104);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});
		// Reads the preference at click time, not the label. The click sound plays only in the
		// enabling branch, after the preference is set to true. The logged analytics value is the
		// new state.
		btn_sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean bSound = AppPref.getInstance().getSoundControl();
				if (bSound == true) {
					AnalyticsManager.getInstance().LogEvent("Sound Toggled",
							"Value", "false");
					AppPref.getInstance().setSoundControl(false);
				} else {
					AnalyticsManager.getInstance().LogEvent("Sound Toggled",
							"Value", "true");
					AppPref.getInstance().setSoundControl(true);
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
				}
				dismiss();
			}
		});
		btn_myentries.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onRequestComplete("MyEntries", 108);
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
			}
		});

		/*
		 * Hide contact us button while the Helpshift merge is in effect
		 */
		if (StringConstant.helpShiftConfig.isEnable()
				&& StringConstant.helpShiftConfig.isMerged()) {
			// With the Helpshift config both enabled and merged, a missing user info hides the
			// contact button and relabels the FAQ button with the Contact_Us string; that button
			// still reports "Faqs"/101 when tapped.
			if (StringConstant.userInfoInst == null) {
				btn_contactus.setVisibility(View.GONE);
				btn_faqs.setText(mActivity.getResources().getString(
						R.string.Contact_Us));
			} else {
				// Users in state NOT_SEEN or NOT_COMPLETED always keep the contact button, and any
				// other state goes on to the account-age test; getUserState is dereferenced, so it
				// must be non-null here.
				if (StringConstant.userInfoInst.getUserState().equalsIgnoreCase(
						"NOT_SEEN")
						|| StringConstant.userInfoInst.getUserState()
								.equalsIgnoreCase("NOT_COMPLETED")) {
					// Winners keep the contact us button.
				} else {

					// Whole days since registration, truncated by integer division, which needs
					// getUserRegDate in epoch milliseconds; registered 36 hours ago gives 1, so
					// with getContactMinDay() of 3 the contact button stays hidden until the third
					// full day.
					int day = (int) ((System.currentTimeMillis() - StringConstant.userInfoInst
							.getUserRegDate()) / DateUtils.DAY_IN_MILLIS);
					if (day < StringConstant.helpShiftConfig.getContactMinDay()) {
						btn_contactus.setVisibility(View.GONE);
						btn_faqs.setText(mActivity.getResources().getString(
								R.string.Contact_Us));
					}
				}
			}
		}

		// Everything in this block is testing UI, built only when prize-claim production mode is
		// off.
		if (StringConstant.PRIZE_CLAIM_PRODUCTION_MODE == false) {
			popup_testing_layout.setVisibility(View.VISIBLE);
			popup_prize_status_layout = (LinearLayout) popupView
					.findViewById(R.id.popup_prize_status_layout);
			popup_debug_layout = (LinearLayout) popupView
					.findViewById(R.id.popup_debug_layout);
			popup_change_server_layout = (LinearLayout) popupView
					.findViewById(R.id.popup_change_server_layout);
			btn_debug_settings = (Button) popupView
					.findViewById(R.id.btn_debug_settings);
			btn_force_drawing = (Button) popupView
					.findViewById(R.id.btn_force_drawing);
			btn_reset_app_pref = (Button) popupView
					.findViewById(R.id.btn_reset_app_pref);
			btn_change_server = (Button) popupView
					.findViewById(R.id.btn_change_server);
			// The change-server label is the current Server enum's toString and is rewritten
			// whenever a server button switches servers.
			btn_change_server.setText(StringConstant.CURRENT_SERVER.toString());
			btn_diag_info = (Button) popupView.findViewById(R.id.btn_diag_info);
			btn_remote_data = (Button) popupView
					.findViewById(R.id.btn_remote_data);
			btn_adcolony_log = (Button) popupView
					.findViewById(R.id.btn_adcolony_log);
			btn_prize_status = (Button) popupView
					.findViewById(R.id.btn_prize_status);

			btn_not_won = (Button) popupView.findViewById(R.id.btn_not_won);
			btn_won_not_notified = (Button) popupView
					.findViewById(R.id.btn_won_not_notified);
			btn_won_not_claimed = (Button) popupView
					.findViewById(R.id.btn_won_not_claimed);
			btn_won_and_claimed = (Button) popupView
					.findViewById(R.id.btn_won_and_claimed);

			btn_serverprod = (Button) popupView.findViewById(R.id.btn_serverprod);
			btn_serverstg = (Button) popupView.findViewById(R.id.btn_serverstg);
			btn_serverstgint = (Button) popupView
					.findViewById(R.id.btn_serverstgint);
			btn_serverdev = (Button) popupView.findViewById(R.id.btn_serverdev);

			btn_debug_settings.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_force_drawing.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_reset_app_pref.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_change_server.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_diag_info.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_remote_data.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_adcolony_log.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_prize_status.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));

			btn_not_won.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_won_not_notified.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_won_not_claimed.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_won_and_claimed.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));

			btn_serverprod.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_serverstg.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_serverstgint.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));
			btn_serverdev.setTypeface(FontsUtil.setFontFace(mActivity,
					FontsUtil.PT_SANS_NARROW_BOLD));

			// Check the current user state in the prize status popup
			uncheckAllPrizeStatusPopups();

			// Marks the current server once, at construction; every server button dismisses the
			// popup, so the marks are not refreshed in place.
			updateChangeServerPopup();

			// The debug and prize-status toggles only swap visible sections and leave the popup
			// open.
			btn_debug_settings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					showDebugMenu();
				}
			});

			btn_prize_status.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					showPrizeStatusMenu();

				}
			});

			btn_not_won.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);

					// The state write is skipped when there is no user info, but the popup still
					// closes.
					if (StringConstant.userInfoInst != null)
						StringConstant.userInfoInst.setUserState("NONE");
					dismiss();
				}
			});

			btn_won_not_notified.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);

					if (StringConstant.userInfoInst != null)
						StringConstant.userInfoInst.setUserState("NOT_SEEN");
					dismiss();

					// Built after dismiss, so the winner popup appears once this menu is gone and
					// the state is already NOT_SEEN when user info exists.
					PopupWinnerPrize popup = new PopupWinnerPrize(mActivity);
					popup.show();
				}
			});

			btn_won_not_claimed.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					if (StringConstant.userInfoInst != null)
						StringConstant.userInfoInst.setUserState("NOT_COMPLETED");
					dismiss();
				}
			});

			btn_won_and_claimed.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					if (StringConstant.userInfoInst != null)
						StringConstant.userInfoInst.setUserState("COMPLETED");
					dismiss();
				}
			});

			// Force drawing and reset only report their codes (105 and 106); the receiving
			// callback carries out the work.
			btn_force_drawing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					callback.onRequestComplete("ForceDrawing", 105);
					dismiss();
				}
			});
			btn_reset_app_pref.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					callback.onRequestComplete("ResetAppPref", 106);
					dismiss();
				}
			});
			btn_change_server.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					showChangeServerMenu();
				}
			});
			// Unlike the other testing buttons it plays no sound and does not dismiss the popup.
			btn_diag_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDiagInfo();
				}
			});
			btn_remote_data.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			btn_adcolony_log.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			// Each server button acts only when its server differs from CURRENT_SERVER: it updates
			// the global, the change-server label and the stored preference, then reports
			// "ResetServer"/107. Picking the current server skips all of that. In both cases the
			// sections switch to the debug menu and the popup closes.
			btn_serverprod.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					if (StringConstant.Server.PRODUCTION != StringConstant.CURRENT_SERVER) {
						StringConstant.CURRENT_SERVER = StringConstant.Server.PRODUCTION;
						btn_change_server
								.setText(StringConstant.CURRENT_SERVER
										.toString());
						// Stored by ordinal, so reordering the StringConstant.Server constants
						// would change which server a saved value maps back to.
						AppPref.getInstance().setCurServer(
								StringConstant.CURRENT_SERVER.ordinal());
						callback.onRequestComplete("ResetServer", 107);
					}
					showDebugMenu();
					dismiss();
				}
			});
			btn_serverstg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					if (StringConstant.Server.STAGING != StringConstant.CURRENT_SERVER) {
						StringConstant.CURRENT_SERVER = StringConstant.Server.STAGING;
						btn_change_server
								.setText(StringConstant.CURRENT_SERVER
										.toString());
						AppPref.getInstance().setCurServer(
								StringConstant.CURRENT_SERVER.ordinal());
						callback.onRequestComplete("ResetServer", 107);
					}
					showDebugMenu();
					dismiss();
				}
			});
			btn_serverstgint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);
					if (StringConstant.Server.STAGING2 != StringConstant.CURRENT_SERVER) {
						StringConstant.CURRENT_SERVER = StringConstant.Server.STAGING2;
						btn_change_server
								.setText(StringConstant.CURRENT_SERVER
										.toString());
						AppPref.getInstance().setCurServer(
								StringConstant.CURRENT_SERVER.ordinal());
						callback.onRequestComplete("ResetServer", 107);
					}
					showDebugMenu();
					dismiss();
				}
			});
			btn_serverdev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaySoundEffects.playSound(mActivity,
							PlaySoundEffects.ALL_BUTTONS);

					if (StringConstant.Server.DEV != StringConstant.CURRENT_SERVER) {
						StringConstant.CURRENT_SERVER = StringConstant.Server.DEV;
						btn_change_server
								.setText(StringConstant.CURRENT_SERVER
										.toString());
						AppPref.getInstance().setCurServer(
								StringConstant.CURRENT_SERVER.ordinal());
						callback.onRequestComplete("ResetServer", 107);
					}
					showDebugMenu();
					dismiss();
				}
			});
			// Starts the testing area collapsed: info layout and both toggle buttons shown, debug
			// and prize-status sections hidden.
			showRegularMenu();
		}
		// Logged on every construction, whether or not the popup is later shown.
		AnalyticsManager.getInstance().LogEvent("Info");
	}

	private void upDateInAppNotication() {
		// The count is not returned here; it is delivered to countHandler, which draws the badge.
		Helpshift.getNotificationCount(countHandler, null);
	}

	/**
	 * Gathers identifiers into one multi-line text and shows it with
	 * FunctionsHelper.showErrorDialog under the title "Diag Info".
	 */
	private void showDiagInfo() {
		String uuid = AppPref.getInstance().getUUID();

		// AdColony is configured on every tap, ahead of reading its custom and device IDs.
		AdColony.configure(
				mActivity,
				"version:1.0,store:google",
				"YOUR_ADCOLONY_APP_ID",
				StringConstant.ADCOLONY_VIDEO_ZONE_ID);
		String AD_ID = AdColony.getCustomID();
		String DEV_ID = AdColony.getDeviceID();

		String macAdd = FunctionsHelper.getMacAddress(mActivity);
		// Only the MAC address gets a fallback of "NA"; the other values are concatenated as they
		// are, so a null one shows as "null".
		if (macAdd == null)
			macAdd = "NA";

		String IPAddress = FunctionsHelper.getIPAddress(true);

		String msg = "UUID: " + uuid + "\n AD ID: " + AD_ID
				+ " \n Device ID: " + DEV_ID + " \n Mac Address: " + macAdd
				+ " \n IP Address: " + IPAddress;
		FunctionsHelper.showErrorDialog("Diag Info", msg, mActivity);
	}

	/**
	 * Hides every other section, including the debug toggle itself. showRegularMenu is called only
	 * from the constructor, so the regular menu stays hidden until a new PopupInfo is built.
	 * Reached from the debug toggle and after any server choice.
	 */
	private void showDebugMenu() {
		hidePrizeStatusMenu();
		hideRegularMenu();
		hideChangeServerMenu();
		btn_debug_settings.setVisibility(View.GONE);
		popup_debug_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the debug toggle and section but leaves the change-server layout as it was.
	 */
	private void showPrizeStatusMenu() {
		hideRegularMenu();
		hideDebugMenu();
		btn_prize_status.setVisibility(View.GONE);
		popup_prize_status_layout.setVisibility(View.VISIBLE);
	}

	private void showRegularMenu() {
		popup_info_layout.setVisibility(View.VISIBLE);
		btn_debug_settings.setVisibility(View.VISIBLE);
		popup_debug_layout.setVisibility(View.GONE);
		btn_prize_status.setVisibility(View.VISIBLE);
		popup_prize_status_layout.setVisibility(View.GONE);
	}

	/**
	 * Adds the server list on top of whatever the debug path left visible, after hiding the debug
	 * toggle and section.
	 */
	private void showChangeServerMenu() {
		hideDebugMenu();
		popup_change_server_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both the debug toggle button and its expanded section.
	 */
	private void hideDebugMenu() {
		btn_debug_settings.setVisibility(View.GONE);
		popup_debug_layout.setVisibility(View.GONE);
	}

	/**
	 * Hides both the prize-status toggle button and its expanded section.
	 */
	private void hidePrizeStatusMenu() {
		btn_prize_status.setVisibility(View.GONE);
		popup_prize_status_layout.setVisibility(View.GONE);
	}

	/**
	 * Hides only the info layout; the testing toggles are handled by their own helpers.
	 */
	private void hideRegularMenu() {
		popup_info_layout.setVisibility(View.GONE);
	}

	private void hideChangeServerMenu() {
		popup_change_server_layout.setVisibility(View.GONE);
	}

	/**
	 * Despite the name, checks the button for the current user state and unchecks the other three.
	 * NOT_SEEN, NOT_COMPLETED and COMPLETED (compared case-insensitively) each mark their own
	 * button. Any other state, such as "NONE", or missing user info marks btn_not_won.
	 */
	private void uncheckAllPrizeStatusPopups() {
		// One variable is reused: it holds the check icon for the first button set in each branch
		// and is then reassigned to the uncheck icon for the rest, so the calls in each branch
		// must keep this order.
		Drawable drawable = mActivity.getResources().getDrawable(
				R.drawable.icon_overflow_check);
		if (StringConstant.userInfoInst != null) {
			if (StringConstant.userInfoInst.getUserState().equalsIgnoreCase(
					"NOT_SEEN")) {
				btn_won_not_notified.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				drawable = mActivity.getResources().getDrawable(
						R.drawable.icon_overflow_uncheck);
				btn_not_won.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
				btn_won_not_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				btn_won_and_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
			} else if (StringConstant.userInfoInst.getUserState()
					.equalsIgnoreCase("NOT_COMPLETED")) {
				btn_won_not_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				drawable = mActivity.getResources().getDrawable(
						R.drawable.icon_overflow_uncheck);
				btn_not_won.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
				btn_won_not_notified.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				btn_won_and_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
			} else if (StringConstant.userInfoInst.getUserState()
					.equalsIgnoreCase("COMPLETED")) {
				btn_won_and_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				drawable = mActivity.getResources().getDrawable(
						R.drawable.icon_overflow_uncheck);
				btn_not_won.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
				btn_won_not_notified.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				btn_won_not_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
			} else {
				btn_not_won.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
				drawable = mActivity.getResources().getDrawable(
						R.drawable.icon_overflow_uncheck);
				btn_won_not_notified.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				btn_won_not_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
				btn_won_and_claimed.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
			}
		} else {
			// Without user info, the same marks as an unknown state are drawn.
			Log.d(TAG, "StringConstant.userInfoInst == NULL (?)");
			btn_not_won.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
			drawable = mActivity.getResources().getDrawable(
					R.drawable.icon_overflow_uncheck);
			btn_won_not_notified.setCompoundDrawablesWithIntrinsicBounds(
					drawable, null, null, null);
			btn_won_not_claimed.setCompoundDrawablesWithIntrinsicBounds(
					drawable, null, null, null);
			btn_won_and_claimed.setCompoundDrawablesWithIntrinsicBounds(
					drawable, null, null, null);
		}
	}

	private void updateChangeServerPopup() {
		Drawable checkdrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_overflow_check);
		Drawable uncheckdrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_overflow_uncheck);

		// The default case shares the STAGING branch, so any Server value other than the three
		// listed checks the staging button.
		switch (StringConstant.CURRENT_SERVER) {
		case PRODUCTION:
			btn_serverprod.setCompoundDrawablesWithIntrinsicBounds(
					checkdrawable, null, null, null);
			btn_serverstg.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverstgint.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverdev.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			break;
		case DEV:
			btn_serverprod.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverstg.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverstgint.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverdev.setCompoundDrawablesWithIntrinsicBounds(
					checkdrawable, null, null, null);
			break;
		case STAGING2:
			btn_serverprod.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverstg.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverstgint.setCompoundDrawablesWithIntrinsicBounds(
					checkdrawable, null, null, null);
			btn_serverdev.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			break;
		case STAGING:
		default:
			btn_serverprod.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverstg.setCompoundDrawablesWithIntrinsicBounds(
					checkdrawable, null, null, null);
			btn_serverstgint.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			btn_serverdev.setCompoundDrawablesWithIntrinsicBounds(
					uncheckdrawable, null, null, null);
			break;
		}
	}

	/**
	 * With BOTTOM|RIGHT gravity, showAtLocation treats x and y as offsets from the right and
	 * bottom edges; the anchor view supplies the window the popup is attached to.
	 */
	public void show(View anchor, int x, int y) {
		this.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, x, y);
	}

	private void getTransactionRequest(long nStart, long nDuration) {
		// Sends a GET to "getTransactions" with the API version, the stored UUID, startDate in
		// epoch milliseconds and numDays, all as strings.
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);
		params.put("uuid", AppPref.getInstance().getUUID());
		params.put("startDate", String.valueOf(nStart));
		params.put("numDays", String.valueOf(nDuration));
		MeldavoHttpClient.get("getTransactions", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						try {

							FunctionsHelper.Log((byte) 3, TAG,
									response.toString());
							// Parses the whole body as one JSON object and passes it to
							// EntriesParser; any exception, from parsing or otherwise, is logged
							// and swallowed, so no error reaches the constructor.
							JSONObject jobject = new JSONObject(response);
							EntriesParser parser = new EntriesParser(jobject);
							parser.execute();

						} catch (JSONException e) {
							FunctionsHelper.Log((byte) 1, TAG, e);
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, TAG, e);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// Only a non-null failure body is logged; the throwable itself is not
						// logged.
						if (response != null) {
							try {
								FunctionsHelper.Log((byte) 3, "STATUS_FAILED",
										response);
							} catch (Exception e1) {
								FunctionsHelper.Log((byte) 3, TAG
										+ ":STATUS_FAILED", e1);
							}
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

}
