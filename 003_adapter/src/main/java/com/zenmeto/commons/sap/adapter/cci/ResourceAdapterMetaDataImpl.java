/*
 * Answers the CCI metadata questions with fixed values from one instance, created when the class
 * loads and handed out by getInstance; the private constructor prevents others. Clients learn from
 * it that execute takes only an input record and returns the output, and that local transactions
 * can be demarcated.
 */
package com.zenmeto.commons.sap.adapter.cci;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * Information about the resource adapter: execute takes an input record only, and local
 * transactions are supported.
 */
public class ResourceAdapterMetaDataImpl implements ResourceAdapterMetaData {

    private static final ResourceAdapterMetaDataImpl instance = new ResourceAdapterMetaDataImpl();

    private ResourceAdapterMetaDataImpl() {
    }

    /**
     * Shared instance
     * 
     * @return the metadata
     */
    public static ResourceAdapterMetaDataImpl getInstance() {
        return instance;
    }

    public String getAdapterName() {
        return "SAP JCo resource adapter";
    }

    public String getAdapterShortDescription() {
        return "JCA 1.5 CCI resource adapter over SAP JCo";
    }

    public String getAdapterVendorName() {
        return "zenmeto";
    }

    public String getAdapterVersion() {
        return "1.0";
    }

    /**
     * Only InteractionSpecImpl is advertised, by its class name.
     */
    public String[] getInteractionSpecsSupported() {
        return new String[] {InteractionSpecImpl.class.getName()};
    }

    public String getSpecVersion() {
        return "1.5";
    }

    /**
     * False means the execute form that fills an output record supplied by the caller is not
     * offered; callers use the form that returns a new record.
     */
    public boolean supportsExecuteWithInputAndOutputRecord() {
        return false;
    }

    public boolean supportsExecuteWithInputRecordOnly() {
        return true;
    }

    public boolean supportsLocalTransactionDemarcation() {
        return true;
    }
}
