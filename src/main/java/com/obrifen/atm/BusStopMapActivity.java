/*
 * Shows bus stops on a Google map, lets the user search or tap them, and opens the line list for a
 * chosen stop. onCreate wires the map and the search field, then starts the helper's tasks that
 * load the stop list and the news. Each redraw turns mBusStopList into markers whose snippet
 * carries the stop as JSON, and the click and info window callbacks decode that JSON. Camera
 * moves, search picks and location fixes all steer redraws through the state field and the map
 * center kept in SessionData, which also restores the view on resume.
 */
package com.obrifen.atm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.BusStop;
import com.obrifen.atm.model.BusStopSearch;
import com.obrifen.atm.service.AlarmReceiver;
import com.obrifen.atm.util.GooglePlayUtil;
import com.obrifen.atm.util.GpsUtil;

import java.util.ArrayList;
import java.util.List;

public class BusStopMapActivity extends Activity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener,
		GoogleMap.OnInfoWindowClickListener {
	protected String TAG = BusStopMapActivity.class.getName();

	/**
	 * NORMAL reopens a previously selected stop's info window on each redraw. SEARCH_BUSSTOP makes
	 * the next camera change redraw whatever the distance and opens the searched stop's window
	 * once.
	 */
	public enum PageState {
		NORMAL, SEARCH_BUSSTOP
	}

	protected ProgressDialog dialog;
	/**
	 * Assigned by the helper's initializeLocationClient during onCreate; onStart and onStop depend
	 * on it being set.
	 */
	protected LocationClient mLocationClient;
	// Google Map
	protected GoogleMap mMap;
	protected ViewGroup mInfoBusStop;
	protected AutoCompleteTextView mSearchText;
	/**
	 * True while the normal map type is shown, false in satellite mode.
	 */
	protected boolean isMappaView = true;
	/**
	 * Null until FillBusStopTask succeeds; redraws and the nearest-stop search do nothing while it
	 * is null.
	 */
	protected List<BusStop> mBusStopList = null;
	protected TextView mNewsText = null;
	private BusStopMapHelper helper = null;

	protected PageState state = PageState.NORMAL;
	protected BusStop mSearchBusStop = null;
	/**
	 * Stop whose info window was last built or clicked; it is kept across redraws so its window
	 * reopens.
	 */
	protected BusStop mSelectedBusStop = null;
	protected Marker mSelectedMarker = null;
	/**
	 * Mirrors the markers currently on the map and is cleared together with mMap.clear().
	 */
	protected List<Marker> mCurrentMarkerList = new ArrayList<Marker>();
	protected SessionData sessionData;
	/**
	 * When true, the first position fix or the loaded stop list centers the map on the nearest
	 * stop.
	 */
	protected boolean mLocalizeUserNearestBusStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busstop_map);
		helper = new BusStopMapHelper(this);
		mLocalizeUserNearestBusStop = this.getIntent().getBooleanExtra(
				"localizeUserNearestBusStop", false);
		dialog = new ProgressDialog(BusStopMapActivity.this);
		sessionData = SessionData.getInstance(BusStopMapActivity.this);
		mInfoBusStop = (ViewGroup) findViewById(R.id.infoBusStop);
		mNewsText = (TextView) findViewById(R.id.newsText);
		mSearchText = (AutoCompleteTextView) findViewById(R.id.searchText);
		mSearchText.setThreshold(2);
		mSearchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter items are the BusStopSearch entries built by fillBusStopSearch, so each
				// one carries its BusStop.
				BusStopSearch busStopSearch = (BusStopSearch) parent
						.getAdapter().getItem(position);
				mSearchBusStop = busStopSearch.getBusStop();
				// The state is switched before the camera moves, so the camera change that follows
				// redraws and opens this stop's info window.
				state = PageState.SEARCH_BUSSTOP;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
				LatLng labelLatLng = new LatLng(
						mSearchBusStop.getLatitude(),
						mSearchBusStop.getLongitude());
				centerMapHere(labelLatLng, true);
			}
		});
		// Must run before onStart, which connects the client that this call assigns.
		helper.initializeLocationClient();
		GooglePlayUtil.checkServiceConnection(this);
		MapFragment mf = (MapFragment) getFragmentManager().findFragmentById(
				R.id.mapfragment);

		// Getting Map for the MapFragment
		mMap = mf.getMap();

		// Without a map, the rest of setup is skipped, including both data tasks.
		if(mMap==null){
			GooglePlayUtil.showAlertMessageNoGoogleAccountAndCloseApplication(this);
		}else{

		// imposto il listener sulla mappa per servermi del camechange event
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMarkerClickListener(this);

		// impostiamo la posizione dell'utente di default
		mMap.setMyLocationEnabled(true);

		// impostiamo il click sulla finestra come listener
		mMap.setOnInfoWindowClickListener(this);

		// impostiamo una custom window per le fermate
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame, so only getInfoContents supplies
				// the content.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View v = getLayoutInflater().inflate(R.layout.info_busstop,
						null);

				TextView txtDescription = (TextView) v
						.findViewById(R.id.description);
				TextView txtLabel = (TextView) v.findViewById(R.id.label);

				BusStop busStop = new Gson().fromJson(marker.getSnippet(),
						BusStop.class);
				// Building the window also marks the stop as selected, so a redraw reopens it.
				mSelectedBusStop = busStop;

				// A null or blank label hides the label row; the description is shown either way.
				if (busStop.getLabel() != null
						&& !busStop.getLabel().trim().equals("")) {
					txtDescription.setText(busStop.getDescription());
					txtLabel.setText(String.format("%s", busStop.getLabel()));
					txtLabel.setVisibility(View.VISIBLE);
				} else {
					txtDescription.setText(busStop.getDescription());
					txtLabel.setVisibility(View.GONE);
				}

				return v;
			}
		});

		// posizione di default sulla mappa
		LatLng trapaniCenterLatLng = new LatLng(38.019292, 12.537104);
		// Move the camera instantly to centro trapani with a zoom of 14.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(trapaniCenterLatLng) // Sets the center of the map to
												// Centro Trapani
				.zoom(14.0f) // Sets the zoom
				.bearing(0) // Sets the orientation of the camera to 0
				.tilt(45) // Sets the tilt of the camera to 45 degrees
				.build(); // Creates a CameraPosition from the builder
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(cameraPosition);
		mMap.moveCamera(cameraUpdate);
		// A center already held in the session is kept, so onResume recenters there rather than on
		// the default position.
		if (sessionData.getMapCenter() == null) {
			sessionData.setMapCenter(trapaniCenterLatLng);
		}

		// GPS is checked only when the caller asked for the nearest stop and no position is known
		// yet.
		if (mLocalizeUserNearestBusStop && sessionData.getUserLocation() == null) {
			GpsUtil.checkGPS(BusStopMapActivity.this);
		}

		dialog.setMessage(getString(R.string.message_wait_user_position));
		// Back and outside taps cannot close the dialog. Only its cancel button, the first
		// location fix or the end of FillBusStopTask dismiss it.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
		helper.new FillBusStopTask().execute();
		helper.new FillNewsTask().execute();
		}

	}

	/**
	 * Uses zoom 16, bearing 90 and tilt 45, closer than the startup zoom of 14. The move is
	 * animated for user actions and instant when restoring on resume.
	 */
	protected void centerMapHere(LatLng currentLatLng, boolean animation) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(currentLatLng).zoom(16.0f).bearing(90).tilt(45).build();
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(cameraPosition);
		if (animation) {
			mMap.animateCamera(cameraUpdate);
		} else {
			mMap.moveCamera(cameraUpdate);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// In NORMAL, a camera change redraws only when the new target is at least half of
		// BUSSTOP_RADIUS in metres from the stored center. If the radius were 1000, a 400 m pan
		// would be ignored and a 600 m pan would redraw. Every other state always redraws.
		switch (state) {
		case NORMAL:
			float[] currentDistance = new float[1];
			LatLng prevPosition = sessionData.getMapCenter();
			if (prevPosition != null) {
				Location.distanceBetween(position.target.latitude,
						position.target.longitude, prevPosition.latitude,
						prevPosition.longitude, currentDistance);
				if (currentDistance[0] < CommonStuff.BUSSTOP_RADIUS / 2) {
					// if the map is no moved too much from prev position do not
					// refresh data
					break;
				}
			}
			// fall through
		default:
			// While a stop-list request runs, nothing is redrawn or stored, so the old center
			// stays and later camera changes are measured from it.
			if (!helper.serverCommunicationIsRunning) {
				LatLng mapCenterLatLng = mMap.getCameraPosition().target;
				sessionData.setMapCenter(mapCenterLatLng);
				showBusStopMarkers(mapCenterLatLng);
			}
			break;
		}
	}

	protected void showBusStopMarkers(LatLng currentLatLng) {
		if (mBusStopList != null) {
			mInfoBusStop.setVisibility(View.GONE);
			// The info panel is hidden and all markers are removed, so the marker list is cleared
			// to stay in step.
			mMap.clear();
			mCurrentMarkerList.clear();

			for (BusStop bs : mBusStopList) {
				float[] currentDistance = new float[1];
				Location.distanceBetween(bs.getLatitude(), bs.getLongitude(),
						currentLatLng.latitude, currentLatLng.longitude,
						currentDistance);

				LatLng busStopLatLng = new LatLng(bs.getLatitude(),
						bs.getLongitude());
				MarkerOptions markerOptions = new MarkerOptions();
				// Setting the position for the marker
				markerOptions.position(busStopLatLng);
				// Set the marker title
				markerOptions.title(bs.getCode());
				// The whole stop is stored as JSON in the snippet so that onMarkerClick,
				// getInfoContents and onInfoWindowClick can decode it back.
				markerOptions.snippet(new Gson().toJson(bs));
				// Set the marker icon
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.busstop_marker));
				Marker marker = mMap.addMarker(markerOptions);
				mCurrentMarkerList.add(marker);

				// In SEARCH_BUSSTOP only the first matching stop opens its window, because the
				// state returns to NORMAL right afterwards.
				switch (state) {
				case SEARCH_BUSSTOP:
					if (mSearchBusStop != null
							&& mSearchBusStop.getId().equals(bs.getId())) {
						marker.showInfoWindow();
						state = PageState.NORMAL;
					}
					break;
				case NORMAL:
					if (mSelectedBusStop != null
							&& mSelectedBusStop.getId().equals(bs.getId())) {
						marker.showInfoWindow();
					}
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map skips its default camera move and window
		// opening. The window is opened here instead, and no camera change triggers a redraw.
		BusStop busStop = new Gson().fromJson(marker.getSnippet(),
				BusStop.class);
		mSelectedBusStop = busStop;
		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The chosen stop is passed to later screens through the session before
		// BusLineListActivity starts.
		sessionData.setBusStop(new Gson().fromJson(marker.getSnippet(),
				BusStop.class));
		AlarmReceiver alarmReceiver = new AlarmReceiver();
		alarmReceiver.cancelAlarm(this);
		alarmReceiver.setAlarm(this);
		Intent intent = new Intent(this, BusLineListActivity.class);
		startActivity(intent);
	}

	private void changeIconSelectMarker(Marker marker) {
		if (mSelectedMarker != null) {
			if (mCurrentMarkerList.contains(mSelectedMarker)) {
				mSelectedMarker.setIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.busstop_marker));
			}
		}
		mSelectedMarker = marker;
		if (mCurrentMarkerList.contains(mSelectedMarker)) {
			mSelectedMarker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.busstop_marker_red));
		}

	}

	protected LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// rimuovo il loading
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// This is checked before setUserLocation below, so only the first known position
			// triggers nearest-stop centering. A position already held in the session skips it.
			if (sessionData.getUserLocation() == null) {
				helper.localizeUserNearestBusStop(location);
			}
			sessionData.setUserLocation(location);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.connect();
	}

	@Override
	protected void onStop() {
		// Updates are removed only while connected; disconnect then runs in every case.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(mLocationListener);
		}
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GooglePlayUtil.checkServiceConnection(BusStopMapActivity.this);
		// if user menu into an other page back to this page will be centred it
		if (sessionData.getMapCenter() != null) {
			centerMapHere(sessionData.getMapCenter(), false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.busstop_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_search:
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The search field and the news text replace each other. Hiding the field also clears
			// it and closes the keyboard.
			if (mSearchText.getVisibility() == View.VISIBLE) {
				mSearchText.setText("");
				mSearchText.setVisibility(View.GONE);
				mSearchText.setSelected(false);
				imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
				mNewsText.setVisibility(View.VISIBLE);
			} else {
				mSearchText.setText("");
				mSearchText.setVisibility(View.VISIBLE);
				imm.showSoftInput(mSearchText,
						InputMethodManager.SHOW_IMPLICIT);
				mSearchText.requestFocus();
				mNewsText.setVisibility(View.GONE);
			}
			break;
		case R.id.action_center_map:
			// Does nothing until a location fix has arrived.
			Location userLocation = sessionData.getUserLocation();
			if (userLocation != null) {
				LatLng userLatLng = new LatLng(userLocation.getLatitude(),
						userLocation.getLongitude());
				centerMapHere(userLatLng, true);
				// Markers are drawn and the center is stored at once. The animation's camera
				// changes are then measured against the user position, so a short move does not
				// redraw again.
				showBusStopMarkers(userLatLng);
				sessionData.setMapCenter(userLatLng);
			}

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void buttonSwitchMappaSatellite(View button) {
		// The button icon shows the map type that the next tap switches to.
		if (isMappaView) {
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			ImageButton btnMappa = (ImageButton) findViewById(R.id.btnMappa);
			btnMappa.setImageResource(R.drawable.changeviewmap_map);
			isMappaView = false;
		} else {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			ImageButton btnMappa = (ImageButton) findViewById(R.id.btnMappa);
			btnMappa.setImageResource(R.drawable.changeviewmap_earth);
			isMappaView = true;
		}
	}

}
