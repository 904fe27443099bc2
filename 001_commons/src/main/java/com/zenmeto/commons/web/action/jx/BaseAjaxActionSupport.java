package com.zenmeto.commons.web.action.jx;

import com.zenmeto.commons.web.action.helper.ActionHelper;
import com.zenmeto.commons.web.session.SessionObject;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.struts.DelegatingActionUtils;
import org.springframework.web.util.WebUtils;

/**
 * Specialized Struts Action that adds convenience methods for accessing the
 * application context, a MessageSourceAccessor for i18n, etc.
 * <p>
 * Note that the WebApplicationContext, MessageSourceAccessor etc fields will 
 * only be available <i>after</i> Struts' initialization of this Action, i.e. 
 * <i>after</i> <code>setServlet</code> has been called. 
 * Check out the <code>onInit</code> callback (exposed by this class)
 * for initialization logic that depends on an ApplicationContext being present.
 */
public abstract class BaseAjaxActionSupport extends Action {

	/** WebApplicationContext for this Action */
	private WebApplicationContext webApplicationContext;

	/** MessageSourceAccessor for this Action */
	private MessageSourceAccessor messageSourceAccessor;
	
	/**
	 * Template method: subclasses build the XML body in getXmlContent and this method writes it.
	 * It always returns null, so Struts does not forward anywhere.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The charset is set before getWriter is called, so the writer encodes the body in UTF-8.
		response.setContentType("text/xml; charset=UTF-8");
		
		response.setHeader("Cache-Control", "no-cache");
		
		
		response.setHeader("Cache-Control", "must-revalidate");
		response.setHeader("Cache-Control", "max-age=1");
		response.setHeader("Cache-Control", "no-cache");

		response.setIntHeader("Expires", 0);
		response.setHeader("Pragma", "no-cache");
		
		String xml = null;
		// Any exception from the subclass becomes a 500 response with fixed text, and the
		// exception detail is not sent. The method returns right after sendError because the
		// response is then committed.
		try {
			xml = getXmlContent(mapping, form, request, response);
		}catch (Exception ex) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Can not create response");
			return null;
		}
		PrintWriter pw = response.getWriter();
		pw.write(xml);
		pw.close();
		return null;
	}
	
	public abstract String getXmlContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	// ---------------------------------------------------------------------
	// Template methods and core implementation
	// ---------------------------------------------------------------------

	/**
	 * Uses initWebApplicationContext to initialize the WebApplicationContext
	 * and a corresponding MessageSourceAccessor.
	 * 
	 * @see #initWebApplicationContext
	 */
	public void setServlet(ActionServlet actionServlet) {
		// Struts calls this with the servlet when the action is set up and with null when it is
		// destroyed. That ties onInit and onDestroy to those two moments.
		super.setServlet(actionServlet);
		// we need a servlet to do something -> do it using the template
		// methods
		if (actionServlet != null) {

			// The context must be set before the MessageSourceAccessor is built and before onInit
			// runs, since overrides of onInit may use both.
			this.webApplicationContext = initWebApplicationContext(actionServlet);
			this.messageSourceAccessor = new MessageSourceAccessor(this.webApplicationContext);

			onInit();
		}else {
			onDestroy();
		}
	}

	/**
	 * Looks up the required WebApplicationContext for the given servlet.
	 * 
	 * @param actionServlet actionServlet to initialize this Action in.
	 * @return the new WebApplicationContext
	 * @throws IllegalStateException if no WebApplicationContext is found
	 */
	protected WebApplicationContext initWebApplicationContext(ActionServlet actionServlet) throws IllegalStateException {
		// No module config is passed, so the lookup uses no module prefix. It throws
		// IllegalStateException if no context is found.
		return DelegatingActionUtils.findRequiredWebApplicationContext(
				actionServlet, null);
	}

	// ---------------------------------------------------------------------
	// Convenience methods for action-specific helper methods
	// ---------------------------------------------------------------------

	/**
	 * Return the WebApplicationContext for this Action.
	 */
	protected final WebApplicationContext getWebApplicationContext() {
		return this.webApplicationContext;
	}

	/**
	 * Return the MessageSourceAccessor for this Action.
	 */
	protected final MessageSourceAccessor getMessageSourceAccessor() {
		return this.messageSourceAccessor;
	}

	/**
	 * Return the ServletContext that this Action runs in. Only available after
	 * initialization, i.e. in template methods.
	 */
	protected final ServletContext getServletContext() {
		// Valid only after setServlet has received a non-null servlet; before that the context
		// field is null.
		return this.webApplicationContext.getServletContext();
	}

	/**
	 * Return the temporary directory for the current web application, as
	 * provided by the servlet container.
	 * 
	 * @return the File representing the temporary directory
	 * @see org.springframework.web.util.WebUtils#TEMP_DIR_CONTEXT_ATTRIBUTE
	 */
	protected final File getTempDir() {
		return WebUtils.getTempDir(getServletContext());
	}
	
	// ---------------------------------------------------------------------
	// Template methods for custom initialization
	// ---------------------------------------------------------------------

	/**
	 * Callback for custom initialization, e.g. per-Action context objects.
	 * When called, an ApplicationContext will have been set already, for
	 * access to the corresponding Spring beans.
	 * <p>
	 * Default implementation is empty.
	 * Can be overridden in subclasses. Subclasses do not need to call
	 * an overridden superclass version of this method, as this will be
	 * the null implementation anyway.
	 */
	protected void onInit() {
		// empty
	}

	/**
	 * Called when Struts clears the servlet. The context and accessor fields keep their last
	 * values.
	 */
	protected void onDestroy() {
		// empty
	}
	
	/**
	 * Obtiene la session de usuario.
	 */
	protected SessionObject getSessionObject(HttpServletRequest request) {
		return ActionHelper.getSessionObject(request);
	}
	

}
