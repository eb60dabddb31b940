/*
 * Fetches a single featured offer over HTTP and stores it as a NativexOffersInfo in one of two
 * static slots on StringConstant, chosen by comparing mUrl with the featured-offer address.
 * getOfferRequest remembers the request entity and posts it. The response handler first parses the
 * body as JSON and, if that throws, parses it as XML with DOM and XPath. After a success or a
 * failure, if the chosen slot is still null, retryGetOfferRequest is posted with delay
 * StringConstant.NativexOfferretry and sends the remembered entity again. When the request
 * finishes, the optional row view is re-enabled.
 */
package com.meldavo.httpclient;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.meldavo.models.NativexOffersInfo;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the state that one request shares with its delayed retries: the activity, the row to
 * re-enable, the endpoint and the last entity sent.
 */
public class AsyncGetNativeXOfferRequest {
	private static final String TAG = "AsyncGetNativeXOfferRequest";
	/**
	 * Optional view re-enabled in onFinish; null means there is nothing to re-enable.
	 */
	private View mRow = null;
	private Activity mActivity;
	/**
	 * Endpoint for the POST. The handler also compares it with the featured-offer address to pick
	 * which static slot receives the offer, so any other value routes results to the non-incentive
	 * slot.
	 */
	protected String mUrl;

	public AsyncGetNativeXOfferRequest(Activity oActivity, View row) {

		this.mActivity = oActivity;
		this.mRow = row;
		this.mUrl = "http://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get";
		
	}

