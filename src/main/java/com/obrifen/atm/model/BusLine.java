/*
 * Holds a bus line with the same field names as the server's JSON, as in the tests' LINE_1. Only
 * the two colours and the incoming flag can be changed after creation; the remaining fields have
 * getters only.
 */
package com.obrifen.atm.model;

import java.io.Serializable;

public class BusLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String number;
	private String itinerary;
	/**
	 * A signed ARGB int, or null when the data gives none; the line list then draws white text on
	 * a pastel background.
	 */
	private Integer fontColor;
	private Integer backgroundColor;
	private boolean incoming;

	public Integer getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getItinerary() {
		return itinerary;
	}

	public Integer getFontColor() {
		return fontColor;
	}

	public void setFontColor(Integer fontColor) {
		this.fontColor = fontColor;
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean getIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}
}
