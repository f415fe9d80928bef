/*
 * Stand-in for Google Play services (built with the app): no served package has this old API, and
 * neither the Play services host nor a map renderer runs here. It keeps what the app sets so that a
 * run can read it, and does no drawing.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
