/*
 * Reads the .sap.xml mapping of the support VOs through SapMappingParser.getInfo and checks the
 * resulting model. The model covers the BAPI name, inputs with defaults and required flags,
 * structures of several kinds, input lists, field selection and profiles. A second getInfo for the
 * same class returns the same object. A mapping without a BAPI, with a bad not-null, or absent
 * altogether makes getInfo throw SapJcoMappingException.
 */
package com.zenmeto.commons.sap.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.sap.support.BadNotNullVO;
import com.zenmeto.commons.sap.support.NoBapiVO;
import com.zenmeto.commons.sap.support.OrderSummaryVO;
import com.zenmeto.commons.sap.support.OrderVO;

import java.util.Arrays;

import org.junit.Test;

/** A VO's .sap.xml parses to the mapping model; bad mappings are rejected. */
public class SapMappingParserTest {

	/**
	 * Casts the structure at the given position of the BAPI's raw structure list.
	 */
	private SapStructureMapping structure(SapBapiMapping bapi, int index) {
		return (SapStructureMapping) bapi.getStructures().get(index);
	}

	@Test
	public void parsesClassInputsStructuresListsAndProfiles() {
		SapMapping mapping = SapMappingParser.getInfo(OrderVO.class);
		// A repeated call returns the same instance, so parsed mappings are kept per class.
		assertSame(mapping, SapMappingParser.getInfo(OrderVO.class));
		assertEquals("OrderVO", mapping.getClassName());
		SapBapiMapping bapi = mapping.getBapi();
		assertEquals("Z_ORDER_GET", bapi.getName());

		assertEquals(3, bapi.getInput().size());
		// The input at index 1 is LANG, with default "ES" and required. The third input is
		// optional.
		SapInput lang = (SapInput) bapi.getInput().get(1);
		assertEquals("LANG", lang.getName());
		assertEquals("ES", lang.getDefaultValue());
		assertTrue(lang.isRequired());
		assertFalse(((SapInput) bapi.getInput().get(2)).isRequired());

		assertEquals(5, bapi.getStructures().size());
		SapStructureMapping header = structure(bapi, 0);
		assertEquals(SapStructureMapping.NORMAL, header.getType());
		// The fields map is keyed by VO property name and gives the SAP field and the conversion
		// type.
		SapFieldMapping amount = (SapFieldMapping) header.getFieldsMap().get("amount");
		assertEquals("AMOUNT", amount.getFieldName());
		SapFieldMapping summaryAmount = (SapFieldMapping) structure(SapMappingParser.getInfo(OrderSummaryVO.class)
				.getBapi(), 0).getFieldsMap().get("amount");
		assertEquals("AMOUNT", summaryAmount.getFieldName());
		// Mappings from different VOs are not equal, even with the same property and SAP field.
		assertFalse(amount.equals(summaryAmount));
		assertEquals("double", amount.getType());
		// Structure 2 is a map keyed by its NAME column, and the property SIZE reads the NUMBER
		// column.
		assertTrue(structure(bapi, 2).isMap());
		assertEquals("NAME", structure(bapi, 2).getKeyField());
		assertEquals("NUMBER", ((SapFieldMapping) structure(bapi, 2).getFieldsMap().get("SIZE")).getFieldName());
		// Structure 3 fills entities into the VO's "lines" collection, while structure 4 is
		// excluded.
		assertTrue(structure(bapi, 3).isEntity());
		assertEquals("lines", structure(bapi, 3).getCollectionName());
		assertTrue(structure(bapi, 4).isExcluded());

		SapListMapping codes = (SapListMapping) mapping.getInputLists().get(0);
		assertEquals("CODES", codes.getName());
		assertEquals("CODE", codes.getPrimaryKey());
		assertEquals("FIELDS", mapping.getFieldSelection().getName());
		// Each profile lists the fields to mark, and a null profile gives null.
		assertEquals(Arrays.asList(new String[] {"CODE", "AMOUNT"}), bapi.getFieldSelection("full"));
		assertEquals(Arrays.asList(new String[] {"CODE"}), bapi.getFieldSelection("basic"));
		assertNull(bapi.getFieldSelection(null));
	}

	@Test(expected = SapJcoMappingException.class)
	public void mappingWithoutBapiIsRejected() {
		SapMappingParser.getInfo(NoBapiVO.class);
	}

	@Test(expected = SapJcoMappingException.class)
	public void badNotNullIsRejected() {
		SapMappingParser.getInfo(BadNotNullVO.class);
	}

	@Test(expected = SapJcoMappingException.class)
	public void missingMappingIsRejected() {
		SapMappingParser.getInfo(String.class);
	}
}
