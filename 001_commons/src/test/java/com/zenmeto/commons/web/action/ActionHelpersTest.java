/*
 * Exercises the AJAX action base and the static helpers of ActionHelper and ErrorHelper against
 * the fixture's mock servlet context. The ajax helper puts a Spring StaticWebApplicationContext
 * into that context before each run, so the action's message accessor can resolve status.ok. The
 * other tests use the fixture's message bundle to resolve button labels and its sessionObjectClass
 * init parameter to create the session object.
 */
package com.zenmeto.commons.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.collections.EntryImpl;
import com.zenmeto.commons.web.StrutsFixture;
import com.zenmeto.commons.web.action.helper.ActionHelper;
import com.zenmeto.commons.web.action.helper.ErrorHelper;
import com.zenmeto.commons.web.action.jx.BaseAjaxActionSupport;
import com.zenmeto.commons.web.file.FileStreamInfo;
import com.zenmeto.commons.web.file.StringStreamInfo;
import com.zenmeto.commons.web.session.SessionObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/** The AJAX action; ActionHelper and ErrorHelper. */
public class ActionHelpersTest {

	/**
	 * Writes a status element whose text comes from the Spring message source. It throws when a
	 * fail parameter is present, so the error path can be checked.
	 */
	public static class StatusAjaxAction extends BaseAjaxActionSupport {
		public String getXmlContent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			if (request.getParameter("fail") != null) {
				throw new IllegalStateException("no status");
			}
			return "<status>" + getMessageSourceAccessor().getMessage("status.ok", Locale.ROOT) + "</status>";
		}
	}

	private final StrutsFixture struts = new StrutsFixture();

	/**
	 * Builds a new Spring context on every call and stores it under the root application context
	 * attribute, replacing any earlier one. status.ok is registered as activo for Locale.ROOT, the
	 * same locale getXmlContent asks for.
	 */
	private MockHttpServletResponse ajax(boolean fail) throws Exception {
		StaticWebApplicationContext spring = new StaticWebApplicationContext();
		spring.setServletContext(struts.context);
		spring.getStaticMessageSource().addMessage("status.ok", Locale.ROOT, "activo");
		spring.refresh();
		struts.context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
		StatusAjaxAction action = new StatusAjaxAction();
		action.setServlet(struts.servlet);
		MockHttpServletRequest request = new MockHttpServletRequest(struts.context);
		if (fail) {
			request.addParameter("fail", "1");
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The mapping is empty and the form is null because getXmlContent reads only the request.
		action.execute(new ActionMapping(), null, request, response);
		return response;
	}

	@Test
	public void ajaxActionWritesXmlOr500() throws Exception {
		MockHttpServletResponse response = ajax(false);
		assertEquals("text/xml; charset=UTF-8", response.getContentType());
		assertEquals("no-cache", response.getHeader("Pragma"));
		assertEquals("<status>activo</status>", response.getContentAsString());
		// The thrown IllegalStateException is expected to become status 500 rather than escape
		// execute, since an escaping exception would fail the test.
		assertEquals(500, ajax(true).getStatus());
	}

	@Test
	public void uploadAndDownload() throws Exception {
		// FormFile stub whose file name has two dots; the stored file name is expected to end in
		// .pdf.
		FormFile upload = new FormFile() {
			public String getContentType() { return "application/pdf"; }
			public void setContentType(String contentType) { }
			public int getFileSize() { return 3; }
			public void setFileSize(int fileSize) { }
			public String getFileName() { return "acta.final.pdf"; }
			public void setFileName(String fileName) { }
			public byte[] getFileData() { return "pdf".getBytes(); }
			public InputStream getInputStream() { return new ByteArrayInputStream("pdf".getBytes()); }
			public void destroy() { }
		};
		File stored = ActionHelper.upLoadFile(upload);
		// upLoadFile leaves a real file on disk, so deleteOnExit removes it when the JVM stops.
		stored.deleteOnExit();
		assertTrue(stored.getName(), stored.getName().endsWith(".pdf"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The content type is expected to come from the stored file's .pdf extension, and the
		// given download name goes into Content-disposition.
		ActionHelper.downLoadFile(new FileStreamInfo(stored), "acta.pdf", new MockHttpServletRequest(), response);
		assertEquals("application/pdf", response.getContentType());
		assertEquals("attachment; filename=acta.pdf", response.getHeader("Content-disposition"));
		assertEquals("private", response.getHeader("Cache-Control"));
		assertEquals("pdf", response.getContentAsString());
		response = new MockHttpServletResponse();
		// With a null download name no Content-disposition header is set, and the string content
		// is still written as the body.
		ActionHelper.downLoadFile(new StringStreamInfo("a;b", "text/csv"), null, new MockHttpServletRequest(), response);
		assertEquals("a;b", response.getContentAsString());
		assertEquals(null, response.getHeader("Content-disposition"));
	}

	@Test
	public void entryListsCausesSessionObjectAndErrors() {
		// Both EntryImpl and plain Map.Entry values become EntryImpl with the same key and value,
		// and the element that is not an entry is dropped, so three inputs give two entries.
		List entries = ActionHelper.getEntryList(Arrays.asList(new Object[] {new EntryImpl("a", "1"),
				new AbstractMap.SimpleEntry("b", "2"), "ignored"}));
		assertEquals(Arrays.asList(new Object[] {new EntryImpl("a", "1"), new EntryImpl("b", "2")}), entries);
		// getEntryListConVacio puts an entry with empty key and value first, even when the input
		// list is empty.
		assertEquals(new EntryImpl("", ""), ActionHelper.getEntryListConVacio(Collections.EMPTY_LIST).get(0));

		ActionMessages errors = new ActionMessages();
		// Expects a single non-resource message carrying the innermost cause's text, here inner
		// from the nested exception.
		ActionHelper.printCause(new RuntimeException("outer", new IllegalStateException("inner")), errors);
		assertEquals(1, errors.size());
		ActionMessage cause = (ActionMessage) errors.get().next();
		assertEquals("inner", cause.getKey());
		assertTrue(!cause.isResource());

		MockHttpServletRequest request = new MockHttpServletRequest(struts.context);
		// The class comes from the fixture's sessionObjectClass init parameter, and a second call
		// on the same request returns the same instance.
		SessionObject sessionObject = ActionHelper.getSessionObject(request);
		assertEquals(SessionObject.class, sessionObject.getClass());
		assertSame(sessionObject, ActionHelper.getSessionObject(request));

		// The bundle is placed under the request's MESSAGES_KEY so getMessages can resolve
		// button.search and button.init to Buscar and Limpiar.
		request.setAttribute(Globals.MESSAGES_KEY, struts.context.getAttribute(Globals.MESSAGES_KEY));
		assertEquals(Arrays.asList(new String[] {"Buscar", "Limpiar"}),
				Arrays.asList(ErrorHelper.getMessages(request, new String[] {"button.search", "button.init"})));
		ActionMessages more = new ActionMessages();
		// The overload with arguments and the one without both add under the global key, giving
		// two messages.
		ErrorHelper.addError(more, "errors.fatal", new String[] {"x"});
		ErrorHelper.addError(more, "errors.other");
		assertEquals(2, more.size(ActionMessages.GLOBAL_MESSAGE));
	}
}
