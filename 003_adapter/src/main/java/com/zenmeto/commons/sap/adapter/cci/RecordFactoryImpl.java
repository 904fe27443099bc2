package com.zenmeto.commons.sap.adapter.cci;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * RecordFactory: serves as a factory for creating JavaBeans Record instances.
 * This object is returned by the getRecordFactory() method of a
 * ConnectionFactory instance.
 * 
 * The following record format is used for record creation: <br>
 * <br>
 * SAP function table parameter:
 * 
 * <pre>
 *  createIndexedRecord(tableName);
 * </pre>
 * 
 * SAP function structure parameter:
 * 
 * <pre>
 *  createMappedRecord(structureName);
 * </pre>
 * 
 * 
 */
class RecordFactoryImpl implements RecordFactory {

    /**
     * Single instance
     */
    private static final RecordFactoryImpl insance = new RecordFactoryImpl();

    /**
     * Empty constructor, private
     */
    private RecordFactoryImpl() {
    }

    /**
     * Return the instance
     * 
     * @return Instance
     */
    public static RecordFactoryImpl getInsance() {
        // Created eagerly when the class is initialized, so every caller gets the same instance
        // without synchronization. The private constructor keeps it the only instance.
        return insance;
    }

    /**
     * Creates an IndexedRecrod. There are a number of different scenarios
     * associated with creating an indexed record. The current logical scenarios
     * are:<br>
     * <br>
     * All records that are returned from a function execution are acceptable
     * IndexedRecords, the structure of the record is known and filled during the
     * function execution.<br>
     * <br>
     * For Input records, the record is populated with the content and stored
     * directly in a function. The structure of the record should be known for
     * future data retrieval.
     * 
     * @param recordName
     *            Record or function name
     * @return indexed record.
     * @throws ResourceException
     *             if IndexedRecord creation fails
     */
    public IndexedRecord createIndexedRecord(String recordName) throws ResourceException {
        // The name only becomes the record name. InteractionImpl.execute finds the SAP table by
        // the key the record is stored under in the input MappedRecord, not by this name.
        return new IndexedRecordImpl(recordName);
    }

    /**
     * Creates and returns a MappedRecord
     * 
     * @param recordName
     *            Record or function name
     * @return MappedRecord mapped record structure
     * @throws ResourceException
     *             if MappedRecord creation fails
     */
    public MappedRecord createMappedRecord(String recordName) throws ResourceException {
        // The same rule applies here: the key in the enclosing record decides which structure is
        // filled. Each call returns a new record.
        return new MappedRecordImpl(recordName);
    }
}