	/**
	 * Last entity passed to getOfferRequest, kept so that the retry runnable can resend exactly
	 * the same body.
	 */
	private StringEntity mEntity;
	/**
	 * Resends mEntity. Each response that leaves the target slot empty posts this again, so
	 * retries continue until an offer is stored.
	 */
	private  Runnable retryGetOfferRequest = new Runnable() {
	     public void run() {
	    	 getOfferRequest(mEntity);
	     }
	 };
	@SuppressWarnings("deprecation")
	public void getOfferRequest(StringEntity entity) {
		// Stored before the call so that a retry triggered by this request's own response resends
		// this entity.
		this.mEntity = entity;
		MeldavoHttpClient.nativexPopostOfferRequest(mUrl,entity,
				new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(String response) {
				
				FunctionsHelper.Log((byte) 2, TAG, "Response-Alex" + response.toString());
				JSONObject mainOfferWallResponseObject = null;
				

				
				JSONArray offerCurrencyArray = null;
				try {
					mainOfferWallResponseObject = new JSONObject(response);
					
					// A missing or null OfferFull leaves the slot untouched, so the retry check
					// below fires only if the slot was already empty.
					if (mainOfferWallResponseObject.has("OfferFull") && !mainOfferWallResponseObject.isNull("OfferFull")) {
						JSONObject offerObject = mainOfferWallResponseObject.getJSONObject("OfferFull");
						if (offerObject != null)
                        {
							// The slot is cleared before parsing. If any later JSON read throws,
							// the XML fallback or the retry check sees null rather than a stale
							// offer.
							if (mUrl.equals("http://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get"))
							{
								if (StringConstant.NativexOffersInfoFeatureIncentive != null)
								{
									StringConstant.NativexOffersInfoFeatureIncentive = null;
								}
							}
							else
							{
								if (StringConstant.NativexOffersInfoFeatureNonincentive != null)
								{
									StringConstant.NativexOffersInfoFeatureNonincentive = null;
								}
							}
							String sDisplayName = "";
							String sSmallIconUrl= "";
							String sShortMessage= "";
							// ExternalId is appended to this store prefix to form the link; with
							// no ExternalId the link stays empty.
							String sGooglePlaystore = "https://play.google.com/store/apps/details?id=";
							String sExternalId = "";
							String sExternalLink = "";
							// -1 marks an offer without an Id.
							int nOfferID = -1;
                            int nPayoutAmount = 0;
                            int nCurrencyID = 0;
                            HashMap<Integer,Integer> hsCurrency = null;                            
							
							if (offerObject.has("DisplayName")) {
								sDisplayName = offerObject.getString("DisplayName");
                            }
							
							if (offerObject.has("SmallIconUrl")) {
								sSmallIconUrl = offerObject.getString("SmallIconUrl");
                            }
							
							
							if (offerObject.has("ShortMessage")) {
								sShortMessage = offerObject.getString("ShortMessage");
                            }
							// Read after ShortMessage so that, when both keys exist, the
							// conversion-action message wins.
							if (offerObject.has("ShortConversionActionMessage")) {
								sShortMessage = offerObject.getString("ShortConversionActionMessage");
                            }
							if (offerObject.has("ExternalId")) {
								sExternalId = offerObject.getString("ExternalId");
								sExternalLink = sGooglePlaystore + sExternalId;
                            }
							
							if (offerObject.has("Id")) {
								nOfferID = offerObject.getInt("Id");
                            }
							
                            // Maps currency Id to payout; a later entry with the same Id
                            // overwrites an earlier one.
                            hsCurrency = new HashMap<Integer, Integer>();
                            if (offerObject.has("Currencies"))
                            {
                                offerCurrencyArray = offerObject.getJSONArray("Currencies");
                                int nLen = offerCurrencyArray.length();
                                // nPayoutAmount and nCurrencyID live outside the loop, so an entry
                                // missing a key reuses the previous entry's value. For example,
                                // [{Id:5,DevicePayoutAmount:10},{DevicePayoutAmount:20}] yields
                                // {5=20}.
                                for (int j = 0; j < nLen; j++)
                                {
                                	JSONObject OfferCurrirncy = offerCurrencyArray.getJSONObject(j);
                                	if (OfferCurrirncy.has("DevicePayoutAmount")) {
                                		nPayoutAmount = OfferCurrirncy.getInt("DevicePayoutAmount");
                                    }
                                	if (OfferCurrirncy.has("Id")) {
                                		nCurrencyID = OfferCurrirncy.getInt("Id");
                                    }                                    
                                    
                                    hsCurrency.put(nCurrencyID, nPayoutAmount);                                    
                                }
                            }
                            else
                            {

								// Without a Currencies array, the publisher payout is stored under
								// the fixed key 4097. If that key is also absent, the map stays
								// empty.
								if (offerObject.has("PublisherPayoutAmount")) {
                                	nPayoutAmount = offerObject.getInt("PublisherPayoutAmount");
                                    hsCurrency.put(4097, nPayoutAmount);
                                }
                               
                            }
                            
                            
                            
                            NativexOffersInfo oOffer = new NativexOffersInfo(sSmallIconUrl, sDisplayName, sShortMessage, sExternalLink, nOfferID, hsCurrency, sExternalId);
                            if (mUrl.equals("http://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get")) {
                            	StringConstant.NativexOffersInfoFeatureIncentive = oOffer;
                            }else {
                            	StringConstant.NativexOffersInfoFeatureNonincentive = oOffer;
                            }
                        }
					}

				} catch (Exception e) {
					
					// Reached when the body is not JSON or any JSON read above throws; the same
					// fields are then read from an XML document instead.
					Node Itemnode = null;
					Element eltCurrencies = null;
					
					
					try 
					{
						String sDisplayName = "";
						String sSmallIconUrl= "";
						String sShortMessage= "";
						String sGooglePlaystore = "https://play.google.com/store/apps/details?id=";
						String sExternalId = "";
						String sExternalLink = "";
						int nOfferID = -1;
                        int nPayoutAmount = 0;
                        int nCurrencyID = 0;
                        HashMap<Integer,Integer> hsCurrency = null;
                        NodeList nodeList;
                        
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Do not expand entities declared in the server response
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputStream istr = new ByteArrayInputStream(
							response.getBytes("UTF-8"));
					Document doc = db.parse(istr);

					// Selects the first OfferFull under GetFeaturedOfferResultsDCv1. If none
					// matches, evaluate returns null and the next lookup throws, ending in the log
					// below.
					XPathExpression expr = XPathFactory.newInstance().newXPath().compile("//GetFeaturedOfferResultsDCv1/OfferFull");
					
					Object node = expr.evaluate(doc, XPathConstants.NODE);
					Element elt = (Element) node;
					

					// Required elements are read as the first child text node of the first match.
					// A missing or empty element throws, and the whole XML parse is abandoned.
					nodeList = elt.getElementsByTagName("DisplayName");
					sDisplayName = nodeList.item(0).getChildNodes()
							.item(0).getNodeValue();

					nodeList = elt.getElementsByTagName("SmallIconUrl");
					sSmallIconUrl = nodeList.item(0).getChildNodes()
							.item(0).getNodeValue();

					// The short message is looked up but left blank
					try 
					{
						nodeList = elt.getElementsByTagName("ShortMessage");
						nodeList.item(0).getChildNodes()
								.item(0).getNodeValue();
						sShortMessage = "";
					} catch (Exception ex) 
					{
						sShortMessage = "";
					}

					// ExternalId is optional here, unlike DisplayName and SmallIconUrl.
					nodeList = elt.getElementsByTagName("ExternalId");
					if(nodeList!=null && nodeList.getLength() > 0)
					{
						sExternalId = nodeList.item(0).getTextContent();
						sExternalLink = sGooglePlaystore + sExternalId;
					}
					else
					{
						sExternalId = "";
					}

					// getElementsByTagName searches all descendants in document order, so this
					// relies on the offer's own Id preceding any Id nested inside Currencies.
					nodeList = elt.getElementsByTagName("Id");
					nOfferID = Integer.parseInt(nodeList.item(0).getChildNodes().item(0).getNodeValue());

					
					// Each Currencies element contributes one map entry from its first
					// DevicePayoutAmount and first Id. Unlike the JSON branch, both are required,
					// and a missing one abandons the parse.
					nodeList = elt.getElementsByTagName("Currencies");
					int nCurrenciesCount = 0;
					if(nodeList!=null) 
					{		
						nCurrenciesCount = nodeList.getLength();
					}
                    hsCurrency = new HashMap<Integer, Integer>();
					if(nCurrenciesCount > 0 && nodeList!=null) 
					{ 
						for (int j=0;j<nCurrenciesCount;j++)
						{
							Itemnode = nodeList.item(j);
							eltCurrencies = (Element) Itemnode;
							NodeList childList = eltCurrencies.getElementsByTagName("DevicePayoutAmount");
							nPayoutAmount = Integer.parseInt(childList.item(0).getChildNodes().item(0).getNodeValue());
							childList = eltCurrencies.getElementsByTagName("Id");
							nCurrencyID = Integer.parseInt(childList.item(0).getChildNodes().item(0).getNodeValue());
							hsCurrency.put(nCurrencyID, nPayoutAmount);                                    
						}
					}
					else
					{
						// Without Currencies, the first DevicePayoutAmount anywhere under the
						// offer goes under key 4097, where the JSON branch uses
						// PublisherPayoutAmount instead.
						nodeList = elt.getElementsByTagName("DevicePayoutAmount");
						if(nodeList != null && nodeList.getLength() > 0)
						{
							nPayoutAmount = Integer.parseInt(nodeList.item(0).getChildNodes().item(0).getNodeValue());
							hsCurrency.put(4097, nPayoutAmount);                                   
						}
					}

					
					NativexOffersInfo oOffer = new NativexOffersInfo(sSmallIconUrl, sDisplayName, sShortMessage, sExternalLink, nOfferID, hsCurrency,sExternalId);
                    if (mUrl.equals("http://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get")) {
                    	StringConstant.NativexOffersInfoFeatureIncentive = oOffer;
                    }else {
                    	StringConstant.NativexOffersInfoFeatureNonincentive = oOffer;
                    }
					
					} catch (Exception exc) {
						// Both parsers have failed, so the slot keeps whatever the JSON branch
						// left, which the retry check below then inspects.
						FunctionsHelper.Log((byte) 3, TAG,
								":getShowOfferWall() --> onSuccess() --> Exception = ",
								exc);
					} 
				}

				// Runs after either parser. A null slot means neither produced an offer, so the
				// same entity is sent again after StringConstant.NativexOfferretry milliseconds.
				if (mUrl
						.equals("http://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get")) {
					if (StringConstant.NativexOffersInfoFeatureIncentive == null) {
						
					// The Handler binds to the Looper of the thread running this callback, so the
					// retry is posted back onto that thread.
					Handler handle = new Handler();
					handle.postDelayed(retryGetOfferRequest, StringConstant.NativexOfferretry);
					
				}
				} else {
					if (StringConstant.NativexOffersInfoFeatureNonincentive == null) {
						
						Handler handle = new Handler();
						handle.postDelayed(retryGetOfferRequest, StringConstant.NativexOfferretry);
						
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				JSONObject obj = null;
				// Any parse failure of the body, including a non-JSON or null body, is caught so
				// that the retry check below still runs.
				try {
					obj = new JSONObject(content);
				} catch (JSONException e1) {
				} catch (Exception e1) {
				}

				
				// A failed request retries on the same condition as a success: only while the
				// target slot is empty. A previously stored offer therefore stops further retries.
				if (mUrl
						.equals("http://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get")) {
					if (StringConstant.NativexOffersInfoFeatureIncentive == null) {
						
					Handler handle = new Handler();
					handle.postDelayed(retryGetOfferRequest, StringConstant.NativexOfferretry);
					
				}
				} else {
					if (StringConstant.NativexOffersInfoFeatureNonincentive == null) {
						Handler handle = new Handler();
						handle.postDelayed(retryGetOfferRequest, StringConstant.NativexOfferretry);
						
					}
				}
			}

			@Override
			public void onFinish() {
				// Re-enabled once each request ends, whether it succeeded or failed.
				if (mRow != null) {
					mRow.setEnabled(true);
				}
			}

		});
	}

}
