package com.zenmeto.commons.web.response;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

/**
 * Respuesta guardada (estado, tipo de contenido, redireccion y cuerpo) para volver a escribirla en
 * otra respuesta.
 */
public class HttpServletResponseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;

	private String contentType;

	private String redirect;

	private byte[] body;

	public HttpServletResponseInfo(int status, String contentType, String redirect, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.redirect = redirect;
		this.body = body;
	}

	/**
	 * Escribe la respuesta guardada en una respuesta real.
	 */
	public void toResponse(HttpServletResponse response) throws IOException {
		if (redirect != null) {
			response.sendRedirect(redirect);
			return;
		}
		response.setStatus(status);
		if (contentType != null) {
			response.setContentType(contentType);
		}
		response.setContentLength(body.length);
		response.getOutputStream().write(body);
		response.flushBuffer();
	}
}
