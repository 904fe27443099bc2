/*
 * Because it is itself an ArrayList, rows are added and read with the list methods, as the adapter
 * test does with items.add(row) and items.get(0). Equality and hashing come from the elements
 * alone, so the record name and short description do not affect them.
 */
package com.zenmeto.commons.sap.adapter.cci;

import java.util.ArrayList;

import javax.resource.cci.IndexedRecord;

/**
 * Record of values by position: a table, one MappedRecord a row.
 */
public class IndexedRecordImpl extends ArrayList implements IndexedRecord {

    private static final long serialVersionUID = 1L;

    private String recordName;

    private String recordShortDescription;

    public IndexedRecordImpl(String recordName) {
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
