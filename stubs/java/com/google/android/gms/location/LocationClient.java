/*
 * Stand-in for Google Play services (built with the app): no served package has this old API, and
 * neither the Play services host nor a map renderer runs here. It keeps what the app sets so that a
 * run can read it, and does no drawing.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/** Hands locations on from the platform's LocationManager (GPS provider). */
public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager locationManager;
	private final ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	/**
	 * failedListener is ignored here, so onConnectionFailed never fires, unlike Play services.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		// onConnected runs inside connect() here, with a null hint; Play services calls it later,
		// once connected.
		callbacks.onConnected(null);
	}

	public void disconnect() {
		for (android.location.LocationListener listener : listeners.values()) {
			locationManager.removeUpdates(listener);
		}
		listeners.clear();
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, platformListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
				platformListener, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			locationManager.removeUpdates(platformListener);
		}
	}
}
