/*
 * Checks that SelectiveFilter skips doInternalFilter for requests matching one of the
 * comma-separated exclusion patterns or the regular expression, and calls it for all others. An
 * anonymous subclass records each request that reaches it, so each test compares that list with
 * the requests expected to pass through.
 */
package com.zenmeto.commons.web.filter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Requests matching an exclusion pattern or the regular expression skip the filter. */
public class SelectiveFilterTest {

	/**
	 * Holds the path of each request that reached doInternalFilter, in arrival order, with
	 * "?query" appended when a query is present.
	 */
	private final List filtered = new ArrayList();

	private final SelectiveFilter filter = new SelectiveFilter() {
		protected void doInternalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) {
			// Strips the "/app" context path so entries read like the test paths; for example
			// "/app/do/orders" becomes "/do/orders".
			filtered.add(request.getRequestURI().substring(request.getContextPath().length())
					+ (request.getQueryString() == null ? "" : "?" + request.getQueryString()));
		}
	};

	private void request(String path, String query) throws Exception {
		// The URI is the context path plus the path, and the same path is also set as the servlet
		// path.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + path);
		request.setContextPath("/app");
		request.setServletPath(path);
		request.setQueryString(query);
		filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
	}

	@Test
	public void excludesByPatternAndRegularExpression() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("exclussionPattern", "/static/*,*.css,/login.jsp");
		config.addInitParameter("exclussionRegExp", "/api/.*\\?debug=.*");
		// init must run before doFilter, since the exclusions are read from this config.
		filter.init(config);
		String[][] requests = {{"/static/img/a.png", null}, {"/css/site.css", null}, {"/login.jsp", null},
				{"/login.jsp", "x=1"}, {"/api/orders", "debug=1"}, {"/api/orders", null}, {"/do/orders", null},
				{"/staticx/a", null}};
		for (int i = 0; i < requests.length; i++) {
			request(requests[i][0], requests[i][1]);
		}
		assertEquals(Arrays.asList(new String[] {"/login.jsp?x=1", "/api/orders", "/do/orders", "/staticx/a"}), filtered);
	}

	@Test
	public void withoutExclusionsEverythingIsFiltered() throws Exception {
		// With no init parameters nothing is excluded, so even a ".css" path under "/static" is
		// filtered.
		filter.init(new MockFilterConfig());
		request("/static/a.css", null);
		assertEquals(1, filtered.size());
	}
}
