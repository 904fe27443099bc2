package com.zenmeto.commons.sap.adapter.spi;

/**
 * Holds SAP configuration information for connectivity
 */
public class ConnectionSystemInfo {

	/**
	 * The public class constructor.
	 */
	public ConnectionSystemInfo() {}

	/**
	 * Every field may stay null; equals, hashCode and toString all accept null values.
	 */
	private String client;
	private String host;
	private String systemNumber;
	/**
	 * repositoryName takes no part in equals or hashCode, so two infos that differ only in it
	 * compare equal and hash alike.
	 */
	private String repositoryName;

	/**
	 * The gateway fields have public accessors, while the other fields are package-private.
	 */
	private String gwHost;
	private String gwServer;

	String getClient() {
		return client;
	}

	void setClient(final String client) {
		this.client = client;
	}

	String getHost() {
		return host;
	}

	void setHost(final String host) {
		this.host = host;
	}

	String getSystemNumber() {
		return systemNumber;
	}

	void setSystemNumber(final String port) {
		this.systemNumber = port;
	}

	/**
	 * Returns the SAP repositoryName value.
	 * @return the SAP repositoryName value.
	 */
	String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * Sets the SAP repositoryName value.
	 * @param repositoryName the SAP repositoryName value.
	 */
	void setRepositoryName(final String repositoryName) {
		this.repositoryName = repositoryName;
	}

	/**
	 * Returns the SAP gw Host value.
	 * @return the SAP gw Host value.
	 */
	public String getGwHost() {
		return gwHost;
	}

	/**
	 * Sets the SAP gwHost value.
	 * @param gwHost the SAP gwHost value.
	 */
	public void setGwHost(final String gwHost) {
		this.gwHost = gwHost;
	}

	/**
	 * Returns the SAP gw Server value.
	 * @return the SAP gw Server value.
	 */
	public String getGwServer() {
		return gwServer;
	}

	/**
	 * Sets the SAP gwServer value.
	 * @param gwServer the SAP gwServer value.
	 */
	public void setGwServer(final String gwServer) {
		this.gwServer = gwServer;
	}

	@Override
	public int hashCode() {
		// Folds client, host, systemNumber, gwHost and gwServer in that order, with null counting
		// as 0. With all five null the result is 31^5 = 28629151. All fields are mutable, so a
		// change after the object is used as a hash key moves it to another bucket.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((client == null) ? 0 : client.hashCode());
		result = PRIME * result + ((host == null) ? 0 : host.hashCode());
		result = PRIME * result + ((systemNumber == null) ? 0 : systemNumber.hashCode());

		result = PRIME * result + ((gwHost == null) ? 0 : gwHost.hashCode());
		result = PRIME * result + ((gwServer == null) ? 0 : gwServer.hashCode());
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
		// Requires the exact same class, so a subclass instance never equals a
		// ConnectionSystemInfo.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ConnectionSystemInfo other = (ConnectionSystemInfo)obj;
		if (client == null) {
			if (other.client != null) {
				return false;
			}
		} else if (!client.equals(other.client)) {
			return false;
		}

		if (host == null) {
			if (other.host != null) {
				return false;
			}
		} else if (!host.equals(other.host)) {
			return false;
		}

		if (systemNumber == null) {
			if (other.systemNumber != null) {
				return false;
			}
		} else if (!systemNumber.equals(other.systemNumber)) {
			return false;
		}

		if (gwHost == null) {
			if (other.gwHost != null) {
				return false;
			}
		} else if (!gwHost.equals(other.gwHost)) {
			return false;
		}

		if (gwServer == null) {
			if (other.gwServer != null) {
				return false;
			}
		} else if (!gwServer.equals(other.gwServer)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("ConnectionSystemInfo[");
		buffer.append("client = ").append(client);
		buffer.append(" host = ").append(host);
		buffer.append(" systemNumber = ").append(systemNumber);
		// repositoryName is shown here even though equality ignores it.
		buffer.append(" repositoryName = ").append(repositoryName);

		buffer.append(" gwHost = ").append(gwHost);
		buffer.append(" gwServer = ").append(gwServer);
		buffer.append("]");
		return buffer.toString();
	}

}
