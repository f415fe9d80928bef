/*
 * Shows a map with the session's bus stop and the position of the vehicle chosen for the session's
 * bus line, plus the expected waiting time. The line and stop come from SessionData, which must
 * already be filled before this activity starts. onCreate builds the line header, the stop marker
 * and the initial camera. The vehicle is refreshed in onStart and on every VEHICLE_TRACKER_UPDATE
 * broadcast from VehicleTrackerService, received only between onResume and onPause. Each refresh
 * clears the map, redraws the stop, adds a vehicle marker carrying its TimeBusStop as JSON, frames
 * both points and updates the message. The footer opens BusItineraryActivity, and a button toggles
 * between normal and satellite maps.
 */
package com.obrifen.atm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.BusStop;
import com.obrifen.atm.model.TimeBusStop;
import com.obrifen.atm.service.VehicleTrackerService;
import com.obrifen.atm.util.MessageUtil;

public class VehicleTrackerActivity extends Activity {

	private String TAG = VehicleTrackerActivity.class.getName();

	private ProgressDialog dialog;
	private ViewGroup mGoToVehicleItinerary;
	private ImageView mBusReload;
	private TextView mTrackMessage;
	private GoogleMap mMap;
	/**
	 * True while the normal map type is shown; buttonSwitchMappaSatellite flips it along with the
	 * button icon.
	 */
	private boolean isMappaView = true;
	private SessionData sessionData;

	/**
	 * Each broadcast triggers a full redraw through updateVehiclePosition; onReceive of a receiver
	 * registered this way runs on the main thread, so it may touch the views and the map.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateVehiclePosition();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_tracker);
		setupActionBar();
		sessionData = SessionData.getInstance(VehicleTrackerActivity.this);

		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.button_close),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								VehicleTrackerActivity.this);
						builder.setTitle(R.string.message_notice);
						builder.setMessage(R.string.message_notice_vehicle_list_view);
						builder.setCancelable(false)
								.setPositiveButton(
										R.string.button_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface alertDialog,
													int id) {
												alertDialog.dismiss();
											}
										});
					}
				});

		mTrackMessage = (TextView) findViewById(R.id.trackMessage);
		mBusReload = (ImageView) findViewById(R.id.busReload);

		// il footer apre l'itinerario del veicolo
		mGoToVehicleItinerary = (ViewGroup) findViewById(R.id.footer);
		mGoToVehicleItinerary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itineraryIntent = new Intent(
						VehicleTrackerActivity.this,
						BusItineraryActivity.class);
				VehicleTrackerActivity.this.startActivity(itineraryIntent);
			}
		});

		MapFragment mf = (MapFragment) getFragmentManager().findFragmentById(R.id.mapfragment);
		// mMap must be assigned before the three calls below, all of which draw on it.
		mMap = mf.getMap();

		fillBusLineHeader();
		createMarkerAtCurrentBusStop();
		centerMapAtBusStop(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing here shows a position as soon as the screen appears, instead of waiting for
		// the next broadcast.
		updateVehiclePosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Registered here and removed in onPause so updates arrive only while the screen is in the
		// foreground; the pair must stay balanced, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction(VehicleTrackerService.VEHICLE_TRACKER_UPDATE);
		registerReceiver(receiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * Reads the session's bus line three times, so it must be set before this activity is created.
	 */
	private void fillBusLineHeader() {
		TextView busLineNumber = (TextView) findViewById(R.id.busLineNumber);
		busLineNumber.setText(sessionData.getBusLine()
				.getNumber());
		busLineNumber.setTextColor(sessionData.getBusLine()
				.getFontColor());
		busLineNumber.setBackgroundColor(sessionData.getBusLine()
				.getBackgroundColor());
	}

	/**
	 * Passed false from onCreate for an immediate jump, and true from the menu action for a smooth
	 * move; bearing 90 turns the map so east is at the top.
	 */
	private void centerMapAtBusStop(boolean animation) {
		BusStop busStop = sessionData.getBusStop();
		LatLng busStopLatLng = new LatLng(busStop.getLatitude(),
				busStop.getLongitude());
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(busStopLatLng).zoom(16) 			// livello di zoom
				.bearing(90) 									// rotazione
				.tilt(45) 									// tilt
				.build();

		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(cameraPosition);
		if (animation)
			mMap.animateCamera(cameraUpdate);
		else
			mMap.moveCamera(cameraUpdate);
	}

