/*
 * Wraps an AdColony V4VC video ad for the dashboard. The constructor configures the SDK, sets the
 * stored UUID as its custom ID, locks phones to portrait and registers this object as the reward
 * listener. playVideoAdColony polls ad readiness every 500 ms, using a retry budget. It then
 * either plays the video, shows a watch prompt, or shows a finished popup. When AdColony reports a
 * result, onAdColonyV4VCReward calls forceReward to post a signed completeVideo request, offers
 * another video or a finished popup, and refreshes the daily status. The skip buttons advance the
 * compound or dynamic path state kept in static fields of StringConstant.
 */
package com.meldavo.adcolony;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.httpclient.AsyncGetDailyStatus;
import com.meldavo.httpclient.AsyncUserStatusRequest;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.models.VideoAdcolonyAction;
import com.meldavo.popup.PopupVideoFinished;
import com.meldavo.popup.PopupWatchVideo;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyVideo implements AdColonyV4VCListener
{
	private static final String TAG = "AdColonyVideo";

	/**
	 * Owner of every popup, dialog and request; the callbacks check that it is not finishing
	 * before they touch the UI.
	 */
	private DashboardActivity mActivity;
	
	/**
	 * Set by playVideoAdColony and re-enabled by enableOptions, but only when a progress bar was
	 * also passed.
	 */
	private View row;
	private ProgressBar pre_videoLoader;
	/**
	 * Replaced by a new instance after each reward so that the available views are read again for
	 * the next prompt.
	 */
	private AdColonyV4VCAd ad;
	/**
	 * properties, vc_name and total_amount are only used by setResultsText, which writes them to a
	 * private file.
	 */
	private Properties properties = new Properties();
	private String vc_name = "credits";
	private int total_amount;
	
	/**
	 * When true, skip buttons do not advance the dynamic path; the compound path still advances
	 * either way.
	 */
	private boolean mbisExcludedFromDynamicPath = false;

	/**
	 * Assigned only when the action's type is "video_adcolony"; it supplies promptMore and
	 * entries, and while it is null, forceReward sends nothing.
	 */
	private VideoAdcolonyAction mVideoAction = null;
	/**
	 * Counts down across polls: values 4, 3, 2 and 1 each allow a repost, so there are up to five
	 * checks, about 2.5 seconds apart in total, before the finished popup. Only the constructor
	 * sets it, so a later call on the same instance starts with whatever retries remain.
	 */
	private int mnRetry = 4;

	public AdColonyVideo(DashboardActivity activity, Action oAction)
	{
		FunctionsHelper.Log((byte) 1, TAG, "constructor");
		mnRetry=4;

		mActivity = activity;
		
		if(null!=oAction)
		{
			if(oAction.getType().equals("video_adcolony"))
			{
				mVideoAction = (VideoAdcolonyAction) oAction;
			}
		}
		
		// Configures the SDK with a client options string, an app id and the zone id from
		// StringConstant before any ad object is created.
		AdColony.configure(activity, "version:1.0,store:google", "YOUR_ADCOLONY_APP_ID", StringConstant.ADCOLONY_VIDEO_ZONE_ID);

		// Ties the SDK to the same stored UUID that forceReward sends as uuid.
		AdColony.setCustomID(AppPref.getInstance().getUUID());

		// Only phones are locked to portrait; tablets keep whatever orientation the activity had.
		if(!AdColony.isTablet())
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ad = new AdColonyV4VCAd();

		// Registering this object is what routes video results to onAdColonyV4VCReward.
		AdColony.addV4VCListener(this);
	}

	/**
	 * Always returns true; all real work happens later on the handler. A non-null progress bar
	 * means play as soon as the ad is ready, while a null one shows a PopupWatchVideo prompt
	 * first.
	 */
	public boolean playVideoAdColony(final ProgressBar progressBar, View currentrow, boolean bIsExcludedFromDynamicPath)
	{
		pre_videoLoader = progressBar;
		row = currentrow;
		mbisExcludedFromDynamicPath = bIsExcludedFromDynamicPath;
		
		try
		{

			if(progressBar != null)
				pre_videoLoader.setVisibility(View.VISIBLE);

			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// on a thread that has one, such as the main thread.
			final Handler handler = new Handler();
				
			final Runnable r = new Runnable()
			{
				public void run()
				{
					if((mActivity == null) || (mActivity.isFinishing()))
					{
						return;
					}
					
					boolean bReady = ad.isReady();
					int nVideo = ad.getAvailableViews();
					// An ad that is not ready, or that has zero available views, triggers another
					// check 500 ms later until the budget runs out.
					if(!bReady || nVideo==0)
					{
						if(mnRetry-- > 0)
						{
							handler.postDelayed(this, 500);
						}
						else
						{
							if((mActivity == null) || (mActivity.isFinishing()))
							{
								return;
							}
							
							PopupVideoFinished popup = new PopupVideoFinished(mActivity, 2, mbisExcludedFromDynamicPath);
							if (!mActivity.isFinishing()) 
							{
								popup.show();
								enableOptions();
							}
						}
					}
					else
					{
						if(progressBar != null)
							pre_videoLoader.setVisibility(View.GONE);
						
						boolean bPrompt = ad.getAvailableViews()!=0;
						
						if(bPrompt)
						{
							// With a progress bar, the video plays at once behind a progress
							// dialog, which the reward callback dismisses.
							if(progressBar != null)
							{
								LTWProgressDialog.show(mActivity);
								ad.show();
							}
							else
							{
								if(null != mVideoAction)
								{
									bPrompt = mVideoAction.getPromptMore();
								}
							
								final PopupWatchVideo popup = new PopupWatchVideo(mActivity, false);
								popup.show();
								
								popup.getSkipButton().setOnClickListener(new View.OnClickListener() {
						    		
									@Override
									public void onClick(View v)
									{				
										if((mActivity != null) && (!mActivity.isFinishing()))
										{
											if (popup.isShowing()) 
											{
										    	popup.dismiss();
											}

											// The compound path takes priority: its state advances
											// and its stored action runs through a shared factory
											// that is created on first use. Otherwise the dynamic
											// path advances unless this play was excluded from it.
											if(StringConstant.onCompoundPath)
										    {
										    	FunctionsHelper.PostNextCompoundPathState();
										    	
										    	Action oAction = StringConstant.compoundPathAction;
										    	if(null!=oAction)
										    	{
										    		if(StringConstant.actionControllerFactory == null)
										    		{
										    			StringConstant.actionControllerFactory = new ActionControllerFactory();
										    		}
										    		// The controller is chosen by the action's type
										    		// string and is handed the tapped view.
										    		ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
										    		oActionController.execute(mActivity,null,null,v,oAction);
										    	}
										    }
										    else
										    {
										    	if(!mbisExcludedFromDynamicPath)
										    	{
										    		if(StringConstant.onDynamicPath)
										    		{
										    			FunctionsHelper.PostNextDynamicPathState();
										    			
										    			Action oAction = StringConstant.actionList.get("dynamic_path");
										    			if(null!=oAction)
										    			{
										    				if(StringConstant.actionControllerFactory == null)
										    				{
										    					StringConstant.actionControllerFactory = new ActionControllerFactory();
										    				}
										    				ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
										    				oActionController.execute(mActivity, null, null, v,oAction);
										    			}
										    		}
										    	}
										    }
										}
									}
								});
								
								popup.getPlayButton().setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) 
									{				
										if((mActivity != null) && (!mActivity.isFinishing()))
										{
											if (popup.isShowing()) 
											{
										    	popup.dismiss();
											}
											LTWProgressDialog.show(mActivity);
									    	// The play button dismisses the prompt, then shows the
									    	// progress dialog before the video starts, matching
									    	// the path taken when a progress bar is given.
									    	ad.show();
										}
									}
								});
								enableOptions();
							}
						}
						else
						{
							// No more videos available
							if((mActivity == null) || (mActivity.isFinishing()))
							{
								return;
							}
							
							PopupVideoFinished popup = new PopupVideoFinished(mActivity, 2, mbisExcludedFromDynamicPath);
							popup.show();
							enableOptions();
						}
					}
				}
			};
			// Even the first readiness check waits 500 ms.
			handler.postDelayed(r, 500);
		}
		catch(Exception e){}
		
		return true;
	}
	
	/**
	 * Re-enables the row only when a progress bar was passed; an exception from setEnabled, such
	 * as one caused by a missing row, is logged instead of raised.
	 */
	private void enableOptions()
	{	
		if(pre_videoLoader != null)
		{
			try
			{
				row.setEnabled(true);
			}catch(Exception e)
			{

				FunctionsHelper.Log((byte) 1, "AD-COLONY: enableOptions e=", e);
			}

		}

	}
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
	{
		FunctionsHelper.Log((byte) 2,TAG, "AD-COLONY: Success=" + reward.success() + " Name=" + reward.name() + " Amount=" + reward.amount());

		// If the activity is gone, no reward request or popup is made; only the row is re-enabled.
		if((mActivity == null) || (mActivity.isFinishing()))
		{
			enableOptions();
			return;
		}

		// Closes the progress dialog shown just before ad.show().
		LTWProgressDialog.dismiss();		

		// The fresh ad object is what the getAvailableViews check below reads.
		ad = new AdColonyV4VCAd();

		if(reward.success())
		{
			// The server credit request is sent before any popup, so it does not depend on the
			// user's next choice.
			forceReward();

			AnalyticsManager.getInstance().LogVideoCompletedInDynamicPath();

			// Defaults to prompting for another video when no video action is set.
			boolean bPrompt = true;
			if(null != mVideoAction)
			{
				bPrompt = mVideoAction.getPromptMore();
			}
			
			if(null != mActivity)
			{
				if(!bPrompt)
				{
					PopupVideoFinished popup = new PopupVideoFinished(mActivity, 1, mbisExcludedFromDynamicPath);
					popup.show();
				}
				else
				{
					// The next-video prompt appears only while views remain; otherwise a finished
					// popup is shown.
					if(ad.getAvailableViews()!=0)
					{
						final PopupWatchVideo popup = new PopupWatchVideo(mActivity, true);
						popup.show();
						popup.getSkipButton().setOnClickListener(new View.OnClickListener() {
				    		
							@Override
							public void onClick(View v)
							{		
								if(mActivity != null)
								{
									if (popup.isShowing()) 
									{
								    	popup.dismiss();
									}
									
									if(StringConstant.onCompoundPath)
								    {
								    	FunctionsHelper.PostNextCompoundPathState();
								    	
								    	Action oAction = StringConstant.compoundPathAction;
								    	if(null!=oAction)
								    	{
								    		if(StringConstant.actionControllerFactory == null)
								    		{
								    			StringConstant.actionControllerFactory = new ActionControllerFactory();
								    		}
								    		
								    		ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
								    		oActionController.execute(mActivity,null,null,v,oAction);
								    	}
								    }
								    else
								    {
								    	if(!mbisExcludedFromDynamicPath)
								    	{
								    		if(StringConstant.onDynamicPath)
								    		{
								    			FunctionsHelper.PostNextDynamicPathState();
								    			
								    			Action oAction = StringConstant.actionList.get("dynamic_path");
								    			if(null!=oAction)
								    			{
								    				if(StringConstant.actionControllerFactory == null)
								    				{
								    					StringConstant.actionControllerFactory = new ActionControllerFactory();
								    				}
								    				ActionController oActionController = StringConstant.actionControllerFactory.construct(mActivity, null, null, oAction.getType());
								    				oActionController.execute(mActivity, null, null, v,oAction);
								    			}
								    		}
								    	}
								    }
								}
							}
						});
						
						// Playing the next video shows the progress dialog again, and its result
						// comes back through this same callback, which can repeat the loop.
						popup.getNextVideoButton().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{				
								if(mActivity != null)
								{
									if (popup.isShowing()) 
									{
								    	popup.dismiss();
									}
									LTWProgressDialog.show(mActivity);
							    	ad.show();
								}
							}
						});
					}
					else
					{
						PopupVideoFinished popup = new PopupVideoFinished(mActivity, 1, mbisExcludedFromDynamicPath);
						popup.show();
					}
				}
			}

			// Refreshes the user status after each successful reward.
			AsyncGetDailyStatus dailyStatusRequest = new AsyncGetDailyStatus(mActivity);
			dailyStatusRequest.getUserstatusOnlyRequest(false);

		}
		else
		{
			// A failed reward shows an error dialog; in both cases the row is re-enabled below.
			FunctionsHelper.showErrorDialog("Oops!", "virtual currency rewards are unavailable.", mActivity);
		}
		enableOptions();
	}

	/**
	 * Inflates its own copy of activity_video_zone, sets the totals text on it, and stores vc_name
	 * and total_amount in vc_info.properties.
	 */
	public void setResultsText()
	{
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_video_zone, null, false);
		TextView results = (TextView) view.findViewById(R.id.results_view);
		results.setText("Earn game currency by watching videos!\nTotal amount earned: " + total_amount + " " + vc_name + ".");

		properties.setProperty("vc_name", vc_name);
		properties.setProperty("total_amount", "" + total_amount);

		try
		{
			// Mode 0 is Context.MODE_PRIVATE, so the file is private to the app and overwritten on
			// each save.
			OutputStream outfile = mActivity.openFileOutput("vc_info.properties", 0);

			properties.store(outfile, "vc info");

			outfile.close();

		}
		catch(Exception e)
		{}
	}

	/**
	 * Wraps the support action bar in ActionBarMeldavo, sets the title and points, and animates
	 * the counter only when pointsInc is true.
	 */
	private void setActionBar(String title, int points, boolean pointsInc)
	{
		
		// Create actionbar title and points
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(mActivity, actionBar);

		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(points);
		// animate increasing the points counter
		if(pointsInc == true)
		{
			ltw_actionbar.animateCounter();
		}

	}

	/**
	 * Posts the completion to the server with a transaction id and an MD5 verifier so the server
	 * can credit entries.
	 */
	private void forceReward()
	{
		RequestParams params = new RequestParams();
		
		params.put("version", StringConstant.VERSION_API_LATEST);
		
		StringBuffer sb = null;

		String uuid = AppPref.getInstance().getUUID();
		// uuid is omitted when empty, yet it still goes into the verifier string as an empty
		// field.
		if(!uuid.equalsIgnoreCase(""))
		{
			params.put("uuid", uuid);
		}
		
		// The timestamp-based transaction id is sent and is also one field of the verifier.
		String sTransId = "LTWMobileReward-" + FunctionsHelper.getTimeStamp();
		params.put("transId", sTransId);
		
		String sPartner = "AdColony";
		params.put("partner", sPartner);
		
		//set entries
		if(null == mVideoAction)
		{
			FunctionsHelper.Log((byte) 1, TAG, "mVideoAction is null");
		}
		else
		{

			long nEntries = mVideoAction.getEntries();
			params.put("entries", Long.toString(nEntries));

			// Joins the fields with colons in a fixed order: store URL, uuid, transId, partner and
			// entries. With 5 entries, the string ends in ":AdColony:5".
			String sVerifier = StringConstant.kAppStoreURL + ":" + uuid + ":" + sTransId + ":" + sPartner + ":" + Long.toString(nEntries);
			byte[] bytesOfMessage;
			byte[] thedigest = null;
			MessageDigest md;
			
			try
			{
				// The verifier is hashed as the UTF-8 bytes of the string with MD5.
				bytesOfMessage = sVerifier.getBytes("UTF-8");
				md = MessageDigest.getInstance("MD5");
				thedigest = md.digest(bytesOfMessage);
				
			} catch (NoSuchAlgorithmException e2) {
				e2.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			sb = new StringBuffer();
			for(int i = 0; i < thedigest.length; i++) 
			{
				// Turns each byte into two hex digits. Adding 0x100 forces three digits and
				// substring(1) drops the leading 1, so 0x0a becomes 266, then "10a", then "0a",
				// and -1 masks to 255, becomes "1ff", then "ff".
				sb.append(Integer.toString((thedigest[i] & 0xff) + 0x100, 16).substring(1));
			}
			
			params.put("verifier", sb.toString());
			
			AnalyticsManager.getInstance().LogVideoCompletedInDynamicPath();

			// The POST runs asynchronously; its result only affects the action bar and the stored
			// user status.
			MeldavoHttpClient.post("completeVideo", params, new AsyncHttpResponseHandler(){
		    	
		        @Override
		        public void onStart() 
		        {
		        }
		        
		        @Override
		        public void onFinish() 
		        {
		        }
		        
		        @Override
		        public void onSuccess(String response)
		        {
		        	try
					{
		        		FunctionsHelper.Log((byte) 3, "BRIGHTROLL_TAG",response.toString());
		        		
		        		JSONObject mainJson = new JSONObject(response);
		        		
		        		try
						{
		        			boolean bForcedReward;
		        			// The status is only updated when reward_forced is present and true
		        			// and user_status is also present.
		        			if(mainJson.has("reward_forced") && (bForcedReward = mainJson.getBoolean("reward_forced")))
		        			{
		        				if(mainJson.has("user_status"))
	        					{
	        						// getUserStatus runs first, then the action bar reads
	        						// StringConstant.USER_EARNED_ENTRIES and animates the counter.
	        						AsyncUserStatusRequest.getUserStatus(mainJson.getJSONObject("user_status"), mActivity);
	        						setActionBar(mActivity.getResources().getString(R.string.heading_earn_entries),StringConstant.USER_EARNED_ENTRIES,true);
	        					}
		        			}
						}
						catch(Exception ex)
						{
							FunctionsHelper.Log((byte) 1, "BRIGHTROLL_TAG:" + response, ex);
						}
						
		        	}
		        	catch(JSONException ex)
					{
						FunctionsHelper.Log((byte) 1, "BRIGHTROLL_TAG:" + response, ex);
					}
					catch(Exception ex)
					{
						FunctionsHelper.Log((byte) 1, "BRIGHTROLL_TAG:" + response, ex);
					}
		        	
		        }
		            
		        @Override
		        public void onFailure(Throwable error,String content) 
		        {

					// The failure body is logged only when one was returned.
					if((null!=content))
					{
						try
						{
							FunctionsHelper.Log((byte) 1, "BRIGHTROLL_TAG", content);
						}
						catch(Exception ex)
						{
						}
					}
	        	}
			});
		 }
	}
}
