/*
 * Wraps one managed connection as both the CCI and the SPI local transaction. begin asks the
 * connection to start a transaction and keeps the returned ID. commit or rollback passes that ID
 * back, ends the transaction and clears the ID. Calls must go begin, then commit or rollback;
 * without begin, null is passed as the ID.
 */
package com.zenmeto.commons.sap.adapter.spi;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;

import org.apache.log4j.Logger;

/**
 * Local transaction bound to a managed connection.
 */
class LocalTransactionImpl implements LocalTransaction, javax.resource.spi.LocalTransaction {

	/**
	 * The logger.
	 */
	private static final Logger logger = Logger.getLogger(LocalTransactionImpl.class);
	/**
	 * Related managed connection.
	 */
	private final ManagedConnectionImpl managedConnection;
	/**
	 * Current transaction ID.
	 */
	private String currentTId;

	/**
	 * Class constructor.
	 * @param managedConnection related managed connection.
	 */
	LocalTransactionImpl(final ManagedConnectionImpl managedConnection) {
		// This logs before the field is set, so the logged toString shows a null transaction ID.
		logger.debug(new StringBuffer().append("managedConnection = ").append(managedConnection).append(", this = ").append(this).toString());
		this.managedConnection = managedConnection;

	}

	/**
	 * @see javax.resource.spi.LocalTransaction#begin()
	 */
	@Override
	public void begin() throws ResourceException {
		logger.debug(new StringBuffer().append("this = ").append(this).toString());
		// Unlike commit and rollback, this assignment is not made under the connection's lock.
		currentTId = managedConnection.startTransaction();
	}

	/**
	 * @see javax.resource.spi.LocalTransaction#commit()
	 */
	@Override
	public void commit() throws ResourceException {
		logger.debug(new StringBuffer().append("this = ").append(this).toString());
		// Locking on the connection keeps the commit and the end of the transaction together
		// against other code synchronized on it. If the commit throws, endTransaction is skipped
		// and the ID stays set.
		synchronized (managedConnection) {
			managedConnection.commitLocalTransaction(currentTId);
			managedConnection.endTransaction(currentTId);
			currentTId = null;
		}
	}

	/**
	 * @see javax.resource.spi.LocalTransaction#rollback()
	 */
	@Override
	public void rollback() throws ResourceException {
		logger.debug(new StringBuffer().append("this = ").append(this).toString());
		synchronized (managedConnection) {
			// The same locking and order as commit apply, so a failed rollback also leaves the ID
			// set.
			managedConnection.rollbackLocalTransaction(currentTId);
			managedConnection.endTransaction(currentTId);
			currentTId = null;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("LocalTransactionImpl[");
		buffer.append("currentTId = ").append(currentTId);
		// hashCode is not overridden, so it tells instances apart in the logs.
		buffer.append(" hashCode = ").append(hashCode());
		buffer.append("]");
		return buffer.toString();
	}
}
