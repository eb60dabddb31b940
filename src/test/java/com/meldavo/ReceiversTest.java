package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import com.meldavo.gcm.GcmBroadcastReceiver;
import com.meldavo.host.Device;
import com.meldavo.info.WelcomeActivity;
import com.meldavo.standin.BackendServer;

/** What the system delivers to the app's receivers: GCM pushes and connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private static Device dashboard() {
		Device d = Device.boot().launch();
		d.runUntil(() -> d.top() instanceof WelcomeActivity, 10000);
		return d.click(R.id.get_started);
	}

	/** A GCM message as Google Play services broadcasts it to the app; the number of services it started. */
	private static int push(Device d, String key, String value) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		return send(d, key, value);
	}

	/** The same message from a sender that may or may not hold GCM's send permission. */
	private static int send(Device d, String key, String value) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.meldavo")
				.setPackage("com.meldavo").putExtra("from", "123456").putExtra(key, value);
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		d.run(200);
		int started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
		d.runServices();
		return started;
	}

	@Test
	public void pushShowsANotificationAndASupportReplyBadgesContactUs() {
		Device d = dashboard();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);

		assertEquals(1, push(d, "message", "Your free spins are waiting!")); // handled once
		assertTrue(d.runUntil(() -> notifications.size() == 1, 3000));
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("MeldaVo", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your free spins are waiting!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("com.meldavo", n.contentIntent.getCreatorPackage());

		// a deleted-messages notice has nothing to show
		manager.cancelAll();
		push(d, "message_type", "deleted_messages");
		d.run(500);
		assertEquals(0, notifications.size());

		// a Helpshift reply: no notification of the app's own; the Info menu's Contact Us shows the
		// unread count (Robolectric hands a receiver its base context, never the
		// registering dashboard, so the open menu's live refresh can't be seen here)
		d.tap("Info");
		assertFalse(d.screen().matches(".*\\[Contact Us\\] \\[\\d+\\].*"));
		d.outside();
		push(d, "origin", "helpshift");
		assertEquals(0, notifications.size());
		d.tap("Info");
		assertTrue(d.screen(), d.screen().contains("[Contact Us] [1]"));

		// another app's broadcast, without GCM's send permission, is no push (a phone holds it back from the
		// manifest's receiver, which asks for that permission; Robolectric doesn't, so that receiver goes here)
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver.getClass() == GcmBroadcastReceiver.class)
				RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("com.google.android.c2dm.permission.SEND");
		assertEquals(0, send(d, "message", "Forged"));
	}

	private static String protocolAfterConnectivity(Device d, boolean wifi) {
		NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the next request the app makes (the FAQ list) tells the server how the device is connected
		d.run(200).tap("Info").tap("FAQs");
		d.runUntil(() -> d.screen().contains("[How do I win?]"), 5000);
		d.menu(android.R.id.home);
		return BackendServer.start().lastRequest("faq").optString("protocol");
	}

	@Test
	public void connectivityChangeSetsTheProtocolRequestsSend() {
		Device d = dashboard();
		assertEquals("cell", protocolAfterConnectivity(d, false));
		assertEquals("wifi", protocolAfterConnectivity(d, true));
	}
}
