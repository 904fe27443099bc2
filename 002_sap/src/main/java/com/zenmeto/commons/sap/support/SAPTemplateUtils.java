/*
 * Maps between Java objects and SAP JCo function calls, driven by mapping metadata. Before a call,
 * prepareFunctionInput, prepareFunctionInputList and handleFieldSelection write import parameters,
 * import structures or tables, and 'X' selection flags. After the call, checkReturnStructure
 * throws on an error RETURN type, and parseOutput or parseOutputList build one entity or a list of
 * entities from the export and table parameters. Every property copy goes through mapOneField. It
 * calls a typed getter on the JCO.Field through a MethodInvoker and writes a declared field by
 * reflection. Both the invoker and the Field are kept in one static cache shared by all callers.
 */
package com.zenmeto.commons.sap.support;

import com.zenmeto.commons.sap.SimpleReflectionCache;
import com.zenmeto.commons.sap.mapping.SapBapiMapping;
import com.zenmeto.commons.sap.mapping.SapFieldMapping;
import com.zenmeto.commons.sap.mapping.SapInput;
import com.zenmeto.commons.sap.mapping.SapJcoMappingException;
import com.zenmeto.commons.sap.mapping.SapListMapping;
import com.zenmeto.commons.sap.mapping.SapStructureMapping;
import com.zenmeto.commons.sap.mapping.SapType;
import com.sap.mw.jco.JCO;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.util.MethodInvoker;

/**
 * All members are static; the only shared state is the logger and the reflection cache, which
 * every thread uses.
 */
public class SAPTemplateUtils {

	private static final Logger logger = Logger.getLogger(SAPTemplateUtils.class);

	/**
	 * Keyed by SapFieldMapping, it holds the getter invoker and the entity Field for each mapping,
	 * so reflection lookups happen once per mapping.
	 */
	private static SimpleReflectionCache reflectionCache = new SimpleReflectionCache();

	/**
	 * Written into a field-selection structure to mark a field as requested.
	 */
	private static final char SELECTED = 'X';
	
	/**
	 * Sets the import parameters to the function.
	 * 
	 * @param sapBapiMapping Metadata
	 * @param input Input
	 * @param function Function to call.
	 */
	public static void prepareFunctionInput(SapBapiMapping sapBapiMapping, Map input, JCO.Function function) {
		// Walks the declared inputs in mapping order; entries in the input map that are not
		// declared are never sent.
		for (int j = 0; j < sapBapiMapping.getInput().size(); j++) {
			SapInput sapInput = (SapInput) sapBapiMapping.getInput().get(j);
			
			Object value = input.get(sapInput.getName());
            // A null value or a blank string counts as missing. A required input then takes its
            // non-empty default or throws. An optional one is passed on as null. For example,
            // CUSTOMER="  " with a required default "0001" sends "0001".
            if(value == null || (value instanceof String && ((String) value).trim().length() == 0)){
            	if (sapInput.isRequired()) {
					if (sapInput.getDefaultValue() != null && sapInput.getDefaultValue().length() > 0) {
						value = sapInput.getDefaultValue();
					} else {
						throw new SapJcoMappingException("Falta parametro de entrada '"
								+ sapInput.getName() + "' (es obligatorio y no se le asigno ningun valor )");
					}
            	}
            }

			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer("Seteando parametro de entrada  '").append(sapInput.getName())
						.append("' a '").append(value).append("'"));
			}

