// Stand-in for the Kiip SDK's reward notice (me.kiip.sdk.Poptart).
// show(Context) puts up a plain dialog naming the moment; closing it calls the dismiss listener.
package me.kiip.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class Poptart
{
	private final String msMoment;
	private DialogInterface.OnDismissListener mDismissListener;
	private Dialog mDialog;

	Poptart(String moment)
	{
		msMoment = moment;
	}

	public String getMoment()
	{
		return msMoment;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		mDismissListener = listener;
	}

	/**
	 * Shows the notice over the given activity context; does nothing if it is already showing.
	 */
	public void show(Context context)
	{
		if (isShowing())
			return;
		mDialog = new AlertDialog.Builder(context)
			.setTitle("Kiip")
			.setMessage("You earned a reward: " + msMoment)
			.setPositiveButton(android.R.string.ok, null)
			.create();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				mDialog = null;
				if (mDismissListener != null)
					mDismissListener.onDismiss(dialog);
			}
		});
		mDialog.show();
	}

	public boolean isShowing()
	{
		return mDialog != null && mDialog.isShowing();
	}

	public void dismiss()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}
}
