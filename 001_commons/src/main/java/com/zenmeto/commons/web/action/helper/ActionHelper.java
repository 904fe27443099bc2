/*
 * Static helpers for Struts actions. They copy an uploaded FormFile into a temp file that keeps
 * the upload's extension, build lists of EntryImpl key/value pairs, and add the innermost cause of
 * an exception as a global message. They also stream a StreamInfo to the response as a download
 * and fetch or create the per-session SessionObject. Upload and download both move their bytes
 * with Pipe.copy. The class holds no state beyond constants and its logger, and the private
 * constructor keeps it from being instantiated.
 */
package com.zenmeto.commons.web.action.helper;

import com.zenmeto.commons.collections.EntryImpl;
import com.zenmeto.commons.web.file.Pipe;
import com.zenmeto.commons.web.session.SessionObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DownloadAction;
import org.apache.struts.upload.FormFile;

public class ActionHelper{

	private ActionHelper()
	{
		
	}
	/**
	 * Escaped because String.split takes a regular expression, and a bare "." would match every
	 * character.
	 */
	private static final String FILE_EXTENSION_SEPARATOR = "\\.";
	// Nombre por defecto del Document
	public static final String DOCUMENT = "Document";
	public static final String TEMP = "temp";
	
	/**
	 * Copia el fichero subido a un fichero temporal.
	 * @return el fichero temporal o null si falla la copia
	 */
	public static File upLoadFile(FormFile file){
		logger.debug("upLoadFile(FormFile) - start");

		File salida;
		FileOutputStream salidaStream = null;
		try {
			// The temp file is created on disk by File.createTempFile in the JVM's default temp
			// directory before any bytes are copied.
			salida = getTmpFile(file);
	
			salidaStream = new FileOutputStream(salida);
			Pipe.copy(file.getInputStream(),salidaStream);
			
			salidaStream.close();
	
			logger.debug("upLoadFile(FormFile) - end --> "+salida );
			return salida;
	
		} catch (IOException e) {
			logger.warn("upLoadFile(FormFile) - exception ignored", e);
			salida=null;
		} finally {
			// Also closed when the copy fails partway; a second close does nothing.
			if (salidaStream != null) {
				try {
					salidaStream.close();
				} catch (IOException e) {
					logger.warn("upLoadFile(FormFile) - exception ignored", e);
				}
			}
		}
		logger.debug("upLoadFile(FormFile) - end");
		return salida;
		
	}
	
	private static File getTmpFile(FormFile file) throws IOException{
		logger.debug("getTmpFile(FormFile) - start");

		// The last piece after the final dot becomes the temp file extension: "acta.final.pdf"
		// gives ".pdf". A name with no dot gives the whole name as extension.
		String []nameFile = file.getFileName().split(FILE_EXTENSION_SEPARATOR);
		
		// For "informe.doc" this gives a file named like temp<random>.doc. The prefix "temp"
		// satisfies createTempFile's minimum of three characters.
		File salida = File.createTempFile(TEMP, "." + nameFile[nameFile.length-1]);
		logger.debug("getTmpFile(FormFile) - end");
		return salida;
	}
	/**
	 * Returns a LinkedList whose first element is an EntryImpl with empty key and value, followed
	 * by every element of the input in iteration order. Unlike getEntryList, the elements are
	 * added as they are, with no type check or conversion.
	 */
	public static List getEntryListConVacio(Collection entrada){
		logger.debug("getEntryList(Collection) - Inicio");
		
		List listKeyValue = new LinkedList();
		listKeyValue.add(new EntryImpl("",""));
		listKeyValue.addAll(entrada);
		logger.debug("getEntryList(Collection) - end");
		return listKeyValue;
	}

	
	/**
	 * EntryImpl elements are tested first and kept as the same object, and other Map.Entry
	 * elements are wrapped in a new EntryImpl. Anything else, null included, is dropped without
	 * notice. For example, the entrySet of {a=1} yields one EntryImpl(a, 1).
	 */
	public static List getEntryList(Collection collection){
		logger.debug("getEntryList(Collection) - Inicio");
		
		List entradas = new ArrayList();
		
		for (Iterator itr = collection.iterator(); itr.hasNext();){
			Object element = itr.next();
			if (element instanceof EntryImpl) {
				entradas.add(element);
			}else if ( element instanceof Map.Entry ){
				Map.Entry entry = (Map.Entry) element;
				entradas.add(new EntryImpl(entry.getKey(),entry.getValue()));
			}
		}
		logger.debug("getEntryList(Collection) - Fin");
		return entradas;
	}
	
	/**
	 * Anade como mensaje global el mensaje de la causa mas interna.
	 */
	public static void printCause(Throwable exception, ActionMessages errors) {
		logger.debug("printCause(Throwable, ActionMessages) - start");

	    if (exception != null) {
	    	logger.debug("exception.getCause() "+exception);
	    	// Walks the cause chain recursively and adds a message only at the link whose getCause
	    	// is null. For A caused by B caused by C, only C's localized message is added. The
	    	// false flag tells Struts to show the text as is rather than look it up as a resource
	    	// key.
	    	if(exception.getCause() == null){
		        errors.add(ActionErrors.GLOBAL_MESSAGE,  new ActionMessage((exception.getLocalizedMessage()),false));
	    	}
	    	printCause(exception.getCause(), errors);
	    }
		logger.debug("printCause(Throwable, ActionMessages) - end");
	}
	
	/**
	 * getInputStream runs before the try, so if it throws, no headers are set. After that, the
	 * input stream is closed in the finally block whether or not the copy succeeds. The response
	 * output stream is left open for the container.
	 */
	public static void downLoadFile(DownloadAction.StreamInfo info	,String fileName, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String contentType =  info.getContentType();
	    InputStream stream = info.getInputStream();
	    try {
	    	response.setHeader("Cache-Control", "private");
	    	response.setContentType(contentType);
	    	if (fileName != null) {
	    	// The header is sent only when a name is given, marking the body as an attachment with
	    	// that file name.
	    	response.setHeader("Content-disposition", "attachment; filename="+fileName);
	    	}

	    	Pipe.copy(stream, response.getOutputStream());
		} finally {
		    if(stream != null ){
		    	stream.close();
		    }
		}
	}
	
	/**
	 * Returns the SessionObject stored under "sessionObject". On the first call in a session, the
	 * class named by the context init parameter "sessionObjectClass" is loaded through the
	 * thread's context class loader, built with its no-arg constructor and stored. If loading or
	 * instantiation throws, the stack trace is printed and the method returns null.
	 */
	public static SessionObject getSessionObject(HttpServletRequest request) {
		//guardar el modelo en la sesion
		SessionObject sessionObject =(SessionObject) request.getSession().getAttribute("sessionObject");
		if ( sessionObject == null ){
	    	String SESSION_OBJECT_CLASS = "sessionObjectClass";
			String sessionObjectClass = request.getSession().getServletContext().getInitParameter(SESSION_OBJECT_CLASS);
	     	 
	    	try {
				sessionObject = (SessionObject) Thread.currentThread().getContextClassLoader().loadClass(sessionObjectClass).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

	    	request.getSession().setAttribute("sessionObject",sessionObject);
	    }
		
		// Re-reads the attribute, so the caller gets whatever the session actually holds.
		sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
		return sessionObject;
	}
	private final static Logger logger = Logger.getLogger(ActionHelper.class);
		
}
