package com.meldavo.map;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldavo.R;
import com.meldavo.adapters.MapBallonAdapter;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map fragment that shows past prize winners as markers. The winner data is cached in the static
 * StringConstant.winnersList.
 */
public class MeldaVoMap extends SherlockMapFragment {
	private static final String TAG = "MeldaVoMap";

	private GoogleMap mMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetches the winners only when the static list has never been filled. A later fragment
		// reuses the cached list and draws once its view exists.
		if (StringConstant.winnersList == null) {
			showWinnersMap();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (StringConstant.winnersList != null) {
			setUpMapIfNeeded();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Called when the fragment's activity has been created and this fragment's
	 * view hierarchy instantiated. It can be used to do final initialization
	 * once these pieces are in place, such as retrieving views or restoring
	 * state.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getMap() != null) {

			FunctionsHelper.Log((byte) 2, getClass().getSimpleName(),
					"Map ready for use!");

		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Obtains the map if it has not been obtained yet and sets it up. If the
	 * map is not available yet, nothing is done.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			mMap = getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		} else {
			setUpMap();
		}
	}

	/**
	 * Adds the winner markers and the info window adapter, and centres the
	 * camera on the average winner position once the view has been laid out.
	 * <p>
	 * This should only be called when {@link #mMap} is not null.
	 */
	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(false);
		addMarkersToMap(StringConstant.winnersList);
		mMap.setInfoWindowAdapter(new MapBallonAdapter(getActivity()));

		// Assumes the fragment's view already exists. The map is drawn from onFinish of the
		// request or from onViewCreated with a cached list.
		final View mapView = getView();
		if (mapView.getViewTreeObserver().isAlive()) {

			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						// We check which build version we are using.
						@Override
						public void onGlobalLayout() {
							// The camera is centred on the plain mean of all winner coordinates.
							// For example, latitudes 10 and 30 give 20. An empty list divides 0.0
							// by 0, which gives NaN.
							if (StringConstant.winnersList != null) {
								double lon = 0.0, lat = 0.0;
								// Every entry must have parseable "latitude" and "longitude"
								// strings. A winner without a "winner" object lacks them, and
								// Double.parseDouble then throws.
								for (int i = 0; i < StringConstant.winnersList
										.size(); i++) {
									lon += Double
											.parseDouble(StringConstant.winnersList
													.get(i).get("longitude"));
									lat += Double
											.parseDouble(StringConstant.winnersList
													.get(i).get("latitude"));
								}

								LatLng testLoc = new LatLng(lat
										/ StringConstant.winnersList.size(),
										lon / StringConstant.winnersList.size());
								// Both branches remove the listener the same way; removing it
								// ensures the camera moves only on the first layout pass.
								if (Build.VERSION.SDK_INT < 14) {
									mapView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									mapView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}
								mMap.animateCamera(CameraUpdateFactory
										.newLatLngZoom(testLoc, 0));
							}
						}
					});
		}
	}

	private void addMarkersToMap(List<Map<String, String>> winnersList) {
		if (winnersList != null) {
			for (int i = 0; i < winnersList.size(); i++) {
				Map<String, String> winnerData = winnersList.get(i);
				mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(winnerData
										.get("latitude")), Double
										.parseDouble(winnerData.get("longitude"))))
						.title(winnerData.get("name"))
						.snippet(winnerData.get("image_url") + "=="
										+ winnerData.get("location") + "=="
										+ winnerData.get("date"))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.winners_map_smiley)));
			}
		}
	}

	private void showWinnersMap() {
		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);

		// The version params are built but null is passed, so the request goes out without them.
		MeldavoHttpClient.get("getPastPrizes", null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						LTWProgressDialog.show(getActivity());
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject pastPrizeObject = new JSONObject(response);
							if (pastPrizeObject.has("prizes")) {
								JSONArray prizesArray = pastPrizeObject
										.getJSONArray("prizes");
								if (prizesArray != null) {
									// The list is replaced only when a "prizes" array is present;
									// otherwise the earlier value, possibly null, stays.
									StringConstant.winnersList = new ArrayList<Map<String, String>>();
									for (int i = 0; i < prizesArray.length(); i++) {
										Map<String, String> winnerData = new HashMap<String, String>();
										winnerData.put("date", prizesArray
												.getJSONObject(i).getString(
														"date"));
										winnerData
												.put("image_url",
														prizesArray
																.getJSONObject(i)
																.getString(
																		"image_url"));
										JSONObject winnerObj = prizesArray
												.getJSONObject(i)
												.getJSONObject("winner");
										if (winnerObj != null) {
											winnerData.put("name", winnerObj
													.getString("name"));
											winnerData.put("location",
													winnerObj
															.getString("location"));
											winnerData
													.put("latitude", winnerObj
															.getString("latitude"));
											winnerData
													.put("longitude",
															winnerObj
																	.getString("longitude"));

										}
										if (winnerData != null)
											StringConstant.winnersList
													.add(winnerData);
									}
								}
							}
							// If "prizes" was missing and the list is still null, this throws
							// NullPointerException, and the empty catch blocks below swallow it
							// silently.
							FunctionsHelper
									.Log((byte) 3,
											"MeldaVoMap",
											"Winners List Size: "
													+ StringConstant.winnersList
															.size());
						} catch (JSONException jsonError) {
						} catch (Exception error) {

						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						try {
							JSONObject mainJson = new JSONObject(response);
							if (mainJson.has("http_error_code")) {
								// Problems reading the server's error details are ignored
								try {
									FunctionsHelper.showErrorDialog(
											mainJson.getString("log_message"),
											mainJson.getString("app_code"),
											getActivity());
								} catch (Exception error) {
								}
							}

							else {
								FunctionsHelper
										.showErrorDialog(
												getResources()
														.getString(
																R.string.error_title_oops),
												getResources()
														.getString(
																R.string.error_httprequest_problem),
												getActivity());
								return;
							}
						} catch (JSONException jsonError) {
							FunctionsHelper
									.showErrorDialog(
											getResources().getString(
													R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_httprequest_problem),
											getActivity());
							return;
						} catch (Exception error) {
							FunctionsHelper
									.showErrorDialog(
											getResources().getString(
													R.string.error_title_oops),
											getResources()
													.getString(
															R.string.error_httprequest_problem),
											getActivity());
							return;
						}
					}

					@Override
					public void onFinish() {
						LTWProgressDialog.dismiss();
						setUpMapIfNeeded();
					}
				});

	}

}
