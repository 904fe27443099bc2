package com.zenmeto.commons.sap.adapter.spi;

import com.zenmeto.commons.sap.adapter.cci.ConnectionImpl;
import com.zenmeto.commons.util.StringUtils;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.LocalTransactionException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import org.apache.log4j.Logger;

/**
 * ManagedConnectionImpl is a Service Provider Interface implementation of ManagedConnection.
 * This class contains methods that related to the physical connection between J2EE server and EIS, 
 * like, adding or removing connection listeners, associating connection handlers with managed connections and destroying
 * a managed connection.
 */
public class ManagedConnectionImpl implements ManagedConnection
{
	private static final Logger logger = Logger.getLogger(ManagedConnectionImpl.class); // Logger instance.
	private static int instanceCounter; // Counter that holds number of connections.

	private final int id; // ID of the current ManagedConnectionImpl instance.
	private final ManagedConnectionMetaData metaData; // Meta data instance associated with managed connection.
	private final List eventListeners; // Event listeners list.
	private final List connectionHandlers; // Connection handlers list.
	private final JCO.Client connection; // Physical connection.
	private final JCO.Repository repository; // JCO.Repository instance that holds Function templates.
	private final ConnectionRequestInfoImpl requestInfo; // ConnectionRequestInfoImpl instance.
	private final LocalTransactionImpl localTransaction; // LocalTransactionImpl instance.
	private PrintWriter logWriter; // Print stream for log messages.
	private String tId; // ID of the running transaction.

