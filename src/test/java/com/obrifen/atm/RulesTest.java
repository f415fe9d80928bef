/*
 * Tests the rules shared by the screens and background jobs against the server at
 * CommonStuff.SERVER_PATH: the walking-distance matrix reader, the request builder and its error
 * status, the waiting-time wording, line-number matching, and server date reading.
 */
package com.obrifen.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.location.Location;

import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.googleapi.JsonDistanceMatrixParser;
import com.obrifen.atm.restclient.JsonRestClient;
import com.obrifen.atm.util.BusLineUtil;
import com.obrifen.atm.util.DateUtil;
import com.obrifen.atm.util.JSonUtil;
import com.obrifen.atm.util.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TestSupport {

	@Test
	public void distanceMatrixGivesWalkingDistanceAndDurationPerDestination() {
		// Three destinations separated by %7C ('|'), with %2C for the comma; the middle one,
		// "nowhere", has no route.
		List<JsonDistanceMatrixParser.MatrixResult> results = new JsonDistanceMatrixParser(CommonStuff.SERVER_PATH
				+ "/maps/api/distancematrix/json?origins=38.0172%2C12.5186"
				+ "&destinations=38.0205%2C12.5372%7Cnowhere%7C38.0120%2C12.5300&mode=walking").getResult();
		assertEquals(3, results.size());
		float[] metres = new float[1];
		Location.distanceBetween(38.0172, 12.5186, 38.0205, 12.5372, metres);
		// The walking distance must be within 1% of the straight-line distance between the same
		// two points.
		assertEquals(metres[0], results.get(0).distance, metres[0] * 0.01);
		// Duration is distance divided by 5 km/h, that is 5000 / 3600 ≈ 1.389 m/s, so 1389 m takes
		// about 1000 s, with 1 s tolerance.
		assertEquals(results.get(0).distance / (5000 / 3600.0), results.get(0).duration, 1);
		// a destination without a route is marked failed, and the next ones are still read
		assertTrue(results.get(0).status && !results.get(1).status && results.get(2).status);
		assertNull(results.get(1).distance);
		// The third destination, 38.0120, 12.5300, is nearer the origin than the first.
		assertTrue(results.get(2).distance < results.get(0).distance);
	}

	@Test
	public void restClientBuildsTheRequestReadsLinesAndFailsOnErrorStatus() throws Exception {
		JsonRestClient client = JsonRestClient.newInstance(CommonStuff.SERVER_PATH).addPath("getNews.php")
				.addQueryParam("tid", "a b&c").addQueryParam("lang", "xx").setBasicAuth("user", "password");
		// The value's space becomes '+' and its '&' becomes %26, and the second parameter is
		// joined with '&'.
		assertEquals(CommonStuff.SERVER_PATH + "/getNews.php?tid=a+b%26c&lang=xx", client.toString());
		// An empty array comes back with the "\n" that get() adds.
		assertEquals("[]\n", client.get().getOutputString());
		assertFalse(JSonUtil.isNotEmptyArray(client.getOutputString()));
		assertTrue(JSonUtil.isNotEmptyArray("[]"));
		try {
			// bs=none gets a 400 answer, which get() turns into an IOException.
			JsonRestClient.newInstance(CommonStuff.SERVER_PATH).addPath("getBusLineListFromBusStop.php")
					.addQueryParam("bs", "none").get();
			fail("a 400 answer must throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void waitingTimeMessageCapsAtMaxAndTellsOneMinuteAndArrival() {
		Context ctx = RuntimeEnvironment.getApplication();
		// MAX_WAITING_TIME is a mutable static, so this value stays for later tests in the same
		// process.
		CommonStuff.MAX_WAITING_TIME = 25;
		// Above the cap the text says "more than" the cap, at the cap it gives the minutes, 1
		// takes the singular, 0 means arrived, and a negative value gives "".
		assertEquals("The vehicle will arrive in more than 25 minutes", MessageUtil.getWaitingTimeMessage(ctx, 26));
		assertEquals("The vehicle will arrive in 25 minutes", MessageUtil.getWaitingTimeMessage(ctx, 25));
		assertEquals("The vehicle will arrive in 1 minute", MessageUtil.getWaitingTimeMessage(ctx, 1));
		assertEquals("The vehicle has arrived", MessageUtil.getWaitingTimeMessage(ctx, 0));
		assertEquals("", MessageUtil.getWaitingTimeMessage(ctx, -1));
	}

	@Test
	public void lineNumbersMatchOnTheirPartBeforeASuffixOrOnASingleAndDoubleSuffix() {
		// 10-A2 matches 10 and 10-A but not 10-B, and 10 matches 10-A; 1 does not match 10, so the
		// base numbers are compared whole and not as prefixes.
		assertTrue(BusLineUtil.lineNumberIsEqual("10-A2", "10"));
		assertTrue(BusLineUtil.lineNumberIsEqual("10", "10-A"));
		assertTrue(BusLineUtil.lineNumberIsEqual("10-A2", "10-A"));
		assertFalse(BusLineUtil.lineNumberIsEqual("10-A2", "10-B"));
		assertFalse(BusLineUtil.lineNumberIsEqual("1", "10"));
	}

	@Test
	public void serverDatesAreReadAndOthersGiveNull() {
		// 01:02:03 is 3600 + 120 + 3 = 3723 s after midnight; subtracting two times on the same
		// day cancels the time zone.
		assertEquals(3723000L, DateUtil.str2date("1970-01-01 01:02:03").getTime()
				- DateUtil.str2date("1970-01-01 00:00:00").getTime());
		// A date with slashes does not fit the pattern, so str2date returns null.
		assertNull(DateUtil.str2date("01/01/1970"));
	}
}
