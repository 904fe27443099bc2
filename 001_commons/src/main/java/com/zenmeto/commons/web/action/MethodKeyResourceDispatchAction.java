package com.zenmeto.commons.web.action;

import com.zenmeto.commons.web.utils.StrutsUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.config.MessageResourcesConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;

/**
 * Variant of key based {@link ResourceDispatchAction} which is softened so 
 * that it uses not only key to method mapping, but it also fall back to a 
 * key to key map provided mapping when requested
 */
public abstract class MethodKeyResourceDispatchAction extends DispatchAction {

	/**
	 * Lookup maps (resource text to key) per user locale, and the key to
	 * method mapping used to build them
	 */
	protected Map localeMap = new HashMap();
	/**
	 * Stays null until the first lookup map is built. getLookupMapName reads it only after that.
	 */
	protected Map keyMethodMap = null;

	/**
	 * Dispatches to the method named by the request parameter, falling back
	 * to the key to method mapping and to the resource text lookup
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// If cancelled() returns null, dispatch continues as a normal request. Removing the cancel
		// key keeps later isCancelled checks false.
		if (isCancelled(request)) {
			request.removeAttribute(Globals.CANCEL_KEY);
			ActionForward af = cancelled(mapping, form, request, response);
			if (af != null) {
				return (af);
			}
		}

		// Identify the request parameter containing the method name
		String parameter = mapping.getParameter();

		if (parameter == null) {
			String message = messages.getMessage("dispatch.handler", mapping.getPath());
			log.error(message);
			throw new ServletException(message);
		}

		String methodName = this.getMethodName(mapping, form, request, response, parameter);

		ActionForward forward = null;
		// Resolution order is the value as a method name, then as a key in getKeyMethodMap, then
		// as localized resource text such as a button caption. getMethod throws
		// NoSuchMethodException for an absent method, and that drives each fallback.
		try {
		  forward = tryDispatchMethod(mapping, form, request, response, methodName);
		} catch (NoSuchMethodException e) {
		  Map map = getKeyMethodMap();
		  if (map == null) {
			  throw e;
		  }
		  String name = (String) map.get(methodName);
		  if (name != null) {
		    try {
		  	  forward = tryDispatchMethod(mapping, form, request, response, name);
		    } catch (NoSuchMethodException e1) {
			  // A mapped name with no method falls back to the text lookup of the original value.
			  name = getLookupMapName(request, methodName, mapping);
			  forward = tryDispatchMethod(mapping, form, request, response, name);  		    	
		    }
		  } else {
			name = getLookupMapName(request, methodName, mapping);
			forward = tryDispatchMethod(mapping, form, request, response, name);  		    	
		  }
		}
		return forward;
	}

	/**
	 * Dispatches to the named method, refusing recursive calls to execute or perform
	 */
	protected ActionForward tryDispatchMethod(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response, String name) throws Exception {
		// Dispatching to execute or perform would re-enter this method.
		if ("execute".equals(name) || "perform".equals(name)) {
			String message = messages.getMessage("dispatch.recursive", mapping.getPath());
			log.error(message);
			throw new ServletException(message);
		}
		Method method = getMethod(name);
		if (method != null) {
			return dispatchMethod(mapping, form, request, response, name);
		}
		return null;
	}

	private Map initLookupMap(HttpServletRequest request, Locale userLocale)  {
		Map lookupMap = new HashMap();
		keyMethodMap = getKeyMethodMap();
		// Identify the resources for the requested locale
		ModuleConfig moduleConfig =
				(ModuleConfig)request.getAttribute(Globals.MODULE_KEY);
		MessageResourcesConfig[] mrc = moduleConfig.findMessageResourcesConfigs();
		// Every resource bundle of the module is scanned. The first key found for a text wins, and
		// among keys with equal text, HashMap iteration order decides.
		for (int i=0; i < mrc.length; i++) {
			MessageResources resources = getResources(request, mrc[i].getKey());
			// fill lookup map
			Iterator iter = keyMethodMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String text = resources.getMessage(userLocale, key);
				if (text != null) {
					if (!lookupMap.containsKey(text)) {
						lookupMap.put(text, key);
					}
				}
			}
		}
		return lookupMap;
	}

	/**
	 * Return mapping provided by applications. The subclass should provide
	 * appropriate keys and methods to be supported by the action
	 */
	protected abstract Map getKeyMethodMap();
	
	/**
	 * Address resource bundle to realize supported functionality lookup table
	 */
	protected String getLookupMapName(HttpServletRequest request, String keyName, ActionMapping mapping) throws ServletException {
		Map lookupMap = null;
		// Struts shares one action instance across requests, so the per-locale cache is guarded.
		// Each map is built once and never refreshed.
		synchronized (localeMap) {
			Locale userLocale = getLocale(request);
			lookupMap = (Map) localeMap.get(userLocale);
			if (lookupMap == null) {
				lookupMap = initLookupMap(request, userLocale);
				localeMap.put(userLocale, lookupMap);
			}
		}
		String key = (String) lookupMap.get(keyName);
		// Unknown text or an unmapped key raises ServletException rather than returning null.
		if (key == null) {
			String message = messages.getMessage("dispatch.resource", mapping.getPath(), keyName);
			throw new ServletException(message);
		}
		String methodName = (String) keyMethodMap.get(key);
		if (methodName == null) {
			String message = messages.getMessage("dispatch.lookup", mapping.getPath(), key);
			throw new ServletException(message);
		}
		return (methodName);
	}

	public boolean isMethodCandidateForExecution(HttpServletRequest request, String method) throws Exception {
		ActionMapping mapping = StrutsUtils.getActionMapping(request);
		ActionForm form = StrutsUtils.getActionForm(request);
		// Identify the request parameter containing the method name
		String parameter = mapping.getParameter();

		if (parameter == null) {
			return false;
		}

		// The response is null here. This follows execute's fallback order by name only, and
		// whether the method exists is never checked.
		String methodName = this.getMethodName(mapping, form, request, null, parameter);
		String name;
		if (method.equals(methodName)) {
			return true;
		}
		Map map = getKeyMethodMap();
		if (map == null) {
			return false;
		}
		name = (String) map.get(methodName);
		if (name != null) {
			if (method.equals(name)) {
				return true;
			} else {
				try {
					name = getLookupMapName(request, methodName, mapping);
					if (!method.equals(name)) {
						return false;
					} else {
						return true;
					}
				} catch (ServletException se) {
					return false;
				}
			}
		} else {
			try {
				name = getLookupMapName(request, methodName, mapping);
				if (! method.equals(name)) {
					return false;
				} else {
					return true;
				}
			} catch (ServletException se) {
				return false;
			}
		}
	}
}