	/**
	 * Creates ManagedConnectionImpl instance with given systemInfo and requestInfo instances.
	 * ManagedConnectionImpl creates a SAP connection by using JCO and creates JCO.Repository
	 * instance.
	 * @param			systemInfo			An ConnectionSystemInfo instance.
	 * @param			requestInfo			ConnectionRequestInfoImpl instance that holds connection
	 * 										parameters.
	 * @throws			ResourceException	Thrown if an error occurs during creating SAP connection or
	 * 										repository instance.	
	 */
	ManagedConnectionImpl(ConnectionSystemInfo systemInfo, ConnectionRequestInfoImpl requestInfo)
		throws ResourceException
	{
		logger.debug("systemInfo = " + systemInfo + ", requestInfo = " +  requestInfo);
		checkForNull("systemInfo", systemInfo);
		checkForNull("requestInfo", requestInfo);
		try
		{
			// A blank or whitespace-only gateway host counts as absent. Only a non-blank one
			// selects the client variant that also takes the gateway host and service.
			if( systemInfo.getGwHost() != null && systemInfo.getGwHost().trim().length() > 0)
			{
				this.connection = JCO.createClient(systemInfo.getClient(), 	requestInfo.getUserName(),
				  requestInfo.getPassword(), requestInfo.getLanguage(), systemInfo.getHost(),
				  systemInfo.getSystemNumber(), systemInfo.getGwHost(), systemInfo.getGwServer());
			}
			else
			{
				this.connection = JCO.createClient(systemInfo.getClient(), 	requestInfo.getUserName(),
				  requestInfo.getPassword(), requestInfo.getLanguage(), systemInfo.getHost(),
				  systemInfo.getSystemNumber());
			}
			// The connection must be open before the repository is built, because the repository
			// looks up function metadata through this client. Any JCo failure in these steps
			// becomes a ResourceException whose error code is the JCo key.
			this.connection.connect();
			this.repository = new JCO.Repository(systemInfo.getRepositoryName(), this.connection);
		}
		catch(JCO.Exception jcoException)
		{
			throw new ResourceException(jcoException.getMessage(), jcoException.getKey());	
		}
		this.requestInfo = requestInfo;
		this.metaData = new ManagedConnectionMetaDataImpl(this.connection);
		this.localTransaction = new LocalTransactionImpl(this);
		// Both lists are synchronized because container threads and application threads add,
		// remove and iterate them.
		this.eventListeners = Collections.synchronizedList(new ArrayList());
		this.connectionHandlers = Collections.synchronizedList(new ArrayList());
		// The id is taken from a static counter shared by all instances, under one lock, and is
		// shown only by toString.
		synchronized(ManagedConnectionImpl.class)
		{
			this.id = instanceCounter++;
		}
		logInfo("SAPCRMAdapter: New SAP connection is established");
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#addConnectionEventListener(ConnectionEventListener)
	 */
	public void addConnectionEventListener(ConnectionEventListener eventListener)
	{
		checkForNull("eventListener", eventListener);
		synchronized(this.eventListeners)
		{
			// A listener that is already registered is not added again, so each event reaches a
			// listener only once.
			if( !this.eventListeners.contains(eventListener) )
			{
				this.eventListeners.add(eventListener);
			}
		}	
	}
	
	/**
	 * @see javax.resource.spi.ManagedConnection#associateConnection(Object)
	 */	
	public void associateConnection(Object connection)
		throws ResourceException
	{
		logger.debug("connection = " + connection  + ", this = " + this);
		checkForNull("connection", connection);
		if( !(connection instanceof ConnectionImpl) )
		{
			throw new ResourceAdapterInternalException("Argument connection is of wrong type, " +
			  "CCIConnectionImpl is expected");
		}
		ConnectionImpl connectionImpl = (ConnectionImpl) connection;
		// The handle is pointed back at this instance before it is tracked, so a later cleanup
		// invalidates it.
		connectionImpl.setManagedConnection(this);
		this.connectionHandlers.add(connectionImpl);
	}

	/**
	 * Removes CCIConnectionImpl from connection handlers list.
	 * CCIConnectionImpl.setManagedConnection method is not called here!
	 * @param			connectionImpl		CCIConnectionImpl that will be removed.	
	 * @throws			ResourceException	Thrown if specified CCIConnectionImpl is not found in the list.
	 */
	public void dessociateConnection(ConnectionImpl connectionImpl)
		throws ResourceException
	{
		logger.debug("connectionImpl = " + connectionImpl + ", this = " + this);
		checkForNull("connectionImpl", connectionImpl);
		// Removing a handle that was never associated throws instead of doing nothing. The handle
		// keeps its reference to this instance.
		if( !this.connectionHandlers.contains(connectionImpl) )
		{
			throw new ResourceAdapterInternalException("Connection handler is not associated with the "
			  + "specified managed connection instance.");
		}
		this.connectionHandlers.remove(connectionImpl);
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#removeConnectionEventListener(ConnectionEventListener)
	 */
	public void removeConnectionEventListener(ConnectionEventListener eventListener)
	{
		synchronized(this.eventListeners)
		{
			// A null or unknown listener is a no-op here.
			this.eventListeners.remove(eventListener);
		}
	}

	/** 
	 * @see javax.resource.spi.ManagedConnection#cleanup()
	 */
	public synchronized void cleanup()
	{
		logger.debug("this = " + this);
		// Every handle given out is invalidated, then the list is emptied. Clearing tId means the
		// next user starts outside any transaction. No commit or rollback is sent, and the
		// physical connection stays open.
		for( Iterator itr = this.connectionHandlers.iterator(); itr.hasNext(); )
		{
			ConnectionImpl connectionImpl = (ConnectionImpl) itr.next();
			connectionImpl.invalidate();
		}
		this.connectionHandlers.clear();
		this.tId = null;
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#destroy()
	 */
	public synchronized void destroy()
	{
		logger.debug("this = " + this);
		// The client is only disconnected when it is still alive, so destroying an already dropped
		// connection does not call disconnect. Handles are cleared but not invalidated, unlike in
		// cleanup.
		if( this.connection.isAlive() )
		{
			//
			// Disconnects from the SAP.
			//
			this.connection.disconnect();
		}
		//
		// Clears connection handlers list.
		//
		this.connectionHandlers.clear();
		logInfo("SAPCRMAdapter: One of SAP connections is closed");
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#getConnection(Subject, ConnectionRequestInfo)
	 */	
	public Object getConnection(Subject subject, ConnectionRequestInfo requestInfo)
		throws ResourceException
	{
		logger.debug("subject = " + subject + ", requestInfo = " + requestInfo + ", this = " + this);	
		// The subject and request info are ignored. Each call returns a new handle, and all
		// handles share the one JCO.Client.
		ConnectionImpl connectionImpl = new ConnectionImpl(this);
		synchronized(this)
		{
			this.connectionHandlers.add(connectionImpl);
		}
		return connectionImpl;
	}
	
	/**
	 * @see javax.resource.spi.ManagedConnection#getLocalTransaction()
	 */
	public LocalTransaction getLocalTransaction()
		throws ResourceException
	{
		logger.debug("this = " + this);
		return this.localTransaction;
	}
	
	/**
	 * @see javax.resource.spi.ManagedConnection#getLogWriter()
	 */
	public PrintWriter getLogWriter()
		throws ResourceException
	{
		return this.logWriter;
	}
	
	/**
	 * @see javax.resource.spi.ManagedConnection#getMetaData()
	 */
	public ManagedConnectionMetaData getMetaData()
	{
		return this.metaData;
	}
	
	/**
	 * @see javax.resource.spi.ManagedConnection#getXAResource()
	 */
	public XAResource getXAResource()
		throws ResourceException
	{
		// Only local transactions are offered.
		throw new NotSupportedException("XAResource is not supported");
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#setLogWriter(PrintWriter)
	 */
	public void setLogWriter(PrintWriter logWriter)
		throws ResourceException
	{
		logger.debug("logWriter = " + logWriter);
		this.logWriter = logWriter;
	}
	
	// Methods

	/**
	 * Returns ConnectionRequestInfoImpl instance associated with managed connection.
	 * @return 				ConnectionRequestInfoImpl instance.
	 */
	public ConnectionRequestInfoImpl getRequestInfo()
	{
		return this.requestInfo;
	}
	
	/**
	 * Returns JCO.Repository instance associated with current managed connection.
	 * @return 				JCO.Repository instance.
	 */
	JCO.Repository getRepository()
	{
		return this.repository;
	}
	
	/**
	 * Returns JCO.Function instance that is created by using given fucntion name. 
	 * @return 				JCO.Function instance, or null if there is no function found with
	 * 						specified functionName.
	 * @throws				ResourceException Thrown if functionName is null or empty.
	 */
	public JCO.Function createFunction(String functionName)
		throws ResourceException
	{
		if( StringUtils.isEmpty(functionName) )
		{
			throw new ResourceAdapterInternalException("Argument functionName is null or empty");
		}
		// The name is upper-cased before lookup, whatever the default locale, so "bapi_x" and
		// "BAPI_X" resolve to the same template.
		IFunctionTemplate functionTemplate = this.repository.getFunctionTemplate(functionName.toUpperCase(Locale.ENGLISH));
		if( functionTemplate != null )
		{
			return functionTemplate.getFunction();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Executes a function against with the EIS.
	 * The function must be initialized before calling this method. If there is a running local
	 * transaction, this method will use that transaction name, otherwise the function will be
	 * executed in auto-commit mode.
	 * @param			function			JCO.Function instance that needs to be executed.
	 * @throws			ResourceException	Thrown if an error occurs during function execution.	 	
	 */
	public synchronized void executeFunction(JCO.Function function)
		throws ResourceException
	{
		logger.debug("this = " + this);
		if( function != null )
		{
			try
			{
				//
				// Executes the function inside a transaction or in auto-commit mode,
				// depending on whether there is a running transaction.
				//
				if( inTransaction() )
				{
					//
					// Execute the function in trasnaction mode.
					//
					logger.debug("Executing the function in transaction mode");
					this.connection.execute(function);
				}
				else
				{
					logger.debug("Executing the function in auto-commit mode");
					// The function and its commit run under the client lock, so no other call on
					// this client can run between them.
					synchronized(this.connection)
					{
						//
						// Synchronized on the JCO.Client connection so that the function
						// and its commit are executed together.
						//
						this.connection.execute(function);
						// Create a function to make the commit.
						JCO.Function commitFunction = this.createFunction("BAPI_TRANSACTION_COMMIT");	
						this.connection.execute(commitFunction);
					}
				}	
			}
			catch(JCO.AbapException abapException)
			{
				// An ABAP exception is an application error, so listeners are not told about it.
				// It must be caught before JCO.Exception, which it extends.
				throw new ResourceException(abapException.getMessage(), abapException.getKey());	
			}
			catch(JCO.Exception jcoException)
			{
				// Any other JCo failure raises CONNECTION_ERROR_OCCURRED so the container can
				// discard this connection, then the error is rethrown.
				this.notifyConnectionErrorOccurred(jcoException);
				throw new ResourceException(jcoException.getMessage(), jcoException.getKey());	
			}
		}
		else
		{
			throw new ResourceAdapterInternalException("Argument function is null");
		}
	}

	/**
	 * Executes a transaction against with the EIS.
	 * The function must be initialized before calling this method. 
	 * @param			function			JCO.Function instance that needs to be executed.
	 * @throws			ResourceException	Thrown if an error occurs during function execution.	
	 */
	void executeDecisionFunction(JCO.Function function)
		throws ResourceException
	{
		logger.debug("this = " + this);
		try
		{
			// Unlike executeFunction, ABAP exceptions here also raise the connection error event.
			this.connection.execute(function);
		}
		catch(JCO.Exception jcoException)
		{
			this.notifyConnectionErrorOccurred(jcoException);
			throw new ResourceException(jcoException.getMessage(), jcoException.getKey());	
		}		
	}
		
	/**
	 * Returns whether there is a running transaction.
	 * @return	Whether there is a running transaction.
	 */
	boolean inTransaction()
	{
		// A null or empty tId means no transaction is running.
		return !StringUtils.isEmpty(this.tId);
	}

	/**
	 * Returns whether there is a running transaction with specified tID.
	 * @param	pTId	ID of the transaction to be compared.
	 * @return	Whether there is a running transaction with specified tID.
	 */
	boolean inTransaction(String pTId)
	{
		// A null pTId never matches.
		return !StringUtils.isEmpty(this.tId) && this.tId.equals(pTId); 
	}
	
	/**
	 * Starts a transaction by creating the TID and sets this identified to a global field.
	 * @return				ID of the created transaction.
	 * @throws				ResourceException Thrown if unable to start a local transaction because
	 * 						there is already a running transaction.
	 */
	synchronized String startTransaction()
		throws ResourceException
	{
		logger.debug("this = " + this);
		// Only one transaction may run per managed connection at a time. A second start throws.
		if( inTransaction() )
		{
			throw new LocalTransactionException("ManagedConnection is working on behalf of a " +
			  "running transaction");
		}
		// tId is set before the listeners are told, so a listener that calls inTransaction sees
		// true.
		this.tId = this.connection.createTID();
		this.notifyLocalTransactionStarted();
		return this.tId;
	}

	/**
	 * Makes global transaction ID as null.
	 * @param			pTId				Specified transaction ID.
	 * @throws			ResourceException	Thrown if an error occurs during ending the transaction.
	 */
	synchronized void endTransaction(String pTId)
		throws ResourceException
	{
		logger.debug("this = " + this);
		// pTId is ignored, and the current tId is always cleared.
		this.tId = null;
	}

	/**
	 * Commits the current local transaction.
	 * @param			pTId			Specified transaction ID.
	 * @throws			ResourceException	Thrown if an error occurs during committing a transaction.
	 */
	void commitLocalTransaction(String pTId)
		throws ResourceException
	{
		logger.debug("pTid = " + pTId + ", this = " + this);
		//
		// Check specified transaction ID.
		//
		this.checkForTransaction(pTId);
		// The commit runs before the listeners are told. If it fails, the exception propagates and
		// no COMMITTED event is sent.
		this.executeDecisionFunction(this.createFunction("BAPI_TRANSACTION_COMMIT"));
		this.notifyLocalTransactionCommited();
	}

	/**
	 * Rolls back the current local transaction.
	 * @param				pTId			Specified transaction ID.
	 * @throws				ResourceException	Thrown if an error occurs during rolling back a transaction.
	 */
	void rollbackLocalTransaction(String pTId)
		throws ResourceException
	{
		logger.debug("pTid = " + pTId + ", this = " + this);
		//
		// Check specified transaction ID.
		//
		this.checkForTransaction(pTId);
		this.executeDecisionFunction(this.createFunction("BAPI_TRANSACTION_ROLLBACK"));
		this.notifyLocalTransactionRolledback();
	}
	
	// Notifications

	/**
	 * Notifies the listeners that connection is closed.
	 * @param		connectionImpl		Related connection handler instance.	
	 */
	public void notifyConnectionClosed(ConnectionImpl connectionImpl)
	{
		logger.debug("this = " + this);
		ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
		// The handle lets the listener know which of the shared handles was closed.
		event.setConnectionHandle(connectionImpl);
		synchronized(this.eventListeners)
		{
			for( Iterator itr = this.eventListeners.iterator(); itr.hasNext(); )
			{
				ConnectionEventListener listener = (ConnectionEventListener) itr.next();
				// Listeners are called while the list lock is held, so adding or removing a
				// listener from another thread waits until delivery ends.
				listener.connectionClosed(event);
			}
		}
	}
	
	/**
	 * Notifies the listeners that connection error occurred.
	 * @param				pEx exception occurred.
	 */
	void notifyConnectionErrorOccurred(Exception pEx)
	{
		logger.debug("this = " + this);
		ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED, pEx);
		// A copy of the list, taken under its lock, is iterated, so listeners added or removed
		// meanwhile by another thread do not break the delivery.
		for( Iterator itr = new ArrayList(this.eventListeners).iterator(); itr.hasNext(); )
		{
			ConnectionEventListener listener = (ConnectionEventListener) itr.next();
			listener.connectionErrorOccurred(event);
		}
	}
	
	/**
	 * Notifies the listeners that a transaction started.
	 */
	void notifyLocalTransactionStarted()
	{
		logger.debug("this = " + this);
		ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_STARTED);
		synchronized(this.eventListeners)
		{			
			for( Iterator itr = this.eventListeners.iterator(); itr.hasNext(); )
			{
				ConnectionEventListener listener = (ConnectionEventListener) itr.next();
				listener.localTransactionStarted(event);
			}
		}
	}
	
	/**
	 * Notifies the listeners that a transaction committed. 
	 */
	void notifyLocalTransactionCommited()
	{
		logger.debug("this = " + this);
		ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);
		synchronized(this.eventListeners)
		{
			for( Iterator itr = this.eventListeners.iterator(); itr.hasNext(); )
			{
				ConnectionEventListener listener = (ConnectionEventListener) itr.next();
				listener.localTransactionCommitted(event);
			}
		}
	}
	
	/**
	 * Notifies the listeners that a transaction rolled back.
	 */
	void notifyLocalTransactionRolledback()
	{
		logger.debug("this = " + this);
		ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
		synchronized(this.eventListeners)
		{
			for( Iterator itr = this.eventListeners.iterator(); itr.hasNext(); )
			{
				ConnectionEventListener listener = (ConnectionEventListener) itr.next();
				listener.localTransactionRolledback(event);
			}
		}
	}

	// toString

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("SPIManagedConnectionImpl[");
		buffer.append("id = ").append(this.id);
		// tId is printed as "null" outside a transaction. Every debug line in this class includes
		// this text.
		buffer.append(" tId = ").append(this.tId);
		buffer.append("]");
		return buffer.toString();
	}
	
	// Helpers

	/**
	 * Validates specified argument. If specified argumet is null, then a NullPointerException is
	 * thrown.
	 * @param	name	Name of the argument to be used for exception message.	
	 * @param	object	Argument to be validated.
	 * @throws	NullPointerException Thrown if specified argumet is null. 
	 */
	private static void checkForNull(String name, Object object)
	{
		if( object == null )
		{
			// A missing argument raises NullPointerException rather than a ResourceException, with
			// the argument name in the message.
			throw new NullPointerException("Argument " + name + " is null");
		}
	}
	
	/**
	 * Checks the given transaction ID against with current transaction. If given transaction ID does
	 * not match current transaction ID, in this case this method throws LocalTransactionException.
	 * @param			pTId				ID of the transaction to be validated. 
	 * @throws 			LocalTransactionException Throws if given transaction ID does not match current
	 *									transaction ID.
	 */
	private void checkForTransaction(String pTId)
		throws LocalTransactionException
	{
		if( !(this.inTransaction(pTId)) )
		{
			//
			// If transaction ID does not match in this instance.
			//
			throw new LocalTransactionException("No running transaction found with" +
			  " specified tId, " + pTId);
		}
	}
	
	/**
	 * Logs specified message to a registered log writer and to the log4j category.
	 * @param		message 		The message to be logged.
	 */
	private void logInfo(String message)
	{
		// The log writer is optional. The message always goes to log4j.
		if( this.logWriter != null )
		{
			//
			// If a log writer is provided.
			//
			this.logWriter.println(message);
		 }
		//
		// Logs in the category.
		//
		logger.info(message);
	}
	
}
