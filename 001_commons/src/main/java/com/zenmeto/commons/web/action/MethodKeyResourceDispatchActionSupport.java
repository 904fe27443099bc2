package com.zenmeto.commons.web.action;

import javax.servlet.ServletContext;

/**
 * Base de las acciones de la aplicacion: despacho de MethodKeyResourceDispatchAction y acceso al
 * contexto del servlet de Struts.
 */
public abstract class MethodKeyResourceDispatchActionSupport extends MethodKeyResourceDispatchAction {

	/**
	 * Contexto de la aplicacion web del ActionServlet que ejecuta esta accion.
	 */
	protected final ServletContext getServletContext() {
		return getServlet().getServletContext();
	}
}
