/*
 * Builds each dialog row from the platform's select_dialog_item layout, then sets the icon with
 * the same index as that row's left drawable, so the icons array needs at least as many entries as
 * the items.
 */
package com.obrifen.atm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of a choice dialog, each text with its icon on the left.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	private Integer[] icons;

	public ArrayAdapterWithIcon(Context context, String[] items, Integer[] icons) {
		super(context, android.R.layout.select_dialog_item, items);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		// icons[position] must be a drawable resource id; a row past the end of a shorter icons
		// array throws ArrayIndexOutOfBoundsException.
		textView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
		textView.setCompoundDrawablePadding(16);
		return textView;
	}
}
