package com.zenmeto.commons.web.security;

/**
 * ServletContextListener that registers an AcegiPermissionsAdapter in the
 * servlet context, available under the security package. It behaves exactly
 * like the Struts-Menu listener it extends.
 */
public class AcegiPermissionsAdapterConfigurator extends
		com.zenmeto.commons.web.strutsmenu.listener.AcegiPermissionsAdapterConfigurator {
}
