/*
 * Tests the Struts Menu permission adapters, which decide whether a menu item may be shown by
 * asking Acegi security defined in classpath:test/security-context.xml. It also tests the
 * displayer that evaluates EL in menu titles. start() builds the Spring context and publishes it,
 * together with the Struts servlet mapping, in the shared mock servlet context. signIn puts an
 * authentication with a single role into SecurityContextHolder, and clearUser empties it after
 * each test. Adapters are therefore created only after start(), and each answer depends on who is
 * signed in when isAllowed is called.
 */
package com.zenmeto.commons.web.strutsmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.navigator.displayer.MenuDisplayerMapping;
import net.sf.navigator.menu.MenuComponent;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.TestingAuthenticationToken;
import org.apache.struts.util.PropertyMessageResourcesFactory;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import javax.servlet.ServletContextEvent;

/** Menu items decided through Acegi's FilterSecurityInterceptor; EL menu titles. */
public class MenuSecurityTest {

	private final MockServletContext servletContext = new MockServletContext();

	@After
	public void clearUser() {
		// The holder's context is static state shared by tests on the same thread, so without this
		// a user signed in by one test would remain for the next.
		SecurityContextHolder.clearContext();
	}

	private void start() {
		XmlWebApplicationContext spring = new XmlWebApplicationContext();
		spring.setServletContext(servletContext);
		spring.setConfigLocations(new String[] {"classpath:test/security-context.xml"});
		// refresh loads the bean definitions; the context is then stored under Spring's standard
		// root attribute, where code holding the servlet context can find it.
		spring.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
		servletContext.setAttribute("org.apache.struts.action.SERVLET_MAPPING", "/do/*");
	}

	private static void signIn(String user, String role) {
		// Replaces any current authentication with one that holds exactly one granted authority.
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user, "pw",
				new GrantedAuthority[] {new GrantedAuthorityImpl(role)}));
	}

	/**
	 * Builds a leaf menu item with only a name and an action, and no children.
	 */
	private static MenuComponent item(String name, String action) {
		MenuComponent item = new MenuComponent();
		item.setName(name);
		item.setAction(action);
		return item;
	}

	@Test
	public void configuratorsRegisterAdaptersThatDecideItems() {
		start();
		// The configurator reads this init parameter as the attribute name for its adapter, as the
		// getAttribute call below confirms.
		servletContext.addInitParameter("acegiStrutsMenuPermissonAdapterName", "menuPermissions");
		new com.zenmeto.commons.web.security.AcegiPermissionsAdapterConfigurator()
				.contextInitialized(new ServletContextEvent(servletContext));
		AcegiPermissionsAdapter adapter = (AcegiPermissionsAdapter) servletContext.getAttribute("menuPermissions");

		signIn("ana", "ROLE_USER");
		MenuComponent orders = item("orders", "/orders");
		MenuComponent users = item("users", "/admin/users");
		MenuComponent admin = new MenuComponent();
		admin.setName("admin");
		admin.addMenuComponent(users);
		// ROLE_USER may open /orders but not /admin/users. A parent with no action of its own is
		// refused when its only child is refused.
		assertTrue(adapter.isAllowed(orders));
		assertFalse(adapter.isAllowed(users));
		assertFalse(adapter.isAllowed(admin));

		// the answer for the same principal comes from the cache, whatever the item says now
		orders.setAction("/admin/orders");
		assertTrue(adapter.isAllowed(orders));

		// A different principal gets fresh answers rather than the first user's cached ones.
		signIn("root", "ROLE_ADMIN");
		assertTrue(adapter.isAllowed(users));
		// The parent becomes allowed once its child is allowed.
		assertTrue(adapter.isAllowed(admin));

		SecurityContextHolder.clearContext();
		// With no authentication at all, every item is refused, even /home.
		assertFalse(adapter.isAllowed(item("home", "/home")));
	}

	@Test
	public void uncachedAdapterOfTheSecurityPackage() {
		start();
		// With false as the second argument, answers are not cached, so the changed action below
		// is evaluated again and is now refused.
		com.zenmeto.commons.web.security.AcegiPermissionsAdapter adapter =
				new com.zenmeto.commons.web.security.AcegiPermissionsAdapter(servletContext, false);
		signIn("ana", "ROLE_USER");
		MenuComponent item = item("orders", "/orders");
		assertTrue(adapter.isAllowed(item));
		item.setAction("/admin/orders");
		assertFalse(adapter.isAllowed(item));
		// The listener-package configurator needs no init parameter here and stores an instance of
		// this package's adapter under "acegiAdapter".
		new com.zenmeto.commons.web.strutsmenu.listener.AcegiPermissionsAdapterConfigurator()
				.contextInitialized(new ServletContextEvent(servletContext));
		assertTrue(servletContext.getAttribute("acegiAdapter") instanceof AcegiPermissionsAdapter);
	}

	@Test
	public void elTitlesAreEvaluated() {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setAttribute("customer", "Ana");
		ELCSSListMenuDisplayer displayer = new ELCSSListMenuDisplayer();
		displayer.init(new MockPageContext(servletContext, request, new MockHttpServletResponse()),
				new MenuDisplayerMapping());
		PropertyMessageResourcesFactory factory = new PropertyMessageResourcesFactory();
		// With returnNull off, a missing key does not come back as null.
		factory.setReturnNull(false);
		displayer.setMessageResources(factory.createResources("test.ApplicationResources"));
		displayer.setLocale(new java.util.Locale("es"));
		// A "${...}" title is resolved against request attributes, while a plain key is looked up
		// in the Spanish resources.
		assertEquals("Ana", displayer.getMessage("${customer}"));
		assertEquals("Buscar", displayer.getMessage("button.search"));
	}
}
