package com.obrifen.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.NavUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrifen.atm.adapter.BusItineraryItem;
import com.obrifen.atm.model.TimeBusStop;
import com.obrifen.atm.service.AlarmReceiver;
import com.obrifen.atm.service.VehicleTrackerService;
import com.obrifen.atm.util.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BusItineraryActivityTest extends TestSupport {

	/**
	 * Colours are signed ARGB ints: -1 is opaque white, and -15374912 is 0xFF1565C0.
	 */
	static final String LINE_1 = "{\"id\":11,\"number\":\"1\",\"itinerary\":\"Ospedale - Stazione Centrale\","
			+ "\"fontColor\":-1,\"backgroundColor\":-15374912}";

	/** Stazione Centrale and line 1 chosen, with tracking run once when asked. */
	static void chooseStazioneOnLine1(boolean tracked) {
		choose(VehicleTrackingTest.STAZIONE, LINE_1);
		if (tracked) {
			new AlarmReceiver().setAlarm(RuntimeEnvironment.getApplication());
			VehicleTrackingTest.fireTrackingAlarm();
		}
	}

	@Test
	public void trackedVehicleShowsRealtimeItineraryWithUserStopVehicleAndWaitingTime() {
		chooseStazioneOnLine1(true);
		// Read before launch so that the expected text comes from the same stored best time the
		// screen uses; the division truncates, so 659 seconds expects the 10-minute text.
		TimeBusStop best = VehicleTrackerService.getBestTimeBusStop(RuntimeEnvironment.getApplication(), "1", false);
		BusItineraryActivity activity = launch(BusItineraryActivity.class);
		assertEquals(MessageUtil.getWaitingTimeMessage(activity, Long.parseLong(best.getTimeSeconds()) / 60),
				text(activity, R.id.trackMessage));

		ListView list = (ListView) activity.findViewById(R.id.busItineraryListView);
		// Six stops up to Stazione Centrale, with the user's stop at index 5.
		assertEquals(6, list.getCount());
		BusItineraryItem last = (BusItineraryItem) list.getItemAtPosition(5);
		assertTrue(last.getIsBusStopUser());
		// Keeps the last flagged index; it stays -1 if no row carries the vehicle, which the range
		// check then rejects.
		int vehicleAt = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (((BusItineraryItem) list.getItemAtPosition(i)).getIsBusStopVehicle()) {
				vehicleAt = i;
			}
		}
		// the vehicle is at the last stop it passed, before the user's
		assertTrue(vehicleAt >= 0 && vehicleAt < 5);
		// vehicleAt < 5 makes vehicleAt + 1 a valid row: the vehicle's stop has a passing time and
		// the next stop has an expected time.
		assertNotNull(((BusItineraryItem) list.getItemAtPosition(vehicleAt)).getBusStop().getPassingDate());
		assertNotNull(((BusItineraryItem) list.getItemAtPosition(vehicleAt + 1)).getBusStop().getExpectingDate());
		// A null convertView makes getView build a fresh row, so the icon comes from the data and
		// not from a recycled view.
		ImageView icon = (ImageView) list.getAdapter().getView(5, null, list).findViewById(R.id.busStopImage);
		assertEquals(R.drawable.bus_stop_last_user, shadowOf(icon.getDrawable()).getCreatedFromResId());

		shadowOf(list).performItemClick(5);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Description, label in brackets, a blank line and a bracketed hh:mm time; a pattern is
		// used because the time comes from the tracking run.
		assertTrue(message, message.matches("Stazione Centrale\n\\(Capolinea\\)\n\n\\(Orario di passaggio alla fermata: \\d\\d:\\d\\d\\)"));

		activity.findViewById(R.id.footer).performClick();
		assertNotNull(follow(activity, VehicleTrackerActivity.class));
	}

	@Test
	public void withoutVehicleShowsStaticItineraryAndPositionFailed() {
		chooseStazioneOnLine1(false);
		BusItineraryActivity activity = launch(BusItineraryActivity.class);
		// Without a tracking pass there is no vehicle time, so the failure message shows and no
		// row is marked as the vehicle.
		assertEquals(activity.getString(R.string.message_get_vehicle_position_failed), text(activity, R.id.trackMessage));
		ListView list = (ListView) activity.findViewById(R.id.busItineraryListView);
		assertEquals(6, list.getCount());
		for (int i = 0; i < 6; i++) {
			BusItineraryItem item = (BusItineraryItem) list.getItemAtPosition(i);
			assertEquals(i == 5, item.getIsBusStopUser());
			assertFalse(item.getIsBusStopVehicle());
		}
		shadowOf(list).performItemClick(1);
		// Without tracking, a stop's dialog holds only its description and bracketed label, with
		// no time line.
		assertEquals("Porto\n(Imbarchi)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(BusLineListActivity.class.getName(),
				NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	@Test
	public void serverDownShowsRetryAndRetryLoadsTheStaticItinerary() throws Exception {
		chooseStazioneOnLine1(false);
		serverDown();
		BusItineraryActivity activity = launch(BusItineraryActivity.class);
		// Given the server-error string to look for; after the retry, the same activity must hold
		// all six rows.
		retryWithServerUp(activity, R.string.message_server_response_error);
		assertEquals(6, ((ListView) activity.findViewById(R.id.busItineraryListView)).getCount());
	}
}