	// ritorna il punto della fermata da usare come centro della mappa
	private LatLng createMarkerAtCurrentBusStop() {
		// Each call adds another marker, so updateVehiclePosition always clears the map before
		// calling it to avoid stacking stop markers.
		BusStop busStop = sessionData.getBusStop();
		LatLng busStopLatLng = new LatLng(busStop.getLatitude(), busStop.getLongitude());

		MarkerOptions mo = new MarkerOptions();
		mo.position(busStopLatLng);
		mo.title(busStop.getLabel());
		mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.busstop_marker));
		mMap.addMarker(mo);
		return busStopLatLng;
	}

	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vehicle_tracker, menu);
		return true;
	}

	/**
	 * Home navigates up to the parent activity, center map animates back to the stop, and every
	 * other item goes to the superclass, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_center_map:
			centerMapAtBusStop(true);
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	/**
	 * Public with a single View parameter, the signature Android requires for a handler named in a
	 * layout's onClick attribute.
	 */
	public void buttonSwitchMappaSatellite(View button) {
		if (isMappaView) {
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

			ImageButton imageButton = (ImageButton) findViewById(R.id.btnMappa);
			imageButton.setImageResource(R.drawable.changeviewmap_map);

			isMappaView = false;
		} else {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			ImageButton imageButton = (ImageButton) findViewById(R.id.btnMappa);
			imageButton.setImageResource(R.drawable.changeviewmap_earth);

			isMappaView = true;
		}
	}

	private void updateVehiclePosition() {
		mBusReload.setVisibility(View.VISIBLE); // animazione immagine
		// Asks the service for the best trip entry for the session's line number; a null result
		// means no trip met its requirements.
		TimeBusStop selectedTimeBusStop = VehicleTrackerService.getBestTimeBusStop(this, sessionData.getBusLine().getNumber(), true);
		if (selectedTimeBusStop == null) {	// non ho trovato una trip che risponde ai requisiti
			mBusReload.setVisibility(View.INVISIBLE);
			mTrackMessage.setText(getString(R.string.message_get_vehicle_position_failed));
			// Clearing removes any vehicle marker left from an earlier refresh, so only the stop
			// remains when no vehicle is found.
			mMap.clear();
			createMarkerAtCurrentBusStop();

			Log.i(TAG, "nessun timebusstop risulta valido");
		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Cleared before redrawing so markers do not pile up across repeated broadcasts.
			mMap.clear();
			LatLng userBusStopLatLng = createMarkerAtCurrentBusStop();
			builder.include(userBusStopLatLng);

			double latitude, longitude;
			// Coordinates arrive as strings; if parsing fails the map keeps only the stop marker
			// and the method returns before moving the camera.
			try {
			latitude = Double.parseDouble(selectedTimeBusStop.getLatitude());
			longitude = Double.parseDouble(selectedTimeBusStop.getLongitude());
			} catch (Exception ex) {
				mBusReload.setVisibility(View.INVISIBLE);
				mTrackMessage.setText(getString(R.string.message_get_vehicle_position_failed));
				Log.i(TAG, "errore nel parser delle coordinate");
				return;
			}
			// fermata ben formattata
			LatLng currentLatLng = new LatLng(latitude, longitude);

			MarkerOptions mo = new MarkerOptions();
			mo.position(currentLatLng);

			mo.snippet(new Gson().toJson(selectedTimeBusStop)); // json della fermata memorizzato su snippet

			mo.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.bus));
			Marker marker = mMap.addMarker(mo);
			marker.showInfoWindow();
			builder.include(currentLatLng);
			// inquadro fermata e veicolo (la mappa può non avere ancora dimensioni: uso quelle dello schermo)
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Frames both the stop and the vehicle with 100 pixels of padding around the bounds.
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), metrics.widthPixels, metrics.heightPixels, 100));
			try {
				// Integer division truncates toward zero: 150 s gives 2 minutes, 59 s gives 0, and
				// -30 s also gives 0, so it still shows a waiting time; only -60 s or less gives
				// -1 or below and shows the search message. A non-numeric value shows the failure
				// message, but the vehicle marker stays on the map.
				long waitMinutes = (Long.parseLong(selectedTimeBusStop.getTimeSeconds()) / 60);
			if (waitMinutes > -1) {
			mTrackMessage.setText(MessageUtil.getWaitingTimeMessage(this, waitMinutes));
			} else {
				mTrackMessage.setText(getString(R.string.message_search_nearest_vehicle));
			}
			} catch (Exception ex) {
				mTrackMessage.setText(getString(R.string.message_get_vehicle_position_failed));
			}

			// Hides the reload image on this path as well; the coordinate-parse failure path hides
			// it before returning.
			mBusReload.setVisibility(View.INVISIBLE);
		}
	}
}
