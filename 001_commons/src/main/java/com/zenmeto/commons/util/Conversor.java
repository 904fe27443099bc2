package com.zenmeto.commons.util;

/**
 * Clase conversor de datos
 */
public class Conversor {
		//Constructor.
		public Conversor() {
		}
		/**
		 * Convierte el valor a {@link java.lang.Integer}
		 */
		public static Integer toInteger (String strInteger) throws NumberFormatException {
			// Null, empty and blank input all give null. Anything else goes to Integer.valueOf
			// untrimmed, so " 5" throws NumberFormatException.
			if (StringUtils.isEmpty(strInteger)){
				return null;
			} else {
				return Integer.valueOf(strInteger);
			}
		}
		/**
		 * Convierte el valor int  a {@link java.lang.String}
		 */
		public static String toString (Integer integer) {
			if (integer == null) {
				return null;
			} else {
				return String.valueOf(integer);
			}
		}
		/**
		 * Convierte el valor {@link java.lang.Integer}
		 * si es nulo o vacio se pone el defaultValue
		 */
		public static Integer toInteger (String strInteger, Integer defaultValue) throws NumberFormatException {
			// Same rule as the single-argument version, but blank input gives defaultValue instead
			// of null.
			if (StringUtils.isEmpty(strInteger)){
				return defaultValue;
			} else {
				return Integer.valueOf(strInteger);
			}
		}
		
		/**
		 * Convierte el valor boolean a {@link java.lang.String}
		 */
		public static String toBinary (Boolean value){
			// Null counts as false and gives "0".
			if (Boolean.TRUE.equals(value)){
				return "1";
			} else {
				return "0";
			}
		}
		/**
		 * Convierte el valor string a {@link java.lang.Boolean}
		 * con true se devolvera <br>
		 * true o '1' o 's' o 'S' <br>
		 * false en otros caso 
		 */
		public static Boolean toBoolean (String value){
			// Case is ignored, so "s" and "TRUE" also map to true. Null and any other text give
			// FALSE, never null.
			if ("S".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)){
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE; 
			}
		}
		
}
