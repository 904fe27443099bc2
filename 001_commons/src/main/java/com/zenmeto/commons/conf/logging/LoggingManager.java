package com.zenmeto.commons.conf.logging;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Gestiona los logs de la aplicación. 
 */
public class LoggingManager extends ApplicationObjectSupport implements InitializingBean {

	/** Constants for management. */
	private static final String DEFAULT_AUDIT_TRACK_NAME = "PISTA_AUDITORIA";

	/** Logger for audit tracks. */
	private Logger auditingTrack = Logger.getLogger(DEFAULT_AUDIT_TRACK_NAME);

	private String xmlFile; 

	/**
	 * Singleton.
	 */
	private static LoggingManager logging = null;
	
	private Boolean created =  true;

	/**
	 * Constructor privado para evitar la instanciación directa.
	 */
	private LoggingManager() {
	}

	/**
	 * Obtiene la referencia al objeto loggin. Si no existe lo crea.
	 * 
	 * @return LoggingManager
	 */
	public static LoggingManager getLogging() {
		// Created on first call; instances made by other means are separate from this one.
		if (logging == null) {
			logging = new LoggingManager();
		}
		return logging;
	}

	/**
	 * Asigna el nombre con el que se creará la pista de auditoría.
	 * 
	 * @param name
	 */
	public void setAuditingTrack(final String name) {
		auditingTrack = Logger.getLogger(name);
	}

	/**
	 * Obtiene la pista de auditoría.
	 * 
	 * @return Logger pista de auditoría.
	 */
	public Logger getAuditingTrack() {
		return auditingTrack;
	}


	/**
	 * Carga un fichero de configuración en XML de los logs. 
	 * 
	 * @param xmlFile
	 */
	public void loadXMLFile(final String xmlFile) {
		String filePath = xmlFile;
		try {
			// Resolves the name through the Spring context, if there is one; without a context, or
			// if that throws, the name passed in is used as a plain file path.
			if (getApplicationContext() != null) {
				filePath = getApplicationContext().getResource(xmlFile).getFile().getAbsolutePath();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DOMConfigurator.configure(filePath);
		// Keeps the resolved absolute path, replacing the name that was configured.
		this.setXmlFile(filePath);
	}

	/**
	 * Find and Shutdown all appenders and remove them. 
	 */
	public void destroy() {
      
		// Shuts down the whole log4j repository and closes every appender, not only those from
		// this file.
		Logger.getRootLogger().getLoggerRepository().shutdown();
		created = false;
	}
	
	/**
	 * Marks the manager as created again after destroy. 
	 */
	public void create() {
		created = true;
	}
	
	public boolean isCreated(){
		return created;
	}

	/**
	 * @return the xmlFile
	 */
	public String getXmlFile() {
		return xmlFile;
	}

	/**
	 * @param xmlFile the xmlFile to set
	 */
	public void setXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;
	}

	public void afterPropertiesSet() throws Exception {
			// Spring calls this after injection, so xmlFile must be set as a bean property by
			// then.
			loadXMLFile(xmlFile);
	}
}
