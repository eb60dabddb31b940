package com.meldavo.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
* Class used a common progress Dialog for the whole application and serve purpose to show and dismiss a progress dialog.
*/
public class LTWProgressDialog 
{
	/** The Constant TAG. */
	public static final String TAG = "LTWProgressDialog";
	
	/** The progressbar dialog. */
	static ProgressDialog pd	= null;
	
	/**
	 *  Function to show progressdialog
	 *  @param activity
	 *  Context needed to show progress dialog that's why activity
	 *  */
	public static void show(Activity activity)
	{
		try 
		{
			
			if(activity!=null&&!activity.isFinishing())
			{
				// Each call closes any dialog still showing before creating a new one and
				// overwriting pd, so dismiss() always reaches the one on screen.
				dismiss();
				pd 	= new ProgressDialog(activity);
			
				// A freshly created dialog is never showing, so this check always passes here.
				if (!pd.isShowing())
				{
				    pd.setMessage("Please wait..."); 
					pd.setCancelable(false);
					// The dialog cannot be closed by the user. Only dismiss() removes it.
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
			}
			else
			{
				FunctionsHelper.Log((byte) 1, "LTWProgressDialog","Tried to show LTWProgressDialog but activity is null/destroyed/being destroyed");
			}
		} 
		catch (Exception e) 
		{
			FunctionsHelper.Log((byte) 1, "LTWProgressDialog", "show e=", e);
		}
	}
	
	/** Function to dismiss progress dialog */
	public static void dismiss()
	{
		try 
		{
			// The null and isShowing checks make repeated calls, or calls before show(), do
			// nothing.
			if (null!=pd&&pd.isShowing())
			{
				pd.dismiss();
			}
		} 
		catch (Exception e) 
		{
			FunctionsHelper.Log((byte) 1, "LTWProgressDialog", "dismiss() failed e=", e);
		}
	}
}
