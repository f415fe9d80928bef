/*
 * toString() returns only the text, which the suggestion list shows and filters on; getBusStop()
 * gives the stop that the chosen entry leads to.
 */
package com.obrifen.atm.model;

/**
 * A text the search field matches (a stop's description or label) and the stop it leads to.
 */
public class BusStopSearch {

	private String text;
	private BusStop busStop;

	public BusStopSearch(String text, BusStop busStop) {
		this.text = text;
		this.busStop = busStop;
	}

	public BusStop getBusStop() {
		return busStop;
	}

	@Override
	public String toString() {
		return text;
	}
}
