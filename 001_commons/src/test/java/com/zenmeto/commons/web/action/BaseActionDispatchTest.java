/*
 * Checks how BaseAction chooses the method to run from the method request parameter: by method
 * name, by message key, or by the button text that key resolves to in the test bundle. All tests
 * share one /order mapping, and every dispatch builds a new request and a new action from the
 * fixture. The same lookup is checked through StrutsUtils.isExecutingMethod, for BaseAction and
 * for a plain LookupDispatchAction. The last test checks how addError turns ModelException
 * messages into Struts errors.
 */
package com.zenmeto.commons.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenmeto.commons.business.exception.ModelException;
import com.zenmeto.commons.business.exception.ModelMessage;
import com.zenmeto.commons.web.StrutsFixture;
import com.zenmeto.commons.web.form.InitializableForm;
import com.zenmeto.commons.web.utils.StrutsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.LookupDispatchAction;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Dispatch of BaseAction and StrutsUtils.isExecutingMethod; errors shown by addError. */
public class BaseActionDispatchTest {

	/**
	 * init changes code from x to empty, which shows whether dispatching to init also initialised
	 * the form.
	 */
	public static class OrderForm extends ActionForm implements InitializableForm {
		public String code = "x";
		public void init(HttpServletRequest request) {
			code = "";
		}
	}

	/**
	 * Extends the inherited key map instead of replacing it, so the keys it already holds keep
	 * working alongside button.search.
	 */
	public static class OrderAction extends BaseAction {
		protected Map getKeyMethodMap() {
			Map map = super.getKeyMethodMap();
			map.put("button.search", "search");
			return map;
		}

		public ActionForward search(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			return mapping.findForward("search");
		}
	}

	/**
	 * A plain Struts LookupDispatchAction holding only button.search. It is never executed, only
	 * used to show that isExecutingMethod resolves button text for actions outside BaseAction.
	 */
	public static class LookupOrderAction extends LookupDispatchAction {
		protected Map getKeyMethodMap() {
			Map map = new HashMap();
			map.put("button.search", "search");
			return map;
		}
	}

	private final StrutsFixture struts = new StrutsFixture();
	private final ActionMapping mapping = struts.mapping("/order", OrderAction.class, "method");

	/**
	 * Sends value as the method parameter, as a submit button with that text would, through a
	 * fresh action.
	 */
	private ActionForward dispatch(String value, OrderForm form) throws Exception {
		MockHttpServletRequest request = struts.request(mapping, form);
		request.addParameter("method", value);
		return struts.action(OrderAction.class).execute(mapping, form, request, new MockHttpServletResponse());
	}

	private boolean executing(String value, String method) {
		MockHttpServletRequest request = struts.request(mapping, new OrderForm());
		request.addParameter("method", value);
		return StrutsUtils.isExecutingMethod(request, method);
	}

	@Test
	public void dispatchesByMethodNameKeyAndButtonText() throws Exception {
		// search matches the method name, button.search the key, and Buscar the bundle text for
		// that key; all three reach the search forward.
		assertEquals("search", dispatch("search", new OrderForm()).getName());
		assertEquals("search", dispatch("button.search", new OrderForm()).getName());
		assertEquals("search", dispatch("Buscar", new OrderForm()).getName());
		OrderForm form = new OrderForm();
		// Limpiar reaches the init forward and also calls the form's init, as the emptied code
		// shows.
		assertEquals("init", dispatch("Limpiar", form).getName());
		assertEquals("", form.code);
		assertEquals("find", dispatch("No borrar", new OrderForm()).getName());
	}

	/**
	 * Pulsar matches no method name, key or label, so dispatch is expected to raise
	 * ServletException.
	 */
	@Test(expected = ServletException.class)
	public void unknownTextIsRefused() throws Exception {
		dispatch("Pulsar", new OrderForm());
	}

	@Test
	public void cancelGoesToTheCancelForward() throws Exception {
		MockHttpServletRequest request = struts.request(mapping, new OrderForm());
		// CANCEL_KEY on the request, as Struts sets it for a cancel button, leads to the cancel
		// forward even though no method parameter is present.
		request.setAttribute(Globals.CANCEL_KEY, Boolean.TRUE);
		ActionForward forward = struts.action(OrderAction.class).execute(mapping, new OrderForm(), request,
				new MockHttpServletResponse());
		assertEquals("/cancel.jsp", forward.getPath());
	}

	@Test
	public void isExecutingMethodFollowsTheDispatch() {
		assertTrue(executing("search", "search"));
		assertTrue(executing("button.search", "search"));
		assertTrue(executing("Buscar", "search"));
		assertFalse(executing("Buscar", "init"));
		// An empty method name does not match, even when the request does dispatch to search.
		assertFalse(executing("search", ""));
		ActionMapping lookup = struts.mapping("/lookupOrder", LookupOrderAction.class, "method");
		MockHttpServletRequest request = struts.request(lookup, new OrderForm());
		request.addParameter("method", "Buscar");
		assertTrue(StrutsUtils.isExecutingMethod(request, "search"));
		assertFalse(StrutsUtils.isExecutingMethod(request, "init"));
	}

	@Test
	public void addErrorShowsEachModelMessageOrTheKey() throws Exception {
		BaseAction action = (BaseAction) struts.action(OrderAction.class);
		MockHttpServletRequest request = struts.request(mapping, new OrderForm());
		// The first message is a resource key with argument A1. The second is built with false and
		// carries literal text, which becomes a non-resource ActionMessage.
		ModelException detailed = new ModelException("error.order");
		detailed.addMessage(new ModelMessage("error.code", "Codigo erroneo", "A1"));
		detailed.addMessage(new ModelMessage("sap.E042", "El cliente C004 esta bloqueado", false));
		// Both calls add to the same ERROR_KEY messages on the request. The detailed exception
		// adds one message per ModelMessage, in order; the plain one adds its own key.
		action.addError(request, detailed);
		action.addError(request, new ModelException("error.plain"));
		Iterator it = ((ActionMessages) request.getAttribute(Globals.ERROR_KEY)).get();
		ActionMessage first = (ActionMessage) it.next();
		assertEquals("error.code", first.getKey());
		assertEquals("A1", first.getValues()[0]);
		ActionMessage literal = (ActionMessage) it.next();
		assertEquals("El cliente C004 esta bloqueado", literal.getKey());
		assertFalse(literal.isResource());
		assertEquals("error.plain", ((ActionMessage) it.next()).getKey());
		// The exception's message text is expected to contain its key.
		assertTrue(new ModelException("error.plain").getMessage().indexOf("error.plain") >= 0);
	}
}
