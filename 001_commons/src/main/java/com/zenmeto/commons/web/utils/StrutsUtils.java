package com.zenmeto.commons.web.utils;

import com.zenmeto.commons.util.StringUtils;
import com.zenmeto.commons.web.action.MethodKeyResourceDispatchAction;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.actions.LookupDispatchAction;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.ModuleUtils;
import org.apache.struts.util.RequestUtils;
import org.springframework.beans.BeansException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.struts.DelegatingActionProxy;
import org.springframework.web.struts.DelegatingActionUtils;

/**
 * Util for Struts
 */
public class StrutsUtils {
	
	/**
	 * Gets the action servlet.
	 *
	 * @param request the request
	 * @return the action servlet
	 */
	public static ActionServlet getActionServlet(HttpServletRequest request) {
		// getSession() creates a session when none exists. The result is null if the ActionServlet
		// has not stored itself under this key.
		return (ActionServlet) request.getSession().getServletContext().getAttribute("org.apache.struts.action.ACTION_SERVLET");
	}

	/**
	 * Gets the module config.
	 *
	 * @param request the request
	 * @return the module config
	 */
	public static ModuleConfig  getModuleConfig(HttpServletRequest request){
		return  ModuleUtils.getInstance().getModuleConfig(request);
	}
	
	/**
	 * Gets the action mapping.
	 *
	 * @param request the request
	 * @return the action mapping
	 */
	public static ActionMapping getActionMapping(HttpServletRequest request) {
		// The request processor sets this once it has chosen the mapping. Before that it is null,
		// and the callers below that use it then fail.
		return (ActionMapping) request.getAttribute("org.apache.struts.action.mapping.instance");
	}
	
	/**
	 * Gets the action form.
	 *
	 * @param request the request
	 * @return the action form
	 */
	public static ActionForm getActionForm(HttpServletRequest request) {
		ActionMapping mapping = getActionMapping(request);
		// Only the exact scope "request" reads the request. Any other value, null included, reads
		// the session, which is created if missing.
		if("request".equals(mapping.getScope())){
			return (ActionForm) request.getAttribute(mapping.getAttribute());
		} 
		HttpSession session = request.getSession();
		return (ActionForm) session.getAttribute(mapping.getAttribute());
	}
	
	/**
	 * Gets the action errors.
	 *
	 * @param request the request
	 * @return the action errors
	 */
	public static ActionMessages getActionErrors(HttpServletRequest request) {
		return (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
	}
	
	/**
	 * Gets the action messages.
	 *
	 * @param request the request
	 * @return the action messages
	 */
	public static ActionMessages getActionMessages(HttpServletRequest request) {
		return (ActionMessages) request.getAttribute("org.apache.struts.action.ACTION_MESSAGE");
	}
	
	/**
	 * Gets the message resources.
	 *
	 * @param request the request
	 * @return the message resources
	 */
	public static MessageResources getMessageResources(HttpServletRequest request) {
		return (MessageResources)request.getAttribute("org.apache.struts.action.MESSAGE");
	}
	
	/**
	 * Gets the action instance.
	 *
	 * @param request the request
	 * @return the action instance
	 * @throws ClassNotFoundException the class not found exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws InstantiationException the instantiation exception
	 */
	public static Action getActionInstance(HttpServletRequest request) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
		ActionMapping mapping = getActionMapping(request); 
		// This builds a new instance from the mapping's class name, not the one the request
		// processor runs. It shares no fields with the executing action.
		Action action = (Action) RequestUtils.applicationInstance(mapping.getType());
		// As the request processor does, so the instance can read the module's message resources.
		action.setServlet(getActionServlet(request));
		// Under Spring the mapped type is only the proxy. The bean it delegates to is fetched so
		// the instanceof tests in isExecutingMethod see the real class.
		if(action instanceof DelegatingActionProxy){
			action = getDelegateAction(request, mapping);
		} 
		return action;
	}

	/**
	 * Gets the delegate action.
	 *
	 * @param request the request
	 * @param mapping the mapping
	 * @return the delegate action
	 * @throws BeansException the beans exception
	 */
	private static Action getDelegateAction(HttpServletRequest request,ActionMapping mapping)
			throws BeansException {
		ModuleConfig moduleConfig =  mapping.getModuleConfig();
		ActionServlet aServlet =  getActionServlet(request);
		// This throws if no web application context is found for this servlet and module.
		WebApplicationContext wac = DelegatingActionUtils.findRequiredWebApplicationContext(aServlet, moduleConfig);				 
		String beanName = DelegatingActionUtils.determineActionBeanName(mapping);
		// This throws BeansException if no bean has this name or the bean is not an Action.
		Action action = (Action) wac.getBean(beanName, Action.class);
		return action;
	} 
	
	/**
	 * Tells whether the current request is executing the given dispatch method.
	 * 
	 * @param request the request
	 * @param methodName the method name to check
	 * @return true if the action of the request dispatches to the method, false otherwise or on error
	 * @see ActionMapping#setParameter(String) 
	 * @see MethodKeyResourceDispatchAction
	 * 
	 */
	public static boolean isExecutingMethod(HttpServletRequest request,String methodName) {
		// Any failure, such as a null mapping or missing message resources, prints the stack trace
		// and counts as not executing.
		try {
			if(StringUtils.isEmpty(methodName)){
				return false;
			}
			Action action = getActionInstance(request);
			// LookupDispatchAction extends DispatchAction, so it must be tested before the plain
			// DispatchAction branch or it would be matched there.
			if(action instanceof MethodKeyResourceDispatchAction){
				MethodKeyResourceDispatchAction methodKeyResourceDispatchAction = (MethodKeyResourceDispatchAction) action;
				return methodKeyResourceDispatchAction.isMethodCandidateForExecution(request, methodName);
			} else if(action instanceof LookupDispatchAction){
				ActionMapping mapping = getActionMapping(request);
					String parameter = mapping.getParameter();
					String name = request.getParameter(parameter);
				 	// The submitted value is the localized button text. The action's own lookup
				 	// turns it into its key and, through the key to method map, into the method
				 	// name compared with methodName.
				 	Method lookup = LookupDispatchAction.class.getDeclaredMethod("getLookupMapName",
				 			new Class[] {HttpServletRequest.class, String.class, ActionMapping.class});
				 	lookup.setAccessible(true);
					return methodName.equals(lookup.invoke(action, new Object[] {request, name, mapping})); 
			} else if (action instanceof DispatchAction){
				ActionMapping mapping = getActionMapping(request);
				String parameter = mapping.getParameter();
				String name = request.getParameter(parameter);
				// The submitted value is taken as the method name itself, and the match is exact
				// and case-sensitive.
				return methodName.equals(name ); 
			} else {
				return false;
			}		 	
		
		} catch (Exception e) {			
			e.printStackTrace();
			return false;
		}
	}
}
