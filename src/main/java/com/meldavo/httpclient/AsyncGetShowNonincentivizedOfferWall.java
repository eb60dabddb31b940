/*
 * Requests qualified offers from a remote offer service and stores them in the shared
 * StringConstant.nonincentivizedNativeOfferList for other code to read. getShowOfferWall posts the
 * given entity through MeldavoHttpClient, and an anonymous response handler parses the body as
 * JSON, falling back to XML when JSON parsing throws a JSONException. Each parsed offer becomes a
 * NativexOffersInfo whose click URL is built from the offer's ExternalId and whose currency map
 * pairs currency Id with payout. Whenever a callback ends with the shared list null or empty, the
 * retry runnable is posted to resend the last entity after StringConstant.NativexOfferretry
 * milliseconds, so requests repeat until at least one offer is stored.
 */
package com.meldavo.httpclient;

import android.app.Activity;
import android.os.Handler;

import com.meldavo.models.NativexOffersInfo;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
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

public class AsyncGetShowNonincentivizedOfferWall {

	private static final String TAG = "AsyncGetShowNonincentivizedOfferWall";
	/**
	 * Fixed endpoint set by the constructor; every request and retry from this instance goes
	 * there.
	 */
	private String 				mUrl;
	private Activity			mActivity;
	/**
	 * Entity of the latest getShowOfferWall call. The retry runnable reads it when it fires, so a
	 * newer call changes what a pending retry resends.
	 */
	private StringEntity 		mEntity;
	
	public AsyncGetShowNonincentivizedOfferWall(Activity activity) {
		mActivity 		= activity;
		mUrl			= "https://api.w3i.com/publicservices/MAAPapiRestV1.svc/Offer/Qualified/Get";
	}
	
	/**
	 * Resends the stored entity with no checks of its own. Each empty or failed attempt posts it
	 * again, so the chain only stops once the list holds an offer.
	 */
	private Runnable retryGetShowOfferWall = new Runnable() {
		public void run() {
			getShowOfferWall(mEntity);
		}
	};
		
