package com.zenmeto.commons.sap.adapter.spi;

import com.zenmeto.commons.sap.adapter.cci.ConnectionFactoryImpl;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;

/**
 * SAP implementation for a <code>ManagedConnectionFactory</code> object.
 */
public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -661612571747930117L;
	/**
	 * The logger.
	 */
	private static final Logger logger = Logger.getLogger(ManagedConnectionFactoryImpl.class);
	/**
	 * System information.
	 */
	private final ConnectionSystemInfo systemInfo = new ConnectionSystemInfo();
	/**
	 * Connection infor to be used if there is no userName/password from application code.
	 */
	private final ConnectionRequestInfoImpl containerRequestInfo = new ConnectionRequestInfoImpl();
	/**
	 * Log writer.
	 */
	private PrintWriter logWriter;

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#createConnectionFactory()
	 */
	@Override
	public Object createConnectionFactory() throws ResourceException {
		// Used outside a container, where the shared DefaultConnectionManager allocates the
		// connections.
		return createConnectionFactory(DefaultConnectionManager.getInstance());
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#createConnectionFactory(javax.resource.spi.ConnectionManager)
	 */
	@Override
	public Object createConnectionFactory(final ConnectionManager connecionManager) throws ResourceException {
		logger.debug(new StringBuffer().append("connecionManager = ").append(connecionManager).toString());
		final Object factory = new ConnectionFactoryImpl(connecionManager, this);
		logInfo("SAPCRMAdapter: ConnectionFactory is created");
		return factory;
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#createManagedConnection(javax.security.auth.Subject, javax.resource.spi.ConnectionRequestInfo)
	 */
	@Override
	public ManagedConnection createManagedConnection(final Subject subject, final ConnectionRequestInfo applicationRequestInfo) throws ResourceException {

		logger.debug(new StringBuffer().append("subject = ").append(subject).append(", connectionRequestInfo = ").append(applicationRequestInfo).toString());

		// Container-managed sign-on: a non-null Subject must carry a PasswordCredential, otherwise
		// NotSupportedException is thrown.
		if (subject != null) {
			final Set passwordCredentials = subject.getPrivateCredentials(PasswordCredential.class);
			if ((passwordCredentials == null) || (passwordCredentials.isEmpty())) {
				throw new NotSupportedException("Only password-based sign-on supported");
			}

			logger.debug("Option A: password-based container managed sign-on");
			PasswordCredential pc;
			for (final Iterator itr = passwordCredentials.iterator(); itr.hasNext(); ) {
				pc = (PasswordCredential)itr.next();
				// A credential applies only if its factory equals this one. Equality compares
				// settings, not identity, so an identically configured factory also matches.
				if (equals(pc.getManagedConnectionFactory())) {
					// Without a ConnectionRequestInfoImpl from the application, a fresh info is
					// built with a null first argument plus the credential's user and password.
					if (!(applicationRequestInfo instanceof ConnectionRequestInfoImpl)) {
						return new ManagedConnectionImpl(systemInfo, new ConnectionRequestInfoImpl(null, pc.getUserName(), String.valueOf(pc.getPassword())));
					}

					// The application's request info is changed in place: user name and password
					// are overwritten with the credential's, and everything else it holds is kept.
					final ConnectionRequestInfoImpl spiConnectionRequestInfoImpl = (ConnectionRequestInfoImpl)applicationRequestInfo;
					spiConnectionRequestInfoImpl.setPassword(String.valueOf(pc.getPassword()));
					spiConnectionRequestInfoImpl.setUserName(pc.getUserName());
					return new ManagedConnectionImpl(systemInfo, spiConnectionRequestInfoImpl);

				}
			}
			// Reached when the Subject has password credentials but none of them belongs to this
			// factory.
			throw new ResourceException("No one of passwordCredentials corresponds to the ManagedConnectionFactory");
		}

		// Component-managed sign-on: the request info must be a ConnectionRequestInfoImpl,
		// otherwise the cast throws ClassCastException.
		if (applicationRequestInfo != null) {
			logger.debug("Option C: component managed sign-on");
			return new ManagedConnectionImpl(systemInfo, (ConnectionRequestInfoImpl)applicationRequestInfo);
		}

		// The same containerRequestInfo instance is passed every time. It is the object that
		// setUserName, setPassword and setLanguage write to.
		logger.debug("No authentication info from application, try credentials passed from container");
		return new ManagedConnectionImpl(systemInfo, containerRequestInfo);

	}

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#matchManagedConnections(java.util.Set, javax.security.auth.Subject, javax.resource.spi.ConnectionRequestInfo)
	 */
	@Override
	public ManagedConnection matchManagedConnections(final Set set, final Subject subject, ConnectionRequestInfo applicationRequestInfo) throws ResourceException {

		logger.debug(new StringBuffer().append("subject = ").append(subject).append(", connectionRequestInfo = ").append(applicationRequestInfo).append(", set = ").append(set).toString());

		// A null request stands for the container credentials, so connections created by the
		// fallback path can be matched.
		if (applicationRequestInfo == null) {
			applicationRequestInfo = containerRequestInfo;
		}

		ManagedConnectionImpl candidateConnection;
		// The first connection whose request info equals the requested one wins, and the Subject
		// is not consulted. Every element must be a ManagedConnectionImpl.
		for (final Iterator itr = set.iterator(); itr.hasNext(); ) {
			candidateConnection = (ManagedConnectionImpl)itr.next();
			if (candidateConnection.getRequestInfo().equals(applicationRequestInfo)) {
				return candidateConnection;
			}
		}

		// null tells the caller that no pooled connection fits and a new one must be created.
		return null;
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#getLogWriter()
	 */
	@Override
	public PrintWriter getLogWriter() throws ResourceException {

		return logWriter;
	}

	/**
	 * @see javax.resource.spi.ManagedConnectionFactory#setLogWriter(java.io.PrintWriter)
	 */
	@Override
	public void setLogWriter(final PrintWriter logWriter) throws ResourceException {

		logger.debug(new StringBuffer().append("logWriter = ").append(logWriter).toString());
		this.logWriter = logWriter;
	}

	/**
	 * Return the SAP client.
	 * @return the SAP client.
	 */
	public String getClient() {
		return systemInfo.getClient();
	}

	/**
	 * Return the SAP host.
	 * @return the SAP host.
	 */
	public String getHost() {
		return systemInfo.getHost();
	}

	/**
	 * Return the SAP system number.
	 * @return the SAP system number.
	 */
	public String getSystemNumber() {
		return systemInfo.getSystemNumber();

	}

	/**
	 * Sets the SAP client value.
	 * @param client the new SAP client value.
	 */
	public void setClient(final String client) {
		systemInfo.setClient(client);
	}

	/**
	 * Sets the SAP host value.
	 * @param host the new SAP host value.
	 */
	public void setHost(final String host) {
		systemInfo.setHost(host);
	}

	/**
	 * Sets the SAP system number value.
	 * @param systemNumber the new SAP system number value.
	 */
	public void setSystemNumber(final String systemNumber) {
		systemInfo.setSystemNumber(systemNumber);
	}

	/**
	 * Return the SAP repository name value, <code>null</code> if not set.
	 * @return the SAP repository name value, <code>null</code> if not set.
	 */
	public String getRepositoryName() {
		return systemInfo.getRepositoryName();
	}

	/**
	 * Sets the SAP repository name value.
	 * @param repositoryName the SAP repository name value.
	 */
	public void setRepositoryName(final String repositoryName) {
		systemInfo.setRepositoryName(repositoryName);
	}

	/**
	 * Return the SAP language.
	 * @return the SAP language.
	 */
	public String getLanguage() {

		return containerRequestInfo.getLanguage();
	}

	/**
	 * Return the SAP password.
	 * @return the SAP password.
	 */
	public String getPassword() {

		return containerRequestInfo.getPassword();
	}

	/**
	 * Return the SAP user name.
	 * @return the SAP user name.
	 */
	public String getUserName() {

		return containerRequestInfo.getUserName();
	}

	/**
	 * Sets the SAP language value.
	 * @param language the new SAP language value.
	 */
	public void setLanguage(final String language) {
		containerRequestInfo.setLanguage(language);
	}

	/**
	 * Sets the SAP password value.
	 * @param password the new SAP password value.
	 */
	public void setPassword(final String password) {
		containerRequestInfo.setPassword(password);
	}

	/**
	 * Sets the SAP user name value.
	 * @param userName the new SAP user name value.
	 */
	public void setUserName(final String userName) {
		containerRequestInfo.setUserName(userName);
	}

	/**
	 * Return the SAP gw Host.
	 * @return the SAP gw Host.
	 */
	public String getGwHost() {
		return systemInfo.getGwHost();
	}

	/**
	 * Sets the SAP gw Host value.
	 * @param gwHost the new SAP gw Host value.
	 */
	public void setGwHost(final String gwHost) {
		systemInfo.setGwHost(gwHost);
	}

	/**
	 * Return the SAP gw Server.
	 * @return the SAP gw Server.
	 */
	public String getGwServer() {
		return systemInfo.getGwServer();
	}

	/**
	 * Sets the SAP gw Server value.
	 * @param gwServer the new SAP gw Server value.
	 */
	public void setGwServer(final String gwServer) {
		systemInfo.setGwServer(gwServer);
	}

	@Override
	public int hashCode() {
		// Hash and equality cover both the system settings and the container credentials. Both
		// change through the public setters, so finish configuring the factory before it is stored
		// in a hashed collection or compared with PasswordCredential factories.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((containerRequestInfo == null) ? 0 : containerRequestInfo.hashCode());
		result = PRIME * result + ((systemInfo == null) ? 0 : systemInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ManagedConnectionFactoryImpl other = (ManagedConnectionFactoryImpl)obj;
		if (containerRequestInfo == null) {
			if (other.containerRequestInfo != null) {
				return false;
			}
		} else if (!containerRequestInfo.equals(other.containerRequestInfo)) {
			return false;
		}
		if (systemInfo == null) {
			if (other.systemInfo != null) {
				return false;
			}
		} else if (!systemInfo.equals(other.systemInfo)) {
			return false;
		}
		return true;
	}

	/**
	 * Log the given <code>message</code> to the log writer and to the logger.
	 * @param message the message to be logged.
	 */
	private void logInfo(final String message) {
		// The log writer is optional; the message always reaches the logger.
		if (logWriter != null) {
			logWriter.println(message);
		}
		logger.info(message);
	}
}
