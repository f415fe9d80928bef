/*
 * Turns the server's timestamps into Date objects in the device's default time zone, and logs and
 * returns null for text in any other format.
 */
package com.obrifen.atm.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static String TAG = DateUtil.class.getName();

	/** The server's date format. */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Reads a date in the server's format; text in another format gives null.
	 */
	public static Date str2date(String date) {
		try {
			// A new formatter on each call keeps threads apart, since SimpleDateFormat is not
			// thread-safe; Locale.US keeps the parsing independent of the app language.
			return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			Log.e(TAG, "unreadable date: " + date);
			return null;
		}
	}
}
