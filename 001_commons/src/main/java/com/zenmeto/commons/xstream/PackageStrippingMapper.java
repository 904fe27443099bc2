/*
 * Wraps another XStream mapper and names each serialized class by its bare simple name, with the
 * first letter lower-cased.
 */
package com.zenmeto.commons.xstream;

import com.thoughtworks.xstream.mapper.MapperWrapper;

public class PackageStrippingMapper extends MapperWrapper {

	public PackageStrippingMapper(MapperWrapper wrapped) {
		super(wrapped);
	}

	@SuppressWarnings("rawtypes")
	public String serializedClass(Class type) {
		if (type == null) {
			return "object";
		}
		// For example, com.a.Outer$Inner first loses its package, giving Outer$Inner, then its
		// enclosing class, giving inner.
		String result = type.getName();
		// Remove package
		result = result.replaceFirst(".*\\.", "");

		// Remove Enclosing class name
		result = result.replaceAll(".*\\$", "");
		// Lower-case the first letter
		result = result.substring(0, 1).toLowerCase() + result.substring(1);
		return result;
	}
	
}
