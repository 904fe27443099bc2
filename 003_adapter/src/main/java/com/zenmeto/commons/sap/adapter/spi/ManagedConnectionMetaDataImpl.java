package com.zenmeto.commons.sap.adapter.spi;

import com.sap.mw.jco.JCO;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

import org.apache.log4j.Logger;

/**
 * ManagedConnectionMetaDataImpl is a Service Provider Interface implementation of ManagedConnectionMetaData.
 * Each managed connection contains information about its phyisical connection and this class holds
 * related data. 
 */
public class ManagedConnectionMetaDataImpl implements ManagedConnectionMetaData
{
	Logger logger = Logger.getLogger(ManagedConnectionMetaDataImpl.class);
	private final String eisProductName; // Product name of the EIS.
	private final String eisProductVesrion; // Product version of the EIS.
	private final int maxConnections; // Max number of allowed concurrent connections.
	private final String userName; // User name of the current managed connection.
	
	ManagedConnectionMetaDataImpl(JCO.Client connection)
	{
		// The product name and version are constants and are not read from the SAP system.
		this.eisProductName = "SAP";
		this.eisProductVesrion = "N/A";
		// The connection limit is fixed at -1.
		this.maxConnections = -1;
		// The user name is captured once, when the managed connection is created.
		this.userName = connection.getUser();
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionMetaData#getEISProductName()
	 */	
	public String getEISProductName()
		throws ResourceException
	{
		return this.eisProductName;
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionMetaData#getEISProductVersion()
	 */	
	public String getEISProductVersion()
		throws ResourceException
	{
		return this.eisProductVesrion;
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionMetaData#getMaxConnections()
	 */	
	public int getMaxConnections()
		throws ResourceException
	{
		// Each read is logged at info level.
		logger.info("Max connections field is beeing read");
		return this.maxConnections;
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionMetaData#getUserName()
	 */	
	public String getUserName()
		throws ResourceException
	{
		return this.userName;
	}

}
