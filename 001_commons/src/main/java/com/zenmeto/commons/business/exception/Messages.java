/*
 * Looks up message text by key in one resource bundle, which is obtained once during class
 * initialization and shared by all calls. Overloads take zero to four arguments or an array, and
 * each forwards to the bundle's matching getString.
 */
package com.zenmeto.commons.business.exception;

import com.zenmeto.commons.util.FormattedResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.zenmeto.commons.business.exception.messages";
	private static final FormattedResourceBundle RESOURCE_BUNDLE = FormattedResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private constructor so the class is only used through its static methods.
	 */
	private Messages() {}

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}

	public static String getString(String key, Object value0) {
		return RESOURCE_BUNDLE.getString(key,value0);
	}

	public static String getString(String key, Object value0, Object value1) {
		return RESOURCE_BUNDLE.getString(key,value0,value1);
	}

	public static String getString(String key, Object value0, Object value1, Object value2) {
		return RESOURCE_BUNDLE.getString(key,value0,value1,value2);
	}

	public static String getString(String key, Object value0, Object value1, Object value2, Object value3) {
		return RESOURCE_BUNDLE.getString(key,value0,value1,value2,value3);
	}
	
	/**
	 * Use this form for more than four arguments.
	 */
	public static String getString(String key, Object[] messageArguments) {
		return RESOURCE_BUNDLE.getString(key, messageArguments);
	}
}
