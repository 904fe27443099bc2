package com.zenmeto.commons.sap.adapter.cci;

import com.sap.mw.jco.JCO;

import java.util.Iterator;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

import org.apache.log4j.Logger;

/**
 * Implementation of an interaction
 * 
 * 
 */
class InteractionImpl implements Interaction {

    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(InteractionImpl.class);
    
    /**
     * Connection associated to the interaction
     */
    private final ConnectionImpl connection;

    /**
     * Constructor
     * 
     * @param connection
     *            Connection associated to the interaction
     */
    InteractionImpl(ConnectionImpl connection) {
        logger.debug("connection = " + connection);
        // Held for the whole lifetime of the interaction. close does not release it.
        this.connection = connection;
    }

    /**
     * Clears warnings: Warnings are reported using ResourceWarning and intended
     * for coding errors and system related warnings. <br>
     * <br>
     * Since we don't intend to return warnings there is nothing to clear.
     * 
     * @throws ResourceException
     *             Exception
     */
    public void clearWarnings() throws ResourceException {
        // Since we don't intend to return warnings there is nothing to clear.
    }

    /**
     * Closes the Interaction instance at the application level.
     * 
     * @exception ResourceException
     *                Generic exception
     */
    public void close() throws ResourceException {
        // The interaction is closed at the application level at least
        // (There is no need to notify the managed connection to close it)
    }

    /**
     * Not supported, the two-argument version of execute() must be used.
     * 
     * @param interactionSpec
     *            InteractionSpec instance represents the target function's name
     *            to be executed.
     * @param record
     *            Input record
     * @param resultRecord
     *            Result record
     * @return never returns
     * @exception ResourceException
     *                Always, the operation is not supported
     */
    public boolean execute(InteractionSpec interactionSpec, Record record, Record resultRecord) throws ResourceException {

        // Always throws. Callers must use the two-argument execute, which builds and returns a new
        // result record.
        throw new javax.resource.NotSupportedException("Another overloaded version of execute() method should be used");

    }

