/*
 * Holds the backend server choice and the mutable static state that the app's screens read and
 * write in place of passing it between them. BASE_URL is derived from CURRENT_SERVER, and
 * setServer is the only shown code that keeps the two in step; assigning CURRENT_SERVER alone
 * leaves requests on the old address. nativexUrl optionally moves one external API host to a local
 * server through a system property, the same way the DEV server is configured. Apart from
 * spinSessionId, the fields are plain statics with no synchronization, so values written on one
 * thread carry no visibility guarantee for another.
 */
package com.meldavo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.app.Dialog;

import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.models.APIVersionInfo;
import com.meldavo.models.Action;
import com.meldavo.models.ActionFactory;
import com.meldavo.models.AppOfferInfo;
import com.meldavo.models.CompoundAction;
import com.meldavo.models.ConfigInfo;
import com.meldavo.models.DailyVideoEntries;
import com.meldavo.models.DrawingModel;
import com.meldavo.models.DynamicPathAction;
import com.meldavo.models.EarnRow;
import com.meldavo.models.Entry;
import com.meldavo.models.FacebookShareText;
import com.meldavo.models.HelpShiftConfig;
import com.meldavo.models.MiscText;
import com.meldavo.models.MultiAction;
import com.meldavo.models.NativexOffersInfo;
import com.meldavo.models.PelmevexAction;
import com.meldavo.models.PollfishAction;
import com.meldavo.models.PrizeItems;
import com.meldavo.models.ScratchTicket;
import com.meldavo.models.UserInfo;
import com.meldavo.models.WebAdAction;

/**
 * 
 * @brief Constants and the state shared by the whole app.
 *
 */
public class StringConstant {

	/**
	 * The backend servers. The chosen one is saved by ordinal (AppPref "currentserver", default 1),
	 * so the order must not change. DEV is a server on this machine (setting meldavo.devServer).
	 */
	public enum Server {
		/**
		 * The property is read once, when the enum class is initialised, so setting
		 * meldavo.devServer later does not change DEV's address.
		 */
		DEV(System.getProperty("meldavo.devServer", "http://localhost:8765/mobile/")),
		STAGING("http://staging.xml.example/mobile/"),
		STAGING2("http://staging2.xml.example/mobile/"),
		PRODUCTION("http://xml.example/mobile/");

		/**
		 * The shown addresses all end in a slash; a value given for the DEV setting is used
		 * exactly as written.
		 */
		public final String baseUrl;

		Server(String baseUrl) {
			this.baseUrl = baseUrl;
		}
	}

	/**
	 * Both fields are set at class initialisation, with BASE_URL copied from CURRENT_SERVER at
	 * that moment; afterwards only setServer updates them together.
	 */
	public static Server CURRENT_SERVER = Server.STAGING;
	public static String BASE_URL = CURRENT_SERVER.baseUrl;

	/**
	 * A NativeX API address (api.w3i.com). The setting meldavo.nativexApi (scheme, host and a path, e.g.
	 * http://localhost:8766/w3i) moves it to this machine; unset, the address stays as the code has it.
	 */
	public static String nativexUrl(String sUrl) {
		String sApi = System.getProperty("meldavo.nativexApi");
		return sApi == null ? sUrl : sUrl.replaceFirst("^https?://api\\.w3i\\.com", sApi);
	}

	/** Points the requests at a server. */
	public static void setServer(Server server) {
		CURRENT_SERVER = server;
		// Both fields are assigned so that code reading either one sees the same server.
		BASE_URL = server.baseUrl;
	}

	public static final boolean PRIZE_CLAIM_PRODUCTION_MODE = false;
	public static final String VERSION_API_LATEST = "5.0.2";
	public static final String VERSION_API_MINIMIUM = "5.0.0";
	public static final String ADCOLONY_VIDEO_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	public static final String TRAILPLAY_VIC = "YOUR_TRIALPAY_VIC";
	public static final String kAppStoreURL = "YOUR_APP_STORE_KEY";
	public static final int kDailyPrice = 0;
	public static final int kScratchTicket = 1;
	public static final int kScratchTicketNoFBShare = 2;
	public static final long NativexOfferretry = 30000;

