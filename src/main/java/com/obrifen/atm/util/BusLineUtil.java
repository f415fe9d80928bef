package com.obrifen.atm.util;

public class BusLineUtil {

	/**
	 *  En el servicio SMS a veces aparecen líneas con sufijo dobles "10-A2", otras veces sólo "10-A".
	 *    Con este método se comprueba si dos líneas de autobús pueden considerarse que son iguales
	 *    teniendo en cuenta que pueden existir sufijos dobles o simples que en realidad corresponden
	 *    a un mismo número de línea
	 *    
	 * @param lineNumber1 número de línea
	 * @param lineNumber2 número de línea
	 * @return true si los números de ambas líneas coinciden
	 */
	public static boolean lineNumberIsEqual(String lineNumber1, String lineNumber2){
		boolean isEqual;
		
		// When only one line has a suffix, its part before the first "-" is compared with the
		// other: "10-A2" matches "10". Two suffixed lines match when one starts with the other,
		// a double suffix with its single one: "10-A2" matches "10-A". Null input throws.
		if(lineNumber1.contains("-")){
			if(lineNumber2.contains("-")){
				isEqual = lineNumber1.startsWith(lineNumber2) || lineNumber2.startsWith(lineNumber1);
			}else{
				String[] arrLineNumber1 = lineNumber1.split("-");
				isEqual = arrLineNumber1[0].equals(lineNumber2);
			}
		}else{
			if(lineNumber2.contains("-")){
				String[] arrLineNumber2 = lineNumber2.split("-");
				isEqual = lineNumber1.equals(arrLineNumber2[0]);
			}else{
				isEqual = lineNumber1.equals(lineNumber2);			
			}
		}			

		return isEqual;
	}
	
}
