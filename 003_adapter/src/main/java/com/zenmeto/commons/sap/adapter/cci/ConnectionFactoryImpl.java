package com.zenmeto.commons.sap.adapter.cci;

import com.zenmeto.commons.sap.adapter.spi.ConnectionRequestInfoImpl;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

import org.apache.log4j.Logger;

/**
 * ConnectionFactoryImpl implements the ConnectionFactory interface. Client can
 * get a connection to the EIS by using a connection factory.
 * 
 * The getConnection() methods return a Connection allocated by the Connection
 * Manager for the ManagedConnectionFactory of this factory.
 */
public class ConnectionFactoryImpl implements ConnectionFactory {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -5710523091488882553L;

    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(ConnectionFactoryImpl.class);
    
    /**
     * Connection manager to allocate connections
     */
    private final ConnectionManager connectionManager;

    /**
     * Managed connection factory
     */
    private final ManagedConnectionFactory managedConnectionaFactory;

    /**
     * Reference set on this factory
     */
    private Reference reference;

    private String username;

    private String password;


    /**
     * Constructor
     * 
     * @param connectionManager
     *            Connection manager
     * @param managedConnectionaFactory
     *            Managed connection factory
     */
    public ConnectionFactoryImpl(ConnectionManager connectionManager, ManagedConnectionFactory managedConnectionaFactory) {
        this.connectionManager = connectionManager;
        this.managedConnectionaFactory = managedConnectionaFactory;

    }

    /**
     * Returns a connection to the EIS. Obtain the connection from the Connection
     * Manager by invoking the allocateConnection() method.
     * 
     * @return Connection
     * @throws ResourceException
     *             Exception
     */
    public Connection getConnection() throws ResourceException {
        logger.debug("No arguments version");
        // A null request info leaves the user, password and language to the managed connection
        // factory's own configuration, as the JCA contract defines for this no-argument form.
        return (Connection) this.connectionManager.allocateConnection(this.managedConnectionaFactory, null);
    }

    /**
     * Returns a connection to the EIS. If ManagedConnection instances (which
     * represent physical connections to the EIS) are available in the pool, a
     * connection handler will be created for the ManagedConnection instances in
     * the pool; otherwise, the container will request for a new ManagedConnection
     * instance. Then the connection handler will be returned to the client.
     * 
     * @param spec
     *            Connection specification
     * @return Connection
     * @throws ResourceException
     *             Exception
     */
    public Connection getConnection(ConnectionSpec spec) throws ResourceException {
        logger.debug("spec = " + spec);
        // A null spec is rejected with NullPointerException rather than falling back to the
        // no-argument form.
        if (spec == null) {
            throw new NullPointerException("Argument spec is null");
        }

        // Only ConnectionSpecImpl carries the language, user name and password copied below, so
        // any other ConnectionSpec is an IllegalArgumentException.
        if (!(spec instanceof ConnectionSpecImpl)) {
            throw new IllegalArgumentException("Argument spec is of wrong type, ConnectionSpecImpl is expected");
        }


        ConnectionSpecImpl specImpl = (ConnectionSpecImpl) spec;

        // The connection manager hands these three values to the managed connection factory when
        // matching or creating a managed connection. Specs that differ in any of them may
        // therefore get different physical connections.
        ConnectionRequestInfo requestInfo = new ConnectionRequestInfoImpl(specImpl.getLanguage(), specImpl.getUserName(), specImpl.getPassword());

        return (Connection) this.connectionManager.allocateConnection(this.managedConnectionaFactory, requestInfo);
    }

    /**
     * Returns a ResourceAdapterMetaData instance that contains information about
     * the resource adapter.
     * 
     * @return <code>ResourceAdapterMetaData</code> information about
     *         <code>ResourceAdapter</code>
     * @throws ResourceException
     *             Failed to get resourceAdapterMetaData
     */
    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        // Both this and getRecordFactory return shared singletons, so every factory and caller
        // gets the same instance.
        return ResourceAdapterMetaDataImpl.getInstance();
    }

    /**
     * Returns a RecordFactory instance for rendering a MappedRecord or
     * IndexedRecord instance.
     * 
     * @return record factory
     * @throws ResourceException
     *             Record factory is unavailable
     */
    public RecordFactory getRecordFactory() throws ResourceException {
        return RecordFactoryImpl.getInsance();
    }

    /**
     * Sets the Reference instance to this object instance.
     * 
     * @param reference
     *            Reference to set
     */
    public void setReference(Reference reference) {
        logger.debug("reference = " + reference);
        this.reference = reference;
    }

    /**
     * Retrieves the Reference instance from this object instance.
     * 
     * @return the reference
     * @throws NamingException
     *             Exception
     */
    public Reference getReference() throws NamingException {
        // Remains null until the container calls setReference. ConnectionFactory is Referenceable
        // so that it can be bound in JNDI.
        return this.reference;
    }

    /**
     * @return password
     */
    public String getPassword() {
        return this.password;
    }

     /** 
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return username
     */
    public String getUsername() {
        return this.username;
    }

    /** 
     * @param username
     */
    public void setUsername(String username) {
        this.username = username;
    }


}
