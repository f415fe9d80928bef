/*
 * Checks the vehicle tracking screen against the stub server's data. With a tracked vehicle the
 * map shows a stop marker and then a bus marker, the camera is centred between them and the
 * waiting time is shown; the centre menu item, the map-type button and the footer are exercised
 * too. Without a vehicle only the stop marker and the failure message appear.
 */
package com.obrifen.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.obrifen.atm.model.TimeBusStop;
import com.obrifen.atm.service.VehicleTrackerService;
import com.obrifen.atm.util.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class VehicleTrackerActivityTest extends TestSupport {

	@Test
	public void trackedVehicleShowsStopAndBusMarkersWithWaitingTime() {
		BusItineraryActivityTest.chooseStazioneOnLine1(true);
		TimeBusStop best = VehicleTrackerService.getBestTimeBusStop(RuntimeEnvironment.getApplication(), "1", false);
		VehicleTrackerActivity activity = launch(VehicleTrackerActivity.class);
		GoogleMap map = map(activity);
		assertEquals(2, map.getMarkers().size());
		// Marker order is the order the activity added them: the stop first, then the bus.
		Marker stop = map.getMarkers().get(0);
		Marker bus = map.getMarkers().get(1);
		assertEquals(R.drawable.busstop_marker, stop.getIcon().resourceId);
		assertEquals(38.0172, stop.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.bus, bus.getIcon().resourceId);
		assertEquals(Double.parseDouble(best.getLatitude()), bus.getPosition().latitude, 1e-9);
		assertEquals(bus, map.getInfoWindowMarker());
		// the camera frames the stop and the vehicle
		assertEquals((38.0172 + bus.getPosition().latitude) / 2, map.getCameraPosition().target.latitude, 1e-9);
		// Seconds become whole minutes by integer division, so 359 seconds are shown as 5 minutes.
		assertEquals(MessageUtil.getWaitingTimeMessage(activity, Long.parseLong(best.getTimeSeconds()) / 60),
				text(activity, R.id.trackMessage));

		// the user pans away, then asks to centre on the stop
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(bus.getPosition()).build()));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_center_map));
		assertEquals(38.0172, map.getCameraPosition().target.latitude, 1e-9);
		activity.findViewById(R.id.btnMappa).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		activity.findViewById(R.id.footer).performClick();
		// The footer must start BusItineraryActivity, and that activity must launch with the
		// Intent it received.
		assertNotNull(follow(activity, BusItineraryActivity.class));
	}

	@Test
	public void withoutVehicleShowsOnlyTheStopAndPositionFailed() {
		BusItineraryActivityTest.chooseStazioneOnLine1(false);
		VehicleTrackerActivity activity = launch(VehicleTrackerActivity.class);
		// Only the stop marker is expected when no vehicle is tracked.
		assertEquals(1, map(activity).getMarkers().size());
		assertEquals(activity.getString(R.string.message_get_vehicle_position_failed), text(activity, R.id.trackMessage));
	}
}
