/*
 * Holds one message as a key, a text and optional argument values, plus a resource flag. The
 * overloads with one to four values pack them into an array and chain to the array constructor,
 * which sets resource to true, while the boolean constructor leaves values null.
 */
package com.zenmeto.commons.business.exception;

/**
 * Mensaje de error.
 */
public class ModelMessage {

	protected String key = null;
	protected String message = null;
	protected Object[] values = null;
	protected boolean resource = true;

	public ModelMessage(final String key, final String message) {
		// The bare null resolves to the Object[] constructor, the most specific match, so values
		// stays null and resource is true.
		this(key, message, null);
	}

	public ModelMessage(final String key, final String message, final Object value0) {
		this(key, message, new Object[]{value0});
	}

	public ModelMessage(final String key, final String message, final Object value0, final Object value1) {
		this(key, message, new Object[]{value0, value1});
	}

	public ModelMessage(final String key, final String message, final Object value0, final Object value1, final Object value2) {
		this(key, message, new Object[]{value0, value1, value2});
	}

	public ModelMessage(final String key, final String message, final Object value0, final Object value1, final Object value2, final Object value3) {
		this(key, message, new Object[]{value0, value1, value2, value3});
	}

	public ModelMessage(final String key, final String message, final boolean resource) {
		this.key = key;
		this.message = message;
		this.resource = resource;
	}

	public ModelMessage(final String key, final String message, final Object[] values) {
		this.key = key;
		this.message = message;
		this.values = values;
		this.resource = true;
	}

	public String getKey() {
		return key;
	}

	public String getMessage() {
		return message;
	}

	public Object[] getValues() {
		return values;
	}

	public boolean isResource() {
		return resource;
	}

	/**
	 * Builds key[message]-[values]; for example, key "k", message "m" and values {1, 2} give
	 * "k[m]-[1, 2]", and null values give "k[m]-[]".
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(key);
		buff.append("[");
		buff.append(message);
		buff.append("]-[");
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				buff.append(values[i]);
				// Adds no separator after the last value.
				if (i < values.length - 1) {
					buff.append(", ");
				}
			}
		}
		buff.append("]");
		return buff.toString();
	}

}
