package com.zenmeto.commons.sap.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

/** A SAP VO hashes to its numeric key, or to the hash of a text key. */
public class BaseSAPVOTest {

	static class Material extends BaseSAPVO {
		private static final long serialVersionUID = 1L;
		private final String key;
		Material(String key) { this.key = key; }
		public String getHashCode() { return key; }
	}

	@Test
	public void hashCodeFromTheKey() {
		assertEquals(4711, new Material("4711").hashCode());
		assertEquals((int) 4500012345L, new Material("4500012345").hashCode());
		assertEquals("MAT-A".hashCode(), new Material("MAT-A").hashCode());
		assertEquals("".hashCode(), new Material("").hashCode());
		assertTrue(new HashSet().add(new Material(null)));
	}
}
