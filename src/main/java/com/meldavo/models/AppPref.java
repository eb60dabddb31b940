/*
 * Keeps app settings in one private SharedPreferences store, behind a single shared instance:
 * tokens, user IDs, the first-run flag, server choice, the sound setting, a daily status backup
 * and a device identifier. getInstance creates the object, but init or resume must run before any
 * getter or setter, because they set the context, the preferences and the one editor that every
 * setter writes through and commits at once. init also starts initIDFA, which stores either the
 * Play services advertising ID or the Android ID under "IDFA" and passes it to AnalyticsManager.
 * isTablet, getLocation and getPlayStoreEMail read device state through the stored context rather
 * than the preferences.
 */
package com.meldavo.models;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.leanplum.LeanplumDeviceIdMode;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;

import java.io.IOException;

public class AppPref {
	private static final String TAG = "AppPref";
	private static final String APP_SHARED_PREFS = "Your_preferences";
	private SharedPreferences appSharedPrefs;
	/**
	 * One editor is created in init or resume and reused by every setter and by the background
	 * thread in initIDFA, so puts from both paths go into the same pending edit.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AppPref instance = null;
	/**
	 * Set by init, or by resume only while still null; initIDFA casts it to Activity when it reads
	 * the Android ID.
	 */
	public Context mContext = null;

	/**
	 * Callers go through getInstance; the preferences stay unset until init or resume runs.
	 */
	protected AppPref() {
	}

	public static AppPref getInstance() {
		if (instance == null) {
			instance = new AppPref();
		}
		return instance;
	}

	/**
	 * Always replaces the context, preferences and editor, then starts the identifier lookup, so
	 * it belongs once at startup before any other call.
	 */
	public void init(Context context){
		mContext = context;
	    this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
	    this.prefsEditor = appSharedPrefs.edit();
	    initIDFA();
	}

	/**
	 * Fills in the context and preferences only when none are set, keeping any state from init and
	 * never starting the identifier lookup.
	 */
	public void resume(Context context){
		if ( mContext == null ) {
			mContext = context;
			this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
			this.prefsEditor = appSharedPrefs.edit();
		}
	}

	public boolean isTablet(){
		// Starts at true, so if reading the configuration throws (for example with no context
		// set), the device is reported as a tablet.
		boolean bRet = true;
		
		// Verify if the device is a tablet;
		try {
			int screenLayout = mContext.getResources().getConfiguration().screenLayout;
			// The mask keeps only the size bits: large or xlarge gives true, undefined, small or
			// normal gives false, and any other size value leaves the default true.
			screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

			switch (screenLayout) {
				case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
					bRet = false;
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					bRet = false;
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					bRet = false;
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					bRet = true;
					break;
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					bRet = true;
					break;
			}
		}catch(Exception e){}
		
		return bRet;
	}

	public void setSSOToken(String SSOToken) {
		prefsEditor.putString("encsso", SSOToken);
		prefsEditor.commit();
	}
	
	public String getSSOToken() {
		return appSharedPrefs.getString("encsso", "");
	}

	public void setAccessToken(String AccessToken) {
		prefsEditor.putString("AccessToken", AccessToken);
		prefsEditor.commit();
	}
	
	public String getAccessToken() {
		return appSharedPrefs.getString("AccessToken", "");
	}

	public void setUserEntries(int entries) {
		prefsEditor.putInt("UserEntries", entries);
		prefsEditor.commit();
	}
	public int getUserEntries() {
		return appSharedPrefs.getInt("UserEntries", 0);
	}

	/**
	 * Writes both keys so getTmpUUID matches the permanent ID, then passes the same ID to
	 * analytics as the user ID.
	 */
	public void setUUID(String uuid) {
		prefsEditor.putString("UUID", uuid);
		prefsEditor.putString("TempUUID", uuid);
		prefsEditor.commit();
		AnalyticsManager.getInstance().updateUserId(uuid);
	}
	public String getUUID() {
		String sRet = "";
		// A null store means neither init nor resume has run; instead of throwing, this returns a
		// readable marker text.
		if ( appSharedPrefs != null ) {
			sRet = appSharedPrefs.getString("UUID", "");
		}else{
			sRet = "...null appSharedPrefs in models.AppPref...";
		}

		return sRet;
	}

