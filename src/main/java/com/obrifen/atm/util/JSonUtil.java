package com.obrifen.atm.util;

public class JSonUtil {

	/**
	 * Método que verifica que una cadena contiene un objeto JSON con datos
	 *     (comprueba que no es "[]\n" )
	 * @param jsonString objeto JSON
	 * @return true si el objeto JSON contiene datos
	 */
	public static boolean isNotEmptyArray(String jsonString){
        // Only this exact text counts as empty; "[]" without the newline is treated as data.
        return !jsonString.equals( "[]\n" );
	}
}
