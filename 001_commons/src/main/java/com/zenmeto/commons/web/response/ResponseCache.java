package com.zenmeto.commons.web.response;

import java.util.HashMap;
import java.util.Map;

/**
 * Ultima respuesta de cada sesion, para contestar a un envio repetido sin volver a ejecutarlo.
 */
public class ResponseCache {

	private static final Map caches = new HashMap();

	private static long readTimeOut = 20000;

	private HttpServletResponseInfo servletResponseInfo;

	/**
	 * La cache de la sesion; se crea la primera vez.
	 */
	public static synchronized ResponseCache getInstance(String sessionId) {
		ResponseCache cache = (ResponseCache) caches.get(sessionId);
		if (cache == null) {
			cache = new ResponseCache();
			caches.put(sessionId, cache);
		}
		return cache;
	}

	/**
	 * Tiempo maximo (ms) que getServletResponseInfo espera a la respuesta en curso.
	 */
	public static void setReadTimeOut(long timeOut) {
		readTimeOut = timeOut;
	}

	public synchronized void setServletResponseInfo(HttpServletResponseInfo servletResponseInfo) {
		this.servletResponseInfo = servletResponseInfo;
		notifyAll();
	}

	/**
	 * Espera, como mucho readTimeOut, a que la primera peticion deje su respuesta.
	 */
	public synchronized HttpServletResponseInfo getServletResponseInfo() {
		long end = System.currentTimeMillis() + readTimeOut;
		long wait;
		while (servletResponseInfo == null && (wait = end - System.currentTimeMillis()) > 0) {
			try {
				wait(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return servletResponseInfo;
	}
}
