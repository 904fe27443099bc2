package com.zenmeto.commons.sap.support;

import com.zenmeto.commons.sap.adapter.cci.ConnectionImpl;
import com.zenmeto.commons.sap.mapping.SapBapiMapping;
import com.zenmeto.commons.sap.mapping.SapJcoMappingException;
import com.zenmeto.commons.sap.mapping.SapListMapping;
import com.zenmeto.commons.sap.mapping.SapMapping;
import com.zenmeto.commons.sap.mapping.SapMappingParser;
import com.zenmeto.commons.sap.vo.BaseSAPVO;
import com.sap.mw.jco.JCO;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * Clase que se encarga de acceder y realizar operaciones en SAP.
 * 
 */
public class SAPTemplate {

	/**
	 * Logger de Log4J
	 */
	private static final Logger logger = Logger.getLogger(SAPTemplate.class);
	/**
	 * Conexion a SAP
	 */
	private ConnectionFactory connectionFactory;
	
	/**
	 * Numero maximo de registros a devolver por SAP
	 */
	private Integer numMaxRegistroSAP = new Integer(1000);
	
	/**
	 * Constructor sin argumentos
	 */
	public SAPTemplate(){
	
	}
	
	/**
	 * Constructor con argumentos
	 * 
	 * @param connectionFactory
	 */
	public SAPTemplate(ConnectionFactory connectionFactory){
		this.connectionFactory = connectionFactory;
	}
	
