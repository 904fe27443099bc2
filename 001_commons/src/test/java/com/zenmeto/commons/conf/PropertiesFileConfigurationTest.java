/*
 * Checks that several property files, one in XML, are read in the given order with the given
 * encoding. Later files override earlier values, and keys are listed in the order they were first
 * read.
 */
package com.zenmeto.commons.conf;

import static org.junit.Assert.assertEquals;

import com.zenmeto.commons.conf.properties.PropertiesFileConfiguration;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/** Files read in order, later ones overriding, entries listed in file order. */
public class PropertiesFileConfigurationTest {

	@Test
	public void readsFilesInOrderWithEncodingAndXml() {
		PropertiesFileConfiguration conf = new PropertiesFileConfiguration();
		conf.setFileEncoding("ISO-8859-1");
		// Order matters: a value from a later resource replaces the same key from an earlier one.
		conf.setFile(new Resource[] {new ClassPathResource("test/base.properties"),
				new ClassPathResource("test/override.properties"), new ClassPathResource("test/extra.xml")});
		assertEquals("3", conf.getParameter("alpha"));
		assertEquals("a\u00f1o", conf.getParameter("saludo"));
		assertEquals("xml", conf.getParameter("mode"));
		// A null value leaves the stored value in place, as the next assertion shows.
		conf.setParameter("mode", null);
		assertEquals("xml", conf.getParameter("mode"));
		StringBuffer keys = new StringBuffer();
		for (Iterator it = conf.getListKeyValue().iterator(); it.hasNext();) {
			keys.append(((Map.Entry) it.next()).getKey()).append(',');
		}
		// Keys come in the order they were first read across the files, not hash or alphabetical
		// order.
		assertEquals("zeta,alpha,BASE_PATH,saludo,mode,", keys.toString());
	}
}
