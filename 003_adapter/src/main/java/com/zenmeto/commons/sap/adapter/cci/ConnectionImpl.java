package com.zenmeto.commons.sap.adapter.cci;

import com.zenmeto.commons.sap.adapter.spi.ManagedConnectionImpl;
import com.sap.mw.jco.JCO;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

import org.apache.log4j.Logger;

/**
 * Implementation of a connection to the EIS.
 * 
 * 
 */
public class ConnectionImpl implements Connection {

    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(ConnectionImpl.class);

    /**
     * Instance counter used to debug
     */
    private static int instanceCounter;
    
    /**
     * Current instance identifier
     */
    private final int id;

    /**
     * Connection metadata
     */
    private ConnectionMetaData metaData;

    /**
     * Indicates if invalidated
     */
    private boolean invalidated = false;

    /**
     * Indicates if closed
     */
    private boolean closed = false;

    /**
     * Managed connection to use for communication
     */
    private ManagedConnectionImpl managedConnection;

    /**
     * Constructor
     * 
     * @param managedConnection
     *            Managed connection
     */
    public ConnectionImpl(ManagedConnectionImpl managedConnection) {
        logger.debug("managedConnection = " + managedConnection);
        this.managedConnection = managedConnection;
        // Wrapped here and again by setManagedConnection. ConnectionMetaDataImpl throws
        // NullPointerException if the managed connection has no metadata, so construction fails
        // in that case.
        this.metaData = new ConnectionMetaDataImpl(managedConnection.getMetaData());
        // Post-increment, so the first handle gets id 0. The id is only shown by toString for log
        // output. Handles are made on several threads, so the counter is read and increased
        // under one lock.
        synchronized (ConnectionImpl.class) {
            this.id = instanceCounter++;
        }
    }

    /**
     * Closes the connection handler.
     * 
     * @exception ResourceException
     *                Generic exception
     */
    public void close() throws ResourceException {
        logger.debug("this = " + this);
        
        // A second close throws instead of being ignored.
        if(this.closed){
            throw new ResourceException("Connection has already been closed");
        }
        // The managed connection is notified before the flag is set. If notification throws, the
        // handle stays open and close can be retried.
        this.managedConnection.notifyConnectionClosed(this);
        this.closed = true;
    }

    /**
     * Returns a new instance of the Interaction associated with this connection.
     * 
     * @exception ResourceException
     *                Generic exception
     * @return Interaction
     */
    public Interaction createInteraction() throws ResourceException {
        logger.debug("this = " + this);
        this.checkIfValid();
        return new InteractionImpl(this);
    }

    /**
     * Returns a local transaction instance. This method is specifically intended
     * to be used for local transaction management.
     * 
     * @return LocalTransaction
     * @exception ResourceException
     *                Generic exception
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {
        logger.debug("this = " + this);
        this.checkIfValid();
        // The cast requires the managed connection to return an object that also implements the
        // CCI LocalTransaction. Otherwise this throws ClassCastException.
        return (LocalTransaction) this.managedConnection.getLocalTransaction();
    }

    /**
     * Returns a ConnectionMetaData instance with the meta-information about the
     * underlying EIS instance represented through an active connection.
     * 
     * @return ConnectionMetaData
     * @exception ResourceException
     *                Generic exception
     */
    public ConnectionMetaData getMetaData() throws ResourceException {
        logger.debug("this = " + this);
        this.checkIfValid();
        return this.metaData;
    }

    /**
     * Not supported.
     * 
     * @return ResultSetInfo
     * @exception ResourceException
     *                Always, the operation is not supported
     */
    public ResultSetInfo getResultSetInfo() throws ResourceException {
        throw new NotSupportedException("Operation getResultSetInfo not supported");
    }

    /**
     * Use another managed connection
     * 
     * @param newManagedConnection
     *            New managed connection
     * @throws ResourceException
     *             Exception
     */
    public void setManagedConnection(ManagedConnectionImpl newManagedConnection) throws ResourceException {
        logger.debug("newManagedConnection = " + newManagedConnection + ", this = " + this);
        // The old managed connection is told first so that it drops this handle before the
        // reference is replaced. The invalidated and closed flags carry over unchanged.
        this.managedConnection.dessociateConnection(this);

        this.managedConnection = newManagedConnection;
        this.metaData = new ConnectionMetaDataImpl(newManagedConnection.getMetaData());
    }

    /**
     * Invalidates the connection
     */
    public void invalidate() {
        logger.debug("this = " + this);
        // One-way: nothing in this class resets the flag.
        this.invalidated = true;
    }

    /**
     * Creates a new function which can be used to execute a remote enabled
     * function module in SAP.
     * 
     * @param name
     *            Function name
     * @return the function if a function with the given name is found in the R/3
     *         system, <tt>null</tt> otherwise
     * @throws ResourceException
     *             Exception
     */
    public JCO.Function createFunction(String name) throws ResourceException {
        logger.debug("name = " + name + ", this = " + this);
        this.checkIfValid();

        // Per the contract above, null means the function was not found. InteractionImpl turns
        // that into an IllegalArgumentException.
        return this.managedConnection.createFunction(name);
    }

    /**
     * Performs synchronous communication with SAP.
     * 
     * @param function
     *            Function to use
     * @throws ResourceException
     *             if an error comes up
     */
    public void executeFunction(JCO.Function function) throws ResourceException {
        // function must be non-null, because its name is read for logging before the validity
        // check.
        logger.debug("function = " + function.getName() + ", this = " + this);
        this.checkIfValid();
        this.managedConnection.executeFunction(function);

    }

    /**
     * Checks if the connection is valid
     * 
     * @throws ResourceException
     *             Exception
     */
    private void checkIfValid() throws ResourceException {
        // Throws once invalidate has been called. Every operation goes through this check except
        // close, getResultSetInfo and setManagedConnection.
        if (this.invalidated) {
            throw new ResourceException("Connection handler has already been invalidated");
        }
    }

    /**
     * toString
     * 
     * @return String
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ConnectionImpl[");
        buffer.append("id = ").append(this.id);
        buffer.append(" invalidated = ").append(this.invalidated);
        buffer.append("]");
        return buffer.toString();
    }
}
