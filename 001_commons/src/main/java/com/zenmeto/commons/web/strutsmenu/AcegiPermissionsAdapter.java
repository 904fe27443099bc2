package com.zenmeto.commons.web.strutsmenu;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.navigator.menu.MenuComponent;
import net.sf.navigator.menu.PermissionsAdapter;

import org.acegisecurity.AccessDeniedException;
import org.acegisecurity.Authentication;
import org.acegisecurity.ConfigAttributeDefinition;
import org.acegisecurity.context.SecurityContext;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.intercept.web.FilterInvocation;
import org.acegisecurity.intercept.web.FilterInvocationDefinitionSource;
import org.acegisecurity.intercept.web.FilterSecurityInterceptor;
import org.acegisecurity.util.FilterInvocationUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This is a default implementation of PermissionsAdapter. It can be
 * used right out of the box.
 * To use it, it is necessary to assign the <b>permissionAdapter</b>
 * in the end of the MenuRepository XML file to the servlet context as an
 * attribute with the name of this bean.
 */
public class AcegiPermissionsAdapter implements PermissionsAdapter {
	/** the servlet's context */
	private ServletContext servletContext;
	/** the bean that contains acegi filter security */
	FilterSecurityInterceptor fsi;
	/** the objects that defines attributes required in order to access urls */
	private FilterInvocationDefinitionSource fids;
	/**
	 * Maps each principal to its own map of menu name to Boolean. It is created only when caching
	 * is on and is left null otherwise.
	 */
	private HashMap permissionsCacheByPrincipal;
	private boolean useCache = true;
	/**
	 * @param servletContext The ServletContext object to get the Spring context That is
	 * needed to get the FilterSecurityInterceptor instance.
	 * @param useCache Whether permissions are cached per principal.
	 */
	public AcegiPermissionsAdapter(ServletContext servletContext,
			boolean useCache) {
		this.servletContext = servletContext;
		this.useCache = useCache;
		// Runs at construction, so the Spring web context must already exist when the adapter is
		// built.
		init();
	}
	/**
	 * Checks if the Menu can be used by the current user.
	 * The action (or, if there is none, the location) of the component
	 * is checked against Acegi. A component without action and location
	 * is allowed if any of its submenus is allowed.
	 * @param menu The MenuComponent to be inspected.
	 * @return true if there is no security context, or if the user is
	 * granted the component's url or any of its submenus.
	 * @see net.sf.navigator.menu.PermissionsAdapter
	 */
	public boolean isAllowed(MenuComponent menu) {
		SecurityContext sc = SecurityContextHolder.getContext();
		if ( sc == null ) return true; // if no security facilities were used in the application, allow
		Authentication auth = sc.getAuthentication();
		if ( auth == null ) return false; // if no security facilities were used, deny because now the user has no roles
		Object principal = auth.getPrincipal();
		String menuName = menu.getName();
		// Entries are keyed by menu name, so two menus with the same name share one cached answer
		// for a principal.
		if(useCache)
		{
			Boolean cachedPerm = getCachedPermission(principal, menuName);
			if(cachedPerm != null)
				return cachedPerm.booleanValue();
		}
		String URL = menu.getAction();
		if( URL == null ) {
			String location = menu.getLocation();
			if( location == null ) {
				// A component with neither action nor location is only a container and takes its
				// permission from its children.
				List subMenus = menu.getComponents();
				if( subMenus != null ) {
					Iterator itr = subMenus.iterator();
					while (itr.hasNext()) {
						MenuComponent subMenu = (MenuComponent) itr.next();
						// Recursive. The first allowed submenu decides, so the remaining ones are
						// not checked or cached on this pass.
						if( isAllowed ( subMenu ) )
						{
							if(useCache)
								updateCachedPermission(principal, menuName, Boolean.TRUE);
							return true;
						}
					}
				}
				// A container with no submenus, or with none allowed, is denied.
				if(useCache)
					updateCachedPermission(principal, menuName, Boolean.FALSE);
				return false;
			} else {
				// A location is checked as given, without the module prefix or the Struts mapping.
				URL = location;
			}
		} else {
			String module = menu.getModule();
			if( module != null ) {
				// For example, module "admin" and action "/list" give "/admin/list".
				URL = "/" + module + URL;
			}
			URL = addStrutsServletMapping(URL);
		}
		// The request is built against the web application's context path.
		FilterInvocation fi = FilterInvocationUtils.create(resolveContext(), URL);
		ConfigAttributeDefinition attr = fids.getAttributes(fi);
		// A URL that no definition covers has no attributes and is denied.
		if ( attr != null ) {
			try {
				// decide signals a refusal only by throwing AccessDeniedException, which falls
				// through to the denial below.
				fsi.getAccessDecisionManager().decide( auth, URL, attr );
				if(useCache)
					updateCachedPermission(principal, menuName, Boolean.TRUE);
				return true;
			} catch ( AccessDeniedException e ) {
			}
		}
		if(useCache)
			updateCachedPermission(principal, menuName, Boolean.FALSE);
		return false;
	}
	/**
	 * Initializes the Acegi handling objects. Let Acegi get the passed urls
	 * definitions and automatically filter the user's security context to grant
	 * or deny according to his permissions.
	 */
	public void init() {
		Map beans = WebApplicationContextUtils
		.getWebApplicationContext( servletContext )
		.getBeansOfType( FilterSecurityInterceptor.class );
		// Takes the first FilterSecurityInterceptor bean found. At least one must be defined, or
		// next() throws.
		fsi = (FilterSecurityInterceptor)beans.values().iterator().next();
		fids = fsi.getObjectDefinitionSource();
		if(useCache)
			permissionsCacheByPrincipal = new HashMap();
	}
	/**
	 * Resolves the current running context. This method is Struts
	 * environment "dependent".
	 * @return The name (i.e., /struts-menu)
	 */
	private String resolveContext() {
		URL url = null;
		try {
			url = servletContext.getResource( "/" );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		String realPath = url.getPath();
		// Cuts everything after the last slash, then everything before the first. For example, the
		// path "a/ctx/" gives "/ctx".
		String context = realPath.substring( 0, realPath.lastIndexOf('/') );
		context = context.substring( context.indexOf('/') );
		return context;
	}
	/**
	 * Adds the Struts mapping defined in the Struts configuration file
	 * to the passed URL.
	 * @param URL An URL to be inspected.
	 * @return The same URL with the matching URL called by Struts.
	 */
	private String addStrutsServletMapping(String URL) {
		String servletMapping = (String)servletContext.getAttribute( "org.apache.struts.action.SERVLET_MAPPING" );
		return servletMapping.replaceAll("\\*", URL).replaceAll("//","/");
	}
	
	private synchronized Boolean getCachedPermission(Object principal, String menuName)
	{
		HashMap permissionsCache;
		// A principal with no entry gets an empty map that is never stored, so the lookup just
		// returns null.
		if(permissionsCacheByPrincipal.containsKey(principal))
			permissionsCache = (HashMap)permissionsCacheByPrincipal.get(principal);
		else
			permissionsCache = new HashMap();
		if(permissionsCache.containsKey(menuName))
			return (Boolean)permissionsCache.get(menuName);
		else
			return null;
	}
	private synchronized void updateCachedPermission(Object principal, String menuName, Boolean permission)
	{
		HashMap permissionsCache;
		if(permissionsCacheByPrincipal.containsKey(principal))
			permissionsCache = (HashMap)permissionsCacheByPrincipal.get(principal);
		else
			permissionsCache = new HashMap();
		
		permissionsCache.put(menuName, permission);
		// Stores the map again so that a principal's first entry is kept.
		permissionsCacheByPrincipal.put(principal, permissionsCache);
	}
}
