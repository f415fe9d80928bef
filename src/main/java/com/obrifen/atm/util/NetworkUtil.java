/*
 * Reports whether an active network is connected. If none is, it shows a dialog whose only button
 * finishes the activity.
 */
package com.obrifen.atm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrifen.atm.R;

public class NetworkUtil {

	/**
	 * True when the device is online; otherwise shows a message whose button closes the activity.
	 */
	public static boolean checkOnlineElseExit(final Activity act) {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		new AlertDialog.Builder(act)
				.setMessage(R.string.message_no_network)
				.setCancelable(false)
				.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						act.finish();
					}
				}).create().show();
		// Returned as soon as the dialog is shown, before any tap, so the caller has to stop its
		// own work on false.
		return false;
	}
}
