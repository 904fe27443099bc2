package com.zenmeto.commons.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Properties que devuelve sus claves en el orden en que se pusieron (el orden del fichero).
 */
public class OrderedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private final List keyOrder = new ArrayList();

	public synchronized Object put(Object key, Object value) {
		if (!containsKey(key)) {
			keyOrder.add(key);
		}
		return super.put(key, value);
	}

	public synchronized Object remove(Object key) {
		keyOrder.remove(key);
		return super.remove(key);
	}

	public synchronized void clear() {
		keyOrder.clear();
		super.clear();
	}

	public synchronized Enumeration keys() {
		return Collections.enumeration(new ArrayList(keyOrder));
	}
}