    /**
     * Executes SAP functions where the input is a MappedRecord and result is a
     * Record. <br>
     * <br>
     * The method should at least be a valid MappedRecord. The structure for a
     * mappedRecord is defined as follows:<br>
     * <br>
     * <strong>Boolean attribute</strong>: the field name's key is the attribute
     * name and the field value is the boolean instance.<br>
     * <br>
     * <strong> String attribute</strong>: the field name's key is the attribute
     * name, the field value is the String instance.<br>
     * <br>
     * <strong>Date attribute</strong>: filed name's key is attribute name, the
     * field value is the Date instance.<br>
     * <br>
     * <strong>Internal table</strong>: the field name's key is the attribute
     * name for the table. The field value is an IndexedRecord instance. An
     * IndexedRecord instance represents a table, where the table name is being
     * used as the record name of the IndexedRecord instance. The record entries
     * of the IndexedRecord are each of one of the possible data types.<br>
     * <br>
     * <strong>Structure</strong>: the field name's key is the attribute name for
     * the structure. The field value is a MappedRecord instance. A MappedRecord
     * instance represents a structure (this can be nested), where the structure
     * name is being used as the record name of the MappedRecord instance. The
     * entries of the MappedRecord are of possible data types.<br>
     * <br>
     * In addition the filedName's key can also be a integer reflecting the index
     * within the SAP parameter list.<br>
     * <br>
     * The method should also return a record. The structure for the record is the
     * same as above
     * 
     * 
     * @param interactionSpec
     *            InteractionSpec instance represents the target function's name
     *            to be executed.
     * @param record
     *            Input MappedRecord to be used for passing in the parameters
     * @return the record generated from the received data
     * @throws ResourceException
     *             Exception
     * @exception IllegalArgumentException
     *                if the function is not found or the input is not a
     *                MappedRecord
     */
    public Record execute(InteractionSpec interactionSpec, Record record) throws ResourceException {
        logger.debug("interactionSpec = " + interactionSpec + ", record = " + record);
        // A null spec also fails this check and gives IllegalArgumentException.
        if (!(interactionSpec instanceof InteractionSpecImpl)) {
            throw new IllegalArgumentException("Argument interactionSpec is of wrong type, InteractionSpecImpl is expected.");
        }

        InteractionSpecImpl interactionSpecImpl = (InteractionSpecImpl) interactionSpec;
        // The function is created before the input record's type is checked, so a non-MappedRecord
        // input still causes a createFunction call first.
        JCO.Function function = this.connection.createFunction(interactionSpecImpl.getFunctionName());

        // createFunction returns null for an unknown name. That case ends in the
        // IllegalArgumentException at the bottom.
        if (function != null) {

            // Table parameters and import parameters are separate JCO lists. Which one receives a
            // value depends on the type of the value, not on its name.
            JCO.ParameterList tableList = function.getTableParameterList();
            JCO.ParameterList importList = function.getImportParameterList();

            if (record instanceof MappedRecord) {
                MappedRecord mapRecord = (MappedRecord) record;

                Iterator itr = mapRecord.entrySet().iterator();

                while (itr.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) itr.next();

                    Object key = mapEntry.getKey();
                    Object value = mapEntry.getValue();

                    // Keys address parameters by name (String) or by position (Integer). Entries
                    // with any other key type are skipped without error.
                    if (key instanceof String) {
                        String fieldName = (String) key;

                        // A MappedRecord value fills an import structure and an IndexedRecord
                        // fills a table parameter. Anything else is set as a scalar import field.
                        if (value instanceof MappedRecord) {
                            this.populateStructure(importList.getStructure(fieldName), (MappedRecord) value);
                        } else if (value instanceof IndexedRecord) {
                            this.populateTable(tableList.getTable(fieldName), (IndexedRecord) value);
                        } else {
                            this.populateRecord(importList, fieldName, value);
                        }
                    } else if (key instanceof Integer) {

                        int fieldId = ((Integer) key).intValue();

                        if (value instanceof MappedRecord) {
                            this.populateStructure(importList.getStructure(fieldId), (MappedRecord) value);
                        } else if (value instanceof IndexedRecord) {
                            this.populateTable(tableList.getTable(fieldId), (IndexedRecord) value);
                        } else {
                            this.populateRecord(importList, new Integer(fieldId), value);
                        }
                    }
                }

                // All input is copied into the function before this call. The export and table
                // lists are read only after it returns.
                this.connection.executeFunction(function);

                JCO.ParameterList exportList = function.getExportParameterList();

                // The result record has no name; callers look values up by parameter name.
                MappedRecord resultRecord = new MappedRecordImpl(null);

                if (exportList != null) {
                    this.populateMappedRecord(resultRecord, exportList);
                }

                // Re-read after execution so the tables returned by SAP are copied, not just the
                // input rows. Tables are put after exports, so a table with the same name as an
                // export field replaces it in the result.
                tableList = function.getTableParameterList();

                if (tableList != null) {
                    this.populateMappedRecord(resultRecord, tableList);
                }
                if(logger.isDebugEnabled()){
                    logger.debug("resultRecord: "+ resultRecord);
                }
                return resultRecord;

            } else {
                throw new IllegalArgumentException("Input record is not of type MappedRecord, current implementation accepts only MappedRecords");
            }
        } else {
            throw new IllegalArgumentException("Function is not found, " + interactionSpecImpl.getFunctionName());
        }
    }

    /**
     * Populates an CCI indexedRecord represented through inidexedRecord and sets
     * up its content with the data residing inside the <code>table</code> that
     * has been received from SAP.
     * 
     * @param indexedRecord
     *            IndexedRecord to populate
     * @param table
     *            Table object as created by the API
     */
    private void populateIndexedRecord(IndexedRecord indexedRecord, JCO.Table table) {

        // Each row is read at the table's current cursor, and the cursor is then advanced from the
        // first row, so row i lands at index i wherever the cursor was left.
        // Each row becomes a MappedRecord keyed by column name.
        table.firstRow();
        for (int i = 0; i < table.getNumRows(); i++) {
            MappedRecord mappedRecord = new MappedRecordImpl(null);

            for (int j = 0; j < table.getNumColumns(); j++) {
                mappedRecord.put(table.getName(j), table.getValue(j));
            }

            indexedRecord.add(mappedRecord);
            table.nextRow();
        }

    }

    /**
     * Converts <code>record</code> to a CCI record represented through
     * <code>mappedRecord</code>.
     * 
     * @param mappedRecord
     *            CCI mapped record
     * @param record
     *            JCO record
     * 
     */
    private void populateMappedRecord(MappedRecord mappedRecord, JCO.Record record) {

        // Recurses into structures and tables, so nested structures come back as nested records
        // named after their field. Scalar fields are put directly.
        for (int i = 0; i < record.getFieldCount(); i++) {
            String fieldName = record.getName(i);

            if (record.isStructure(i)) {
                MappedRecord nestedMappedRecord = new MappedRecordImpl(fieldName);
                this.populateMappedRecord(nestedMappedRecord, record.getStructure(i));
                mappedRecord.put(fieldName, nestedMappedRecord);
            } else if (record.isTable(i)) {
                IndexedRecord nestedIndexedRecord = new IndexedRecordImpl(fieldName);
                this.populateIndexedRecord(nestedIndexedRecord, record.getTable(i));
                mappedRecord.put(fieldName, nestedIndexedRecord);
            } else {
                mappedRecord.put(fieldName, record.getValue(i));
            }
        }

    }

    /**
     * Populates table. It appends a new row to <code>table</code> for every
     * CCI row contained in <code>indexRecord</code>.
     * 
     * @param table
     *            JCO internal table which is being populated
     * @param indexRecord
     *            CCI indexedRecord whose MappedRecord entries are copied into
     *            <code>table</code>
     */
    private void populateTable(JCO.Table table, IndexedRecord indexRecord) {

        Iterator itr = indexRecord.iterator();

        while (itr.hasNext()) {

            Object object = itr.next();

            if (object instanceof MappedRecord) {
                // The row is appended first so that populateTableRow writes into it. A
                // non-MappedRecord entry throws after earlier rows were already appended, which
                // leaves the table partly filled.
                table.appendRow();
                this.populateTableRow(table, (MappedRecord) object);
            } else {
                throw new IllegalArgumentException("Only MappedRecords are expected to be inside the indexRecord");
            }

        }

    }

    /**
     * Populates a table row received with the proper information.
     * 
     * @param table
     *            JCO internal table
     * @param mapRecord
     *            Mapped record attributes
     */
    private void populateTableRow(JCO.Table table, MappedRecord mapRecord) {

        Iterator itr = mapRecord.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) itr.next();

            // Keys follow the same String or Integer rule as in execute.
            this.populateRecord(table, mapEntry.getKey(), mapEntry.getValue());

        }
    }

    /**
     * Populates a JCO structure represented through <code>structure</code> with
     * the entries received through <code>mapRecord</code>
     * 
     * @param structure
     *            JCO structure to populate
     * @param mapRecord
     *            Mapped record with the data
     */
    private void populateStructure(JCO.Structure structure, MappedRecord mapRecord) {

        Iterator itr = mapRecord.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) itr.next();

            this.populateRecord(structure, mapEntry.getKey(), mapEntry.getValue());

        }
    }

    /**
     * Sets a single field of the JCO record, addressed by name or by index.
     * 
     * @param jcoRecord
     *            JCO Record
     * @param fieldName
     *            Field name (String) or field index (Integer)
     * @param fieldValue
     *            Value
     */
    private void populateRecord(JCO.Record jcoRecord, Object fieldName, Object fieldValue) {

        // A key that is neither String nor Integer leaves the record unchanged.
        if (fieldName instanceof String) {
            jcoRecord.setValue(fieldValue, (String) fieldName);
        } else if (fieldName instanceof Integer) {
            jcoRecord.setValue(fieldValue, ((Integer) fieldName).intValue());
        }

    }

    /**
     * Return the connection associated with this Interaction.
     * 
     * @return Connection
     */
    public Connection getConnection() {
        return this.connection;
    }

    /**
     * Returns a warning generated by a call to methods of Interaction.
     * 
     * @exception ResourceException
     *                Generic exception
     * @return ResourceWarning
     */
    public ResourceWarning getWarnings() throws ResourceException {
        // Always null, which is also why clearWarnings has nothing to clear.
        return null; // No warning is generated for the time being
    }

}
