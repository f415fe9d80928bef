/*
 * Robolectric tests of app start-up, launching whichever activity the manifest marks as the
 * launcher. They check that it is the splash screen under ApplicationHandler and that a
 * 32-character token reaches the session, along with the start texts and language buttons, the
 * server-down and offline paths, the Italian choice that opens the map in Italian, and a silent
 * crash report that reaches the server's report address.
 */
package com.obrifen.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.util.LanguageUtil;

import org.acra.ACRA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {

	/** Launches the activity that the manifest names as the launcher. */
	static Activity launchFromLauncher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Resolves the manifest's component name to a class, so the test follows the manifest
		// instead of naming SplashActivity; asSubclass throws if that class is not an Activity.
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	@Test
	public void launcherStartsSplashAndShowsTokenDescriptionsAndLanguages() throws Exception {
		Activity splash = launchFromLauncher();
		assertTrue(splash instanceof SplashActivity);
		assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationHandler);

		String tokenId = session().getTokenId();
		// The token is 32 characters, and the connect timeout is 10000 ms.
		assertEquals(32, tokenId.length());
		assertEquals(10000, CommonStuff.SERVER_CONNECT_TIMEOUT);
		assertEquals("Real-time bus times: choose your language",
				text(splash, R.id.descrizioneEn));
		for (int id : new int[] { R.id.descrizioneIt, R.id.descrizioneEn, R.id.descrizioneItImg,
				R.id.descrizioneEnImg, R.id.italyLanguage, R.id.englishLanguage }) {
			assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
		}
	}

	@Test
	public void serverDownShowsServiceNotActiveAndRetryGetsTheToken() throws Exception {
		serverDown();
		Activity splash = launchFromLauncher();
		// With the server down no token arrives, and the session holds "", not null.
		assertEquals("", session().getTokenId());

		// The retry is expected behind the service-not-active message; afterwards a token is
		// stored and the language buttons show.
		retryWithServerUp(splash, R.string.message_service_is_not_active);
		assertEquals(32, session().getTokenId().length());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.italyLanguage).getVisibility());
	}

	@Test
	public void offlineShowsMessageAndCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the start-up online check fail.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = launchFromLauncher();
		AlertDialog alert = dialogWithMessage(splash.getString(R.string.message_no_network));
		assertNotNull(alert);
		// The splash stays open until the dialog's button is tapped; after that it finishes, with
		// no service message and no token, so no server call was made.
		assertFalse(splash.isFinishing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(splash.isFinishing());
		assertNull(dialogWithMessage(splash.getString(R.string.message_service_is_not_active)));
		assertEquals("", session().getTokenId());
	}

	@Test
	public void italianChoiceSetsLanguageAndOpensMapLocalizingUser() throws Exception {
		Activity splash = launchFromLauncher();
		splash.findViewById(R.id.italyLanguage).performClick();
		// Choosing Italian finishes the splash and opens the map with the localize extra; the
		// map's strings and news then come in Italian.
		assertTrue(splash.isFinishing());

		BusStopMapActivity map = follow(splash, BusStopMapActivity.class);
		assertTrue(map.getIntent().getBooleanExtra("localizeUserNearestBusStop", false));
		assertTrue(LanguageUtil.currentLanguageIsItaly(map));
		assertEquals("Cerca", map.getString(R.string.action_search));
		assertEquals("Servizio regolare su tutte le linee - Dal lunedì nuovi orari sulla linea 7",
				text(map, R.id.newsText));
	}

	@Test
	public void crashReportReachesTheServer() throws Exception {
		assertEquals(CommonStuff.SERVER_PATH + "/acra/errorReport.php", ACRA.getConfig().formUri());
		String marker = "crash-" + System.nanoTime();
		// handleSilentException sends a report without crashing the app; the nanoTime marker makes
		// this run's report unique.
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException(marker));
		// Polls up to 200 times at 50 ms, about 10 s, until REPORTS exists and contains the
		// marker, since the report is sent off the test thread.
		for (int i = 0; i < 200 && !(REPORTS.exists() && Files.readString(REPORTS.toPath()).contains(marker)); i++) {
			Thread.sleep(50);
		}
		assertTrue(Files.readString(REPORTS.toPath()).contains(marker));
	}
}
