/*
 * Requests a reward offer from an offer server for one action, using the device's location and an
 * address reverse-geocoded from it. getOffer takes the location from the context, which must be a
 * DashboardActivity, and starts GetAddressTask. That task looks up one address in the background,
 * then in onPostExecute on the UI thread it either posts the offer request or reports failure. The
 * reply fills moReward and mRewardUrl, which callers read through getReward and getRewardUrl once
 * the listener fires. The listener gets onComplete(true) only when the reply holds a "reward"
 * object, and false on every other path, including geocoding and HTTP failures.
 */
package com.meldavo.httpclient;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.meldavo.DashboardActivity;
import com.meldavo.interfaces.OnPretioCompleteListener;
import com.meldavo.models.AppPref;
import com.meldavo.models.PretioAction;
import com.meldavo.models.PretioReward;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncPretioOffer {

	private static final String TAG = "AsyncPretioOffer";
	
	/**
	 * Built once in the constructor and posted to as a full URL, unchanged for every request from
	 * this instance.
	 */
	private String mUrl;
	/**
	 * Set only when a successful reply has "url". It stays null until then and is not cleared by a
	 * later request, so a reply without "url" leaves the previous value in place.
	 */
	private String mRewardUrl;
	private Context mContext;
	private PretioAction moAction;
	/**
	 * Replaced by a fresh PretioReward just before each post. While a request is in flight,
	 * getReward returns that empty object, and fields are filled only for keys the reply contains.
	 */
	private PretioReward moReward;
	
	/**
	 * Checked for null before every call, so it must be set before getOffer or the outcome is
	 * dropped.
	 */
	private OnPretioCompleteListener mCompleteListenter = null;
	
	public AsyncPretioOffer(Context context, PretioAction oA) {
		moAction = oA;
		// When the "meldavo.pretioServer" system property is unset, System.getProperty returns the
		// given default host, and the fixed path is appended in both cases.
		mUrl = System.getProperty("meldavo.pretioServer", "https://offers.pretio.in/") + "publishers/YOUR_PUBLISHER_ID/api/";
		mContext = context;
		
	}
	
	public void getOffer() {
		// The cast throws ClassCastException for any other context. A null location is not checked
		// here; it fails inside doInBackground's try block and ends as onComplete(false).
		Location loc = ((DashboardActivity)mContext).getLocation();
		// AsyncTask runs doInBackground off the main thread and onPostExecute on the UI thread,
		// where the HTTP call is then started.
		new GetAddressTask().execute(loc);
	}
	
	public String getRewardUrl() {
		return mRewardUrl;
	}
	
	public PretioReward getReward() {
		return moReward;
	}
	
	public void setOnCompleteListener(OnPretioCompleteListener listener) {
		mCompleteListenter = listener; 
	}
	
	// =================================================================================
	
	private class GetAddressTask extends AsyncTask<Location, Void, String> 	{
		
		/**
		 * Set only when the geocoder returns at least one address. onPostExecute decides on this
		 * field, not on the returned string.
		 */
		private Address mAddress;
		
		@Override
		protected String doInBackground(Location... params) {
			// The default locale makes the geocoder return city and country names in the device's
			// language, and those names are sent as "city" and "state".
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			
			// Get the current location from the input parameter list
			Location loc = params[0];
			
			// Create a list to contain the result address
			List <Address> addressList = null;
			
			try {
				/*
				 * Return 1 address.
				 */
				addressList = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			} catch (IOException e1) {
				FunctionsHelper.Log((byte) 1, TAG, "IO Exception " + e1.getMessage());
				// Each error path returns a message and leaves mAddress null, so onPostExecute
				// reports false.
				return ("IO Exception trying to get address");
			} catch (IllegalArgumentException e2) {
				String errorString = "Illegal arguments " +	Double.toString(loc.getLatitude()) + " , " + Double.toString(loc.getLongitude()) + " passed to address service";
				FunctionsHelper.Log((byte) 1, TAG, errorString);
				return errorString;
			} catch (Exception e3) {
				FunctionsHelper.Log((byte) 1, TAG, e3.getMessage());
				return e3.getMessage();
			}
			
			// If the reverse geocode returned an address
			if (addressList != null && addressList.size() > 0) {
				// Get the first address
				mAddress = addressList.get(0);
				
				/*
				 * Format the first line of address (if available), city, and country name.
				 */
				String addressText = String.format(
							"%s, %s, %s", 
							mAddress.getMaxAddressLineIndex() > 0 ? mAddress.getAddressLine(0) : "",
							mAddress.getLocality(),
							mAddress.getCountryName()
				);
				
				// With getMaxAddressLineIndex of 0 the first part is empty, giving ", City,
				// Country". onPostExecute receives this text but does not use it.
				return addressText;
			}
			return "No address found";
		}

		/**
		 * This method overrides AsyncTask.onPostExecute even without the annotation, and it calls
		 * the inner getOffer below, not the outer one.
		 */
		protected void onPostExecute(String address) {
			if (null != mAddress)
				 getOffer();
			else
				if (mCompleteListenter !=null)
					mCompleteListenter.onComplete(false);
		}
		
		/**
		 * Because it runs on the UI thread, it reads the activity's location and the preference
		 * values at the moment the address lookup finishes.
		 */
		private void getOffer() {
			RequestParams params = new RequestParams();		
			params.put("user_id", AppPref.getInstance().getUUID());
			params.put("ip", FunctionsHelper.getIPAddress(true));
			params.put("width", Integer.toString(StringConstant.nScreenX));
			params.put("height", Integer.toString(StringConstant.nScreenY));
			params.put("publisher_id", "MeldaVo");
			params.put("event_name", moAction.getEvent());
			params.put("icon", moAction.getIconUrl());
			// The location is read again here, not reused from the lookup, so lat and lng can
			// differ from the geocoded address if the location changed meanwhile.
			Location mCurrentLocation = ((DashboardActivity)mContext).getLocation();
			params.put("lat", Double.toString(mCurrentLocation.getLatitude()));
			params.put("lng", Double.toString(mCurrentLocation.getLongitude()));
			String sCountry = mAddress.getCountryName();
			String sTmp = mAddress.getLocality();
			// A missing locality falls back to the country name. For example, an address with no
			// locality in a country named X is sent with "city" set to X. "state" falls back the
			// same way.
			if (null != sTmp)
				params.put("city", sTmp);
			else
				params.put("city", sCountry);
			sTmp = mAddress.getAdminArea();
			if (null != sTmp)
				params.put("state", sTmp);
			else
				params.put("state", sCountry);
			// country_code and zip are left out when the geocoder has no value for them.
			sTmp = mAddress.getCountryCode();
			if (null != sTmp)
				params.put("country_code", sTmp);
			sTmp = mAddress.getPostalCode();
			if (null != sTmp)
				params.put("zip", sTmp);
			String sEmail = AppPref.getInstance().getPlayStoreEMail();
			params.put("email", sEmail);
			params.put("tags", moAction.geTags());
			String sPostback = "http://www.postback.example";
			try {
				// UTF-8 is a charset every Java platform must support, so the catch is not reached
				// in practice. If it were, "postback" would simply be left out.
				params.put("postback", URLEncoder.encode(sPostback, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			moReward = new PretioReward();
			MeldavoHttpClient.basicPost(mUrl, params, new AsyncHttpResponseHandler() {
		    	 @Override
		    	    public void onStart() {}  
	
		         @Override
		         public void onSuccess(int nStatus, String response) {  
		        	 try {
		        		 // A 204 status or an empty body reports false without any parsing.
		        		 if (204 != nStatus && null != response && !response.isEmpty()) {
		        			 JSONObject mainJson = new JSONObject(response);
			        		 if (mainJson.has("url")) {
				        			mRewardUrl = mainJson.getString("url");
				        	 }
			        		 // Each reward field is copied only when present, so absent keys keep
			        		 // whatever a new PretioReward holds.
			        		 if (mainJson.has("reward")) {
			        			JSONObject jsReward = mainJson.getJSONObject("reward");
			        			if (jsReward.has("id")) {
			        				moReward.setId(jsReward.getString("id"));
					        	 }		   
			        			if (jsReward.has("band")) {
			        				moReward.setBand(jsReward.getString("band"));
					        	 }	
			        			if (jsReward.has("label")) {
			        				moReward.setLabel(jsReward.getString("label"));
					        	 }	
			        			if (jsReward.has("tagline")) {
			        				moReward.setTagline(jsReward.getString("tagline"));
					        	 }	
			        			if (jsReward.has("created")) {
			        				moReward.setCreated(jsReward.getString("created"));
					        	 }	
			        			if (jsReward.has("duration")) {
			        				moReward.setDuration(jsReward.getString("duration"));
					        	 }	
			        			if (jsReward.has("expiration")) {
			        				moReward.setExpiration(jsReward.getString("expiration"));
					        	 }	
			        			if (jsReward.has("redeem_delay")) {
			        				moReward.setRedeemDelay(jsReward.getString("redeem_delay"));
					        	 }	
			        			if (jsReward.has("points")) {
			        				moReward.setPoints(jsReward.getString("points"));
					        	 }	
			        			if (jsReward.has("quantity")) {
			        				moReward.setQuantity(jsReward.getString("quantity"));
					        	 }
			        			if (jsReward.has("tags")) {
			        				ArrayList<String> aTags = new ArrayList<String>();
			        				JSONArray jsaTags = jsReward.getJSONArray("tags");
			        				// Tags are copied in array order into a new list that replaces
			        				// any earlier list.
			        				for (int i = 0; i < jsaTags.length(); i++) {
			        					aTags.add(jsaTags.getString(i));
			        				}
			        				moReward.setTags(aTags);
			        	        } 
			        			if (jsReward.has("images")) {
			        				JSONObject jsImages = jsReward.getJSONObject("images");
			        				if (jsImages.has("icon")) {
			        					moReward.setIconUrl(jsImages.getString("icon"));
							        } 
			        				if (jsImages.has("small")) {
			        					moReward.setSmallUrl(jsImages.getString("small"));
							        } 
			        				if (jsImages.has("large")) {
			        					moReward.setLargeUrl(jsImages.getString("large"));
							        } 
			        				if (jsImages.has("square")) {
			        					moReward.setSquareUrl(jsImages.getString("square"));
							        }
			        			}
			        			// true is reported only when a "reward" object is present. A body
			        			// without one reports false, though mRewardUrl may still have
			        			// been set.
			        			if (mCompleteListenter !=null)
			    					mCompleteListenter.onComplete(true);
			        		 } else if (mCompleteListenter !=null)
			        			mCompleteListenter.onComplete(false);
		        		 } else
		        			if (mCompleteListenter !=null)
		    					mCompleteListenter.onComplete(false);
		         	} catch (Exception e) {
		         		// An exception partway through parsing reports false, but moReward may
		         		// already hold some fields and mRewardUrl may already be set.
		         		if (mCompleteListenter !=null)
	    					mCompleteListenter.onComplete(false);
		         		FunctionsHelper.Log((byte) 1, TAG, e);	
		         	}
		         }
		         
		         @Override
		         public void onFailure(Throwable error, String content) {
		        	 // An HTTP failure reports false. onStart and onFinish are empty, so no
		        	 // progress dialog is shown for this request.
		        	 if (mCompleteListenter !=null)
	    					mCompleteListenter.onComplete(false);
		         }
		            
		         @Override
		         public void onFinish() {
		         }
	
		     });
		}
	};
}
