/*
 * Drives the background tracking path end to end. AlarmReceiver schedules an alarm, firing it
 * plays the system's part, and the VehicleTrackerService it starts fetches the vehicle times for
 * the chosen stop from the stub server, stores them in the session and broadcasts an update.
 * Another test checks that nothing starts without a stop, and a third fixes how getBestTimeBusStop
 * picks a vehicle for a line.
 */
package com.obrifen.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obrifen.atm.model.TimeBusStop;
import com.obrifen.atm.service.AlarmReceiver;
import com.obrifen.atm.service.VehicleTrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleTrackingTest extends TestSupport {

	/**
	 * A stop in the same JSON shape the server returns; its latitude 38.0172 is the one
	 * VehicleTrackerActivityTest asserts for the stop marker.
	 */
	static final String STAZIONE = "{\"id\":301,\"code\":\"TP301\",\"description\":\"Stazione Centrale\","
			+ "\"label\":\"Capolinea\",\"latitude\":38.0172,\"longitude\":12.5186}";

	/** The host's part: the alarm fires, and the service it started runs. */
	static void fireTrackingAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Delivers the broadcast that firing the alarm sent, so the receiver has run before the
		// started services are read.
		idle();
		// Robolectric only records a started service; it is taken off the queue here and run by
		// hand, and null means the receiver started nothing.
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			// handleIntent runs the IntentService's work synchronously; the idle that follows
			// delivers anything it posted to the main looper.
			Robolectric.buildIntentService(VehicleTrackerService.class, started).create().handleIntent();
			idle();
		}
	}

	@Test
	public void alarmRunsServiceThatStoresVehicleTimesAndBroadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		// A stop with no line is enough for the service to fetch times.
		choose(STAZIONE, null);
		new AlarmReceiver().setAlarm(app);
		fireTrackingAlarm();

		List<TimeBusStop> times = session().getTimeBusStopList();
		assertEquals(3, times.size());
		assertEquals(Arrays.asList("1", "1", "10-A"), Arrays.asList(times.get(0).getLineNumber(),
				times.get(1).getLineNumber(), times.get(2).getLineNumber()));
		assertTrue(Long.parseLong(times.get(0).getTimeSeconds()) >= 0);
		assertEquals(VehicleTrackerService.VEHICLE_TRACKER_UPDATE,
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		// The service must release the wake lock it was handed once its work is done.
		assertFalse("the service keeps the alarm's wake lock", ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void withoutAStopTheAlarmStartsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		new AlarmReceiver().setAlarm(app);
		fireTrackingAlarm();
		// Together with the empty list below, shows that no service was left queued and none
		// stored any times.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(session().getTimeBusStopList().isEmpty());
	}

	private static TimeBusStop time(String line, String vehicle, String time) {
		// Every entry shares a timeNow of 10:00:00, so whether a vehicle is past the stop does not
		// depend on the clock of the test run.
		return new Gson().fromJson(String.format("{\"lineNumber\":\"%s\",\"vehicleName\":\"%s\",\"time\":\"%s\","
				+ "\"timeNow\":\"2026-12-14 10:00:00\"}", line, vehicle, time), TimeBusStop.class);
	}

	@Test
	public void bestVehicleIsTheFirstOfTheLineNotYetPastTheStop() {
		session().setTimeBusStopList(Arrays.asList(
				time("10-A2", "passed", "2026-12-14 09:59:59"),
				time("7", "other line", "2026-12-14 10:00:30"),
				time("10", "first", "2026-12-14 10:04:00"),
				time("10-B", "other suffix", "2026-12-14 10:01:00")));
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("first", VehicleTrackerService.getBestTimeBusStop(ctx, "10-A", false).getVehicleName());
		assertEquals("other suffix", VehicleTrackerService.getBestTimeBusStop(ctx, "10-B", false).getVehicleName());
		assertNull(VehicleTrackerService.getBestTimeBusStop(ctx, "3", false));
	}
}
