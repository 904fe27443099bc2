package com.zenmeto.commons.sap;

import com.sap.mw.jco.JCO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Transaction;
import org.springframework.transaction.support.ResourceHolderSupport;
import org.springframework.util.Assert;

/**
 * Session holder, wrapping a SAP session. 
 *
 */
public class SAPSessionHolder extends ResourceHolderSupport {

    /**
     * Key of the default session
     */
    private static final Object DEFAULT_KEY = new Object();

    /**
     * Synchronized map, but compound steps such as iterating values or size-then-containsKey must
     * still lock on the map itself, as getAnySession and doesNotHoldNonDefaultSession do. Capacity
     * 1 because the usual content is the single default entry.
     */
    private final Map sessionMap = Collections.synchronizedMap(new HashMap(1));

    private Transaction transaction;

    public SAPSessionHolder(JCO.Client session) {
        addSession(session);
    }

    public SAPSessionHolder(Object key, JCO.Client session) {
        addSession(key, session);
    }

    /**
     * Returns the default Connection, if any.
     * 
     * @return the current Connection, or <code>null</code> if none
     * @see #getClient(Object)
     */
    public JCO.Client getClient() {
        return getClient(DEFAULT_KEY);
    }

    /**
     * 
     * 
     * @param key
     *            the key to hold the Connection for
     * @return the current Connection, or <code>null</code> if none
     */
    public JCO.Client getClient(Object key) {
        return (JCO.Client) sessionMap.get(key);
    }

    /**
     * Returns the validated Connection for the default key.
     * 
     * @return the current Connection, or <code>null</code> if none
     */
    public JCO.Client getValidatedSession() {
        return getValidatedSession(DEFAULT_KEY);
    }

    /**
     * Returns the Connection for the given key, removing it from this holder
     * if it is no longer alive.
     * 
     * 
     * @param key
     * @return the current Connection, or <code>null</code> if none
     */
    public JCO.Client getValidatedSession(Object key) {
        JCO.Client session = (JCO.Client) sessionMap.get(key);
        if (session != null) {
            // A dead client is evicted on lookup, so later calls for the same key return null
            // instead of the stale client.
            if (!session.isAlive()) {
                sessionMap.remove(key);
                session = null;
            }
        }
        return session;
    }

    /**
     * Returns any Connection registered with this Holder.
     * Might return <code>null</code> if none registered.
     * 
     * @return any Connection registered with this Holder, or <code>null</code> if none registered
     */
    public JCO.Client getAnySession() {
        synchronized (this.sessionMap) {
            if (!this.sessionMap.isEmpty()) {
                // With several clients held, which one comes back is not defined, since HashMap
                // iteration order is unspecified.
                return (JCO.Client) this.sessionMap.values().iterator().next();
            }
            else {
                return null;
            }
        }
    }

    /**
     * Add the given Connection for the default key.
     * 
     * @param session the Connection
     * @see #DEFAULT_KEY
     */
    public void addSession(JCO.Client session) {
        addSession(DEFAULT_KEY, session);
    }

    /**
     * Add the given Connection to this holder.
     * 
     * 
     * @param key the key to associate the given Connection with
     * @param session the Connection
     */
    public void addSession(Object key, JCO.Client session) {
        // A null key or client raises IllegalArgumentException; adding under an existing key
        // replaces the previous client.
        Assert.notNull(key, "Key must not be null");
        Assert.notNull(session, "Session must not be null");
        this.sessionMap.put(key, session);
    }

    /**
     * Remove the Connection for the given key from this holder.
     * 
     * 
     * @param key the key to check for
     * @return the previous Connection associated with the key
     */
    public JCO.Client removeSession(Object key) {
        return (JCO.Client) this.sessionMap.remove(key);
    }

    /**
     * 
     * 
     * @param session
     * @return <code>true</code> if the given session is held in this resource
     */
    public boolean containsSession(JCO.Client session) {
        return this.sessionMap.containsValue(session);
    }

    /**
     * 
     * 
     * @return <code>true</code> if nothing is held in this resource
     */
    public boolean isEmpty() {
        return this.sessionMap.isEmpty();
    }

    /**
     * Return whether this holder doesn't holds a non-default Connection,
     * that is, whether it is empty or just holds a default Connection.
     * 
     * @return <code>true</code> if this holder doesn't holds a non-default Connection
     */
    public boolean doesNotHoldNonDefaultSession() {
        synchronized (this.sessionMap) {
            // True when the map is empty or its only entry is under DEFAULT_KEY; one non-default
            // entry makes it false.
            return this.sessionMap.isEmpty() ||
                (this.sessionMap.size() == 1 && this.sessionMap.containsKey(DEFAULT_KEY));
        }
    }

    /**
     * Set a transaction for the SAP session held by this resource holder.
     * 
     * 
     * @param transaction the transaction for the SAP session.
     */
    public void setTransaction(final Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * 
     * @return the transaction for the SAP session
     */
    public Transaction getTransaction() {
        return this.transaction;
    }

    public void clear() {
        // Resets the Spring holder state and drops the transaction; the held clients stay in the
        // map.
        super.clear();
        this.transaction = null;
    }
}
