package com.zenmeto.commons.sap.support;

import com.sap.mw.jco.JCO;

/**
 * Interface que especifica una serie de operaciones para el template de SAP
 */
public interface SAPOperations {

	/**
	 * Ejecuta una llamada a un BAPI en SAP
	 * @param function La funcion JCO a ejecutar
	 */
	public void executeFunction(JCO.Function function);
}