	public void setTmpUUID(String _uuid) {
		prefsEditor.putString("TempUUID", _uuid);
		prefsEditor.commit();
	}
	public String getTmpUUID() {
		String sRet = "";
		if ( appSharedPrefs != null ) {
			sRet = appSharedPrefs.getString("TempUUID", "");
		}else{
			sRet = "...null appSharedPrefs in models.AppPref...";
		}
		
		return sRet;
	}

	/**
	 * The flag is stored inverted: an absent key reads as true (first run), this writes false, and
	 * resetAppFirstRunStatus writes true again.
	 */
	public void setAppFirstRunStatus() {
		prefsEditor.putBoolean("firstrun", false);
		prefsEditor.commit();
	}
	public boolean getAppFirstRunStatus() {
		return appSharedPrefs.getBoolean("firstrun", true);
	}

	public void resetAppFirstRunStatus() {
		prefsEditor.putBoolean("firstrun", true);
		prefsEditor.commit();
	}
	
	/**
	 * Clears every key, including the identifier and UUID, so getters fall back to their defaults,
	 * such as first run true, server 1 and sound on.
	 */
	public void reset(){
		prefsEditor.clear();
		prefsEditor.commit();
	}

	public void setCurServer(int nServer) {
		prefsEditor.putInt("currentserver", nServer);
		prefsEditor.commit();
	}
	
	public int getCurServer() {
		return appSharedPrefs.getInt("currentserver", 1);
	}

	public void setSoundControl(boolean bEnable) {
		prefsEditor.putBoolean("soundcontrol", bEnable);
		prefsEditor.commit();	
	}

	public boolean getSoundControl() {
		return appSharedPrefs.getBoolean("soundcontrol", true);	
	}

	/**
	 * Filled by initIDFA; on newer devices that write happens on a background thread, so right
	 * after init this can still be empty or hold an earlier value.
	 */
	public String getIDFA() {
		return appSharedPrefs.getString("IDFA", "");
	}
	/**
	 * True when the stored ID came from the advertising ID lookup, false when it is the Android
	 * ID.
	 */
	public boolean isIDFA() {
		return appSharedPrefs.getBoolean("IDFAType", false);
	}
	public boolean isLimitAdTrackingEnabled() {
		return appSharedPrefs.getBoolean("LAT", false);
	}
	
	public String getDailyStatusBackup() {
		String sRet = "";
		
		sRet = appSharedPrefs.getString("dailystatusbackup", "");

		return sRet;
	}
	public void setDailyStatusBackup(String sDailyStatus) {
		prefsEditor.putString("dailystatusbackup", sDailyStatus).commit();
	}
	
	/**
	 * Uses an empty Criteria with enabledOnly false, so a disabled provider can be chosen; returns
	 * null when it has no last fix or when any exception, such as a missing location permission,
	 * is caught and logged.
	 */
	public Location getLocation(){
		Location tmpLoc = null;
		
		try {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String bestProvider = locationManager.getBestProvider(criteria, false);
			tmpLoc = locationManager.getLastKnownLocation(bestProvider);
		}catch(Exception e){
			FunctionsHelper.Log((byte) 1, TAG, "getLocation " + e.getMessage());
		}
		return tmpLoc;
	}
	
	public String getPlayStoreEMail(){
		AccountManager accounts = AccountManager.get(mContext);
		// Takes the first Google account only; with no such account an empty string is returned.
		Account[] googleAccounts = accounts.getAccountsByType("com.google");
		if ( googleAccounts.length == 0 ) {
			return "";
		}
		// The name is trimmed and lowercased, so " Ab.C " is returned as "ab.c".
		return googleAccounts[0].name.trim().toLowerCase();
	}
	
