/*
 * Stand-in for Google Play services (built with the app): no served package has this old API, and
 * neither the Play services host nor a map renderer runs here. It keeps what the app sets so that a
 * run can read it, and does no drawing.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

	/** The stand-in is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		// Any code gets a bare message dialog here; Play services returns null for unrecoverable
		// codes.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setOnCancelListener(cancelListener).create();
	}
}
