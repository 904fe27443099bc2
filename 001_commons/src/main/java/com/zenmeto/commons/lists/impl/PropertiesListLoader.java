/*
 * Keeps a list of Map.Entry pairs copied from a Properties object when setProperties runs;
 * loadDefaultList returns that same list instance, which stays null until the setter is called.
 */
package com.zenmeto.commons.lists.impl;

import com.zenmeto.commons.collections.EntryImpl;
import com.zenmeto.commons.lists.AbstractListLoader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implements a default list loader, which has one list.
 */
public class PropertiesListLoader extends AbstractListLoader {
	
	List list;
	/**
	 * Constructor method
	 */
	public PropertiesListLoader() {
		super();
	}
	
	public void setProperties(Properties properties) {
		// Only the table's own keys are read, not any defaults, and entry order follows the
		// hashtable enumeration; each call replaces the previous list.
		Enumeration keys = properties.keys();
		list = new ArrayList();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = properties.get(key);
			Map.Entry entry = new EntryImpl(key, value);
			list.add(entry);
		}
	}

	@Override
	protected List loadDefaultList() {
		return list;
	}
}
