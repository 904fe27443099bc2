/*
 * Because it is itself a HashMap, fields are put and read by name, and a nested structure or table
 * goes in as a value, as HEADER and ITEMS do in the adapter test. Equality and hashing come from
 * the entries, not from the record name.
 */
package com.zenmeto.commons.sap.adapter.cci;

import java.util.HashMap;

import javax.resource.cci.MappedRecord;

/**
 * Record of values by key: a structure or parameter list, keyed by field name.
 */
public class MappedRecordImpl extends HashMap implements MappedRecord {

    private static final long serialVersionUID = 1L;

    private String recordName;

    private String recordShortDescription;

    public MappedRecordImpl(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordName() {
        return this.recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordShortDescription() {
        return this.recordShortDescription;
    }

    public void setRecordShortDescription(String recordShortDescription) {
        this.recordShortDescription = recordShortDescription;
    }
}
