/*
 * Fetches qualified offers from a remote offer service and stores them in the shared
 * StringConstant.nativeOfferList. getShowOfferWall posts the entity through MeldavoHttpClient. The
 * response handler parses JSON and, when that throws a JSONException, parses XML. Each offer that
 * has currencies becomes a NativexOffersInfo carrying the service's SaveOfferClickUrl and an empty
 * external id. If a callback leaves the list null or empty, the retry runnable resends the last
 * entity: after 1000 ms following an empty success, or after StringConstant.NativexOfferretry ms
 * following a failure. It stops resending once the activity is finishing.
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

public class AsyncGetShowOfferWall {

	private static final String TAG = "AsyncGetShowOfferWall";
	/**
	 * Fixed endpoint set by the constructor for every request and retry from this instance.
	 */
	private String 				mUrl;
	/**
	 * Read only by the retry runnable to stop once the activity is finishing; a null activity
	 * never stops it.
	 */
	private Activity			mActivity;
	/**
	 * Entity of the latest call, read by the retry runnable when it fires.
	 */
	private StringEntity 		mEntity;

	public AsyncGetShowOfferWall(Activity activity) {
		mActivity 		= activity;
		mUrl 			= "https://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get";
	}
	
	/**
	 * Replays the most recent entity. The retry chain continues until nativeOfferList holds
	 * offers or the activity finishes.
	 */
	private Runnable retryGetShowOfferWall = new Runnable() {
		public void run() {
			// Checked when the delayed retry runs, not when it is posted. A request sent before
			// the activity began finishing still completes, and its callback can post one more
			// retry, which then stops here.
			if (mActivity != null && mActivity.isFinishing()){
				return;
			}
			getShowOfferWall(mEntity);
		}
	};
		
	public void getShowOfferWall(StringEntity entity) {
		
		mEntity = entity;

		MeldavoHttpClient.nativexPopostOfferRequest(mUrl, entity, new AsyncHttpResponseHandler() {
	
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(String response) {
				try {
									
					// JSON is tried first; only a JSONException leads to the XML parse.
					JSONObject 	mainOfferWallResponseObject = new JSONObject(response);
					if (mainOfferWallResponseObject.has("Offers")){
						
						JSONArray 	offersArray	= mainOfferWallResponseObject.getJSONArray("Offers");		
						// An empty or missing Offers array keeps the previous list, so earlier
						// offers survive and, if there were none, the retry check fires.
						if (offersArray.length() > 0){
							
							if (StringConstant.nativeOfferList!=null){
								StringConstant.nativeOfferList = null;
							}
							// The field gets a fresh list rather than being cleared, so holders of
							// the old list keep its contents.
							StringConstant.nativeOfferList = new ArrayList<NativexOffersInfo>();
				
							for (int i=0; i<offersArray.length(); i++){									
								
								JSONObject 	offerObject 			= offersArray.getJSONObject(i);
								String 		offerName 				= "";
								String 		offerImage 				= ""; 
								String 		offerMessage 			= "";
								String 		saveOfferClickUrl 		= "";
								// -1 marks an offer without an Id in this branch.
								int			offerId					= -1;
								
								if (offerObject.has("DisplayName")){
									offerName = offerObject.getString("DisplayName");
								}
								if (offerObject.has("SmallIconUrl")){
									offerImage = offerObject.getString("SmallIconUrl");
								}
								// Only the conversion-action message is read here; ShortMessage is
								// ignored.
								if (offerObject.has("ShortConversionActionMessage")){
									offerMessage = offerObject.getString("ShortConversionActionMessage");
								}												
								// The click URL is taken directly from the response and stays ""
								// when absent.
								if (offerObject.has("SaveOfferClickUrl")){
									saveOfferClickUrl = offerObject.getString("SaveOfferClickUrl");
								}
								if (offerObject.has("Id")){
									offerId = offerObject.getInt("Id");
								}
								// Only offers with a Currencies array are added; others are read
								// and dropped.
								if (offerObject.has("Currencies")){
									JSONArray offerCurrenciesArray 	=  offerObject.getJSONArray("Currencies");
									int  nLen                   	= offerCurrenciesArray.length();

									// Maps currency Id to payout. A missing Id keys 0, a missing
									// payout is 0, and a repeated Id keeps the last payout.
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
	
				                    // This class supplies no external id, so the last argument is
				                    // "" in both branches.
				                    StringConstant.nativeOfferList.add(new NativexOffersInfo(
	                                                                                  offerImage,
	                                                                                  offerName,
	                                                                                  offerMessage,
	                                                                                  saveOfferClickUrl,
	                                                                                  offerId,
	                                                                                  hsCurrency,
	                                                                        		  ""));			                
				                } /*end if Currencies*/
															
							} /*End for i*/		
							FunctionsHelper.Log((byte) 3, TAG, "nativeOfferList size : " + StringConstant.nativeOfferList.size());				
						}
					}
				} catch (JSONException e) {
					// The response isn't JSON, so parse it as XML
					try{
					    // Reached for a non-JSON body and also for a JSONException midway through
					    // the offers; in the latter case the XML parse of JSON text throws and the
					    // offers already added stay.
					    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					    try {
					        // Rejects documents that declare a DOCTYPE; if the parser lacks the
					        // feature, the empty catch lets parsing continue without it.
					        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					    } catch (ParserConfigurationException pce) {
					    }
					    DocumentBuilder db = dbf.newDocumentBuilder();
					    // The parser reads bytes, so the response string is re-encoded as UTF-8.
					    InputStream    stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
					    Document doc = db.parse(stream);
					    
					    XPathFactory xPathfactory = XPathFactory.newInstance();
					    XPath xpath = xPathfactory.newXPath();
					    // Matches offer elements under Offers beneath a
					    // GetQualifiedOffersResultsDCv1 element anywhere; no match leaves the list
					    // unchanged.
					    XPathExpression expr = xpath.compile("//GetQualifiedOffersResultsDCv1/Offers/OfferBasicDCv1");
					    NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			
						int nLen = nl.getLength();
						if (nLen > 0)
						{						
								if (StringConstant.nativeOfferList!=null){
									StringConstant.nativeOfferList = null;
								}
								StringConstant.nativeOfferList = new ArrayList<NativexOffersInfo>();
								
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
							            nl1 = elt.getElementsByTagName("DisplayName");
							            // Every field except Currencies is required here. A
							            // missing element makes item(0) null and throws, and the
							            // outer catch ends the parse with the offers collected so
							            // far. An empty one gives "".
							            offerName = nl1.item(0).getTextContent();
							            
							            nl1 = elt.getElementsByTagName("SmallIconUrl");
							            offerImage = nl1.item(0).getTextContent();
							            nl1 = elt.getElementsByTagName("ShortConversionActionMessage");
							            offerMessage = nl1.item(0).getTextContent();
							            
							            nl1 = elt.getElementsByTagName("SaveOfferClickUrl");
							            saveOfferClickUrl = nl1.item(0).getTextContent();
							            
							            // The offer Id is read from a direct child of the offer element.
							            offerId = Integer.parseInt(AsyncGetNativeXIncentiveSpinOfferList.firstDirectChild(elt, "Id").getChildNodes().item(0).getNodeValue());
    
								        offerReward = 0;
								        publisherCurrencyId = 0;
							            // Every Currencies element found below the offer, at any
							            // depth, counts as one currency entry; with none, the
							            // offer is not added.
							            nl1 = elt.getElementsByTagName("Currencies");
							            int nLen1 = nl1.getLength(); 
    
								 		HashMap<Integer,Integer> hsCurrency = new HashMap<Integer,Integer>();											            
							            if (nl1 != null && nLen1 > 0){
									        Node       nodeCurrencies;
									        Element    eltCurrencies;
									        // Inner lookups use nl2 so that nl1 keeps the
									        // Currencies list indexed by item(j).
									        NodeList   nl2;
									        for (int j=0; j<nLen1; j++){   
									            nodeCurrencies = nl1.item(j);
									            if (nodeCurrencies == null){
									              continue;   
									            }
									            eltCurrencies = (Element)nodeCurrencies;
									            if (eltCurrencies==null){
									                continue;
									            }
									            nl2 = eltCurrencies.getElementsByTagName("DevicePayoutAmount");
									            
									            if (nl2!=null && nl2.getLength() > 0){
										            // A non-numeric payout makes parseInt throw; the
										            // outer catch then ends parsing with the offers
										            // already added.
										            offerReward = Integer.parseInt(nl2.item(0).getChildNodes().item(0).getNodeValue());
									            }
    
									            nl2 = eltCurrencies.getElementsByTagName("Id");
									            if (nl2!=null && nl2.getLength() > 0){
										        	publisherCurrencyId = Integer.parseInt(nl2.item(0).getChildNodes().item(0).getNodeValue());
									            }
									        
									            // A repeated currency Id keeps the last payout
									            // written.
									            hsCurrency.put(new Integer(publisherCurrencyId), new Integer(offerReward));
									        }
				                
									        StringConstant.nativeOfferList.add(new NativexOffersInfo(
		                                                                                  offerImage,
		                                                                                  offerName,
		                                                                                  offerMessage,
		                                                                                  saveOfferClickUrl,
		                                                                                  offerId,
		                                                                                  hsCurrency,
		                                                                        		  ""));
							            }
							        }
							        }
										
									FunctionsHelper.Log((byte) 3, TAG, "nativeOfferList size : " + StringConstant.nativeOfferList.size());				
								}	
						    } catch (Exception e1) {
						        // Catches XML parse and number errors so they still reach the
						        // retry check.
						        FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onSuccess() --> Exception = ", e1);
						    }
				
				} catch (Exception e) {
			        // Other exceptions from the JSON branch are only logged, with no XML attempt.
			        FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onSuccess() --> Exception = ", e);
			    }				
				// Retries only while no offer is stored. After a response this uses a fixed 1000
				// ms delay, while onFailure waits StringConstant.NativexOfferretry.
				if (StringConstant.nativeOfferList == null ||
						StringConstant.nativeOfferList.size() == 0){
					// No offers loaded yet, retry later
					Handler handle = new Handler();
					handle.postDelayed(retryGetShowOfferWall, 
							1000);
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String responseStr) {
				try{
					// Logged before parsing, so a non-JSON error body is still recorded.
					FunctionsHelper.Log((byte) 3, TAG, responseStr);
					// A non-JSON body throws JSONException here, which is logged, and the error
					// log below is skipped.
					JSONObject 	mainFeedbackJson = new JSONObject(responseStr);
			        FunctionsHelper.Log((byte) 1, TAG, "getShowOfferWall() --> onFailure() --> error = " + error.getMessage() + 
		    									 									" --> response = " + responseStr);			        
			        mainFeedbackJson.has("http_error_code");
			                	
				} catch (JSONException e) {
			        FunctionsHelper.Log((byte) 1, TAG, ":getShowOfferWall() --> onFailure() --> JSONException = ", e);
				} catch (Exception e) {
				}
				
				// Same rule as onSuccess; failures keep retrying until an offer is stored or the
				// activity finishes.
				if (StringConstant.nativeOfferList == null ||
						StringConstant.nativeOfferList.size() == 0){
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
