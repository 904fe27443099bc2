/*
 * Runs the OrderVO and OrderSummaryVO mappings end to end. A DAO built on SAPDAOSupport executes
 * each BAPI through the fixture's connection factory, and the results are mapped back into VOs
 * whose fields are checked against what the fixture's handlers write. setUp creates a fresh
 * fixture and DAO for every test and calls afterPropertiesSet before use. Further tests cover
 * required-input defaults, field-selection profiles, a RETURN of type E, the row cap and
 * connection close after failure. SAPTemplateTest also covers SAPTemplateUtils and SAPUtils
 * directly.
 */
package com.zenmeto.commons.sap.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mw.jco.JCO;
import com.zenmeto.commons.sap.mapping.SapFieldMapping;
import com.zenmeto.commons.sap.mapping.SapJcoMappingException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.resource.cci.ConnectionFactory;

import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataRetrievalFailureException;

import standin.sap.SapSystem;

/** A DAO runs the BAPI of a VO's mapping through the adapter and maps the result back. */
public class SAPTemplateTest {

	/** A DAO as an application writes one. */
	public static class OrderDAO extends SAPDAOSupport {
		public OrderVO find(Map input) {
			// For OrderVO, executeFunction returns a single VO; for OrderSummaryVO in list it
			// returns a List.
			return (OrderVO) getTemplate().executeFunction(new OrderVO(), input);
		}

		public List list(String customer) {
			Map input = new HashMap();
			input.put("CUSTOMER", customer);
			// Only CUSTOMER is sent; Z_ORDER_LIST returns three orders for it.
			return (List) getTemplate().executeFunction(new OrderSummaryVO(), input);
		}
	}

	/** A template that asks for a field-selection profile. */
	static class ProfileTemplate extends SAPTemplate {
		ProfileTemplate(ConnectionFactory connectionFactory) {
			super(connectionFactory);
		}

		Object find(Map input, String profile) {
			// Passing a profile name marks that profile's fields in the FIELDS import, which the
			// handler echoes into STATUS.
			return retrieve(OrderVO.class, input, profile);
		}
	}

	private SapFixture sap;
	private OrderDAO dao;

	@Before
	public void setUp() throws Exception {
		sap = new SapFixture();
		dao = new OrderDAO();
		dao.setConnectionFactory(sap.connectionFactory());
		// Completes the DAO's setup before getTemplate is used.
		dao.afterPropertiesSet();
	}

	/**
	 * ORDER_ID, CHANNEL and the CODES list are given, but LANG is not, so its default "ES"
	 * applies.
	 */
	private Map input(String id) {
		Map input = new HashMap();
		input.put("ORDER_ID", id);
		input.put("CHANNEL", "web");
		input.put("CODES", Arrays.asList(new String[] {"C1", "C2"}));
		return input;
	}

	@Test
	public void runsTheBapiAndMapsOneVO() throws Exception {
		OrderVO order = dao.find(input("A1"));
		// CODE joins ORDER_ID and LANG: "A1" and the default "ES" give "A1-ES". The text "12.5"
		// becomes a Double and CREATED becomes a Date.
		assertEquals("A1-ES", order.code);
		assertEquals(new Double(12.5), order.amount);
		assertEquals("2026-12-01", new SimpleDateFormat("yyyy-MM-dd").format(order.created));
		// STATUS holds the channel, then each CODES row, then each marked FIELDS component; with
		// no profile all three components are marked.
		assertEquals("web|C1,C2,|CODE,AMOUNT,CREATED,", order.status);
		// color comes from the COLOR attribute's VALUE, and size from the NUMBER column of the
		// SIZE row.
		assertEquals("rojo", order.color);
		assertEquals(new Integer(42), order.size);
		assertEquals(2, order.lines.size());
		assertEquals(2, ((OrderLineVO) order.lines.get(1)).pos);
		assertEquals("dos", ((OrderLineVO) order.lines.get(1)).text);
		// The system recorded exactly the BAPI call followed by a commit.
		assertEquals(Arrays.asList(new String[] {"Z_ORDER_GET", SapSystem.COMMIT}), sap.system.getCalls());
	}

	@Test
	public void requiredInputsTakeTheirDefaultOrFail() {
		Map input = input("A1");
		// A blank LANG is treated like a missing one, so the default still gives "A1-ES".
		input.put("LANG", "  ");
		assertEquals("A1-ES", dao.find(input).code);
		input.put("LANG", "EN");
		assertEquals("A1-EN", dao.find(input).code);
		// ORDER_ID has no default, so leaving it out throws, and the message names the field after
		// its first character.
		input.remove("ORDER_ID");
		try {
			dao.find(input);
			fail("a required input without default");
		} catch (SapJcoMappingException e) {
			assertTrue(e.getMessage().indexOf("ORDER_ID") > 0);
		}
	}

	@Test
	public void fieldSelectionMarksTheProfileFields() throws Exception {
		ProfileTemplate template = new ProfileTemplate(sap.connectionFactory());
		// The "full" profile marks CODE and AMOUNT, while "basic" marks only CODE.
		assertTrue(((OrderVO) template.find(input("A1"), "full")).status.endsWith("|CODE,AMOUNT,"));
		assertTrue(((OrderVO) template.find(input("A1"), "basic")).status.endsWith("|CODE,"));
	}