	/**
	 * Devuelve el ConnectionFactory
	 *
	 * @return ConnectionFactory
	 */
	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	/**
	 * Fija el ConnectionFactory
	 *
	 * @param connectionFactory
	 */
	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}
	
	/**
	 * Ejecuta una funcion sobre el backend de SAP
	 * @param baseVO ValueObject al que aplicar el mapping para realizar 
	 * 			  una llamada en SAP
	 * @return Object El ValueObject con los datos obtenidos en la llamada a SAP
	 */
	public Object executeFunction(BaseSAPVO baseVO) {
		Map parameters = new HashMap();
        return executeFunction(baseVO, parameters);
	}
	
	/**
	 * Ejecuta una funcion sobre el backend de SAP
	 * @param baseVO ValueObject al que aplicar el mapping para realizar 
	 * 			  una llamada en SAP
	 * @param parameters Los parametros de entrada de la llamada
	 * @return Object El ValueObject con los datos obtenidos en la llamada a SAP
	 */	
	public Object executeFunction(BaseSAPVO baseVO, Map parameters){
		// Only the class of baseVO selects the mapping. Its field values are not read, and no
		// profile is passed.
		return retrieve(baseVO.getClass(), parameters, null);
	}
	
	/**
	 * Recupera datos desde el backend de SAP.
	 * Este es el metodo base utilizado tanto por las funciones tipo lectura, como
	 * por las funciones de creación, actualizacion y borrado.
	 * @param persistentObject El persistentObject -junto con su mapping- que acoge los datos
	 * @param input El input enviado a la llamada a SAP
	 * @param profile La lista de campos (separados por ;)
	 * @return Object Los datos obtenidos en la llamada a SAP
	 */
	protected Object retrieve(Class persistentObject, Map input, String profile) {
		if (persistentObject == null) {
			throw new IllegalArgumentException("'persistentObject' parameter is required.");
		}
		// a null input is treated as an empty one
		if (input == null) {
			input = new HashMap(0);
		}
		// DataAccessException subclasses pass through unchanged. Any other failure, including a
		// bad mapping or connection, is wrapped so callers only see Spring's data access
		// hierarchy.
		try {
			SapMapping sapMapping = SapMappingParser.getInfo(persistentObject);

			// let's make the call!
			return performSapCall(sapMapping, input, persistentObject, profile);
		} catch (DataAccessException e) {
			logger.debug("Error en la obtencion de informacion --> DataAccessException " + e.getMessage());
			throw e;
		} catch (Exception e){
			logger.debug("Error generico en la obtencion de informacion -->" + e.getClass() + " mensaje --> " + e.getMessage());
			throw new DataAccessResourceFailureException("Error fetching data", e);
		}
	}

	/**
	 * Realiza una llamada al backend sap
	 * 
	 * @param sapMapping El mapping utilizado
	 * @param input El mapa usado como input de la llamada
	 * @param persistentObject El valueObject a mappear
	 * @param profile La lista de campos a obtener
	 * @return Object la coleccion con los registros devueltos por SAP
	 * @throws ResourceException Una ResourceException
	 */
	private Object performSapCall(SapMapping sapMapping, Map input, Class persistentObject, String profile) throws ResourceException{
		List inputListMappings = sapMapping.getInputLists();
		List outputListMapping = sapMapping.getOutputList();
		SapListMapping fieldSelection = sapMapping.getFieldSelection();
		// The factory must hand out ConnectionImpl instances, and any other type fails this cast.
		ConnectionImpl connection = (ConnectionImpl) this.getConnectionFactory().getConnection();

		try {
			SapBapiMapping sapBapiMapping = sapMapping.getBapi();
			JCO.Function function = getFunction(connection, sapBapiMapping.getName());

			if (logger.isInfoEnabled()) {
				logger.info("Starting SAP backend call: " + sapBapiMapping.getName());
			}
		
			// All input is set on the function before it runs: scalar parameters first, then input
			// tables, then the field selection built from profile.
			SAPTemplateUtils.prepareFunctionInput(sapBapiMapping, input, function);
			SAPTemplateUtils.prepareFunctionInputList(inputListMappings, function, input);
			SAPTemplateUtils.handleFieldSelection(fieldSelection, function, sapBapiMapping, profile);

			// Proceso de escritura del input en disco
			long currTime = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				// Written only at debug level, under java.io.tmpdir.
				String tempFile = new File(System.getProperty("java.io.tmpdir"), new StringBuffer()
                .append(function.getName())
                .append("_Request-").append(currTime).append(".xml").toString()).getPath();
				function.writeXML(tempFile);
				logger.debug("BAPI function input written to location: "+ tempFile);
			}
			

			connection.executeFunction(function);
			
			// Proceso de escritura en disco de la salida
			if (logger.isDebugEnabled()) {
				String tempFile = new File(System.getProperty("java.io.tmpdir"), new StringBuffer()
	            .append(function.getName())
	            .append("_Response-").append(currTime).append(".xml").toString()).getPath();
				function.writeXML(tempFile);
				logger.debug("BAPI function output written to location: "+ tempFile);
			}

			/* Verifica la estructura de retorno */
			try {
				// A failed return structure is logged at error level and rethrown unchanged, so
				// retrieve does not wrap it.
				SAPTemplateUtils.checkReturnStructure(function);
			} catch (DataRetrievalFailureException e) {
				logger.error("The backend call returned no data.", e);
				throw e;
			}

			JCO.ParameterList output = function.getExportParameterList();
			
			// The output is only checked here, not parsed. Export parameters are preferred, table
			// parameters are the fallback, and a function with neither fails.
			if (output == null) {
				output = function.getTableParameterList();
				if (output == null) {
					throw new DataRetrievalFailureException("No results returned");
				}
			}

			// Without output list mappings a single object is parsed. Otherwise rows are parsed as
			// a list limited by numMaxRegistroSAP.
			if (outputListMapping == null || outputListMapping.isEmpty()) {
				return SAPTemplateUtils.parseOutput(sapBapiMapping, fieldSelection, function, persistentObject);
			} else {	
				return SAPTemplateUtils.parseOutputList(function, outputListMapping,  sapBapiMapping, fieldSelection, persistentObject, this.getNumMaxRegistroSAP());
			}
			
		} catch (JCO.Exception e) {
			// JCO errors and value object instantiation failures become
			// DataAccessResourceFailureException, which retrieve passes on unchanged.
			throw new DataAccessResourceFailureException("Underlying JCO bridge threw an exception", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessResourceFailureException("Instantiation of new value object instance failed", e);
		} catch (InstantiationException e) {
			throw new DataAccessResourceFailureException("Instantiation of new value object instance failed", e);
			
		} finally {
			// Closes the connection whatever the outcome of the preparation, the call or the parsing.
			if (connection != null) {
				connection.close();
			}
		}
	}
	
	/**
	 * Obtiene un JCO.Function a partir del nombre de la funcion a invocar en SAP
	 * @param connectionImpl La conexion
	 * @param name El nombre de la funcion
	 * @return JCO.Function el jco.funcion correspondiente
	 * @throws ResourceException Error al intentar obtener el jco.Function
	 */
	protected JCO.Function getFunction(ConnectionImpl connectionImpl, String name) throws ResourceException {
		JCO.Function function = connectionImpl.createFunction(name);
		
		// SAP has no function by that name on this connection.
		if (function == null) {
			throw new SapJcoMappingException("Could not find function '" + name + "'");
		}
		
		return function;
	}
	
	/**
	 * Obtiene el numero maximo de registros a devolver de SAP
	 * @return the numMaxRegistroSAP numero maximo de registros a devolver
	 */
	public Integer getNumMaxRegistroSAP() {
		// The default is 1000, and it is used only when the mapping has output lists.
		return numMaxRegistroSAP;
	}

	/**
	 * Fija el numero maximo de registros a devolver de SAP
	 * @param numMaxRegistroSAP el numMaxRegistroSAP a modificar
	 */
	public void setNumMaxRegistroSAP(Integer numMaxRegistroSAP) {
		this.numMaxRegistroSAP = numMaxRegistroSAP;
	}
	
}
