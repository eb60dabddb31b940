/*
 * A tab screen that shows past prize winners as a list, as map markers, or as a video web page,
 * switched by a radio group. Creating the view sets up the MapView and sends a getPastPrizes
 * request. A successful reply is parsed into the static StringConstant.winnersList, which then
 * fills the list adapter, the markers and a camera centered on the average winner position. A
 * progress dialog covers the request, and failures show an error dialog. The MapView gets the
 * resume, destroy and low-memory calls forwarded from the fragment.
 */
package com.meldavo.winner;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldavo.R;
import com.meldavo.adapters.MapBallonAdapter;
import com.meldavo.adapters.WinnerListAdapter;
import com.meldavo.base.BaseFragment;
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

public class WinnersActivity extends BaseFragment {

	private static final String TAG = "WinnersActivity";

	/**
	 * Static, so the view is shared across instances of this fragment. The old one is detached
	 * from its parent before a new one is inflated.
	 */
	private static View view;

	private MapView mMapView;

	private GoogleMap mMap;

	private WinnerListAdapter winnerListAdapter;

	private View lvWinners, loMap, wvVideos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mMap = null;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		try {

			if (view != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null)
					parent.removeView(view);
			}

			view = inflator.inflate(R.layout.tab_activity_winners, container,
					false);

			// Must run after inflation because it looks up the MapView in view. It also starts the
			// winners request.
			setUpMapFragment(savedInstanceState);

			RadioGroup rgWinner = (RadioGroup) view
					.findViewById(R.id.btngpwinner);
			// The radio button checked in the layout picks the first visible panel. If none is
			// checked, the layout's own visibilities are kept.
			int nCheckedId = rgWinner.getCheckedRadioButtonId();

			lvWinners = view.findViewById(R.id.listView_winners);
			loMap = view.findViewById(R.id.ltw_layout_map);
			wvVideos = view.findViewById(R.id.winner_videos);

			switch (nCheckedId) {
			case R.id.btnlatestwinner:
				lvWinners.setVisibility(View.VISIBLE);
				loMap.setVisibility(View.GONE);
				view.findViewById(R.id.winner_videos)
						.setVisibility(View.GONE);
				break;
			case R.id.btnmap:
				lvWinners.setVisibility(View.GONE);
				loMap.setVisibility(View.VISIBLE);
				wvVideos.setVisibility(View.GONE);
				break;
			case R.id.btnvideos:
				lvWinners.setVisibility(View.GONE);
				loMap.setVisibility(View.GONE);
				wvVideos.setVisibility(View.VISIBLE);
				break;
			default:
			}

			// Besides switching panels, the selected label turns light blue and the other two
			// labels turn white.
			rgWinner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
					RadioButton checkedRadioButton = (RadioButton) rGroup
							.findViewById(checkedId);
					boolean isChecked = checkedRadioButton.isChecked();

