/*
 * Robolectric tests of the line list for Stazione Centrale. They cover three lines with their
 * numbers, itineraries and colours, the incoming marks after one tracking pass, the tap that
 * stores a line and offers two next screens, up navigation, and recovery after a server failure.
 * row() asks the adapter for a brand-new view each time, so every check sees the current data
 * rather than a view the ListView kept.
 */
package com.obrifen.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrifen.atm.service.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BusLineListActivityTest extends TestSupport {

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * VISIBLE counts as incoming; GONE and INVISIBLE both read as false.
	 */
	private static boolean incoming(ListView list, int position) {
		return row(list, position).findViewById(R.id.incoming).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listsTheStopsLinesWithColoursAndMarksIncomingOnTracking() {
		// A null line stores only the stop, since no line is chosen before this screen.
		choose(VehicleTrackingTest.STAZIONE, null);
		ListView list = (ListView) launch(BusLineListActivity.class).findViewById(R.id.busLineListView);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		TextView number = (TextView) row(list, 0).findViewById(R.id.busLineNumber);
		assertEquals("1", number.getText().toString());
		assertEquals(0xFF1565C0, ((ColorDrawable) number.getBackground()).getColor());
		assertEquals("Stadio - Via Marconi - Stazione Centrale",
				((TextView) row(list, 2).findViewById(R.id.detailBusLine)).getText().toString());

		// a line without colours: white on a pastel, kept from one row to the next
		TextView plain = (TextView) row(list, 2).findViewById(R.id.busLineNumber);
		int pastel = ((ColorDrawable) plain.getBackground()).getColor();
		assertEquals(Color.WHITE, plain.getCurrentTextColor());
		// A pastel channel is (n + 255) / 2 with n in 0..255, so each one lies in 127..255.
		assertTrue(Color.red(pastel) >= 127 && Color.green(pastel) >= 127 && Color.blue(pastel) >= 127);
		// A second fresh row must get the same colour, so the pastel is chosen once per line and
		// not again on every getView.
		assertEquals(pastel, ((ColorDrawable) row(list, 2).findViewById(R.id.busLineNumber).getBackground()).getColor());

		assertTrue(!incoming(list, 0) && !incoming(list, 1) && !incoming(list, 2));
		new AlarmReceiver().setAlarm(RuntimeEnvironment.getApplication());
		VehicleTrackingTest.fireTrackingAlarm();
		assertTrue(incoming(list, 0) && incoming(list, 1) && !incoming(list, 2));
	}

	@Test
	public void tapOnALineStoresItAndOffersItineraryOrVehicle() {
		choose(VehicleTrackingTest.STAZIONE, null);
		BusLineListActivity activity = launch(BusLineListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.busLineListView);
		row(list, 1).findViewById(R.id.detailBusLine).performClick();
		assertEquals("10-A", session().getBusLine().getNumber());

		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 opens the itinerary and item 1 the vehicle tracker; tapping the number offers the
		// same dialog.
		assertEquals(2, choice.getListView().getAdapter().getCount());
		shadowOf(choice).clickOnItem(0);
		assertEquals(BusItineraryActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		row(list, 1).findViewById(R.id.busLineNumber).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(VehicleTrackerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// Home is handled, and the parent screen is the stop map.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(BusStopMapActivity.class.getName(),
				NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	@Test
	public void serverDownShowsRetryAndRetryLoadsTheLines() throws Exception {
		choose(VehicleTrackingTest.STAZIONE, null);
		serverDown();
		BusLineListActivity activity = launch(BusLineListActivity.class);
		retryWithServerUp(activity, R.string.message_server_response_error);
		// The retry must load all three lines into the same activity.
		assertEquals(3, ((ListView) activity.findViewById(R.id.busLineListView)).getAdapter().getCount());
	}
}
