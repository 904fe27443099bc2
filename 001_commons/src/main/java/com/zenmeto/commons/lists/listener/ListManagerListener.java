/*
 * Fills the list caches at two lifecycle points: at web application start, application-scoped
 * lists that need loading are stored in the ServletContext, and at session creation,
 * session-scoped lists are stored in the new session. Both go through the ListManagerWorker
 * singleton, whose loaders must be registered beforehand or nothing is loaded; the destroy events
 * do nothing.
 */
package com.zenmeto.commons.lists.listener;

import com.zenmeto.commons.lists.worker.ListManagerWorker;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 * Lifecycle manager for Lists.
 */
public class ListManagerListener implements ServletContextListener,
		HttpSessionListener {

	/** The Constant logger. */
	private static final transient Logger logger = Logger
			.getLogger(ListManagerListener.class);

	public void contextDestroyed(ServletContextEvent sce) {
	}

	public void contextInitialized(ServletContextEvent sce) {
		if (logger.isDebugEnabled()) {
			logger.debug("contextInitialized(" + sce + ") - start");
		}

		ServletContext application = sce.getServletContext();
		// Lists stored here are shared by all sessions and are where getList looks when a session
		// lacks the list.
		ListManagerWorker.getInstance().updateLists(application);

		if (logger.isDebugEnabled()) {
			logger.debug("contextInitialized(ServletContextEvent) - end");
		}
	}

	public void sessionCreated(HttpSessionEvent se) {
		if (logger.isDebugEnabled()) {
			logger.debug("sessionCreated(" + se + ") - start");
		}

		HttpSession session = se.getSession();
		ListManagerWorker.getInstance().updateLists(session);

		if (logger.isDebugEnabled()) {
			logger.debug("sessionCreated(HttpSessionEvent) - end");
		}
	}

	public void sessionDestroyed(HttpSessionEvent se) {

	}

}
