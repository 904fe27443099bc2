/*
 * Checks that the Spring-managed logging bean loads a log4j XML configuration and exposes an audit
 * logger. The XML file is first found through the application context, then given as a plain
 * filesystem path with no context set.
 */
package com.zenmeto.commons.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.conf.logging.LoggingManager;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The Spring bean configures log4j from the XML file resolved through the context. */
public class LoggingManagerTest {

	@Test
	public void configuresLog4jAndTheAuditTrack() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("test/logging-context.xml");
		LoggingManager logging = (LoggingManager) context.getBean("logging");
		// The bean created by the context is the same object the static accessor returns.
		assertSame(LoggingManager.getLogging(), logging);
		assertTrue(logging.getXmlFile().endsWith("log4j-test.xml"));
		assertEquals(Level.ERROR, Logger.getLogger("com.zenmeto.test").getLevel());
		assertNotNull(logging.getAuditingTrack().getAppender("audit"));
		// Renaming the track switches getAuditingTrack to the logger of that name.
		logging.setAuditingTrack("OTRA_PISTA");
		assertEquals("OTRA_PISTA", logging.getAuditingTrack().getName());
	}

	@Test
	public void withoutAContextTheNameIsAPlainPath() throws Exception {
		LoggingManager logging = LoggingManager.getLogging();
		// Without an application context, loadXMLFile takes its argument as a file path.
		logging.setApplicationContext(null);
		String path = new File(getClass().getResource("/test/log4j-test.xml").toURI()).getAbsolutePath();
		// Clearing the level first shows that the reload, not the previous test, sets it to ERROR.
		Logger.getLogger("com.zenmeto.test").setLevel(null);
		logging.loadXMLFile(path);
		assertEquals(path, logging.getXmlFile());
		assertEquals(Level.ERROR, Logger.getLogger("com.zenmeto.test").getLevel());
	}
}
