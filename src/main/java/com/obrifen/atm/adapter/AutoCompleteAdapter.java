/*
 * Adds nothing to ArrayAdapter: the platform's own filter does the matching, working on the text
 * that each BusStopSearch's toString() returns.
 */
package com.obrifen.atm.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obrifen.atm.model.BusStopSearch;

import java.util.List;

/**
 * The search field's suggestions: the stops whose description or label (BusStopSearch.toString())
 * has a word starting with the typed text.
 */
public class AutoCompleteAdapter extends ArrayAdapter<BusStopSearch> {

	public AutoCompleteAdapter(Context context, int resource, List<BusStopSearch> objects) {
		super(context, resource, objects);
	}
}
