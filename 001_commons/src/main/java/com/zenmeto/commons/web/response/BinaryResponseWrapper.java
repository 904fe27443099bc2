/*
 * Captures a servlet response in memory instead of sending it. Bytes written through either the
 * output stream or the writer go into one shared buffer, while status, content type and redirect
 * target are kept in fields. getServletResponseInfo flushes the writer and copies all four into an
 * HttpServletResponseInfo, which can later be written onto a real response.
 */
package com.zenmeto.commons.web.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Respuesta que guarda lo que escribe la cadena (estado, tipo de contenido, redireccion y cuerpo)
 * en lugar de enviarlo; getServletResponseInfo() lo devuelve.
 */
public class BinaryResponseWrapper extends HttpServletResponseWrapper {

	/**
	 * Shared sink for both getOutputStream and getWriter, so mixed writes end up in call order,
	 * except that writer text arrives only when flushed.
	 */
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	private int status = SC_OK;

	private String contentType;

	private String redirect;

	private ServletOutputStream outputStream;

	private PrintWriter writer;

	public BinaryResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	public ServletOutputStream getOutputStream() {
		if (outputStream == null) {
			// Created once and reused, so every caller writes into the same buffer.
			outputStream = new ServletOutputStream() {
				public void write(int b) {
					body.write(b);
				}
			};
		}
		return outputStream;
	}

	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// The writer buffers characters, so its text reaches body only after flushBuffer.
			writer = new PrintWriter(new OutputStreamWriter(body, getCharacterEncoding()));
		}
		return writer;
	}

	public void setContentType(String type) {
		super.setContentType(type);
		this.contentType = type;
	}

	public void setStatus(int sc) {
		this.status = sc;
	}

	public void sendError(int sc) {
		this.status = sc;
	}

	public void sendError(int sc, String msg) {
		this.status = sc;
	}

	public void sendRedirect(String location) {
		this.redirect = location;
	}

	public void flushBuffer() {
		if (writer != null) {
			writer.flush();
		}
	}

	/**
	 * Always reports uncommitted, so callers can still reset, set headers or redirect after
	 * writing.
	 */
	public boolean isCommitted() {
		return false;
	}

	public void resetBuffer() {
		// Flushing first drops pending writer text too, instead of letting it land in body after
		// the reset.
		flushBuffer();
		body.reset();
	}

	public void reset() {
		super.reset();
		resetBuffer();
		status = SC_OK;
		contentType = null;
		redirect = null;
	}

	/**
	 * Lo escrito hasta ahora.
	 */
	public HttpServletResponseInfo getServletResponseInfo() {
		// Pulls any buffered writer text into body before the snapshot.
		flushBuffer();
		return new HttpServletResponseInfo(status, contentType, redirect, body.toByteArray());
	}
}