	public void getShowOfferWall(StringEntity entity) {
		
		// Stored before the request starts, so a retry posted by either callback can replay it.
		mEntity = entity;

		MeldavoHttpClient.nativexPopostOfferRequest(mUrl, entity, new AsyncHttpResponseHandler() {
	
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(String response) {
				// The body is tried as JSON first; only a JSONException falls through to the XML
				// parse below.
				try {
									
					JSONObject 	mainOfferWallResponseObject = new JSONObject(response);
					if (mainOfferWallResponseObject.has("Offers")){
						
						JSONArray 	offersArray	= mainOfferWallResponseObject.getJSONArray("Offers");		
						// An empty or missing Offers array leaves the previous list untouched, so
						// offers loaded earlier survive, and if there were none the retry check
						// below fires.
						if (offersArray.length() > 0){
							
							if (StringConstant.nonincentivizedNativeOfferList!=null){
								StringConstant.nonincentivizedNativeOfferList = null;
							}
							// The static field gets a new list instead of being cleared, so code
							// still holding the old list keeps its contents while this one fills.
							StringConstant.nonincentivizedNativeOfferList = new ArrayList<NativexOffersInfo>();
				            // Prefix of the store details page; each offer's ExternalId is
				            // appended after its id= parameter to form the click URL.
				            String sGooglePlaystore = "https://play.google.com/store/apps/details?id=";
							for (int i=0; i<offersArray.length(); i++){									
								
								JSONObject 	offerObject 			= offersArray.getJSONObject(i);
								String 		offerName 				= "";
								String 		offerImage 				= ""; 
								String 		offerMessage 			= "";
								String 		saveOfferClickUrl 		= "";
								// -1 marks an offer without an Id in the JSON branch; the XML
								// branch uses 0 instead.
								int			offerId					= -1;
								String      sExternalId             = "";
								if (offerObject.has("DisplayName")){
									offerName = offerObject.getString("DisplayName");
								}
								if (offerObject.has("SmallIconUrl")){
									offerImage = offerObject.getString("SmallIconUrl");
								}
								if (offerObject.has("ShortMessage")){
									offerMessage = offerObject.getString("ShortMessage");
								}												
								// When both keys exist the conversion-action text wins because it
								// is read second. For example, ShortMessage "Play now" with
								// ShortConversionActionMessage "Reach level 5" yields "Reach level
								// 5".
								if (offerObject.has("ShortConversionActionMessage")){
									offerMessage = offerObject.getString("ShortConversionActionMessage");
								}
								// Without ExternalId both the external id and the click URL stay
								// empty strings.
								if (offerObject.has("ExternalId")) {

                                    sExternalId = offerObject.getString("ExternalId");
                                    saveOfferClickUrl = sGooglePlaystore + sExternalId;

								}

								if (offerObject.has("Id")){
									offerId = offerObject.getInt("Id");
								}
								
								// Only offers carrying a Currencies array are added to the list;
								// any other offer is read and then dropped.
								if (offerObject.has("Currencies")){
									JSONArray offerCurrenciesArray 	=  offerObject.getJSONArray("Currencies");
									int  nLen                   	= offerCurrenciesArray.length();

									// Keys are currency Ids and values are payouts. A currency
									// without Id is keyed 0, one without DevicePayoutAmount pays
									// 0, and a repeated Id keeps the last payout: Ids 7 and 7 with
									// payouts 10 and 25 map 7 to 25.
									HashMap<Integer,Integer> hsCurrency = new HashMap<Integer,Integer>();
								    for (int j=0; j<nLen; j++){   

                                        JSONObject  offerCurrencyObject         = offerCurrenciesArray.getJSONObject(j);
                                        int         offerReward                 = 0;
                                        if (offerCurrencyObject.has("DevicePayoutAmount")){
                                            offerReward = offerCurrencyObject.getInt("DevicePayoutAmount");
                                        }

                                        int         publisherCurrencyId         = 0;
                                        if (offerCurrencyObject.has("Id")){
                                            publisherCurrencyId = offerCurrencyObject.getInt("Id");
                                        }                                    
                                        hsCurrency.put(new Integer(publisherCurrencyId), new Integer(offerReward));	                                    				                                        
				                    } /*End for j*/		                
	
				                    StringConstant.nonincentivizedNativeOfferList.add(new NativexOffersInfo(
	                                                                                  offerImage,
	                                                                                  offerName,
	                                                                                  offerMessage,
	                                                                                  saveOfferClickUrl,
	                                                                                  offerId,
	                                                                                  hsCurrency,
	                                                                                  sExternalId));			                
				                } /*end if Currencies*/
															
							} /*End for i*/		
							// Reached only when every offer parsed; an exception midway skips this
							// log.
							FunctionsHelper.Log((byte) 3, TAG, "nonincentivizedNativeOfferList size : " + StringConstant.nonincentivizedNativeOfferList.size());				
						}
					}
				} catch (JSONException e) {
					// The response isn't JSON, so parse it as XML
					try{
					    // Reached when the body is not JSON, and also when a JSONException hits
					    // midway through the offers, such as a non-numeric Id. In that case the
					    // XML parse of JSON text throws and is logged below, and the offers
					    // already added stay in the list.
					    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					    try {
					        // Rejects documents that declare a DOCTYPE. A parser that lacks the
					        // feature throws here, and the empty catch lets parsing go on without
					        // it.
					        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					    } catch (ParserConfigurationException pce) {
					    }
					    DocumentBuilder db = dbf.newDocumentBuilder();
					    // The parser reads bytes, so the response string is re-encoded as UTF-8.
					    InputStream    stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
					    Document doc = db.parse(stream);
					    
					    XPathFactory xPathfactory = XPathFactory.newInstance();
					    XPath xpath = xPathfactory.newXPath();
					    // Selects offer elements under Offers beneath a
					    // GetQualifiedOffersResultsDCv1 element anywhere in the document. No match
					    // gives an empty node set, which leaves the list unchanged.
					    XPathExpression expr = xpath.compile("//GetQualifiedOffersResultsDCv1/Offers/OfferBasicDCv1");
					    NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			
						int nLen = nl.getLength();
					    String sGooglePlaystore = "https://play.google.com/store/apps/details?id=";
						if (nLen > 0)
						{						
								if (StringConstant.nonincentivizedNativeOfferList!=null){
									StringConstant.nonincentivizedNativeOfferList = null;
								}
								StringConstant.nonincentivizedNativeOfferList = new ArrayList<NativexOffersInfo>();
								
						        Element 	elt;
						        String		offerImage;
						        String		offerName;
						        String		offerMessage;
						        String		saveOfferClickUrl;
						        int			offerId;
						        int			offerReward;
						        int			publisherCurrencyId;
						        Node		node;
						        NodeList	nl1;
								for (int i=0; i<nLen; i++){
							        
							        node = nl.item(i);
							        // Non-element nodes are skipped without adding an offer.
							        if (node.getNodeType() ==Node.ELEMENT_NODE) {
							            elt = (Element)node;
							            // getElementsByTagName searches all descendants, so each
							            // lookup here takes the first match in document order,
							            // however deeply it is nested.
							            nl1 = elt.getElementsByTagName("DisplayName");
							            offerName = "";
							            if (nl1!=null && nl1.getLength() > 0){
							            	offerName = nl1.item(0).getTextContent();
							            }			            
							            
							            nl1 = elt.getElementsByTagName("SmallIconUrl");
							            offerImage = "";
							            if (nl1!=null && nl1.getLength() > 0){
							            	offerImage = nl1.item(0).getTextContent();
							            }
							            offerMessage = "";
                                        // An empty ShortMessage has no child node, so item(0) is
                                        // null and the call throws. The catch keeps offerMessage
                                        // as "" and lets this offer continue. Unlike the JSON
                                        // branch, ShortConversionActionMessage is not read.
                                        try{
    							            nl1 = elt.getElementsByTagName("ShortMessage");
    							            if (nl1!=null && nl1.getLength() > 0){
    							            	offerMessage = nl1.item(0).getChildNodes().item(0).getNodeValue();
    							            }
    						            } catch(Exception e1) {
    						            }


                                        saveOfferClickUrl = "";
                                        nl1 = elt.getElementsByTagName("ExternalId");

                                        String   sExternalId = "";
                                        if (nl1!=null && nl1.getLength() > 0){
                                            sExternalId = nl1.item(0).getTextContent();
                                            saveOfferClickUrl = sGooglePlaystore + sExternalId;

                                        }
							            // Stays 0 when no Id element exists. A non-numeric or
							            // empty Id throws from parseInt; the outer catch logs it
							            // and the remaining offers are not parsed.
							            offerId = 0;
							            nl1 = elt.getElementsByTagName("Id");
							            if (nl1!=null && nl1.getLength() > 0){
								            offerId = Integer.parseInt(nl1.item(0).getChildNodes().item(0).getNodeValue());
							            }
    
								        offerReward = 0;
								        publisherCurrencyId = 0;
							            // Each Currencies element found below the offer counts as
							            // one currency entry; with none, the offer is not added.
							            nl1 = elt.getElementsByTagName("Currencies");
							            int nLen1 = nl1.getLength(); 
    
								 		HashMap<Integer,Integer> hsCurrency = new HashMap<Integer,Integer>();											            
							            if (nl1 != null && nLen1 > 0){
									        Node       nodeCurrencies;
									        Element    eltCurrencies;
									        // nl1 is reassigned inside the loop for the payout and
									        // Id lookups, so this alias keeps the Currencies list
									        // that item(j) indexes. nLen1 was taken before any
									        // reassignment.
									        NodeList   nlCurrencies = nl1;
									        for (int j=0; j<nLen1; j++){   
									            nodeCurrencies = nlCurrencies.item(j);
									            if (nodeCurrencies == null){
									              continue;   
									            }
									            eltCurrencies = (Element)nodeCurrencies;
									            if (eltCurrencies==null){
									                continue;
									            }
									            nl1 = eltCurrencies.getElementsByTagName("DevicePayoutAmount");
									            
									            if (nl1!=null && nl1.getLength() > 0){
										            offerReward = Integer.parseInt(nl1.item(0).getChildNodes().item(0).getNodeValue());
									            }
    
									            nl1 = eltCurrencies.getElementsByTagName("Id");
									            if (nl1!=null && nl1.getLength() > 0){
										        	publisherCurrencyId = Integer.parseInt(nl1.item(0).getChildNodes().item(0).getNodeValue());
									            }
									        
									            // As in the JSON branch, a repeated currency Id
									            // keeps the last payout written.
									            hsCurrency.put(new Integer(publisherCurrencyId), new Integer(offerReward));
									        }
				                
									        StringConstant.nonincentivizedNativeOfferList.add(new NativexOffersInfo(
		                                                                                  offerImage,
		                                                                                  offerName,
		                                                                                  offerMessage,
		                                                                                  saveOfferClickUrl,
		                                                                                  offerId,
		                                                                                  hsCurrency,
		                                                                                  sExternalId));
							            }
							        }
							        }
										
									FunctionsHelper.Log((byte) 3, TAG, "nonincentivizedNativeOfferList size : " + StringConstant.nonincentivizedNativeOfferList.size());				
								}	
						    } catch (Exception e1) {
						        // Catches parse errors and NumberFormatException from the XML
						        // attempt, so these failures still reach the retry check.
						        FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onSuccess() --> Exception = ", e1);
						    }
				
				} catch (Exception e) {
			        // Other exceptions from the JSON branch are only logged; no XML parse is tried
			        // for them.
			        FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onSuccess() --> Exception = ", e);
			    }				
				// Retries only while no offer is stored. Once any offer is loaded, later empty
				// responses leave it in place and end the chain. new Handler() binds to the Looper
				// of the thread running this callback, so the retry is posted back to that thread.
				if (StringConstant.nonincentivizedNativeOfferList == null ||
						StringConstant.nonincentivizedNativeOfferList.size() == 0){
					// No offers loaded yet, retry later
					Handler handle = new Handler();
					handle.postDelayed(retryGetShowOfferWall, 
							StringConstant.NativexOfferretry);
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String responseStr) {
				try{
					// The error body is logged before parsing, so it is recorded even when it is
					// not JSON.
					FunctionsHelper.Log((byte) 3, TAG, responseStr);
					// A non-JSON error body throws JSONException here, which is logged, and the
					// error log below is then skipped.
					JSONObject 	mainFeedbackJson = new JSONObject(responseStr);
			        FunctionsHelper.Log((byte) 1, TAG, "getShowOfferWall() --> onFailure() --> error = " + error.getMessage() + 
		    									 									" --> response = " + responseStr);			        
			        mainFeedbackJson.has("http_error_code");
			                	
				} catch (JSONException e) {
			        FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onFailure() --> JSONException = ", e);
				} catch (Exception e) {
				}
				
				// Same rule as onSuccess, so request failures retry at the same NativexOfferretry
				// interval until an offer is stored.
				if (StringConstant.nonincentivizedNativeOfferList == null ||
						StringConstant.nonincentivizedNativeOfferList.size() == 0){
					// No offers loaded yet, retry later
					Handler handle = new Handler();
					handle.postDelayed(retryGetShowOfferWall, 
							StringConstant.NativexOfferretry);
				}

			}
			
			@Override
			public void onFinish() {}
		});
		
		
		
	}

}
