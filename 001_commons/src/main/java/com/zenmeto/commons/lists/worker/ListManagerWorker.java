package com.zenmeto.commons.lists.worker;

import com.zenmeto.commons.lists.IListLoader;
import com.zenmeto.commons.lists.ISessionListLoader;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * ListManagerWorker is the responsible of the delegation and the handling of
 * the lists.
 * 
 */
public class ListManagerWorker {

	/** The Constant logger. */
	private static final transient Logger logger = Logger
			.getLogger(ListManagerWorker.class);

	/** Key to identify the attributes which will provide the last update date */
	private static final String LIST_UPDATE_INFO_KEY = "com.zenmeto.commons.web.lists.LIST_UPDATE_INFO";

	/** The application list loaders map. */
	private HashMap applicationListLoadersMap;

	/** The session list loaders map. */
	private HashMap sessionListLoadersMap;

	/**
	 * Time of the last update request for each list name. It is shared by the application and all
	 * sessions, and a stored list is reloaded once its own load date is older than this.
	 * Request threads read and write it at the same time, so it is synchronized.
	 */
	private Map listUpdateRequestInfo = Collections.synchronizedMap(new HashMap());

	/** The singleton object */
	private static ListManagerWorker instance;

	/**
	 * Constructor method
	 */
	private ListManagerWorker() {
		super();
	}

	/**
	 * Returns the singleton object.
	 * 
	 * @return ListManagerWorker
	 */
	public static ListManagerWorker getInstance() {
		if (logger.isDebugEnabled()) {
			logger.debug("getInstance() - start");
		}

		if (instance == null) {
			instance = new ListManagerWorker();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getInstance() - end - return value=" + instance);
		}
		return instance;
	}

	/**
	 * Obtains the specified list. The lookup is done within the
	 * {@link HttpSession}. If the session does not owns the list (because of
	 * its own lifecycle) the search is done in the ServletContext.
	 * <p>
	 * If the list have never been loaded consider using the updateList method
	 * instead.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param listName
	 *            The list name
	 * @return The specified list if exists, null otherwise
	 */
	public List getList(HttpServletRequest request, String listName) {
		if (logger.isDebugEnabled()) {
			logger.debug("getList(" + request + ", " + listName + ") - start");
		}

		List lista = null;
		
		
		HttpSession session = request.getSession();
		//Just in case
		if (session != null){
			// A session attribute with the same name hides the application list.
			lista = (List) session.getAttribute(listName);

			if (lista == null) {
				lista = (List) session.getServletContext().getAttribute(
						listName);
			}
		}

		if (logger.isDebugEnabled()) {
			logger
					.debug("getList(HttpServletRequest, String) - end - return value="
							+ lista);
		}
		return lista;
	}

