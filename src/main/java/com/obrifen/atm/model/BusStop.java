/*
 * Holds a stop's code, description, optional label and position in degrees, plus two time strings.
 * The itinerary tests expect passingDate on the vehicle's stop and expectingDate on the stop after
 * it.
 */
package com.obrifen.atm.model;

import java.io.Serializable;

public class BusStop implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String description;
	private String label;
	private double latitude;
	private double longitude;
	private String passingDate;
	private String expectingDate;

	public Integer getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPassingDate() {
		return passingDate;
	}

	public String getExpectingDate() {
		return expectingDate;
	}
}
