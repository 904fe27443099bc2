/*
 * Checks SAPSessionHolder against a real connect and disconnect of a JCO client on the fixture's
 * host. It also checks that SAPAccessor refuses to start without a client, and that
 * TraceListenerSAP passes JCO traces to log4j. The sap field is built only so the host and its
 * DEMO user are registered before connectedClient connects.
 */
package com.zenmeto.commons.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.mw.jco.JCO;
import com.zenmeto.commons.sap.log.TraceListenerSAP;
import com.zenmeto.commons.sap.support.SapFixture;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** SAPSessionHolder, SAPAccessor and TraceListenerSAP with clients of the stand-in system. */
public class SAPSessionTest {

	/**
	 * Constructing the fixture registers HOST with the DEMO user that connectedClient logs in as.
	 */
	private final SapFixture sap = new SapFixture();

	private JCO.Client connectedClient() {
		// Client, user, language, host and system number match the fixture's registered user.
		JCO.Client client = JCO.createClient("100", "DEMO", "secret", "ES", SapFixture.HOST, "00");
		client.connect();
		return client;
	}

	@Test
	public void holderDropsAClientThatIsNoLongerAlive() {
		JCO.Client client = connectedClient();
		SAPSessionHolder holder = new SAPSessionHolder(client);
		// While connected, the holder returns the same client and reports that it holds no
		// non-default session.
		assertSame(client, holder.getValidatedSession());
		assertTrue(holder.doesNotHoldNonDefaultSession());
		client.disconnect();
		assertNull(holder.getValidatedSession());
		assertTrue(holder.isEmpty());
	}

	@Test(expected = IllegalArgumentException.class)
	public void accessorRefusesAMissingClient() {
		// No client was set, so afterPropertiesSet throws IllegalArgumentException.
		new SAPAccessor().afterPropertiesSet();
	}

	@Test
	public void traceListenerReceivesTraces() {
		final List messages = new ArrayList();
		Logger logger = Logger.getLogger(TraceListenerSAP.class);
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		// The DEBUG level keeps the logger from dropping the forwarded trace messages.
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
		TraceListenerSAP listener = new TraceListenerSAP();
		JCO.addTraceListener(listener);
		try {
			connectedClient();
		} finally {
			// Both registrations are static, so they are removed in finally to keep them from
			// reaching other tests.
			JCO.removeTraceListener(listener);
			logger.removeAppender(appender);
		}
		// Exactly one trace, the connect, arrives, prefixed with its level and "Mensaje".
		assertEquals(1, messages.size());
		assertTrue(((String) messages.get(0)).startsWith("Trace Level [1] Mensaje - connect DEMO@"));
	}
}
