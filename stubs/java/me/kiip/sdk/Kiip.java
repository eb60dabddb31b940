// Stand-in for the Kiip rewards SDK (me.kiip.sdk.Kiip), which no registry serves.
// saveMoment always "earns" the moment: it posts Callback.onFinished(kiip, poptart) on the main
// looper with a Poptart for that moment (onFailed only for an empty moment id). It grants nothing.
package me.kiip.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Kiip
{
	/** Result of saveMoment, delivered on the main looper. */
	public interface Callback
	{
		void onFinished(Kiip kiip, Poptart poptart);
		void onFailed(Kiip kiip, Exception exception);
	}

	private static Kiip sInstance;

	private Kiip() {}

	/**
	 * Keys are ignored here; the real Kiip.init configures the SDK with them.
	 */
	public static Kiip init(Context context, String appKey, String appSecret)
	{
		return new Kiip();
	}

	public static void setInstance(Kiip kiip)
	{
		sInstance = kiip;
	}

	public static Kiip getInstance()
	{
		return sInstance;
	}

	public void saveMoment(final String momentId, final Callback callback)
	{
		final Kiip kiip = this;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (callback == null)
					return;
				if (momentId == null || momentId.length() == 0)
					callback.onFailed(kiip, new IllegalArgumentException("no moment id"));
				else
					callback.onFinished(kiip, new Poptart(momentId));
			}
		});
	}
}
