package com.zenmeto.commons.web;

import javax.servlet.ServletContext;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.MessageResourcesConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.PropertyMessageResourcesFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * What the Struts ActionServlet and request processor set up for one request: the default module
 * with the test message bundle, the servlet, and the selected mapping and form.
 */
public class StrutsFixture {

	public final MockServletContext context = new MockServletContext();

	public final ModuleConfigImpl module = new ModuleConfigImpl("");

	public final ActionServlet servlet = new ActionServlet() {
		public ServletContext getServletContext() {
			return context;
		}
	};

	public StrutsFixture() {
		MessageResourcesConfig mrc = new MessageResourcesConfig();
		mrc.setParameter("test.ApplicationResources");
		module.addMessageResourcesConfig(mrc);
		MessageResources resources = new PropertyMessageResourcesFactory().createResources(mrc.getParameter());
		context.setAttribute(Globals.MESSAGES_KEY, resources);
		context.setAttribute(Globals.MODULE_KEY, module);
		context.setAttribute(Globals.ACTION_SERVLET_KEY, servlet);
		context.setAttribute(Globals.SERVLET_KEY, "/do/*");
		context.addInitParameter("sessionObjectClass", "com.zenmeto.commons.web.session.SessionObject");
	}

	/** A mapping of the action class with its dispatch parameter and form (request scope). */
	public ActionMapping mapping(String path, Class actionClass, String parameter) {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath(path);
		mapping.setType(actionClass.getName());
		mapping.setParameter(parameter);
		mapping.setName("form");
		mapping.setScope("request");
		mapping.setModuleConfig(module);
		String[] forwards = {"init", "search", "find", "cancel", "ok"};
		for (int i = 0; i < forwards.length; i++) {
			mapping.addForwardConfig(new ActionForward(forwards[i], "/" + forwards[i] + ".jsp", false));
		}
		return mapping;
	}

	/** A request the processor has routed to the mapping, with the form in place. */
	public MockHttpServletRequest request(ActionMapping mapping, ActionForm form) {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/app/do" + mapping.getPath());
		request.setContextPath("/app");
		request.setServletPath("/do");
		request.setPathInfo(mapping.getPath());
		request.setAttribute(Globals.MODULE_KEY, module);
		request.setAttribute(Globals.MAPPING_KEY, mapping);
		request.setAttribute("form", form);
		return request;
	}

	/** The action as the request processor creates it. */
	public Action action(Class actionClass) throws Exception {
		Action action = (Action) actionClass.newInstance();
		action.setServlet(servlet);
		return action;
	}
}
