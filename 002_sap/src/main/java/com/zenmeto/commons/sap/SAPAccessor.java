package com.zenmeto.commons.sap;

import com.sap.mw.jco.JCO;

import org.springframework.beans.factory.InitializingBean;

/**
 * Base class holding the SAP Client Object used to access SAP.
 *
 */
public class SAPAccessor implements InitializingBean{

    private JCO.Client client;

    /**
     * Defaults to false; this class only stores the flag and never reads it itself.
     */
    private boolean sessionTransacted = false;

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() {
        // Spring calls this after injection, so a missing client fails container startup instead
        // of the first SAP call.
        if (getClient() == null) {
            throw new IllegalArgumentException("Property 'client' is required");
        }

    }

    /**
     * @return the client
     */
    public JCO.Client getClient() {
        return client;
    }

    /**
     * @param client the client to set
     */
    public void setClient(JCO.Client client) {
        this.client = client;
    }

    /**
     * @return the sessionTransacted
     */
    public boolean isSessionTransacted() {
        return sessionTransacted;
    }

    /**
     * @param sessionTransacted the sessionTransacted to set
     */
    public void setSessionTransacted(boolean sessionTransacted) {
        this.sessionTransacted = sessionTransacted;
    }

}
