package com.meldavo.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldavo.util.FunctionsHelper;

import java.io.IOException;

/**
 * GCM client registration. The constructor checks Google Play services and, when no usable
 * registration id is stored, registers with GCM in the background and stores the id together with
 * the app version it was issued for. getRegistrationId only reads that stored id; the sign-up and
 * settings screens send it to the server as "pushToken".
 */
public class PushNotification {

	private static final String TAG = "PushNotification";

	/** Project sender id placeholder, the same one AnalyticsManager hands to Leanplum and Localytics. */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Set while a registration is running, so that the several screens that create this class one
	 * after another do not each start their own registration.
	 */
	private static volatile boolean sbRegistering = false;

	private Activity mActivity;
	private Context mContext;
	private GoogleCloudMessaging mGcm;

	public PushNotification(Activity activity) {
		mActivity = activity;
		// GCM and the preferences use the application context; the activity is only passed to the
		// Play services check.
		mContext = activity.getApplicationContext();

		// Without Play services there is no GCM, and the stored id (if any) stays as it is.
		if (checkPlayServices()) {
			try {
				mGcm = GoogleCloudMessaging.getInstance(mContext);
				String sRegId = getRegistrationId(mContext);
				// An empty id covers both cases: no stored id, and an id stored for another app
				// version.
				if (sRegId.isEmpty()) {
					registerInBackground();
				} else {
					FunctionsHelper.Log((byte) 3, TAG, "GCM registration id already stored");
				}
			} catch (Exception e) {
				FunctionsHelper.Log((byte) 1, TAG, "GCM setup failed", e);
			}
		} else {
			FunctionsHelper.Log((byte) 1, TAG, "No valid Google Play Services APK found.");
		}
	}

	/**
	 * The stored registration id, or "" when none is stored or it was issued for another app
	 * version (a new version must register again). Never starts a registration.
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String sRegistrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (sRegistrationId == null || sRegistrationId.isEmpty()) {
			FunctionsHelper.Log((byte) 3, TAG, "Registration not found.");
			return "";
		}
		// With MIN_VALUE as the default, a missing stored version never matches a real one, not
		// even the 0 returned by a failed lookup.
		int nRegisteredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int nCurrentVersion = getAppVersion(context);
		if (nRegisteredVersion != nCurrentVersion) {
			FunctionsHelper.Log((byte) 3, TAG, "App version changed.");
			return "";
		}
		return sRegistrationId;
	}

	private boolean checkPlayServices() {
		try {
			int nResultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
			return nResultCode == ConnectionResult.SUCCESS;
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, "checkPlayServices", e);
			return false;
		}
	}

	/**
	 * Registers with GCM off the UI thread (register blocks on the network) and stores the id.
	 */
	private void registerInBackground() {
		// The flag is cleared only in onPostExecute or onCancelled, so it stays set for the whole
		// run of the task.
		if (sbRegistering) {
			return;
		}
		sbRegistering = true;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					if (mGcm == null) {
						mGcm = GoogleCloudMessaging.getInstance(mContext);
					}
					String sRegId = mGcm.register(SENDER_ID);
					if (sRegId != null && !sRegId.isEmpty()) {
						// The id is stored here on the background thread, together with its app
						// version, before onPostExecute runs.
						storeRegistrationId(mContext, sRegId);
						return "Device registered with GCM";
					}
					return "GCM returned no registration id";
				} catch (IOException ex) {
					// Nothing is stored, so the next screen that creates this class tries again.
					return "GCM registration failed: " + ex.getMessage();
				} catch (Exception ex) {
					return "GCM registration failed: " + ex;
				}
			}

			@Override
			protected void onPostExecute(String sMsg) {
				sbRegistering = false;
				FunctionsHelper.Log((byte) 3, TAG, sMsg);
			}

			@Override
			protected void onCancelled() {
				sbRegistering = false;
			}
		}.execute();
	}

	private void storeRegistrationId(Context context, String sRegId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int nAppVersion = getAppVersion(context);
		FunctionsHelper.Log((byte) 3, TAG, "Saving regId on app version " + nAppVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, sRegId);
		editor.putInt(PROPERTY_APP_VERSION, nAppVersion);
		// commit writes synchronously; since this runs on the background thread, the blocking
		// write stays off the UI thread.
		editor.commit();
	}

	private SharedPreferences getGcmPreferences(Context context) {
		// Always the application context, so every caller reads the same preference file, named
		// after this class.
		return context.getApplicationContext().getSharedPreferences(
				PushNotification.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	@SuppressWarnings("deprecation")
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			FunctionsHelper.Log((byte) 1, TAG, "getAppVersion", e);
			// A failed lookup gives 0, which is then compared like any other version code.
			return 0;
		}
	}
}
