/*
 * Exercises the JCA adapter end to end against a SapSystem registered in-process under host
 * sap-test, with users DEMO and OTHER and one function module, Z_ECHO. setUp defines the imports,
 * exports and ITEMS table of Z_ECHO and configures a ManagedConnectionFactoryImpl for DEMO. It
 * also registers a JCo trace listener, which tearDown removes so that listeners from earlier tests
 * do not remain in the static list of JCO. Each test builds input with input() and calls
 * execute(). It then checks the output record, the calls the system recorded, the error codes of
 * failures, or how managed connections are created and matched.
 */
package com.zenmeto.commons.sap.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mw.jco.JCO;
import com.zenmeto.commons.sap.adapter.cci.ConnectionSpecImpl;
import com.zenmeto.commons.sap.adapter.cci.InteractionSpecImpl;
import com.zenmeto.commons.sap.adapter.spi.ConnectionRequestInfoImpl;
import com.zenmeto.commons.sap.adapter.spi.ManagedConnectionFactoryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.sap.FunctionHandler;
import standin.sap.FunctionModule;
import standin.sap.SapSystem;

/** The JCA adapter over JCo, against a stand-in SAP system registered on this machine. */
public class SapAdapterTest {

	private SapSystem system;
	private ManagedConnectionFactoryImpl managedFactory;
	private ConnectionFactory factory;
	/**
	 * Collects every JCo trace message while the listener is registered; the first test looks in
	 * it for the disconnect on close.
	 */
	private final List traces = new ArrayList();
	private final JCO.TraceListener traceListener = new JCO.TraceListener() {
		public void trace(int level, String message) {
			traces.add(message);
		}
	};

	@Before
	public void setUp() throws Exception {
		// JCO.Client.connect finds a system by host name, so registering under sap-test is what
		// lets the factory configured below reach this one.
		system = SapSystem.register("sap-test");
		system.addUser("DEMO", "secret").addUser("OTHER", "pw2");
		JCO.MetaData header = new JCO.MetaData("HEADER").addInfo("NAME", JCO.TYPE_CHAR).addInfo("DAY", JCO.TYPE_DATE);
		JCO.MetaData items = new JCO.MetaData("ITEMS").addInfo("POS", JCO.TYPE_INT).addInfo("TEXT", JCO.TYPE_CHAR);
		// Z_ECHO rejects CODE NONE with an ABAP exception named NOT_FOUND. Otherwise it joins CODE
		// and HEADER.NAME into TEXT, sets TOTAL to QTY times 1.5, and sets RETURN.TYPE to S. It
		// then appends one ITEMS row holding the new row count and HEADER.DAY, and writes two LOG
		// lines.
		FunctionModule echo = system.addFunction("Z_ECHO", new FunctionHandler() {
			public void handle(JCO.Function function) {
				JCO.ParameterList in = function.getImportParameterList();
				if ("NONE".equals(in.getString("CODE"))) {
					throw new JCO.AbapException("NOT_FOUND", "No such code");
				}
				JCO.ParameterList out = function.getExportParameterList();
				out.setValue(in.getString("CODE") + "/" + in.getStructure("HEADER").getString("NAME"), "TEXT");
				// The QTY of 4 sent by input() gives 4 * 1.5 = 6.0, the TOTAL the first test
				// expects.
				out.setValue(new Double(in.getField("QTY").getInt() * 1.5), "TOTAL");
				out.getStructure("RETURN").setValue("S", "TYPE");
				JCO.Table rows = function.getTableParameterList().getTable("ITEMS");
				rows.appendRow();
				// appendRow leaves the cursor on the new row, and after the one row sent in, the
				// count is 2, so this row gets POS 2.
				rows.setValue(new Integer(rows.getNumRows()), "POS");
				// getString formats a DATE field as yyyy-MM-dd, so the 20261217 sent in comes back
				// as 2026-12-17.
				rows.setValue(in.getStructure("HEADER").getField("DAY").getString(), "TEXT");
				JCO.Table log = out.getTable("LOG");
				log.appendRow();
				log.setValue("uno", "LINE");
				log.appendRow();
				log.setValue("dos", "LINE");
			}
		});
		echo.getImports().addInfo("CODE", JCO.TYPE_CHAR).addInfo("QTY", JCO.TYPE_INT)
				.addInfo("HEADER", JCO.TYPE_STRUCTURE, header, JCO.IMPORT_PARAMETER);
		// RETURN takes the BAPI return structure of SapSystem, and LOG is a table among the
		// exports, which comes back as an IndexedRecord of MappedRecord lines.
		echo.getExports().addInfo("TEXT", JCO.TYPE_CHAR).addInfo("TOTAL", JCO.TYPE_FLOAT)
				.addInfo("RETURN", JCO.TYPE_STRUCTURE, SapSystem.bapiReturn(), JCO.EXPORT_PARAMETER)
				.addInfo("LOG", JCO.TYPE_TABLE, new JCO.MetaData("LOG").addInfo("LINE", JCO.TYPE_CHAR), JCO.EXPORT_PARAMETER);
		// As a table parameter, ITEMS travels both ways: the row sent in and the row the handler
		// adds both return, which gives the two rows checked later.
		echo.addTable(items);

		// These properties give the sign-on that connections obtained without a spec or Subject
		// use: host sap-test, client 100, system number 00, user DEMO, language ES.
		managedFactory = new ManagedConnectionFactoryImpl();
		managedFactory.setHost("sap-test");
		managedFactory.setClient("100");
		managedFactory.setSystemNumber("00");
		managedFactory.setUserName("DEMO");
		managedFactory.setPassword("secret");
		managedFactory.setLanguage("ES");
		factory = (ConnectionFactory) managedFactory.createConnectionFactory();
		JCO.addTraceListener(traceListener);
	}

