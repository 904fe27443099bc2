package com.zenmeto.commons.business.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Checked exception that carries a message key, a list of ModelMessage entries and an optional
 * root cause.
 */
public class ModelException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Indica si la paquetería de excepciones anidadas
     * está disponible en el sistema o no. */
	private static final boolean JDK_SUPPORTS_NESTED;

	private static final String KEY_GENERIC_MESSAGE = "ModelException.genericMessage";

	private String msgKey;

	private List messages;

	/**
	 * Neted (Root) exception to get clear stack traces
	 */
	private final Throwable rootCause;

	static {
		boolean supportsNested = false;
		// Looks up getCause on Throwable by reflection; if the running Throwable lacks it, nested
		// causes are printed by hand below.
		try {
			Throwable.class.getDeclaredMethod("getCause");
			supportsNested = true;
		} catch (NoSuchMethodException error) {
			supportsNested = false;
		}

		JDK_SUPPORTS_NESTED = supportsNested;
	}

	public ModelException() {
		super();
		this.rootCause = null;
		msgKey = null;
		messages=null;
	}

	public ModelException(String msgKey) {
		super();
		this.rootCause = null;
		this.msgKey = msgKey;
	}

	public ModelException(ModelMessage modelMessage) {
		super();
		rootCause = null;
		messages = new ArrayList<ModelMessage>();
		messages.add(modelMessage);
	}

	public ModelException(Throwable rootCause) {
		// Stored on Throwable, but getMessage is overridden below, so this text never reaches
		// callers of getMessage.
		super((rootCause == null) ? null : rootCause.getMessage());
		this.rootCause = rootCause;
		msgKey = null;
	}

	public ModelException(String msgKey, Throwable rootCause) {
		super();
		this.rootCause = rootCause;
		this.msgKey = msgKey;
	}

	public ModelException(ModelMessage modelMessage, Throwable rootCause) {
		super();
		this.rootCause = rootCause;
		// modelMessage must not be null here, unlike in the one-argument ModelMessage constructor.
		this.msgKey = modelMessage.getKey();
		messages = new ArrayList<ModelMessage>();
		messages.add(modelMessage);
	}

	/**
	 * Método para obtener el código o clave del mensaje.
	 * @return Código o clave del mensaje.
	 */
	public String getMsgKey() {
		return msgKey;
	}

	/**
	* Get the messages as a List.
	* @return List 
	*/
	public List getMessages() {
		// Only the ModelMessage constructors create the list; all other paths get an empty list on
		// first access, so callers never see null.
		if (messages == null) {
			messages = new ArrayList();
		}
		return messages;
	}

	/**
	* Gets the root cause.
	* @return Root cause
	*/
	public Throwable getCause() {
		return rootCause;
	}

	/**
	 * Adds an user message (actionMessage) to the list.
	 * @param modelMessage message
	 */
	public void addMessage(ModelMessage modelMessage) {
		getMessages().add(modelMessage);
	}

	public void printStackTrace() {
		printStackTrace(System.err);
	}

	public void printStackTrace(PrintStream out) {
		// Holds the stream's lock so the whole trace, cause included, is written as one block.
		synchronized (out) {
			PrintWriter pw = new PrintWriter(out, false);
			printStackTrace(pw);
			pw.flush();
		}
	}

	/** {@inheritDoc} */
	public void printStackTrace(PrintWriter out) {
		synchronized (out) {
			super.printStackTrace(out);
			// When getCause exists, super.printStackTrace already prints the cause through the
			// override above, so printing it here would duplicate it.
			if (!JDK_SUPPORTS_NESTED && (rootCause != null)) {
				out.print("Caused by: ");
				rootCause.printStackTrace(out);
			}
		}
	}

	public String getLocalizedMessage() {
		return getMessage();
	}

	public String getMessage() {
		// Always the generic text with msgKey as its argument, even when msgKey is null.
		return Messages.getString(KEY_GENERIC_MESSAGE, this.msgKey);
	}
}
