/*
 * Declares no fields or methods, only its serialVersionUID.
 */
package com.obrifen.atm.model;

import java.io.Serializable;

public class NearestVehicle implements Serializable {

	private static final long serialVersionUID = 1L;
}
