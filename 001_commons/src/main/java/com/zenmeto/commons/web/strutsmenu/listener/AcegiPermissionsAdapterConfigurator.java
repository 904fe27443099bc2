package com.zenmeto.commons.web.strutsmenu.listener;

import com.zenmeto.commons.web.strutsmenu.AcegiPermissionsAdapter;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * This is a ServletContextListener that can be used in your web.xml setup to
 * make Acegi work with Struts-Menu. It adds to the servlet context a
 * PermissionsAdapter instance of AcegiPermissionsAdapter. This
 * PermissionsAdapter can then be used in the Menu Files to change the default
 * Struts-Menu permission implementation behavior with AcegiPermissionsAdapter
 * one.
 * A parameter can be added to the context to change the name of
 * the PermissionsAdapter object added to the context. The name of the parameter
 * is "<i>acegiStrutsMenuPermissonAdapterName</i>". The default name is "
 * <i>acegiAdapter</i>"
 * A parameter can be set to the context so the system will cache the menu
 * results. The name of the parameter
 * is "<i>acegiStrutsMenuPermissonAdapterCache</i>". The default value is "
 * <i>true</i>"
 * web.xml:
 * <pre>
 * &lt;web-app&gt;
 *     ...
 *     &lt;listener&gt;
 *     &lt;listener-class&gt;com.zenmeto.commons.web.strutsmenu.listener.AcegiPermissionsAdapterConfigurator&lt;/listener-class&gt;
 *     &lt;/listener&gt;
 *     &lt;context-param&gt;
 *         &lt;param-name&gt;acegiStrutsMenuPermissonAdapterName&lt;/param-name&gt;
 *           &lt;param-value&gt;acegiAdapter&lt;/param-value&gt;
 *     &lt;/context-param&gt;
 *      &lt;context-param&gt;
 *         &lt;param-name&gt;acegiStrutsMenuPermissonAdapterCache&lt;/param-name&gt;
 *           &lt;param-value&gt;false&lt;/param-value&gt;
 *     &lt;/context-param&gt;
 *     ...
 * &lt;/web-app&gt;
 * </pre>
 * @see com.zenmeto.commons.web.strutsmenu.AcegiPermissionsAdapter
 */
public class AcegiPermissionsAdapterConfigurator implements ServletContextListener {
	/** The fixed name that will be given to the PermissionsAdapter instance */
	public static String DEFAULT_ACEGI_ADAPTER_NAME = "acegiAdapter";
	/** The parameter that can be enter in the web.xml in order to name the instance. */
	public static String ACEGI_ADAPTER_NAME_KEY= "acegiStrutsMenuPermissonAdapterName";
	/** The parameter that can be enter in the web.xml in order to enable or not the caching of menu permissions. */
	public static String ACEGI_ADAPTER_CACHE_KEY= "acegiStrutsMenuPermissonAdapterCache";
	/**
	 * Removes the PermissionsAdapter object created when the context initialized.
	 * @param sce The event giving access to the servlet context.
	 */
	public void contextDestroyed(ServletContextEvent sce) {
    	ServletContext sc = sce.getServletContext();
    	// The name must be resolved exactly as in contextInitialized, or a different attribute
    	// gets removed.
    	String adapterName = sc.getInitParameter(ACEGI_ADAPTER_NAME_KEY);
    	if( adapterName == null )
    		adapterName = DEFAULT_ACEGI_ADAPTER_NAME;
		//TODO: IMPLEMENT CACHE REMOVAL
		sc.removeAttribute(adapterName);
	}
	/**
	 * Adds the PermissionsAdapter object when the context is initialized.
	 * @param sce The event giving access to the servlet context.
	 */
    public void contextInitialized(ServletContextEvent sce) {
    	ServletContext sc = sce.getServletContext();
    	String adapterName = sc.getInitParameter(ACEGI_ADAPTER_NAME_KEY);
    	if( adapterName == null )
    		adapterName = DEFAULT_ACEGI_ADAPTER_NAME;
    	// When the parameter is absent, caching is on.
    	String useCache = sc.getInitParameter(ACEGI_ADAPTER_CACHE_KEY);
    	if( useCache == null )
    		useCache = Boolean.TRUE.toString();
		// Any value other than "true", ignoring case, turns caching off, so "yes" disables it. The
		// adapter reads the Spring web context here, so Spring's context listener must run before
		// this one.
		sc.setAttribute(adapterName, new AcegiPermissionsAdapter(sc, Boolean.valueOf(useCache).booleanValue()));
    }
}
