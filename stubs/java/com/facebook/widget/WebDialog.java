// Stand-in for the Facebook Android SDK 3.x com.facebook.widget.WebDialog (here only the feed
// dialog). No web page and no network: the dialog shows the post's name and description and, in a
// main-looper post after show(), completes as a successful post (a Bundle with a made-up
// "post_id") and dismisses itself. Dismissed before that, it completes as cancelled; built with a
// session that is not open, it completes with a FacebookException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

public class WebDialog extends Dialog {

	/** Told once how the dialog ended: values (with "post_id" when posted), or an error. */
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static final AtomicLong sLastPostId = new AtomicLong(System.currentTimeMillis());

	private final boolean mSessionOpen;
	private final OnCompleteListener mListener;
	private boolean mCompleted;

	private WebDialog(Context context, Session session, Bundle params, OnCompleteListener listener) {
		super(context);
		mSessionOpen = session != null && session.isOpened();
		mListener = listener;
		setTitle("Facebook");
		TextView text = new TextView(context);
		text.setPadding(24, 24, 24, 24);
		String name = params != null ? params.getString("name") : null;
		String description = params != null ? params.getString("description") : null;
		text.setText((name != null ? name : "") + (description != null ? "\n" + description : ""));
		setContentView(text);
	}

	/** Shows the dialog; it completes and dismisses itself in a main-looper post. */
	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCompleted) {
					return;
				}
				if (mSessionOpen) {
					Bundle values = new Bundle();
					values.putString("post_id", "standin_" + sLastPostId.incrementAndGet());
					complete(values, null);
				} else {
					complete(null, new FacebookException("Attempted to use a Session that was not open."));
				}
				dismiss();
			}
		});
	}

	/** Closing the dialog before it completed cancels it. */
	@Override
	public void dismiss() {
		if (!mCompleted) {
			complete(null, new FacebookOperationCanceledException());
		}
		super.dismiss();
	}

	private void complete(Bundle values, FacebookException error) {
		mCompleted = true;
		if (mListener != null) {
			mListener.onComplete(values, error);
		}
	}

	/**
	 * Builds the feed dialog for a session (which must be open) and the post's parameters
	 * ("name", "caption", "description", "link", "picture").
	 */
	public static class FeedDialogBuilder {

		private final Context mContext;
		private final Session mSession;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			// A session that is not open fails only later, through the listener; the SDK's builder
			// throws FacebookException at once.
			mContext = context;
			mSession = session;
			mParams = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mSession, mParams, mListener);
		}
	}
}