	@After
	public void tearDown() {
		JCO.removeTraceListener(traceListener);
	}

	/**
	 * Builds the Z_ECHO input as nested records: CODE, QTY as the text 4, HEADER as a MappedRecord
	 * structure, and ITEMS as an IndexedRecord with one MappedRecord row.
	 */
	private MappedRecord input(String code) throws ResourceException {
		RecordFactory records = factory.getRecordFactory();
		MappedRecord in = records.createMappedRecord("Z_ECHO");
		in.put("CODE", code);
		in.put("QTY", "4");
		MappedRecord header = records.createMappedRecord("HEADER");
		header.put("NAME", "Ana");
		header.put("DAY", "20261217");
		in.put("HEADER", header);
		IndexedRecord items = records.createIndexedRecord("ITEMS");
		MappedRecord row = records.createMappedRecord("ITEMS");
		row.put("POS", new Integer(1));
		row.put("TEXT", "first");
		items.add(row);
		in.put("ITEMS", items);
		return in;
	}

	private MappedRecord execute(Connection connection, String code) throws ResourceException {
		// The lower-case name z_echo still reaches Z_ECHO, as the calls recorded in the first test
		// show.
		return (MappedRecord) connection.createInteraction().execute(new InteractionSpecImpl("z_echo"), input(code));
	}

	@Test
	public void executeReturnsExportsAndTablesAndCommits() throws Exception {
		Connection connection = factory.getConnection();
		MappedRecord out = execute(connection, "A1");
		assertEquals("A1/Ana", out.get("TEXT"));
		assertEquals(new Double(6), out.get("TOTAL"));
		assertEquals("S", ((MappedRecord) out.get("RETURN")).get("TYPE"));
		IndexedRecord items = (IndexedRecord) out.get("ITEMS");
		assertEquals(2, items.size());
		assertEquals("first", ((MappedRecord) items.get(0)).get("TEXT"));
		assertEquals("2026-12-17", ((MappedRecord) items.get(1)).get("TEXT"));
		IndexedRecord log = (IndexedRecord) out.get("LOG");
		assertEquals("uno", ((MappedRecord) log.get(0)).get("LINE"));
		assertEquals("dos", ((MappedRecord) log.get(1)).get("LINE"));
		// With no local transaction begun, the call is followed by a COMMIT, so each execute
		// commits on its own.
		assertEquals(Arrays.asList(new String[] {"Z_ECHO", SapSystem.COMMIT}), system.getCalls());
		assertEquals("DEMO", connection.getMetaData().getUserName());
		assertTrue(factory.getMetaData().supportsLocalTransactionDemarcation());
		// Closing the handle disconnects the JCo client, as the trace message shows, and any later
		// use of the handle throws.
		connection.close();
		assertTrue(traces.contains("disconnect DEMO@sap-test"));
		try {
			connection.createInteraction();
			fail("a closed handle is invalidated");
		} catch (ResourceException expected) {
		}
	}

