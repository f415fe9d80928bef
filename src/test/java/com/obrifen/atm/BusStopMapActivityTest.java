/*
 * Robolectric tests of the stop map, always launched with the extra that asks it to localize the
 * user's nearest stop. They cover the nine stop markers and their info windows, the news line, the
 * first and later location fixes, the GPS dialog, search and its suggestions, the map-type button,
 * and the info-window tap that stores a stop, schedules tracking and opens the line list.
 */
package com.obrifen.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obrifen.atm.common.CommonStuff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusStopMapActivityTest extends TestSupport {

	private static BusStopMapActivity launchMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStopMapActivity.class);
		intent.putExtra("localizeUserNearestBusStop", true);
		return launch(BusStopMapActivity.class, intent);
	}

	/**
	 * Markers carry the stop code as their title; a missing code fails with that code in the
	 * message.
	 */
	private static Marker marker(GoogleMap map, String code) {
		for (Marker marker : map.getMarkers()) {
			if (code.equals(marker.getTitle())) {
				return marker;
			}
		}
		throw new AssertionError("no marker " + code);
	}

	private static String infoText(GoogleMap map, int id) {
		TextView view = (TextView) map.getInfoWindowContents().findViewById(id);
		// A view that is not VISIBLE reads as null, as TP304's label does.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static Location location(double latitude, double longitude, long elapsedMillis) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Milliseconds are stored as nanoseconds, so a second fix given
		// CommonStuff.UPDATE_INTERVAL lies that interval after the first.
		location.setElapsedRealtimeNanos(elapsedMillis * 1000000);
		return location;
	}

	@Test
	public void showsAMarkerPerStopWithDescriptionAndLabel() {
		GoogleMap map = map(launchMap());
		assertEquals(9, map.getMarkers().size());
		map.clickMarker(marker(map, "TP305"));
		assertEquals("Porto", infoText(map, R.id.description));
		assertEquals("Imbarchi", infoText(map, R.id.label));
		map.clickMarker(marker(map, "TP304"));
		assertEquals("Municipio", infoText(map, R.id.description));
		// TP304 has no label, so its label view is hidden.
		assertNull(infoText(map, R.id.label));
	}

	@Test
	public void serverDownShowsRetryAndRetryLoadsTheStops() throws Exception {
		serverDown();
		BusStopMapActivity activity = launchMap();
		// With the server down the map starts with no markers; the retry must add all nine to the
		// same activity.
		assertEquals(0, map(activity).getMarkers().size());
		retryWithServerUp(activity, R.string.message_server_response_error);
		assertEquals(9, map(activity).getMarkers().size());
	}

	@Test
	public void showsTheNewsOfTheCurrentLanguage() {
		// With no language chosen, the English news text is shown.
		assertEquals("Regular service on all lines - New timetable on line 7 from Monday", text(launchMap(), R.id.newsText));
	}

	@Test
	public void firstLocationCentresOnTheNearestStopAndOpensItsInfoWindow() {
		BusStopMapActivity activity = launchMap();
		GoogleMap map = map(activity);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// A fix at 38.0209, 12.5380 is nearest to TP305 at latitude 38.0205, so the camera centres
		// on the stop, while the session keeps the user's own latitude, 38.0209.
		shadowOf(lm).simulateLocation(location(38.0209, 12.5380, 0));
		idle();
		assertEquals("TP305", map.getInfoWindowMarker().getTitle());
		assertEquals(38.0205, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(38.0209, session().getUserLocation().getLatitude(), 1e-9);

		// later fixes only store the location; the centre-map item goes there
		shadowOf(lm).simulateLocation(location(38.0120, 12.5301, CommonStuff.UPDATE_INTERVAL));
		idle();
		assertEquals(38.0205, map.getCameraPosition().target.latitude, 1e-9);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_center_map));
		// Centring uses the latest stored fix, 38.0120, not the stop.
		assertEquals(38.0120, map.getCameraPosition().target.latitude, 1e-9);
		// the markers are drawn again, and the open stop's info window with them
		assertEquals("TP305", map.getInfoWindowMarker().getTitle());
	}

	@Test
	public void gpsOffShowsGpsDialog() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		BusStopMapActivity activity = launchMap();
		AlertDialog alert = dialogWithMessage(activity.getString(R.string.message_gps_disabled));
		assertNotNull(alert);
		// The positive button starts an intent with the location-settings action, which is checked
		// after idle() lets it go out.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void searchOffersStopsByDescriptionOrLabelAndPickCentresThere() throws Exception {
		BusStopMapActivity activity = launchMap();
		AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.searchText);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.newsText).getVisibility());

		// Typing starts the adapter's filter, which runs off the main thread; the loop polls up to
		// 100 times at 20 ms, about 2 s, running the main-thread tasks each time until suggestions
		// appear.
		search.setText("Im");
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < 100 && offered.isEmpty(); i++) {
			Thread.sleep(20);
			idle();
			for (int j = 0; j < search.getAdapter().getCount(); j++) {
				offered.add(search.getAdapter().getItem(j).toString());
			}
		}
		// Only the label "Imbarchi" has a word starting with "Im".
		assertEquals(List.of("Imbarchi"), offered);
		// the user's tap on the first suggestion, as the drop-down list hands it on
		ListView list = new ListView(activity);
		list.setAdapter(search.getAdapter());
		// Selects position 0; the listener must work with a null row view and reach the item
		// through the list's adapter.
		search.getOnItemClickListener().onItemClick(list, null, 0, 0);
		GoogleMap map = map(activity);
		assertEquals("TP305", map.getInfoWindowMarker().getTitle());
		// Picking the suggestion opens TP305's info window and centres on its latitude, 38.0205.
		assertEquals(38.0205, map.getCameraPosition().target.latitude, 1e-9);

		// A second tap on search hides the field and brings the news back.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
		assertEquals(View.GONE, search.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.newsText).getVisibility());
	}

	@Test
	public void mapButtonSwitchesNormalAndSatellite() {
		BusStopMapActivity activity = launchMap();
		View button = activity.findViewById(R.id.btnMappa);
		// Each click switches the map type; after the first click the button shows the plain-map
		// icon.
		button.performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
		assertEquals(R.drawable.changeviewmap_map, shadowOf(((android.widget.ImageButton) button).getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(activity).getMapType());
	}

	@Test
	public void infoWindowClickStoresStopSetsTrackingAlarmAndOpensLines() {
		BusStopMapActivity activity = launchMap();
		GoogleMap map = map(activity);
		map.clickMarker(marker(map, "TP301"));
		// Tapping TP301's info window stores stop id 301 in the session, schedules an alarm and
		// starts the line list.
		map.clickInfoWindow();
		assertEquals(Integer.valueOf(301), session().getBusStop().getId());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
		assertTrue(follow(activity, BusLineListActivity.class) != null);
	}
}
