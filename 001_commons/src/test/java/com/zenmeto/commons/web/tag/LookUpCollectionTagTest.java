/*
 * Checks that LookUpCollectionTag reads a bean property, finds the collection entry whose key
 * equals that value, and writes the entry's value. render builds a fresh page context for each
 * call and puts an Order under "order" in request scope. Optionally it also puts the status
 * entries in application scope, then runs doStartTag and returns whatever reached the response.
 */
package com.zenmeto.commons.web.tag;

import static org.junit.Assert.assertEquals;

import com.zenmeto.commons.collections.EntryImpl;

import java.util.Arrays;

import javax.servlet.jsp.PageContext;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.MockHttpServletRequest;

/** The tag writes the value of the entry whose key is the bean property. */
public class LookUpCollectionTagTest {

	public static class Order {
		private final String status;
		public Order(String status) { this.status = status; }
		public String getStatus() { return status; }
	}

	/**
	 * The value of withCollection decides both whether the "statuses" collection exists and
	 * whether the tag is told to ignore its absence.
	 */
	private String render(String status, boolean withCollection) throws Exception {
		MockServletContext servletContext = new MockServletContext();
		MockHttpServletResponse response = new MockHttpServletResponse();
		PageContext page = new MockPageContext(servletContext, new MockHttpServletRequest(servletContext), response);
		page.setAttribute("order", new Order(status), PageContext.REQUEST_SCOPE);
		if (withCollection) {
			page.setAttribute("statuses", Arrays.asList(new Object[] {new EntryImpl("A", "Activo"),
					new EntryImpl("B", "Baja")}), PageContext.APPLICATION_SCOPE);
		}
		LookUpCollectionTag tag = new LookUpCollectionTag();
		tag.setPageContext(page);
		tag.setName("order");
		tag.setProperty("status");
		tag.setScope("request");
		tag.setNameCollection("statuses");
		// ignore is set only when the collection is absent, so a missing collection produces empty
		// output.
		tag.setIgnore(!withCollection);
		tag.doStartTag();
		// Flushes the page writer so its output reaches the response before the response is read.
		page.getOut().flush();
		return response.getContentAsString();
	}

	@Test
	public void writesTheMatchingValueOrTheFixedText() throws Exception {
		assertEquals("Baja", render("B", true));
		// A key with no matching entry writes this fixed text rather than nothing.
		assertEquals("No Existe la propiedad buscada", render("Z", true));
		assertEquals("", render("A", false));
	}
}