	@Test
	public void errorReturnFails() {
		try {
			dao.find(input("BAD"));
			fail("RETURN of type E");
		} catch (DataRetrievalFailureException e) {
			// The message is RETURN's TYPE, a colon and its MESSAGE.
			assertEquals("E: Pedido no existe", e.getMessage());
		}
	}

	@Test
	public void listOfVOsIsCapped() {
		List orders = dao.list("K7");
		// Details match orders by CODE: K7-1 gets COLOR rojo and K7-2 gets NOTE urgente, so K7-2
		// has no color.
		assertEquals(3, orders.size());
		assertEquals("K7-3", ((OrderSummaryVO) orders.get(2)).code);
		assertEquals(new Double(30), ((OrderSummaryVO) orders.get(2)).amount);
		assertEquals("rojo", ((OrderSummaryVO) orders.get(0)).color);
		assertEquals("urgente", ((OrderSummaryVO) orders.get(1)).note);
		assertNull(((OrderSummaryVO) orders.get(1)).color);
		// With the cap at 2, only the first two of the three rows are kept.
		dao.getTemplate().setNumMaxRegistroSAP(new Integer(2));
		assertEquals(2, dao.list("K7").size());
	}

	@Test
	public void unknownFunctionFailsAndTheConnectionIsClosed() {
		// Registering HOST again leaves a system with the user only, so Z_ORDER_LIST is unknown to
		// it.
		SapSystem.register(SapFixture.HOST).addUser("DEMO", "secret");
		final List traces = new ArrayList();
		JCO.TraceListener listener = new JCO.TraceListener() {
			public void trace(int level, String message) {
				traces.add(message);
			}
		};
		JCO.addTraceListener(listener);
		try {
			dao.list("K7");
			fail("no such function");
		} catch (SapJcoMappingException expected) {
		} finally {
			JCO.removeTraceListener(listener);
		}
		// The last trace is the disconnect, so the connection was closed after the failure.
		assertEquals("disconnect DEMO@" + SapFixture.HOST, traces.get(traces.size() - 1));
	}

	/** An entity with two properties whose mappings have the same hash code. */
	static class Pair {
		String dato1;
		Integer dato2;
	}

	/** An entity of another structure of the same mapping, with a property of the same name. */
	static class Single {
		String dato1;
	}

	@Test
	public void eachFieldMappingReadsAndWritesItsOwnMember() {
		// The record has two fields of different types, each read by a separate mapping below.
		JCO.Structure record = new JCO.Structure(new JCO.MetaData("PAIR").addInfo("CAMPO21", JCO.TYPE_CHAR)
				.addInfo("CAMPO13", JCO.TYPE_INT));
		record.setValue("uno", "CAMPO21");
		record.setValue(new Integer(2), "CAMPO13");
		SapFieldMapping first = new SapFieldMapping("dato1", "CAMPO21", "string", "Pair", false);
		SapFieldMapping second = new SapFieldMapping("dato2", "CAMPO13", "int", "Pair", false);
		// The two mappings have equal hash codes, yet each must still write its own member.
		assertEquals(first.hashCode(), second.hashCode());
		Pair pair = new Pair();
		SAPTemplateUtils.mapOneField(Pair.class, pair, record, first);
		SAPTemplateUtils.mapOneField(Pair.class, pair, record, second);
		assertEquals("uno", pair.dato1);
		assertEquals(new Integer(2), pair.dato2);
		Single single = new Single();
		// The same mapping applied to another class sets that class's member of the same name.
		SAPTemplateUtils.mapOneField(Single.class, single, record, first);
		assertEquals("uno", single.dato1);
	}

	@Test
	public void aValueThatDoesNotConvertFailsAndAnUnknownOneIsSkipped() {
		JCO.Structure header = new JCO.Structure(new JCO.MetaData("HEADER").addInfo("AMOUNT", JCO.TYPE_CHAR));
		SapFieldMapping amount = new SapFieldMapping("amount", "AMOUNT", "double", "OrderVO", false);
		OrderVO order = new OrderVO();
		// "?" is skipped and leaves amount null, whereas "doce" is a value that fails to convert
		// and throws.
		header.setValue("?", "AMOUNT");
		SAPTemplateUtils.mapOneField(OrderVO.class, order, header, amount);
		assertNull(order.amount);
		header.setValue("doce", "AMOUNT");
		try {
			SAPTemplateUtils.mapOneField(OrderVO.class, order, header, amount);
			fail("'doce' is no number");
		} catch (SapJcoMappingException expected) {
		}
	}

	@Test
	public void sapUtilsFormats() throws Exception {
		// fillZeros pads on the left with zeros up to the given width, and getDateToString writes
		// year-month-day separated by dashes.
		assertEquals("000042", SAPUtils.fillZeros("42", new Integer(6)));
		assertEquals("2026-12-17", SAPUtils.getDateToString(new SimpleDateFormat("dd/MM/yyyy").parse("17/12/2026")));
	}
}
