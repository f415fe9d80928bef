/*
 * Stand-in for Google Play services (built with the app): no served package has this old API, and
 * neither the Play services host nor a map renderer runs here. It keeps what the app sets so that a
 * run can read it, and does no drawing.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public final GoogleMap getMap() {
		// Never null here; Play services gives null until the fragment's view exists.
		return map;
	}
}
