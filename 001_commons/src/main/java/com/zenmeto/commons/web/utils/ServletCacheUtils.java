package com.zenmeto.commons.web.utils;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Marca de acciones ya enviadas, para detectar el doble envio de un formulario.
 */
public class ServletCacheUtils {

	/**
	 * Parametro de la peticion que identifica el envio de una accion.
	 */
	public static final String ACTION_PARAMETER = "actionId";

	private static final String USED_ACTIONS = ServletCacheUtils.class.getName() + ".USED_ACTIONS";

	/**
	 * La primera peticion con un valor del parametro lo marca como usado en la sesion y devuelve
	 * false; otra con el mismo valor devuelve true. Sin el parametro nunca ha caducado.
	 */
	public static boolean checkAndMarkActionExpired(HttpServletRequest request) {
		String action = request.getParameter(ACTION_PARAMETER);
		if (action == null || action.length() == 0) {
			return false;
		}
		HttpSession session = request.getSession();
		synchronized (session.getId().intern()) {
			Set used = (Set) session.getAttribute(USED_ACTIONS);
			if (used == null) {
				used = new HashSet();
				session.setAttribute(USED_ACTIONS, used);
			}
			return !used.add(action);
		}
	}
}
