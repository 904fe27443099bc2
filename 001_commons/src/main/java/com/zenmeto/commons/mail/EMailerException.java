package com.zenmeto.commons.mail;

/**
 * Error al componer o enviar un correo con EMailer.
 */
public class EMailerException extends Exception {

	private static final long serialVersionUID = 1L;

	public EMailerException(String message, Throwable cause) {
		super(message, cause);
	}
}
