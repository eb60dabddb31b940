package com.meldavo.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.robolectric.shadows.util.DataSource;

import com.meldavo.R;
import com.meldavo.models.AppPref;
import com.meldavo.standin.BackendServer;
import com.meldavo.standin.PretioServer;
import com.meldavo.util.StringConstant;

/**
 * The host's part: runs the app in Robolectric the way a device would. It starts the backend
 * stand-in (and Pretio's), selects the DEV server through the saved setting, launches the manifest's launcher and
 * then follows each started activity, delivers results when one finishes, lets the main looper and
 * the clock run while requests complete, and prints (and saves as PNG under target/screens) each
 * screen that comes to the top.
 */
public class Device {
	/**
	 * stack and requests are parallel lists: entry i of requests belongs to entry i of stack, so
	 * every add and remove must touch both.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<int[]> requests = new ArrayList<int[]>(); // per stack entry: {starter index, request code}
	private final List<String> external = new ArrayList<String>();
	/** Each activity started, in order. */
	public final List<Class<?>> started = new ArrayList<Class<?>>();
	/**
	 * Both hold screen texts with digits masked, so they are compared, never shown.
	 */
	private String lastScreen = "", lastShot = "";
	private int shots;
	/** Print and save each screen (the start command); tests keep quiet unless -Ddevice.print=true. */
	public boolean print = Boolean.getBoolean("device.print");
	/** Draw the screen at each step, as a phone draws its frames (slides run); a draw that throws fails, as it crashes a phone. */
	public boolean draws;

	/** A fresh device with the app installed and the DEV server chosen, at a place (Austin), with a Google account; call launch() next. */
	public static Device boot() {
		BackendServer.start();
		PretioServer.start();
		// frames come as the clock moves on, so endless animations do not stall the looper
		ShadowChoreographer.setPaused(true);
		// a device's shared storage is mounted (Robolectric's default is "removed")
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

		// the Android runtime sets the user agent of its VM; the host JVM has none
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
		Context app = RuntimeEnvironment.getApplication();
		try {
			// a new process: no preferences object of an earlier run
			Field instance = AppPref.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// The preferences are bound to the application before the server choice is written through
		// them.
		AppPref.getInstance().resume(app);
		// The enum's ordinal is stored, so reordering StringConstant.Server changes which server
		// this selects.
		AppPref.getInstance().setCurServer(StringConstant.Server.DEV.ordinal());
		// as a phone has them: a last known fix, its geocoder's address for it, a Google account
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2672);
		fix.setLongitude(-97.7431);
		// A current timestamp makes the last known fix look recent.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// This static field is shared with the PhoneGeocoder shadow; a lookup before any boot()
		// finds it null.
		Address place = PhoneGeocoder.place = new Address(java.util.Locale.US);
		place.setAddressLine(0, "100 Congress Ave, Austin, TX 78701, USA");
		place.setLocality("Austin");
		place.setAdminArea("Texas");
		place.setPostalCode("78701");
		place.setCountryCode("US");
		place.setCountryName("United States");
		place.setLatitude(fix.getLatitude());
		place.setLongitude(fix.getLongitude());
		shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("ann.b@gmail.com", "com.google"));
		// Every raw resource is registered with the MediaPlayer shadow (200 ms long, ready at
		// once), so the app can play each of its sounds.
		for (Field f : R.raw.class.getFields()) {
			try {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.meldavo/" + f.getInt(null)),
						new ShadowMediaPlayer.MediaInfo(200, 0));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return new Device();
	}

