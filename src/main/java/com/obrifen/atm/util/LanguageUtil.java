/*
 * Changes the locale used for resource lookup by setting both the JVM default Locale and the
 * configuration of the context's Resources. currentLanguageIsItaly compares only the language
 * code, so any Italian locale counts.
 */
package com.obrifen.atm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

	/**
	 * Sets the language of the app's strings, for this screen and the ones it opens.
	 */
	public static void updateLanguage(Context ctx, Locale locale) {
		Locale.setDefault(locale);
		Resources res = ctx.getResources();
		// A copy of the current configuration is changed and written back through
		// updateConfiguration.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static boolean currentLanguageIsItaly(Context ctx) {
		return ctx.getResources().getConfiguration().locale.getLanguage()
				.equals(Locale.ITALY.getLanguage());
	}
}