	private void initIDFA() {
		
		// GINGERBREAD_MR1 is API level 10; up to that level the Android ID is stored and committed
		// on the calling thread.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) {
			// Implement Android ID support.
			prefsEditor.putString("IDFA", FunctionsHelper.getAndroidID((Activity)mContext));
			prefsEditor.putBoolean("LAT", false);
			prefsEditor.putBoolean("IDFAType", false);
			// Leanplum SDK
			AnalyticsManager.getInstance().updateDeviceId(LeanplumDeviceIdMode.ANDROID_ID, FunctionsHelper.getAndroidID((Activity)mContext));
			prefsEditor.commit();
		}else {

			try {
				// The lookup runs off the calling thread because getAdvertisingIdInfo blocks; on
				// success it stores the ID, the limit-ad-tracking flag and IDFAType true, then
				// starts analytics.
				Thread t = new Thread(new Runnable() {
					public void run() {
						try{
							AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
							prefsEditor.putString("IDFA", adInfo.getId());
							// Limit Ad Tracking flag
							prefsEditor.putBoolean("LAT", adInfo.isLimitAdTrackingEnabled());
							prefsEditor.putBoolean("IDFAType", true);
							prefsEditor.commit();
							// Leanplum SDK
							AnalyticsManager.getInstance().updateDeviceId(LeanplumDeviceIdMode.ADVERTISING_ID, adInfo.getId());
							AnalyticsManager.getInstance().startLeanPlum();
							// Returning here skips the Android ID fallback after the try block.
							return;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (GooglePlayServicesRepairableException e) {
							e.printStackTrace();
						} catch (GooglePlayServicesNotAvailableException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();							
						} catch (Exception e) {
							// Any other exception falls back only when no ID is stored yet, so an
							// ID saved on an earlier run is kept.
							String sID = getIDFA();
							if ( sID == null || sID.isEmpty() ) {
								prefsEditor.putString("IDFA", FunctionsHelper.getAndroidID((Activity)mContext));
								prefsEditor.putBoolean("LAT", false);
								prefsEditor.putBoolean("IDFAType", false);
								prefsEditor.commit();

								// Leanplum SDK
								AnalyticsManager.getInstance().updateDeviceId(LeanplumDeviceIdMode.ANDROID_ID, FunctionsHelper.getAndroidID((Activity)mContext));
								AnalyticsManager.getInstance().startLeanPlum();
							}
							return;
						}

						// Fall back to the Android ID when the advertising ID is unavailable.
						prefsEditor.putString("IDFA", FunctionsHelper.getAndroidID((Activity)mContext));
						prefsEditor.putBoolean("LAT", false);
						prefsEditor.putBoolean("IDFAType", false);
						prefsEditor.commit();

						// Leanplum SDK
						AnalyticsManager.getInstance().updateDeviceId(LeanplumDeviceIdMode.ANDROID_ID, FunctionsHelper.getAndroidID((Activity)mContext));
						AnalyticsManager.getInstance().startLeanPlum();
					}
				});
				// start returns at once, so init finishes before these values are committed.
				t.start();
			} catch (Exception e) {
				// Reached only if creating or starting the thread fails; the same rule applies,
				// keeping an already stored ID.
				String sID = getIDFA();
				if ( sID == null || sID.isEmpty() ) {
					// Implement Android ID support.
					prefsEditor.putString("IDFA", FunctionsHelper.getAndroidID((Activity)mContext));
					prefsEditor.putBoolean("LAT", false);
					prefsEditor.putBoolean("IDFAType", false);
					prefsEditor.commit();
					// Leanplum SDK
					AnalyticsManager.getInstance().updateDeviceId(LeanplumDeviceIdMode.ANDROID_ID, FunctionsHelper.getAndroidID((Activity)mContext));
					AnalyticsManager.getInstance().startLeanPlum();
				}
			}
		}
	}
}