					// The check is skipped when the reported button is not actually checked.
					if (isChecked) {

						RadioButton rbLatest = (RadioButton) view
								.findViewById(R.id.btnlatestwinner);
						RadioButton rbMap = (RadioButton) view
								.findViewById(R.id.btnmap);
						RadioButton rbVideos = (RadioButton) view
								.findViewById(R.id.btnvideos);

						int nWhite = getResources().getColor(
								R.color.color_ffffff);
						int nLightBlue = getResources().getColor(
								R.color.color_lightblue);

						switch (checkedId) {
						case R.id.btnlatestwinner:
							lvWinners.setVisibility(View.VISIBLE);
							loMap.setVisibility(View.GONE);
							wvVideos.setVisibility(View.GONE);

							rbLatest.setTextColor(nLightBlue);
							rbMap.setTextColor(nWhite);
							rbVideos.setTextColor(nWhite);
							break;
						case R.id.btnmap:
							lvWinners.setVisibility(View.GONE);
							loMap.setVisibility(View.VISIBLE);
							wvVideos.setVisibility(View.GONE);

							rbLatest.setTextColor(nWhite);
							rbMap.setTextColor(nLightBlue);
							rbVideos.setTextColor(nWhite);
							break;
						case R.id.btnvideos:
							lvWinners.setVisibility(View.GONE);
							loMap.setVisibility(View.GONE);
							wvVideos.setVisibility(View.VISIBLE);

							rbLatest.setTextColor(nWhite);
							rbMap.setTextColor(nWhite);
							rbVideos.setTextColor(nLightBlue);
							break;
						default:
						}

					}
				}
			});

			setUpWebView(savedInstanceState);
		}  catch (InflateException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (mMapView != null) {
				// MapView must be given the host's lifecycle calls. This one and the two below
				// pass them on when the map exists.
				mMapView.onResume();
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1,
					TAG, "onResume ", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mMapView != null) {
				mMapView.onDestroy();
			}
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1,
					TAG, "onDestroy ", e);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (null != mMapView) {
			mMapView.onLowMemory();
		}
	}

	/**
	 * Setup the List View when data is ready
	 */
	private void setupListView() {
		// The adapter is built once per fragment instance from the list present at that moment.
		// Later calls reuse it.
		if (StringConstant.winnersList != null) {
			if (winnerListAdapter == null) {
				winnerListAdapter = new WinnerListAdapter(
						mActivity, null, R.layout.list_item_winner,
						StringConstant.winnersList);
			}
			ListView lvWinner = (ListView) view
					.findViewById(R.id.listView_winners);
			
			lvWinner.setAdapter(winnerListAdapter);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(Bundle savedInstanceState) {
		WebView webView = (WebView) view.findViewById(R.id.winner_videos);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
		webView.setPadding(0, 0, 0, 0);
		// Setting a WebViewClient keeps page navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.youtube.com/user/ExampleChannel/videos");
	}

	private void setUpMapFragment(Bundle savedInstanceState) {
		try {
			mMapView = (MapView) view.findViewById(R.id.ltw_layout_map);
			// The saved state must be passed to MapView.onCreate before the map is used.
			mMapView.onCreate(savedInstanceState);

			try {
				// Initializes the Maps classes so the camera and icon factories used later can be
				// called. A failure is only printed.
				MapsInitializer.initialize(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If mMap is null, the calls in setUpMap throw and are caught and logged there.
			mMap = mMapView.getMap();
			showWinnersMap();
		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1,
					TAG, "setUpMapFragment failed");
		}
	}

	/**
	 * Setup the map when data is ready
	 */
	private void setUpMap() {
		FunctionsHelper.Log((byte) 3,
				"SETUP MAP", "SETUP MAP");
		try {
			mMap.getUiSettings().setZoomControlsEnabled(false);
			addMarkersToMap(StringConstant.winnersList);
			mMap.setInfoWindowAdapter(new MapBallonAdapter(
					getActivity()));

			// Posting defers the camera move until the view's message queue runs. Example: winners
			// at (10,0) and (20,40) center the camera on (15,20). Zoom 0 shows the whole world.
			mMapView.post(new Runnable() {
				public void run() {

					if (StringConstant.winnersList != null) {
						double lon = 0, lat = 0;
						for (int i = 0; i < StringConstant.winnersList.size(); i++) {
							lon = lon
									+ Double.parseDouble(StringConstant.winnersList
											.get(i).get("longitude"));

							lat = lat
									+ Double.parseDouble(StringConstant.winnersList
											.get(i).get("latitude"));
						}

						LatLng testLoc = new LatLng(lat
								/ StringConstant.winnersList
										.size(), lon
								/ StringConstant.winnersList
										.size());

						mMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(testLoc,
										(float) (0.0)));
					}

				}
			});

		} catch (Exception e) {
			FunctionsHelper.Log((byte) 1,
					"SETUP MAP:setUpMap e=",e);
		}
	}

	private void addMarkersToMap(List<Map<String, String>> winnersList) {

		if (winnersList != null) {
			for (int i = 0; i < winnersList.size(); i++) {
				Map<String, String> winnerData = winnersList.get(i);
				// The snippet joins image_url, location and date in that order with "==", for
				// example "a==b==c".
				mMap.addMarker(new MarkerOptions()
			    .position(
								new LatLng(
										Double.parseDouble((String) winnerData
												.get("latitude")),
										Double.parseDouble((String) winnerData
												.get("longitude"))))
						.title(winnerData.get("name"))
			    .snippet((String) winnerData.get("image_url")+"=="+(String) winnerData.get("location")+"=="+(String) winnerData.get("date"))
			    .icon(BitmapDescriptorFactory.fromResource(R.drawable.winners_map_smiley)));
			}
		}
	}

	/** Fetches the past prizes, then fills the list and the map */
	private void showWinnersMap() {

		RequestParams params = new RequestParams();
		params.put("version", StringConstant.VERSION_API_LATEST);

		MeldavoHttpClient.get("getPastPrizes", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						LTWProgressDialog.show(getActivity());
					}

					@Override
					public void onSuccess(String response) {

						// Skips all work if the fragment is no longer attached, because
						// getResources and getActivity need an attached fragment.
						if (WinnersActivity.this.isAdded()) {

							try {
								JSONObject pastPrizeObject = new JSONObject(
										response);

								if (pastPrizeObject.has("prizes")) {

									JSONArray prizesArray = pastPrizeObject
											.getJSONArray("prizes");

									if (prizesArray != null) {
										// Each successful reply replaces the shared list with a
										// new one.
										StringConstant.winnersList = new ArrayList<Map<String, String>>();
										for (int i = 0; i < prizesArray
												.length(); i++) {
											Map<String, String> winnerData = new HashMap<String, String>();
											// getString throws if a field is missing. That ends
											// the parse at the outer catch, leaving the entries
											// added so far in the list.
											winnerData
													.put("date",
															prizesArray
																	.getJSONObject(
																			i)
																	.getString(
																			"date"));
											winnerData
													.put("description1",
															prizesArray
																	.getJSONObject(
																			i)
																	.getString(
																			"description1"));
											winnerData
													.put("image_url",
															prizesArray
																	.getJSONObject(
																			i)
																	.getString(
																			"image_url"));
											JSONObject winnerObj = prizesArray
													.getJSONObject(i)
													.getJSONObject("winner");
											if (winnerObj != null) {
												winnerData
														.put("name",
																winnerObj
																		.getString("name"));
												winnerData
														.put("location",
																winnerObj
																		.getString("location"));
												winnerData
														.put("latitude",
																winnerObj
																		.getString("latitude"));
												winnerData
														.put("longitude",
																winnerObj
																		.getString("longitude"));

											}
											if (winnerData != null) {
												StringConstant.winnersList
														.add(winnerData);

											}

										}
										// The list and map are filled only when the reply has a
										// "prizes" array.
										setupListView();
										setUpMap();
									}
								}

								FunctionsHelper.Log((byte) 3,
										TAG,
										"Winners List Size: "
												+ StringConstant.winnersList
														.size());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {

						if (WinnersActivity.this.isAdded()) {
							try {
								JSONObject mainVotePollObj = new JSONObject(
										response);
								// A JSON body with http_error_code shows the server's log_message
								// and app_code. Any other JSON body, or a body that is not JSON,
								// shows the generic request error.
								if (mainVotePollObj
										.has("http_error_code")) {

									try {
										FunctionsHelper.showErrorDialog(
												mainVotePollObj
														.getString("log_message"),
												mainVotePollObj
														.getString("app_code"),
												getActivity());
									} catch (Exception ignored) {
										// no dialog when the error fields are missing
									}
								} else {
									FunctionsHelper
											.showErrorDialog(
													getResources()
															.getString(
																	R.string.error_title_oops),
													getResources()
															.getString(
																	R.string.error_httprequest_problem),
													getActivity());
								}
							} catch (JSONException jsonError) {
								FunctionsHelper.showErrorDialog(
										getResources()
												.getString(
														R.string.error_title_oops),
										getResources()
												.getString(
														R.string.error_httprequest_problem),
										getActivity());

							} catch (Exception err) {

								FunctionsHelper.showErrorDialog(
										getResources()
												.getString(
														R.string.error_title_oops),
										getResources()
												.getString(
														R.string.error_httprequest_problem),
										getActivity());
							}

						}

					}

					@Override
					public void onFinish() {
						// Runs after either success or failure, so the dialog opened in onStart is
						// closed in both cases.
						LTWProgressDialog.dismiss();
					}
				});

	}

}
