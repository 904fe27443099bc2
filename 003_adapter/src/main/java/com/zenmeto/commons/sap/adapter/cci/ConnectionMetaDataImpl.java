package com.zenmeto.commons.sap.adapter.cci;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * Implementation of the metadata related to a connection
 * 
 * 
 *
 */
class ConnectionMetaDataImpl implements ConnectionMetaData {

    /**
     * Metadata of the managed connection
     */
    private final ManagedConnectionMetaData managedConnectionMeta;

    /**
     * Constructor
     * 
     * @param managedConnectionMeta
     *            Metadata of managed connection
     */
    ConnectionMetaDataImpl(
            ManagedConnectionMetaData managedConnectionMeta) {
        // Checked here so the getters below can delegate without null checks. They read the
        // managed connection metadata on every call instead of caching the values.
        if (managedConnectionMeta == null) {
            throw new NullPointerException("Argument managedConnectionMeta is null");
        }

        this.managedConnectionMeta = managedConnectionMeta;

    }

    /**
     * Returns information about the name of the EIS product. This name is 
     * used to identify the EIS type.
     * 
     * @return eisProductName 
     * @throws ResourceException 
     *           Exception
     */

    public String getEISProductName() throws ResourceException {
        return this.managedConnectionMeta.getEISProductName();
    }

    /**
     * Returns information about the version of the EIS product. 
     * 
     * @return eisProductVersion 
     * @throws ResourceException 
     *           Exception
     */

    public String getEISProductVersion() throws ResourceException {
        return this.managedConnectionMeta.getEISProductVersion();
    }

    /**
     * Return name of the user associated with the ManagedConnection instance. 
     *   
     * @return Resource Adapter generated user name
     * @throws ResourceException 
     *           Exception
     */

    public String getUserName() throws ResourceException {
        return this.managedConnectionMeta.getUserName();
    }

}
