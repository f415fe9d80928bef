/*
 * Checks only the GPS provider; when it is off, shows a dialog on the given activity whose
 * positive button opens the system location settings and whose cancel button just closes it.
 */
package com.obrifen.atm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.obrifen.atm.R;

public class GpsUtil {

	/**
	 * With GPS off, offers to open the location settings.
	 */
	public static void checkGPS(final Activity act) {
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS counts: a device with network location alone still gets the dialog.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		// show() does not block, so the method returns before the user answers and the caller
		// carries on either way.
		new AlertDialog.Builder(act)
				.setMessage(R.string.message_gps_disabled)
				.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						act.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}
}