	@Test
	public void errorsOfTheSystemSurfaceAsResourceExceptions() throws Exception {
		Connection connection = factory.getConnection();
		try {
			execute(connection, "NONE");
			fail("ABAP exception");
		} catch (ResourceException e) {
			// The name of the ABAP exception becomes the error code of the ResourceException.
			assertEquals("NOT_FOUND", e.getErrorCode());
		}
		try {
			// An unknown function is not wrapped: it surfaces as an IllegalArgumentException
			// rather than a ResourceException.
			connection.createInteraction().execute(new InteractionSpecImpl("Z_MISSING"), input("A1"));
			fail("unknown function");
		} catch (IllegalArgumentException expected) {
		}
		ConnectionSpecImpl spec = new ConnectionSpecImpl();
		spec.setUserName("OTHER");
		spec.setPassword("wrong");
		try {
			// A valid user with the wrong password fails logon, and the JCo error key becomes the
			// error code.
			factory.getConnection(spec);
			fail("wrong password");
		} catch (ResourceException e) {
			assertEquals(JCO.Exception.JCO_ERROR_LOGON_FAILURE, e.getErrorCode());
		}
		// The factory created earlier sees this change, because the next getConnection fails:
		// JCO.Client.connect finds no system under this host and reports a communication error.
		managedFactory.setHost("nowhere");
		try {
			factory.getConnection();
			fail("unknown host");
		} catch (ResourceException e) {
			assertEquals(JCO.Exception.JCO_ERROR_COMMUNICATION, e.getErrorCode());
		}
	}

	@Test
	public void connectionSpecSignsOnWithItsUser() throws Exception {
		ConnectionSpecImpl spec = new ConnectionSpecImpl();
		// The user is given as lower-case other yet signs on against OTHER, and the connection
		// metadata reports the name as given.
		spec.setUserName("other");
		spec.setPassword("pw2");
		spec.setLanguage("EN");
		Connection connection = factory.getConnection(spec);
		assertEquals("other", connection.getMetaData().getUserName());
		assertEquals("A1/Ana", execute(connection, "A1").get("TEXT"));
	}

	@Test
	public void localTransactionCommitsOrRollsBack() throws Exception {
		Connection connection = factory.getConnection();
		// Inside a local transaction, calls are not committed one by one: the recorded calls show
		// one COMMIT after commit(), one ROLLBACK after rollback(), and none between them.
		LocalTransaction transaction = connection.getLocalTransaction();
		transaction.begin();
		execute(connection, "A1");
		transaction.commit();
		transaction.begin();
		execute(connection, "A2");
		transaction.rollback();
		assertEquals(Arrays.asList(new String[] {"Z_ECHO", SapSystem.COMMIT, "Z_ECHO", SapSystem.ROLLBACK}),
				system.getCalls());
	}

	@Test
	public void containerSignOnAndMatching() throws Exception {
		// The credential is bound to managedFactory, so the connection created from this Subject
		// signs on as OTHER instead of the configured DEMO.
		PasswordCredential credential = new PasswordCredential("OTHER", "pw2".toCharArray());
		credential.setManagedConnectionFactory(managedFactory);
		Subject subject = new Subject();
		subject.getPrivateCredentials().add(credential);
		ManagedConnection containerSigned = managedFactory.createManagedConnection(subject, null);
		assertEquals("OTHER", containerSigned.getMetaData().getUserName());
		Connection handle = (Connection) containerSigned.getConnection(subject, null);
		assertEquals("A1/Ana", execute(handle, "A1").get("TEXT"));

		// A connection created with neither a Subject nor request info signs on with the factory's
		// own settings.
		ManagedConnection plain = managedFactory.createManagedConnection(null, null);
		HashSet both = new HashSet(Arrays.asList(new Object[] {containerSigned, plain}));
		// With no request info, the match picks the plain connection; OTHER with pw2 picks the one
		// signed on from the Subject; user X matches neither, so the result is null.
		assertSame(plain, managedFactory.matchManagedConnections(both, null, null));
		assertSame(containerSigned, managedFactory.matchManagedConnections(both, null,
				new ConnectionRequestInfoImpl(null, "OTHER", "pw2")));
		assertNull(managedFactory.matchManagedConnections(both, null, new ConnectionRequestInfoImpl("ES", "X", "y")));

		PasswordCredential foreign = new PasswordCredential("OTHER", "pw2".toCharArray());
		// Even with a valid user and password, a credential bound to another factory must be
		// refused with a ResourceException.
		foreign.setManagedConnectionFactory(new ManagedConnectionFactoryImpl());
		Subject other = new Subject();
		other.getPrivateCredentials().add(foreign);
		try {
			managedFactory.createManagedConnection(other, null);
			fail("credential of another factory");
		} catch (ResourceException expected) {
		}
	}
}