	/** Starts the launcher intent, as tapping the app's icon does. */
	public Device launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// -1, -1: started for no result and by no activity.
		start(intent, -1, -1);
		return this;
	}

	public Activity top() {
		// Null when the stack is empty, that is, when the app is closed.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activities from the task root up. */
	public List<Activity> activities() {
		List<Activity> list = new ArrayList<Activity>();
		for (ActivityController<? extends Activity> c : stack)
			list.add(c.get());
		return list;
	}

	/** The intents of other apps (browser, store, mail) that the app started. */
	public List<String> external() {
		return external;
	}

	/** Lets the app run for the given time of its clock, with real time for its requests. */
	public Device run(long ms) {
		// The clock moves in 20 ms steps, so ms is rounded up to a multiple of 20 (run(30) runs 40
		// ms), and 0 runs nothing.
		for (long t = 0; t < ms; t += 20) {
			step(20);
		}
		return this;
	}

	/** Runs until the condition holds, at most maxMs of the app's clock. */
	public boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long maxMs) {
		for (long t = 0; t < maxMs; t += 20) {
			try {
				// The condition is checked before each step, so one that already holds returns at
				// once; a condition that throws counts as not yet.
				if (condition.call())
					return true;
			} catch (Exception e) {
				// not yet
			}
			step(20);
		}
		return false;
	}

	private void step(long ms) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
		follow();
	}

	private void follow() {
		// Starts are handled before finishes, and the scan repeats until a pass changes nothing,
		// since a new activity may start or finish another at once.
		boolean changed = true;
		while (changed) {
			changed = false;
			// every start, from any context, is recorded in one list (newest last), and those for a
			// result in a second one as well, with the same intent
			List<Intent> intents = new ArrayList<Intent>();
			// Robolectric hands these out newest first, so inserting at 0 puts them back in start
			// order.
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				intents.add(0, next);
			List<ShadowActivity.IntentForResult> forResults = new ArrayList<ShadowActivity.IntentForResult>();
			if (!stack.isEmpty())
				for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null;)
					forResults.add(next);
			for (Intent intent : intents) {
				int requestCode = -1;
				for (ShadowActivity.IntentForResult forResult : forResults)
					if (forResult.intent == intent)
						requestCode = forResult.requestCode;
				start(intent, requestCode, stack.size() - 1);
				changed = true;
			}
			if (changed)
				continue;
			// Only one finish per pass, from the top down, because finish() shifts the indices of
			// everything above it.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					finish(i);
					changed = true;
					break;
				}
			}
		}
		// One screen log and shot per step, after the stack has settled.
		shoot();
	}

	private void start(Intent intent, int requestCode, int starter) {
		Context app = RuntimeEnvironment.getApplication();
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		ActivityInfo ai = info == null ? null : info.activityInfo;
		// An intent that resolves to nothing, or to another package, is only recorded: other apps
		// do not run here.
		if (ai == null || !app.getPackageName().equals(ai.packageName)) {
			external.add(intent.toString() + (intent.getData() == null ? "" : " " + intent.getDataString()));
			log("external: " + intent);
			// A for-result start of another app answers at once with RESULT_CANCELED, as when the
			// user backs out of it.
			if (requestCode >= 0 && starter >= 0)
				shadowOf(stack.get(starter).get()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			return;
		}
		String name = ai.name;
		// singleTop reuses an instance only when it is the top; singleTask and
		// FLAG_ACTIVITY_CLEAR_TOP reuse the nearest instance anywhere, finishing those above it.
		boolean singleTop = ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean singleTask = ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			boolean isTop = i == stack.size() - 1;
			// The match is by class name, searching from the top down.
			if (c.get().getClass().getName().equals(name) && (singleTask || (singleTop && isTop))) {
				while (stack.size() - 1 > i)
					finish(stack.size() - 1);
				c.newIntent(intent);
				return;
			}
		}
		try {
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			// An explicit component makes Robolectric build exactly the resolved class.
			Intent explicit = new Intent(intent).setComponent(new ComponentName(app, name));
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				// The one below pauses before the new one is created, in the platform's order.
				below.pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, explicit);
			stack.add(c);
			started.add(cls);
			log("start: " + cls.getSimpleName());
			// This is pushed right after the stack entry to keep the two lists aligned.
			requests.add(new int[] { starter, requestCode });
			c.setup();
			// shown on top, its window gets the focus (ScratchTicketActivity loads its cover then)
			if (!c.get().isFinishing())
				c.get().onWindowFocusChanged(true);
			// The one below stops only once the new one is up; if it finished meanwhile, follow()
			// finishes it instead.
			if (stack.size() > 1 && !stack.get(stack.size() - 2).get().isFinishing())
				stack.get(stack.size() - 2).stop();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> c = stack.remove(index);
		int[] request = requests.remove(index);
		Activity a = c.get();
		// After the removal, an index equal to the new size means it was the top.
		boolean wasTop = index == stack.size();
		if (wasTop)
			c.pause();
		// A result goes back only if the activity was started for a result and its starter's index
		// is still within the stack.
		if (request[0] >= 0 && request[1] >= 0 && request[0] < stack.size()) {
			ShadowActivity shadow = shadowOf(a);
			shadowOf(stack.get(request[0]).get()).callOnActivityResult(request[1], shadow.getResultCode(), shadow.getResultIntent());
		}
		// The next top restarts and resumes before the finished one stops and is destroyed, in the
		// platform's order.
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.restart();
			below.resume();
		}
		c.stop();
		c.destroy();
	}

	/* ---------------------------------------------------------------- what the screen shows */

	/** The visible texts of the top activity and of a dialog or popup over it. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		if (a == null)
			return "(no activity: the app is closed)";
		sb.append(a.getClass().getSimpleName());
		if (a instanceof FragmentActivity) {
			List<Fragment> fragments = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
			if (fragments != null)
				for (Fragment f : fragments)
					if (f != null && f.isVisible())
						sb.append(" / ").append(f.getClass().getSimpleName());
		}
		sb.append(": ");
		texts(a.getWindow().getDecorView(), sb);
		// Only the most recent dialog is looked at, and only while it shows.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append(" | dialog ").append(d.getClass().getSimpleName()).append(": ");
			texts(d.getWindow().getDecorView(), sb);
		}
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing() && p.getContentView() != null) {
			sb.append(" | popup ").append(p.getClass().getSimpleName()).append(": ");
			texts(p.getContentView(), sb);
		}
		return sb.toString();
	}

	/**
	 * Invisible or gone views are skipped with all their children; blank texts are dropped and
	 * line breaks become spaces, for example "[GET STARTED] ".
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				sb.append('[').append(t.toString().trim().replace('\n', ' ')).append("] ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				texts(g.getChildAt(i), sb);
		}
	}

	/** The view with this id in the top dialog, popup or activity. */
	public View view(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.findViewById(id) != null)
			return d.findViewById(id);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing() && p.getContentView() != null && p.getContentView().findViewById(id) != null)
			return p.getContentView().findViewById(id);
		// This throws when no activity is on top.
		return top().findViewById(id);
	}

	/** Taps the view with this id and lets the app react. */
	public Device click(int id) {
		View v = view(id);
		if (v == null)
			throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on " + screen());
		v.performClick();
		return run(200);
	}

	public Device type(int id, String text) {
		((TextView) view(id)).setText(text);
		return this;
	}

	private String drawn = "";
	private long drawnAt;

	private void shoot() {
		// a ticking clock is not a new screen
		String s = screen().replaceAll("\\d", "#");
		if (!s.equals(lastScreen)) {
			lastScreen = s;
			log("screen: " + screen());
		}
		Activity a = top();
		// There is nothing to do unless printing or drawing; when only printing, a screen already
		// saved is not drawn again.
		if (a == null || !(print || draws) || (!draws && s.equals(lastShot)))
			return;
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0)
			return; // not laid out yet
		try {
			// Robolectric draws no frames: a shot is drawn at the clock's time, as a frame is, and a
			// new screen is drawn once to start its animations (fade-ins), then saved 500 ms later
			long now = android.os.SystemClock.uptimeMillis();
			// Setting the private drawing time lets animations draw at the app's clock; this
			// depends on the platform's field names.
			org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", now);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The clock restarts for each new screen: a screen is saved only once it has shown for
			// 500 ms of the clock, so a shorter one is never saved.
			if (!s.equals(drawn)) {
				drawn = s;
				drawnAt = now;
			}
			if (!print || now - drawnAt < 500 || s.equals(lastShot))
				return;
			lastShot = s;
			File dir = new File("target/screens");
			dir.mkdirs();
			// For example, "001-WelcomeActivity.png"; the count starts at one for each Device.
			FileOutputStream out = new FileOutputStream(new File(dir, String.format("%03d-%s.png", ++shots, a.getClass().getSimpleName())));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// With draws set, any drawing failure fails the test; otherwise only a log line is
			// written.
			if (draws)
				throw new AssertionError("drawing " + screen(), e);
			log("no screenshot: " + e);
		}
	}

	private void log(String s) {
		if (print)
			System.out.println(s);
	}

	/* ---------------------------------------------------------------- text and back */

	/** The first visible view showing exactly this text, in the top dialog, popup or activity; or null. */
	public View find(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The search order is dialog, then popup, then activity, matching view(int).
		View[] roots = { d != null && d.isShowing() ? d.getWindow().getDecorView() : null,
				p != null && p.isShowing() ? p.getContentView() : null, top().getWindow().getDecorView() };
		for (View root : roots) {
			View v = find(root, text);
			if (v != null)
				return v;
		}
		return null;
	}

	private static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		// The match is exact after trimming; a null text is compared as "null".
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the view showing this text (or the clickable view holding it) and lets the app react. */
	public Device tap(String text) {
		return tap(text, 200);
	}

	/** Taps the view showing this text and lets the app run for ms (a quick finger: before a slide ends). */
	public Device tap(String text, long ms) {
		View v = find(text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + screen());
		// The tap climbs to the nearest clickable ancestor, or up to the window's root view if
		// none is clickable.
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		return run(ms);
	}

	/** Touches the view with this id (down, then up at its centre), as a finger does, and lets the app react. */
	public Device press(int id) {
		View v = view(id);
		long t = android.os.SystemClock.uptimeMillis();
		// The up event's time of t + 100 matches the 100 ms run between the two events.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		run(100);
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		return run(200);
	}

	/** Presses the back key and lets the app react. */
	public Device back() {
		top().onBackPressed();
		return run(200);
	}

	/* ---------------------------------------------------------------- earn list */

	/** Taps the earn list's row or tile that runs this action (the Earn tab showing), and lets the app react. */
	public Device tapEarn(String action) {
		android.widget.ListView list = (android.widget.ListView) view(R.id.listView_earn);
		android.widget.ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (!(a.getItem(i) instanceof com.meldavo.models.EarnRow))
				continue;
			com.meldavo.models.EarnRow row = (com.meldavo.models.EarnRow) a.getItem(i);
			for (int k = 0; k < row.getItems().size(); k++)
				if (action.equals(row.getItems().get(k).getAction())) {
					// the adapter binds a row as the list shows it: a fixed row is one tap target,
					// a flexible row holds one tile per item
					View v = a.getView(i, null, list);
					ViewGroup tiles = (ViewGroup) v.findViewById(R.id.layout_flexiblelistitem);
					(tiles.getVisibility() == View.VISIBLE ? tiles.getChildAt(k) : v).performClick();
					return run(200);
				}
		}
		throw new AssertionError("no earn row for " + action + " on " + screen());
	}

	/** The entries counter of the action bar, as the number its digits show. */
	public int counter() {
		StringBuilder digits = new StringBuilder();
		texts(view(R.id.layout_counter), digits);
		// The leading "0" makes a counter with no digits read as 0; "1,250" reads as 1250, and
		// more digits than an int holds make this throw.
		return Integer.parseInt("0" + digits.toString().replaceAll("\\D", ""));
	}

	/** Opens a link as another app (a browser, a notification) does: a VIEW intent, and lets the app react. */
	public Device open(String uri) {
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; follow() then picks
		// the start up like any other.
		RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return run(200);
	}

	/** Rubs a finger over the whole view with this id, row by row (as one scratches a ticket), and lets the app react. */
	public Device rub(int id) {
		View v = view(id);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The rows are 40 px apart and alternate direction. For example, a 200×120 view gets rows
		// at y 0, 40, 80 and 120, with six points each.
		for (int y = 0, row = 0; y <= v.getHeight(); y += 40, row++)
			for (int x = 0; x <= v.getWidth(); x += 40)
				v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, row % 2 == 0 ? x : v.getWidth() - x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, v.getWidth(), v.getHeight(), 0));
		return run(200);
	}

	/**
	 * Robolectric's default TabHost shadow puts each tab's indicator into the TabHost itself, over
	 * the content, and has no TabWidget to tap; robolectric.properties names these empty shadows
	 * instead, so the platform's own TabHost and TabSpec run, as on a device.
	 */
	@org.robolectric.annotation.Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The phone's geocoder (robolectric.properties names it): the address of the place the device is at (boot()), for points near it. */
	@org.robolectric.annotation.Implements(Geocoder.class)
	public static class PhoneGeocoder {
		static Address place;

		@org.robolectric.annotation.Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> list = new ArrayList<Address>();
			// A point counts as the place only within 0.01° of it; any other point, or maxResults
			// 0, gets an empty list.
			if (maxResults > 0 && Math.abs(latitude - place.getLatitude()) < 0.01 && Math.abs(longitude - place.getLongitude()) < 0.01)
				list.add(place);
			return list;
		}
	}

	/** Sends a form request to the backend stand-in as another device (or an earlier install) would; its JSON answer. */
	public static org.json.JSONObject request(String path, String form) {
		try {
			BackendServer.start();
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendServer.BASE + path).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
			// With status 400 or above, the error body is read, so its JSON answer is still
			// returned.
			java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/* ---------------------------------------------------------------- action bar */

	/** Taps an item of the top activity's action bar or options menu (e.g. android.R.id.home), and lets the app react. */
	public Device menu(int id) {
		shadowOf(top()).clickMenuItem(id);
		return run(200);
	}

	/** Taps outside the popup window that shows, which closes it as on a device (outside-touchable popups). */
	public Device outside() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing() && p.isOutsideTouchable())
			p.dismiss();
		return run(200);
	}

	/* ---------------------------------------------------------------- started services */

	/**
	 * Runs the services the app started, as the system would: each one is created and gets its
	 * start command (an IntentService then handles the intent on its own worker thread); then lets
	 * the app run.
	 */
	public Device runServices() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			try {
				Class<? extends android.app.Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class);
				// flags 0 and startId 1, as for a service's first start.
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return run(500);
	}

	/* ---------------------------------------------------------------- web pages */

	/**
	 * Taps the link with this href on the page that the WebView of the top dialog or activity
	 * shows: the page is read from its server (the link must be on it), and the WebView's client
	 * decides what the tap does, as on a device; then lets the app react.
	 */
	public Device link(String href) {
		Dialog d = ShadowDialog.getLatestDialog();
		android.webkit.WebView web = webView(d != null && d.isShowing() ? d.getWindow().getDecorView() : null);
		if (web == null)
			web = webView(top().getWindow().getDecorView());
		if (web == null)
			throw new AssertionError("no web page on " + screen());
		// The page is fetched over a real connection, so only servers on this machine can answer.
		String url = shadowOf(web).getLastLoadedUrl(), page;
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError("page " + url + " can't be read: " + e);
		}
		if (!page.contains("href=\"" + href + "\""))
			throw new AssertionError("no link " + href + " on " + url);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// With no client, or one that declines the URL, the WebView loads the link itself.
		if (client == null || !client.shouldOverrideUrlLoading(web, href))
			web.loadUrl(href);
		return run(200);
	}

	private static android.webkit.WebView webView(View v) {
		if (v instanceof android.webkit.WebView)
			return (android.webkit.WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return null;
	}

	/** Touches the screen where this text shows (down, then up, on its window), as a finger does: the view under the finger gets it; then lets the app react. */
	public Device touch(String text) {
		View v = find(text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + screen());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre of the view in window coordinates goes to the root view, so whatever view
		// lies on top at that point receives the touch.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
		return run(200);
	}

	/* ---------------------------------------------------------------- leaving the app */

	/** The user leaves the app (home, or another app it opened) and comes back to it: the top activity pauses, stops, restarts and resumes. */
	public Device away() {
		// This throws when the app is closed.
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause().stop();
		run(200);
		c.restart().resume();
		return run(200);
	}

	/**
	 * The WebView of the top dialog or activity ends loading its page, as a device's does: a page
	 * of another host than this machine's (no network here) fails first (onReceivedError, host
	 * lookup), then onPageFinished; then lets the app react.
	 */
	public Device loaded() {
		Dialog d = ShadowDialog.getLatestDialog();
		android.webkit.WebView web = webView(d != null && d.isShowing() ? d.getWindow().getDecorView() : null);
		if (web == null)
			web = webView(top().getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		if (client != null) {
			String host = android.net.Uri.parse(url).getHost();
			if (!"localhost".equals(host) && !"127.0.0.1".equals(host))
				client.onReceivedError(web, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
			client.onPageFinished(web, url);
		}
		return run(200);
	}
}
