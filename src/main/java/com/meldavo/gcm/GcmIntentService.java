package com.meldavo.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldavo.util.FunctionsHelper;

/**
 * Handles a GCM message handed over by GcmBroadcastReceiver (Helpshift pushes never get here):
 * posts a notification titled like the Leanplum pushes (AnalyticsManager.customize) that opens the
 * app's launcher, then releases the receiver's wake lock.
 */
public class GcmIntentService extends IntentService {

	private static final String TAG = "GcmIntentService";

	public static final int NOTIFICATION_ID = 1;
	private static final String NOTIFICATION_TITLE = "MeldaVo";
	private static final String CHANNEL_ID = "meldavo_push";

	/** Payload keys that may carry the text to show, in the order they are tried. */
	private static final String[] MESSAGE_KEYS = { "message", "alert", "lp_message", "msg", "text" };

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			Bundle extras = intent.getExtras();
			if (extras != null && !extras.isEmpty()) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				// Send errors and deleted-message notices carry nothing to show.
				String sMessageType = gcm.getMessageType(intent);
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(sMessageType)) {
					String sMessage = getMessageText(extras);
					if (sMessage != null) {
						sendNotification(sMessage);
					} else {
						FunctionsHelper.Log((byte) 2, TAG, "Push without text: " + extras.keySet());
					}
				} else {
					FunctionsHelper.Log((byte) 2, TAG, "Push of type " + sMessageType + " ignored");
				}
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1, TAG, "onHandleIntent", e);
		} finally {
			// Always release the wake lock that GcmBroadcastReceiver took for this intent.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private static String getMessageText(Bundle extras) {
		// The first key with non-blank text wins, so a blank "message" falls through to "alert",
		// and so on.
		for (String sKey : MESSAGE_KEYS) {
			Object oValue = extras.get(sKey);
			if (oValue != null) {
				// Bundle values need not be strings, so numbers and other types are turned into
				// text too.
				String sValue = oValue.toString();
				if (!sValue.trim().isEmpty()) {
					return sValue;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(String sMessage) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		Notification.Builder builder;
		// Channels exist from API 26 on. Creating a channel again with the same id does not add a
		// second one, so this runs on every push.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_TITLE,
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		int nIcon = getApplicationInfo().icon;
		// An application without an icon reports 0, which is not a usable small icon, so a system
		// drawable stands in.
		if (nIcon == 0) {
			nIcon = android.R.drawable.stat_notify_chat;
		}
		builder.setSmallIcon(nIcon)
				.setContentTitle(NOTIFICATION_TITLE)
				.setContentText(sMessage)
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= 16) {
			builder.setStyle(new Notification.BigTextStyle().bigText(sMessage));
		}

		// Tapping the notification opens the app the way the home screen icon does.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launchIntent != null) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int nFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			// FLAG_IMMUTABLE exists from API 23 on; older platforms get only FLAG_UPDATE_CURRENT.
			if (Build.VERSION.SDK_INT >= 23) {
				nFlags |= PendingIntent.FLAG_IMMUTABLE;
			}
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, nFlags);
			builder.setContentIntent(contentIntent);
		}

		// With a fixed id, each new push replaces the previous notification instead of stacking a
		// new one.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
