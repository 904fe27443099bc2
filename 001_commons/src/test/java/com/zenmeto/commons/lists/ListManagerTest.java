/*
 * Exercises the list manager. Application lists are loaded into the servlet context when it
 * starts, and session lists into each new session. Requests read a list from the session first,
 * falling back to the application. The filter, the worker's updateList and the exclusion wrapper
 * are also checked.
 */
package com.zenmeto.commons.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zenmeto.commons.collections.EntryImpl;
import com.zenmeto.commons.lists.filter.ListManagerFilter;
import com.zenmeto.commons.lists.listener.ListManagerListener;
import com.zenmeto.commons.lists.worker.ListManagerWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/** Lists loaded by the listener and refreshed by the filter; the exclusion view. */
public class ListManagerTest {

	/**
	 * Each user's full name is its login in upper case, so a loaded entry pairs the login with
	 * that upper-case text.
	 */
	public static class User {
		private final String login;
		public User(String login) { this.login = login; }
		public String getLogin() { return login; }
		public String getFullName() { return login.toUpperCase(); }
	}

	/**
	 * findAll returns a copy, so users added later show up only when the list is loaded again.
	 */
	public static class UserRepository {
		public final List users = new ArrayList(Arrays.asList(new User[] {new User("ana")}));
		public Collection findAll() { return new ArrayList(users); }
	}

	@Test
	public void listsAreLoadedAtStartAndRefreshedPerRequest() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		XmlWebApplicationContext spring = new XmlWebApplicationContext();
		spring.setServletContext(servletContext);
		spring.setConfigLocations(new String[] {"classpath:test/lists-context.xml"});
		// Refreshing the context creates the worker bean and the list loaders it is configured
		// with.
		spring.refresh();
		ListManagerWorker worker = (ListManagerWorker) spring.getBean("listManagerWorker");
		assertSame(ListManagerWorker.getInstance(), worker);

		ListManagerListener listener = new ListManagerListener();
		// Application-scope lists become servlet context attributes; the first colors entry is a
		// placeholder with an empty key.
		listener.contextInitialized(new ServletContextEvent(servletContext));
		List colors = (List) servletContext.getAttribute("colors");
		assertEquals(Arrays.asList(new Object[] {new EntryImpl("", "-- elija --"), new EntryImpl("R", "Rojo")}), colors);
		assertEquals(new EntryImpl("zeta", "1"), ((List) servletContext.getAttribute("settings")).get(0));

		MockHttpSession session = new MockHttpSession(servletContext);
		// Session-scope lists become attributes of the new session.
		listener.sessionCreated(new HttpSessionEvent(session));
		assertEquals(Arrays.asList(new Object[] {new EntryImpl("ana", "ANA")}), session.getAttribute("users"));

		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setSession(session);
		// With no session attribute of that name, getList returns the application's own list
		// object.
		assertSame(colors, worker.getList(request, "colors"));
		// A session attribute with the same name takes precedence over the application list.
		session.setAttribute("colors", new ArrayList());
		assertEquals(0, worker.getList(request, "colors").size());

		MockHttpServletRequest other = new MockHttpServletRequest(servletContext);
		other.setSession(new MockHttpSession(servletContext));
		ListManagerFilter filter = new ListManagerFilter();
		filter.setListManagerWorker(worker);
		filter.doFilter(other, new MockHttpServletResponse(), new MockFilterChain());
		UserRepository repository = (UserRepository) spring.getBean("userRepository");
		repository.users.add(new User("luis"));
		// A second pass after the repository changes does not reload, so the other session still
		// sees one user.
		filter.doFilter(other, new MockHttpServletResponse(), new MockFilterChain());
		assertEquals(1, worker.getList(other, "users").size());
		Thread.sleep(5);
		// updateList reloads users for this request's session; the next filter pass then brings
		// the other session up to date as well.
		worker.updateList(request, "users");
		assertEquals(2, worker.getList(request, "users").size());
		filter.doFilter(other, new MockHttpServletResponse(), new MockFilterChain());
		assertEquals(2, worker.getList(other, "users").size());
	}

	/** A session loader as an application writes one; its first load waits until it is told to go on. */
	static class SessionIdLoader extends AbstractListLoader implements ISessionListLoader {
		/**
		 * One loader object serves every session, so a load uses whichever session was set last.
		 */
		HttpSession session;
		final CountDownLatch loading = new CountDownLatch(1);
		final CountDownLatch goOn = new CountDownLatch(1);

		public void setSession(HttpSession session) {
			this.session = session;
		}

		protected List loadDefaultList() {
			// Only the first load signals and then blocks, holding the shared loader mid-load.
			if (loading.getCount() > 0) {
				loading.countDown();
				try {
					goOn.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// The list holds the id of the session set on the loader when the load ends.
			return Arrays.asList(new Object[] {session.getId()});
		}
	}

	@Test
	public void sessionsCreatedTogetherEachGetTheirOwnList() throws Exception {
		SessionIdLoader loader = new SessionIdLoader();
		loader.setListName("sessionId");
		// Makes this loader the only session loader of the shared worker.
		ListManagerWorker.getInstance().setSessionListLoaders(Arrays.asList(new Object[] {loader}));
		MockServletContext servletContext = new MockServletContext();
		final MockHttpSession first = new MockHttpSession(servletContext);
		final MockHttpSession second = new MockHttpSession(servletContext);
		final ListManagerListener listener = new ListManagerListener();
		Thread firstStart = new Thread() {
			public void run() {
				listener.sessionCreated(new HttpSessionEvent(first));
			}
		};
		Thread secondStart = new Thread() {
			public void run() {
				listener.sessionCreated(new HttpSessionEvent(second));
			}
		};
		firstStart.start();
		// Waits until the first session's load is inside the loader.
		loader.loading.await(5, TimeUnit.SECONDS);
		secondStart.start();
		// Bounded wait: the second start may be held back while the first load is blocked.
		secondStart.join(300);
		loader.goOn.countDown();
		firstStart.join();
		secondStart.join();
		// Each session must get its own id, not the other session's.
		assertEquals(Arrays.asList(new Object[] {first.getId()}), first.getAttribute("sessionId"));
		assertEquals(Arrays.asList(new Object[] {second.getId()}), second.getAttribute("sessionId"));
	}

	@Test
	public void exclusionWrapperHidesExcludedElementsInOrder() {
		List base = Arrays.asList(new String[] {"a", "b", "c", "d", "e"});
		// Anonymous view over base that hides b, d and e.
		List view = new ExclusionListWrapper(base) {
			protected boolean isExcluded(Object object) {
				return "b".equals(object) || "d".equals(object) || "e".equals(object);
			}
		};
		assertEquals(Arrays.asList(new String[] {"a", "c"}), new ArrayList(view));
		// View index 1 is c, which is index 2 in base.
		assertEquals("c", view.get(1));
	}
}
