/*
 * getKeyResource returns null for every argument; it performs no lookup.
 */
package com.zenmeto.commons.web.constants;

public class ErrorConstants {
	public static String getKeyResource(String error_constant){
		return null;
	}
}
