package com.meldavo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.meldavo.WebAdActivity;
import com.meldavo.httpclient.AsyncGetAppOffersRequest;
import com.meldavo.models.Action;
import com.meldavo.models.ScratchTicket;
import com.meldavo.models.ScratchTicketAction;
import com.meldavo.nativex.NativexAppOfTheDayWithSpin;
import com.loopj.android.http.RequestParams;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/**
* Method contains methods that used in all over the application to serve their specific purpose
*/
public class FunctionsHelper {
	/** The Constant TAG. */
	private static final String TAG = "FunctionsHelper";
	
	/**
	 * Holds a width and height in pixels: x is the width and y the height, as returned by
	 * getRealDimensions.
	 */
	public static class PixelVector2
	{
		/** The x position. */
		private int x = 0;
		
		/** The y position. */
		private int y = 0;
		
		/**
		 * Instantiates a new pixel vector2.
		 *
		 * @param x the x
		 * @param y the y
		 */
		public PixelVector2(int x, int y)
		{
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Gets the width.
		 *
		 * @return the width
		 */
		public int getWidth()
		{
			return x;
		}
		
		/**
		 * Gets the height.
		 *
		 * @return the height
		 */
		public int getHeight()
		{
			return y;
		}
	}
	
	/**
	 * Function to get time in the required format.
	 * @param timestring : Long time string
	 * @param time_format : Format of the time given to apply
	 * 
	 * @return
	 * String string_format of the time given
	 */
	public static String getTime(long timestring, String time_format) {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between threads. Output follows the device's default locale and time zone.
		DateFormat sdf = new SimpleDateFormat(time_format, Locale
				.getDefault());
		Date netDate = new Date(timestring);
		return sdf.format(netDate);
	}
	
	/**
	 * Function to get time in the required format.
	 * @param timestring : Long time in the string
	 * @param time_format : Format of the time given to apply
	 * 
	 * @return
	 * String string_format of the time given
	 */
	public static String getTime(String timestring, String time_format) {
		DateFormat sdf = new SimpleDateFormat(time_format, Locale
				.getDefault());
		// timestring must be epoch milliseconds in decimal text; anything else throws
		// NumberFormatException from Long.parseLong.
		Date netDate = new Date(Long.parseLong(timestring));
		return sdf.format(netDate);
		
	}
	
	/**
	 * Function to get Time Stamp in seconds i.e Starting from  1st jan 1970 in seconds
	 *
	 * @return the time stamp
	 */
	public static String getTimeStamp() {
		// Whole seconds are kept and the milliseconds dropped, e.g. 1700000000123 ms gives
		// "1700000000".
		Long tsLong = System.currentTimeMillis()/1000;
		return tsLong.toString();
	}

	/**
	 * Function to close the soft keyboard.
	 *
	 * @param mActivity the m activity
	 * @param et the et
	 */
	public static void closeSoftKeyboard(Activity mActivity, EditText et) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Time ticker for calculating remaining and total time.
	 *
	 * @param time the time
	 * @param txtTimer the txt timer
	 */
	public static void timeTicker(long time, final TextView txtTimer) {

		// Counts down from time milliseconds with one tick per 1000 ms. The timer is started here
		// and no reference is kept, so the caller cannot cancel it.
		new CountDownTimer(time, 1000) { 
			public void onTick(long millisUntilFinished) {
				// Splits the remaining time into h:m:s, e.g. 3725000 ms gives 3725 s, then 1 h, 2
				// min and 5 s, shown as "01:02:05". Hours are not wrapped at 24, so 90000 s shows
				// as "25:00:00".
				int seconds = (int) (millisUntilFinished / 1000); 
				int hours = seconds / (60 * 60); 
				int tempMint = (seconds - (hours * 60 * 60)); 
				int minutes = tempMint / 60; 
				seconds = tempMint - (minutes * 60); 

				txtTimer.setText(String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds));
				
			}

			// Nothing runs at the end, so the text view keeps the last value onTick wrote.
			public void onFinish() {
			}

		}.start();
	}
	
