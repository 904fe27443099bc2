package com.zenmeto.commons.web.vo;

import java.io.Serializable;
import java.util.Collection;

import org.apache.struts.action.ActionForm;

/**
 * Guarda informacion para utilizar en la navegacion hacia atras en un find con o sin seleccion de mas de uno
*/
public class FindCallerInfo implements Serializable {

	/**
	 * Fixed version id; every stored value (form, list contents, extraInfo) must itself be
	 * serializable or serializing this object fails.
	 */
	private static final long serialVersionUID = 1L;

	/** Form que hay que reponer al ir hacia atras */
	private ActionForm form;
	
	/** Collection que hay que reponer al ir hacia atras */
	private Collection list;
	
	/**  
	 * URL donde ir hacia seleccion.
	 * Esta URL vuelve a la pantalla origen */
	private String selectionURL;
	
	/**  
	 * URL donde ir hacia delante en el caso de cancelacion de la seleccion
	 * No es para volver a la pantalla origen */
	private String cancelURL;
	
	/** Puede ser cualquier cosa necesaria para retomar el estado de la pantalla origen */
	private Object extraInfo;
	
	/**
	 * @return the form
	 */
	public ActionForm getForm() {
		// Returns the stored reference, so changes made through it alter the saved state.
		return form;
	}
	/**
	 * @param form the form to set
	 */
	public void setForm(ActionForm form) {
		this.form = form;
	}
	/**
	 * @return the list
	 */
	public Collection getList() {
		return list;
	}
	/**
	 * @param list the list to set
	 */
	@SuppressWarnings("unchecked")
	public void setList(Collection list) {
		// Keeps the caller's collection itself, so later edits by the caller show up on the way
		// back.
		this.list = list;
	}
	/**
	 * @return the selectionURL
	 */
	public String getSelectionURL() {
		return selectionURL;
	}
	/**
	 * @param selectionURL the selectionURL to set
	 */
	public void setSelectionURL(String selectionURL) {
		this.selectionURL = selectionURL;
	}
	/**
	 * @return the cancelURL
	 */
	public String getCancelURL() {
		return cancelURL;
	}
	/**
	 * @param cancelURL the cancelURL to set
	 */
	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}
	/**
	 * @return the extraInfo
	 */
	public Object getExtraInfo() {
		return extraInfo;
	}
	/**
	 * @param extraInfo the extraInfo to set
	 */
	public void setExtraInfo(Object extraInfo) {
		this.extraInfo = extraInfo;
	}
	
}
