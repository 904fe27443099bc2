package com.zenmeto.commons.web.security;

import javax.servlet.ServletContext;

/**
 * Acegi based PermissionsAdapter, available under the security package.
 * It behaves exactly like the Struts-Menu one it extends.
 */
public class AcegiPermissionsAdapter extends
		com.zenmeto.commons.web.strutsmenu.AcegiPermissionsAdapter {

	/**
	 * @param servletContext The ServletContext used to get the Spring context.
	 * @param useCache Whether permissions are cached per principal.
	 */
	public AcegiPermissionsAdapter(ServletContext servletContext,
			boolean useCache) {
		// Passes both arguments unchanged to the Struts-Menu adapter, which looks up its Acegi
		// interceptor while being constructed.
		super(servletContext, useCache);
	}

}
