/*
 * Checks that ResponseCacheFilter replays a stored response when the same action id is posted
 * again in a session, instead of running the chain. The chain counts its runs in a field and
 * writes run N with status 201, so a replay can be told apart from a new run. init sets a *.css
 * exclusion and a read timeout before each test.
 */
package com.zenmeto.commons.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.web.utils.ServletCacheUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** A repeated submission is answered from the cache without running the chain again. */
public class ResponseCacheFilterTest {

	private final ResponseCacheFilter filter = new ResponseCacheFilter();
	private final MockHttpSession session = new MockHttpSession();
	/**
	 * JUnit makes a new instance for each test, so each test starts counting from zero.
	 */
	private int runs;

	private final FilterChain chain = new FilterChain() {
		public void doFilter(ServletRequest request, ServletResponse response) throws IOException {
			runs++;
			response.setContentType("text/html");
			((HttpServletResponse) response).setStatus(201);
			response.getWriter().print("run " + runs);
		}
	};

	@Before
	public void init() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		// Requests matching *.css are excluded from the cache; the read timeout is given as 200.
		config.addInitParameter("exclussionPattern", "*.css");
		config.addInitParameter("responseCacheReadTimeOut", "200");
		filter.init(config);
	}

	/**
	 * Posts to uri on the shared session, adding the action parameter only when an action is
	 * given.
	 */
	private MockHttpServletResponse submit(String uri, String action) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		request.setSession(session);
		if (action != null) {
			request.addParameter(ServletCacheUtils.ACTION_PARAMETER, action);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response;
	}

	@Test
	public void repeatedActionGetsTheFirstResponse() throws Exception {
		// Repeating id 17 does not run the chain and replays the body, status and content type.
		// The new id 18 runs it, and requests without the parameter run it each time.
		assertEquals("run 1", submit("/do/order", "17").getContentAsString());
		MockHttpServletResponse again = submit("/do/order", "17");
		assertEquals(1, runs);
		assertEquals("run 1", again.getContentAsString());
		assertEquals(201, again.getStatus());
		assertEquals("text/html", again.getContentType());
		assertEquals("run 2", submit("/do/order", "18").getContentAsString());
		assertEquals("run 3", submit("/do/order", null).getContentAsString());
		assertEquals("run 4", submit("/do/order", null).getContentAsString());
	}

	@Test
	public void redirectIsReplayedAndExcludedRequestsPassThrough() throws Exception {
		// An excluded css request without a session goes straight through and runs the chain.
		filter.doFilter(new MockHttpServletRequest("GET", "/css/site.css"), new MockHttpServletResponse(), chain);
		assertEquals(1, runs);
		FilterChain redirecting = new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) throws IOException {
				runs++;
				((HttpServletResponse) response).sendRedirect("/app/list");
			}
		};
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/do/save");
		request.setSession(session);
		request.addParameter(ServletCacheUtils.ACTION_PARAMETER, "99");
		// Repeating id 99 replays the redirect into a fresh response and commits it without
		// another chain run. Two runs in total means the css request plus the first save.
		filter.doFilter(request, new MockHttpServletResponse(), redirecting);
		MockHttpServletResponse again = new MockHttpServletResponse();
		filter.doFilter(request, again, redirecting);
		assertEquals(2, runs);
		assertEquals("/app/list", again.getRedirectedUrl());
		assertTrue(again.isCommitted());
	}
}
