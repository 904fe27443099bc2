/*
 * Runs a find round trip on one shared mock session. An edit action saves its form, a return
 * method and extra info before going to a find action. The find action then reads back where to
 * send the selection. Finally the edit action restores its form and session list. Because every
 * run uses the same session, the caller stack left by one step is what the next step sees, so the
 * order of steps in the test matters.
 */
package com.zenmeto.commons.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.web.StrutsFixture;
import com.zenmeto.commons.web.action.helper.ActionHelper;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** An edit action calls a find action and gets its form, list and extra info back. */
public class FindChainTest {

	/**
	 * code defaults to x, so reading P-7 after the return shows that the saved form values were
	 * copied back.
	 */
	public static class OrderForm extends ActionForm {
		private String code = "x";
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
	}

	public static class OrderEditAction extends BaseAction {
		public ActionForward findCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// Pushes the caller with its form, afterFind as the method to return to and
			// customer-field as extra info, then goes to the find forward.
			saveFindCallerInfo(request, form, "afterFind", "customer-field");
			return mapping.findForward("find");
		}

		public ActionForward afterFind(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// restoreFindCallerInfo returns the extra info saved with the caller; here that is
			// customer-field.
			request.setAttribute("extra", restoreFindCallerInfo(request, form));
			return mapping.findForward("ok");
		}
	}

	public static class CustomerFindAction extends BaseFindAction {
		public ActionForward select(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// Sets findSelectionURL on the request; active and extra show whether a caller is
			// waiting and what it left.
			resolveSelectionURL(mapping, form, request, response);
			request.setAttribute("active", Boolean.valueOf(isFindChainActive(request)));
			request.setAttribute("extra", getFindChainExtraInfo(request));
			return mapping.findForward("ok");
		}
	}

	private final StrutsFixture struts = new StrutsFixture();
	private final MockHttpSession session = new MockHttpSession(struts.context);

	/**
	 * A null method marks the request as cancelled. The edit forward gives a find action with no
	 * caller its selection target.
	 */
	private MockHttpServletRequest run(Class actionClass, String path, String method, ActionForm form) throws Exception {
		ActionMapping mapping = struts.mapping(path, actionClass, "method");
		mapping.addForwardConfig(new ActionForward("edit", "/customerEdit.do", false));
		MockHttpServletRequest request = struts.request(mapping, form);
		request.setSession(session);
		request.addParameter("method", method);
		if (method == null) {
			request.setAttribute(Globals.CANCEL_KEY, Boolean.TRUE);
		}
		request.setAttribute("forward", struts.action(actionClass).execute(mapping, form, request, new MockHttpServletResponse()));
		return request;
	}

	@Test
	public void findChainRoundTrip() throws Exception {
		// With no caller saved, the selection URL is the context path plus the edit forward, the
		// chain is inactive, there is no extra info, and cancel goes to /cancel.jsp.
		MockHttpServletRequest alone = run(CustomerFindAction.class, "/customerFind", "select", new OrderForm());
		assertEquals("/app/customerEdit.do", alone.getAttribute("findSelectionURL"));
		assertEquals(Boolean.FALSE, alone.getAttribute("active"));
		assertNull(alone.getAttribute("extra"));
		assertEquals("/cancel.jsp", ((ActionForward) run(CustomerFindAction.class, "/customerFind", null,
				new OrderForm()).getAttribute("forward")).getPath());

		OrderForm editing = new OrderForm();
		editing.setCode("P-7");
		List orders = Arrays.asList(new String[] {"P-7"});
		// Puts a list in the session before the edit action leaves and clears it afterwards, to
		// show the list is saved with the caller and brought back.
		ActionHelper.getSessionObject(alone).setList(orders);
		run(OrderEditAction.class, "/orderEdit", "findCustomer", editing);
		ActionHelper.getSessionObject(alone).setList(null);

		MockHttpServletRequest find = run(CustomerFindAction.class, "/customerFind", "select", new OrderForm());
		// Now the selection URL points back to the caller's path and method under the /do servlet
		// path. Cancel redirects there without the context path.
		assertEquals("/app/do/orderEdit?method=afterFind", find.getAttribute("findSelectionURL"));
		assertEquals(Boolean.TRUE, find.getAttribute("active"));
		assertEquals("customer-field", find.getAttribute("extra"));
		ActionForward cancel = (ActionForward) run(CustomerFindAction.class, "/customerFind", null, new OrderForm())
				.getAttribute("forward");
		assertEquals("/do/orderEdit?method=afterFind", cancel.getPath());
		assertTrue(cancel.getRedirect());

		OrderForm back = new OrderForm();
		MockHttpServletRequest returned = run(OrderEditAction.class, "/orderEdit", "afterFind", back);
		assertEquals("P-7", back.getCode());
		assertEquals(orders, ActionHelper.getSessionObject(returned).getList());
		assertEquals("customer-field", returned.getAttribute("extra"));
		// Returning pops the caller, so the stack is empty again.
		assertFalse(ActionHelper.getSessionObject(returned).getFindCallerStack().iterator().hasNext());
	}
}
