/*
 * Acts as the connection manager for use outside a container. One shared instance makes a new
 * managed connection for each allocation, registers itself as that connection's event listener and
 * returns a handle from it. When the connection reports a close or an error, the listener cleans
 * it up and destroys it, so connections are never pooled or reused. Local transaction events are
 * ignored.
 */
package com.zenmeto.commons.sap.adapter.spi;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

import org.apache.log4j.Logger;

/**
 * Default connection manager.
 */
class DefaultConnectionManager implements ConnectionManager, ConnectionEventListener {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 8543424068524156953L;
	/**
	 * The logger.
	 */
	private static final Logger logger = Logger.getLogger(DefaultConnectionManager.class);
	/**
	 * The unique instance.
	 */
	private static final DefaultConnectionManager instance = new DefaultConnectionManager();

	/**
	 * Return the unique instance.
	 * @return the unique instance.
	 */
	static DefaultConnectionManager getInstance() {
		// The instance is created eagerly, and
		// ManagedConnectionFactoryImpl.createConnectionFactory() uses it when no container manager
		// is given.
		return instance;
	}

	/**
	 * Private class constructor.
	 */
	private DefaultConnectionManager() {}

	/**
	 * @see javax.resource.spi.ConnectionManager#allocateConnection(javax.resource.spi.ManagedConnectionFactory, javax.resource.spi.ConnectionRequestInfo)
	 */
	@Override
	public Object allocateConnection(final ManagedConnectionFactory managedConnectionFactory, final ConnectionRequestInfo connectionRequestInfo) throws ResourceException {
		logger.debug(new StringBuffer().append("connectionRequestInfo = ").append(connectionRequestInfo).toString());
		// The cast means any other factory type fails with ClassCastException. The null subject
		// skips container sign-on, so the factory uses the given request info, or its own
		// container credentials when that is null.
		final ManagedConnection managedConnection = ((ManagedConnectionFactoryImpl)managedConnectionFactory).createManagedConnection(null, connectionRequestInfo);
		// Registering before the handle is returned ensures that the later close or error events
		// reach this manager and trigger teardown.
		managedConnection.addConnectionEventListener(this);
		return managedConnection.getConnection(null, connectionRequestInfo);
	}

	/**
	 * @see javax.resource.spi.ConnectionEventListener#connectionClosed(javax.resource.spi.ConnectionEvent)
	 */
	@Override
	public void connectionClosed(final ConnectionEvent event) {
		logger.debug(new StringBuffer().append("event = ").append(event).toString());
		final ManagedConnectionImpl managedConnection = (ManagedConnectionImpl)event.getSource();
		// Cleanup runs before destroy, so every closed connection is torn down here rather than
		// kept for reuse.
		managedConnection.cleanup();
		managedConnection.destroy();
	}

	/**
	 * @see javax.resource.spi.ConnectionEventListener#connectionErrorOccurred(javax.resource.spi.ConnectionEvent)
	 */
	@Override
	public void connectionErrorOccurred(final ConnectionEvent event) {
		logger.debug(new StringBuffer().append("event = ").append(event).toString());
		final ManagedConnectionImpl managedConnection = (ManagedConnectionImpl)event.getSource();
		// An error gets the same teardown as a normal close.
		managedConnection.cleanup();
		managedConnection.destroy();
	}

	/**
	 * @see javax.resource.spi.ConnectionEventListener#localTransactionCommitted(javax.resource.spi.ConnectionEvent)
	 */
	@Override
	public void localTransactionCommitted(final ConnectionEvent event) {}

	/**
	 * @see javax.resource.spi.ConnectionEventListener#localTransactionRolledback(javax.resource.spi.ConnectionEvent)
	 */
	@Override
	public void localTransactionRolledback(final ConnectionEvent arg0) {}

	/**
	 * @see javax.resource.spi.ConnectionEventListener#localTransactionStarted(javax.resource.spi.ConnectionEvent)
	 */
	@Override
	public void localTransactionStarted(final ConnectionEvent arg0) {}
}
