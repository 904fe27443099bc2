/*
 * Supplies its list from a PropertiesConfiguration given through the setter, returning the result
 * of getListKeyValue cast to List on each load, so the configuration must be set before the first
 * load.
 */
package com.zenmeto.commons.lists.impl;

import com.zenmeto.commons.conf.properties.PropertiesConfiguration;
import com.zenmeto.commons.lists.AbstractListLoader;

import java.util.List;

/**
 * Implements a default list loader, which has one list.
 */
public class PropertiesConfigurationListLoader extends  AbstractListLoader {
	
	PropertiesConfiguration propertiesConfiguration;
	
	/**
	 * Constructor method
	 */
	public PropertiesConfigurationListLoader() {
		super();
	}
	
	public void setPropertiesConfiguration(
			PropertiesConfiguration propertiesConfiguration) {
		this.propertiesConfiguration = propertiesConfiguration;
	}

	@Override
	protected List loadDefaultList() {
		return (List) propertiesConfiguration.getListKeyValue();
	}
	
	
}
