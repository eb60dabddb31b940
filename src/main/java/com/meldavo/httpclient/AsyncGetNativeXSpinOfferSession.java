/*
 * Requests a session id from a remote tracking service on a background thread and reports success
 * to a NativexAppOfTheDayWithSpin callback. getSession builds a JSON body from device and stored
 * identifiers, posts it, then reads the reply as JSON, falling back to XML if JSON parsing throws.
 * The id is stored in the static StringConstant.spinSessionId, which other code shares. When that
 * id is non-empty the callback's getSessionComplete runs; otherwise the whole request is scheduled
 * again on the main looper after StringConstant.NativexOfferretry milliseconds.
 */
package com.meldavo.httpclient;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meldavo.models.AppPref;
import com.meldavo.nativex.NativexAppOfTheDayWithSpin;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AsyncGetNativeXSpinOfferSession {
	private static final String TAG = "AsyncGetNativeXSpinOfferSession";
	private Activity mActivity;
	private String mUrl;
	private NativexAppOfTheDayWithSpin moCallback;

	/**
	 * The activity is kept for the Android ID lookup; the URL is passed through
	 * StringConstant.nativexUrl only when the request is built.
	 */
	public AsyncGetNativeXSpinOfferSession(NativexAppOfTheDayWithSpin oParent,
			Activity mActivity) {
		this.moCallback = oParent;
		this.mActivity = mActivity;
		this.mUrl = "http://api.w3i.com/PublicServices/MobileTrackingApiRestV1.svc/Session/Get";

	}

	/**
	 * Holds the last argument to getSession so the delayed retry can repeat the call; the request
	 * body itself is rebuilt from device data on every attempt.
	 */
	private StringEntity mEntity;
	 /**
	  * Posted to the main looper, so each run only starts a fresh worker thread through
	  * getSession.
	  */
	 private  Runnable retryGetSession = new Runnable() {
	     public void run() {
	    	 getSession(mEntity);
	     }
	 };

	/**
	 * Returns at once; the request, the parsing and the getSessionComplete call all happen on the
	 * new thread, not the caller's.
	 */
	public void getSession(StringEntity entity) {
		mEntity = entity;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				String isOnCellNetwork = "true";
				// The body is assembled by hand, so every appended piece must keep quotes, commas
				// and braces balanced; the UDIDs array holds exactly two objects.
				StringBuffer data = new StringBuffer("{ ");
		        data.append("\"DeviceGenerationInfo\":\"").append(android.os.Build.MODEL).append("\"");
		        data.append(", \"PublisherSDKVersion\":\"API\"");
		        data.append(", \"IsUsingSdk\":false");
		        data.append(", \"PublisherUserId\":\"").append(AppPref.getInstance().getUUID()).append("\"");
		        data.append(", \"OSVersion\":\"").append(android.os.Build.VERSION.RELEASE).append("\"");
		        data.append(", \"ClientIp\":\"203.0.113.10\"");
		        data.append(", \"UDIDs\":[ ");
		        data.append("{ \"Value\":\"").append(AppPref.getInstance().getIDFA()).append("\", \"Type\":12 }");
		        data.append(", { \"Value\":\"").append(FunctionsHelper.getAndroidID(mActivity)).append("\", \"Type\":4 } ");
		        data.append(" ]");
		        data.append(", \"AppId\":\"").append("YOUR_NATIVEX_APP_ID").append("\"");
		        // isOnCellNetwork is always "true" here, so IsOnCellular is always sent as true.
		        if (isOnCellNetwork != null)
		        {
		            data.append(", \"IsOnCellular\":").append(isOnCellNetwork);
		        }
		        data.append(" }");

				try {

					
					StringEntity data1 = new StringEntity(data.toString());
					HttpPost httpPost = new HttpPost(StringConstant.nativexUrl(mUrl));
					HttpParams params = new BasicHttpParams();
					// The connection timeout is 20000 ms, that is 20 seconds.
					params.setIntParameter("http.connection.timeout", 20000);
					httpPost.setParams(params);
					// add header
					httpPost.setHeader("accept", "application/json");
					data1.setContentType("application/json;charset=UTF-8");
					httpPost.setEntity(data1);
					HttpResponse response = httpClient.execute(httpPost);
					BufferedReader reader = null;
					if (response != null) {
						try {
							reader = new BufferedReader(new InputStreamReader(
									response.getEntity().getContent(), "UTF-8"));

							StringBuilder builder = new StringBuilder();
							// The whole reply is collected, with "\n" added after each line,
							// before any parsing starts.
							for (String line = null; (line = reader.readLine()) != null;) {
								builder.append(line).append("\n");
							}
							String strResponse = builder.toString();
							try {
								JSONObject oRespond = null;
								oRespond = new JSONObject(strResponse);
								// If the reply is valid JSON but has no Session object,
								// spinSessionId keeps its previous value and the XML path is not
								// tried.
								if (oRespond.has("Session")) {
									JSONObject oSession = oRespond
											.getJSONObject("Session");
									// The string form wins; a numeric SessionId such as 42 becomes
									// "42" through Long.toString.
									if (oSession.has("SessionIdAsString")) {
										StringConstant.spinSessionId = oSession.getString("SessionIdAsString");
									}																
									else if (oSession.has("SessionId")) {
									StringConstant.spinSessionId = Long.toString(oSession.getLong("SessionId"));									
									}
								}

							} catch (Exception e) {
								FunctionsHelper
										.Log((byte) 1, TAG, ":onSuccess e=", e);
								try
								{
							// Runs only when JSON parsing threw; it takes the first
							// CreateSessionResultsDCv1 element and reads the text of its first
							// SessionIdAsString child, or else of its first SessionId child.
							DocumentBuilderFactory dbf = DocumentBuilderFactory
									.newInstance();
							// Do not expand entities declared in the server response
							dbf.setExpandEntityReferences(false);
							DocumentBuilder db = dbf.newDocumentBuilder();
							InputStream istr = new ByteArrayInputStream(
									strResponse.getBytes("UTF-8"));
							Document doc = db.parse(istr);

							XPathExpression expr = XPathFactory.newInstance().newXPath().compile("//CreateSessionResultsDCv1");
							Object node = expr.evaluate(doc,
									XPathConstants.NODE);
							Element elt = (Element) node;
							
							NodeList nodeList = null;
							 nodeList  = elt.getElementsByTagName("SessionIdAsString");
							 if(nodeList!=null && nodeList.getLength() > 0)
							StringConstant.spinSessionId = nodeList.item(0).getChildNodes().item(0).getNodeValue();
							 else{
								 nodeList = elt.getElementsByTagName("SessionId");
								 if(nodeList!=null && nodeList.getLength() > 0)
									 StringConstant.spinSessionId = nodeList.item(0).getChildNodes().item(0).getNodeValue();
							 }
								}catch(Exception exc)
								{
									FunctionsHelper
									.Log((byte) 1, TAG, ":onSuccess xml fall back e=", e);
								}
							}

							// handle response here...
							if(StringConstant.spinSessionId != null && !StringConstant.spinSessionId.isEmpty())
    						{
    							moCallback.getSessionComplete();
    						}
    						else
	    					{
	    						// This worker thread has no looper, so retry on the main one
	    						Handler handle = new Handler(Looper.getMainLooper());
	    						handle.postDelayed(retryGetSession, StringConstant.NativexOfferretry);
	    					}
						} catch (Exception exc) {
						} finally {
							reader.close();
						}
					}
				} catch (Exception ex) {
					// Failures in building or sending the request are logged and end this attempt;
					// no retry is scheduled from this path.
					FunctionsHelper.Log((byte) 1, TAG, ":onSuccess e=", ex);
					return;

				} finally {
					// When HttpClient instance is no longer needed,
					// shut down the connection manager to ensure
					// immediate deallocation of all system resources
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		

	}
}