	/**
	 * This will return capitalize string.
	 *
	 * @param str the str
	 * @return the string with each word capitalized
	 */
	public static String getCapitalizeString(String str)
	{
		// A null input yields an empty string rather than null.
		if(str == null)			
			str = "";
		else{

			// Splitting on single spaces turns runs of spaces into empty entries. Those entries,
			// and any one-character word after the first, fail the length check and are not appended.
			String[] separated = str.split(" ");
			if(separated.length > 0){				
				for(int i=0;i<separated.length;i++)
				{
					if(i == 0){						
						if(separated[i] != null && separated[i].length() > 0){		
							str = separated[i].substring(0,1).toUpperCase() + separated[i].substring(1);
						}
					}else{
						if(separated[i] != null && separated[i].length() > 1){			
							str += " " + separated[i].substring(0,1).toUpperCase() + separated[i].substring(1);
						}
					}
				}
			}
		}
			
		return str;
	}
	
	/**
	 * Show error dialog for showing the error message
	 * @param title : Title of the dialog
	 * @param msg : Message to be shown
	 * @param context : Activity in which the dialog is shown
	 *
	 */
	public static void showErrorDialog(String title, String msg, Activity context)
	{
		// A dialog is only built for an activity that is present and not finishing, since showing
		// one on a finishing window can fail. Both buttons only dismiss the dialog.
		if(context != null && !context.isFinishing())
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			
			dialog.setTitle(title);
			dialog.setMessage(msg);
			dialog.setPositiveButton("OK", null);
			dialog.setNegativeButton("Cancel", null);
			
			dialog.show();
		}
	}
	
	/**
	 * Function to validate email id and returns boolean.
	 *
	 * @param email the email
	 * @return true, if is email valid
	 */
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	
	/**
	 * Function to get random number.
	 *
	 * @param range the range
	 * @return random number 
	 */
	public static int getRandomNumber(int range)
	{
		Random rand = new Random();
		// range must be positive or nextInt throws IllegalArgumentException. The result lies in 0
		// to range-1.
		int n = rand.nextInt(range);
		return n;
	}
	
	/**
	 * Gets the random timer with the in range from 0 to the limit
	 *
	 * @param range the limit
	 * @return random number in long
	 */
	public static long getRandomTimer(long range)
	{
		Random rand = new Random();
		long n = 0L;
		// range must be positive: 0 makes the modulo below throw ArithmeticException.
		Log((byte) 2, "RANDOM NUMBER RANGE", ""+range);
		do {
		    // Get a random non-negative int32/long
			n = rand.nextLong();
		    // The left shift followed by an unsigned right shift clears the sign bit, leaving a
		    // value in 0 to Long.MAX_VALUE.
		    n = n << 1;
		    n = n >>> 1;
		}while(n - n%range+(range-1) < 0);
		      // Diff will overflow  
		long range_n = n%range;
		
		Log((byte) 2, "RANDOM NUMBER LONG", ""+range_n);
		return range_n;
	}
	
	/**
	 * Gets age from dob as string date
	 * @param dob
	 * @return int as age.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getAgeFromDOB(String dob) {

		if (dob != null && !dob.isEmpty()) {
			// Expects "MM-dd-yyyy" ("-".trim() is just "-"). Fewer than three parts throws
			// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
			String[] intsToParse = dob.split("-".trim());
			int yearDOB = Integer.parseInt(intsToParse[2]);
			int monthDOB = Integer.parseInt(intsToParse[0]);
			int dayDOB = Integer.parseInt(intsToParse[1]);
			// get today year in format "yyyy"
			DateFormat dateFormat = new SimpleDateFormat("yyyy");
			Date date = new Date();
			int thisYear = Integer.parseInt(dateFormat.format(date));
			// get today month in format "MM"
			dateFormat = new SimpleDateFormat("MM");
			date = new Date();
			int thisMonth = Integer.parseInt(dateFormat.format(date));
			// get today day in format "dd"
			dateFormat = new SimpleDateFormat("dd");
			date = new Date();
			int thisDay = Integer.parseInt(dateFormat.format(date));
			// get age in years
			int age = thisYear - yearDOB;
			if (thisMonth < monthDOB) {
				age--;
			} else if (thisMonth == monthDOB) {
				if (thisDay < dayDOB) { // when months are equal compare
										// days
										// also
					age--;
				}
			}
			return age;
		}

		else {
			// -1 marks a null or empty DOB.
			return -1;
		}
	}
	
	/**
	 * Locate a view on the screen.
	 * Returns a rectangle that encapsulates it's position on the screen
	 * @param v The view to locate
	 * @return A rectangle denoting the position of the view. Is null if v is null or illegal
	 */
	public static Rect locateView(View v)
	{
		// Returns null for a null view, or if locating it throws NullPointerException. Otherwise
		// the rectangle is in screen coordinates, with its top-left corner at the view's position.
		Rect loc = null;
		int[] loc_int = new int[2];
		if (v == null) 
		{
			return loc;
		}
		try 
		{
			//get position of the view relative to the screen
			v.getLocationOnScreen(loc_int);
		} 
		catch (NullPointerException npe)
		{
			return loc;
		}
		//make a rectangle that starts in the upper left corner of the view and ends in the lower right corner
		loc = new Rect();
		loc.left = loc_int[0];
		loc.top = loc_int[1];
		loc.right = loc.left + v.getWidth();
		loc.bottom = loc.top + v.getHeight();
		return loc;
	}
	
	/**
	 * Returns the view's top-left corner in screen coordinates. A null view throws.
	 */
	public static Point getViewPosition(View view){
		int [] loc = new int[2];

		view.getLocationOnScreen(loc);

		Log((byte) 3, TAG, "ClockButton Location: " +loc[0]+" : "+loc[1]);

		Point pt = new Point();
		pt.x = loc[0];
		pt.y = loc[1];

		return pt;
	}
	
	/**
	 * Function to get percentage of the two values
	 * @param value : Corresponding value
	 * @param total : Total value
	 * @return
	 * percentage of the two values
	 */
	public static int getPercentage(int value, int total) 
	{
		// The float cast avoids integer division, e.g. 1 of 3 gives 33.33, rounded to 33. A total
		// of 0 gives Infinity, which rounds to Integer.MAX_VALUE, or NaN for 0/0, which rounds to
		// 0.
		return Math.round((value / (float)total) * 100);
	}
	
	/**
	 * Converts Milliseconds is converted into days
	 *
	 * @param millisconds the millisconds
	 * @return the int
	 */
	public static int convertMillisecondsToDays(long millisconds)
	{
		// One day is 86,400,000 ms, which fits in an int. Partial days are truncated, e.g. 1.5
		// days gives 1.
		int days = (int) ((millisconds) / (1000*60*60*24));
		return days;
	}
	
	/**
	 * Gets the mac address
	 * @param mActivity
	 * @return String as macaddress
	 */
	public static String getMacAddress(Activity mActivity){
	    // Returns "" when no WifiManager or connection info is available, and null if the platform
	    // reports no MAC. Colons are stripped, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
	    String s = "";
	    WifiManager m_wm = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
	    if (m_wm != null){
	        WifiInfo m_wInfo = m_wm.getConnectionInfo();
	        if (m_wInfo != null)
	        {
	            s = m_wInfo.getMacAddress();
	            if (s != null)
	            {
	                s = s.replaceAll(":","");
	            }
	            
	        }
	    }    
	   return s;
	}
	
	/**
	 * Gets the android id
	 * @param mActivity
	 * @return String as androidid
	 */
	public static String getAndroidID(Activity mActivity){
		String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}
	
	/**
	 * Gets the app version of the meldavo app.
	 *
	 * @param mActivity the m activity
	 * @return the app version
	 */
	public static String getAppVersion(Activity mActivity){
		String appver = "";
		
		try
		{
			appver =  mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			
		}
		
		return appver;
	}
	
	/**
	 * Gets the imei of the device.
	 *
	 * @param mActivity the m activity
	 * @return the imei
	 */
	public static String getImei(Activity mActivity){
		TelephonyManager telephonyManager = ((TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE )); 
        // Needs the phone-state permission. The result may be null on devices without telephony.
        String imei = telephonyManager.getDeviceId();
        return imei;
	}
	
	/**
	 * Common function for 3 different method. This will call according to logtype and dissent message.
	 *
	 * @param logType : 1 = error, 2 = debug, 3 = info
	 * @param tag : this is unique key to identify the log
	 * @param exception : Exception object after exception happened
	 */
	public static void Log(byte logType, String tag, Exception exception)
	{
		switch (logType) 
		{

		// Type 1 goes only to Crashlytics, as a log line plus the exception. A null exception
		// throws NullPointerException.
		case 1:
			Crashlytics.log(Log.ERROR, tag, ""+exception.getMessage());
			Crashlytics.logException(exception);
			break;
		case 2:
			// Debug output is suppressed when the current server is production.
			if (StringConstant.Server.PRODUCTION != StringConstant.CURRENT_SERVER) {   
				Log.d(tag, ""+exception.getMessage());
			}
			break;
		case 3:
			Log.i(tag, ""+exception.getMessage());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Common function for 3 different method. This will call according to logtype and dissent message.
	 *
	 * @param logType : 1 = error, 2 = debug, 3 = info
	 * @param tag : this is unique key to identify the log
	 * @param sMsg : Message to be shown
	 * @param exception : Exception object after exception happened
	 */
	public static void Log(byte logType, String tag, String sMsg, Exception exception)
	{
		// Unknown log types fall through with ERROR priority, so they still reach Crashlytics.
		int priority = Log.ERROR;
		switch (logType) 
		{
		
		case 1:
			priority = Log.ERROR;
			Log.e(tag, sMsg+" "+exception.getMessage());
			break;
		case 2:
			if (StringConstant.Server.PRODUCTION != StringConstant.CURRENT_SERVER) {   
				priority = Log.DEBUG; 
				Log.d(tag, sMsg+" "+exception.getMessage());
			}else
				return;
			break;
		case 3:
			priority = Log.INFO;
			Log.i(tag, sMsg+" "+exception.getMessage());
			break;
		default:
			break;
		}
		
		// Every type except production debug is also recorded in Crashlytics with its exception.
		Crashlytics.log(priority, tag, sMsg+" "+exception.getMessage());
		Crashlytics.logException(exception);
		
	}
	
	/**
	 * Used to create the log.
	 *
	 * @param logType : 1 = error, 2 = debug, 3 = info
	 * @param tag : this is unique key to identify the log
	 * @param message : Message to be shown in the log.
	 */
	public static void Log(byte logType, String tag, String message)
	{
		switch (logType) 
		{
		case 1:
			// A null or empty message is replaced by a fixed error line, so the call still leaves
			// a trace.
			if(message != null && !message.isEmpty()) 
				Log.e(tag, message);
			else Log.e(tag, "message is null or empty");
			break;
		case 2:
			if (StringConstant.Server.PRODUCTION != StringConstant.CURRENT_SERVER) {   
				if(message != null && !message.isEmpty()) 
					Log.d(tag, message);
				else Log.e(tag, "message is null or empty");
			}
			break;
		case 3:
			if(message != null && !message.isEmpty()) 
				Log.i(tag, message);
			else Log.e(tag, "message is null or empty");
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Get IP address from first non-localhost interface
	 * @param useIPv4  true=return ipv4, false=return ipv6
	 * @return  address or empty string
	 */
	public static String getIPAddress(boolean useIPv4) 
	{
	    String sRet = "";
	    try 
	    {
	        // Returns the first non-loopback address of the requested family, in interface
	        // enumeration order. Any failure during enumeration yields "".
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) 
	        {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) 
	            {
	                if (!addr.isLoopbackAddress()) 
	                {
	                    String sAddr = "";
	                    try
	                    {
	                    	sAddr = addr.getHostAddress().toUpperCase();
	                    }
	                    catch (Exception e)
	                    {
	                    	continue;
	                    }
	                    
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
	                    if (useIPv4) 
	                    {
	                        if (isIPv4) 
	                        {
	                        	return sAddr;
	                        }
	                    } 
	                    else 
	                    {
	                        if (!isIPv4) 
	                        {
	                            // The IPv6 zone suffix after '%' is removed, e.g. "FE80::1%WLAN0"
	                            // becomes "FE80::1".
	                            int delim = sAddr.indexOf('%'); // drop ip6 port suffix
	                            return delim<0 ? sAddr : sAddr.substring(0, delim);
	                        }
	                    }
	                }
	            }
	        }            
	    } 
	    catch (Exception ex) 
	    {
	    	
	    }
	    return sRet;
	}
	
	/**
	 * Advances to the next action of the dynamic path. After the last action, the index resets to
	 * 0 and the app leaves the path. dynamicPathAction must be non-null here.
	 */
	public static void PostNextDynamicPathState()
	{
		ArrayList<String> aActions = StringConstant.dynamicPathAction.getActionsSequence();
		int nLen = StringConstant.dynamicPathAction.getActionsSequence().size();
		++StringConstant.curDynamicPathIndex;
		if(StringConstant.curDynamicPathIndex >= nLen)
		{
			StringConstant.curDynamicPathIndex = 0;
			StringConstant.curDynamicPathAction = null;
			StringConstant.onDynamicPath = false;
			Log.e("FunctionsHelper" ,"Going off dynamic path because exhausted");
		}
		else
		{
			String sNextAction = aActions.get(StringConstant.curDynamicPathIndex);
			StringConstant.curDynamicPathAction = StringConstant.actionList.get(sNextAction);
		}
	}
	
	public static boolean isPollCompleted()
	{
		boolean bRet = false;
		int nCompletedPoll = getNumOfCompletedPoll();
		// Zero completed polls always gives false, even when the path holds no polls.
		if(nCompletedPoll != 0)
		{
			int nPoll = getNumOfPollInDynamicPath();
			if(nPoll == nCompletedPoll)
			{
				bRet = true;
			}
		}
		return bRet;
	}
	
	private static int getNumOfCompletedPoll()
	{
		int nRet = 0;
		try 
		{
			ArrayList<String> aCompletedActions = StringConstant.userInfoInst.getCompletedActions();
			if(aCompletedActions.size() != 0)
			{
				Iterator<String> it = aCompletedActions.iterator();
				while(it.hasNext())
				{
					String sAction = it.next();
					if(sAction != null)
					{
						// getActionType returns null for unknown actions, which makes
						// equalsIgnoreCase throw. The catch below logs it and returns the count
						// reached so far.
						String sType = getActionType(sAction);
						if(sType.equalsIgnoreCase("poll"))
						{
							++nRet;
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
			Log((byte) 1, TAG+":getNumOfCompletedPoll", e);
		}
		
		return nRet;
	}
	
	private static int getNumOfPollInDynamicPath()
	{
		int nRet = 0;
		if(StringConstant.dynamicPathAction != null)
		{
			nRet = StringConstant.dynamicPathAction.getNumOfPollInDynamicPath();
		}
		return nRet;
	}
	
	private static String getActionType(String sAction)
	{
		String sRet = null;
		Action oAction = StringConstant.actionList.get(sAction);
		if(oAction != null)
		{
			sRet = oAction.getType();
		}
		return sRet;
	}

	
	
	/**
	 * Post next compound path state.
	 */
	public static void PostNextCompoundPathState()
	{
		// Mirrors PostNextDynamicPathState for the compound path. compoundPathAction must be
		// non-null on entry.
		ArrayList<String> aActions = StringConstant.compoundPathAction.getActionsSequence();
		int nLen = StringConstant.compoundPathAction.getActionsSequence().size();
		++StringConstant.curCompoundPathIndex;
		if(StringConstant.curCompoundPathIndex >= nLen)
		{
			StringConstant.curCompoundPathIndex = 0;
			StringConstant.compoundPathAction = null;
			StringConstant.onCompoundPath = false;
			Log.e("FunctionsHelper" ,"Going off compound path because exhausted");
		}
		else
		{
			String sNextAction = aActions.get(StringConstant.curCompoundPathIndex);
			StringConstant.curCompoundPathAction = StringConstant.actionList.get(sNextAction);
		}
	}

	public static boolean isTablet(Context context) 
	{
		// True for LARGE and XLARGE screen layouts.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Gets the scratch ticket object.
	 * 
	 * @return this will return the scratchTicket information in action list.
	 */
	public static ScratchTicket getScratchTicket()
	{
		// The "scratch_ticket" entry must be a ScratchTicketAction, or the cast throws
		// ClassCastException. A missing entry returns null.
		ScratchTicketAction oAction = (ScratchTicketAction)StringConstant.actionList.get("scratch_ticket");
		return oAction != null ? oAction.getScratchTicket() : null;
	}
	
	/**
	 * Spawns the web view activity to show different urls.
	 *
	 * @param context : From which context want to spawn the activity.
	 * @param bIsExcudleFromDynamicPath : If want exclude this action from dynamic path
	 * @param sUrl : Url to be shown in the webview activity
	 */
	public static void spawnWebviewActivity(Context context, boolean bIsExcudleFromDynamicPath, String sUrl)
	{
		Bundle bundle = new Bundle();
		// WebAdActivity reads these extras under the keys "isexcludedfromdynamicpath" and "url".
		bundle.putBoolean("isexcludedfromdynamicpath", bIsExcudleFromDynamicPath);
		bundle.putString("url", sUrl);
		Intent intent = new Intent(context, WebAdActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/* Calculate the real dimensions*/
	public static PixelVector2 getRealDimensions(ImageView iv)
	{
		int realHeight = iv.getMeasuredHeight();
		int realWidth = iv.getMeasuredWidth();
		int intrinsicHeight = iv.getDrawable().getIntrinsicHeight();
		int intrinsicWidth = iv.getDrawable().getIntrinsicWidth();
		// Fits the drawable inside the measured view while keeping its aspect ratio. The ratios
		// use float division, e.g. a 300x200 view with a 100x100 image compares 2 <= 3 and
		// returns 200x200. A null drawable makes this throw, and an intrinsic size of 0 or -1
		// gives no valid result.
		if ((float) realHeight / intrinsicHeight <= (float) realWidth / intrinsicWidth) 
		{
		    realWidth = realHeight * intrinsicWidth / intrinsicHeight;
		} 
		else
		{
		    realHeight = realWidth * intrinsicHeight / intrinsicWidth;
		}
		return new PixelVector2(realWidth, realHeight);
	}
	/**
	 * gets the offers list from api is it is already not.
	 * made to improve performance of the app.
	 *
	 * @param activity the activity
	 */
	public static void getAppOffers(Activity activity) {
		try {
			// Each offer list is requested only when its config flag is on and the list is null or
			// empty, so repeat calls do not reload cached lists.
			if (StringConstant.configInfo.isIncentFetch()) {
				if (StringConstant.IncentiveOfferList == null
						|| StringConstant.IncentiveOfferList.isEmpty()) {

					AsyncGetAppOffersRequest getAppReq = new 
							AsyncGetAppOffersRequest(true);
					RequestParams params = new RequestParams();
					params.put("OSOpenUDID", getAndroidID(activity));
					getAppReq.getOffers(params);
				}
			}
			if (StringConstant.configInfo.isNonincentFetch()) {
				if (StringConstant.NonincentiveOfferList == null
						|| StringConstant.NonincentiveOfferList.isEmpty()) {

					AsyncGetAppOffersRequest getAppReq = new
							AsyncGetAppOffersRequest(false);
					RequestParams params = new RequestParams();
					params.put("OSOpenUDID", getAndroidID(activity));
					getAppReq.getOffers(params);
				}
			}

			// Native spin offers are not gated by a config flag. Only an empty or null list
			// triggers a new load.
			if (StringConstant.nativeIncentiveSpinOfferList == null
					|| StringConstant.nativeIncentiveSpinOfferList.isEmpty()) {
				new NativexAppOfTheDayWithSpin(activity);
			}
		} catch (Exception e) {
			Log((byte) 1, TAG, "getAppOffers",
					e);
		}
	}
	
	/**
	 * gets the offers list from api is it is already not.
	 * made to improve performance of the app.
	 *
	 * @param activity the activity
	 */
	public static void refetchAppOffers(Activity activity, boolean brefetch) {
		try {
			if (StringConstant.configInfo.isIncentFetch()) {
				// brefetch forces a reload even when the list already has entries.
				if (brefetch || StringConstant.IncentiveOfferList == null
						|| StringConstant.IncentiveOfferList.isEmpty()) {
						Log((byte) 1, TAG, "refetchAppOffers incent" );
						AsyncGetAppOffersRequest getAppReq = new
								AsyncGetAppOffersRequest(true);
						RequestParams params = new RequestParams();
						params.put("OSOpenUDID", getAndroidID(activity));
						getAppReq.getOffers(params);
				}
			}

			if (StringConstant.configInfo.isNonincentFetch()) {
				if (brefetch || StringConstant.NonincentiveOfferList == null 
						|| StringConstant.NonincentiveOfferList.isEmpty()) {

					Log((byte) 1, TAG, "refetchAppOffers nonincent" );
					AsyncGetAppOffersRequest getAppReq = new
							AsyncGetAppOffersRequest(false);
					RequestParams params = new RequestParams();
					params.put("OSOpenUDID", getAndroidID(activity));
					getAppReq.getOffers(params);
				}
			}
			if (StringConstant.nativeIncentiveSpinOfferList == null
					|| StringConstant.nativeIncentiveSpinOfferList.isEmpty()) {
				new NativexAppOfTheDayWithSpin(activity);
			}
		} catch (Exception e) {
			Log((byte) 1, TAG, "getAppOffers",
					e);
		}
	}
}