			// Reached for optional missing inputs as well, so those parameters are set to null
			// rather than skipped.
			function.getImportParameterList().setValue(value, sapInput.getName());
		}
	}
	

	/**
	 * Sets the import list parameters to the function.
	 * 
	 * @param inputListMappings
	 *            Metadata
	 * @param function Function to call.
	 */
	@SuppressWarnings("unchecked")
	public static void prepareFunctionInputList(List inputListMappings, JCO.Function function, Map input) {

		// A null mapping list leaves the tables and structures untouched.
		if (inputListMappings != null) {
			JCO.ParameterList tableList = function.getTableParameterList();
			Iterator inputListIterator = inputListMappings.iterator();
			while (inputListIterator.hasNext()) {
				SapListMapping inputListMapping = (SapListMapping) inputListIterator.next();
				// The parameter's kind on the function decides the path: a table parameter gets
				// rows appended, anything else is treated as an import structure.
				if (isTable(function, inputListMapping.getName())) {
					processTable(input, tableList, inputListMapping);
				} else {
					processInputList(function, input, inputListMapping);
				}
			}
		}
	}

	/* Copies the input values into the import structure */
	@SuppressWarnings("unchecked")
	private static void processInputList(JCO.Function function, Map input, SapListMapping inputListMapping) {
		JCO.ParameterList importParameter = function.getImportParameterList();
		JCO.Structure structure = importParameter.getStructure(inputListMapping.getName());
		Map properties = null;
		// A nested map stored under the structure name supplies its fields. Without one, the whole
		// top-level input map is used, so every top-level key is written as a field of the
		// structure.
		if (input.get(inputListMapping.getName()) != null) {
			properties = ((Map) input.get(inputListMapping.getName()));
		} else {
			properties = input;
		}

		Iterator entrySetIterator = properties.entrySet().iterator();
		while (entrySetIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) entrySetIterator.next();
			// Keys and values pass through String.valueOf, so a null value is written as the text
			// "null".
			structure.setValue(String.valueOf(entry.getValue()), String.valueOf(entry.getKey()));
		}
	}

	/* Appends the input values as rows of the input table */
	@SuppressWarnings("unchecked")
	private static void processTable(Map input, JCO.ParameterList tableList, SapListMapping inputListMapping) {
		JCO.Table inputTable = tableList.getTable(inputListMapping.getName());

		if (inputTable == null) {
			throw new SapJcoMappingException("Input table '" + inputListMapping.getName() + "' doesn't exist");
		} else {
			// The input under the table name must be a Collection; when it is null, no rows are
			// added.
			Collection inputValues = (Collection) input.get(inputListMapping.getName());
			if (inputValues != null) {
				Iterator valueIterator = inputValues.iterator();
				while (valueIterator.hasNext()) {
					Object value = valueIterator.next();
					// appendRow moves the cursor to the new row, so the following setValue calls
					// fill that row.
					inputTable.appendRow();
					// A Map element fills columns by key; any other element fills only the
					// primary-key column. For example, ["A","B"] gives two rows whose key column
					// holds A and B.
					if (value instanceof Map) {
						Map fields = (Map) value;

						Iterator entrySetIterator = fields.entrySet().iterator();
						while (entrySetIterator.hasNext()) {
							Map.Entry entry = (Map.Entry) entrySetIterator.next();
							inputTable.setValue(String.valueOf(entry.getValue()), String.valueOf(entry
									.getKey()));
						}
					} else {
						inputTable.setValue(String.valueOf(value), inputListMapping.getPrimaryKey());
					}
				}
			}
		}
	}

	private static boolean isTable(JCO.Function function, String name) {
		try {
			// A JCO.Exception for an unknown name becomes false, which sends the mapping to the
			// import-structure path.
			return function.getTableParameterList().isTable(name);
		} catch (JCO.Exception e) {
			return false;
		}
	}

	/**
	 * Sets the field selection parameters to the function.
	 * 
	 * @param fieldSelection Metadata
	 * @param function Function to call
	 * @param sapBapiMapping Metadata for the bapi
	 */
	public static void handleFieldSelection(SapListMapping fieldSelection, JCO.Function function,
			SapBapiMapping sapBapiMapping, String profile) {
		// Without a field-selection mapping, no flags are set.
		if (fieldSelection != null) {
			JCO.Structure fieldSelectionStructure = function.getImportParameterList().getStructure(
					fieldSelection.getName());

			// The selected fields depend on the profile; a null result means no restriction for
			// that profile.
			Collection selectedFields = sapBapiMapping.getFieldSelection(profile);

			if (selectedFields == null) {
				// With no restriction, every field of the selection structure is flagged.
				JCO.FieldIterator iterator = fieldSelectionStructure.fields();
				while (iterator.hasNextFields()) {
					final JCO.Field field = iterator.nextField();
					field.setValue(SELECTED);
				}
			} else {
				Iterator i = selectedFields.iterator();
				while (i.hasNext()) {
					Object value = i.next();
					fieldSelectionStructure.setValue(SELECTED, String.valueOf(value));
				}
			}
		}
	}

	/**
	 * Checks the message type of the RETURN structure, if present.
	 * 
	 * @throws DataRetrievalFailureException If type of message is an error
	 */
	public static void checkReturnStructure(JCO.Function function) throws DataRetrievalFailureException {

		// RETURN is looked up only among the export parameters.
		if (function.getExportParameterList() != null && function.getExportParameterList().hasField("RETURN")) {
			JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
			// An empty type, S or W passes; any other type, such as E, throws with text like "E:
			// <message>".
			if (!"".equals(returnStructure.getString("TYPE")) && !"S".equals(returnStructure.getString("TYPE"))
					&& !"W".equals(returnStructure.getString("TYPE"))) {
				throw new DataRetrievalFailureException(new StringBuffer(returnStructure.getString("TYPE")).append(
						": ").append(returnStructure.getString("MESSAGE")).toString());
			}
		}
	}

	/**
	 * Builds one entity per row index; the i-th entity takes row i of every output table, capped
	 * by numMaxRegistros.
	 */
	@SuppressWarnings("unchecked")
	public static List parseOutputList(JCO.Function function,
			List listOutputListMapping, SapBapiMapping sapBapiMapping,
			SapListMapping fieldSelection, Class persistentObject,
			Integer numMaxRegistros) throws IllegalAccessException,
			InstantiationException {

		// The row count comes from the largest output table, or is 1 for an initialized non-table
		// field.
		int maxResultados = getMaxResultados(function, listOutputListMapping,
				numMaxRegistros);

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer("Maximo numero de registros  '")
					.append(maxResultados).append("' para '")
					.append(persistentObject.getName()).append("'"));
		}

		List results = new ArrayList();

		for (int i = 0; i < maxResultados; i++) {

			// persistentObject needs an accessible no-argument constructor.
			Object entity = persistentObject.newInstance();

			Iterator itr = listOutputListMapping.iterator();

			while (itr.hasNext()) {

				SapListMapping outputListMapping = (SapListMapping) itr.next();

				JCO.Field outputField = getField(function, outputListMapping.getName());

				if (outputField != null) {

					if (outputField.isTable()) {

						// Positions the table cursor on row i, or returns null when the table is
						// empty.
						JCO.Table outputList = checkAndGetTable(
								outputField, i);

						if (outputList != null) {

							String pkField = outputListMapping.getPrimaryKey();

							String pkValue = outputList
									.getString(pkField);

							// A null key value skips this mapping for the current entity only.
							if (pkValue == null) {
								continue;
							}

							// Null when the name has no mapping or only excluded ones, and then
							// nothing is copied.
							SapStructureMapping sapStructureMapping = getSapStructureMapping(
									sapBapiMapping, outputListMapping.getName());

							if (sapStructureMapping != null) {
								// single o multiple map: a list of maps is filtered by its key below
								if (!sapStructureMapping.isListOfMaps()
										&& sapStructureMapping.getName()
										.equalsIgnoreCase(
												outputListMapping.getName())) {

									// Copies the fields of the current row (row i) into the
									// entity.
									mapRecordToEntity(persistentObject,
											entity, outputList,
											sapStructureMapping);

								} else if (sapStructureMapping.isListOfMaps()) {
									// Fetches the same table again to put the cursor back on row i
									// before filtering.
									JCO.Table table = checkAndGetTable(
											outputField, i);
									if (table.getNumRows() == 0) {
										if (logger.isDebugEnabled()) {
											logger.debug(new StringBuffer(
													"Multiple result table contains no rows: ")
													.append(table.getName())
													.toString());
										}
										continue;
									}

									// Collects every row sharing the key of row i. With keys 100,
									// 100 and 200, the entity for row 0 receives rows 0 and 1.
									JCO.Table filteredTable = filterTable(
											table, pkField, pkValue);
									if (filteredTable.getNumRows() == 0) {
										if (logger.isDebugEnabled()) {
											logger.debug(new StringBuffer(
													"Filtered result table contains no rows: ")
													.append(table.getName())
													.append("; filtered on key: ")
													.append(pkField)
													.append("=")
													.append(pkValue)
													.toString());
										}
										continue;
									}

									// Each filtered row sets one property, chosen by its key
									// field.
									convertMap(filteredTable, entity,
											sapStructureMapping,
											persistentObject);
								} else if (sapStructureMapping.isList()) {

									mapRecordToEntity(persistentObject,
											entity, outputList,
											sapStructureMapping);

								}
							}

						}
					} else {
						// A non-table output is copied from its structure, so the same values land
						// in every entity of the list.
						mapRecordToEntity(persistentObject, entity,
								outputField.getStructure(),
								getSapStructureMapping(sapBapiMapping,
										outputListMapping.getName()));
					}
				}
			}

			// Invoke InitializingBean's afterPropertiesSet method if required
			if (entity != null
					&& entity instanceof InitializingBean) {
				try {
					((InitializingBean) entity).afterPropertiesSet();
				} catch (Exception e) {
					// Any failure in afterPropertiesSet is wrapped, which stops building the rest
					// of the list.
					throw new DataRetrievalFailureException(
									"Encountered problems while executing "
											+ "'afterPropertiesSet' on value bean",
									e);
				}
			}

			// An entity is added even when no mapping wrote to it.
			results.add(entity);
		}
		return results;
	}

	/**
	 * When several non-excluded mappings share a name, the last one in the list is returned.
	 */
	private static SapStructureMapping getSapStructureMapping(
			SapBapiMapping sapBapiMapping, String outputListName) {
		SapStructureMapping sapStructureMapping = null;
		for (int j = 0; j < sapBapiMapping.getStructures().size(); j++) {
			SapStructureMapping tmpSapStructure = (SapStructureMapping) sapBapiMapping
					.getStructures().get(j);
			if (!tmpSapStructure.isExcluded()
					&& tmpSapStructure.getName().equals(outputListName)) {
				sapStructureMapping = (SapStructureMapping) sapBapiMapping
						.getStructures().get(j);
			}
		}
		return sapStructureMapping;
	}

	/**
	 * Returns the largest row count among the output tables, capped by numMaxResultados, which
	 * must be non-null. Tables of 30 and 12 rows with a cap of 20 give 20.
	 */
	private static int getMaxResultados(JCO.Function function,
			List listoutputMapping, Integer numMaxResultados) {
		int maxResultados = 0;

		Iterator itr = listoutputMapping.iterator();

		while (itr.hasNext()) {
			SapListMapping outputListMapping = (SapListMapping) itr.next();
			JCO.Field outputField = getField(function, outputListMapping
					.getName());
			if (outputField == null) {
				continue;
			}
			if (outputField.isTable()) {
				// Row 0 is requested only to get the table; null means it is empty.
				JCO.Table outputList = checkAndGetTable(
						outputField, 0);

				if (outputList != null && outputList.getNumRows() > maxResultados) {
					maxResultados = outputList.getNumRows();
				}
			} else {
				logger
						.info("outputField.isInitialized()--> " + outputField.isInitialized());
				logger
						.info("outputField.isActive()--> " + outputField.isActive());
				logger
						.info("outputField.isOptional()--> " + outputField.isOptional());
				logger
						.info("outputField.isExport()--> " + outputField.isExport());
				logger
						.info("outputField.isImport()--> " + outputField.isImport());
				logger
						.info("outputField.isStructure()--> " + outputField.isStructure());
				// An initialized non-table field returns 1 at once, ignoring later tables and the
				// cap.
				if (outputField.isInitialized()) {
					return 1;
				}
			}
		}

		// Applies the cap after all tables have been counted.
		if (maxResultados > numMaxResultados.intValue())
			return numMaxResultados.intValue();
		else
			return maxResultados;
	}

	/**
	 * Parses the output parameters of the function.
	 * 
	 * @param sapBapiMapping Metadata for this bapi
	 * @param function Function called
	 * @param fieldSelection Fields retrieved in the output
	 * @param persistentObject Class of the returned object (scalar or entity)
	 * @return Object mapped from the function response parameters
	 * @throws IllegalAccessException If error mapping output structure
	 * @throws InstantiationException If persistent class can not be instantiate
	 * @throws DataRetrievalFailureException If a mapped field is not found in the
	 *         function output.
	 * @throws SapJcoMappingException If error mapping fields
	 */
	public static Object parseOutput(SapBapiMapping sapBapiMapping,
			SapListMapping fieldSelection, JCO.Function function,
			Class persistentObject) throws IllegalAccessException, InstantiationException {

		// One entity is created up front, and each mapped structure fills part of it.
		Object entity = persistentObject.newInstance();
		for (int j = 0; j < sapBapiMapping.getStructures().size(); j++) {

			SapStructureMapping sapStructureMapping = (SapStructureMapping) sapBapiMapping
					.getStructures().get(j);

			// Skips excluded mappings and the field-selection structure, which is an import
			// parameter rather than output.
			if (!sapStructureMapping.isExcluded()
					&& (fieldSelection == null || !sapStructureMapping
							.getName().equals(fieldSelection.getName()))) {
				JCO.Field field = getField(function, sapStructureMapping
						.getName());
				if (field == null) {
					// Every non-excluded mapping must match an export or table parameter, or the
					// whole parse fails.
					throw new DataRetrievalFailureException("Field " + sapStructureMapping.getName()
							+ " not found in resultset");
				}

				// single or multiple map
				if (sapStructureMapping.isMap()) {
					// should be a table
					if (!field.isTable()) {
						throw new SapJcoMappingException("Field "
								+ sapStructureMapping.getName()
								+ " is mapped as table but ist one");
					}
					JCO.Table table = field.getTable();
					// An empty map table leaves the entity's properties at their defaults.
					if (table.getNumRows() > 0) {
						// convert to single
						convertMap(table, entity, sapStructureMapping,
								persistentObject);
					} else if (logger.isDebugEnabled()) {
						logger.debug(new StringBuffer(
								"Single result table contains no rows: ").append(
								table.getName()).toString());
					}
				// list of complex objects
				} else if (sapStructureMapping.isEntity()) {
					if (!field.isTable()) {
						throw new SapJcoMappingException("Field "
								+ sapStructureMapping.getName()
								+ " is mapped as table but ist one");
					}
					JCO.Table table = field.getTable();
					if (table.getNumRows() > 0) {						 
						// A collection name is required only when the table has rows.
						if(sapStructureMapping.getCollectionName() == null)
							throw new SapJcoMappingException("Entity mapping defined for structure " + 
									sapStructureMapping.getName()  + " but no collection specified in parent entity");			
						List collection = new ArrayList(table.getNumRows());
						try {
							// The child class is loaded by the name given in the mapping.
							Class entityClass = Class.forName(sapStructureMapping.getEntityClass());
							// The do/while starts at the first row and advances with nextRow,
							// creating one child per row; the table is known to be non-empty here.
							table.firstRow();
							do{
								Object childEntity = instantiate(entityClass); 
								mapRecordToEntity(entityClass, childEntity, table, sapStructureMapping);
								collection.add(childEntity);
							}while(table.nextRow());
							// BeanUtils sets the list through the parent's property setter, not by
							// direct field access.
							BeanUtils.setProperty(entity, sapStructureMapping.getCollectionName(), collection);
						} catch (InvocationTargetException e) {
							throw new SapJcoMappingException("Error mapping entity collection "
									+ sapStructureMapping.getCollectionName(), e);
						} catch (ClassNotFoundException e) {
							throw new SapJcoMappingException("Can not find entity class " + sapStructureMapping.getEntityClass(), e);
						}
					} else {
						logger.info("No rows for entity collection "
								+ sapStructureMapping.getName());						
					}																		
				// single field or structure
				} else if (!field.isStructure()) {
					// A scalar export parameter is read from the export list using only the first
					// field mapping of the structure.
					JCO.Record record = function.getExportParameterList();
					mapOneField(persistentObject, entity, record,
							(SapFieldMapping) sapStructureMapping.getFields()
									.iterator().next());
				} else {
					// Copies each mapped field of the export structure into the entity.
					JCO.Record record = field.getStructure();
					mapRecordToEntity(persistentObject, entity, record,
							sapStructureMapping);
				}
			}
		}

		// Invoke InitializingBean's afterPropertiesSet method if required
		if (entity != null && entity instanceof InitializingBean) {
			try {
				((InitializingBean) entity).afterPropertiesSet();
			} catch (Exception e) {
				throw new DataRetrievalFailureException(
						"Encountered problems while executing "
								+ "'afterPropertiesSet' on value bean", e);
			}
		}
		return entity;
	}

	/**
	 * Returns the field from the JCO function. It checks the EXPORT parameters
	 * of the function first and then the TABLE parameters.
	 * 
	 * @param name Field name.
	 * @return JCO.Field
	 */
	protected static JCO.Field getField(JCO.Function function, String name) {
		// The export list is checked before the table list, so a name present in both resolves to
		// the export field.
		JCO.ParameterList output = function.getExportParameterList();
		if (output != null && output.hasField(name)) {
			return output.getField(name);
		}

		output = function.getTableParameterList();
		if (output != null && output.hasField(name)) {
			return output.getField(name);
		}

		return null;
	}
	
	private static JCO.Table checkAndGetTable(
			JCO.Field field, int row) throws SapJcoMappingException {
		// Called only for fields expected to be tables; any other field type throws.
		if (!field.isTable()) {
			throw new SapJcoMappingException("Field " + field.getName()
					+ " is mapped as table but isn't one");
		}

		JCO.Table table = field.getTable();

		// Null tells callers there is nothing to map for this table.
		if (table.isEmpty()) {
			return null;
		}
		table.firstRow();

		// Advances from the first row to the requested index; for example, row 2 means firstRow
		// followed by two nextRow calls.
		for (int i = 0; i < row; i++) {
			table.nextRow();
		}

		return table;
	}

	private static JCO.Table filterTable(JCO.Table table,
			String pkField, String pkValue) {
		// The new table shares the source's metadata but holds its own rows.
		JCO.Table subTable = new JCO.Table(table.getMetaData());
		
		// The source must have at least one row, and its cursor is left past the last match.
		table.firstRow();
		do {
			// Compares the key column as a string and copies every column by index into a new row.
			if (pkValue.equals(table.getString(pkField))) {
				subTable.appendRow();
				for (int counter = 0; counter < table.getNumColumns(); counter++) {
					subTable.setValue(table.getValue(counter), counter);
				}
			}
		} while(table.nextRow());
		
		return subTable;
	}
	

	/**
	 * Maps an entity with the content of the sap record based on the mapping metadata.
	 * 
	 * @param entityDef Class def of the entity to populate
	 * @param entity Entity to populate
	 * @param record Record from the function response parameters
	 * @param structureMapping Metadata information for this structure
	 */
	protected static void mapRecordToEntity(Class entityDef,
			Object entity, JCO.Record record, SapStructureMapping structureMapping) 
	{
		// Maps the fields in mapping order; the first failure stops the rest.
		Iterator fieldsIt = structureMapping.getFields().iterator();
		while (fieldsIt.hasNext()) {
			SapFieldMapping sapFieldMapping = (SapFieldMapping) fieldsIt.next();
			mapOneField(entityDef, entity, record, sapFieldMapping);
		}
	}
	
	/**
	 * Populate one property from a JCO Record.
	 * 
	 * 
	 * @param entityDef class definition of the POJO that is being populated.
	 * @param entity POJO that contains the property that will be populated.
	 * @param record Record containing the information to set.
	 * @param sapFieldMapping Mapping information.
	 */
	@SuppressWarnings("unchecked")
	protected static void mapOneField(Class entityDef, Object entity, JCO.Record record,
			SapFieldMapping sapFieldMapping) {
		try {
			if (logger.isDebugEnabled()) { 
				logger.debug(new StringBuffer().append("Mapping property '")
						.append(sapFieldMapping.getPropertyName()).append("' from field '")
						.append(sapFieldMapping.getFieldName()).append("'").toString());
			}

			// The invoker is built and cached on the first use of a mapping and reused afterwards.
			MethodInvoker invoker = reflectionCache.getCachedInvoker(sapFieldMapping);

			JCO.Field sapField = record.getField(sapFieldMapping.getFieldName());

			if (invoker == null) {

				// The mapping type picks the getter, named "get" followed by the type's name, on
				// the field's runtime class.
				SapType type = SapType.getEnum(sapFieldMapping.getType());
				if (type == null) {
					throw new SapJcoMappingException("Invalid type '" + sapFieldMapping.getType() + "'");
				}
				
				invoker = new MethodInvoker();
				invoker.setTargetClass(sapField.getClass());
				invoker.setTargetMethod(new StringBuffer("get").append(type.getName()).toString());

				// Now cache the reference to the method invoker
				reflectionCache.cacheInvoker(sapFieldMapping, invoker);
			}

			Object value = null;

			// Get access to the method invoker to do the work
			synchronized (invoker) {
				invoker.setTargetObject(sapField);
				invoker.prepare();
				try {
					value = invoker.invoke();
				} catch (InvocationTargetException e) {
					// The field's own value tells an empty or "?" value, left unset, from one that
					// does not convert, which fails like any other error of the getter.
					value = sapField.getValue();
					String stringValue = String.valueOf(value);
					if (JCO.ConversionException.class.equals(e
							.getTargetException().getClass())) {
						// The exception class must be exactly ConversionException; a non-empty
						// value other than "?" rethrows it.
						if (value != null && stringValue.length() != 0 && !"?".equalsIgnoreCase(stringValue)) {
							throw (JCO.ConversionException) e
									.getTargetException();
						}
						value = null;
					} else {
						// Other getter failures propagate to the outer catch, which wraps them.
						throw e;
					}
				}
			}

			String stringValue = String.valueOf(value);

			// Null, empty or "?" values leave the property untouched, so it keeps the entity's own
			// default.
			if (value != null && stringValue.length() > 0 && !"?".equals(stringValue)) {

				Field classField = reflectionCache.getCachedField(sapFieldMapping);
				// The mapping carries the class of its mapping file, not that of the entity of
				// its structure, so a cached field of another class is looked up again.
				if (classField == null || classField.getDeclaringClass() != entityDef) {
					// getDeclaredField finds only fields declared on entityDef itself, not
					// inherited ones; a missing field fails as a mapping error.
					classField = entityDef.getDeclaredField(sapFieldMapping.getPropertyName());
					classField.setAccessible(true);
					// The cache is overwritten, so a mapping used with two alternating classes is
					// looked up again on each switch.
					reflectionCache.cacheField(sapFieldMapping, classField);
				}
				// The getter's result is assigned as is, so the field's type must accept it.
				classField.set(entity, value);
			}
		} catch (Exception e) {
			// Every failure is logged and rethrown with the property name.
			String msg = new StringBuffer("Error mapping property '")
					.append(sapFieldMapping.getPropertyName()).append("'")
					.toString();
			logger.error(msg, e);
			throw new SapJcoMappingException(msg, e);
		}
	}

	/**
	 * Populate a mapped entity, one property per table row.
	 * 
	 * @param table Table whose rows hold the key/value pairs
	 * @param entity Entity to populate
	 */
	protected static void convertMap(JCO.Table table, Object entity, SapStructureMapping sapStructureMapping, Class persistentObject) {
		// Requires a non-empty table. Each row's key column selects a field mapping, which then
		// reads from that same row. For example, a row with key NAME fills the property mapped
		// under NAME.
		table.firstRow();
		do {
			String currentKey = table.getString(sapStructureMapping.getKeyField());
			SapFieldMapping fieldMapping = (SapFieldMapping) sapStructureMapping.getFieldsMap().get(currentKey);
			if (fieldMapping != null) {
				mapOneField(persistentObject, entity, table, fieldMapping);
			} else if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer("No field mapping found for map structure or field is primary key of list_of_maps; key=").
						append(currentKey).
						toString());
			}
		} while (table.nextRow());		
	}

	
	/**
	 * For a name containing '$', the part before the first '$' is the outer class. A new instance
	 * of it, made with its no-argument constructor, is passed to the public constructor that takes
	 * the outer class.
	 */
	private static Object instantiate(Class clazz) throws InstantiationException {
		try {
			// check if we have to deal with inner classes
	        if (clazz.getName().indexOf("$") > 0) {
	            String parentClassname = clazz.getName().
	                substring(0, clazz.getName().indexOf("$")); 
	            Class parentClass = Class.forName(parentClassname);
	            Constructor constructor = clazz.getConstructor(new Class[] {parentClass});
	            if(constructor == null) {
	                throw new InstantiationException("Error instantiating inner class");
	            } else {
	                return constructor.newInstance(new Object[]{parentClass.newInstance()});
	            }
	        } else {
	            return clazz.newInstance();
	        }			
		} catch (Exception e) {
			logger.error("Error creating new instance", e);
			// Any failure is logged and replaced by an InstantiationException that does not carry
			// the cause.
			throw new InstantiationException("Error creating new instance");
		}	
	}
	
}
