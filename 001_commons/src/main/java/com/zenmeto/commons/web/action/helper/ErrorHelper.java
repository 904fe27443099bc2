package com.zenmeto.commons.web.action.helper;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;

/**
 * Every error is added under GLOBAL_MESSAGE, so none is tied to a form property.
 */
public class ErrorHelper {
	/** Try to add an error to the errors container
	 * 
	 * @param requestErrors Container to insert the error
	 * @param messageKey Key to read the error message
	 */
	public static void addError(ActionMessages requestErrors, String messageKey) {
		// messageKey is a resource key, resolved when the message is rendered, not literal text.
		requestErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(messageKey));
	}
	/**
	 * Add an ActionMessage to the Errors container
	 * @param requestErrors Errors Container
	 * @param error ActionMessage to insert
	 */
	public static void addError(ActionMessages requestErrors, ActionMessage error) {
		requestErrors.add(ActionErrors.GLOBAL_MESSAGE, error);
	}

	/**
	 * Gets all the custom messages
	 * @return array that contains the message for each given key
	 */
	public static String[] getMessages(HttpServletRequest request,	String[] errores) {
		// Uses the MessageResources that Struts stores in the request under Globals.MESSAGES_KEY.
		// The result has the same length and order as the keys.
		MessageResources messageResources =  (MessageResources)request.getAttribute(Globals.MESSAGES_KEY);
		String[] messages = new String[errores.length]; 
		for(int i=0;i<errores.length;i++){
			messages[i]= messageResources.getMessage(errores[i]);
		}
		 return messages;
	}

	/**
	 * Add an error with replacement values to the errors container
	 */
	public static void addError(ActionMessages actionErrors,String fatalError, String[] errores) {
		// The values in errores fill the placeholders {0}, {1}, ... of the fatalError message, in
		// order.
		actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(fatalError,errores));
		
	}

	
	

}
