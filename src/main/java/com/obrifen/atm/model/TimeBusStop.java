/*
 * Holds one vehicle's expected arrival at a stop, with every value kept as a string. timeSeconds
 * is a whole number of seconds: the itinerary screen parses it and divides it by 60, so "659"
 * gives 10 minutes. Latitude and longitude must be parsed before use.
 */
package com.obrifen.atm.model;

import java.io.Serializable;

public class TimeBusStop implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lineNumber;
	private String vehicleName;
	private String time;
	private String timeNow;
	private String timeSeconds;
	private String travelDocumentId;
	private String latitude;
	private String longitude;

	public String getLineNumber() {
		return lineNumber;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public String getTime() {
		return time;
	}

	public String getTimeNow() {
		return timeNow;
	}

	public String getTimeSeconds() {
		return timeSeconds;
	}

	public String getTravelDocumentId() {
		return travelDocumentId;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
