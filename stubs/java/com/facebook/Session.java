// Stand-in for the Facebook Android SDK 3.x Session, the Facebook login. No network and no login
// screen: opening a session (openForRead, openActiveSession) turns it OPENED with a made-up access
// token in a main-looper post and then calls every StatusCallback with (session, OPENED, null).
// The token is kept in the app's preferences, so a new Session finds it (CREATED_TOKEN_LOADED)
// until closeAndClearTokenInformation forgets it. The active session is a static, as in the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	private static final String PREFS = "com.facebook.standin";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_SAVED_STATE = "com.facebook.standin.Session.state";
	private static final String KEY_SAVED_TOKEN = "com.facebook.standin.Session.token";

	private static Session sActiveSession;

	private final Context mContext;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;
	private String mAccessToken;

	/** A new session; CREATED_TOKEN_LOADED when a token from an earlier login is kept. */
	public Session(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mAccessToken = prefs().getString(KEY_TOKEN, null);
		mState = mAccessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	/**
	 * Told of each change of state of a session it was added to.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * What openForRead needs: the activity, the callback to add, the permissions asked for.
	 */
	public static final class OpenRequest {

		private StatusCallback mCallback;

		/**
		 * The activity is ignored here; the SDK starts its login screen from it.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		/** The stand-in grants whatever is asked for. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * A new active session opened for reading, if a token is kept or allowLoginUI is true (the
	 * stand-in "login" always succeeds); otherwise null and the active session is left as it is.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, null, callback);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		Session session = new Session(activity);
		if (session.getState() != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback).setPermissions(permissions));
		return session;
	}

	/** Keeps the session's state and token in an activity's saved state. */
	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null) {
			return;
		}
		bundle.putString(KEY_SAVED_STATE, session.mState.name());
		bundle.putString(KEY_SAVED_TOKEN, session.mAccessToken);
	}

	/**
	 * The session kept by saveSession, with the callback added, or null when the bundle holds none.
	 * A login that was still under way starts over (CREATED). The caching strategy is ignored.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback,
			Bundle bundle) {
		if (bundle == null || bundle.getString(KEY_SAVED_STATE) == null) {
			return null;
		}
		Session session = new Session(context);
		SessionState state = SessionState.valueOf(bundle.getString(KEY_SAVED_STATE));
		String token = bundle.getString(KEY_SAVED_TOKEN);
		if (state == SessionState.OPENING || (state == SessionState.OPENED && token == null)) {
			state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
		}
		session.mState = state;
		session.mAccessToken = token;
		session.addCallback(callback);
		return session;
	}

	public final SessionState getState() {
		return mState;
	}

	public final boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	/** The access token, or null before a login. */
	public final String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Opens the session: the request's callback is added, and after a main-looper post the session
	 * is OPENED with a token and every callback is called. An already open session just tells its
	 * callbacks again; a closed one cannot be opened.
	 */
	public final void openForRead(OpenRequest request) {
		if (request != null) {
			addCallback(request.mCallback);
		}
		if (mState == SessionState.CLOSED) {
			throw new UnsupportedOperationException("Cannot call openForRead after the session is closed");
		}
		if (mState == SessionState.OPENED) {
			post(SessionState.OPENED);
			return;
		}
		if (mState == SessionState.OPENING) {
			return;
		}
		mState = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Closed meanwhile: the login is dropped.
				if (mState != SessionState.OPENING) {
					return;
				}
				if (mAccessToken == null) {
					mAccessToken = "standin-" + UUID.randomUUID().toString().replace("-", "");
				}
				prefs().edit().putString(KEY_TOKEN, mAccessToken).commit();
				mState = SessionState.OPENED;
				notifyCallbacks(SessionState.OPENED);
			}
		});
	}

	/**
	 * Passes on the result of the SDK's login activity. The stand-in starts no activity, so no
	 * result is its own: false.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Closes the session and forgets its token, here and in the preferences; callbacks are told. */
	public final void closeAndClearTokenInformation() {
		// Only this preference is cleared; the SDK also clears its token cache and Facebook's web
		// cookies.
		prefs().edit().remove(KEY_TOKEN).commit();
		mAccessToken = null;
		if (mState != SessionState.CLOSED) {
			mState = SessionState.CLOSED;
			post(SessionState.CLOSED);
		}
	}

	/** Adds a callback (once: adding it again does nothing). */
	public final void addCallback(StatusCallback callback) {
		synchronized (mCallbacks) {
			if (callback != null && !mCallbacks.contains(callback)) {
				mCallbacks.add(callback);
			}
		}
	}

	public final void removeCallback(StatusCallback callback) {
		synchronized (mCallbacks) {
			mCallbacks.remove(callback);
		}
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Tells the callbacks of a state in a main-looper post. */
	private void post(final SessionState state) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyCallbacks(state);
			}
		});
	}

	private void notifyCallbacks(SessionState state) {
		List<StatusCallback> callbacks;
		synchronized (mCallbacks) {
			callbacks = new ArrayList<StatusCallback>(mCallbacks);
		}
		for (StatusCallback callback : callbacks) {
			callback.call(this, state, null);
		}
	}

	@Override
	public String toString() {
		return "{Session state:" + mState + ", token:" + (mAccessToken == null ? "null" : "ACCESS_TOKEN_REMOVED") + "}";
	}
}