	/**
	 * Requests an update of the specified list and reloads it. The loader is
	 * looked up among the session-scoped loaders first; if none is found, the
	 * application-scoped loaders are used and the list is stored in the
	 * ServletContext.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param listName
	 *            The list name
	 */
	public void updateList(HttpServletRequest request, String listName) {
		if (logger.isDebugEnabled()) {
			logger.debug("updateList(" + request + ", " + listName + ") - start");
		}

		// Obtain the list loader
		IListLoader loader = null;
		if (sessionListLoadersMap != null) {
			loader = (IListLoader) sessionListLoadersMap.get(listName);
		}
		// The request is stamped before loading, so the stored load date is older than it and the
		// following call always reloads.
		if (loader != null) {
			setLastListUpdateRequest(listName);
			updateList(request.getSession(), loader);
		} else {
			if (applicationListLoadersMap != null) {
				loader = (IListLoader) applicationListLoadersMap.get(listName);
				if (loader != null) {
					setLastListUpdateRequest(listName);
					// Application lists go into the ServletContext and are shared by every
					// session.
					updateList(request.getSession().getServletContext(), loader);
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("updateList(HttpServletRequest, String) - end");
		}
	}

	/**
	 * Loads all session-scoped lists which need an update.
	 */
	public void updateLists(HttpSession session) {
		if (logger.isDebugEnabled()) {
			logger.debug("updateLists(" + session + ") - start");
		}

		// Each loader decides for itself, from its dates, whether this session needs a load.
		if (sessionListLoadersMap != null) {
			for (Iterator itr = sessionListLoadersMap.keySet().iterator(); itr
					.hasNext();) {
				IListLoader loader = (IListLoader) sessionListLoadersMap.get(itr
						.next());
				updateList(session, loader);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("updateLists(HttpSession) - end");
		}
	}

	/**
	 * Loads all application-scoped lists which need an update.
	 */
	public void updateLists(ServletContext application) {
		if (logger.isDebugEnabled()) {
			logger.debug("updateLists(" + application + ") - start");
		}

		// Each loader decides for itself, from its dates, whether the context needs a load.
		if (applicationListLoadersMap != null) {
			for (Iterator itr = applicationListLoadersMap.keySet()
					.iterator(); itr.hasNext();) {
				IListLoader loader = (IListLoader) applicationListLoadersMap
						.get(itr.next());
				updateList(application, loader);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("updateLists(ServletContext) - end");
		}
	}

	/**
	 * Updates the specified session-scoped list if an update is needed.
	 * 
	 * @param session
	 *            The HttpSession to store the list.
	 * @param loader
	 *            The list loader
	 */
	private void updateList(HttpSession session, IListLoader loader) {

		if (logger.isDebugEnabled()) {
			logger.debug("updateList(" + session + ", " + loader
					+ ") - start");
		}

		// Load dates are kept per session, so each session holds its own copy. An
		// ISessionListLoader gets the session before loadList is called.
		String listName = loader.getListName();

		Date lastUpdated = getLastListUpdate(session, listName);
		// Example: a list loaded at 10:00 with a request stamped at 10:05 is reloaded. A list
		// loaded at 10:05 with a request stamped at 10:00 is kept.
		Date lastUpdateRequest = getLastListUpdateRequest(listName);

		// Load if never loaded or if an update was requested after the last load
		if ((lastUpdated == null)
				|| (lastUpdateRequest == null)
				|| (lastUpdated.compareTo(lastUpdateRequest) < 0)) {

			// The loader is shared by every session, so no other session may set its own session
			// on it between these two calls.
			List list;
			synchronized (loader) {
				// Notify session if needed.
				if (loader instanceof ISessionListLoader) {
					((ISessionListLoader) loader).setSession(session);
				}

				// Load the list
				list = loader.loadList();
			}
			if (list != null) {
				session.setAttribute(listName, list);
				// If the date is null, initialize it to avoid duplicated loads
				if (lastUpdateRequest == null) {
					// This stamp is taken before the load date set below, so the load date is
					// never older and the next call does not reload.
					setLastListUpdateRequest(listName);
				}
				setLastListUpdate(session, listName, new Date());
			} else {
				// Remove the list
				session.removeAttribute(listName);
				// Clearing the date makes the next call try the load again. Until then getList
				// falls back to an application attribute with the same name.
				setLastListUpdate(session, listName, null);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("updateList(HttpSession, IListLoader) - end");
		}
	}

	/**
	 * Updates the specified application-scoped list if an update is needed.
	 * 
	 * @param application
	 *            The ServletContext to store the list.
	 * @param loader
	 *            The list loader
	 */
	private void updateList(ServletContext application, IListLoader loader) {

		if (logger.isDebugEnabled()) {
			logger.debug("updateList(" + application + ", "
					+ loader + ") - start");
		}

		String listName = loader.getListName();
		// Obtain the last update date
		Date lastUpdated = getLastListUpdate(application, listName);
		Date lastUpdateRequest = getLastListUpdateRequest(listName);
		// Load if never loaded or if an update was requested after the last load
		if ((lastUpdated == null)
				|| (lastUpdateRequest == null)
				|| (lastUpdated.compareTo(lastUpdateRequest) < 0)) {
			// A null result is stored as is, which removes the attribute. The date is still set,
			// so there is no retry until a newer update request.
			application.setAttribute(listName, loader.loadList());
			// If the date is null, initialize it to avoid duplicated loads
			if (lastUpdateRequest == null) {
				setLastListUpdateRequest(listName);
			}
			setLastListUpdate(application, listName, new Date());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("updateList(ServletContext, IListLoader) - end");
		}
	}

	/**
	 * Returns the date of the last update of the session list with the
	 * specified id. If there is no record of the specified list, null is
	 * returned.
	 * 
	 * @param session
	 *            The HttpSession to search for.
	 * @param listName
	 *            The list id.
	 * @return The last lists most recent update date.
	 */
	private Date getLastListUpdate(HttpSession session, String listName) {

		if (logger.isDebugEnabled()) {
			logger.debug("getLastListUpdate(" + session + ", "
					+ listName + ") - start");
		}

		// Obtain the map (which is stored as a session attribute)
		HashMap listUpdateInfo = (HashMap) session
				.getAttribute(LIST_UPDATE_INFO_KEY);
		// If the map is null, create and store it
		if (listUpdateInfo == null) {
			// The info map is created even on a read, so the first lookup in a session stores an
			// empty map under LIST_UPDATE_INFO_KEY.
			listUpdateInfo = new HashMap();
			session.setAttribute(LIST_UPDATE_INFO_KEY, listUpdateInfo);
		}

		Date returnDate = (Date) listUpdateInfo.get(listName);

		if (logger.isDebugEnabled()) {
			logger
					.debug("getLastListUpdate(HttpSession, String) - end - return value="
							+ returnDate);
		}
		return returnDate;
	}

	/**
	 * Sets the date of the most recent update for the list with the specified
	 * id (in the session).
	 * 
	 * @param session
	 *            The HttpSession to search for.
	 * @param listName
	 *            The date maps key.
	 * @param date
	 *            The most recent update date.
	 */
	private void setLastListUpdate(HttpSession session, String listName,
			Date date) {

		if (logger.isDebugEnabled()) {
			logger.debug("setLastListUpdate(" + session + ", "
					+ listName + ", " + date + ") - start");
		}

		// Obtain the map (which is stored as a session attribute)
		HashMap listUpdateInfo = (HashMap) session
				.getAttribute(LIST_UPDATE_INFO_KEY);
		// If the map is null, create and store it
		if (listUpdateInfo == null) {
			listUpdateInfo = new HashMap();
			session.setAttribute(LIST_UPDATE_INFO_KEY, listUpdateInfo);
		}
		// A null date keeps the key, but reads back the same as a list that was never loaded.
		listUpdateInfo.put(listName, date);

		if (logger.isDebugEnabled()) {
			logger.debug("setLastListUpdate(HttpSession, String, Date) - end");
		}
	}

	/**
	 * Returns the date of the last update of the application list with the
	 * specified id. If there is no record of the specified list, null is
	 * returned.
	 * 
	 * @param application
	 *            The ServletContext to search for.
	 * @param listId
	 *            The list id.
	 * @return The last lists most recent update date.
	 */
	private synchronized Date getLastListUpdate(ServletContext application, String listId) {

		if (logger.isDebugEnabled()) {
			logger.debug("getLastListUpdate(" + application + ", "
					+ listId + ") - start");
		}

		// Obtain the map (which is stored as a servlet context attribute)
		HashMap listUpdateInfo = (HashMap) application
				.getAttribute(LIST_UPDATE_INFO_KEY);
		// If the map is null, create and store it
		if (listUpdateInfo == null) {
			// The info map is created even on a read, so the first lookup stores an empty map in
			// the ServletContext.
			listUpdateInfo = new HashMap();
			application.setAttribute(LIST_UPDATE_INFO_KEY, listUpdateInfo);
		}

		Date returnDate = (Date) listUpdateInfo.get(listId);

		if (logger.isDebugEnabled()) {
			logger
					.debug("getLastListUpdate(ServletContext, String) - end - return value="
							+ returnDate);
		}
		return returnDate;
	}

	/**
	 * Sets the date of the most recent update for the list with the specified
	 * id (in the application scope).
	 * 
	 * @param application
	 *            The ServletContext to search for.
	 * @param listId
	 *            The date maps key.
	 * @param date
	 *            The most recent update date.
	 */
	private synchronized void setLastListUpdate(ServletContext application,
			String listId, Date date) {

		if (logger.isDebugEnabled()) {
			logger.debug("setLastListUpdate(" + application + ", "
					+ listId + ", " + date + ") - start");
		}

		// Obtain the map (which is stored as a servlet context attribute)
		HashMap listUpdateInfo = (HashMap) application
				.getAttribute(LIST_UPDATE_INFO_KEY);
		// If the map is null, create and store it
		if (listUpdateInfo == null) {
			listUpdateInfo = new HashMap();
			application.setAttribute(LIST_UPDATE_INFO_KEY, listUpdateInfo);
		}
		listUpdateInfo.put(listId, date);

		if (logger.isDebugEnabled()) {
			logger
					.debug("setLastListUpdate(ServletContext, String, Date) - end");
		}
	}
	
	
	private Date getLastListUpdateRequest(String listName) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("getLastListUpdateRequest(" + listName + ") - start");
		}

		Object returnDate = listUpdateRequestInfo.get(listName);

		if (logger.isDebugEnabled()) {
			logger
					.debug("getLastListUpdateRequest(String) - end - return value=" + returnDate);
		}
		return (Date) returnDate;
	}
	
	private void setLastListUpdateRequest(String listName) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("setLastListUpdateRequest(" + listName + ") - start");
		}

		// The stamp is per list name only, so one session's request marks the list stale for every
		// session whose load date is older.
		listUpdateRequestInfo.put(listName, new Date());
		
		if (logger.isDebugEnabled()) {
			logger.debug("setLastListUpdateRequest(String) - end");
		}
	}
	
	/**
	 * Sets the list of application list loaders.
	 * 
	 * @param applicationListLoaders
	 *            The list of application list loaders.
	 */
	public void setApplicationListLoaders(List applicationListLoaders) {

		if (logger.isDebugEnabled()) {
			logger.debug("setApplicationListLoaders("
					+ applicationListLoaders + ") - start");
		}

		// The map is rebuilt, so loaders missing from the new list are dropped, though their
		// stored lists stay. For duplicate names the later loader wins. Removing the request date
		// makes each named list load again on its next update, even if a load date is stored.
		applicationListLoadersMap = new HashMap();
		for (Iterator itr = applicationListLoaders.iterator(); itr.hasNext();) {
			IListLoader loader = (IListLoader) itr.next();
			String listName = loader.getListName();
			//Add the applicationListLoaders to the map, with theirs listName
			applicationListLoadersMap.put(listName, loader);
			//Remove the lastListUpdateRequest, in order to be able to re-set a list
			listUpdateRequestInfo.remove(listName);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("setApplicationListLoaders(List) - end");
		}
	}

	/**
	 * Sets the list of session list loaders.
	 * 
	 * @param sessionListLoaders
	 *            The list of session list loaders.
	 */
	public void setSessionListLoaders(List sessionListLoaders) {

		if (logger.isDebugEnabled()) {
			logger.debug("setSessionListLoaders("
					+ sessionListLoaders + ") - start");
		}

		// The map is rebuilt, so loaders missing from the new list are dropped. For duplicate
		// names the later loader wins. Removing the request date makes each named list reload on
		// its next update in every session.
		sessionListLoadersMap = new HashMap();
		for (Iterator itr = sessionListLoaders.iterator(); itr.hasNext();) {
			IListLoader loader = (IListLoader) itr.next();
			String listName = loader.getListName();
			//Add the sessionListLoaders to the map, with theirs listName
			sessionListLoadersMap.put(listName, loader);
			//Remove the lastListUpdateRequest, in order to be able to re-set a list
			listUpdateRequestInfo.remove(listName);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("setSessionListLoaders(List) - end");
		}
	}

}
