/*
 * Holds the MAPS_RECEIVE custom permission name as a string constant.
 */
package com.obrifen.atm;

public final class Manifest {
	public static final class permission {
		// Custom permission named after the app's package.
		public static final java.lang.String MAPS_RECEIVE = "com.obrifen.atm.permission.MAPS_RECEIVE";
	}
}