	/** A number as at least three digits. */
	public static String pad(int n) {
		// Zero-padding applies only to numbers with fewer than three digits: pad(7) gives "007",
		// pad(1234) gives "1234", and pad(-5) gives "-05", because the sign counts toward the
		// width.
		return String.format("%03d", n);
	}

	/**
	 * With no initialisers, the ints and longs below start at 0 and the booleans start false.
	 */
	public static int USER_EARNED_ENTRIES;
	public static boolean IS_NATIVEX_OFFER_CLICKED;
	public static boolean isDrawing, isWinnerAnnounced, isDrawingCompleted, isForceDrawing;
	public static boolean onCompoundPath, onDynamicPath;
	public static int curCompoundPathIndex, curDynamicPathIndex, curMultiActionIndex;
	public static int nScreenX, nScreenY;
	public static int transactionOffset;
	public static long transactionCount, oldestTransactionDate;
	public static boolean scratchticketPromptMore;
	public static long sessionId;
	/**
	 * Being volatile, a new session id written on one thread is seen by reads on any other thread.
	 */
	public static volatile String spinSessionId;

	/**
	 * sProtocol is the only string here with a starting value; the others start null until they
	 * are assigned.
	 */
	public static String sProtocol = "wifi";
	public static String sCarrier, sScreen;
	public static String pch_forgot_pwd_url, pch_specify_pwd_url, pch_reg_url;
	public static String pollSplashUrl, annual_prize_winner_image_url;

	public static ArrayList<AppOfferInfo> IncentiveOfferList, NonincentiveOfferList;
	public static ArrayList<NativexOffersInfo> nativeOfferList, nonincentivizedNativeOfferList, nativeIncentiveSpinOfferList;
	public static ArrayList<EarnRow> earnRow;
	public static ArrayList<PrizeItems> prize_items;
	public static ArrayList<Entry> transactionList;
	public static ArrayList<Map<String, String>> winnersList;
	/**
	 * actionList, configInfo and helpShiftConfig start as empty objects; every other list and
	 * model field starts null, so readers must allow for null before it is assigned.
	 */
	public static HashMap<String, Action> actionList = new HashMap<String, Action>();

	public static ActionControllerFactory actionControllerFactory;
	public static ActionFactory actionFactory;
	public static CompoundAction compoundPathAction;
	public static DynamicPathAction dynamicPathAction;
	public static MultiAction multiAction;
	public static WebAdAction curWebAdAction;
	public static PollfishAction curPollfishAction;
	public static PelmevexAction curPelmeVexAction;
	public static Action curCompoundPathAction, curDynamicPathAction, defaultAction, facebookAction,
			annualprizeAction, rafAction, IncentivizedScratchTicketAction, startupAction, curMultiAction;

	public static UserInfo userInfoInst;
	public static ConfigInfo configInfo = new ConfigInfo();
	public static HelpShiftConfig helpShiftConfig = new HelpShiftConfig();
	public static DrawingModel drawingModel;
	public static FacebookShareText facebookShareText;
	public static MiscText miscText;
	public static APIVersionInfo versionInfo;
	public static DailyVideoEntries dailyVideoEntries;
	public static ScratchTicket fbShareScratchTicketInfo;
	public static NativexOffersInfo NativexOffersInfoFeatureIncentive, NativexOffersInfoFeatureNonincentive;

	public static Dialog dlgAppOfTheDay, dlgFbShare, dlgNativeXList, dlgNativexOffers, dlgSkipDailyPolls,
			dlgVideoFinshed, dlgWatchVideo, dlgWeb;
	public static Runnable adapterDataUpdatedCallback;
}
