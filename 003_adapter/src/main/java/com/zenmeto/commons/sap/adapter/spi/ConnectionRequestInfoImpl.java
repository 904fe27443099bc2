/*
 * Carries the sign-on values of one connection request and bases equality and hashing on all three
 * of them, so two requests can be compared as the same or different sign-ons. It is Serializable,
 * and it has a no-argument constructor plus setters, so it can also be filled property by
 * property.
 */
package com.zenmeto.commons.sap.adapter.spi;

import java.io.Serializable;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * Sign-on data of a connection request: language, user name and password. Two requests with the
 * same three values can share a managed connection.
 */
public class ConnectionRequestInfoImpl implements ConnectionRequestInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private String language;
	private String userName;
	private String password;

	public ConnectionRequestInfoImpl() {}

	public ConnectionRequestInfoImpl(final String language, final String userName, final String password) {
		this.language = language;
		this.userName = userName;
		this.password = password;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	@Override
	public int hashCode() {
		// Each value is folded in with the factor 31, and a null counts as 0, so equal requests
		// hash alike; with all three values null the result is 31*(31*(31*1+0)+0)+0 = 29791.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((language == null) ? 0 : language.hashCode());
		result = PRIME * result + ((userName == null) ? 0 : userName.hashCode());
		result = PRIME * result + ((password == null) ? 0 : password.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// The classes must match exactly, so an instance of a subclass never equals this one and
		// equals stays symmetric.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ConnectionRequestInfoImpl other = (ConnectionRequestInfoImpl) obj;
		return same(language, other.language) && same(userName, other.userName) && same(password, other.password);
	}

	/**
	 * Two nulls count as the same, and a null never equals a value.
	 */
	private static boolean same(final String a, final String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		// The password is left out, so logging a request does not print it.
		return "ConnectionRequestInfoImpl[language = " + language + ", userName = " + userName + "]";
	}
}
