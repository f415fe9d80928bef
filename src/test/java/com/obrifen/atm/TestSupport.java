/*
 * Every test first runs setUpSupport, which starts or reuses the stub server, makes AsyncTask work
 * run on the calling thread and empties the session's vehicle times. The server's process id is
 * kept in a system property, so one process serves every test class in the JVM, and serverDown and
 * serverUp can stop and restart it inside a test. The other helpers launch activities, replay the
 * Intent an activity sent, read views, maps and dialogs, and move the main looper's clock.
 * retryWithServerUp expects a failed request to have left an alert dialog showing.
 */
package com.obrifen.atm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.Gson;
import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.BusLine;
import com.obrifen.atm.model.BusStop;
import com.obrifen.atm.model.TimeBusStop;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

/**
 * What the tests share: the server stand-in (stubs/server.py, started once on the port that the
 * atm.server property names), background tasks run to the end, and the app's screens launched by
 * the Intents the app sends.
 */
public abstract class TestSupport {

	/**
	 * Passed to server.py as its last argument; the path is relative to the working directory of
	 * the test run.
	 */
	static final File REPORTS = new File("target/crash-reports.txt");
	/**
	 * System property holding the server's process id, so a later test in the same JVM finds the
	 * running server instead of starting a second one on the same port.
	 */
	private static final String PID = "atm.stub.pid";

	@Before
	public void setUpSupport() throws Exception {
		// Runs before the rest of the setup, so the server is listening before any activity or
		// task in the test can send a request.
		serverUp();
		// Every AsyncTask's background work now runs directly on the thread that executes it, so
		// it has finished by the time the executing call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test starts with an empty list of vehicle times in the session rather than whatever
		// the previous test stored.
		session().setTimeBusStopList(new ArrayList<TimeBusStop>());
	}

	static int port() {
		// Only the presence of atm.server is checked here; the port itself is read from
		// CommonStuff.SERVER_PATH.
		if (System.getProperty("atm.server") == null) {
			throw new IllegalStateException("set atm.server to the stand-in's address, as pom.xml does");
		}
		return URI.create(CommonStuff.SERVER_PATH).getPort();
	}

	static void serverUp() throws Exception {
		String pid = System.getProperty(PID);
		// A missing pid, or a process that has exited (for example after serverDown), falls
		// through to a fresh start; a live one is reused as is.
		if (pid != null && ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false)) {
			return;
		}
		// Arguments are the port, the data file and the report path; stdout and stderr are merged
		// and appended to target/stub-server.log, so output from every start is kept.
		Process process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port()),
				"stubs/data.json", REPORTS.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log"))).start();
		// Recorded before the wait below, so a server that is slow to listen is still found and
		// reused by the next call.
		System.setProperty(PID, String.valueOf(process.pid()));
		// Stops the process when the JVM exits; this is the only place the server is stopped apart
		// from serverDown.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Up to 200 attempts with 50 ms sleeps, so roughly ten seconds plus connection time before
		// giving up.
		for (int i = 0; i < 200; i++) {
			// A successful connect means the server is accepting; try-with-resources closes the
			// probe socket at once.
			try (Socket socket = new Socket("127.0.0.1", port())) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("the server stand-in did not start");
	}

	static void serverDown() {
		// Needs a pid recorded by serverUp, since the property is parsed without a check; the
		// property is left in place so serverUp later sees a dead process and restarts it.
		ProcessHandle.of(Long.parseLong(System.getProperty(PID))).ifPresent(p -> {
			p.destroy();
			// Waits for the process to end, so requests made right after this fail to connect
			// instead of reaching a server that is still closing.
			p.onExit().join();
		});
	}

	static SessionData session() {
		return SessionData.getInstance(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		// Runs every task already due on the main looper without moving its clock; tasks posted
		// with a delay stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the stop and line as the map and the line list do, from the server's own data. */
	static void choose(String busStopJson, String busLineJson) {
		session().setBusStop(new Gson().fromJson(busStopJson, BusStop.class));
		// With a null line only the stop is replaced; any line already in the session stays.
		if (busLineJson != null) {
			session().setBusLine(new Gson().fromJson(busLineJson, BusLine.class));
		}
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; focus is then
		// given to its window.
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	/** Launches a screen by the plain Intent that the app sends for it. */
	static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	static String text(Activity activity, int id) {
		// The view must be a TextView, otherwise the cast throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Launches the activity that the given one started last, with the Intent it sent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the Intent off the started-activities queue, so a second call sees the activity
		// started before it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// Compared by class name from the Intent's component; a mismatch fails with the name of
		// what was really started.
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return launch(expected, intent);
	}

	static GoogleMap map(Activity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
	}

	/** Brings the server back, taps Retry on the shown dialog with the given message and waits the retry delay. */
	static void retryWithServerUp(Activity activity, int messageId) throws Exception {
		// The dialog is found by its text, so the message resource must match exactly what the app
		// showed.
		AlertDialog alert = dialogWithMessage(activity.getString(messageId));
		assertNotNull(alert);
		// Restarted before the tap, so the retried request reaches a listening server.
		serverUp();
		Instant start = Instant.now();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(); // the dialog hands the tap to its listener through the main looper
		// Wall-clock check: with a RETRY_SLEEP_TIME of 5, the tap and idle must take under 5 real
		// seconds; getSeconds truncates, so 4.9 seconds still passes.
		assertTrue("the retry delay blocked the main thread",
				Duration.between(start, Instant.now()).getSeconds() < CommonStuff.RETRY_SLEEP_TIME);
		// Advances the looper's clock by the retry delay, so a retry posted with that delay runs
		// now without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CommonStuff.RETRY_SLEEP_TIME));
	}

	/** The shown alert dialog whose message is the given text, or null. */
	static AlertDialog dialogWithMessage(CharSequence message) {
		// Dialogs stay in this list after they are dismissed, hence the isShowing check below.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.toString().equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
