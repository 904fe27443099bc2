package com.zenmeto.commons.collections;

import java.io.Serializable;
import java.util.Map;

/**
 * Par clave/valor serializable, usado como elemento de las listas de seleccion.
 */
public class EntryImpl implements Map.Entry, Serializable {

	private static final long serialVersionUID = 1L;

	private Object key;

	private Object value;

	public EntryImpl(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public Object setValue(Object value) {
		Object old = this.value;
		this.value = value;
		return old;
	}

	/**
	 * Igual que cualquier Map.Entry con la misma clave y el mismo valor.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Map.Entry)) {
			return false;
		}
		Map.Entry other = (Map.Entry) obj;
		return (key == null ? other.getKey() == null : key.equals(other.getKey()))
				&& (value == null ? other.getValue() == null : value.equals(other.getValue()));
	}

	public int hashCode() {
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}

	public String toString() {
		return key + "=" + value;
	}
}
